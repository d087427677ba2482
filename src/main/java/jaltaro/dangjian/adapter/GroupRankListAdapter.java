/*
 * Binds ranking rows that show a name, a points reward and an avatar, and numbers each row from
 * its position.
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
import jaltaro.dangjian.net.SectionDetailResponse;

public class GroupRankListAdapter extends BaseQuickAdapter<SectionDetailResponse.SectionGroup.SectionItem, BaseViewHolder> {

    Context context;

    public GroupRankListAdapter(Context context, List<SectionDetailResponse.SectionGroup.SectionItem> datas) {
        super(R.layout.layout_rank_list_item, datas);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, SectionDetailResponse.SectionGroup.SectionItem item) {
        // The weight is shown as the points figure, so 15 becomes "15积分".
        helper.setText(R.id.tv_name, item.getValue())
                .setText(R.id.tv_reward, (item.getWeight()) + "积分")
                .setText(R.id.tv_num, "NO." + (helper.getLayoutPosition() + 3));
        Glide.with(context).load(AppConfig.baseUrl + item.getLabel()).into((ImageView) helper.getView(R.id.iv_avatar));
    }
}
