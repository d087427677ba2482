/*
 * Lists birthday greetings. Each row shows when the greeting was sent, the message text, the
 * sender's name and avatar from the nested member info, and the gift's title and picture from the
 * nested gift info. Both images load through Glide with AppConfig.baseUrl prefixed to the stored
 * path.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import mg.dangjian.utils.TimeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.MyBirthdayBean;
import mg.dangjian.system.AppConfig;

public class MyBirthdayAdapter extends BaseQuickAdapter<MyBirthdayBean.DataBean, BaseViewHolder> {
    Context context;
    SimpleDateFormat dateFormat;
    public MyBirthdayAdapter(Context context, List<MyBirthdayBean.DataBean> data) {
        super(R.layout.layout_my_birthday_item,data);
        this.context=context;
        // One formatter per adapter, with minute precision, is reused for every row.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    protected void convert(BaseViewHolder helper, MyBirthdayBean.DataBean item) {

        // create_time holds seconds, so the 1000L factor converts it to milliseconds.
        helper.setText(R.id.tv_time, TimeUtils.millis2String(item.getCreate_time()*1000L,dateFormat))
                .setText(R.id.tv_name,item.getDangyuaninfo().getUsername())
                .setText(R.id.tv_text,item.getContent())
                .setText(R.id.tv_gift_name,item.getLiwuinfo().getTitle());

        Glide.with(context).load(AppConfig.baseUrl+item.getLiwuinfo().getCover_id()).into((ImageView)helper.getView(R.id.iv_pic));

        Glide.with(context).load(AppConfig.baseUrl+item.getDangyuaninfo().getAvatar()).into((ImageView)helper.getView(R.id.iv_avatar));

    }

}
