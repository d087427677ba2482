/*
 * Shows each meeting participant as a name and avatar in the whistle confirm item layout. The
 * delete icon is registered for child clicks but is always gone here, so it cannot be tapped.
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
import jaltaro.dangjian.net.VMeetingListBean;

public class VMeetingLogPersonAdapter extends BaseQuickAdapter<VMeetingListBean.DataBean.UserlistBean, BaseViewHolder> {
    Context context;
    public VMeetingLogPersonAdapter(Context context, List<VMeetingListBean.DataBean.UserlistBean> data) {
        super(R.layout.layout_whistle_confirm_item, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, VMeetingListBean.DataBean.UserlistBean item) {
        helper.setText(R.id.tv_name,item.getName())
             .setGone(R.id.iv_delete,false)
             .addOnClickListener(R.id.iv_delete)
        ;
        // The avatar path is relative and gets the configured base URL in front.
        Glide.with(context).load(AppConfig.baseUrl + item.getAvatar()).into((ImageView) helper.getView(R.id.iv_avatar));
    }
}
