/*
 * Runs the app's five-tab home screen: each bottom tab shows one fragment in the content frame,
 * and fragments are kept between switches by hiding the others rather than replacing them.
 * Creation binds the tab views; when the value read for sp_token is empty it opens the requested
 * tab at once, otherwise it loads member info and site info and opens the tab only after the site
 * info arrives, checking for a new version in both cases. Event-bus messages and activity results
 * feed back into the same tab switching and member info reloading. A successful member info load
 * can also start a push alias registration, which retries itself after a timeout.
 */
package jaltaro.dangjian.activity;

import android.content.Intent;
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

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.k;
import com.blankj.utilcode.util.p;
import com.chenenyu.router.Router;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.a_2;
import com.zhouyou.http.request.c;

import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.base.BaseBusActivity;
import jaltaro.dangjian.fragment.AffairsFragment;
import jaltaro.dangjian.fragment.FollowFragment;
import jaltaro.dangjian.fragment.MainFragment;
import jaltaro.dangjian.fragment.MineFragment;
import jaltaro.dangjian.fragment.ServerFragment;
import jaltaro.dangjian.net.UserInfoResponse;
import jaltaro.dangjian.net.VersionResponse;
import jaltaro.dangjian.net.WebsiteInfoResponse;
import jaltaro.dangjian.service.UpdateService;

/**
 * Every tab container registers this activity as its click listener, so a single onClick
 * dispatches on the view id.
 */
public class MainActivity extends BaseBusActivity implements View.OnClickListener {
    /**
     * Each tab has a clickable container, a label and an icon; the main tab has no label, so only
     * four labels are ever recoloured.
     */
    private LinearLayout followTab;
    private TextView followLabel;
    private ImageView followIcon;

    private LinearLayout affairsTab;
    private TextView affairsLabel;
    private ImageView affairsIcon;

    private LinearLayout mainTab;
    private ImageView mainIcon;

    private LinearLayout serverTab;
    private TextView serverLabel;
    private ImageView serverIcon;

    private LinearLayout mineTab;
    private TextView mineLabel;
    private ImageView mineIcon;

    private LinearLayout bottomTab;

    /**
     * Each field is null until switchTab creates its fragment or onAttachFragment records one the
     * fragment manager attached; hideAllFragments touches only the non-null ones.
     */
    private Fragment followFragment;
    private Fragment affairsFragment;
    private Fragment mainFragment;
    private Fragment serverFragment;
    private Fragment mineFragment;

