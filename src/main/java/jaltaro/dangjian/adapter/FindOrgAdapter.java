/*
 * Binds organisation search results to rows that show the name and the address after a fixed
 * prefix, with no images or clicks.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.net.BranchSearchResponse;

public class FindOrgAdapter extends BaseQuickAdapter<BranchSearchResponse.OrgListData.OrgItem, BaseViewHolder> {
    /**
     * The context is accepted but not kept, since nothing here loads images.
     */
    public FindOrgAdapter(Context context, List<BranchSearchResponse.OrgListData.OrgItem> datas) {
        super(R.layout.layout_find_org_item, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, BranchSearchResponse.OrgListData.OrgItem item) {
        helper.setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_address, "地址:" + item.getAddress())
        ;
    }
}
