/*
 * Binds approval type cards: a title, a relative time from the creation time, the description, and
 * an avatar loaded from the base URL plus the first cover id.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.ApprovalTypeBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.TimeUtils;

public class ApprovalTypeAdapter extends BaseQuickAdapter<ApprovalTypeBean.DataBean, BaseViewHolder> {

    Context context;
    
    public ApprovalTypeAdapter(Context context, List<ApprovalTypeBean.DataBean> list) {
        super(R.layout.layout_approval_type_item, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, ApprovalTypeBean.DataBean data) {
        helper
                .setText(R.id.tv_title,data.getTitle())
                .setText(R.id.tv_time, TimeUtils.formatTimeAgo(data.getCreate_time()))
                .setText(R.id.tv_text,data.getDesc());
        // Uses only the first entry of the cover list, so the list needs at least one id; an empty
        // list throws on get(0).
        Glide
                .with(context)
                .load(AppConfig.baseUrl + data.getCover_id().get(0))
                .into((ImageView) helper.getView(R.id.iv_avatar));
        
    }
}