    /**
     * Set only from a successful site info response, so it stays null when the sp_token value is
     * empty; switchTab(3) uses it to choose between the remote logo and the bundled icon.
     */
    WebsiteInfoResponse.WebsiteInfo websiteInfo;
    /**
     * Starts at 0, which matches no tab, so the first switch to tab 3 also plays the icon
     * animation.
     */
    int currentTab;
    /**
     * Zero means no member info load has started, and switchTab(5) skips its staleness check in
     * that case.
     */
    long lastRefreshTime;//最后一次刷新时间
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initViews looks views up by id, so it must follow setContentView; it also starts the
        // network requests and may commit the first fragment transaction.
        initViews();
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }


    /**
     * Runs on the main thread because every branch ends up touching views or fragments. The two
     * jump events switch tabs after 450 ms through a new Handler bound to this thread's looper,
     * while refresh_info reloads member info immediately; unknown types match no case and are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent3 event) {
        switch (event.getType()) {
            case "jump_to_follow":
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchTab(1);
                    }
                }, 450);

                break;
            case "jump_to_server":
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switchTab(4);
                    }
                }, 450);

                break;
            case "refresh_info":
                loadUserInfo();
                break;
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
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
        int i = view.getId();
        if (i == R.id.rl_tab1) {
            switchTab(1);
        } else if (i == R.id.rl_tab2) {
            switchTab(2);
        } else if (i == R.id.rl_tab3) {
            switchTab(3);
        } else if (i == R.id.rl_tab4) {
            switchTab(4);
        } else if (i == R.id.rl_tab5) {
            if (TextUtils.isEmpty(k.a().d("sp_token"))) {
                Router.build("login").a(activity);
            } else {
                switchTab(5);

            }

        }
    }

    /**
     * Posts type=1 to the version endpoint. With response code 1 and a server version code greater
     * than the local value it is compared with, a dialog offers the update; code -1 routes to
     * login and any other code shows the server message.
     */
    private void checkVersion() {
        a_2 postRequest = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/index/banben");
        String type = "1";
        postRequest.b("type", type);
        ((c) postRequest).a(new f<String>() {
            @Override
            public void a(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.a(bottomTab).a("服务器错误!错误代码:" + e.getCode()).b();
            }

            @Override
            public void a(String response) {
                try {
                    // Declared final because the permission callback inside the dialog reads its
                    // download URL later, after this callback has returned.
                    final VersionResponse bean = gson.fromJson(response, VersionResponse.class);
                    if (bean.getCode() == 1) {
                        if (com.blankj.utilcode.util.b_2.b() < bean.getData().getVersionCode()) {
                            MessageDialog.build(activity)
                                    .setTitle("发现新版本" + bean.getData().getVersionName())
                                    .setMessage(bean.getData().getDescription() + " 是否立即下载升级,更新包大小:" + bean.getData().getSize())
                                    .setOkButton("好", new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            // Requests the storage permission group; one of the
                                            // two callbacks starts UpdateService with the download
                                            // URL as the url extra, the other shows a snackbar
                                            // saying the permission is disabled.
                                            PermissionUtils permissionUtils = PermissionUtils.a(new String[]{"android.permission-group.STORAGE"});
                                            permissionUtils.a(new PermissionUtils.d() {
                                                @Override
                                                public void a() {
                                                    Intent intent = new Intent(getApplicationContext(), UpdateService.class);
                                                    intent.putExtra("url", bean.getData().getUrl());
                                                    startService(intent);
                                                }

                                                @Override
                                                public void b() {
                                                    SnackbarUtils.a(bottomTab).a("功能所需权限被禁用").b();
                                                }
                                            });
                                            permissionUtils.a();
                                            return false;
                                        }
                                    }).setCancelButton("取消")
                                    .show();

                        }
                    } else if (bean.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        Router.build("login").a(activity);
                    } else {
                        SnackbarUtils.a(bottomTab).a(bean.getMsg()).a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.a(bottomTab).a("服务器竟然出错了!").b();
                }
            }
        });

    }

    /**
     * Stamps lastRefreshTime before the request goes out, so the five-minute check in switchTab
     * counts from the request's start and a failed load still counts as a refresh. On code 1 the
     * data goes into AppConfig.userInfo and a refresh_mine event is posted for subscribers; code
     * -1 routes to login.
     */
    private void loadUserInfo() {
        lastRefreshTime = System.currentTimeMillis();
        com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/index/dangyuaninfo").a(new f<String>() {
            @Override
            public void a(ApiException e) {
                e.printStackTrace();
                SnackbarUtils.a(bottomTab).a("服务器错误!错误代码:" + e.getCode()).b();
            }

            @Override
            public void a(String response) {
                try {
                    UserInfoResponse bean = gson.fromJson(response, UserInfoResponse.class);
                    if (bean.getCode() == 1) {
                        AppConfig.userInfo = bean.getData();
                        org.greenrobot.eventbus.c.c().a(new MessageEvent3("refresh_mine"));

                        // setPushAlias runs only when the check on the sp_push_alias key is false;
                        // the alias callback writes true under that same key after a successful
                        // set.
                        if (!k.a().a("sp_push_alias")) {
                            setPushAlias();
                        }


                    } else if (bean.getCode() == -1) {
                        p.b("身份信息已过期,请重新登录");
                        Router.build("login").a(activity);
                    } else {
                        SnackbarUtils.a(bottomTab).a(bean.getMsg()).a();
                    }
                } catch (Exception e) {
                    System.out.println("错误信息=" + e);
                    e.printStackTrace();
                    SnackbarUtils.a(bottomTab).a("获取信息失败,服务器出错了!").b();
                }
            }
        });
    }

    /**
     * Must run only after websiteInfo is set: it builds AppConfig.logoUrl from baseUrl plus the
     * returned path, loads the logo into the main tab icon and fills AppConfig.sensitiveWords from
     * the roles text.
     */
    private void applyWebsiteInfo() {
        AppConfig.logoUrl = AppConfig.baseUrl + websiteInfo.getPath();
        com.bumptech.glide.b_2.a(activity)
                .a(AppConfig.baseUrl + websiteInfo.getLogo())
                .a(mainIcon);
        // Roles are split on a literal CRLF. An empty or null value gives an empty array, so
        // sensitiveWords is never null after this runs.
        if (!TextUtils.isEmpty(websiteInfo.getRoles()))
            AppConfig.sensitiveWords = websiteInfo.getRoles().split("\\r\\n");
        else
            AppConfig.sensitiveWords = new String[0];

    }

    private void initViews() {
        FrameLayout flContent = (FrameLayout) findViewById(R.id.content);
        followTab = (LinearLayout) findViewById(R.id.rl_tab1);
        followTab.setOnClickListener(this);
        followLabel = (TextView) findViewById(R.id.tv_tab_1);
        followIcon = (ImageView) findViewById(R.id.iv_tab1);
        affairsTab = (LinearLayout) findViewById(R.id.rl_tab2);
        affairsTab.setOnClickListener(this);
        affairsLabel = (TextView) findViewById(R.id.tv_tab_2);
        affairsIcon = (ImageView) findViewById(R.id.iv_tab2);
        mainTab = (LinearLayout) findViewById(R.id.rl_tab3);
        mainTab.setOnClickListener(this);
        mainIcon = (ImageView) findViewById(R.id.iv_tab3);
        serverTab = (LinearLayout) findViewById(R.id.rl_tab4);
        serverTab.setOnClickListener(this);
        serverLabel = (TextView) findViewById(R.id.tv_tab_4);
        serverIcon = (ImageView) findViewById(R.id.iv_tab4);
        mineTab = (LinearLayout) findViewById(R.id.rl_tab5);
        mineTab.setOnClickListener(this);
        mineLabel = (TextView) findViewById(R.id.tv_tab_5);
        mineIcon = (ImageView) findViewById(R.id.iv_tab5);
        bottomTab = (LinearLayout) findViewById(R.id.bottom_tab_main);
        // With an empty sp_token value no member or site info is fetched and the tab from the
        // tabSelect extra, default 3, opens at once; otherwise switchTab is reached only from the
        // code-1 branch of the site info reply.
        if (TextUtils.isEmpty(k.a().d("sp_token")))
            switchTab(getIntent().getIntExtra("tabSelect", 3));
        else {
            // The member info and site info requests run side by side and nothing orders their
            // replies.
            loadUserInfo();
            com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/index/websiteinfo").a(new f<String>() {
                @Override
                public void a(ApiException e) {
                    e.printStackTrace();
                    SnackbarUtils.a(bottomTab).a("服务器错误!错误代码:" + e.getCode()).b();
                }

                @Override
                public void a(String response) {
                    try {
                        WebsiteInfoResponse bean = gson.fromJson(response, WebsiteInfoResponse.class);
                        if (bean.getCode() == 1) {
                            websiteInfo = bean.getData();
                            applyWebsiteInfo();
                            // Switching after applyWebsiteInfo lets case 3 of switchTab find
                            // websiteInfo set and show the remote logo.
                            switchTab(getIntent().getIntExtra("tabSelect", 3));

                        } else if (bean.getCode() == -1) {
                            p.b("身份信息已过期,请重新登录");
                            Router.build("login").a(activity);
                        } else {
                            SnackbarUtils.a(bottomTab).a(bean.getMsg()).a();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SnackbarUtils.a(bottomTab).a("服务器竟然出错了!").b();
                    }
                }
            });
        }
        // Runs whichever token branch was taken.
        checkVersion();
    }

    /**
     * Returns every tab to its unselected icon and black label before switchTab highlights the
     * chosen one; the main icon reset here is replaced right away when tab 3 is chosen.
     */
    private void resetTabStyles() {
        followIcon.setImageResource(R.drawable.ic_footer_gz);
        affairsIcon.setImageResource(R.drawable.ic_footer_dw);
        mainIcon.setImageResource(R.drawable.ic_footer_sy);
        serverIcon.setImageResource(R.drawable.ic_footer_fw);
        mineIcon.setImageResource(R.drawable.ic_footer_wd);
        followLabel.setTextColor(getResources().getColor(R.color.text_black));
        affairsLabel.setTextColor(getResources().getColor(R.color.text_black));
        serverLabel.setTextColor(getResources().getColor(R.color.text_black));
        mineLabel.setTextColor(getResources().getColor(R.color.text_black));
    }

    /**
     * Reads the alias from AppConfig.userInfo, so it relies on loadUserInfo having stored a
     * response first. An empty alias shows a toast and returns; the alias callback then never
     * runs, so nothing is written under sp_push_alias.
     */
    private void setPushAlias() {
        String alias = AppConfig.userInfo.getInfo().getAlias();
        if (TextUtils.isEmpty(alias)) {
            Toast.makeText(activity, "alias为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // 调用 Handler 来异步设置别名
        aliasHandler.sendMessage(aliasHandler.obtainMessage(MSG_SET_ALIAS, alias));
    }

    /**
     * Each case looks its fragment up by its PAGE tag first, so an instance the manager already
     * holds is reused rather than duplicated, then hides all known fragments in the same
     * transaction and adds or shows the chosen one. An index outside 1 to 5 still resets styles,
     * stores the index and commits an empty transaction, leaving no tab highlighted.
     */
    public void switchTab(int tabIndex) {
        if (currentTab != tabIndex && tabIndex == 3) {//没有切换到主页，但点击了主页
            //            图标动画
            mainIcon.setScaleX(0.6f);
            mainIcon.setScaleY(0.6f);
            // Grows from 0.6 to full size over 300 ms; skipped when tab 3 is already current so
            // repeated taps do not replay it.
            mainIcon.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
        }
        currentTab = tabIndex;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        resetTabStyles();
        switch (tabIndex) {
            case 1:
                followFragment = fragmentManager.findFragmentByTag("PAGE1");
                // Hiding comes after the lookup so the field holds the current instance, and
                // before add so a newly created fragment, still null in its field at this point,
                // is not hidden in the same transaction.
                hideAllFragments(transaction);
                if (followFragment == null) {
                    followFragment = new FollowFragment();
                    transaction.add(R.id.content, followFragment, "PAGE1");
                } else {
                    transaction.show(followFragment);
                }
                followLabel.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                followIcon.setImageResource(R.drawable.ic_footer_gz0);
                break;
            case 2:
                affairsFragment = fragmentManager.findFragmentByTag("PAGE2");
                hideAllFragments(transaction);
                if (affairsFragment == null) {
                    affairsFragment = new AffairsFragment();
                    transaction.add(R.id.content, affairsFragment, "PAGE2");
                } else {
                    transaction.show(affairsFragment);
                }
                affairsLabel.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                affairsIcon.setImageResource(R.drawable.ic_footer_dw0);
                break;
            case 3:
                mainFragment = fragmentManager.findFragmentByTag("PAGE3");
                hideAllFragments(transaction);
                if (mainFragment == null) {
                    mainFragment = new MainFragment();
                    transaction.add(R.id.content, mainFragment, "PAGE3");
                } else {
                    transaction.show(mainFragment);
                }

                // Tab 3 has no label; its selected state is the site logo when websiteInfo is
                // loaded, otherwise the bundled footer_sy0 image.
                if (websiteInfo != null) {
                    com.bumptech.glide.b_2.a(activity)
                            .a(AppConfig.baseUrl + websiteInfo.getLogo())
                            .a(mainIcon);
                } else {
                    mainIcon.setImageResource(R.drawable.footer_sy0);
                }

                break;
            case 4:
                serverFragment = fragmentManager.findFragmentByTag("PAGE4");
                hideAllFragments(transaction);
                if (serverFragment == null) {
                    serverFragment = new ServerFragment();
                    transaction.add(R.id.content, serverFragment, "PAGE4");
                } else {
                    transaction.show(serverFragment);
                }
                serverLabel.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                serverIcon.setImageResource(R.drawable.ic_footer_fw0);
                break;
            case 5:
                // Example: with lastRefreshTime at 1,000,000 ms and now at 1,300,001 ms the gap is
                // 300,001 ms, just over 300000, so member info reloads before the tab shows; a gap
                // of exactly 300000 does not reload.
                if (lastRefreshTime != 0 && System.currentTimeMillis() - lastRefreshTime > 300000) {
                    //距离上次刷新时间超过5分钟，刷新页面
                    loadUserInfo();
                }


                mineFragment = fragmentManager.findFragmentByTag("PAGE5");
                hideAllFragments(transaction);
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.content, mineFragment, "PAGE5");
                } else {
                    transaction.show(mineFragment);
                }
                mineLabel.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                mineIcon.setImageResource(R.drawable.ic_footer_wd0);
                break;
            default:
                break;
        }
        // commit is asynchronous, so the fragments are added, shown or hidden when the manager
        // next runs pending transactions, not before this method returns.
        transaction.commit();
    }

    /**
     * Hides every fragment currently held in the fields, including the one about to be shown,
     * which switchTab shows again later in the same transaction.
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if (mainFragment != null) {
            transaction.hide(mainFragment);
        }
        if (affairsFragment != null) {
            transaction.hide(affairsFragment);
        }
        if (followFragment != null) {
            transaction.hide(followFragment);
        }
        if (serverFragment != null) {
            transaction.hide(serverFragment);
        }
        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
    }

    //    设置tag和alias的回调
    private final TagAliasCallback aliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            // Code 0 records success under sp_push_alias; 6002 re-queues the same alias on
            // aliasHandler after 1000 * 60 = 60,000 ms; any other code is only logged and nothing
            // retries.
            switch (code) {
                case 0:
                    logs = "Set tag and alias success";
                    Log.i("JPUSH", logs);
                    k.a().b("sp_push_alias",true);
                    break;
                case 6002:
                    logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                    Log.i("JPUSH", logs);
                    aliasHandler.sendMessageDelayed(aliasHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;
                default:
                    logs = "Failed with errorCode = " + code;
                    Log.e("JPUSH", logs);
            }
        }
    };

    // 设置别名的handler
    private final static int MSG_SET_ALIAS = 1001;
    /**
     * Bound to the looper of the thread that constructs the activity, so immediate and delayed
     * alias messages are handled there; MSG_SET_ALIAS carries the alias string in obj and passes
     * it to JPush with null tags and aliasCallback.
     */
    private final Handler aliasHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d("JPUSH", "Set alias in UIHandler.");
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, aliasCallback);
                    break;
                default:
                    Log.i("JPUSH", "Unhandled msg - " + msg.what);
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1610) {//重新加载党员信息
            loadUserInfo();
        } else if (requestCode == 616) {//交给"我的"页面处理
            mineFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
