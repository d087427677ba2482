/*
 * Binds received birthday wishes with the sender's name and avatar, the wish text, the gift name
 * and picture, and the send time as a date with hours and minutes. Both images are fetched with
 * Glide from paths appended to AppConfig.baseUrl by plain string concatenation.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import jaltaro.dangjian.utils.TimeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.BirthdayListResponse;

public class MyBirthdayAdapter extends BaseQuickAdapter<BirthdayListResponse.BirthdayWish, BaseViewHolder> {
    SimpleDateFormat dateFormat;
    Context context;

    public MyBirthdayAdapter(Context context, List<BirthdayListResponse.BirthdayWish> datas) {
        super(R.layout.layout_my_birthday_item, datas);
        this.context = context;

        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    protected void convert(BaseViewHolder helper, BirthdayListResponse.BirthdayWish item) {
        // createTime is in seconds and is scaled by 1000L to milliseconds before formatting. Both
        // getSender() and getGift() must be non-null, since each is dereferenced here for text and
        // again below for an image.
        helper.setText(R.id.tv_time, TimeUtils.millis2String(item.getCreateTime() * 1000L, dateFormat))
                .setText(R.id.tv_name, item.getSender().getName())
                .setText(R.id.tv_text, item.getContent())
                .setText(R.id.tv_gift_name, item.getGift().getName());

        // The gift image goes into iv_pic and the sender image into iv_avatar, as two separate
        // Glide requests.
        Glide.with(context)
                .load(AppConfig.baseUrl + item.getGift().getImage())
                .into(helper.<ImageView>getView(R.id.iv_pic));

        Glide.with(context)
                .load(AppConfig.baseUrl + item.getSender().getImage())
                .into(helper.<ImageView>getView(R.id.iv_avatar));
    }
}
