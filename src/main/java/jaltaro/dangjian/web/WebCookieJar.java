/*
 * Shares cookies between an HTTP client and the WebView cookie store. Cookies from responses are
 * written into CookieManager, and requests get cookies read back from it. loadForRequest returns
 * none for a null URL, when CookieManager holds nothing for the URL, or when k.a().d("sp_token")
 * is empty.
 */
package jaltaro.dangjian.web;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.blankj.utilcode.util.k;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * @Description: 与 WebView 的 CookieManager 共享 cookie 的 zhouyou-http cookie 管理
 */
public class WebCookieJar extends com.zhouyou.http.cookie.a_2 {

    public WebCookieJar(Context context) {
        super(context);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        if (url == null) {
            return Collections.emptyList();
        }
        String urlString = url.toString();
        String cookies = CookieManager.getInstance().getCookie(urlString);
        if (TextUtils.isEmpty(cookies) || TextUtils.isEmpty(k.a().d("sp_token"))) {
            return Collections.emptyList();
        }
        String[] list = cookies.split(";");
        List<Cookie> cookieList=new ArrayList<>();
        // The cookie string holds entries split by ";", and each one is parsed and sent.
        for (String item : list) {
            // Entries that fail to parse give null and are left out of the list.
            Cookie cookie = Cookie.parse(url, item.trim());
            if (cookie != null) {
                cookieList.add(cookie);
            }
        }
        return cookieList;
    }


    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        String urlString = url.toString();
        // Each cookie is stored separately under the response URL, using its full string form.
        for (Cookie cookie : cookies) {
            CookieManager.getInstance().setCookie(urlString, cookie.toString());
        }
    }
}
