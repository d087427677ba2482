/*
 * Binds starred entries to list rows, showing each title with its creation day formatted as
 * year-month-day.
 */
package mg.dangjian.adapter;

import android.content.Context;

import mg.dangjian.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.StarBean;

public class StarAdapter extends BaseQuickAdapter<StarBean.DataBean.ListBean, BaseViewHolder> {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public StarAdapter(Context context, List<StarBean.DataBean.ListBean> data) {
        super(R.layout.layout_star_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, StarBean.DataBean.ListBean item) {
        // create_time arrives in seconds and is scaled by 1000L to the milliseconds that
        // millis2String expects; the long literal keeps large values from overflowing.
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_time,
                        TimeUtils.millis2String(item.getCreate_time() * 1000L, dateFormat));
    }
}
