/*
 * WebView client that hands mailto: and tel: links to the system as SENDTO and DIAL intents and
 * cancels any page load that reports an SSL error. For all other URLs it chooses between letting
 * the WebView load normally and calling loadUrl itself. The two shouldOverrideUrlLoading overloads
 * apply the same rules, one taking a String and the other, for API 24, a WebResourceRequest.
 */
package mg.dangjian.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.blankj.utilcode.util.ActivityUtils;

import mg.dangjian.activity.H5Activity;

public class LinkWebViewClient extends WebViewClient {
    public LinkWebViewClient(Activity activity) {
        if (activity instanceof H5Activity) {
        }
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // cancel() stops the load on any certificate error, so such pages are never shown.
        sslErrorHandler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Each navigation handled here resets the cache mode to LOAD_DEFAULT.
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        // mailto: and tel: links become SENDTO and DIAL intents passed to
        // ActivityUtils.startActivity. Returning true stops the WebView from loading them.
        if (url.startsWith("mailto:")) {
            ActivityUtils.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
            return true;
        } else if (url.startsWith("tel:")) {
            ActivityUtils.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
            return true;
        } else if (TextUtils.isEmpty(url) || hitTestResult != null) {
            // When getHitTestResult() returns an object, or the URL is empty, returning false lets
            // the WebView handle the URL; otherwise loadUrl is called and true keeps it from
            // loading the URL a second time.
            return false;
        } else {
            webView.loadUrl(url);
            return true;
        }
    }

    @Override
    @TargetApi(24)
    public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Uri url = webResourceRequest.getUrl();
        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        if (url.toString().startsWith("mailto:")) {
            ActivityUtils.startActivity(new Intent(Intent.ACTION_SENDTO, url));
            return true;
        } else if (url.toString().startsWith("tel:")) {
            ActivityUtils.startActivity(new Intent(Intent.ACTION_DIAL, url));
            return true;
        } else if (TextUtils.isEmpty(url.toString()) || hitTestResult != null) {
            return false;
        } else {
            webView.loadUrl(url.toString());
            return true;
        }
    }
}
