/*
 * Banner image loader that passes each path object unchanged to Glide, which loads it into the
 * given ImageView.
 */
package mg.dangjian.utils;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

/**
 * 轮播图图片加载类（Glide）
 */
public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        Glide.with(context).load(path).into(imageView);
    }
}
