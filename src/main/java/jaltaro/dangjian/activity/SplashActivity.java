/*
 * Starts the app by preparing shared state, then deciding where to go. An Rx pipeline builds the
 * gson field, sets the dialog defaults and fills AppConfig.channel, baseUrl and deviceId, then
 * fires a device-count request. Only its subscriber continues the flow, through showAgreement.
 * When the sp_guide_page check fails, the agreement popup appears first and only its agree button
 * continues; otherwise autoLogin runs directly. autoLogin sends any saved sp_token to the
 * token-login endpoint and, by the result code, opens the main or login target, or falls back to
 * openHomePage. onDestroy disposes the init and login subscriptions.
 */
package jaltaro.dangjian.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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

import com.blankj.utilcode.util.d;
import com.blankj.utilcode.util.k;
import com.blankj.utilcode.util.p;
import com.chenenyu.router.i;
import com.google.gson.Gson;
import com.kongzue.dialog.util.DialogSettings;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.CenterPopupView;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import io.reactivex.l;
import io.reactivex.m;
import io.reactivex.v.g;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.NoticeBean;
import jaltaro.dangjian.service.IMLoginService;
import jaltaro.dangjian.utils.DateUtils;

public class SplashActivity extends AppCompatActivity {
    /**
     * Created inside the init pipeline; autoLogin's callback parses with it, and autoLogin is only
     * reached after that pipeline has emitted.
     */
    Gson gson;
    private io.reactivex.disposables.Disposable initDisposable;
    /**
     * Holds the token-login request from autoLogin; it stays null when no token is saved, hence
     * the null check in onDestroy.
     */
    private io.reactivex.disposables.Disposable loginDisposable;

