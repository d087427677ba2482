/*
 * Binds the members of a BranchInfoResponse into rows showing name and position. The avatar loads
 * from AppConfig.baseUrl plus the member's relative path. It uses the same row layout as
 * BranchDetailAdapter.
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
import jaltaro.dangjian.net.BranchInfoResponse;

public class BranchInfoAdapter extends BaseQuickAdapter<BranchInfoResponse.BranchInfoData.BranchInfoMember, BaseViewHolder> {

    Context context;

    public BranchInfoAdapter(Context context, List<BranchInfoResponse.BranchInfoData.BranchInfoMember> list) {
        super(R.layout.layout_branch_info_item, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, BranchInfoResponse.BranchInfoData.BranchInfoMember item) {
        helper.setText(R.id.tv_name, item.getName())
                .setText(R.id.tv_position,item.getPosition());

        // The avatar path is concatenated with no separator, so one of the two parts must supply
        // the slash between them.
        Glide.with(context).load(AppConfig.baseUrl+item.getAvatar()).into((ImageView) helper.getView(R.id.iv_pic));
    }
}
