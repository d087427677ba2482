/*
 * Binds ranked branch entries into rows showing a rank number, the name, points with "积分"
 * appended, and an avatar loaded from AppConfig.baseUrl. The from text is set, but setGone with
 * false hides that view in every row.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.BranchRankResponse;

public class BranchRankListAdapter extends BaseQuickAdapter<BranchRankResponse.BranchRankItem, BaseViewHolder> {

    Context context;

    public BranchRankListAdapter(Context context, List<BranchRankResponse.BranchRankItem> datas) {
        super(R.layout.layout_rank_list_item, datas);
        this.context = context;
    }

    /**
     * The rank label is the layout position plus 3. Position 0 reads "NO.3" and position 9 reads
     * "NO.12".
     */
    @Override
    protected void convert(BaseViewHolder helper, BranchRankResponse.BranchRankItem item) {

        helper.setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_reward, item.getReward() + "积分")
                .setText(R.id.tv_from, item.getFrom())
                .setText(R.id.tv_num, "NO." + (helper.getLayoutPosition() + 3))
                .setGone(R.id.tv_from, false);

        Glide.with(context).load(AppConfig.baseUrl + item.getAvatar()).into((ImageView) helper.getView(R.id.iv_avatar));
    }
}
