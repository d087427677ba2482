/*
 * Binds meeting participants to rows with a name and an avatar, reusing the whistle-confirm row
 * layout.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.VMeetingListBean;
import mg.dangjian.system.AppConfig;

public class VMeetingLogPersonAdapter extends BaseQuickAdapter<VMeetingListBean.DataBean.UserlistBean, BaseViewHolder> {

    Context context;

    public VMeetingLogPersonAdapter(Context context, List<VMeetingListBean.DataBean.UserlistBean> data) {
        super(R.layout.layout_whistle_confirm_item, data);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, VMeetingListBean.DataBean.UserlistBean item) {
        helper.setText(R.id.tv_name, item.getUsername())
                .setGone(R.id.iv_delete, false)
                .addOnClickListener(R.id.iv_delete);
        // Avatar paths are relative and are prefixed with AppConfig.baseUrl.
        Glide.with(context).load(AppConfig.baseUrl + item.getAvatar()).into((ImageView) helper.getView(R.id.iv_avatar));
    }
}
