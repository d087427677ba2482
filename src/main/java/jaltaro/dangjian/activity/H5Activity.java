/*
 * Shows the web page named by the intent extras "web_url" and "web_title". When the extra
 * "web_extra_voice" holds text, it also adds a title-bar action that reads that text aloud through
 * a speech synthesizer kept in AppConfig. initViews configures the WebView and starts a background
 * job that converts and splits the text; its result arrives on the main thread, where initSpeech
 * sets up the synthesizer, this screen's listener and the play action. Because the synthesizer is
 * shared by open screens of this kind, onResume re-registers this screen's listener. Two
 * script-callable methods let the page go back or close the screen.
 */
package jaltaro.dangjian.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizeBag;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.ToastUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.utils.DateUtils;
import jaltaro.dangjian.web.ProgressWebChromeClient;
import jaltaro.dangjian.web.SchemeWebViewClient;
import jaltaro.dangjian.widget.MyWebView;
import jaltaro.dangjian.widget.TitleBar;

public class H5Activity extends BaseActivity {

    public TitleBar titleBar;
    private MyWebView webView;
    private ProgressBar progressBar;
    private String webUrl;
    private String webTitle;
    private Disposable speechDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5);
        initViews();
        initTitleBar(titleBar);
        setStatusBarColor(R.color.colorPrimaryDark, false);
        // A missing title is shown as empty text rather than null.
        titleBar.setLeftTitle(TextUtils.isEmpty(webTitle)?"":webTitle);
        // An empty or missing URL leaves the page blank, but the screen still opens.
        if (!TextUtils.isEmpty(webUrl)) {
            webView.loadUrl(webUrl);
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.progress_bar);
        webUrl = getIntent().getStringExtra("web_url");
        webTitle = getIntent().getStringExtra("web_title");

        // Works off the main thread and delivers at most one list to the main thread. The handle
        // is kept so onDestroy can cancel it before a late result touches views or the
        // synthesizer.
        speechDisposable = Observable.create(new ObservableOnSubscribe<List<String>>() {
            @Override
            public void subscribe(ObservableEmitter<List<String>> emitter) throws Exception {
                String extraVoice = getIntent().getStringExtra("web_extra_voice");
                // With no voice text nothing is emitted, so initSpeech never runs and no play
                // action appears.
                if (!TextUtils.isEmpty(extraVoice)) {
                    extraVoice = DateUtils.toSpeechText(extraVoice);
                    List<String> strings;
                    // The length checked is that of the converted text. Text of 499 characters or
                    // fewer stays a single piece; longer text is handed to splitByLength with 499.
                    if (extraVoice.length() > 499) {
                        strings = DateUtils.splitByLength(extraVoice, 499);
                    } else {
                        strings = new ArrayList<>();
                        strings.add(extraVoice);
                    }
                    emitter.onNext(strings);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.a())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<String>>() {
                    @Override
                    public void accept(List<String> strings) throws Exception {
                        // speechTexts must be set before initSpeech runs, because its listener and
                        // play action read it.
                        speechTexts = strings;
                        if (speechTexts != null && speechTexts.size() > 0) {
                            initSpeech();
                        }
                    }
                });


        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are on, file access is off and the cache is not used, so each
        // load goes to the network.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDatabaseEnabled(false);
        webSettings.setAppCacheEnabled(false);

        // The test is strictly greater than 21, so mixed-content compatibility applies from API 22
        // up; lower levels keep the WebView default.
        if (Build.VERSION.SDK_INT > 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setBlockNetworkImage(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Downloads go to whatever app handles ACTION_VIEW for the URL. If no app can, the
        // ActivityNotFoundException is only logged.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                LogUtils.a("url=" + url);
                LogUtils.a("userAgent=" + userAgent);
                LogUtils.a("contentDisposition=" + contentDisposition);
                LogUtils.a("mimetype=" + mimetype);
                LogUtils.a("contentLength=" + contentLength);

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogUtils.a(e);
                }
            }
        });

        // The chrome client receives the progress bar and whether the intent gave no title.
        webView.setWebChromeClient(new ProgressWebChromeClient(activity, progressBar, TextUtils.isEmpty(webTitle)) {
            @Override
            public void onHideCustomView() {
                super.onHideCustomView();

            }

            @Override
            public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
                super.onShowCustomView(view, callback);
            }
        });

        webView.setWebViewClient(new SchemeWebViewClient(activity));
    }

    /**
     * The pieces to read, in order. Null until the background job delivers them, and it stays null
     * when there is no voice text.
     */
    List<String> speechTexts;
    /**
     * Every value comes from a synthesizer return code or is set here. The finish of the last
     * piece resets it to 100, so the next tap starts from the beginning.
     */
    int speechState = 100;

    // Number of open screens with speech texts sharing the static synthesizer
    private static int speechScreenCount = 0;
    // This screen's listener, set on the shared synthesizer again whenever the screen resumes
    private SpeechSynthesizerListener speechSynthesizerListener;

    /**
     * Runs at most once per screen, because the background job emits at most one list. The count
     * increment here pairs with the decrement in onDestroy, which checks the same non-empty
     * speechTexts condition.
     */
    private void initSpeech() {
        // The synthesizer is a shared static, created once and kept until the last screen with
        // speech texts is destroyed. Each screen registers its own listener, so it updates the
        // speechState of the screen that plays.
        speechScreenCount++;
        // Only the first screen creates, authorizes and initializes the synthesizer in online
        // mode. Later screens reuse it with the context it was given first.
        if (AppConfig.speechSynthesizer == null) {
            //初始化语音
            AppConfig.speechSynthesizer = SpeechSynthesizer.getInstance();
            AppConfig.speechSynthesizer.setContext(this);
            //从百度应用获取到的appId、apiKey 和 secretKey
            AppConfig.speechSynthesizer.setAppId("YOUR_APP_ID");
            AppConfig.speechSynthesizer.setApiKey("YOUR_API_KEY", "YOUR_SECRET_KEY");
            //授权检测
            AppConfig.speechSynthesizer.auth(TtsMode.ONLINE);
            AppConfig.speechSynthesizer.initTts(TtsMode.ONLINE);
        }
            //初始化语音监听器
            speechSynthesizerListener = new SpeechSynthesizerListener() {

                @Override
                public void onSynthesizeStart(String s) {
                }

                @Override
                public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {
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

                // Example: with three pieces the utterance ids are "0", "1" and "2", so only the
                // finish of "2" matches 3 − 1 and resets the state; the earlier finishes change
                // nothing.
                @Override
                public void onSpeechFinish(String s) {
                    // Idle again once the last piece has been read.
                    if (String.valueOf(speechTexts.size() - 1).equals(s)) speechState = 100;
                }

                @Override
                public void onError(String s, SpeechError speechError) {
                }
            };
            //添加语音监听器
            AppConfig.speechSynthesizer.setSpeechSynthesizerListener(speechSynthesizerListener);
        // The play action is added only after the listener is registered, so a tap cannot start
        // speech before this screen's listener is in place.
        titleBar.setActionTextColor(Color.WHITE);
        TitleBar.TextAction playActon = new TitleBar.TextAction("播放语音") {
            @Override
            public void performAction(View view) {
                //0：播放中，99：已暂停，100：未播放，其他值为错误码
                switch (speechState) {
                    // Playing: a pause returning 0 moves the state to 99. Any other code is shown,
                    // and the state stays 0, so speech still counts as playing.
                    case 0:
                        speechState = AppConfig.speechSynthesizer.pause();
                        if (speechState != 0) {
                            ToastUtils.b("语音暂停失败,错误码:" + speechState);
                            speechState = 0;
                        } else {
                            ToastUtils.b("已暂停");
                            speechState = 99;
                        }
                        break;
                    // Paused: a successful resume leaves the returned 0, which means playing; a
                    // failure restores 99.
                    case 99:
                        speechState = AppConfig.speechSynthesizer.resume();
                        if (speechState != 0) {
                            ToastUtils.b("语音继续失败,错误码:" + speechState);
                            speechState = 99;
                        } else {
                            ToastUtils.b("已继续");
                        }
                        break;
                    // Idle: all pieces go to the synthesizer in one batch call, so they are read
                    // back to back. A returned 0 marks playing, and any other code restores 100.
                    case 100:
                        List<SpeechSynthesizeBag> speechSynthesizeBags = new ArrayList<>();
                        for (String string : speechTexts) {
                            SpeechSynthesizeBag speechSynthesizeBag = new SpeechSynthesizeBag();
                            speechSynthesizeBag.setText(string);
                            // Each piece's utterance id is its index, so the last one's finish
                            // can be told apart.
                            speechSynthesizeBag.setUtteranceId(String.valueOf(speechSynthesizeBags.size()));
                            speechSynthesizeBags.add(speechSynthesizeBag);
                        }
                        speechState = AppConfig.speechSynthesizer.batchSpeak(speechSynthesizeBags);
                        if (speechState != 0) {
                            ToastUtils.b("语音播放失败,错误码:" + speechState);
                            speechState = 100;
                        } else {
                            ToastUtils.b("开始播放");
                        }
                        break;
                    // A failed call shows its code and puts back the previous state, so the next tap
                    // tries again.
                    default:
                        ToastUtils.b("语音播放失败,错误码:" + speechState);
                        break;
                }
            }
        };
        titleBar.addAction(playActon);
    }

    /**
     * Going through onBackPressed gives script-triggered back the activity's normal back handling,
     * on the main thread, as script calls arrive on the web view's bridge thread.
     */
    @JavascriptInterface
    public void back() {
        LogUtils.a("JS回调了back()方法");
        runOnUiThread(this::onBackPressed);
    }

    /**
     * Closes the screen directly, without going through onBackPressed or the web history handling
     * in onKeyDown.
     */
    @JavascriptInterface
    public void dismiss() {
        LogUtils.a("JS回调了dismiss()方法");
        finish();
    }

    @Override
    protected void onDestroy() {
        // The web view is torn down before super. The shared synthesizer is released only when
        // this is the last open screen with speech texts. Clearing the field makes the next
        // initSpeech create a new one.
        if (speechDisposable != null) {
            speechDisposable.dispose();
        }
        // The field is set to null after destroy so nothing later uses the destroyed view.
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        if (speechTexts != null && speechTexts.size() > 0 && AppConfig.speechSynthesizer != null) {
            // Any speech on the shared synthesizer is stopped when a screen with speech texts
            // closes, whichever screen started it.
            AppConfig.speechSynthesizer.stop();
            if (--speechScreenCount == 0) {
                AppConfig.speechSynthesizer.release();
                AppConfig.speechSynthesizer = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the page's own history; only when there is none does the key
        // reach the activity. The cache mode switched here is never set back to LOAD_NO_CACHE, so
        // later loads in this screen may be served from the cache.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.goBack();

            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The WebView is paused and resumed along with the activity.
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
        // The null check skips screens that never set up speech.
        if (speechSynthesizerListener != null) AppConfig.speechSynthesizer.setSpeechSynthesizerListener(speechSynthesizerListener);
    }
}
