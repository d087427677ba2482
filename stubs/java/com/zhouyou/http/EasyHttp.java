// Stand-in for RxEasyHttp (not served): real HTTP through OkHttp.
package com.zhouyou.http;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.zhouyou.http.cookie.CookieManger;
import com.zhouyou.http.model.HttpHeaders;
import com.zhouyou.http.request.DownloadRequest;
import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.request.PostRequest;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Global HTTP settings and the entry points get/post/downLoad. */
public final class EasyHttp {
    private static volatile EasyHttp instance;
    private static Application context;

    private final OkHttpClient.Builder builder = new OkHttpClient.Builder();
    private OkHttpClient client;
    private String baseUrl;
    private CookieManger cookieJar;
    private final Map<String, String> commonHeaders = new LinkedHashMap<>();
    private String logTag;

    private EasyHttp() {
        builder.addInterceptor(chain -> {
            Request.Builder rb = chain.request().newBuilder();
            for (Map.Entry<String, String> h : commonHeaders.entrySet()) {
                if (chain.request().header(h.getKey()) == null) rb.header(h.getKey(), h.getValue());
            }
            Request request = rb.build();
            if (logTag != null) Log.d(logTag, "--> " + request.method() + " " + request.url());
            Response response = chain.proceed(request);
            if (logTag != null) Log.d(logTag, "<-- " + response.code() + " " + request.url());
            return response;
        });
    }

    /** Sets the library up for this application: settings start afresh. */
    public static void init(Application app) {
        context = app;
        instance = null;
    }

    public static Context getContext() {
        return context;
    }

    public static EasyHttp getInstance() {
        if (instance == null) {
            synchronized (EasyHttp.class) {
                if (instance == null) instance = new EasyHttp();
            }
        }
        return instance;
    }

    public EasyHttp setReadTimeOut(long ms) {
        builder.readTimeout(ms, TimeUnit.MILLISECONDS);
        return changed();
    }

    public EasyHttp setWriteTimeOut(long ms) {
        builder.writeTimeout(ms, TimeUnit.MILLISECONDS);
        return changed();
    }

    public EasyHttp setConnectTimeout(long ms) {
        builder.connectTimeout(ms, TimeUnit.MILLISECONDS);
        return changed();
    }

    public EasyHttp setBaseUrl(String url) {
        baseUrl = url;
        return this;
    }

    public static String getBaseUrl() {
        return getInstance().baseUrl;
    }

    /** Logs each request and response line under tag. */
    public EasyHttp debug(String tag, boolean isPrintException) {
        // The isPrintException flag is ignored here, so any non-null tag turns on the request and
        // response line logging. RxEasyHttp instead uses the flag to decide whether its logging
        // interceptor is added.
        logTag = tag;
        return this;
    }

    public EasyHttp addCommonHeaders(HttpHeaders headers) {
        if (headers != null) commonHeaders.putAll(headers.headersMap);
        return this;
    }

    /** Trusts only the given certificates; with none given the platform's trust stays. */
    public EasyHttp setCertificates(InputStream... certificates) {
        if (certificates == null || certificates.length == 0) return this;
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(null);
            int i = 0;
            for (InputStream in : certificates) {
                Certificate cert = cf.generateCertificate(in);
                ks.setCertificateEntry("cert" + (i++), cert);
                in.close();
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(ks);
            TrustManager[] tms = tmf.getTrustManagers();
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, tms, null);
            builder.sslSocketFactory(ssl.getSocketFactory(), (X509TrustManager) tms[0]);
        } catch (Exception e) {
            throw new IllegalArgumentException("bad certificate", e);
        }
        return changed();
    }

    public EasyHttp setCookieStore(CookieManger cookieManger) {
        cookieJar = cookieManger;
        builder.cookieJar(cookieManger);
        return changed();
    }

    public static CookieManger getCookieJar() {
        return getInstance().cookieJar;
    }

    /** The builder behind every request; changes to it apply from the next request on. */
    public static OkHttpClient.Builder getOkHttpClientBuilder() {
        EasyHttp h = getInstance();
        synchronized (h) {
            h.client = null;
        }
        return h.builder;
    }

    public static OkHttpClient getOkHttpClient() {
        EasyHttp h = getInstance();
        synchronized (h) {
            if (h.client == null) h.client = h.builder.build();
            return h.client;
        }
    }

    public static GetRequest get(String url) {
        return new GetRequest(url);
    }

    public static PostRequest post(String url) {
        return new PostRequest(url);
    }

    public static DownloadRequest downLoad(String url) {
        return new DownloadRequest(url);
    }

    /** Upstream empties its response cache; this stand-in keeps no cache, so nothing is held. */
    public static void clearCache() {
    }

    private synchronized EasyHttp changed() {
        client = null;
        return this;
    }
}
