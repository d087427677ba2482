/*
 * Binds forum posts: author, relative time, text, comment and like counts, a like icon, avatar and
 * up to three pictures. The constructor prepares one liked and one unliked drawable that every row
 * shares. showCounts decides for the whole list whether the two counters appear. Read posts get
 * the text_read color, and taps on the like counter go to the adapter's child-click listener.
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
import mg.dangjian.entity.ForumListBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.TimeUtils;

public class ForumListAdapter extends BaseQuickAdapter<ForumListBean.DataBean, BaseViewHolder> {
    Context context;
    Drawable likedDrawable;
    Drawable unlikedDrawable;
    boolean showCounts;

    public ForumListAdapter(Context context, List<ForumListBean.DataBean> list, boolean showCounts) {
        super(R.layout.layout_forum_item, list);
        this.context = context;
        this.showCounts = showCounts;
        likedDrawable = this.context.getResources().getDrawable(R.drawable.zan_ok);
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set here
        // from its minimum size; without them the icon would have zero size.
        likedDrawable.setBounds(0, 0, likedDrawable.getMinimumWidth(), likedDrawable.getMinimumHeight());
        unlikedDrawable = this.context.getResources().getDrawable(R.drawable.zan);
        unlikedDrawable.setBounds(0, 0, unlikedDrawable.getMinimumWidth(), unlikedDrawable.getMinimumHeight());

    }

    @Override
    protected void convert(BaseViewHolder helper, ForumListBean.DataBean item) {

        // The counts are joined with "" so setText receives a String; passing an int would make it
        // look up a string resource with that id.
        helper.setText(R.id.tv_name, item.getUsername())
                .setText(R.id.tv_time, TimeUtils.formatTimeAgo(item.getCreate_time()))
                .setText(R.id.tv_text, item.getContent())
                .setText(R.id.tv_comment, "" + item.getPinglunnum())
                .setText(R.id.tv_good, "" + item.getZannum())
                .setTextColor(R.id.tv_text, item.isRead() ? context.getResources().getColor(R.color.text_read) : context.getResources().getColor(R.color.text_black))
                .setGone(R.id.tv_comment, showCounts)
                .setGone(R.id.tv_good, showCounts)
                .addOnClickListener(R.id.tv_good);
        ((TextView) helper.getView(R.id.tv_good)).setCompoundDrawables(
                item.isIs_zan() ? likedDrawable : unlikedDrawable, null, null, null);
        Glide.with(context).load(AppConfig.baseUrl + item.getAvatar()).into((ImageView) helper.getView(R.id.iv_avatar));
        // Picture slots follow the cover count. With none, all three are GONE. With two, iv_img1
        // and iv_img2 are loaded and iv_img3 is made INVISIBLE, so it keeps its space.
        if (item.getCover_id() != null && item.getCover_id().size() > 0) {
            // All three slots are first shown, and setVisible below then hides the unused ones
            // without collapsing the row.
            helper.setGone(R.id.iv_img1, true)
                    .setGone(R.id.iv_img2, true)
                    .setGone(R.id.iv_img3, true);
            Glide.with(context).load(AppConfig.baseUrl + item.getCover_id().get(0)).into((ImageView) helper.getView(R.id.iv_img1));
            if (item.getCover_id().size() > 1) {
                Glide.with(context).load(AppConfig.baseUrl + item.getCover_id().get(1)).into((ImageView) helper.getView(R.id.iv_img2));
                if (item.getCover_id().size() > 2)
                    Glide.with(context).load(AppConfig.baseUrl + item.getCover_id().get(2)).into((ImageView) helper.getView(R.id.iv_img3));
            }
            helper.setVisible(R.id.iv_img1, true)
                    .setVisible(R.id.iv_img2, item.getCover_id().size() > 1)
                    .setVisible(R.id.iv_img3, item.getCover_id().size() > 2);
        } else {
            helper.setGone(R.id.iv_img1, false)
                    .setGone(R.id.iv_img2, false)
                    .setGone(R.id.iv_img3, false);

        }

    }
}
