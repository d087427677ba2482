/*
 * Binds gallery items into rows. Each row shows the summary as its title, the creation time turned
 * into relative text by TimeUtils.getRelativeTime, and the item's url field as body text. The
 * first image path, prefixed with AppConfig.baseUrl, loads into the avatar view.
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
import jaltaro.dangjian.net.GalleryListBean;
import jaltaro.dangjian.utils.TimeUtils;

public class ApprovalTypeAdapter extends BaseQuickAdapter<GalleryListBean.GalleryItemBean, BaseViewHolder> {


    Context context;

    public ApprovalTypeAdapter(Context context, List<GalleryListBean.GalleryItemBean> datas) {
        super(R.layout.layout_approval_type_item, datas);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, GalleryListBean.GalleryItemBean item) {
        helper.setText(R.id.tv_title, item.getSummary())
                .setText(R.id.tv_time, TimeUtils.getRelativeTime(item.getCreateTime()))
                .setText(R.id.tv_text, item.getUrl());

        // Only index 0 of getImages() is shown. Its path is relative to AppConfig.baseUrl.
        Glide.with(context).load(AppConfig.baseUrl + item.getImages().get(0)).into((ImageView) helper.getView(R.id.iv_avatar));
    }
}
