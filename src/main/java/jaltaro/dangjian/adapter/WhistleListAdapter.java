/*
 * Binds each WhistleItem to one row of layout_whistle_list_item, filling the title, a formatted
 * time, a start marker, a current/total count and a state label. BaseQuickAdapter calls convert
 * for each row it binds. The adapter keeps the Context only to resolve a colour resource, and it
 * reuses one SimpleDateFormat built in the constructor for every row.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.widget.TextView;

import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.o;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.net.ListResponse;

public class WhistleListAdapter extends BaseQuickAdapter<ListResponse.ListData.WhistleItem, BaseViewHolder> {

    Context context;
    SimpleDateFormat dateFormat;

    public WhistleListAdapter(Context context, List<ListResponse.ListData.WhistleItem> list) {
        super(R.layout.layout_whistle_list_item, list);
        this.context = context;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    protected void convert(BaseViewHolder helper, ListResponse.ListData.WhistleItem item) {
        // getTime() is multiplied by 1000L, which widens it to long, so a value of 1700000000
        // becomes 1700000000000 before it is passed with the "yyyy-MM-dd HH:mm" format. tv_start
        // is visible only when getStartFlag() is 0.
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_time, o.a(item.getTime() * 1000L, dateFormat))
                .setVisible(R.id.tv_start, item.getStartFlag() == 0);

        TextView tvNumber = helper.getView(R.id.tv_number);
        SpanUtils.a(tvNumber).a("当前领哨 (")
                .a("" + item.getCurrent())
                .a(context.getResources().getColor(R.color.colorPrimaryDark))
                .a("/" + item.getTotal() + ")").a();

        // Labels state codes as rejected (-1), under approval (1), in progress (2) and ended (3).
        // Any other code sets empty text, so a recycled row never keeps the previous item's label.
        switch (item.getState()) {
            case -1:
                helper.setText(R.id.tv_state, "驳回");
                break;
            case 1:
                helper.setText(R.id.tv_state, "审批中");
                break;
            case 2:
                helper.setText(R.id.tv_state, "进行中");
                break;
            case 3:
                helper.setText(R.id.tv_state, "已结束");
                break;
            default:
                helper.setText(R.id.tv_state, "");
                break;
        }
    }
}
