/*
 * Renders log entries with a title, content, a month.day label, an HH:mm time and up to three
 * images. One Calendar instance is reused across binds, so it is set from each item before that
 * item's fields are read.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import mg.dangjian.utils.TimeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.PovertLogBean;
import mg.dangjian.system.AppConfig;

public class PovertyLogAdapter extends BaseQuickAdapter<PovertLogBean.DataBean, BaseViewHolder> {
    Calendar calendar;
    SimpleDateFormat timeFormat;
    Context context;
    public PovertyLogAdapter(Context context, List<PovertLogBean.DataBean> data) {
        super(R.layout.layout_proverty_log_item,data);
        calendar=Calendar.getInstance();
        timeFormat = new SimpleDateFormat("HH:mm");
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, PovertLogBean.DataBean item) {
        calendar.setTimeInMillis(item.getCreate_time()*1000L);

        // create_time holds seconds, scaled by 1000L. Calendar.MONTH counts from 0, hence the +1,
        // so an entry made on 5 March shows "3.5".
        helper.setText(R.id.tv_title,item.getTitle())
                .setText(R.id.tv_text,item.getContent())
                .setText(R.id.tv_day, (calendar.get(Calendar.MONTH)+1)+"."+calendar.get(Calendar.DAY_OF_MONTH))
                .setText(R.id.tv_time, TimeUtils.millis2String(item.getCreate_time()*1000L,timeFormat));
        // Only the first three cover ids are used. A null or empty list hides all three image
        // views. With two ids, the first two images load and are shown while the third view is
        // hidden.
        if(item.getCover_id()!=null&&item.getCover_id().size()>0){

            Glide.with(context).load(AppConfig.baseUrl+item.getCover_id().get(0)).into((ImageView)helper.getView(R.id.iv_img1));

            if(item.getCover_id().size()>1){
                Glide.with(context).load(AppConfig.baseUrl+item.getCover_id().get(1)).into((ImageView)helper.getView(R.id.iv_img2));

                if(item.getCover_id().size()>2){
                    Glide.with(context).load(AppConfig.baseUrl+item.getCover_id().get(2)).into((ImageView)helper.getView(R.id.iv_img3));
                    // Visibility is set in every branch, so a recycled row never shows image views
                    // left over from another entry.
                    helper.setGone(R.id.iv_img1,true).setGone(R.id.iv_img2,true).setGone(R.id.iv_img3,true);
                }else{
                    helper.setGone(R.id.iv_img1,true).setGone(R.id.iv_img2,true).setGone(R.id.iv_img3,false);
                }
            }else{
                helper.setGone(R.id.iv_img1,true).setGone(R.id.iv_img2,false).setGone(R.id.iv_img3,false);
            }
        }else{
            helper.setGone(R.id.iv_img1,false).setGone(R.id.iv_img2,false).setGone(R.id.iv_img3,false);
        }
    }
}
