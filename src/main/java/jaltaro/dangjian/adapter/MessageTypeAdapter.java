/*
 * Binds approval-type rows with a title, content text, an unread badge capped at "99+" and an
 * avatar. Glide loads the avatar from the first image path appended to AppConfig.baseUrl. The time
 * view is always hidden for these rows.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.CategoryResponse2;

public class MessageTypeAdapter extends BaseQuickAdapter<CategoryResponse2.ApprovalGroup.ApprovalType, BaseViewHolder> {

    Context context;

    public MessageTypeAdapter(Context context, List<CategoryResponse2.ApprovalGroup.ApprovalType> datas) {
        super(R.layout.layout_approval_type_item, datas);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, CategoryResponse2.ApprovalGroup.ApprovalType item) {

        // A count above 99 is shown as "99+" and any other count as its plain number, so 150 gives
        // "99+" and 7 gives "7".
        String unRead = item.getUnreadCount() > 99 ? "99+" : item.getUnreadCount() + "";

        // The badge is visible only when the count is above zero, so a count of 0 hides it
        // whatever text it holds.
        helper.setText(R.id.tv_title, item.getTitle())
                .setGone(R.id.tv_time, false)
                .setGone(R.id.tv_unread, item.getUnreadCount() > 0)
                .setText(R.id.tv_unread, unRead)
                .setText(R.id.tv_text, item.getContent());

        // This requires getImages() to hold at least one entry, because get(0) on an empty list
        // throws.
        String imgUrl = item.getImages().get(0);
        Glide.with(context)
                .load(AppConfig.baseUrl + imgUrl)
                .into(helper.<ImageView>getView(R.id.iv_avatar));
    }
}
