/*
 * Binds birthday entries into rows showing name, text, elapsed years, a bless button and an avatar
 * loaded from AppConfig.baseUrl. The bless button is registered as a child click, so taps reach
 * the adapter's child-click listener rather than the row click.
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
import jaltaro.dangjian.net.BirthdayListBean;

public class BirthdayListAdapter extends BaseQuickAdapter<BirthdayListBean.DataBean, BaseViewHolder> {


    Context context;

    public BirthdayListAdapter(Context context, List<BirthdayListBean.DataBean> datas) {
        super(R.layout.layout_politics_birthday_item, datas);
        this.context = context;
    }

    /**
     * Years come from integer division of elapsed seconds by 3600*24*365, ignoring leap days. For
     * example, 946080000 elapsed seconds (30 × 31536000) shows "30". A rank of 3 or lower gets
     * submit_button as the background, and a higher rank gets submit_button1.
     */
    @Override
    protected void convert(BaseViewHolder helper, BirthdayListBean.DataBean item) {

        // whole years elapsed since the stored timestamp (seconds)
        helper.setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_text, item.getText())
                .setText(R.id.tv_year, "" + (System.currentTimeMillis() / 1000 - item.getBirthTime()) / 3600 / 24 / 365)
                .setBackgroundRes(R.id.btn_bless, item.getRank() <= 3 ? R.drawable.submit_button : R.drawable.submit_button1)
                .addOnClickListener(R.id.btn_bless);

        // The avatar path is appended directly to AppConfig.baseUrl.
        Glide.with(context).load(AppConfig.baseUrl + item.getAvatar()).into((ImageView) helper.getView(R.id.iv_avatar));
    }
}
