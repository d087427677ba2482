/*
 * Lists one user's entries. The model, title, content and relative creation time come from each
 * item, while the name and avatar URL passed to the constructor are the same on every row.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.PerspectiveListBean;
import mg.dangjian.utils.TimeUtils;

public class PerspectiveAdapter extends BaseQuickAdapter<PerspectiveListBean.DataBean, BaseViewHolder> {
    Context context;
    String userName;
    String avatarUrl;

    public PerspectiveAdapter(Context context, List<PerspectiveListBean.DataBean> data,String userName,String avatarUrl) {
        super(R.layout.layout_perspective_item,data);
        new SimpleDateFormat("HH:mm");
        this.context=context;
        this.userName=userName;
        this.avatarUrl=avatarUrl;
    }

    @Override
    protected void convert(BaseViewHolder helper, PerspectiveListBean.DataBean item) {
        helper
                .setText(R.id.tv_model,item.getTypemodel())
                .setText(R.id.tv_title,item.getTypetitle())
                .setText(R.id.tv_name,userName)
                .setText(R.id.tv_text,item.getContent())
                .setText(R.id.tv_time, TimeUtils.formatTimeAgo(item.getCreate_time()));
        // avatarUrl is loaded as given, without the AppConfig.baseUrl prefix, so it must already
        // be an address Glide can load.
        Glide.with(context).load(avatarUrl).into((ImageView)helper.getView(R.id.iv_avatar));

    }
}
