/*
 * Shows mailbox messages with title, sender name, relative time, content and avatar, plus a reply
 * state derived from the reply text.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.MailboxListBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.TimeUtils;

public class MailboxListAdapter extends BaseQuickAdapter<MailboxListBean.DataBean.ListBean, BaseViewHolder> {
    Context context;

    public MailboxListAdapter(Context context, List<MailboxListBean.DataBean.ListBean> list) {
        super(R.layout.layout_mailbox_list_item, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, MailboxListBean.DataBean.ListBean item) {


        // TextUtils.isEmpty treats both null and "" as no reply, so those items read "未回复", and
        // any other reply text gives "已回复".
        helper.setText(R.id.tv_title, item.getTitle())
                .setText(R.id.tv_time, TimeUtils.formatTimeAgo(item.getCreate_time()))
                .setText(R.id.tv_name, item.getUsername())
                .setText(R.id.tv_state, TextUtils.isEmpty(item.getHuifucontent()) ? "未回复" : "已回复")
                .setText(R.id.tv_content, item.getContent())
        ;
        // The avatar value is a path joined to AppConfig.baseUrl, so a null avatar yields a URL
        // ending in "null".
        Glide.with(context).load(AppConfig.baseUrl + item.getAvatar()).into((ImageView) helper.getView(R.id.iv_avatar));
    }
}
