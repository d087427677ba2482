/*
 * Routes link navigation in a WebView. Mailto links become a send intent and tel links a dial
 * intent, each passed to a_2.b, and other non-empty URLs are loaded in the same view when it has
 * no hit test result. Both shouldOverrideUrlLoading overloads follow these steps; the string one
 * also resets the cache mode to default. Any SSL error cancels the load.
 */
package jaltaro.dangjian.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jaltaro.dangjian.activity.H5Activity;

public class SchemeWebViewClient extends WebViewClient {

    public SchemeWebViewClient(Activity activity) {
        if (activity instanceof H5Activity) {
        }
    }


    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        // Cancelling stops the page load on any certificate error instead of proceeding with it.
        handler.cancel();
    }

    /**
     * 为了在网页中打开 电话、邮箱，需要重写 shouldOverrideUrlLoading 方法
     */

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
        view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // 使用默认缓存模式
        WebView.HitTestResult hitTestResult = view.getHitTestResult();

        // 处理邮箱
        if (urlStr.startsWith("mailto:")) {
            Intent localIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(urlStr));
            com.blankj.utilcode.util.a_2.b(localIntent);
            return true;
        }
        // 处理电话
        if (urlStr.startsWith("tel:")) {
            // 调出拨号面板
            Intent localIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(urlStr));
            com.blankj.utilcode.util.a_2.b(localIntent);
            return true;
        }
        // Returning true after loadUrl stops the WebView from loading the URL a second time; when
        // a hit test result exists, false lets the WebView handle the navigation itself.
        if (!TextUtils.isEmpty(urlStr) && hitTestResult == null) {
            view.loadUrl(urlStr);
            return true;
        }

        return false;

    }

    /**
     * Used on API 24 and later with a request object; same routing as the string overload but the
     * cache mode is left unchanged.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        WebView.HitTestResult hitTestResult = view.getHitTestResult();

        // 处理邮箱
        if (url.toString().startsWith("mailto:")) {
            Intent localIntent = new Intent(Intent.ACTION_SENDTO, url);
            com.blankj.utilcode.util.a_2.b(localIntent);
            return true;
        }
        // 处理电话
        if (url.toString().startsWith("tel:")) {
            // 调出拨号面板
            Intent localIntent = new Intent(Intent.ACTION_DIAL, url);
            com.blankj.utilcode.util.a_2.b(localIntent);
            return true;
        }

        if (!TextUtils.isEmpty(url.toString()) && hitTestResult == null) {
            view.loadUrl(url.toString());
            return true;
        }
        return false;
    }

}
