/*
 * Binds each branch search result's title into the tv_title view of a simple one-line text row.
 */
package mg.dangjian.activity;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.BranchBean;

public class BranchResultAdapter extends BaseQuickAdapter<BranchBean.DataBean.ListBean, BaseViewHolder> {
    public BranchResultAdapter(List<BranchBean.DataBean.ListBean> data) {
        super(R.layout.layout_simple_text_item_start, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, BranchBean.DataBean.ListBean item) {
        helper.setText(R.id.tv_title, item.getTitle());
    }
}
