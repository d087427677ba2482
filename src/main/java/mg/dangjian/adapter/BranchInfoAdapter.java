/*
 * Binds branch member rows from branch info data with name, position and avatar, sharing its item
 * layout with BranchDetailAdapter.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.BranchInfoBean;
import mg.dangjian.system.AppConfig;

public class BranchInfoAdapter extends BaseQuickAdapter<BranchInfoBean.DataBean.DangyuanlistBean, BaseViewHolder> {

    Context context;
    
    public BranchInfoAdapter(Context context, List<BranchInfoBean.DataBean.DangyuanlistBean> list) {
        super(R.layout.layout_branch_info_item, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, BranchInfoBean.DataBean.DangyuanlistBean data) {
        helper
                .setText(R.id.tv_name,data.getUsername())
                .setText(R.id.tv_position,data.getZhiwu());
        
        // The avatar URL is AppConfig.baseUrl concatenated with the avatar path. Glide loads it
        // asynchronously into iv_pic on each bind.
        Glide
                .with(context)
                .load(AppConfig.baseUrl + data.getAvatar())
                .into((ImageView) helper.getView(R.id.iv_pic));
    }
}
