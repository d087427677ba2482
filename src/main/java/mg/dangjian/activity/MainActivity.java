/*
 * Runs the app's main screen: five bottom tabs, each backed by a fragment that is added once to
 * the content container and afterwards only hidden or shown. Startup wires the tab views, then
 * either selects the tab from the "tabSelect" intent extra (default 3) straight away when no
 * "sp_token" is stored, or first loads user info and site info and selects the tab only after the
 * site info arrives. An update check runs in both cases. Event-bus messages can switch tabs or
 * reload user info, and a successful user-info load stores it in AppConfig and registers a push
 * alias once, retrying on timeout. The fragment fields, curentTab, refreshTime and logoData are
 * shared between the network callbacks, the click handler and selectTab.
 */
package mg.dangjian.activity;

import com.bumptech.glide.Glide;
import android.content.Intent;
import com.chenenyu.router.annotation.Route;
import org.greenrobot.eventbus.EventBus;
import com.zhouyou.http.EasyHttp;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.blankj.utilcode.constant.PermissionConstants;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.Set;

import mg.dangjian.R;
import mg.dangjian.base.BaseBusActivity;
import mg.dangjian.fragment.AffairsFragment;
import mg.dangjian.fragment.FollowFragment;
import mg.dangjian.fragment.MainFragment;
import mg.dangjian.fragment.MineFragment;
import mg.dangjian.fragment.ServerFragment;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.net.LogoBean;
import mg.dangjian.net.UpdateBean;
import mg.dangjian.net.UserInfoBean;
import mg.dangjian.service.UpdateService;
import mg.dangjian.system.AppConfig;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The route name "main" is the path other screens pass to Router.build to open this activity.
 */
@Route("main")
public class MainActivity extends BaseBusActivity implements View.OnClickListener {

    /**
     * Each tab fragment is held here once it exists. selectTab fills it from findFragmentByTag or
     * by creating it, and onAttachFragment fills it when the fragment manager restores it. Null
     * means that tab has not been created yet.
     */
    private Fragment mineFragment;
    private Fragment followFragment;
    private Fragment affairsFragment;
    private Fragment mainFragment;
    private Fragment serverFragment;

    /**
     * Tab 3 has an icon and a layout but no label, so no label is reset or highlighted for it
     * anywhere below.
     */
    private ImageView tab1Icon;
    private TextView tab1Label;
    private LinearLayout tab1Layout;
    private ImageView tab2Icon;
    private TextView tab2Label;
    private LinearLayout tab2Layout;
    private ImageView tab3Icon;
    private LinearLayout tab3Layout;
    private ImageView tab4Icon;
    private TextView tab4Label;
    private LinearLayout tab4Layout;
    private ImageView tab5Icon;
    private TextView tab5Label;
    private LinearLayout tab5Layout;

    /**
     * Stays null until the "websiteinfo" request returns status 1; selectTab(3) then uses the
     * bundled drawable instead of the server logo.
     */
    LogoBean.DataBean logoData;
    /**
     * Starts at 0, which matches no tab, so the first selectTab(3) always runs the scale
     * animation.
     */
    int curentTab;
    private LinearLayout bottomTab;
    /**
     * Epoch milliseconds at which fetchUserInfo last started a request. 0 means it never ran, for
     * example on a launch without a token.
     */
    long refreshTime;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request 616 go to the mine fragment, which is only set after tab 5 has been
        // created or reattached. Request 1610 reloads user info instead.
        if (requestCode == 616) {
            mineFragment.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 1610) {
            fetchUserInfo();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // Each field is taken only while still null, and the else-if chain puts one attached
        // fragment into at most one field.
        if (followFragment == null && fragment instanceof FollowFragment) {
            followFragment = (FollowFragment) fragment;
        } else if (affairsFragment == null && fragment instanceof AffairsFragment) {
            affairsFragment = (AffairsFragment) fragment;
        } else if (mainFragment == null && fragment instanceof MainFragment) {
            mainFragment = (MainFragment) fragment;
        } else if (serverFragment == null && fragment instanceof ServerFragment) {
            serverFragment = (ServerFragment) fragment;
        } else if (mineFragment == null && fragment instanceof MineFragment) {
            mineFragment = (MineFragment) fragment;
        }
    }

