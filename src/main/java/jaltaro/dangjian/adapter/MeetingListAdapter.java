/*
 * Binds meetings to rows with a title, publisher, state label, comment count and avatar, and shows
 * the start marker only for a meeting in progress.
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
import jaltaro.dangjian.net.MeetingPageResponse;
import jaltaro.dangjian.utils.TimeUtils;

public class MeetingListAdapter extends BaseQuickAdapter<MeetingPageResponse.MeetingPage.Meeting, BaseViewHolder> {

    Context context;

    public MeetingListAdapter(Context context, List<MeetingPageResponse.MeetingPage.Meeting> datas) {
        super(R.layout.layout_meeting_list_item, datas);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MeetingPageResponse.MeetingPage.Meeting item) {
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_name, item.getPublisher() + "发布")
                .setText(R.id.tv_state, item.getState() > 1 ? "已结束" : (item.getState() > 0 ? "正在开会" : (item.getState() > -1 ? ("距开会:" + TimeUtils.getRelativeTime(item.getStartTime())) : "已驳回")))
                .setText(R.id.tv_comment, "" + item.getCommentCount())
                .setGone(R.id.tv_start, item.getState() == 1)
        ;
        Glide.with(context).load(AppConfig.baseUrl + item.getAvatarUrl()).into((ImageView) helper.getView(R.id.iv_avatar));
    }
}