    /**
     * 自动登陆
     */
    private void autoLogin() {
        // This is the same sp_guide_page check as in showAgreement. When it fails, the guide_page
        // target is used instead of any login, and the splash is finished so it is not left
        // behind.
        if (!k.a().a("sp_guide_page")) {
            i.a("guide_page").a(this);
            finish();
        } else {
            String userToken = k.a().d("sp_token");
            // With no saved token there is nothing to log in with, so openHomePage picks the
            // channel's default page.
            if (!TextUtils.isEmpty(userToken)) {
                String deviceInfo = DateUtils.getDeviceInfo();
                // Sends the saved token, plus DateUtils.getDeviceInfo() under the shebeixinxi key,
                // to /api/login/tokenapilogin. The subscription is kept so onDestroy can dispose
                // it.
                loginDisposable = ((c) com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/login/tokenapilogin")
                        .b("token", userToken).b("shebeixinxi", deviceInfo))
                        .a(new f<String>() {
                            @Override
                            public void a(ApiException e) {
                                e.printStackTrace();
                                p.b("服务器错误!错误代码:" + e.getCode());
                                openHomePage();
                            }

                            @Override
                            public void a(String s) {
                                try {
                                    // A parse failure, or a null data object on code 1, throws
                                    // into the catch below, which also falls back to openHomePage.
                                    NoticeBean noticeBean = gson.fromJson(s, NoticeBean.class);
                                    // Code 1 stores the returned user id under sp_uid, starts
                                    // IMLoginService and opens main. Code -1 means the token
                                    // expired and opens login. Any other code shows the server
                                    // message. Every branch finishes this activity, directly or
                                    // through openHomePage.
                                    if (noticeBean.getCode() == 1) {
                                        k.a().b("sp_uid", noticeBean.getData().getUserId());
                                        Intent intent = new Intent(getApplicationContext(), IMLoginService.class);
                                        startService(intent);
                                        i.a("main").a(SplashActivity.this);
                                        finish();
                                    } else if (noticeBean.getCode() == -1) {
                                        p.b("身份信息已过期,请重新登录");
                                        i.a("login").a(SplashActivity.this);
                                        finish();
                                    } else {
                                        p.b(noticeBean.getMsg());
                                        openHomePage();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    p.b("服务器竟然出错了!");
                                    openHomePage();
                                }
                            }
                        });
            } else {
                openHomePage();
            }
        }
    }

    /**
     * Shows the agreement popup when the sp_guide_page check fails, otherwise goes straight to
     * autoLogin. Once the popup is shown, only its buttons decide what happens next.
     */
    private void showAgreement() {
        if (!k.a().a("sp_guide_page")) {
            BasePopupView agreementPop = new AgreementPop(this);
            new com.lxj.xpopup.a_2.a_3(this).a(agreementPop);
            agreementPop.show();
        } else {
            autoLogin();
        }
    }

    /**
     * Centred popup holding the agreement text. Cancel finishes the splash activity. Agree
     * dismisses the popup and resumes autoLogin, which this inner class reaches directly.
     */
    public class AgreementPop extends CenterPopupView {
        private TextView contentView, cancelView, agreeView;

        public AgreementPop(@NonNull Context context) {
            super(context);
        }

        @Override
        protected int getImplLayoutId() {
            return R.layout.pop_agreement;
        }

        @Override
        protected void onCreate() {
            super.onCreate();
            contentView = findViewById(R.id.tv_content);
            cancelView = findViewById(R.id.tv_cancel);
            agreeView = findViewById(R.id.tv_agree);

            String totalContent = getResources().getString(R.string.agreement);
            String keyContent = "《用户协议和隐私政策》";
            // indexOf gives -1 if R.string.agreement lacks the phrase, and setSpan would then
            // throw, so the resource must contain it verbatim. The phrase is 11 characters, so if
            // it starts at index 20 the spans cover 20 to 31.
            int start = totalContent.indexOf(keyContent);
            int end = start + keyContent.length();
            SpannableString ss = new SpannableString(totalContent);
            //前景色
            ss.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            //点击打开协议页面
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    i.a("web").a("web_url", AppConfig.baseUrl + "/index/common/login_pro").a(SplashActivity.this);
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentView.setText(ss);
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());

            cancelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining closes the splash activity and starts nothing else.
                    finish();
                }
            });
            agreeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing in this popup changes the sp_guide_page result, so autoLogin then
                    // takes its guide_page branch.
                    dismiss();
                    autoLogin();
                }
            });
        }
    }

    /**
     * This is the fallback target when no token is saved or token login fails. Channel jaltaro
     * goes to login and any other channel to main; either way the splash finishes.
     */
    private void openHomePage() {
        if (AppConfig.channel.equals("jaltaro")) {
            i.a("login").a(this);
        } else {
            i.a("main").a(this);
        }
        finish();
    }

    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // On Lollipop and above the status bar is made transparent and only the top system inset
        // is replaced by 0. Content then draws under the status bar, while the left, right and
        // bottom insets are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    // The view applies its own inset handling first; only the top inset of that
                    // result is then zeroed.
                    WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
                    return defaultInsets.replaceSystemWindowInsets(
                            defaultInsets.getSystemWindowInsetLeft(),
                            0,
                            defaultInsets.getSystemWindowInsetRight(),
                            defaultInsets.getSystemWindowInsetBottom());
                }
            });
            // Requests a fresh inset pass so the new listener affects the current layout.
            ViewCompat.requestApplyInsets(decorView);
            window.setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));
        }

        //提前初始化好WebView组件、GSON、Dialog框架配置、各种配置、DeviceID
        initDisposable = io.reactivex.k.create(new m<Boolean>() {
            @Override
            public void a(l<Boolean> emitter) throws Exception {
                // Runs on the scheduler given to subscribeOn. Everything here is set before the
                // subscriber calls showAgreement, because autoLogin reads gson and
                // AppConfig.baseUrl.
                gson = new Gson();
                DialogSettings.style = DialogSettings.STYLE.STYLE_KONGZUE;
                DialogSettings.theme = DialogSettings.THEME.LIGHT;
                DialogSettings.cancelableTipDialog = false;
                com.blankj.utilcode.util.e.b(com.blankj.utilcode.util.i.d());

                AppConfig.channel = DateUtils.getChannel(SplashActivity.this);
                // baseUrl comes from the sp_server_ip lookup, with a channel-dependent default
                // passed as the second argument.
                AppConfig.baseUrl = k.a().a("sp_server_ip",
                        AppConfig.channel.equals("jaltaro") ? "https://203.0.113.10" : "https://platform.example");
                AppConfig.deviceId = DateUtils.getDeviceId(SplashActivity.this);
                ((c) com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/index/mobilecount")
                        .b("shebeixinxi", AppConfig.deviceId)
                        .b("mobile", d.a() + " " + d.b())
                        .b("os", "Android")
                        .b("version", "Android" + d.c()))
                        .a(new f<String>() {
                            // The device-count request's subscription is not kept. Errors only
                            // print and success is ignored, so this report never changes the
                            // start-up path.
                            @Override
                            public void a(ApiException e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void a(String s) {
                            }
                        });
                // The single true value is what triggers the subscriber; emitting it is not tied
                // to the mobilecount callback.
                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.z.a_2.b()).observeOn(io.reactivex.android.b.a_2.a()).subscribe(new g<Boolean>() {
            @Override
            public void accept(Boolean s) throws Exception {
                // The WebView is not stored: only constructing it matters here, as the WebView
                // pre-initialisation comment above describes.
                new WebView(SplashActivity.this);
                // The flow continues only from here, so showAgreement and autoLogin always run
                // after the setup above.
                showAgreement();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Disposing stops a pending init or login callback from opening pages or finishing an
        // activity that is already being destroyed.
        if (initDisposable != null) {
            initDisposable.dispose();
        }
        if (loginDisposable != null) {
            loginDisposable.dispose();
        }
        super.onDestroy();
    }
}
