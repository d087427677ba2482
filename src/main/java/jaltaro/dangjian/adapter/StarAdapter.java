/*
 * Binds sign-in records into the star-item layout, showing each record's remark as the title and
 * its sign time as a date. The context argument is not kept.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;

import jaltaro.dangjian.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.net.SignListBean;

public class StarAdapter extends BaseQuickAdapter<SignListBean.SignGroupBean.SignItemBean, BaseViewHolder> {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public StarAdapter(Context context, List<SignListBean.SignGroupBean.SignItemBean> datas) {
        super(R.layout.layout_star_item, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, SignListBean.SignGroupBean.SignItemBean item) {
        // signTime is in seconds, and multiplying by 1000L gives milliseconds in long arithmetic,
        // so a value of 3600 becomes 3600000.
        helper.setText(R.id.tv_title, item.getSignRemark())
                .setText(R.id.tv_time, TimeUtils.millis2String(item.getSignTime() * 1000L, dateFormat));
    }
}
