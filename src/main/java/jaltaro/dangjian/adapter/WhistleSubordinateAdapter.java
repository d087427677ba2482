/*
 * Binds each Assignee from the detail response to a layout_whistle_detail_item row that shows the
 * name and a tv_state view.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.net.DetailResponse;

/**
 * @description 鸣笛下属适配器
 */
public class WhistleSubordinateAdapter extends BaseQuickAdapter<DetailResponse.DetailData.Assignee, BaseViewHolder> {

    public WhistleSubordinateAdapter(Context context, List<DetailResponse.DetailData.Assignee> list) {
        super(R.layout.layout_whistle_detail_item, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, DetailResponse.DetailData.Assignee item) {
        // tv_state is shown when isStateHidden() is false and gone otherwise. Its taps go to the
        // adapter's item-child click listener rather than the row click.
        helper.setText(R.id.tv_name, item.getName())
                .setGone(R.id.tv_state, !item.isStateHidden())
                .addOnClickListener(R.id.tv_state);
    }
}
