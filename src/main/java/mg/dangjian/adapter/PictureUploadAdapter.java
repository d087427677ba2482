/*
 * Grid of images to upload, generic over any PictureUpModel. A null entry in the data stands for
 * the add slot, which shows a camera icon and hides the delete button.
 */
package mg.dangjian.adapter;

import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import mg.dangjian.R;
import mg.dangjian.model.PictureUpModel;

public class PictureUploadAdapter<T extends PictureUpModel> extends BaseQuickAdapter<T, BaseViewHolder> {

    public PictureUploadAdapter(int layoutResId, @Nullable List<T> data) {
        super(layoutResId, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, T item) {
        ImageView imageView = (ImageView) helper.getView(R.id.ii_img);
        if (item != null) {
            Glide.with(mContext).load(item.getImage()).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.ic_camera);
        }
        // Both the image and the delete button report clicks through the adapter's item-child
        // click listener. A listener can tell them apart by view id, and can recognise the add
        // slot by its null item.
        helper.addOnClickListener(R.id.ii_img);
        helper.addOnClickListener(R.id.ii_del);
        if (item == null) {
            helper.setVisible(R.id.ii_del,false);
        } else {
            helper.setVisible(R.id.ii_del,true);
        }
    }
}
