/*
 * Binds ranking rows with name, avatar, a score suffixed with 积分 (points), and a rank number
 * derived from the row's layout position.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.BranchRankBean;
import mg.dangjian.system.AppConfig;

public class BranchRankListAdapter extends BaseQuickAdapter<BranchRankBean.DataBean, BaseViewHolder> {

    Context context;
    
    public BranchRankListAdapter(Context context, List<BranchRankBean.DataBean> list) {
        super(R.layout.layout_rank_list_item, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, BranchRankBean.DataBean data) {
        // The rank label is the layout position plus 3, so position 0 reads NO.3 and position 5
        // reads NO.8. tv_from is filled with the organization title but then hidden by
        // setGone(false).
        helper
                .setText(R.id.tv_name, data.getUsername())
                .setText(R.id.tv_reward,data.getScore() +"积分")
                .setText(R.id.tv_from,data.getZuzhititle())
                .setText(R.id.tv_num,"NO." + (helper.getLayoutPosition() +3))
                .setGone(R.id.tv_from,false);
        Glide
                .with(context)
                .load(AppConfig.baseUrl + data.getAvatar())
                .into((ImageView) helper.getView(R.id.iv_avatar));
        
    }
}
