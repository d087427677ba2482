/*
 * Settings screen in which every row click goes through one onClick switch: navigation to other
 * routes, a brightness toggle, logout, cache clearing or an update check. Work that touches
 * storage or SDKs runs inside an Observable on the io scheduler and reports back on the main
 * thread. The night row and the switch share the AppConfig.loggedIn flag, and either one dims the
 * screen or restores the saved brightness. The update check compares the installed version code
 * with the server's and, after confirmation and storage permission, passes the download URL to
 * UpdateService.
 */
package mg.dangjian.activity;

import com.bumptech.glide.Glide;
import com.zhouyou.http.EasyHttp;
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

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.UpdateBean;
import mg.dangjian.service.UpdateService;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.ClickUtils;
import mg.dangjian.widget.TitleBar;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.PathUtils;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class SettingActivity extends BaseActivity implements View.OnClickListener {


    private TitleBar titleBar;
    private ConstraintLayout resetPswLayout;
    private ConstraintLayout clearCacheLayout;
    private ConstraintLayout reportLayout;
    private ConstraintLayout updateLayout;
    private ConstraintLayout aboutLayout;
    private Button logoutButton;
    private SwitchCompat nightSwitch;
    private TextView versionText;
    private ConstraintLayout agreeLayout;


    /**
     * Each clickable view registered in initViews lands here, and ids not listed fall through to
     * the empty default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cL_reset_psw:
                Router.build("change_psw").with("type", 102).go(activity);
                break;

            case R.id.cl_night:
                // The flag is flipped before setChecked, so the switch's listener sees a matching
                // value and returns early; the brightness change below therefore runs exactly once
                // per row click.
                AppConfig.loggedIn = !AppConfig.loggedIn;
                nightSwitch.setChecked(AppConfig.loggedIn);

                if (AppConfig.loggedIn) {
                    dimScreenBrightness();
                } else {
                    Window window = getWindow();
                    WindowManager.LayoutParams windowManager = window.getAttributes();
                    // The value comes from preferences under "sp_brightnewss". With the key
                    // absent, SPUtils returns -1, and a negative screenBrightness makes the window
                    // follow the system brightness.
                    windowManager.screenBrightness = SPUtils.getInstance().getFloat("sp_brightnewss");
                    window.setAttributes(windowManager);
                }
                break;

            case R.id.cl_report:
                Router.build("feed_back").go(this);
                break;
            case R.id.cl_about:
                // Built from AppConfig.baseUrl at click time, so it follows whichever server
                // SelectServiceActivity last chose.
                Router.build("web").with("web_url",
                        AppConfig.baseUrl + "/index/aboutus/index")
                        .with("web_title", "关于我们")
                        .go(activity);
                break;

            // Unlike the about page, no web_title extra is passed here.
            case R.id.cl_agree:
                Router.build("web").with("web_url",
                        AppConfig.baseUrl + "/index/common/login_pro")
                        .go(this);
                break;
            case R.id.btn_logout:
                ClickUtils.debounce(logoutButton);
                WaitDialog.show(activity, "请稍候...");
                // The emitter body runs on the io scheduler. It clears the push alias and tags,
                // logs out of the messaging client, removes the stored user keys and clears the
                // EasyHttp cache, then emits true once.
                Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        JPushInterface.setAliasAndTags(activity, "", null, null);
                        JMessageClient.logout();
                        SPUtils.getInstance().remove("sp_user");
                        SPUtils.getInstance().remove("sp_psw");
                        SPUtils.getInstance().remove("sp_token");
                        SPUtils.getInstance().remove("sp_org_life");
                        SPUtils.getInstance().remove("sp_uid");
                        SPUtils.getInstance().remove("sp_push_alias");

                        EasyHttp.clearCache();
                        emitter.onNext(true);
                        emitter.onComplete();

                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                // Closes the wait indicator that was opened before the logout work
                                // started.
                                TipDialog.dismiss();
                                Router.build("login").go(activity);
                                // Login is started before the other activities are finished. Every
                                // activity except LoginActivity is then closed, so back cannot
                                // return to logged-in screens.
                                ActivityUtils.finishOtherActivities(LoginActivity.class, true);
                            }
                        });
                break;
            case R.id.cl_clear_cahce:
                // Deletion only happens in onGranted. A denial shows an error and leaves all
                // caches untouched.
                PermissionUtils.permission(PermissionConstants.STORAGE).callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                SnackbarUtils.with(titleBar).setMessage("正在清理").show();


                                Observable.create(new ObservableOnSubscribe<Boolean>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                                        // Glide's disk-cache clearing must not run on the main
                                        // thread, which is why this emitter is subscribed on
                                        // Schedulers.io().
                                        Glide.get(activity).clearDiskCache();
                                        // The external app download directory is deleted as well,
                                        // as part of the same background step.
                                        FileUtils.delete(PathUtils.getExternalAppDownloadPath());
                                        emitter.onNext(true);
                                        emitter.onComplete();

                                    }
                                }).subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Boolean>() {
                                            @Override
                                            public void accept(Boolean aBoolean) throws Exception {
                                                SnackbarUtils.with(titleBar).setMessage("缓存已清理").show();
                                            }
                                        });

                            }

                            @Override
                            public void onDenied() {
                                SnackbarUtils.with(titleBar).setMessage("功能所需权限被禁用").showError();
                            }
                        }).request();

                break;
            case R.id.cL_update:
                // Both onError and onSuccess dismiss this dialog before doing anything else, so it
                // never stays on screen after the request ends.
                WaitDialog.show(activity, "请稍候...");

                GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/index/banben");
                request.params("type", "1");
                request.execute(new SimpleCallBack<String>() {
                            @Override
                            public void onError(ApiException e) {
                                TipDialog.dismiss();
                                e.printStackTrace();
                                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                            }

                            @Override
                            public void onSuccess(String s) {
                                try {
                                    TipDialog.dismiss();
                                    // Any parse failure or missing data object throws here and is
                                    // caught below with a generic error snackbar.
                                    UpdateBean updateBean = gson.fromJson(s, UpdateBean.class);
                                    if (updateBean.getStatus() == 1) {
                                        // For example, installed code 5 and server code 6 opens
                                        // the upgrade dialog. Server code 5 or lower only reports
                                        // that the server's version name is current.
                                        if (AppUtils.getAppVersionCode() < updateBean.getData().getVersioncode()) {
                                            MessageDialog.build(activity)
                                                    .setTitle("发现新版本" + updateBean.getData().getVersionname())
                                                    .setMessage(updateBean.getData().getContent() + " 是否立即下载升级,更新包大小:" + updateBean.getData().getSize())
                                                    .setOkButton("好", new OnDialogButtonClickListener() {
                                                        @Override
                                                        public boolean onClick(BaseDialog baseDialog, View v) {

                                                            // Permission is requested only after the user
                                                            // confirms. When it is granted, the server's
                                                            // download URL goes to UpdateService in the "url"
                                                            // extra.
                                                            PermissionUtils.permission(PermissionConstants.STORAGE).callback(new PermissionUtils.SimpleCallback() {
                                                                        @Override
                                                                        public void onGranted() {
                                                                            Intent intent = new Intent(getApplicationContext(), UpdateService.class);
                                                                            intent.putExtra("url", updateBean.getData().getUrl());
                                                                            startService(intent);

                                                                        }

                                                                        @Override
                                                                        public void onDenied() {
                                                                            SnackbarUtils.with(titleBar).setMessage("功能所需权限被禁用").showError();

                                                                        }
                                                                    }).request();
                                                            return false;
                                                        }
                                                    }).setCancelButton("取消").show();

                                        } else {
                                            SnackbarUtils.with(titleBar).setMessage("恭喜,当前已是最新版本 v" + updateBean.getData().getVersionname()).show();
                                        }

                                    } else if (updateBean.getStatus() == -1) {
                                        ToastUtils.showShort("身份信息已过期,请重新登录");
                                        Router.build("login").go(activity);
                                    } else {
                                        SnackbarUtils.with(titleBar).setMessage(updateBean.getMsg()).show();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // initViews assigns titleBar, so it has to run before initTitleBarWithTitle.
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


        // Joins the app name, "v" and the version name with no separator: a name "App" with
        // version "1.2" reads "Appv1.2".
        versionText.setText(AppUtils.getAppName() + "v" + AppUtils.getAppVersionName());

        // The initial state is set before the listener is attached, so opening the screen never
        // triggers a brightness change.
        nightSwitch.setChecked(AppConfig.loggedIn);
        nightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips the work when a row click has already updated the flag before calling
                // setChecked. Only a direct toggle of the switch applies the change here.
                if (AppConfig.loggedIn == isChecked) {
                    return;
                }
                AppConfig.loggedIn = isChecked;
                if (AppConfig.loggedIn) {
                    dimScreenBrightness();
                } else {
                    Window window = getWindow();
                    WindowManager.LayoutParams windowManager = window.getAttributes();
                    windowManager.screenBrightness = SPUtils.getInstance().getFloat("sp_brightnewss");
                    window.setAttributes(windowManager);
                }
            }
        });

    }
}
