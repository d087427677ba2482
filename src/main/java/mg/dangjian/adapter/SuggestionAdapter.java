/*
 * Binds suggestion posts to rows with the author, relative time, body, comment and like counts,
 * avatar and up to three cover images. The two like icons are loaded once in the constructor and
 * swapped per row by the item's is_zan flag. Taps on the like count go to the adapter's
 * child-click listener.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.DyyjBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.TimeUtils;

public class SuggestionAdapter extends BaseQuickAdapter<DyyjBean.DataBean, BaseViewHolder> {
    Context context;
    Drawable zanDrawable, zanOkDrawable;


    public SuggestionAdapter(Context context, List<DyyjBean.DataBean> data) {
        super(R.layout.layout_forum_item, data);
        this.context = context;
        // Bounds are set here because setCompoundDrawables draws a drawable only within its set
        // bounds; each icon uses its natural minimum size.
        zanOkDrawable = this.context.getResources().getDrawable(R.drawable.zan_ok);
        zanOkDrawable.setBounds(0, 0, zanOkDrawable.getMinimumWidth(), zanOkDrawable.getMinimumHeight());
        zanDrawable = this.context.getResources().getDrawable(R.drawable.zan);
        zanDrawable.setBounds(0, 0, zanDrawable.getMinimumWidth(), zanDrawable.getMinimumHeight());
    }

    @Override
    protected void convert(BaseViewHolder helper, DyyjBean.DataBean item) {
        // Counts are turned into text by prefixing "", so setText treats them as text rather than
        // as a string resource id.
        helper.setText(R.id.tv_name, item.getUsername())
                .setText(R.id.tv_time, TimeUtils.formatTimeAgo(item.getCreate_time()))
                .setText(R.id.tv_text, item.getContent())
                .setText(R.id.tv_comment, "" + item.getPinglunnum())
                .setText(R.id.tv_good, "" + item.getZannum())
                .addOnClickListener(R.id.tv_good);
        ((TextView) helper.getView(R.id.tv_good)).setCompoundDrawables(item.isIs_zan() ? zanOkDrawable : zanDrawable, null, null, null);
        Glide.with(context).load(AppConfig.baseUrl + item.getAvatar()).into((ImageView) helper.getView(R.id.iv_avatar));
        // In this adapter library setGone(id, true) makes a view visible and false removes it,
        // while setVisible(id, false) hides it but keeps its space. With two covers, images 1 and
        // 2 load and image 3 stays invisible; with no covers, all three are removed.
        if (item.getCover_id() != null && item.getCover_id().size() > 0) {
            helper.setGone(R.id.iv_img1, true)
                    .setGone(R.id.iv_img2, true)
                    .setGone(R.id.iv_img3, true);
            Glide.with(context).load(AppConfig.baseUrl + item.getCover_id().get(0)).into((ImageView) helper.getView(R.id.iv_img1));
            if (item.getCover_id().size() > 1) {
                Glide.with(context).load(AppConfig.baseUrl + item.getCover_id().get(1)).into((ImageView) helper.getView(R.id.iv_img2));
                if (item.getCover_id().size() > 2) {
                    Glide.with(context).load(AppConfig.baseUrl + item.getCover_id().get(2)).into((ImageView) helper.getView(R.id.iv_img3));
                }
            }
            helper.setVisible(R.id.iv_img1, true)
                    .setVisible(R.id.iv_img2, item.getCover_id().size() > 1)
                    .setVisible(R.id.iv_img3, item.getCover_id().size() > 2);
        }else {
            helper.setGone(R.id.iv_img1, false)
                    .setGone(R.id.iv_img2, false)
                    .setGone(R.id.iv_img3, false);
        }
    }
}
