/*
 * Binds message categories to the approval-type row layout, showing title, description, an unread
 * badge and an image loaded by Glide from AppConfig.baseUrl plus the first cover id.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.MessageTypeBean;
import mg.dangjian.system.AppConfig;

public class MessageTypeAdapter extends BaseQuickAdapter<MessageTypeBean.DataBean.ListBean, BaseViewHolder> {
    Context context;
    public MessageTypeAdapter(Context context, List<MessageTypeBean.DataBean.ListBean> data) {
        super(R.layout.layout_approval_type_item,data);
        this.context=context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageTypeBean.DataBean.ListBean item) {
        // Counts above 99 collapse to "99+", so 150 shows "99+" and 7 shows "7". The badge is
        // visible only when the count is above zero, and tv_time is always hidden in this layout.
        final String unRead = item.getNo_read_num()>99?"99+":item.getNo_read_num()+"";
        helper.setText(R.id.tv_title,item.getTitle())
                .setGone(R.id.tv_time,false)
                .setGone(R.id.tv_unread, item.getNo_read_num() > 0)
                .setText(R.id.tv_unread, unRead)
                .setText(R.id.tv_text,item.getDesc());


        Glide.with(context).load(AppConfig.baseUrl+item.getCover_id().get(0)).into((ImageView) helper.getView(R.id.iv_avatar));

    }
}