    @Override
    public void onClick(View view) {
        // Layout ids rl_tab1 to rl_tab5 map to tab indexes 1 to 5.
        switch (view.getId()) {
            case R.id.rl_tab1:
                selectTab(1);
                break;
            case R.id.rl_tab2:
                selectTab(2);
                break;
            case R.id.rl_tab3:
                selectTab(3);
                break;
            case R.id.rl_tab4:
                selectTab(4);
                break;
            case R.id.rl_tab5:
                // Without sp_token, Router.build("login") is called and the fifth tab is never shown. Tabs
                // 1 to 4 do not check it.
                if (TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token"))) {
                    Router.build("login")
                            .go(activity);
                } else {
                    selectTab(5);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // The two jump messages switch tabs after a 450 ms delay. Because the subscriber runs on
        // the main thread, new Handler() binds to the main looper, so selectTab also runs there.
        switch (messageEvent.getMessage()) {
            case "jump_to_follow":
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectTab(1);
                    }
                }, 450);
                break;
            case "jump_to_server":
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectTab(4);
                    }
                }, 450);
                break;
            case "refresh_info":
                fetchUserInfo();
                break;
            default:
                break;
        }
    }

    private void checkUpdate() {
        // Sends type=1 to the version endpoint. Status 1 may offer an update, -1 sends the user to
        // login, and any other status shows the server message. A parse failure, or a null data
        // object, lands in the catch block and shows a generic error.
        GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/index/banben");
        request.params("type", "1");
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.with(bottomTab).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
            }

            @Override
            public void onSuccess(String response) {
                try {
                    UpdateBean update = gson.fromJson(response, UpdateBean.class);
                    if (update.getStatus() == 1) {
                        // The dialog appears only when AppUtils.getAppVersionCode() is below the server's versioncode.
                        // Equal codes show nothing.
                        if (AppUtils.getAppVersionCode() < update.getData().getVersioncode()) {
                            MessageDialog.build(activity)
                                    .setTitle("发现新版本" + update.getData().getVersionname())
                                    .setMessage(update.getData().getContent() + " " + "是否立即下载升级,更新包大小:" + update.getData().getSize())
                                    .setOkButton("好", new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            // Storage permission is requested only when the user
                                            // presses OK. UpdateService is started with the
                                            // download "url" extra only if the permission is
                                            // granted.
                                            PermissionUtils permission =
                                                    PermissionUtils.permission(PermissionConstants.STORAGE);
                                            permission.callback(new PermissionUtils.SimpleCallback() {
                                                @Override
                                                public void onGranted() {
                                                    //获取权限成功
                                                    Intent service = new Intent(getApplicationContext(), UpdateService.class);
                                                    service.putExtra("url", update.getData().getUrl());
                                                    startService(service);
                                                }

                                                @Override
                                                public void onDenied() {
                                                    //获取权限失败
                                                    SnackbarUtils.with(bottomTab).setMessage("功能所需权限被禁用").showError();
                                                }
                                            });
                                            permission.request();
                                            return false;
                                        }
                                    }).setCancelButton("取消")
                                    .show();
                        }
                    } else if (update.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login")
                                .go(activity);
                    } else {
                        SnackbarUtils.with(bottomTab).setMessage(update.getMsg()).show();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    SnackbarUtils.with(bottomTab).setMessage("服务器竟然出错了!").showError();
                }
            }
        });
    }

    private void fetchUserInfo() {
        // The timestamp is taken when the request starts, not when it succeeds, so a failed
        // request also restarts the five-minute window used by tab 5.
        refreshTime = System.currentTimeMillis();
        EasyHttp.get(AppConfig.baseUrl + "/api/index/dangyuaninfo")
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                        SnackbarUtils.with(bottomTab).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                    }

                    @Override
                    public void onSuccess(String response) {
                        try {
                            UserInfoBean user = gson.fromJson(response, UserInfoBean.class);
                            if (user.getStatus() == 1) {
                                // setPushAlias reads AppConfig.userInfo, so it must be stored
                                // before the alias step below. The "refresh_mine" event lets
                                // listeners reload from this new value.
                                AppConfig.userInfo = user.getData();
                                EventBus.getDefault().post(new MessageEvent("refresh_mine"));
                                //设置别名
                                if (!SPUtils.getInstance().getBoolean("sp_push_alias")) {
                                    setPushAlias();
                                }
                            } else if (user.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login")
                                        .go(activity);
                            } else {
                                SnackbarUtils.with(bottomTab).setMessage(user.getMsg()).show();
                            }
                        } catch (Exception exception) {
                            System.out.println("错误信息=" + exception);
                            exception.printStackTrace();

                            SnackbarUtils.with(bottomTab).setMessage("获取信息失败,服务器出错了!").showError();
                        }
                    }
                });
    }

    private void applyLogo() {
        // Both URLs are built by plain concatenation of baseUrl and the server path, with no
        // separator added. pclogo is only stored, while logo is loaded into the tab 3 icon.
        AppConfig.logoUrl = AppConfig.baseUrl + logoData.getPclogo();
        Glide.with(activity)
                .load(AppConfig.baseUrl + logoData.getLogo())
                .into(tab3Icon);
        // Words are separated by CR LF pairs; "a\r\nb" gives ["a", "b"]. Trailing empty entries
        // are dropped by split. Null or empty gives an empty array, so sensitiveWords is never left
        // null here.
        if(!TextUtils.isEmpty(logoData.getFilterword())){
            AppConfig.sensitiveWords = logoData.getFilterword().split("\\r\\n");
        } else{
            AppConfig.sensitiveWords = new String[0];
        }
    }

    /**
     * The tab listeners are set before any selectTab call, and bottomTab must be found before any
     * request can fail, because every error snackbar is anchored to it.
     */
    private void initViews() {
        //view
        FrameLayout container = findViewById(R.id.content);
        //底部按钮icon
        tab1Icon = findViewById(R.id.iv_tab1);
        tab1Label = findViewById(R.id.tv_tab_1);
        tab1Layout = findViewById(R.id.rl_tab1);
        tab1Layout.setOnClickListener(this);

        tab2Icon = findViewById(R.id.iv_tab2);
        tab2Label = findViewById(R.id.tv_tab_2);
        tab2Layout = findViewById(R.id.rl_tab2);
        tab2Layout.setOnClickListener(this);

        tab3Icon = findViewById(R.id.iv_tab3);
        tab3Layout = findViewById(R.id.rl_tab3);
        tab3Layout.setOnClickListener(this);

        tab4Icon = findViewById(R.id.iv_tab4);
        tab4Label = findViewById(R.id.tv_tab_4);
        tab4Layout = findViewById(R.id.rl_tab4);
        tab4Layout.setOnClickListener(this);

        tab5Icon = findViewById(R.id.iv_tab5);
        tab5Label = findViewById(R.id.tv_tab_5);
        tab5Layout = findViewById(R.id.rl_tab5);
        tab5Layout.setOnClickListener(this);

        bottomTab = findViewById(R.id.bottom_tab_main);

        // Without a token no user info or site info is loaded, so logoData stays null and tab 3
        // shows the local icon. With a token the tab is selected only when the site info returns
        // status 1.
        if (TextUtils.isEmpty(SPUtils.getInstance().getString("sp_token"))) {
            selectTab(getIntent().getIntExtra("tabSelect", 3));
        } else {
            //只有登录后才能拿信息
            fetchUserInfo();
            EasyHttp.get(AppConfig.baseUrl + "/api/index/websiteinfo")
                    .execute(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            e.printStackTrace();
                            SnackbarUtils.with(bottomTab).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                        }

                        @Override
                        public void onSuccess(String response) {
                            try {
                                LogoBean logo = gson.fromJson(response, LogoBean.class);
                                if (logo.getStatus() == 1) {
                                    // logoData is assigned before selectTab, so case 3 can load
                                    // the server logo into the icon.
                                    logoData = logo.getData();
                                    applyLogo();
                                    selectTab(getIntent().getIntExtra("tabSelect", 3));

                                } else if (logo.getStatus() == -1) {
                                    ToastUtils.showShort("身份信息已过期,请重新登录");
                                    Router.build("login")
                                            .go(activity);
                                } else {
                                    SnackbarUtils.with(bottomTab).setMessage(logo.getMsg()).show();
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                SnackbarUtils.with(bottomTab).setMessage("服务器竟然出错了!").showError();
                            }
                        }
                    });
        }
        // The update check runs whether or not the user is logged in, and in parallel with the two
        // requests above.
        checkUpdate();
    }

    /**
     * Every icon is set back to its unselected drawable and the four labels to black. selectTab
     * then highlights only the chosen tab.
     */
    private void resetTabs() {
        tab1Icon.setImageResource(R.drawable.ic_footer_gz);
        tab3Icon.setImageResource(R.drawable.ic_footer_sy);
        tab4Icon.setImageResource(R.drawable.ic_footer_fw);
        tab2Icon.setImageResource(R.drawable.ic_footer_dw);
        tab5Icon.setImageResource(R.drawable.ic_footer_wd);

        tab1Label.setTextColor(getResources().getColor(R.color.text_black));
        tab2Label.setTextColor(getResources().getColor(R.color.text_black));
        tab4Label.setTextColor(getResources().getColor(R.color.text_black));
        tab5Label.setTextColor(getResources().getColor(R.color.text_black));

    }

    //设置极光推送别名
    private void setPushAlias() {
        // An empty alias shows a toast and leaves "sp_push_alias" false, so the next successful
        // user-info load tries again.
        String alias = AppConfig.userInfo.getInfo().getAlias();
        if (TextUtils.isEmpty(alias)) {
            Toast.makeText(activity, "alias为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // 调用 Handler 来异步设置别名
        aliasHandler.sendMessage(aliasHandler.obtainMessage(1001, alias));
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread here.
     */
    private final Handler aliasHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only code 1001 is acted on. Any other code is just logged.
            switch (msg.what) {
                case 1001:
                    Log.d("JPUSH", "Set alias in UIHandler.");
                    // 调用 JPush 接口来设置别名
                    JPushInterface.setAliasAndTags(getApplicationContext(),
                            (String) msg.obj,
                            null,
                            aliasCallback);
                    break;
                default:
                    Log.i("JPUSH", "Unhandled msg - " + msg.what);
            }
        }
    };

    private final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            // Code 6002 queues the same alias again after 1000 * 60 = 60000 ms, and this repeats
            // for as long as timeouts continue. Any other non-zero code is only logged and leaves
            // the flag unset.
            switch (code) {
                case 0:
                    Log.i("JPUSH", "Set tag and alias success");
                    // fetchUserInfo checks this flag through SPUtils.getInstance().a before calling setPushAlias.
                    // Until code 0 arrives, every successful user-info fetch tries again.
                    SPUtils.getInstance().put("sp_push_alias", true);   //已经设置过此标志
                    break;

                case 6002:
                    Log.i("JPUSH", "Failed to set alias and tags due to timeout. Try again after 60s.");
                    // 延迟 60 秒来调用 Handler 设置别名
                    aliasHandler.sendMessageDelayed( aliasHandler.obtainMessage(1001, alias), 1000 * 60);
                    break;

                default:
                    Log.e("JPUSH", "Failed with errorCode = " + code);
                    break;
            }
        }

    };

    /**
     * The icon grows from 0.6 to full size over 300 ms only when tab 3 is newly chosen.
     * Reselecting tab 3 while curentTab is 3 skips the animation. Every call then resets all tabs
     * and builds one transaction that hides all fragments and adds or shows the chosen one. An
     * index outside 1 to 5 still updates curentTab and resets the tabs, but commits an empty
     * transaction.
     */
    public void selectTab(int index) {
        if (curentTab != index) {
            if (index == 3) {
                tab3Icon.setScaleX((float) 0.6);
                tab3Icon.setScaleY((float) 0.6);
                tab3Icon.animate().scaleX(1).scaleY(1).setDuration(300).start();
            }
        }
        curentTab = index;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        resetTabs();

        switch (index) {
            case 1:
                // The tag lookup runs before the hide and add, so a fragment kept by the fragment
                // manager is reused rather than added a second time under the same tag.
                followFragment = fm.findFragmentByTag("PAGE1");
                // This also hides the target fragment. The show call later in the same transaction
                // runs after the hide, so the target ends up visible.
                hideFragments(ft);
                if (followFragment == null) {
                    followFragment = new FollowFragment();
                    ft.add(R.id.content, followFragment, "PAGE1");
                } else {
                    ft.show(followFragment);
                }
                tab1Label.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tab1Icon.setImageResource(R.drawable.ic_footer_gz0);
                break;
            case 2:
                affairsFragment = fm.findFragmentByTag("PAGE2");
                hideFragments(ft);
                if (affairsFragment == null) {
                    affairsFragment = new AffairsFragment();
                    ft.add(R.id.content, affairsFragment, "PAGE2");
                } else {
                    ft.show(affairsFragment);
                }
                tab2Icon.setImageResource(R.drawable.ic_footer_dw0);
                tab2Label.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                break;
            case 3: //首页
                mainFragment = fm.findFragmentByTag("PAGE3");
                hideFragments(ft);
                if (mainFragment == null) {
                    mainFragment = new MainFragment();
                    ft.add(R.id.content, mainFragment, "PAGE3");
                } else {
                    ft.show(mainFragment);
                }
                //设置btn
                if (logoData != null) {
                    Glide.with(activity)
                            .load(AppConfig.baseUrl + logoData.getLogo())
                            .into(tab3Icon);
                } else {
                    tab3Icon.setImageResource(R.drawable.footer_sy0);
                }
                break;
            case 4://服务
                serverFragment = fm.findFragmentByTag("PAGE4");
                hideFragments(ft);
                if (serverFragment == null) {
                    serverFragment = new ServerFragment();
                    ft.add(R.id.content, serverFragment, "PAGE4");
                } else {
                    ft.show(serverFragment);
                }

                tab4Label.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tab4Icon.setImageResource(R.drawable.ic_footer_fw0);
                break;
            case 5:
                // User info is reloaded when more than 5 * 60 * 1000 = 300000 ms have passed. For
                // example, refreshTime 1,000,000 and now 1,400,000 give 400,000, so it reloads. A
                // refreshTime of 0 skips the check entirely.
                if (refreshTime != 0) {
                    if (System.currentTimeMillis() - refreshTime > 5 * 60 * 1000) {
                        //如果间距超过5分钟,刷新信息
                        fetchUserInfo();
                    }

                }
                mineFragment = fm.findFragmentByTag("PAGE5");
                hideFragments(ft);
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    ft.add(R.id.content, mineFragment, "PAGE5");
                } else {
                    ft.show(mineFragment);
                }
                tab5Label.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                tab5Icon.setImageResource(R.drawable.ic_footer_wd0);

                break;
            default:
                break;
        }
        // All hides, adds and shows from this call are applied by this single commit.
        ft.commit();
    }

    //隐藏其他碎片
    private void hideFragments(FragmentTransaction ft) {
        // Every fragment created so far is hidden, whichever tab is being opened. Null fields
        // belong to tabs not yet created and are skipped.
        if (mainFragment != null) {
            ft.hide(mainFragment);
        }
        if (affairsFragment != null) {
            ft.hide(affairsFragment);
        }
        if (followFragment != null) {
            ft.hide(followFragment);
        }
        if (serverFragment != null) {
            ft.hide(serverFragment);
        }
        if (mineFragment != null) {
            ft.hide(mineFragment);
        }
    }
}
