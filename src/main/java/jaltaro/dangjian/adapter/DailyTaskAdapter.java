/*
 * Renders daily tasks from Banner2 records, each field reused for a different role. getImageUrl()
 * becomes the title, getTitle() the detail, getContent() the icon path, getSortOrder() the
 * progress and getType() the target. A task counts as complete once progress reaches the target.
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
import jaltaro.dangjian.net.BannerListResponse;

public class DailyTaskAdapter extends BaseQuickAdapter<BannerListResponse.Banner2, BaseViewHolder> {


    Context context;
    int primaryColor;
    int grayColor;

    public DailyTaskAdapter(Context context, List<BannerListResponse.Banner2> datas) {
        super(R.layout.layout_daily_task_item, datas);
        this.context = context;
        primaryColor = this.context.getResources().getColor(R.color.colorPrimaryDark);
        grayColor = this.context.getResources().getColor(R.color.text_gray);
    }

    @Override
    protected void convert(BaseViewHolder helper, BannerListResponse.Banner2 item) {
        // For example, sortOrder 3 with type 5 shows "3/5" and a red "去完成" button. With 5/5 or 6/5
        // the task is complete and the button turns grey with "已完成".
        boolean flagComplete = item.getSortOrder() >= item.getType();
        helper.setText(R.id.tv_title, item.getImageUrl())
                .setText(R.id.tv_detail, item.getTitle())
                .setText(R.id.tv_count, item.getSortOrder() + "/" + item.getType())
                .setTextColor(R.id.btn_start, flagComplete ? grayColor : primaryColor)
                .setText(R.id.btn_start, flagComplete ? "已完成" : "去完成")
                .setBackgroundRes(R.id.btn_start, flagComplete ? R.drawable.button_s_gray_bg : R.drawable.button_s_red_bg);

        if (!flagComplete) {
            // Registers the button for child clicks, so only incomplete tasks report taps to the
            // adapter's child-click listener.
            helper.addOnClickListener(R.id.btn_start);
        } else {
            // The listener is cleared because a recycled view may still carry the one added for an
            // earlier incomplete row.
            helper.getView(R.id.btn_start).setOnClickListener(null);
        }

        Glide.with(context).load(AppConfig.baseUrl + item.getContent()).into((ImageView) helper.getView(R.id.iv_avatar));
    }
}
