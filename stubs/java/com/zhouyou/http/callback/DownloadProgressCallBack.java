// Stand-in for RxEasyHttp (not served): download callback with progress and the saved path.
package com.zhouyou.http.callback;

public abstract class DownloadProgressCallBack<T> extends CallBack<T> {
    @Override
    public void onSuccess(T t) {
    }

    @Override
    public void onCompleted() {
    }

    public abstract void update(long bytesRead, long contentLength, boolean done);

    public abstract void onComplete(String path);
}
