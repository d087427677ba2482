/*
 * Binds forum posts: author, relative time, a title coloured by read state, comment and like
 * counts, an avatar, and up to three thumbnails, each path prefixed with AppConfig.baseUrl. The
 * constructor prepares both like icons once. For each row, convert picks one icon from isChecked
 * and registers a child click on the like count.
 */
package jaltaro.dangjian.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.entity.ContentListEntity;
import jaltaro.dangjian.utils.TimeUtils;

public class ForumListAdapter extends BaseQuickAdapter<ContentListEntity.Item, BaseViewHolder> {

    Context context;
    /**
     * When false, the comment and like counts are hidden with GONE on every row.
     */
    boolean showStats;
    Drawable likedIcon, unlikedIcon;

    public ForumListAdapter(Context context, List<ContentListEntity.Item> datas, boolean showStats) {
        super(R.layout.layout_forum_item, datas);
        this.context = context;
        this.showStats = showStats;

        likedIcon = this.context.getResources().getDrawable(R.drawable.zan_ok);
        // setCompoundDrawables draws with the bounds a drawable already has, so they are set to
        // its minimum size here; with the default empty bounds the icon would not show.
        likedIcon.setBounds(0, 0, likedIcon.getMinimumWidth(), likedIcon.getMinimumHeight());

        unlikedIcon = this.context.getResources().getDrawable(R.drawable.zan);
        unlikedIcon.setBounds(0, 0, unlikedIcon.getMinimumWidth(), unlikedIcon.getMinimumHeight());
    }

    @Override
    protected void convert(BaseViewHolder helper, ContentListEntity.Item item) {
        helper.setText(R.id.tv_name, item.getAuthor())
                .setText(R.id.tv_time, TimeUtils.getRelativeTime(item.getTime()))
                .setText(R.id.tv_text, item.getTitle())
                .setText(R.id.tv_comment, "" + item.getLevel())
                .setText(R.id.tv_good, "" + item.getStatus())
                .setTextColor(R.id.tv_text, item.isFinished() ? context.getResources().getColor(R.color.text_read) : context.getResources().getColor(R.color.text_black))
                .setGone(R.id.tv_comment, showStats)
                .setGone(R.id.tv_good, showStats)
                .addOnClickListener(R.id.tv_good);
        ((TextView) helper.getView(R.id.tv_good)).setCompoundDrawables(item.isChecked() ? likedIcon : unlikedIcon, null, null, null);

        Glide.with(context).load(AppConfig.baseUrl + item.getContent()).into((ImageView) helper.getView(R.id.iv_avatar));

        if (item.getTags() != null && item.getTags().size() > 0) {
            // All three slots are made visible first, so a row recycled from a post without tags
            // shows them again; setVisible below then narrows this.
            helper.setGone(R.id.iv_img1, true)
                    .setGone(R.id.iv_img2, true)
                    .setGone(R.id.iv_img3, true);
            Glide.with(context).load(AppConfig.baseUrl + item.getTags().get(0)).into((ImageView) helper.getView(R.id.iv_img1));

            if (item.getTags().size() > 1) {
                Glide.with(context).load(AppConfig.baseUrl + item.getTags().get(1)).into((ImageView) helper.getView(R.id.iv_img2));
                if (item.getTags().size() > 2) {
                    Glide.with(context).load(AppConfig.baseUrl + item.getTags().get(2)).into((ImageView) helper.getView(R.id.iv_img3));
                }
            }

            // Missing slots become INVISIBLE, not GONE, and keep their space. For example, with
            // two tags img1 and img2 show and img3 is an empty gap.
            helper.setVisible(R.id.iv_img1, true)
                    .setVisible(R.id.iv_img2, item.getTags().size() > 1)
                    .setVisible(R.id.iv_img3, item.getTags().size() > 2);
        } else {
            // With no tags, all three thumbnails are GONE and the image strip takes no space.
            helper.setGone(R.id.iv_img1, false)
                    .setGone(R.id.iv_img2, false)
                    .setGone(R.id.iv_img3, false);
        }
    }
}
