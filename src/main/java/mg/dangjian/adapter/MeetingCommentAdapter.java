/*
 * Lists meeting comments, each row showing the commenter's name and avatar, the comment text and a
 * relative time built by TimeUtils.formatTimeAgo from create_time.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.MeetingCommetBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.TimeUtils;

public class MeetingCommentAdapter extends BaseQuickAdapter<MeetingCommetBean.DataBean, BaseViewHolder> {
    Context context;

    public MeetingCommentAdapter(Context context, List<MeetingCommetBean.DataBean> list) {
        super(R.layout.layout_meeting_comment_item, list);
        this.context = context;

    }

    @Override
    protected void convert(BaseViewHolder helper, MeetingCommetBean.DataBean item) {
        helper.setText(R.id.tv_text, item.getContent())
                .setText(R.id.tv_name, item.getUsername())
                .setText(R.id.tv_time, TimeUtils.formatTimeAgo(item.getCreate_time()));
        // Avatar paths are appended to AppConfig.baseUrl as they stand and loaded by Glide with
        // the context given to the constructor.
        Glide.with(context).load(AppConfig.baseUrl + item.getAvatar()).into((ImageView) helper.getView(R.id.iv_avatar));
    }
}
