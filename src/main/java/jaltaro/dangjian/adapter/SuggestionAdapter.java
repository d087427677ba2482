/*
 * Binds each forum suggestion record to a forum item row: author, relative time, text, comment and
 * like counts, avatar and up to three images. The constructor prepares the two like icons once,
 * and convert picks one per row from the item's isGood flag, so rebinding a recycled row always
 * resets the icon. Taps on the like count are registered as child clicks, and whoever listens on
 * this adapter decides what they do.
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
import jaltaro.dangjian.net.DyyjBean;
import jaltaro.dangjian.utils.TimeUtils;

public class SuggestionAdapter extends BaseQuickAdapter<DyyjBean.DataBean, BaseViewHolder> {
    Context context;
    Drawable okDrawable;
    Drawable zanDrawable;
    public SuggestionAdapter(Context context, List<DyyjBean.DataBean> data) {
        super(R.layout.layout_forum_item, data);
        this.context = context;
        // Bounds are set here because setCompoundDrawables draws a drawable only within its own
        // bounds. The minimum size is used so each icon keeps the size of its source image.
        okDrawable = this.context.getResources().getDrawable(R.drawable.zan_ok);
        okDrawable.setBounds(0,0,okDrawable.getMinimumWidth(),okDrawable.getMinimumHeight());
        zanDrawable = this.context.getResources().getDrawable(R.drawable.zan);
        zanDrawable.setBounds(0,0,zanDrawable.getMinimumWidth(),zanDrawable.getMinimumHeight());
    }
    @Override
    protected void convert(BaseViewHolder helper, DyyjBean.DataBean item) {
        // Counts are turned into text by concatenating them with an empty string, because an int
        // passed to setText is taken as a string resource id.
        helper.setText(R.id.tv_name, item.getName())
              .setText(R.id.tv_time, TimeUtils.getRelativeTime(item.getCreateTime()))
              .setText(R.id.tv_text,item.getContent())
              .setText(R.id.tv_comment,item.getCommentCount()+"")
              .setText(R.id.tv_good,item.getGoodCount()+"")
              .addOnClickListener(R.id.tv_good)
              ;
        TextView tvGood = helper.getView(R.id.tv_good);
        Drawable drawableDirection = item.isGood()?okDrawable:zanDrawable;//点赞与否
        tvGood.setCompoundDrawables(drawableDirection,null,null,null);
        // The avatar and image paths are relative and get the configured base URL in front.
        Glide.with(context).load(AppConfig.baseUrl + item.getAvatar()).into((ImageView) helper.getView(R.id.iv_avatar));
        // With at least one image, all three slots are first made visible. Slots beyond the list
        // size are then made invisible rather than gone, so the row keeps their space. For
        // example, with two images, slots 1 and 2 load pictures and slot 3 is hidden but still
        // takes room.
        if(item.getImages()!=null&&item.getImages().size()>0){
            helper.setGone(R.id.iv_img1,true)
                    .setGone(R.id.iv_img2,true)
                    .setGone(R.id.iv_img3,true)
            ;
            Glide.with(context).load(AppConfig.baseUrl + item.getImages().get(0)).into((ImageView) helper.getView(R.id.iv_img1));
            if (item.getImages().size()>1){
                Glide.with(context).load(AppConfig.baseUrl + item.getImages().get(1)).into((ImageView) helper.getView(R.id.iv_img2));
                if (item.getImages().size()>2){
                    Glide.with(context).load(AppConfig.baseUrl + item.getImages().get(2)).into((ImageView) helper.getView(R.id.iv_img3));
                }
            }
            helper.setVisible(R.id.iv_img1,true)
                    .setVisible(R.id.iv_img2, item.getImages().size()>1)
                    .setVisible(R.id.iv_img3, item.getImages().size()>2)
            ;


        }else{
            // With no images the three slots are removed from layout, so the row shrinks to text
            // only.
            helper.setGone(R.id.iv_img1,false)
                    .setGone(R.id.iv_img2,false)
                    .setGone(R.id.iv_img3,false)
            ;


        }

    }
}
