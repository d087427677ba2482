// Stand-in for RxEasyHttp (not served): POST with the params as form, multipart when files are added.
package com.zhouyou.http.request;

import com.zhouyou.http.callback.CallBack;

import io.reactivex.disposables.Disposable;

public class PostRequest extends BaseBodyRequest<PostRequest> {
    public PostRequest(String url) {
        super(url);
    }

    public <T> Disposable execute(CallBack<T> callBack) {
        return send(callBack);
    }
}
