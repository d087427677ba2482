/*
 * Binds meeting comments: the text, the commenter's name, a time made relative by TimeUtils, and
 * an avatar loaded from AppConfig.baseUrl plus the avatar path.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.CommentListResponse;
import jaltaro.dangjian.utils.TimeUtils;

public class MeetingCommentAdapter extends BaseQuickAdapter<CommentListResponse.Comment, BaseViewHolder> {

    /**
     * Held for the Glide request in convert.
     */
    Context context;

    public MeetingCommentAdapter(Context context, List<CommentListResponse.Comment> datas) {
        // The layout is fixed; only the data list and the context vary per instance.
        super(R.layout.layout_meeting_comment_item, datas);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentListResponse.Comment item) {
        helper.setText(R.id.tv_text, item.getText())
                .setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_time, TimeUtils.getRelativeTime(item.getTime()));
        Glide.with(context).load(AppConfig.baseUrl + item.getAvatarUrl()).into((ImageView) helper.getView(R.id.iv_avatar));
    }
}
