// Stand-in for RxEasyHttp (not served): a request with a body, urlencoded or multipart with files.
package com.zhouyou.http.request;

import android.os.Handler;
import android.os.Looper;

import com.zhouyou.http.body.ProgressResponseCallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public abstract class BaseBodyRequest<R extends BaseBodyRequest<R>> extends BaseRequest<R> {
    private static final class FilePart {
        final File file;
        final ProgressResponseCallBack cb;

        FilePart(File file, ProgressResponseCallBack cb) {
            this.file = file;
            this.cb = cb;
        }
    }

    private final LinkedHashMap<String, List<FilePart>> files = new LinkedHashMap<>();

    protected BaseBodyRequest(String url) {
        super(url);
    }

    @SuppressWarnings("unchecked")
    public R params(String key, File file, ProgressResponseCallBack callBack) {
        List<FilePart> list = new ArrayList<>();
        if (file != null) list.add(new FilePart(file, callBack));
        files.put(key, list);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R addFileParams(String key, List<File> fileList, ProgressResponseCallBack callBack) {
        List<FilePart> list = files.get(key);
        if (list == null) files.put(key, list = new ArrayList<>());
        if (fileList != null) for (File f : fileList) if (f != null) list.add(new FilePart(f, callBack));
        return (R) this;
    }

    @Override
    protected Request buildRequest() throws ApiException {
        boolean hasFiles = false;
        for (List<FilePart> l : files.values()) hasFiles |= !l.isEmpty();
        RequestBody body;
        if (!hasFiles) {
            FormBody.Builder fb = new FormBody.Builder();
            for (Map.Entry<String, String> p : params.entrySet()) fb.add(p.getKey(), p.getValue() == null ? "" : p.getValue());
            body = fb.build();
        } else {
            MultipartBody.Builder mb = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> p : params.entrySet()) mb.addFormDataPart(p.getKey(), p.getValue() == null ? "" : p.getValue());
            for (Map.Entry<String, List<FilePart>> e : files.entrySet()) {
                for (FilePart fp : e.getValue()) {
                    String type = URLConnection.guessContentTypeFromName(fp.file.getName());
                    RequestBody fileBody = RequestBody.create(MediaType.parse(type == null ? "application/octet-stream" : type), fp.file);
                    mb.addFormDataPart(e.getKey(), fp.file.getName(), withProgress(fileBody, fp.cb));
                }
            }
            body = mb.build();
        }
        return new Request.Builder().url(httpUrl()).post(body).build();
    }

    /** Reports the bytes written of body to cb on the main thread. */
    private static RequestBody withProgress(final RequestBody body, final ProgressResponseCallBack cb) {
        if (cb == null) return body;
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final long total = contentLength();
                final Handler main = new Handler(Looper.getMainLooper());
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long written;

                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        written += byteCount;
                        final long w = written;
                        main.post(() -> cb.onResponseProgress(w, total, w == total));
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }
}
