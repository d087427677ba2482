/*
 * Renders topic items as compact text rows. Each row shows the title colored by read state, a
 * month-day time with the view count, and a hashtag label. Both branches of the read check set a
 * color, so a recycled row never keeps the previous item's read color.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.text.TextUtils;

import jaltaro.dangjian.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.net.TopicListBean;

public class ArticleExListAdapter extends BaseQuickAdapter<TopicListBean.TopicGroupBean.TopicItemBean, BaseViewHolder> {

    Context context;
    /**
     * The pattern has two spaces between the date and the time, so output has the form "MM-dd
     * HH:mm".
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd  HH:mm");

    public ArticleExListAdapter(Context context, List<TopicListBean.TopicGroupBean.TopicItemBean> datas) {
        super(R.layout.layout_follow_item_ex, datas);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, TopicListBean.TopicGroupBean.TopicItemBean item) {
        if (item.isRead()) {
            helper.setTextColor(R.id.item_card_text, context.getResources().getColor(R.color.text_read));
        } else {
            helper.setTextColor(R.id.item_card_text, context.getResources().getColor(R.color.text_black));
        }
        helper.setText(R.id.item_card_text, item.getTitle());
        // The publish time in seconds is scaled to milliseconds and formatted with dateFormat, and
        // " · 阅读" plus the view count is appended. For example, 42 views ends the text with " ·
        // 阅读42".
        helper.setText(R.id.item_time, TimeUtils.millis2String(item.getPublishTime() * 1000L, dateFormat) + " · 阅读" + item.getViewCount());
        // The cover text is wrapped as a hashtag, e.g. "news" becomes "#news#". An empty cover
        // clears the tag view.
        if (!TextUtils.isEmpty(item.getCover())) {
            helper.setText(R.id.item_tag, "#" + item.getCover() + "#");
        } else {
            helper.setText(R.id.item_tag, "");
        }
    }
}
