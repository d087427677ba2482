/*
 * Binds mailbox messages to rows with a title, relative send time, name, reply state, content
 * line, and an avatar loaded from AppConfig.baseUrl plus the item's url.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.MailboxListBean;
import jaltaro.dangjian.utils.TimeUtils;

public class MailboxListAdapter extends BaseQuickAdapter<MailboxListBean.DataBean.ListBean, BaseViewHolder> {

    Context context;

    public MailboxListAdapter(Context context, List<MailboxListBean.DataBean.ListBean> datas) {
        super(R.layout.layout_mailbox_list_item, datas);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MailboxListBean.DataBean.ListBean item) {
        // Fields go where the getters place them: folder into the title, extra into the name and
        // sender into the content line.
        helper.setText(R.id.tv_title, item.getFolder())
                .setText(R.id.tv_time, TimeUtils.getRelativeTime(item.getSendTime()))
                .setText(R.id.tv_name, item.getExtra())
                .setText(R.id.tv_state, TextUtils.isEmpty(item.getBody())?"未回复":"已回复")
                .setText(R.id.tv_content, item.getSender());
        Glide.with(context).load(AppConfig.baseUrl + item.getUrl()).into((ImageView) helper.getView(R.id.iv_avatar));
    }
}
