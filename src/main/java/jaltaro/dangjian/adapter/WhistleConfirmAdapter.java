/*
 * Binds each selected person to a row with name and avatar. A constructor flag decides for the
 * whole list whether the rows show a delete icon. Taps on that icon are registered as child
 * clicks, and whoever listens on this adapter handles them.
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
import jaltaro.dangjian.net.WhistleReleseConfigBean;

public class WhistleConfirmAdapter extends BaseQuickAdapter<WhistleReleseConfigBean.DataBean.ListBean, BaseViewHolder> {
    Context context;
    /**
     * Applies to every row and is read again on each bind.
     */
    boolean showDelete;
    public WhistleConfirmAdapter(Context context, List<WhistleReleseConfigBean.DataBean.ListBean> data,boolean showDelete) {
        super(R.layout.layout_whistle_confirm_item, data);
        this.context = context;
        this.showDelete=showDelete;
    }

    @Override
    protected void convert(BaseViewHolder helper, final WhistleReleseConfigBean.DataBean.ListBean item) {
        helper.setText(R.id.tv_name,item.getName())
              .setGone(R.id.iv_delete,showDelete)
              .addOnClickListener(R.id.iv_delete)
        ;
        // The avatar path is relative and gets the configured base URL in front.
        Glide.with(context).load(AppConfig.baseUrl + item.getAvatar()).into((ImageView) helper.getView(R.id.iv_avatar));

    }
}
