/*
 * Binds a mixed feed of articles whose rows take one of four layouts, keyed by the bean's item
 * type and registered in the constructor. convert first fills the fields every layout shares: the
 * title colored by read state, the source, and the date with view count. It then branches on the
 * holder's view type to load cover images and set a type badge. Cover URLs are the base URL plus a
 * cover id, and every image branch checks the cover list for null and length before indexing it.
 */
package mg.dangjian.adapter;

import android.widget.ImageView;

import mg.dangjian.utils.TimeUtils;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.text.SimpleDateFormat;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.net.TextListBean;
import mg.dangjian.net.TextListBean.DataBean.ListBean;
import mg.dangjian.system.AppConfig;

public class ArticleListAdapter extends BaseMultiItemQuickAdapter<TextListBean.DataBean.ListBean, BaseViewHolder> {

    /**
     * Date only, shared by every row. create_time is in seconds and is scaled to milliseconds
     * before formatting.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public ArticleListAdapter(List<TextListBean.DataBean.ListBean> data) {
        // BaseMultiItemQuickAdapter picks each row's layout from the item type the bean reports,
        // looked up among the types registered below.
        super(data);

        // IMG_SINGLE, AUDIO and PPT share the one-picture layout. convert tells them apart by type to
        // choose the badge icon.
        addItemType(ListBean.TEXT, R.layout.layout_follow_item_no_pic);
        addItemType(ListBean.IMG_SINGLE, R.layout.layout_follow_item_one_pic);
        addItemType(ListBean.IMG_MULTI, R.layout.layout_follow_item_multi_pic);
        addItemType(ListBean.AUDIO, R.layout.layout_follow_item_one_pic);
        addItemType(ListBean.VIDEO, R.layout.layout_follow_item_video);
        addItemType(ListBean.PPT, R.layout.layout_follow_item_one_pic);
    }

    @Override
    protected void convert(BaseViewHolder helper, TextListBean.DataBean.ListBean data) {

        // Both colors are set explicitly so a recycled row does not keep the previous article's
        // read color.
        helper.setTextColor(R.id.item_card_text, data.isRead() ?
                mContext.getResources().getColor(R.color.text_read):
                mContext.getResources().getColor(R.color.text_black));
        helper.setText(R.id.item_card_text, data.getTitle());
        helper.setText(R.id.item_from, data.getLaiyuan());
        // A view count of 7 appends " · 阅读7" after the date.
        helper.setText(R.id.item_time, (TimeUtils.millis2String(data.getCreate_time() * 1000, dateFormat)+ " · 阅读" + data.getView()));

        // Switches on the view type, not on the bean. TEXT has no case and gets only the
        // shared text.
        switch (helper.getItemViewType()){
            
            // VIDEO loads only the first cover into its single image and sets no badge.
            case ListBean.VIDEO:
                // Null and size guards skip loading when there is no cover. The ImageView is then
                // cleared, so a recycled row does not keep another article's picture.
                if(data.getCover_id() != null && data.getCover_id().size() > 0)
                    Glide
                            .with(mContext)
                            .load(AppConfig.baseUrl + data.getCover_id().get(0))
                            .into((ImageView) helper.getView(R.id.item_img));
                else
                    Glide.with(mContext).load((String) null).into((ImageView) helper.getView(R.id.item_img));
                break;
                
            // IMG_SINGLE and AUDIO share the same image loading and differ only in the badge
            // chosen below.
            case ListBean.IMG_SINGLE:
            case ListBean.AUDIO:
                if(data.getCover_id() != null && data.getCover_id().size() > 0)
                    Glide
                            .with(mContext)
                            .load(AppConfig.baseUrl + data.getCover_id().get(0))
                            .into((ImageView) helper.getView(R.id.item_img));
                else
                    Glide.with(mContext).load((String) null).into((ImageView) helper.getView(R.id.item_img));
                
                // IMG_SINGLE picks the link or text badge from getType(). AUDIO always gets the
                // audio badge.
                if(helper.getItemViewType() == ListBean.IMG_SINGLE){
                    // Type 5 gets the link badge; any other type value gets the text badge.
                    if(data.getType() == 5){
                        //外链用外链图标
                        helper.setImageResource(R.id.item_type, R.drawable.type_wailian);
                    }else {
                        //文字
                        helper.setImageResource(R.id.item_type, R.drawable.type_tuwen);
                    }
                }else {
                    //音频
                    helper.setImageResource(R.id.item_type, R.drawable.type_yinpin);
                }
                break;
                
            // Loads up to three covers into three slots. A list of two fills item_img_1 and
            // item_img_2 and skips the third, and covers after the third are ignored.
            case ListBean.IMG_MULTI:
                if(data.getCover_id() != null && data.getCover_id().size() > 0)
                    Glide
                            .with(mContext)
                            .load(AppConfig.baseUrl + data.getCover_id().get(0))
                            .into((ImageView) helper.getView(R.id.item_img_1));
                if(data.getCover_id() != null && data.getCover_id().size() > 1)
                    Glide
                            .with(mContext)
                            .load(AppConfig.baseUrl + data.getCover_id().get(1))
                            .into((ImageView) helper.getView(R.id.item_img_2));
                if(data.getCover_id() != null && data.getCover_id().size() > 2)
                    Glide
                            .with(mContext)
                            .load(AppConfig.baseUrl + data.getCover_id().get(2))
                            .into((ImageView) helper.getView(R.id.item_img_3));
                break;
                
            // PPT uses the one-picture layout with the same first-cover loading as VIDEO.
            case ListBean.PPT:
                if(data.getCover_id() != null && data.getCover_id().size() > 0)
                    Glide
                            .with(mContext)
                            .load(AppConfig.baseUrl + data.getCover_id().get(0))
                            .into((ImageView) helper.getView(R.id.item_img));
                else
                    Glide.with(mContext).load((String) null).into((ImageView) helper.getView(R.id.item_img));
                // PPT always gets the ppt badge.
                helper.setImageResource(R.id.item_type, R.drawable.type_ppt);
                break;
        }
    }
}
