/*
 * Binds meeting list items into rows showing the title, the publisher's name with a "published"
 * suffix, a status label, the log count and the publisher's avatar. The avatar path is appended to
 * AppConfig.baseUrl before Glide loads it, using the context kept by the constructor.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.MeetingListBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.TimeUtils;

public class MeetingListAdapter extends BaseQuickAdapter<MeetingListBean.DataBean.ListBean, BaseViewHolder> {
    Context context;
    public MeetingListAdapter(Context context,List<MeetingListBean.DataBean.ListBean> data) {
        super(R.layout.layout_meeting_list_item,data);
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MeetingListBean.DataBean.ListBean item) {
        // Status is chosen by threshold. Above 1 shows "ended", exactly 1 shows "meeting in
        // progress", 0 shows a countdown to getBgtime via formatTimeAgo, and -1 or below shows
        // "rejected". setGone makes tv_start visible only when status is 1.
        helper
                .setText(R.id.tv_title,item.getTitle())
                .setText(R.id.tv_name,item.getUsername()+"发布")
                .setText(R.id.tv_state,item.getStatus()>1?"已结束":
                        item.getStatus()>0?"正在开会":
                                item.getStatus()>-1?"距开会:"+ TimeUtils.formatTimeAgo(item.getBgtime())
                                        :"已驳回")
                .setText(R.id.tv_comment,""+item.getRizhi_count())
                .setGone(R.id.tv_start,item.getStatus()==1);

        Glide.with(context)
                .load(AppConfig.baseUrl+item.getAvatar())
                .into((ImageView)helper.getView(R.id.iv_avatar));

    }
}
