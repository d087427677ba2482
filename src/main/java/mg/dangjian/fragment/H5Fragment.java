/*
 * Hosts a web page in a WebView inside a lazily loaded fragment, with the URL taken from the
 * "web_url" argument. lazyLoad configures the view and then loads the URL only if it is non-empty.
 * onPause, onResume and onDestroy forward the lifecycle to the view, and onDestroy nulls it so the
 * other callbacks skip it afterwards. Downloads are handed to an external app, and the back key
 * walks the page history before the host handles it.
 */
package mg.dangjian.fragment;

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
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.blankj.utilcode.util.LogUtils;

import mg.dangjian.R;
import mg.dangjian.base.BaseLazyFragment;
import mg.dangjian.web.LinkWebViewClient;
import mg.dangjian.web.ProgressChromeClient;
import mg.dangjian.widget.MyWebView;

public class H5Fragment extends BaseLazyFragment {
    private MyWebView webView;
    private ProgressBar progressBar;


    private String url;


    /**
     * Stores the URL under "web_url", the same key lazyLoad reads.
     */
    public static H5Fragment newInstance(String url) {
        H5Fragment fragment = new H5Fragment();
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_h5;
    }

    @Override
    protected void lazyLoad() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            try {
                url = arguments.getString("web_url");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initView(rootView);
        if (!TextUtils.isEmpty(url))
            webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // Child views are removed before destroy, and webView is then set to null so any later
        // pause or resume call is skipped.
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
        // Guarded because the view is only created in lazyLoad and is cleared in onDestroy.
        if (webView != null)
            webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    private void initView(View rootView) {
        webView = rootView.findViewById(R.id.webview);
        progressBar = rootView.findViewById(R.id.progress_bar);


        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);// 设置js可用
        webSettings.setDomStorageEnabled(true);// 设置适应Html5
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(false);// 禁止访问文件
        webSettings.setUseWideViewPort(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不会加载缓存资源
        webSettings.setDatabaseEnabled(false);//不使用数据库存储
        webSettings.setAppCacheEnabled(false);//不使用app缓存
        //按兼容模式允许加载Http和Https混合内容
        if (Build.VERSION.SDK_INT > 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setBlockNetworkImage(false); // 允许加载网络图片
        webSettings.setLayoutAlgorithm
                (WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                LogUtils.d("url=" + url);
                LogUtils.d("userAgent=" + userAgent);
                LogUtils.d("contentDisposition=" + contentDisposition);
                LogUtils.d("mimetype=" + mimetype);
                LogUtils.d("contentLength=" + contentLength);
                // Download links are opened with ACTION_VIEW in another app; if no app can handle
                // them, the error is only logged and nothing is downloaded.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils.e(e);
                }
            }
        });
        // The progress bar is passed to the chrome client, which drives it during page loads.
        webView.setWebChromeClient(new ProgressChromeClient(null, progressBar, false));
        webView.setWebViewClient(new LinkWebViewClient(context));

        //点击返回时，返回到上一级界面
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes only the key-down of back, and only while the view has history;
                // returning false otherwise lets the host handle back.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    //返回键退回
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
    }


}
