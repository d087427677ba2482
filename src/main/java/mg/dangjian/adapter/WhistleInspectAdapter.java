/*
 * Lists confirming users from a whistle detail using the same item layout as the confirm adapter,
 * giving each row a name and an avatar from AppConfig.baseUrl plus its avatar path. The delete
 * icon gets the constant false instead of a constructor flag.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.WhistleDetailBean;
import mg.dangjian.system.AppConfig;

public class WhistleInspectAdapter extends BaseQuickAdapter<WhistleDetailBean.DataBean.QuerenrenBean, BaseViewHolder>
{
    Context context;

    public WhistleInspectAdapter(Context context, List<WhistleDetailBean.DataBean.QuerenrenBean> list)
    {
        super(R.layout.layout_whistle_confirm_item, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, WhistleDetailBean.DataBean.QuerenrenBean item)
    {
        // The delete icon is still registered for child clicks, even though its visibility is
        // always set to false here.
        helper.setText(R.id.tv_name, item.getUsername())
                .setGone(R.id.iv_delete, false)
                .addOnClickListener(R.id.iv_delete);
        Glide.with(context).load(AppConfig.baseUrl + item.getAvatar()).into((ImageView) helper.getView(R.id.iv_avatar));
    }
}
