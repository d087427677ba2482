/*
 * Binds birthday rows: name, birthday text, a whole-year count, and a bless button. The button's
 * background depends on the day count, and its clicks go through the adapter's child-click
 * callback.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.BirthdayListBean;
import mg.dangjian.system.AppConfig;

public class BirthdayListAdapter extends BaseQuickAdapter<BirthdayListBean.DataBean, BaseViewHolder> {

    Context context;
    
    public BirthdayListAdapter(Context context, List<BirthdayListBean.DataBean> list) {
        super(R.layout.layout_politics_birthday_item, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, BirthdayListBean.DataBean data) {
        // tv_year divides the seconds elapsed since endtime by 31,536,000 with integer division,
        // so 63,072,000 seconds gives 2 and a partial year is dropped. A daycount of 3 or less
        // selects submit_button; anything higher selects submit_button1.
        helper
                .setText(R.id.tv_name,data.getUsername())
                .setText(R.id.tv_text,data.getShengri())
                .setText(R.id.tv_year,(System.currentTimeMillis()/ 1000 - data.getEndtime()) / 3600 / 24 / 365 + "" )
                .setBackgroundRes(R.id.btn_bless,data.getDaycount() <= 3? R.drawable.submit_button: R.drawable.submit_button1)
                .addOnClickListener(R.id.btn_bless);
        Glide
                .with(context)
                .load(AppConfig.baseUrl + data.getAvatar())
                .into((ImageView) helper.getView(R.id.iv_avatar));
        
    }
}
