package mg.dangjian.system.glide;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.e;
import com.bumptech.glide.load.j.g;
import com.bumptech.glide.load.j.n;
import com.bumptech.glide.load.j.o;
import com.bumptech.glide.load.j.r;

import java.io.InputStream;

import okhttp3.OkHttpClient;

/**
 * 使用 OkHttp 加载网络图片的 Glide ModelLoader
 */
public class OkHttpUrlLoader implements n<g, InputStream> {

    private final OkHttpClient client;

    public OkHttpUrlLoader(OkHttpClient client) {
        this.client = client;
    }

    @Override
    @Nullable
    public n.a_2<InputStream> a(g url, int width, int height, e options) {
        return new n.a_2<InputStream>(url, new OkHttpStreamFetcher(client, url));
    }

    @Override
    public boolean a(g url) {
        return true;
    }


    public static class OkHttpLoaderFactory implements o<g, InputStream> {

        private static volatile OkHttpClient defaultClient;
        private OkHttpClient client;


        public OkHttpLoaderFactory() {
            this(getDefaultClient());
        }

        private static OkHttpClient getDefaultClient() {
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
        public n<g, InputStream> a(r multiFactory) {
            return new OkHttpUrlLoader(client);
        }

        @Override
        public void a() {
            // Do nothing.
        }
    }
}
