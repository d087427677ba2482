/*
 * Binds topic items into one of several row layouts chosen by item type: 101 text only, 102 one
 * picture, 103 three pictures, 201 and 401 a one-picture layout, and 301 a video layout. Every row
 * first gets the read-state color, title, author, and date with view count. A switch on the view
 * type then fills pictures from the item's tags, which are paths relative to AppConfig.baseUrl,
 * and sets a type badge for 102, 201 and 401. Type 101 has no case in that switch.
 */
package jaltaro.dangjian.adapter;

import android.widget.ImageView;

import jaltaro.dangjian.utils.TimeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.TopicListBean;

public class ArticleListAdapter extends BaseMultiItemQuickAdapter<TopicListBean.TopicGroupBean.TopicItemBean, BaseViewHolder> {

    /**
     * Date only, with no time of day; the publish time is shown as yyyy-MM-dd.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public ArticleListAdapter(List<TopicListBean.TopicGroupBean.TopicItemBean> data) {
        super(data);

        // These type codes are the same values that convert switches on. A new type needs a layout
        // registered here and, if it shows pictures, a matching case below.
        addItemType(101, R.layout.layout_follow_item_no_pic);
        addItemType(102, R.layout.layout_follow_item_one_pic);
        addItemType(103, R.layout.layout_follow_item_multi_pic);
        addItemType(201, R.layout.layout_follow_item_one_pic);
        addItemType(301, R.layout.layout_follow_item_video);
        addItemType(401, R.layout.layout_follow_item_one_pic);
    }

    @Override
    protected void convert(BaseViewHolder helper, TopicListBean.TopicGroupBean.TopicItemBean item) {
        if (item.isRead()) {
            helper.setTextColor(R.id.item_card_text, mContext.getResources().getColor(R.color.text_read));
        } else {
            helper.setTextColor(R.id.item_card_text, mContext.getResources().getColor(R.color.text_black));
        }
        helper.setText(R.id.item_card_text, item.getTitle());
        helper.setText(R.id.item_from, item.getAuthor());
        helper.setText(R.id.item_time, TimeUtils.millis2String(item.getPublishTime() * 1000L, dateFormat) + " · 阅读" + item.getViewCount());


        // The view type is the code registered in the constructor, so each case below matches one
        // layout there.
        int layoutId = helper.getItemViewType();
        switch (layoutId) {
            case 102:
                // Tags hold image paths relative to AppConfig.baseUrl. A slot is filled only when
                // the list is long enough; the one-picture slot of 201, 301 and 401 is cleared
                // otherwise.
                if (item.getTags() != null && item.getTags().size() > 0) {
                    Glide.with(mContext).load(AppConfig.baseUrl + item.getTags().get(0)).into((ImageView) helper.getView(R.id.item_img));
                }
                // Level 5 selects the type_wailian badge, and every other level selects
                // type_tuwen.
                if(item.getLevel()==5){
                    helper.setImageResource(R.id.item_type,R.drawable.type_wailian);
                }else{
                    helper.setImageResource(R.id.item_type,R.drawable.type_tuwen);
                }
                break;
            case 103:
                // Each of the three slots loads only when the tag list reaches its index. With two
                // tags, only item_img_1 and item_img_2 receive images.
                if (item.getTags() != null && item.getTags().size() > 0) {
                    Glide.with(mContext).load(AppConfig.baseUrl + item.getTags().get(0)).into((ImageView) helper.getView(R.id.item_img_1));
                }
                if (item.getTags() != null && item.getTags().size() > 1) {
                    Glide.with(mContext).load(AppConfig.baseUrl + item.getTags().get(1)).into((ImageView) helper.getView(R.id.item_img_2));
                }
                if (item.getTags() != null && item.getTags().size() > 2) {
                    Glide.with(mContext).load(AppConfig.baseUrl + item.getTags().get(2)).into((ImageView) helper.getView(R.id.item_img_3));
                }
                break;
            case 201:
                if (item.getTags() != null && item.getTags().size() > 0) {
                    Glide.with(mContext).load(AppConfig.baseUrl + item.getTags().get(0)).into((ImageView) helper.getView(R.id.item_img));
                } else {
                    // Loading a null model makes Glide clear the target view, so a recycled row
                    // does not show the previous item's picture.
                    Glide.with(mContext).load((String) null).into((ImageView) helper.getView(R.id.item_img));
                }
                helper.setImageResource(R.id.item_type,R.drawable.type_yinpin);
                break;
            case 301:
                if (item.getTags() != null && item.getTags().size() > 0) {
                    Glide.with(mContext).load(AppConfig.baseUrl + item.getTags().get(0)).into((ImageView) helper.getView(R.id.item_img));
                } else {
                    Glide.with(mContext).load((String) null).into((ImageView) helper.getView(R.id.item_img));
                }
                break;
            case 401:
                if (item.getTags() != null && item.getTags().size() > 0) {
                    Glide.with(mContext).load(AppConfig.baseUrl + item.getTags().get(0)).into((ImageView) helper.getView(R.id.item_img));
                } else {
                    Glide.with(mContext).load((String) null).into((ImageView) helper.getView(R.id.item_img));
                }
                helper.setImageResource(R.id.item_type,R.drawable.type_ppt);
                break;
        }
    }
}
