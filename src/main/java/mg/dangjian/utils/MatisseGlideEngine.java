package mg.dangjian.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.b_2;
import com.bumptech.glide.load.resource.bitmap.i;
import com.bumptech.glide.load.resource.bitmap.p;
import com.bumptech.glide.request.e;
import com.zhihu.matisse.c.a_2;

/**
 * Matisse 使用 glide 的图片加载实现
 */
public class MatisseGlideEngine implements a_2 {
    @Override
    public void a(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        b_2.d(context)
                .b()
                .a(uri)
                .a(e.b(placeholder)
                        .a(resize, resize)
                        .b(new i())
                )
                .a(imageView);
    }

    @Override
    public void b(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        b_2.d(context)
                .b()
                .a(uri)
                .a(e.b(placeholder)
                        .a(resize, resize)
                        .b(new i()))
                .a(imageView);
    }

    @Override
    public void a(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        b_2.d(context)
                .d()
                .a(uri)
                .a(e.b(new p())
                        .a(resizeX, resizeY)
                        .a(Priority.HIGH))
                .a(imageView);
    }

    @Override
    public void b(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri) {
        b_2.d(context)
                .a(uri)
                .a(e.b(new p())
                        .a(resizeX, resizeY)
                        .a(Priority.HIGH))
                .a(imageView);
    }
}
