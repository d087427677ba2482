/*
 * Settings screen whose row clicks all pass through one onClick switch: update check, a
 * dimmed-brightness mode, web and routed pages, cache clearing and logout. The update check and
 * logout show a wait dialog that their callbacks close when the work ends. Cache clearing and
 * logout do their work on Schedulers.b() and report back on the Android main thread. The dimming
 * state is the static AppConfig.loggedIn. Both the row click and the switch's own listener change
 * it, and the listener is guarded so a programmatic setChecked does not apply the change twice.
 */
package jaltaro.dangjian.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.im.android.api.JMessageClient;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.e;
import com.blankj.utilcode.util.i;
import com.blankj.utilcode.util.p;
import com.bumptech.glide.Glide;
import com.chenenyu.router.Router;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.VersionResponse;
import jaltaro.dangjian.service.UpdateService;
import jaltaro.dangjian.utils.DateUtils;
import jaltaro.dangjian.widget.TitleBar;

/**
 * 设置
 */
@SuppressLint("CheckResult")
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private Button logoutButton;
    private SwitchCompat nightSwitch;
    private TextView versionText;
    private ConstraintLayout resetPswLayout, clearCacheLayout, reportLayout,
            updateLayout, aboutLayout, agreeLayout;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Requests version info with type=1; both the error and success paths call
            // TipDialog.dismiss first to close the wait dialog shown here.
            case R.id.cL_update: {//版本更新
                WaitDialog.show(activity, "请稍候...");
                c request = EasyHttp
                        .c(AppConfig.baseUrl + "/api/index/banben");
                request.b("type", "1");
                request.a(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        TipDialog.dismiss();
                        e.printStackTrace();
                        SnackbarUtils snackbar = SnackbarUtils.with(titleBar);
                        snackbar.setMessage("服务器错误!错误代码:" + e.getCode());
                        snackbar.b();
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            TipDialog.dismiss();
                            VersionResponse response =
                                    gson.fromJson(s, VersionResponse.class);
                            // Code 1 compares versions, code -1 opens the login route, any other
                            // code shows the server's message; a parse failure or missing data
                            // lands in the catch.
                            if (response.getCode() == 1) {
                                // Offers a download only when AppUtils.b() is strictly below the
                                // server's versionCode: 12 against 13 shows the dialog, 13 against
                                // 13 shows the latest-version snackbar.
                                if (AppUtils.b() < response.getData().getVersionCode()) {
                                    MessageDialog.build(activity)
                                            .setTitle("发现新版本" + response.getData().getVersionName())
                                            .setMessage(response.getData().getContent() + " 是否立即下载升级,更新包大小:" + response.getData().getSize())
                                            .setOkButton("好", new OnDialogButtonClickListener() {
                                                @Override
                                                public boolean onClick(BaseDialog baseDialog, View v) {
                                                    // The download starts only from this callback's a(),
                                                    // which passes the server's downloadUrl to
                                                    // UpdateService as the url extra; b() only reports
                                                    // the permission as disabled. permission.a() is
                                                    // called after the callback is attached.
                                                    PermissionUtils permission =
                                                            PermissionUtils.permission(new String[]{"android.permission-group.STORAGE"});
                                                    permission.callback(new PermissionUtils.SimpleCallback() {
                                                        @Override
                                                        public void a() {
                                                            Intent intent = new Intent(getApplicationContext(), UpdateService.class);
                                                            intent.putExtra("url", response.getData().getDownloadUrl());
                                                            startService(intent);
                                                        }

                                                        @Override
                                                        public void b() {
                                                            SnackbarUtils snackbar = SnackbarUtils.with(titleBar);
                                                            snackbar.setMessage("功能所需权限被禁用");
                                                            snackbar.b();
                                                        }
                                                    });
                                                    permission.a();
                                                    return false;
                                                }
                                            })
                                            .setCancelButton("取消")
                                            .show();
                                } else {
                                    SnackbarUtils snackbar = SnackbarUtils.with(titleBar);
                                    snackbar.setMessage("恭喜,当前已是最新版本 v" + response.getData().getVersionName());
                                    snackbar.a();
                                }
                            } else if (response.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                Router.a("login").a(activity);
                            } else {
                                SnackbarUtils snackbar = SnackbarUtils.with(titleBar);
                                snackbar.setMessage(response.getMessage());
                                snackbar.a();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils snackbar = SnackbarUtils.with(titleBar);
                            snackbar.setMessage("服务器竟然出错了!");
                            snackbar.b();
                        }
                    }
                });
                break;
            }
            case R.id.cl_night: {//关灯模式
                // The flag is flipped before the switch is synced; setChecked then fires the
                // switch listener, which returns early because the flag already matches, so
                // brightness changes only here.
                AppConfig.loggedIn = !AppConfig.loggedIn;
                nightSwitch.setChecked(AppConfig.loggedIn);
                if (AppConfig.loggedIn) {
                    saveAndDimBrightness();
                } else {
                    // Turning the mode off puts the value SPUtils gives for key sp_brightnewss
                    // back into the window brightness; setAttributes is required for the edited
                    // params to apply.
                    Window window = getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.screenBrightness = SPUtils.getInstance()
                            .b("sp_brightnewss");
                    window.setAttributes(lp);
                }
                break;
            }
            case R.id.cl_about: {//关于我们
                // The page URL is built on AppConfig.baseUrl, so it follows the server chosen on
                // the select-server screen.
                Router.a("web").
                        a("web_url", AppConfig.baseUrl + "/index/aboutus/index")
                        .a("web_title", "关于我们").a(activity);
                break;
            }
            case R.id.cl_report: {//意见反馈
                Router.a("feed_back").a(this);
                break;
            }
            case R.id.cL_reset_psw: {
                Router.a("change_psw").a("type", 102).a(activity);
                break;
            }
            case R.id.cl_agree:
                Router.a("web").a("web_url", AppConfig.baseUrl + "/index/common/login_pro").a(this);
                break;
            case R.id.cl_clear_cahce: {//清除缓存
                // Clearing happens only through this permission callback: a() posts a starting
                // message and does the work off the main thread, while b() reports the permission
                // as disabled.
                PermissionUtils permission = PermissionUtils.permission(new String[]{"android.permission-group.STORAGE"});
                permission.callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void a() {
                        final SnackbarUtils snackbar = SnackbarUtils.with(titleBar);
                        snackbar.setMessage("正在清理");
                        snackbar.a();
                        // The Glide and e.b calls run on Schedulers.b(); the single true value is
                        // observed on the Android main thread, where the done snackbar is posted.
                        Observable.create(new ObservableOnSubscribe<Boolean>() {
                            @Override
                            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                                Glide.a((Context) activity).a();
                                e.b(i.a());
                                emitter.onNext(true);
                                emitter.onComplete();
                            }
                        })
                                .subscribeOn(Schedulers.b())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Consumer<Boolean>() {
                                    @Override
                                    public void accept(Boolean aBoolean) throws Exception {
                                        SnackbarUtils snackbar = SnackbarUtils.with(titleBar);
                                        snackbar.setMessage("缓存已清理");
                                        snackbar.a();
                                    }
                                });
                    }

                    @Override
                    public void b() {
                        SnackbarUtils snackbar = SnackbarUtils.with(titleBar);
                        snackbar.setMessage("功能所需权限被禁用");
                        snackbar.b();
                    }
                });
                permission.a();
                break;
            }
            case R.id.btn_logout: {//退出登录
                // DateUtils.debounce is applied to the logout button before the wait dialog and
                // background work begin.
                DateUtils.debounce(logoutButton);
                WaitDialog.show(activity, "请稍候...");
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        // Runs on Schedulers.b(): calls JPushInterface.setAliasAndTags, logs out
                        // of JMessageClient, passes each of the six session keys to SPUtils' e,
                        // then emits one true value.
                        JPushInterface.setAliasAndTags(activity, "", null, null);
                        JMessageClient.logout();
                        SPUtils instance = SPUtils.getInstance();
                        instance.e("sp_user");
                        instance.e("sp_psw");
                        instance.e("sp_token");
                        instance.e("sp_org_life");
                        instance.e("sp_uid");
                        instance.e("sp_push_alias");
                        EasyHttp.c();
                        emitter.onNext(true);
                        emitter.onComplete();
                    }
                }).subscribeOn(Schedulers.b())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                // Back on the main thread the wait dialog is closed, the login
                                // route is opened and ActivityUtils.a is called with
                                // LoginActivity.class and true.
                                TipDialog.dismiss();
                                Router.a("login").a(activity);
                                ActivityUtils.a(LoginActivity.class, true);
                            }
                        });
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // initViews must run before initTitleBarWithTitle because it assigns titleBar.
        initViews();
        initTitleBarWithTitle(titleBar, "设置");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        resetPswLayout = findViewById(R.id.cL_reset_psw);
        resetPswLayout.setOnClickListener(this);
        clearCacheLayout = findViewById(R.id.cl_clear_cahce);
        clearCacheLayout.setOnClickListener(this);
        reportLayout = findViewById(R.id.cl_report);
        reportLayout.setOnClickListener(this);
        updateLayout = findViewById(R.id.cL_update);
        updateLayout.setOnClickListener(this);
        aboutLayout = findViewById(R.id.cl_about);
        aboutLayout.setOnClickListener(this);
        logoutButton = findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);
        nightSwitch = findViewById(R.id.sw_night);
        ConstraintLayout nightLayout = findViewById(R.id.cl_night);
        nightLayout.setOnClickListener(this);
        versionText = findViewById(R.id.tv_version);
        agreeLayout = findViewById(R.id.cl_agree);
        agreeLayout.setOnClickListener(this);
        versionText.setText(AppUtils.a() + "v" + AppUtils.c());
        // The switch is set from the shared flag before its listener is attached, so this initial
        // setChecked changes no brightness.
        nightSwitch.setChecked(AppConfig.loggedIn);
        nightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // When onClick for cl_night has already flipped the flag and calls setChecked,
                // isChecked equals the flag and nothing is done; a direct tap on the switch finds
                // them different and applies the change.
                if (AppConfig.loggedIn == isChecked) {
                    return;
                }
                AppConfig.loggedIn = isChecked;
                if (AppConfig.loggedIn) {
                    saveAndDimBrightness();
                } else {
                    Window window = getWindow();
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.screenBrightness = SPUtils.getInstance()
                            .b("sp_brightnewss");
                    window.setAttributes(lp);
                }
            }
        });
    }

}
