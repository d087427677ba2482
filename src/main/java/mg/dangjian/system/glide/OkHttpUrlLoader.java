/*
 * Glide ModelLoader that turns each GlideUrl into LoadData backed by an OkHttpStreamFetcher. Its
 * factory supplies the OkHttpClient: the no-argument constructor reuses one lazily created default
 * client across all factories, while the other constructor takes a caller's client.
 */
package mg.dangjian.system.glide;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * 使用 OkHttp 加载网络图片的 Glide ModelLoader
 */
public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    private final OkHttpClient client;

    public OkHttpUrlLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    @Nullable
    public ModelLoader.LoadData<InputStream> buildLoadData(GlideUrl url, int width, int height, Options options) {
        // The GlideUrl itself is the cache key; width, height and options do not affect the
        // request.
        return new ModelLoader.LoadData<InputStream>(url, new OkHttpStreamFetcher(client, url));
    }

    @Override
    public boolean handles(GlideUrl url) {
        // Accepts every GlideUrl, so once registered this loader serves all URL loads.
        return true;
    }


    public static class OkHttpLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {

        private static volatile OkHttpClient defaultClient;
        private OkHttpClient client;


        public OkHttpLoaderFactory() {
            this(getDefaultClient());
        }

        private static OkHttpClient getDefaultClient() {
            // Double-checked locking: the volatile field lets the unlocked first check see a fully
            // built client, and the second check inside the lock stops two threads from each
            // creating one.
            if (defaultClient == null) {
                synchronized (OkHttpLoaderFactory.class) {
                    if (defaultClient == null) {
                        defaultClient = OkHttpClientFactory.create();
                    }
                }
            }
            return defaultClient;
        }

        public OkHttpLoaderFactory(OkHttpClient client) {
            this.client = client;
        }


        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new OkHttpUrlLoader(client);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
