/*
 * Shows one row per confirming user, with the username and an avatar loaded by Glide from
 * AppConfig.baseUrl joined to the item's avatar path. A single flag, fixed when the adapter is
 * built, sets the delete icon's visibility for every row. That icon is registered as a child click
 * target so the host can handle removals.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.WhistleReleseConfigBean;
import mg.dangjian.system.AppConfig;

public class WhistleConfirmAdapter extends BaseQuickAdapter<WhistleReleseConfigBean.DataBean.ListBean, BaseViewHolder>
{
    /**
     * Applies to the whole list. Every row's delete icon gets this same value through setGone, and
     * it cannot change after construction.
     */
    boolean showDelete;
    Context context;

    public WhistleConfirmAdapter(Context context, List<WhistleReleseConfigBean.DataBean.ListBean> list, boolean showDelete)
    {
        super(R.layout.layout_whistle_confirm_item, list);
        this.context = context;
        this.showDelete = showDelete;
    }

    @Override
    protected void convert(BaseViewHolder helper, WhistleReleseConfigBean.DataBean.ListBean item)
    {
        helper.setText(R.id.tv_name, item.getUsername())
                .setGone(R.id.iv_delete, showDelete)
                .addOnClickListener(R.id.iv_delete);
        Glide.with(context).load(AppConfig.baseUrl + item.getAvatar()).into((ImageView) helper.getView(R.id.iv_avatar));
    }
}
