/*
 * Binds ranking rows with the name, the quantity followed by 积分, the unit text and an avatar. The
 * avatar is loaded from the SKU path on AppConfig.baseUrl. Each row is numbered from its position.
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
import jaltaro.dangjian.net.OrderDetailResponse;

public class RankListAdapter extends BaseQuickAdapter<OrderDetailResponse.OrderDetail.OrderLine, BaseViewHolder> {
    Context context;

    /**
     * While this is true, tv_from is visible; no shown code changes it.
     */
    boolean showFrom = true;

    public RankListAdapter(Context context, List<OrderDetailResponse.OrderDetail.OrderLine> datas) {
        super(R.layout.layout_rank_list_item, datas);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderDetailResponse.OrderDetail.OrderLine item) {
        helper.setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_reward, item.getQuantity() + "积分")
                .setText(R.id.tv_from, item.getUnit())
                .setText(R.id.tv_num, "NO." + (helper.getLayoutPosition() + 3))
                .setGone(R.id.tv_from, showFrom)
        ;

        Glide.with(context)
                .load(AppConfig.baseUrl + item.getSku())
                .into(helper.<ImageView>getView(R.id.iv_avatar));

    }
}
