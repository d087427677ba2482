/*
 * Binds the party member rows of a branch detail: name, position text, and an avatar loaded from
 * the base URL plus the member's avatar path. It uses the same item layout as BranchInfoAdapter.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.BranchDetailBean;
import mg.dangjian.system.AppConfig;

public class BranchDetailAdapter extends BaseQuickAdapter<BranchDetailBean.DataBean.DangyuanlistBean, BaseViewHolder> {

    Context context;
    
    public BranchDetailAdapter(Context context, List<BranchDetailBean.DataBean.DangyuanlistBean> list) {
        super(R.layout.layout_branch_info_item, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, BranchDetailBean.DataBean.DangyuanlistBean data) {
        helper
                .setText(R.id.tv_name,data.getUsername())
                .setText(R.id.tv_position,data.getZhiwu());
        
        // The avatar path is joined directly to the AppConfig.baseUrl string with nothing added
        // between them.
        Glide
                .with(context)
                .load(AppConfig.baseUrl + data.getAvatar())
                .into((ImageView) helper.getView(R.id.iv_pic));
    }
}
