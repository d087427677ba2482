/*
 * Shows a list of image paths, one image per item, each path joined to AppConfig.baseUrl and
 * loaded with Glide.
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

public class ImgListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    public ImgListAdapter(Context context, List<String> datas) {
        super(R.layout.layout_img_list_item, datas);
        this.context = context;
    }

    /**
     * Set by the constructor above and used only as the Glide request owner.
     */
    Context context;

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        Glide.with(context).load(AppConfig.baseUrl + item).into((ImageView) helper.getView(R.id.iv_pic));
    }
}
