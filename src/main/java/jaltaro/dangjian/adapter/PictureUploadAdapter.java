/*
 * Binds picture slots for upload, where a null item stands for the add-picture slot: it shows the
 * camera icon and hides the delete button. A real item loads its path with Glide and shows delete.
 * The caller supplies the layout, which must contain ii_img and ii_del.
 */
package jaltaro.dangjian.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.event.PictureItem2;

public class PictureUploadAdapter<T extends PictureItem2> extends BaseQuickAdapter<T, BaseViewHolder> {

    public PictureUploadAdapter(int layoutResId, @Nullable List<T> datas) {
        super(layoutResId, datas);
    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {

        ImageView img = helper.getView(R.id.ii_img);

        if (item != null) {
            Glide.with(mContext)
                    .load((Object) item.getPath())
                    .into(img);
        } else {
            img.setImageResource(R.drawable.ic_camera);
        }

        // Registering both views as child click targets routes taps to the adapter's item-child
        // click listener, where the caller tells an image tap from a delete tap by view id.
        helper.addOnClickListener(R.id.ii_img)
                .addOnClickListener(R.id.ii_del);

        // Visibility is set in both branches, so a recycled slot that once held a picture does not
        // keep a visible delete button.
        if (item == null) {
            helper.setVisible(R.id.ii_del, false);
        } else {
            helper.setVisible(R.id.ii_del, true);
        }
    }
}
