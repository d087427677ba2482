package mg.dangjian.activity;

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

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.a_2;
import com.blankj.utilcode.util.e;
import com.blankj.utilcode.util.k;
import com.blankj.utilcode.util.p;
import com.chenenyu.router.i;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.c;

import io.reactivex.l;
import io.reactivex.m;
import io.reactivex.v.g;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.UpdateBean;
import mg.dangjian.service.UpdateService;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.ClickUtils;
import mg.dangjian.widget.TitleBar;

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


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cL_reset_psw:
                i.a("change_psw").a("type", 102).a(activity);
                break;

            case R.id.cl_night:
                nightSwitch.setChecked(!AppConfig.loggedIn);
                AppConfig.loggedIn = !AppConfig.loggedIn;

                if (AppConfig.loggedIn) {
                    dimScreenBrightness();
                } else {
                    Window window = getWindow();
                    WindowManager.LayoutParams windowManager = window.getAttributes();
                    windowManager.screenBrightness = k.a().b("sp_brightnewss");
                    window.setAttributes(windowManager);
                }
                break;

            case R.id.cl_report:
                i.a("feed_back").a(this);
                break;
            case R.id.cl_about:
                i.a("web").a("web_url",
                        AppConfig.baseUrl + "/index/aboutus/index")
                        .a("web_title", "关于我们")
                        .a(activity);
                break;

            case R.id.cl_agree:
                i.a("web").a("web_url",
                        AppConfig.baseUrl + "/index/common/login_pro")
                        .a(this);
                break;
            case R.id.btn_logout:
                ClickUtils.debounce(logoutButton);
                WaitDialog.show(activity, "请稍候...");
                io.reactivex.k.create(new m<Boolean>() {
                    @Override
                    public void a(l<Boolean> emitter) throws Exception {
                        JPushInterface.setAliasAndTags(activity, "", null, null);
                        JMessageClient.logout();
                        k.a().e("sp_user");
                        k.a().e("sp_psw");
                        k.a().e("sp_token");
                        k.a().e("sp_org_life");
                        k.a().e("sp_uid");
                        k.a().e("sp_push_alias");

                        com.zhouyou.http.a_2.c();
                        emitter.onNext(true);
                        emitter.onComplete();

                    }
                }).subscribeOn(io.reactivex.z.a_2.b())
                        .observeOn(io.reactivex.android.b.a_2.a())
                        .subscribe(new g<Boolean>() {
                            @Override
                            public void accept(Boolean aBoolean) throws Exception {
                                TipDialog.dismiss();
                                i.a("login").a(activity);
                                a_2.a(LoginActivity.class, true);
                            }
                        });
                break;
            case R.id.cl_clear_cahce:
                PermissionUtils permissionUtils = PermissionUtils.a(new String[]{"android.permission-group.STORAGE"});
                permissionUtils.a(new PermissionUtils.d() {
                            @Override
                            public void a() {
                                SnackbarUtils snackbar = SnackbarUtils.a(titleBar);
                                snackbar.a("正在清理");
                                snackbar.a();


                                io.reactivex.k.create(new m<Boolean>() {
                                    @Override
                                    public void a(l<Boolean> emitter) throws Exception {
                                        com.bumptech.glide.b_2.a((Context) activity).a();
                                        e.b(com.blankj.utilcode.util.i.a());
                                        emitter.onNext(true);
                                        emitter.onComplete();

                                    }
                                }).subscribeOn(io.reactivex.z.a_2.b())
                                        .observeOn(io.reactivex.android.b.a_2.a())
                                        .subscribe(new g<Boolean>() {
                                            @Override
                                            public void accept(Boolean aBoolean) throws Exception {
                                                SnackbarUtils snackbar = SnackbarUtils.a(titleBar);
                                                snackbar.a("缓存已清理");
                                                snackbar.a();
                                            }
                                        });

                            }

                            @Override
                            public void b() {
                                SnackbarUtils snackbar = SnackbarUtils.a(titleBar);
                                snackbar.a("功能所需权限被禁用");
                                snackbar.b();
                            }
                        });
                permissionUtils.a();

                break;
            case R.id.cL_update:
                WaitDialog.show(activity, "请稍候...");

                com.zhouyou.http.request.a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/index/banben");
                request.b("type", "1");
                ((c) request).a(new f<String>() {
                            @Override
                            public void a(ApiException e) {
                                TipDialog.dismiss();
                                e.printStackTrace();
                                SnackbarUtils snackbar = SnackbarUtils.a(titleBar);
                                snackbar.a("服务器错误!错误代码:" + e.getCode());
                                snackbar.b();
                            }

                            @Override
                            public void a(String s) {
                                try {
                                    TipDialog.dismiss();
                                    UpdateBean updateBean = gson.fromJson(s, UpdateBean.class);
                                    if (updateBean.getStatus() == 1) {
                                        if (com.blankj.utilcode.util.b_2.b() < updateBean.getData().getVersioncode()) {
                                            MessageDialog.build(activity)
                                                    .setTitle("发现新版本" + updateBean.getData().getVersionname())
                                                    .setMessage(updateBean.getData().getContent() + " 是否立即下载升级,更新包大小:" + updateBean.getData().getSize())
                                                    .setOkButton("好", new OnDialogButtonClickListener() {
                                                        @Override
                                                        public boolean onClick(BaseDialog baseDialog, View v) {

                                                            PermissionUtils storagePermission = PermissionUtils.a(new String[]{"android.permission-group.STORAGE"});
                                                            storagePermission.a(new PermissionUtils.d() {
                                                                        @Override
                                                                        public void a() {
                                                                            Intent intent = new Intent(getApplicationContext(), UpdateService.class);
                                                                            intent.putExtra("url", updateBean.getData().getUrl());
                                                                            startService(intent);

                                                                        }

                                                                        @Override
                                                                        public void b() {
                                                                            SnackbarUtils snackbar = SnackbarUtils.a(titleBar);
                                                                            snackbar.a("功能所需权限被禁用");
                                                                            snackbar.b();

                                                                        }
                                                                    });
                                                            storagePermission.a();
                                                            return false;
                                                        }
                                                    }).setCancelButton("取消").show();

                                        } else {
                                            SnackbarUtils snackbar = SnackbarUtils.a(titleBar);
                                            snackbar.a("恭喜,当前已是最新版本 v" + updateBean.getData().getVersionname());
                                            snackbar.a();
                                        }

                                    } else if (updateBean.getStatus() == -1) {
                                        p.b("身份信息已过期,请重新登录");
                                        i.a("login").a(activity);
                                    } else {
                                        SnackbarUtils snackbar = SnackbarUtils.a(titleBar);
                                        snackbar.a(updateBean.getMsg());
                                        snackbar.a();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    SnackbarUtils snackbar = SnackbarUtils.a(titleBar);
                                    snackbar.a("服务器竟然出错了!");
                                    snackbar.b();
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
        initViews();
        initTitleBarWithTitle(titleBar, "设置");

        setStatusBarColor(R.color.colorPrimaryDark, false);
    }


    private void initViews() {

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        resetPswLayout = (ConstraintLayout) findViewById(R.id.cL_reset_psw);
        resetPswLayout.setOnClickListener(this);
        clearCacheLayout = (ConstraintLayout) findViewById(R.id.cl_clear_cahce);
        clearCacheLayout.setOnClickListener(this);
        reportLayout = (ConstraintLayout) findViewById(R.id.cl_report);
        reportLayout.setOnClickListener(this);
        updateLayout = (ConstraintLayout) findViewById(R.id.cL_update);
        updateLayout.setOnClickListener(this);
        aboutLayout = (ConstraintLayout) findViewById(R.id.cl_about);
        aboutLayout.setOnClickListener(this);
        logoutButton = (Button) findViewById(R.id.btn_logout);
        logoutButton.setOnClickListener(this);
        nightSwitch = (SwitchCompat) findViewById(R.id.sw_night);
        ConstraintLayout nightLayout = (ConstraintLayout) findViewById(R.id.cl_night);
        versionText = (TextView) findViewById(R.id.tv_version);
        agreeLayout = (ConstraintLayout) findViewById(R.id.cl_agree);
        agreeLayout.setOnClickListener(this);


        versionText.setText(com.blankj.utilcode.util.b_2.a() + "v" + com.blankj.utilcode.util.b_2.c());

        nightSwitch.setChecked(AppConfig.loggedIn);
        nightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConfig.loggedIn = isChecked;
                if (AppConfig.loggedIn) {
                    dimScreenBrightness();
                } else {
                    Window window = getWindow();
                    WindowManager.LayoutParams windowManager = window.getAttributes();
                    windowManager.screenBrightness = k.a().b("sp_brightnewss");
                    window.setAttributes(windowManager);
                }
            }
        });

    }
}
