/*
 * Shows organization search results by name and highlights the entry whose id equals myBranchId.
 * That entry's name uses colorPrimaryDark and both marker icons are visible; every other entry is
 * black with both icons gone.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.graphics.Color;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.net.BranchSearchResponse;

public class BranchSearchAdapter extends BaseQuickAdapter<BranchSearchResponse.OrgListData.OrgItem, BaseViewHolder> {

    Context context;
    /**
     * Compared with each item's getId() on every bind. At most the rows with an equal id get the
     * highlight.
     */
    int myBranchId;
    int primaryColor;

    public BranchSearchAdapter(Context context, List<BranchSearchResponse.OrgListData.OrgItem> list,int myBranchId){
        super(R.layout.layout_branch_item,list);
        this.context = context;
        this.myBranchId = myBranchId;
        primaryColor = this.context.getResources().getColor(R.color.colorPrimaryDark);
    }

    @Override
    protected void convert(BaseViewHolder helper, BranchSearchResponse.OrgListData.OrgItem item) {

        helper.setText(R.id.tv_name,item.getName())
                .setGone(R.id.iv_my_branch1,item.getId() == myBranchId)
                .setGone(R.id.iv_my_branch2,item.getId() == myBranchId)
                .setTextColor(R.id.tv_name,item.getId() == myBranchId ? primaryColor: Color.BLACK);
    }
}
