/*
 * Glide-backed image engine for the Matisse picker. Grid thumbnails load as bitmaps cropped to a
 * square, while preview images are fitted inside the requested size at high priority; only
 * loadGifImage keeps GIF animation.
 */
package mg.dangjian.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

/**
 * Matisse 使用 glide 的图片加载实现
 */
public class MatisseGlideEngine implements ImageEngine {
    @Override
    public void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(RequestOptions.placeholderOf(placeholder)
                        .override(resize, resize)
                        .transform(new CenterCrop())
                )
                .into(imageView);
    }

    @Override
    public void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(RequestOptions.placeholderOf(placeholder)
                        .override(resize, resize)
                        .transform(new CenterCrop()))
                .into(imageView);
    }

    @Override
    public void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        Glide.with(context)
                .asGif()
                .load(uri)
                .apply(RequestOptions.bitmapTransform(new FitCenter())
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH))
                .into(imageView);
    }

    @Override
    public void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // Without asBitmap or asGif Glide picks the resource type itself; sizing and priority
        // match loadGifImage.
        Glide.with(context)
                .load(uri)
                .apply(RequestOptions.bitmapTransform(new FitCenter())
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH))
                .into(imageView);
    }
}
