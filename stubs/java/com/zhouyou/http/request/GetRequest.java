// Stand-in for RxEasyHttp (not served): GET with the params as query string.
package com.zhouyou.http.request;

import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.Map;

import io.reactivex.disposables.Disposable;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected Request buildRequest() throws ApiException {
        return new Request.Builder().url(queryUrl(httpUrl(), params)).get().build();
    }

    static HttpUrl queryUrl(HttpUrl u, Map<String, String> params) {
        HttpUrl.Builder b = u.newBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) b.addQueryParameter(p.getKey(), p.getValue());
        return b.build();
    }

    public <T> Disposable execute(CallBack<T> callBack) {
        return send(callBack);
    }
}
