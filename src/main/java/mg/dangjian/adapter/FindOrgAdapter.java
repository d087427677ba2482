/*
 * Lists branch entries one per row, showing each title and its qiandaoaddress value after an "地址:"
 * prefix.
 */
package mg.dangjian.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.BranchBean;

public class FindOrgAdapter extends BaseQuickAdapter<BranchBean.DataBean.ListBean, BaseViewHolder> {
    public FindOrgAdapter(Context context, List<BranchBean.DataBean.ListBean> list) {
        super(R.layout.layout_find_org_item, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, BranchBean.DataBean.ListBean item) {
        // A null address still appears, as "地址:null", because string concatenation turns null into
        // that text.
        helper.setText(R.id.tv_name, item.getTitle())
                .setText(R.id.tv_address, "地址:" + item.getQiandaoaddress())
        ;
    }
}
