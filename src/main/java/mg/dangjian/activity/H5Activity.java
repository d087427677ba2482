/*
 * Loads the URL passed in the intent into a web view and puts the intent's title on the title bar.
 * It can also read extra text aloud through a speech synthesizer held in a static field and shared
 * by all open pages. The voice text is prepared off the main thread. Only when that yields at
 * least one chunk does initVoiceAction add a play button, count this page and attach its listener.
 * speechStatus drives the button as a small state machine, and onResume re-attaches this page's
 * listener. onDestroy stops speech and releases the synthesizer once the last voice page closes.
 * Back first walks the web history before closing the screen.
 */
package mg.dangjian.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import com.chenenyu.router.annotation.Route;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.ClickUtils;
import mg.dangjian.web.LinkWebViewClient;
import mg.dangjian.web.ProgressChromeClient;
import mg.dangjian.widget.MyWebView;
import mg.dangjian.widget.TitleBar;
import io.reactivex.schedulers.Schedulers;

@Route("web")
public class H5Activity extends BaseActivity {

    private MyWebView webView;
    private ProgressBar progressBar;
    /**
     * Both come from intent extras and may be null. Without a URL the page stays blank, and an
     * empty title leaves the left title blank.
     */
    private String url;
    private String title;

    public TitleBar titleBar;

    List<String> voiceTexts;
    /**
     * Kept so onDestroy can cancel the text preparation if the screen closes first.
     */
    private Disposable voiceDisposable;

    // 0 播放中, 99 已暂停, 100 未播放; 其余为错误码
    int speechStatus = 100;

