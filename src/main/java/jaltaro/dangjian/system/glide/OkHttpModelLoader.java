/*
 * Turns a GlideUrl into an HTTP fetch that runs later. The nested factory supplies an
 * OkHttpClient, build wraps that client in a loader, and buildLoadData pairs the URL, which serves
 * as the cache key, with an OkHttpStreamFetcher that makes the request only when Glide calls it.
 * The default client is created lazily, once, and kept in a static field for every factory built
 * with the no-argument constructor.
 */
package jaltaro.dangjian.system.glide;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class OkHttpModelLoader implements ModelLoader<GlideUrl, InputStream> {
    public static class OkHttpModelLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Volatile so that the double-checked lock in getSharedClient hands other threads a fully
         * built client.
         */
        private static volatile OkHttpClient sharedClient;

        private OkHttpClient client;

        public OkHttpModelLoaderFactory() {
            this(getSharedClient());
        }

        /**
         * The unsynchronized first check skips the lock once a client exists. The second check
         * inside the lock stops two threads that both saw null from each creating a client.
         */
        private static OkHttpClient getSharedClient() {
            if (sharedClient == null) {
                synchronized (OkHttpModelLoaderFactory.class) {
                    if (sharedClient == null) {
                        sharedClient = OkHttpClientProvider.getClient();
                    }
                }
            }
            return sharedClient;
        }

        public OkHttpModelLoaderFactory(OkHttpClient client) {
            this.client = client;
        }

        @Override
        public void teardown() {
            // Do nothing.
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory factories) {
            // Every loader built here shares this factory's client, and teardown releases nothing,
            // so the client outlives the factory.
            return new OkHttpModelLoader(client);
        }
    }

    private final OkHttpClient client;

    public OkHttpModelLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    @Nullable
    public ModelLoader.LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        // Nothing is fetched at this point; the fetcher opens the connection later in loadData.
        // Width, height and options are ignored, so the same request is made for every target
        // size.
        return new ModelLoader.LoadData<>(model, new OkHttpStreamFetcher(client, model));
    }

    @Override
    public boolean handles(GlideUrl url) {
        // Returns true for every GlideUrl, so this loader never declines a model.
        return true;
    }
}
