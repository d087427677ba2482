/*
 * Shows one picture per row; each list string is a path appended to AppConfig.baseUrl and loaded
 * into iv_pic with Glide.
 */
package mg.dangjian.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.system.AppConfig;

public class ImgListAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    Context context;

    public ImgListAdapter(Context context, List<String> list) {
        super(R.layout.layout_img_list_item, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Paths are joined as they stand, so each must already fit directly after baseUrl; a null
        // entry produces a URL ending in "null".
        Glide.with(context).load(AppConfig.baseUrl + item).into((ImageView) helper.getView(R.id.iv_pic));
    }
}
