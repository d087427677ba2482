/*
 * Shows one name per row, taken from getFupinren, as the text of the btn_name view; no other field
 * of the item is used.
 */
package mg.dangjian.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.PAAListBean;

public class PAAAdapter extends BaseQuickAdapter<PAAListBean.DataBean, BaseViewHolder> {
    public PAAAdapter(Context context, List<PAAListBean.DataBean> data) {
        super(R.layout.layout_paa_item,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PAAListBean.DataBean item) {
        helper.setText(R.id.btn_name,item.getFupinren());
    }
}
