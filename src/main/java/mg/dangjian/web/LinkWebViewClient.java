package mg.dangjian.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mg.dangjian.activity.H5Activity;

public class LinkWebViewClient extends WebViewClient {
    public LinkWebViewClient(Activity activity) {
        if (activity instanceof H5Activity) {
            H5Activity h5Activity = (H5Activity) activity;
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Any certificate error aborts the load; the page is never shown.
        sslErrorHandler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String str) {
        // -1 is WebSettings.LOAD_DEFAULT.
        webView.getSettings().setCacheMode(-1);
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        // mailto: and tel: links become SENDTO and DIAL intents passed to a_2.b. Returning true
        // stops the WebView from loading them.
        if (str.startsWith("mailto:")) {
            com.blankj.utilcode.util.ActivityUtils.startActivity(new Intent("android.intent.action.SENDTO", Uri.parse(str)));
            return true;
        } else if (str.startsWith("tel:")) {
            com.blankj.utilcode.util.ActivityUtils.startActivity(new Intent("android.intent.action.DIAL", Uri.parse(str)));
            return true;
        } else if (TextUtils.isEmpty(str) || hitTestResult != null) {
            return false;
        } else {
            webView.loadUrl(str);
            return true;
        }
    }

    /**
     * Same rules as the String overload, for API 24 and up; keep both branches in step.
     */
    @Override
    @TargetApi(24)
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Uri url = webResourceRequest.getUrl();
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        if (url.toString().startsWith("mailto:")) {
            com.blankj.utilcode.util.ActivityUtils.startActivity(new Intent("android.intent.action.SENDTO", url));
            return true;
        } else if (url.toString().startsWith("tel:")) {
            com.blankj.utilcode.util.ActivityUtils.startActivity(new Intent("android.intent.action.DIAL", url));
            return true;
        } else if (TextUtils.isEmpty(url.toString()) || hitTestResult != null) {
            return false;
        } else {
            webView.loadUrl(url.toString());
            return true;
        }
    }
}
