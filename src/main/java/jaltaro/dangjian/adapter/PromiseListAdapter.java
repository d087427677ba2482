/*
 * Binds event rows showing the event name and its date as year-month-day. The context argument is
 * not kept.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;

import jaltaro.dangjian.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.net.EventListResponse;

public class PromiseListAdapter extends BaseQuickAdapter<EventListResponse.Event, BaseViewHolder> {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public PromiseListAdapter(Context context, List<EventListResponse.Event> datas) {
        super(R.layout.layout_promise_list_item, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, EventListResponse.Event item) {
        // The timestamp is taken as seconds, and multiplying by 1000L gives milliseconds in long
        // arithmetic, so 86400 becomes 86400000.
        helper.setText(R.id.tv_content, item.getName())
                .setText(R.id.tv_time, TimeUtils.millis2String(item.getTimestamp() * 1000L, dateFormat));

    }
}
