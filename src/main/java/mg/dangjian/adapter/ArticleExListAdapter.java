/*
 * Binds plain-text article rows: the title colored by read state, a line of date plus view count,
 * and an optional tag wrapped in hash marks.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.text.TextUtils;

import mg.dangjian.utils.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.TextListBean;

public class ArticleExListAdapter extends BaseQuickAdapter<TextListBean.DataBean.ListBean, BaseViewHolder> {

    Context context;
    
    /**
     * Has no year, and two spaces separate the day from the time.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd  HH:mm");
    
    public ArticleExListAdapter(Context context, List<TextListBean.DataBean.ListBean> list) {
        super(R.layout.layout_follow_item_ex, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, TextListBean.DataBean.ListBean data) {

        // Read articles use the text_read color and unread ones use text_black. Both branches set
        // a color, so a recycled row never keeps the previous article's color.
        helper.setTextColor(R.id.item_card_text, data.isRead() ?
                context.getResources().getColor(R.color.text_read):
                context.getResources().getColor(R.color.text_black));
        helper.setText(R.id.item_card_text, data.getTitle());
        // create_time is in seconds. A view count of 42 appends " · 阅读42" to the formatted date.
        helper.setText(R.id.item_time, (TimeUtils.millis2String(data.getCreate_time() * 1000, dateFormat)+ " · 阅读" + data.getView()));

        // An empty tag clears tv item_tag. "abc" is shown as "#abc#".
        if(!TextUtils.isEmpty(data.getBiaoqian()))
            helper.setText(R.id.item_tag,"#"+ data.getBiaoqian() + "#");
        else
            helper.setText(R.id.item_tag, "");
    }
}
