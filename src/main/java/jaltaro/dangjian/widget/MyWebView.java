/*
 * Before each loadUrl call, copies the cookies the EasyHttp library stores for that URL into the
 * WebView's cookie store. setCookie gets the cookies from the library's cookie jar and writes each
 * as name=value through CookieManager. It then saves them with flush above API 21, or with
 * CookieSyncManager sync on API 21 and below.
 */
package jaltaro.dangjian.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.zhouyou.http.EasyHttp;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 自定义的WebView，每次请求url前都会同步一下Cookie
 */

public class MyWebView extends WebView {

    /**
     * Kept for CookieSyncManager.createInstance, which needs a Context.
     */
    private Context context;

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public MyWebView(Context context) {
        super(context);
        this.context = context;
    }

    public MyWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }


    /**
     * 将网络请求库中保存的该url的cookie设置进WebView的cookie里面
     */
    private void setCookie(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // URLs that OkHttp cannot parse as http or https skip the cookie copy and still load.
        if (httpUrl == null) {
            return;
        }
        List<Cookie> cookies = EasyHttp.getCookieJar().loadForRequest(httpUrl);
        // An empty or null result leaves the WebView's cookie store unchanged.
        if (cookies != null && cookies.size() > 0) {

            CookieManager cookieManager = CookieManager.getInstance();
            // createInstance must run before sync can be used; it is called here even when only
            // flush will follow.
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            cookieManager.setAcceptCookie(true);
            for (Cookie cookie : cookies) {
                // Only name and value are written, so each cookie is stored for the URL being
                // loaded, without its own domain, path or expiry attributes.
                String cookieInfo = cookie.name() + "=" + cookie.value();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.setCookie(url, cookieInfo, new ValueCallback<Boolean>() {
                        @Override
                        public void onReceiveValue(Boolean value) {

                        }
                    });
                } else {
                    cookieManager.setCookie(url, cookieInfo);
                }
            }
            // The comparison is strict, so on API 21 itself the CookieSyncManager path runs.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            } else {
                cookieSyncManager.sync();
            }

        }


    }

    @Override
    public void loadUrl(String url) {
        // Cookies are copied first so the request started by super.loadUrl already carries them.
        setCookie(url);
        super.loadUrl(url);
    }

    @Override
    public void setOverScrollMode(int mode) {
        super.setOverScrollMode(mode);
    }
}
