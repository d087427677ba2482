// Stand-in for RxEasyHttp (not served): GET saved to savePath/saveName, with progress.
package com.zhouyou.http.request;

import android.content.Context;
import android.os.Environment;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import io.reactivex.disposables.Disposable;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadRequest extends BaseRequest<DownloadRequest> {
    private String savePath;
    private String saveName;

    public DownloadRequest(String url) {
        super(url);
    }

    public DownloadRequest savePath(String dir) {
        savePath = dir;
        return this;
    }

    public DownloadRequest saveName(String name) {
        saveName = name;
        return this;
    }

    @Override
    protected Request buildRequest() throws ApiException {
        return new Request.Builder().url(GetRequest.queryUrl(httpUrl(), params)).get().build();
    }

    public <T> Disposable execute(CallBack<T> callBack) {
        return send(callBack);
    }

    /** Writes the body to the file; update per percent, then onComplete(path) (onSuccess(path) for other callbacks). */
    @Override
    @SuppressWarnings("unchecked")
    protected <T> void handle(Response response, final CallBack<T> cb, final Disposable d) throws IOException {
        final File file = target(response.request().url());
        File dir = file.getParentFile();
        if (dir != null) dir.mkdirs();
        final DownloadProgressCallBack<T> progress = cb instanceof DownloadProgressCallBack ? (DownloadProgressCallBack<T>) cb : null;
        final long length = response.body().contentLength();
        long read = 0;
        int lastPercent = -1;
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
                read += n;
                int percent = length > 0 ? (int) (read * 100 / length) : -1;
                if (progress != null && length > 0 && percent != lastPercent && read < length) {
                    lastPercent = percent;
                    final long r = read;
                    runOnMain(() -> { if (!d.isDisposed()) progress.update(r, length, false); });
                }
            }
        } catch (IOException e) {
            file.delete();
            throw e;
        }
        final long total = read;
        final String path = file.getAbsolutePath();
        runOnMain(() -> {
            if (d.isDisposed()) return;
            if (progress != null) {
                progress.update(total, length > 0 ? length : total, true);
                progress.onComplete(path);
            } else {
                cb.onSuccess((T) path);
            }
            cb.onCompleted();
        });
    }

    private File target(HttpUrl url) {
        String dir = savePath;
        if (dir == null) {
            Context c = EasyHttp.getContext();
            File d = c == null ? null : c.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (d == null && c != null) d = c.getCacheDir();
            dir = d == null ? System.getProperty("java.io.tmpdir") : d.getPath();
        }
        String name = saveName;
        if (name == null || name.isEmpty()) {
            List<String> segs = url.pathSegments();
            name = segs.isEmpty() || segs.get(segs.size() - 1).isEmpty() ? "download" : segs.get(segs.size() - 1);
        }
        return new File(dir, name);
    }
}
