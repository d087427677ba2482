/*
 * Cookie jar for the HTTP client that keeps its cookies in Android's WebView CookieManager, so
 * HTTP requests and WebViews share one store. saveFromResponse writes each response cookie into
 * CookieManager under the request URL. loadForRequest reads the cookie string back for that URL
 * and parses it into OkHttp cookies.
 */
package mg.dangjian.web;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.blankj.utilcode.util.SPUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import com.zhouyou.http.cookie.CookieManger;

public class SessionCookieJar extends CookieManger {
    public SessionCookieJar(Context context) {
        super(context);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
        // A null URL yields no cookies instead of an exception.
        if (httpUrl == null) {
            return Collections.emptyList();
        }
        String url = httpUrl.toString();
        String cookie = CookieManager.getInstance().getCookie(url);
        // Every cookie segment is sent, but only while a token is stored
        if (!TextUtils.isEmpty(cookie) && !TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token"))) {
            String[] split = cookie.split(";");
            List<Cookie> arrayList = new ArrayList<>();
            // With "a=1;sid=x" both "a=1" and "sid=x" are parsed and sent.
            for (String item : split) {
                // Cookie.parse returns null for a segment it cannot parse, and that segment is
                // skipped.
                Cookie parsed = Cookie.parse(httpUrl, item.trim());
                if (parsed != null) {
                    arrayList.add(parsed);
                }
            }
            return arrayList;
        }
        return Collections.emptyList();
    }

    @Override
    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
        String url = httpUrl.toString();
        for (Cookie cookie : list) {
            CookieManager.getInstance().setCookie(url, cookie.toString());
        }
    }
}
