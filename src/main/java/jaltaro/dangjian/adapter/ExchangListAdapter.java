/*
 * Binds redeemed-item records into the same exchange layout that MarketListAdapter uses. It shows
 * the time and order serial number, hides the start label, and strikes through the price shown
 * beside the points cost.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.widget.ImageView;
import android.widget.TextView;

import jaltaro.dangjian.utils.TimeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.MemberResponse;

public class ExchangListAdapter extends BaseQuickAdapter<MemberResponse.MemberPage.Member, BaseViewHolder> {
    /**
     * One formatter is reused for every row's time.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    Context context;

    public ExchangListAdapter(Context context, List<MemberResponse.MemberPage.Member> datas) {
        super(R.layout.layout_exchange_point_item, datas);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MemberResponse.MemberPage.Member item) {
        // setVisible(false) leaves tv_start INVISIBLE, still taking its space, while setGone(true)
        // shows tv_code.
        helper.setVisible(R.id.tv_time,true)
                .setVisible(R.id.tv_start,false)
                .setGone(R.id.tv_code,true)
                .setText(R.id.tv_code,"订单序列号："+item.getSortOrder())
                .setText(R.id.tv_title, item.getOwner().getTitle())
                .setText(R.id.tv_real_value, item.getStatus() + "积分")
                .setText(R.id.tv_fake_value, "¥" + item.getOwner().getPrice())
                .setText(R.id.tv_time, TimeUtils.millis2String(item.getTimestamp() * 1000L, dateFormat))
                .setText(R.id.tv_extra, "兑换成功");
        TextView fakeValue = helper.getView(R.id.tv_fake_value);
        // OR-ing in the flag keeps the paint's other flags, and repeating it on a recycled view
        // changes nothing.
        fakeValue.getPaint().setFlags(fakeValue.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        Glide.with(context).load(AppConfig.baseUrl + item.getOwner().getImageUrl()).into((ImageView) helper.getView(R.id.iv_pic));
    }

}
