/*
 * Glide module that swaps the default GlideUrl-to-InputStream loader for OkHttpUrlLoader's
 * factory, so images Glide loads by URL are fetched through OkHttp; builder options stay at their
 * defaults.
 */
package mg.dangjian.system.glide;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

public class OkHttpGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.replace(GlideUrl.class, InputStream.class,new OkHttpUrlLoader.OkHttpLoaderFactory());
    }
}
