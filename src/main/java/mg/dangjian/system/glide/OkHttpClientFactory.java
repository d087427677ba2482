/*
 * Builds a default OkHttpClient for image loading; each call makes a new one.
 */
package mg.dangjian.system.glide;

import okhttp3.OkHttpClient;

/**
 * Glide 图片加载使用的 OkHttpClient
 */
public class OkHttpClientFactory {
    public static OkHttpClient create() {
        return new OkHttpClient();
    }
}
