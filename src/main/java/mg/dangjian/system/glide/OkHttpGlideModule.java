package mg.dangjian.system.glide;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.load.j.g;

import java.io.InputStream;

public class OkHttpGlideModule implements com.bumptech.glide.j.c {
    @Override
    public void a(Context context, com.bumptech.glide.c builder) {
    }

    @Override
    public void a(Context context, com.bumptech.glide.b_2 glide, Registry registry) {
        registry.b(g.class, InputStream.class,new OkHttpUrlLoader.OkHttpLoaderFactory());
    }
}
