package mg.dangjian.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import mg.dangjian.R;
import mg.dangjian.net.IPBean;

public class SimpleTextAdapter extends BaseQuickAdapter<IPBean.DataBean, BaseViewHolder> {
    @Override
    protected void convert(BaseViewHolder helper, IPBean.DataBean item) {
        helper.setText(R.id.tv_title,item.getTitle());
    }

    /**
     * Each row is the one-line title layout. The constructor is protected, so instances come from
     * subclasses or this package.
     */
    protected SimpleTextAdapter() {
        super(R.layout.layout_simple_text_item_start);
    }
}
