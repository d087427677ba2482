/*
 * Binds message rows with the title, the creation date as year-month-day and an unread marker that
 * is shown only while the message is not read.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;

import jaltaro.dangjian.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.net.MessageListResponse;

public class MessageListAdapter extends BaseQuickAdapter<MessageListResponse.MessageGroup.MessageItem, BaseViewHolder> {
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public MessageListAdapter(Context context, List<MessageListResponse.MessageGroup.MessageItem> datas) {
        super(R.layout.layout_message_item, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, MessageListResponse.MessageGroup.MessageItem item) {
        // createTime is taken as seconds and multiplied by 1000L to get the milliseconds TimeUtils
        // formats; the long literal keeps the product out of int overflow, so 1 becomes 1000.
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_time, TimeUtils.millis2String(item.getCreateTime() * 1000L, dateFormat))
                .setGone(R.id.view_unread, !item.isRead());
    }
}
