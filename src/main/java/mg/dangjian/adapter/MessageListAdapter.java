/*
 * Shows each message as its content, its creation date formatted yyyy-MM-dd, and an unread marker.
 */
package mg.dangjian.adapter;

import android.content.Context;

import mg.dangjian.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.MessageListBean;

public class MessageListAdapter extends BaseQuickAdapter<MessageListBean.DataBean.ListBean, BaseViewHolder> {
    SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
    public MessageListAdapter(Context context,List<MessageListBean.DataBean.ListBean> data) {
        super(R.layout.layout_message_item,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageListBean.DataBean.ListBean item) {
        // create_time holds seconds, and multiplying by 1000L turns it into milliseconds in long
        // arithmetic before formatting. The unread marker is visible only when isIs_read is false.
        helper.setText(R.id.tv_title,item.getContent())
                    .setText(R.id.tv_time,TimeUtils.millis2String(item.getCreate_time()*1000L,dateFormat))
                    .setGone(R.id.view_unread,!item.isIs_read());
    }
}
