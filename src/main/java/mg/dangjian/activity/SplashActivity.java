/*
 * Decides where the app goes after launch. onCreate adjusts the window insets, then on an io
 * thread creates the Gson instance, sets dialog defaults, clears the internal files directory,
 * stores the channel, server base URL and device id in AppConfig and sends a device report. Back
 * on the main thread it calls showAgreement. Until the guide-page flag is stored, the agreement
 * popup comes first, and agreeing leads into tokenLogin, which then routes to the guide page.
 * Later launches skip the popup and try a token login, whose outcome picks the main, login or home
 * route before the splash finishes.
 */
package mg.dangjian.activity;

import android.annotation.SuppressLint;
import com.zhouyou.http.EasyHttp;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.google.gson.Gson;
import com.kongzue.dialog.util.DialogSettings;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import mg.dangjian.R;
import mg.dangjian.net.LoginBean;
import mg.dangjian.service.IMLoginService;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.ClickUtils;
import com.blankj.utilcode.util.PathUtils;
import com.lxj.xpopup.XPopup;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SplashActivity extends AppCompatActivity {
    /**
     * Created in the background step of onCreate. The login callback parses with it, which works
     * because tokenLogin only runs after that step has emitted.
     */
    Gson gson;
    /**
     * Both disposables are kept so onDestroy can cancel the startup work and a pending token login
     * if the activity goes away first.
     */
    private Disposable initDisposable;
    private Disposable loginDisposable;
    /**
     * Routes on two stored values. Without the guide-page flag it opens the guide page. With the
     * flag, a stored token triggers a server login, and an empty token goes straight to
     * navigateHome. Every branch ends with this activity finishing, either directly or in the
     * request callback.
     */
    private void tokenLogin() {
        // 第一次进入APP
        if (!SPUtils.getInstance().getBoolean("sp_guide_page")) {
            Router.build("guide_page").go(this);
            finish();
        }else {
            String sp_token = SPUtils.getInstance().getString("sp_token");
            if (!TextUtils.isEmpty(sp_token)) {

                String shebeixinxi = ClickUtils.getDeviceInfo();

                loginDisposable = EasyHttp.get(AppConfig.baseUrl + "/api/login/tokenapilogin")
                        .params("token", sp_token)
                        .params("shebeixinxi", shebeixinxi)
                        .execute(new SimpleCallBack<String>() {
                            // A network or server failure still leaves the splash: the error code
                            // is shown and the flow falls back to navigateHome.
                            @Override
                            public void onError(ApiException e) {
                                e.printStackTrace();
                                ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
                                navigateHome();
                            }
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    LoginBean loginBean = gson.fromJson(response, LoginBean.class);
                                    // Status 1 is handled as success: the returned uid is stored
                                    // and the IM login service is started before main opens.
                                    // Status -1 sends the user to the login screen. Any other
                                    // status shows the server message and falls back to
                                    // navigateHome.
                                    if (loginBean.getStatus() == 1) {
                                        SPUtils.getInstance().put("sp_uid", loginBean.getData().getUid());
                                        Intent intent = new Intent(getApplicationContext(), IMLoginService.class);
                                        startService(intent);
                                        Router.build("main").go(SplashActivity.this);
                                        finish();
                                    } else if (loginBean.getStatus() == -1){
                                        ToastUtils.showShort("身份信息已过期,请重新登录");
                                        Router.build("login").go(SplashActivity.this);
                                        finish();
                                    } else {
                                        ToastUtils.showShort(loginBean.getMsg());
                                        navigateHome();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtils.showShort("服务器竟然出错了!");
                                    navigateHome();
                                }
                            }
                        });
            } else {
                navigateHome();
            }
        }
    }

    /**
     * The unset guide-page flag marks a first launch, so the popup is shown and only its agree
     * button continues to tokenLogin. Otherwise login is attempted directly.
     */
    private void showAgreement() {
        if (!SPUtils.getInstance().getBoolean("sp_guide_page")) {
            XPopup.Builder pop = new XPopup.Builder(this);
            BasePopupView basePopupView = new AgreementPop(this);
            pop.asCustom(basePopupView);
            basePopupView.show();
        } else {
            tokenLogin();
        }
    }

    /**
     * For the channel compared here the home destination is the login screen; every other channel
     * gets the main screen. This relies on AppConfig.channel having been set by the background
     * step in onCreate.
     */
    private void navigateHome() {
        if (AppConfig.channel.equals("jaltaro")) {
            Router.build("login").go(this);
        } else {
            Router.build("main").go(this);
        }
        finish();
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The insets listener and setStatusBarColor both need API 21.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
                    return defaultInsets.replaceSystemWindowInsets(
                            defaultInsets.getSystemWindowInsetLeft(),
                            0,
                            defaultInsets.getSystemWindowInsetRight(),
                            defaultInsets.getSystemWindowInsetBottom());
                }
            });
            ViewCompat.requestApplyInsets(decorView);
            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        }
        // 在后台线程完成初始化和设备信息上报,然后在主线程继续
        initDisposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                gson = new Gson();
                DialogSettings.style = DialogSettings.STYLE.STYLE_KONGZUE;
                DialogSettings.theme = DialogSettings.THEME.LIGHT;
                DialogSettings.cancelableTipDialog = false;
                // Deletes the app's internal files directory on every launch.
                FileUtils.delete(PathUtils.getInternalAppFilesPath());
                AppConfig.channel = ClickUtils.getChannel(SplashActivity.this);

                // A server address stored under sp_server_ip takes precedence. Without one, the
                // default depends on the channel read just above, so the channel must be set
                // first.
                AppConfig.baseUrl = SPUtils.getInstance().getString("sp_server_ip", AppConfig.channel.equals("jaltaro")?"https://203.0.113.10":"https://server.example");
                AppConfig.pushRegistrationId = ClickUtils.getDeviceId(SplashActivity.this);
                String mobile = DeviceUtils.getManufacturer() + " " + DeviceUtils.getModel();
                // The device report is asynchronous and its result is ignored. The emitter below
                // fires without waiting for it.
                EasyHttp.get(AppConfig.baseUrl + "/api/index/mobilecount").params("shebeixinxi", AppConfig.pushRegistrationId)
                .params("mobile", mobile)
                .params("os", "Android")
                .params("version", "Android"+DeviceUtils.getSDKVersionName()).execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();

                    }

                    @Override
                    public void onSuccess(String response) {

                    }
                });

                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
            // Runs on the main thread once setup has emitted true.
            @Override
            public void accept(Boolean aBoolean) throws Exception {

                WebView webView = new WebView(SplashActivity.this);
                showAgreement();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Either field can still be null, for example loginDisposable when no token login was
        // started, hence the checks.
        if (initDisposable != null) {
            initDisposable.dispose();
        }
        if (loginDisposable != null) {
            loginDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Centered popup that shows R.string.agreement with the bracketed agreement title coloured red
     * and clickable; tapping the title opens the agreement page through the web route. Cancel
     * closes the splash, and agree dismisses the popup and continues with tokenLogin.
     */
    public class AgreementPop extends CenterPopupView {
        private TextView contentView;
        private TextView cancelButton;
        private TextView agreeButton;
        public AgreementPop(@NonNull Context context) {
            super(context);
        }

        @Override
        protected void onCreate() {
            super.onCreate();
            contentView = findViewById(R.id.tv_content);
            cancelButton = findViewById(R.id.tv_cancel);
            agreeButton = findViewById(R.id.tv_agree);
            String content = getResources().getString(R.string.agreement);
            String agreement = "《用户协议和隐私政策》";
            // The resource text must contain this exact title, or indexOf returns -1 and setSpan
            // rejects the negative start. Example: a title starting at index 10 with its 11
            // characters gives a span from 10 to 21.
            int start = content.indexOf(agreement);
            int end = start+agreement.length();
            SpannableString spannableString = new SpannableString(content);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xffff0000);
            spannableString.setSpan(foregroundColorSpan, start, end, Spannable. SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    Router.build("web").with("web_url", AppConfig.baseUrl + "/index/common/login_pro").go(SplashActivity.this);
                }
            };
            spannableString.setSpan(clickableSpan,start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentView.setText(spannableString);
            // Without LinkMovementMethod, the ClickableSpan would not receive taps.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // finish resolves to SplashActivity's finish, so declining closes the splash
                    // without routing anywhere.
                    finish();
                }
            });

            agreeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    tokenLogin();
                }
            });
        }

        @Override
        protected int getImplLayoutId() {
            return R.layout.pop_agreement;
        }
    }

}
