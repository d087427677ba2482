/*
 * Binds each vote to a list row with the relative creation time, the deadline, the title, a cover
 * picture and a button showing whether the user has joined. Both branches of the joined check set
 * text colour, background and label together, so a recycled row always shows its own state.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import jaltaro.dangjian.utils.TimeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.VoteListBean3.VoteListItem;

public class VoteListAdapter extends BaseQuickAdapter<VoteListItem, BaseViewHolder> {
    Context context;
	int primaryColor;
    /**
     * Formats the deadline. The end time is in seconds and is multiplied by 1000L into
     * milliseconds.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
    public VoteListAdapter(Context context, List<VoteListItem> data) {
        super(R.layout.layout_vote_list_item, data);
		this.context=context;
		this.primaryColor = this.context.getResources().getColor(R.color.colorPrimaryDark);
    }

    @Override
    protected void convert(BaseViewHolder helper, VoteListItem item) {
        // The creation time goes through the relative time helper, while the deadline is shown as
        // an absolute date and time.
        helper.setText(R.id.tv_time, jaltaro.dangjian.utils.TimeUtils.getRelativeTime(item.getCreateTime()))
               .setText(R.id.tv_deadline,"截止时间: "+ TimeUtils.millis2String(item.getEndTime() * 1000L, dateFormat))
               .setText(R.id.tv_title,item.getTitle())
        ;
        // Only the first image is shown. An empty image list loads nothing, so a recycled row
        // does not keep an earlier picture.
        String cover = item.getImages().isEmpty() ? null : AppConfig.baseUrl+item.getImages().get(0);
        Glide.with(context).load(cover).into((ImageView) helper.getView(R.id.iv_pic));
        // Joined votes show "已参与" on a filled white-text button. The others show "投票" outlined in
        // the primary colour read in the constructor.
        if (item.isJoined()){
            helper.setTextColor(R.id.tv_start, Color.WHITE)
					.setBackgroundRes(R.id.tv_start,R.drawable.submit_button)
					.setText(R.id.tv_start,"已参与");
        }else{
            helper.setTextColor(R.id.tv_start, primaryColor)
					.setBackgroundRes(R.id.tv_start,R.drawable.button_k)
					.setText(R.id.tv_start,"投票");
        }
    }
}
