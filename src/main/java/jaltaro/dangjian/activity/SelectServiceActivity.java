/*
 * Lets the user pick a backend server by typing a code. On start it fetches the server list from a
 * fixed address into services, and selectServer looks the trimmed input up by entry name. Both the
 * start button and the keyboard's Go action lead to selectServer. On a match it stores the entry's
 * URL under sp_server_ip, assigns it to AppConfig.baseUrl and closes the screen. The list request
 * is kept as a Disposable so onDestroy can cancel it.
 */
package jaltaro.dangjian.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chenenyu.router.Router;
import com.google.android.material.textfield.TextInputLayout;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.List;

import io.reactivex.disposables.Disposable;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.ServiceListResponse;
import jaltaro.dangjian.widget.TitleBar;

@SuppressLint("CheckResult")
public class SelectServiceActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private AppCompatEditText codeEditText;
    private Button startButton;
    /**
     * Stays null until the list request succeeds with code 1, and may stay null if that response
     * carries no servers; selectServer treats null or empty as still loading.
     */
    List<ServiceListResponse.ServerEntry> services;
    private Disposable serverListDisposable;

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        codeEditText = findViewById(R.id.et_code);
        TextInputLayout textInputLayout = findViewById(R.id.textInputLayout2);
        startButton = findViewById(R.id.btn_start);
        startButton.setOnClickListener(this);
        // Sent once per screen creation; the callback only fills services or shows messages, with
        // no retry.
        serverListDisposable = EasyHttp.c("https://server-list.example/api/index/ipaddress").a(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                e.printStackTrace();
                SnackbarUtils snackbar = SnackbarUtils.with(titleBar);
                snackbar.setMessage("服务器错误!错误代码:" + e.getCode());
                snackbar.b();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    ServiceListResponse response =
                            gson.fromJson(s, ServiceListResponse.class);
                    // Code 1 stores the list, code -1 opens the login route, any other code shows
                    // the server's message; a malformed body falls into the catch.
                    if (response.getCode() == 1) {
                        services = response.getServers();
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
        codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action triggers a lookup; returning false leaves the event
                // unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    selectServer();
                }
                return false;
            }
        });
    }

    /**
     * 按输入的代码切换服务器
     */
    private void selectServer() {
        // Surrounding spaces are dropped, so typing " a1 " matches an entry named "a1".
        String code = codeEditText.getEditableText().toString().trim();
        // Checked before the empty-input case, so while the list is loading even an empty field
        // reports loading.
        if (services == null || services.size() < 1) {
            SnackbarUtils snackbar = SnackbarUtils.with(startButton);
            snackbar.setMessage("正在获取数据,请稍后重试");
            snackbar.a();
            return;
        }
        if (!TextUtils.isEmpty(code)) {
            int position = -1;
            // Exact, case-sensitive scan where the first match wins; with names ["x", "y", "y"]
            // and code "y", position is 1 and the later duplicate is never reached.
            for (int i = 0; i < services.size(); i++) {
                if (TextUtils.equals(services.get(i).getName(), code)) {
                    position = i;
                    break;
                }
            }
            if (position == -1) {
                SnackbarUtils snackbar = SnackbarUtils.with(startButton);
                snackbar.setMessage("输入内容有误");
                snackbar.a();
                return;
            }
            // Persisting the URL and setting AppConfig.baseUrl makes later requests built on
            // baseUrl, like those in the settings screen, go to the chosen server.
            SPUtils.getInstance().b("sp_server_ip", services.get(position).getUrl());
            p.b("服务器改为:" + services.get(position).getTitle());
            AppConfig.baseUrl = services.get(position).getUrl();
            finish();
        } else {
            SnackbarUtils snackbar = SnackbarUtils.with(startButton);
            snackbar.setMessage("请先填写");
            snackbar.a();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                selectServer();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_service);
        initViews();
        initTitleBarWithTitle(titleBar, "选择服务器");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending list request so its callback does not post snackbars on this destroyed
        // screen's views.
        if (serverListDisposable != null && !serverListDisposable.isDisposed()) {
            serverListDisposable.dispose();
        }
        super.onDestroy();
    }


}