    // Number of open voice pages sharing the static synthesizer
    private static int voicePageCount = 0;
    // This page's listener, set on the shared synthesizer again whenever the page resumes
    private SpeechSynthesizerListener voiceListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        initViews();
        // initTitleBar runs before the title is set. The voice action is added later, once the
        // text has been prepared.
        initTitleBar(titleBar);
        setStatusBarColor(R.color.colorPrimaryDark, false);
        titleBar.setLeftTitle(TextUtils.isEmpty(title) ? "" : title);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progress_bar);
        url = getIntent().getStringExtra("web_url");
        title = getIntent().getStringExtra("web_title");
        // Formatting and splitting run on the computation scheduler, and the result comes back on
        // the main thread, where initVoiceAction touches the title bar.
        voiceDisposable = Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> emitter) throws Exception {
                String extra = getIntent().getStringExtra("web_extra_voice");
                if (!TextUtils.isEmpty(extra)) {
                    String text = ClickUtils.formatText(extra);
                    List<String> list;
                    // Text of up to 499 characters stays a single chunk. Text of 500 or more goes
                    // through splitByLength with a limit of 499.
                    if (text.length() > 499) {
                        list = ClickUtils.splitByLength(text, 499);
                    } else {
                        list = new ArrayList<>();
                        list.add(text);
                    }
                    emitter.onNext(list);
                }
                // With no extra, only onComplete is sent, so voiceTexts stays null and no play
                // action is added.
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> list) throws Exception {
                        voiceTexts = list;
                        // An empty list from splitting also leaves the page without the play
                        // action.
                        if (voiceTexts != null && voiceTexts.size() > 0) {
                            // 有语音文字
                            initVoiceAction();
                        }
                    }
                });
        WebSettings webSettings = webView.getSettings();
        // 让WebView能够执行javaScript
        webSettings.setJavaScriptEnabled(true);
        // 开启DOM存储
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        // 是否可访问本地文件，默认值 true
        webSettings.setAllowFileAccess(false);
        // 设置页面内容是否适应手机屏幕大小
        webSettings.setUseWideViewPort(false);
        // 禁用缓存策略
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 是否开启数据库存储
        webSettings.setDatabaseEnabled(false);
        // 是否开启应用缓存
        webSettings.setAppCacheEnabled(false);

        // The call is skipped on Lollipop itself and below, so those versions keep the web view's
        // default mixed-content behavior.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(
                    WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // 是否阻塞加载网络图片（图片会显示一个小破图，缺省值是false）
        webSettings.setBlockNetworkImage(false);
        // 自适应屏幕
        webSettings.setLayoutAlgorithm(
                WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // 下载文件
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
                LogUtils.d("url=" + url);
                LogUtils.d("userAgent=" + userAgent);
                LogUtils.d("contentDisposition=" + contentDisposition);
                LogUtils.d("mimetype=" + mimetype);
                LogUtils.d("contentLength=" + contentLength);

                // Downloads are not saved here. The URL goes to whatever app handles ACTION_VIEW,
                // and if none exists the exception is only logged.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils.e(e);
                }
            }
        });

        // The chrome client gets the progress bar and a flag for whether the intent gave no title.
        // Both custom-view overrides only call the parent.
        webView.setWebChromeClient(
                new ProgressChromeClient(activity, progressBar,
                        TextUtils.isEmpty(title)) {
                    @Override
                    public void onHideCustomView() {
                        super.onHideCustomView();
                    }

                    @Override
                    public void onShowCustomView(View view,
                            CustomViewCallback customViewCallback) {
                        super.onShowCustomView(view, customViewCallback);
                    }
                });
        webView.setWebViewClient(new LinkWebViewClient(activity));
    }

    /**
     * The synthesizer lives in a static field and is built only when that field is null. A later
     * page reuses an existing one and sets its own listener on it.
     */
    private void initVoiceAction() {
        // Counted once for each page that gets the play action. onDestroy decrements under the
        // same condition, so the count tracks the pages that may hold the synthesizer.
        voicePageCount++;
        // Authentication and online initialisation run only here, so pages opened later depend on
        // the first page having done them.
        if (AppConfig.speechSynthesizer == null) {
            AppConfig.speechSynthesizer = SpeechSynthesizer.getInstance();
            AppConfig.speechSynthesizer.setContext(this);
            // 设置在线appId，appKey，secretKey
            AppConfig.speechSynthesizer
                    .setAppId("YOUR_APP_ID");
            AppConfig.speechSynthesizer.setApiKey("YOUR_API_KEY",
                    "YOUR_SECRET_KEY");
            AppConfig.speechSynthesizer.auth(TtsMode.ONLINE);
            AppConfig.speechSynthesizer.initTts(TtsMode.ONLINE);
        }
            // Setting the listener replaces the one set by any earlier page. Of its callbacks,
            // only onSpeechFinish does anything.
            AppConfig.speechSynthesizer
                    .setSpeechSynthesizerListener(voiceListener = new SpeechSynthesizerListener() {
                        @Override
                        public void onSynthesizeStart(String s) {

                        }

                        @Override
                        public void onSynthesizeDataArrived(String s,
                                byte[] bytes, int i) {

                        }

                        @Override
                        public void onSynthesizeFinish(String s) {

                        }

                        @Override
                        public void onSpeechStart(String s) {

                        }

                        @Override
                        public void onSpeechProgressChanged(String s, int i) {

                        }

                        @Override
                        public void onSpeechFinish(String s) {
                            // Back to idle once the last chunk has been read, so the next tap
                            // starts playback again.
                            if (String.valueOf(voiceTexts.size() - 1).equals(s)) speechStatus = 100;
                        }

                        @Override
                        public void onError(String s, SpeechError speechError) {

                        }
                    });
        titleBar.setActionTextColor(Color.WHITE);
        // Created only after the voice list is known, so the action never appears on pages without
        // voice text.
        TitleBar.TextAction speechAction = new TitleBar.TextAction("播放语音") {
            @Override
            public void performAction(View view) {
                // Each SDK call writes its return code into speechStatus, and 0 means success. A
                // failed pause, resume or start shows the code and then puts back the previous
                // state, so the next tap tries again.
                switch (speechStatus) {
                    case 0:
                        speechStatus = AppConfig.speechSynthesizer.pause();
                        if (speechStatus != 0) {
                            ToastUtils.showShort("语音暂停失败,错误码:" + speechStatus);
                            speechStatus = 0;
                        } else {
                            ToastUtils.showShort("已暂停");
                            // Only a successful pause moves the state to 99. A successful resume
                            // or start leaves 0 in place, which means playing.
                            speechStatus = 99;
                        }
                        break;
                    case 99:
                        speechStatus = AppConfig.speechSynthesizer.resume();
                        if (speechStatus != 0) {
                            ToastUtils.showShort("语音继续失败,错误码:" + speechStatus);
                            speechStatus = 99;
                        } else {
                            ToastUtils.showShort("已继续");
                        }
                        break;
                    case 100:
                        // Every chunk is queued in one batch call, in list order, so playback runs
                        // through all chunks without further taps.
                        List<SpeechSynthesizeBag> bags = new ArrayList<>();
                        for (String item : voiceTexts) {
                            SpeechSynthesizeBag bag =
                                    new SpeechSynthesizeBag();
                            bag.setText(item);
                            // Each chunk's utterance id is its index, so the last one's finish
                            // can be told apart.
                            bag.setUtteranceId(String.valueOf(bags.size()));
                            bags.add(bag);
                        }
                        // For three chunks the ids are "0", "1" and "2". onSpeechFinish resets to
                        // 100 when "2" finishes, because voiceTexts.size() - 1 is 2.
                        speechStatus = AppConfig.speechSynthesizer
                                .batchSpeak(bags);
                        if (speechStatus != 0) {
                            ToastUtils.showShort("语音播放失败,错误码:" + speechStatus);
                            speechStatus = 100;
                        } else {
                            ToastUtils.showShort("开始播放");
                        }
                        break;
                    // Reached only if speechStatus holds a code other than 0, 99 or 100, and it
                    // just shows that code.
                    default:
                        ToastUtils.showShort("语音播放失败,错误码:" + speechStatus);
                }
            }
        };
        titleBar.addAction(speechAction);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        // voiceListener is null on pages without voice text, so those pages leave the shared
        // synthesizer's listener alone.
        if (voiceListener != null) AppConfig.speechSynthesizer.setSpeechSynthesizerListener(voiceListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops a late result from adding a play action to a screen that is being
        // destroyed.
        if (voiceDisposable != null) {
            voiceDisposable.dispose();
        }
        // Child views are removed before destroy, and the field is cleared so nothing later uses
        // the destroyed view.
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        // This matches the only case in which initVoiceAction ran. voiceTexts may still be null if
        // the list never arrived. The last open voice page releases and clears the static field,
        // so the next page builds a fresh synthesizer.
        if (voiceTexts != null && voiceTexts.size() > 0
                && AppConfig.speechSynthesizer != null) {
            // stop runs for every closing voice page, so closing one page also stops speech
            // started by another page that is still open.
            AppConfig.speechSynthesizer.stop();
            // With two voice pages open the count is 2. Closing the first leaves 1 and keeps the
            // synthesizer; closing the second reaches 0 and releases it.
            if (--voicePageCount == 0) {
                AppConfig.speechSynthesizer.release();
                AppConfig.speechSynthesizer = null;
            }
        }
        // super.onDestroy comes last, after all the cleanup that uses this activity's views.
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Webview自己实现回退方法
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // From here on the view prefers cached copies, so pages revisited through history load
            // from cache when they can. The setting is not switched back.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.goBack();
            return true;
        }
        // With no history left, back falls through to the activity and closes the screen.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called from page script on the web view's bridge thread. back goes through onBackPressed on
     * the main thread, while dismiss closes the screen directly.
     */
    @JavascriptInterface
    public void back() {
        LogUtils.d("JS回调了back()方法");
        runOnUiThread(this::onBackPressed);
    }

    @JavascriptInterface
    public void dismiss() {
        LogUtils.d("JS回调了dismiss()方法");
        finish();
    }

}
