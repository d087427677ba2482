package mg.dangjian.system.glide;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.i.d;
import com.bumptech.glide.load.j.g;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpStreamFetcher implements d<InputStream> {
    private final OkHttpClient client;
    private final g glideUrl;
    private InputStream stream;
    private ResponseBody responseBody;

    public OkHttpStreamFetcher(OkHttpClient client, g glideUrl) {
        this.client = client;
        this.glideUrl = glideUrl;
    }

    @Override
    public void a(Priority priority, final d.a_2<? super InputStream> callback) {
        Request.Builder builder = new Request.Builder().url(glideUrl.c());
        for (Map.Entry<String, String> headerEntry : glideUrl.b().entrySet()) {
            builder.addHeader(headerEntry.getKey(), headerEntry.getValue());
        }
        Request request = builder.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.a(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                responseBody = response.body();
                if (response.isSuccessful()) {
                    long contentLength = responseBody.contentLength();
                    stream = com.bumptech.glide.util.b_2.a(responseBody.byteStream(), contentLength);
                    callback.a(stream);
                } else {
                    callback.a(new HttpException(response.message(), response.code()));
                }

            }
        });
    }

    @Override
    public void b() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (responseBody != null) {
            responseBody.close();
        }
    }

    @Override
    public void cancel() {
    }

    @Override
    public Class<InputStream> a() {
        return InputStream.class;
    }

    @Override
    public DataSource c() {
        return DataSource.REMOTE;
    }

}
