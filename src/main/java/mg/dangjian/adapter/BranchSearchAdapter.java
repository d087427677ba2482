/*
 * Binds branch search results and marks the branch whose id equals the currentId given at
 * construction. That row shows its two marker icons and draws its name in the primary dark color;
 * every other row hides the markers and uses black.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.BranchBean;

public class BranchSearchAdapter extends BaseQuickAdapter<BranchBean.DataBean.ListBean, BaseViewHolder> {

    int currentId;

    Context context;

    int highlightColor;

    public BranchSearchAdapter(Context context, List<BranchBean.DataBean.ListBean> list, int currentId) {
        super(R.layout.layout_branch_item, list);
        this.context = context;

        this.currentId = currentId;

        highlightColor = this.context.getResources().getColor(R.color.colorPrimaryDark);
    }

    @Override
    protected void convert(BaseViewHolder helper, BranchBean.DataBean.ListBean data) {
        // Every property is set for both outcomes, so a recycled row that once held the current
        // branch is reset.
        helper.setText(R.id.tv_name, data.getTitle())
                .setGone(R.id.iv_my_branch1, data.getId() == currentId)
                .setGone(R.id.iv_my_branch2, data.getId() == currentId)
                .setTextColor(R.id.tv_name, data.getId() == currentId? highlightColor : Color.BLACK);
    }
}
