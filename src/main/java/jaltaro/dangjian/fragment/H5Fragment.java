/*
 * Hosts a WebView that loads one URL passed through the arguments. loadData reads the URL,
 * configures the WebView in initWebView, and loads the page only when the URL is non-empty. The
 * fragment's pause, resume and destroy callbacks are forwarded to the WebView, which is released
 * and nulled on destroy. Downloads are handed to an external app, and the back key steps through
 * page history before the host sees it.
 */
package jaltaro.dangjian.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.blankj.utilcode.util.LogUtils;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseLazyFragment;
import jaltaro.dangjian.web.ProgressWebChromeClient;
import jaltaro.dangjian.web.SchemeWebViewClient;
import jaltaro.dangjian.widget.MyWebView;

public class H5Fragment extends BaseLazyFragment {

    /**
     * Null until initWebView runs and again after onDestroy, which is why each lifecycle method
     * checks it.
     */
    private MyWebView webView;
    private ProgressBar progressBar;

    private String url;

    public static H5Fragment newInstance(String url) {
        H5Fragment instance = new H5Fragment();
        Bundle args = new Bundle();
        args.putString("web_url", url);
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_h5;
    }

    @Override
    protected void loadData() {
        Bundle arg = this.getArguments();
        if (arg != null) {
            try {
                url = arg.getString("web_url");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initWebView(rootView);
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // Child views are removed before destroy, and the field is nulled so the later lifecycle
        // checks skip it.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            // Pauses the WebView while the fragment is paused; onResume resumes it.
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    private void initWebView(View view) {
        webView = (MyWebView) view.findViewById(R.id.webview);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are turned on, while file access, the database and the app
        // cache are turned off below.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setUseWideViewPort(false);
        //加载网页不使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDatabaseEnabled(false);
        webSettings.setAppCacheEnabled(false);
        // Mixed-content mode is only set above API 21. Compatibility mode lets some HTTP
        // subresources load inside HTTPS pages.
        if (Build.VERSION.SDK_INT > 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setBlockNetworkImage(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                LogUtils.a("url=" + url);
                LogUtils.a("userAgent=" + userAgent);
                LogUtils.a("contentDisposition=" + contentDisposition);
                LogUtils.a("mimetype=" + mimetype);
                LogUtils.a("contentLength=" + contentLength);
                // 通过获取intent与浏览器建立联系
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // ACTION_VIEW with the download URL lets another app, such as a browser, fetch the
                // file. If no app can handle it, the error is only logged.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils.a(e);
                }
            }
        });
        // Page progress drives progressBar, and navigation is handled by SchemeWebViewClient with
        // the fragment's context.
        webView.setWebChromeClient(new ProgressWebChromeClient(null, progressBar, false));
        webView.setWebViewClient(new SchemeWebViewClient(context));
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is acted on, so one press goes back one page. With no history,
                // or for other keys, returning false lets the host handle the key as usual.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    //表示按返回键
                    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {//表示按返回键
                        webView.goBack();//后退
                        return true;//已处理
                    }
                }
                return false;
            }
        });
    }
}
