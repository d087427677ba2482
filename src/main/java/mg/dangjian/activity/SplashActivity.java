package mg.dangjian.activity;

import android.annotation.SuppressLint;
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

import com.blankj.utilcode.util.d;
import com.blankj.utilcode.util.e;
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

import mg.dangjian.R;
import mg.dangjian.net.LoginBean;
import mg.dangjian.service.IMLoginService;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.ClickUtils;

public class SplashActivity extends AppCompatActivity {
    Gson gson;
    private void tokenLogin() {
        // 第一次进入APP
        if (!k.a().a("sp_guide_page")) {
            i.a("guide_page").a(this);
            finish();
        }else {
            String sp_token = k.a().d("sp_token");
            if (!TextUtils.isEmpty(sp_token)) {

                String shebeixinxi = ClickUtils.getDeviceInfo();

                ((c)com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/login/tokenapilogin")
                        .b("token", sp_token)
                        .b("shebeixinxi", shebeixinxi))
                        .a(new f<String>() {
                            @Override
                            public void a(ApiException e) {
                                e.printStackTrace();
                                p.b("服务器错误!错误代码:" + e.getCode());
                                navigateHome();
                            }
                            @Override
                            public void a(String response) {
                                try {
                                    LoginBean loginBean = gson.fromJson(response, LoginBean.class);
                                    if (loginBean.getStatus() == 1) {
                                        k.a().b("sp_uid", loginBean.getData().getUid());
                                        Intent intent = new Intent(getApplicationContext(), IMLoginService.class);
                                        startService(intent);
                                        i.a("main").a(SplashActivity.this);
                                        finish();
                                    } else if (loginBean.getStatus() == -1){
                                        p.b("身份信息已过期,请重新登录");
                                        i.a("login").a(SplashActivity.this);
                                        finish();
                                    } else {
                                        p.b(loginBean.getMsg());
                                        navigateHome();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    p.b("服务器竟然出错了!");
                                    navigateHome();
                                }
                            }
                        });
            } else {
                navigateHome();
            }
        }
    }

    private void showAgreement() {
        if (!k.a().a("sp_guide_page")) {
            com.lxj.xpopup.a_2.a_3 pop = new com.lxj.xpopup.a_2.a_3(this);
            BasePopupView basePopupView = new AgreementPop(this);
            pop.a(basePopupView);
            basePopupView.show();
        } else {
            tokenLogin();
        }
    }

    private void navigateHome() {
        if (AppConfig.userToken.equals("jaltaro")) {
            i.a("login").a(this);
        } else {
            i.a("main").a(this);
        }
        finish();
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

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
        io.reactivex.k.create(new m<Boolean>() {
            @Override
            public void a(l<Boolean> emitter) throws Exception {
                gson = new Gson();
                DialogSettings.style = DialogSettings.STYLE.STYLE_KONGZUE;
                DialogSettings.theme = DialogSettings.THEME.LIGHT;
                DialogSettings.cancelableTipDialog = false;
                e.b(com.blankj.utilcode.util.i.d());
                AppConfig.userToken = ClickUtils.getChannel(SplashActivity.this);

                AppConfig.baseUrl = k.a().a("sp_server_ip", AppConfig.userToken.equals("jaltaro")?"http://203.0.113.10":"http://server.example");
                AppConfig.pushRegistrationId = ClickUtils.getDeviceId(SplashActivity.this);
                String mobile = d.a() + " " + d.b();
                ((c)((c)(((c)com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/index/mobilecount").b("shebeixinxi", AppConfig.pushRegistrationId))
                . b("mobile", mobile))
                .b("os", "Android"))
                .b("version", "Android"+d.c())).a(new f<String>() {
                    @Override
                    public void a(ApiException e) {
                        e.printStackTrace();

                    }

                    @Override
                    public void a(String response) {

                    }
                });

                emitter.onNext(true);
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.z.a_2.b()).observeOn(io.reactivex.android.b.a_2.a()).subscribe(new g<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {

                WebView webView = new WebView(SplashActivity.this);
                showAgreement();
            }
        });
    }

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
            int start = content.indexOf(agreement);
            int end = start+agreement.length();
            SpannableString spannableString = new SpannableString(content);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xffff0000);
            spannableString.setSpan(foregroundColorSpan, start, end, Spannable. SPAN_EXCLUSIVE_EXCLUSIVE);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    i.a("web").a("web_url", AppConfig.baseUrl + "/index/common/login_pro").a(SplashActivity.this);
                }
            };
            spannableString.setSpan(clickableSpan,start,end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentView.setText(spannableString);
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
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
