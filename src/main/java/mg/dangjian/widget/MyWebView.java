/*
 * WebView that, before each loadUrl(String), copies the cookies EasyHttp's cookie jar holds for
 * that URL into the platform CookieManager, so pages load with the same cookies as the app's HTTP
 * calls.
 */
package mg.dangjian.widget;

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

public class MyWebView extends WebView {
    private Context mContext;

    public MyWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

    }

    public MyWebView(Context context) {
        super(context);
        mContext = context;

    }

    private void setCookie(String url) {

        HttpUrl httpUrl = HttpUrl.parse(url);
        // HttpUrl.parse returns null for anything not http or https, so such URLs load without any
        // cookie copying.
        if (httpUrl == null) {
            return;
        }
        List<Cookie> cookies = EasyHttp.getCookieJar().loadForRequest(httpUrl);
        if (cookies!=null&&cookies.size()>0) {
            CookieManager cookieManager = CookieManager.getInstance();
            // createInstance is needed before the sync() call used on older versions.
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(mContext);
            cookieManager.setAcceptCookie(true);
            for (Cookie cookie : cookies) {
                // Only name and value are copied; domain, path, expiry and secure flags from the
                // jar are dropped, so each cookie is set for this URL with CookieManager's
                // defaults.
                String cookieStr = cookie.name() + "=" + cookie.value();
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
                    // The callback ignores the result, so the outcome of each set is not checked.
                    cookieManager.setCookie(url,cookieStr, new ValueCallback<Boolean>() {
                        @Override
                        public void onReceiveValue(Boolean value) {

                        }
                    });
                }else{
                    cookieManager.setCookie(url,cookieStr);
                }
            }
            if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP){
                cookieManager.flush();
            }else{
                cookieSyncManager.sync();
            }
        }
    }

    @Override
    public void loadUrl(String url) {
        // Cookies are set before super.loadUrl so the first request already carries them.
        setCookie(url);
        super.loadUrl(url);
    }

    @Override
    public void setOverScrollMode(int mode) {
        super.setOverScrollMode(mode);
    }
}
