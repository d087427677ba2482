// Stand-in for RxEasyHttp (not served): a request with its params, sent through OkHttp.
package com.zhouyou.http.request;

import android.os.Handler;
import android.os.Looper;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public abstract class BaseRequest<R extends BaseRequest<R>> {
    protected final String url;
    protected final LinkedHashMap<String, String> params = new LinkedHashMap<>();

    protected BaseRequest(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    /** The url, resolved against EasyHttp's base url when it is relative. */
    protected HttpUrl httpUrl() throws ApiException {
        HttpUrl u = url == null ? null : HttpUrl.parse(url);
        if (u == null && url != null && EasyHttp.getBaseUrl() != null) {
            HttpUrl base = HttpUrl.parse(EasyHttp.getBaseUrl());
            if (base != null) u = base.resolve(url);
        }
        if (u == null) throw new ApiException("bad url: " + url, ApiException.ERROR.UNKNOWN);
        return u;
    }

    protected abstract Request buildRequest() throws ApiException;

    /** Calls onStart, sends the request and hands the response to {@link #handle}. */
    protected <T> Disposable send(final CallBack<T> cb) {
        runOnMain(cb::onStart);
        final Request request;
        try {
            request = buildRequest();
        } catch (final ApiException e) {
            runOnMain(() -> cb.onError(e));
            return Disposables.disposed();
        }
        final Call call = EasyHttp.getOkHttpClient().newCall(request);
        final Disposable disposable = Disposables.fromAction(call::cancel);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(cb, disposable, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        String msg = ("HTTP " + response.code() + " " + response.message()).trim();
                        ApiException e = new ApiException(msg, response.code());
                        runOnMain(() -> { if (!disposable.isDisposed()) cb.onError(e); });
                    } else {
                        handle(response, cb, disposable);
                    }
                } catch (IOException e) {
                    fail(cb, disposable, e);
                } finally {
                    response.close();
                }
            }
        });
        return disposable;
    }

    /** Delivers the raw body to onSuccess, then onCompleted. */
    @SuppressWarnings("unchecked")
    protected <T> void handle(Response response, final CallBack<T> cb, final Disposable d) throws IOException {
        final String body = response.body() == null ? "" : response.body().string();
        runOnMain(() -> {
            if (d.isDisposed()) return;
            // The raw body text is cast to T and passed on unparsed, whatever T is. RxEasyHttp
            // instead parses the response body into T.
            cb.onSuccess((T) body);
            cb.onCompleted();
        });
    }

    private static void fail(final CallBack<?> cb, final Disposable d, IOException e) {
        int code = e instanceof SocketTimeoutException ? ApiException.ERROR.TIMEOUT_ERROR : ApiException.ERROR.NETWORD_ERROR;
        final ApiException ae = new ApiException(e, code);
        runOnMain(() -> { if (!d.isDisposed()) cb.onError(ae); });
    }

    /** Runs r now when on the main thread, else posts it to the main looper. */
    protected static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else new Handler(Looper.getMainLooper()).post(r);
    }
}
