/*
 * Binds search-result organization items to a simple text row, putting each item's name into the
 * title view; the row layout and view ids come from the app resources.
 */
package jaltaro.dangjian.activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.net.BranchSearchResponse;

public class BranchResultAdapter extends BaseQuickAdapter<BranchSearchResponse.OrgListData.OrgItem, BaseViewHolder> {

    public BranchResultAdapter( List<BranchSearchResponse.OrgListData.OrgItem> data) {
        super(R.layout.layout_simple_text_item_start, data);
    }

    @Override
    protected void convert( BaseViewHolder helper, BranchSearchResponse.OrgListData.OrgItem item) {
        helper.setText(R.id.tv_title,item.getName());
    }
}
