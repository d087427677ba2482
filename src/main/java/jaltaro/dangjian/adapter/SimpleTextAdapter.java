package jaltaro.dangjian.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import jaltaro.dangjian.R;
import jaltaro.dangjian.net.ServiceListResponse;

/**
 * Binds only each entry's name.
 */
public class SimpleTextAdapter extends BaseQuickAdapter<ServiceListResponse.ServerEntry, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, ServiceListResponse.ServerEntry item) {
        helper.setText(R.id.tv_title, item.getName());
    }

    /**
     * Protected and passing the one-line title layout with no data, so the adapter starts with an
     * empty list.
     */
    protected SimpleTextAdapter() {
        super(R.layout.layout_simple_text_item_start);
    }
}
