/*
 * Shows ranking entries with the name, the score in points, the organisation title and the avatar,
 * and numbers each row from its layout position.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.PersonRankBean;
import mg.dangjian.system.AppConfig;

public class RankListAdapter extends BaseQuickAdapter<PersonRankBean.DataBean.ListBean, BaseViewHolder> {
    /**
     * Passed to setGone for tv_from. It is only ever true here, so the organisation line is always
     * shown.
     */
    boolean showFrom=true;
    Context context;
    public RankListAdapter(Context context, List<PersonRankBean.DataBean.ListBean> data) {
        super(R.layout.layout_rank_list_item,data);
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, PersonRankBean.DataBean.ListBean item) {

            // The rank label is the layout position plus 3, so position 0 reads "NO.3" and
            // position 4 reads "NO.7".
            helper.setText(R.id.tv_name,item.getUsername())
                    .setText(R.id.tv_reward,item.getScore()+"积分")
                    .setText(R.id.tv_from,item.getZuzhititle())
                    .setText(R.id.tv_num,"NO."+(helper.getLayoutPosition()+3))
                    .setGone(R.id.tv_from,showFrom);

            Glide.with(context).load(AppConfig.baseUrl+item.getAvatar()).into((ImageView)helper.getView(R.id.iv_avatar));
        }
}
