/*
 * Supplies Matisse with Glide-based image drawing. The two methods that take a size and a
 * placeholder build identical square bitmap requests using the transformation class i. The two
 * that take a separate width and height apply the transformation class p at high priority, and
 * they differ only in the d() call made before load.
 */
package jaltaro.dangjian.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.p;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.engine.ImageEngine;

public class GlideMatisseEngine implements ImageEngine {
    @Override
    public void a(Context context, int t, Drawable mPlaceholder, ImageView imageView, Uri uri) {
        // asBitmap fixes the result type to Bitmap, so an animated source is drawn as a still
        // frame.
        RequestBuilder<Bitmap> request = Glide.with(context)
                .asBitmap()
                .load(uri);

        // override(t, t) requests a t-by-t result whatever the view's measured size; for example,
        // t = 300 asks for 300x300 pixels.
        RequestOptions options = RequestOptions.b(mPlaceholder)
                .override(t, t);

        // The two apply calls merge their options, so the transformation is added on top of the
        // placeholder and size.
        request
                .apply(options)
                .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.i()))
                .into(imageView);
    }

    @Override
    public void b(Context context, int t, Drawable mPlaceholder, ImageView imageView, Uri uri) {
        // This request is identical to the other size-and-placeholder method, so a change to one
        // must be copied to the other by hand.
        RequestBuilder<Bitmap> request = Glide.with(context)
                .asBitmap()
                .load(uri);

        RequestOptions options = RequestOptions.b(mPlaceholder)
                .override(t, t);

        request
                .apply(options)
                .apply(RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.i()))
                .into(imageView);
    }

    @Override
    public void a(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // d() is called on the request manager before load; the otherwise identical method below
        // leaves it out.
        Glide.with(context)
                .d()
                .load(uri)
                .apply(RequestOptions.bitmapTransform(new p())
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH))
                .into(imageView);
    }

    @Override
    public void b(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        // load is called directly on the request manager, so Glide's default Drawable resource
        // type applies.
        Glide.with(context)
                .load(uri)
                .apply(RequestOptions.bitmapTransform(new p())
                        .override(resizeX, resizeY)
                        .priority(Priority.HIGH))
                .into(imageView);
    }
}
