/*
 * Binds the subordinate units of a whistle detail: each row shows the unit title and a tv_state
 * control registered for child clicks. That control's visibility follows isIsbaodao through
 * setGone, so the host's click handling depends on which rows show it.
 */
package mg.dangjian.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.WhistleDetailBean;

public class WhistleSubordinateAdapter extends BaseQuickAdapter<WhistleDetailBean.DataBean.KeshilistBean, BaseViewHolder>
{
    public WhistleSubordinateAdapter(Context context, List<WhistleDetailBean.DataBean.KeshilistBean> list)
    {
        super(R.layout.layout_whistle_detail_item, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, WhistleDetailBean.DataBean.KeshilistBean item)
    {
        helper.setText(R.id.tv_name,item.getTitle())
                .setGone(R.id.tv_state,item.isIsbaodao())
                .addOnClickListener(R.id.tv_state);
    }
}
