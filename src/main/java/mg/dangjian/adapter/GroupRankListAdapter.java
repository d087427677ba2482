/*
 * Lists ranked groups with title, score in points and icon, numbering each row from its adapter
 * position.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.GroupRankBean;
import mg.dangjian.system.AppConfig;

public class GroupRankListAdapter extends BaseQuickAdapter<GroupRankBean.DataBean.ListBean, BaseViewHolder> {
    Context context;


    public GroupRankListAdapter(Context context, List<GroupRankBean.DataBean.ListBean> list) {
        super(R.layout.layout_rank_list_item, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, GroupRankBean.DataBean.ListBean item) {

        // The rank shown is the layout position plus 3: the row at position 0 reads "NO.3" and
        // position 1 reads "NO.4". Any header row counted in the layout position shifts these
        // numbers too.
        helper.setText(R.id.tv_name, item.getTitle())
                .setText(R.id.tv_reward, item.getScore() + "积分")
                .setText(R.id.tv_num, "NO." + (helper.getLayoutPosition() + 3));
        Glide.with(context).load(AppConfig.baseUrl + item.getIcon()).into((ImageView) helper.getView(R.id.iv_avatar));
    }

}
