/*
 * Lets the user sign in with a username and password and, on success, replaces every open screen
 * with the main screen. initViews binds the widgets and wipes the stored uid, token and app
 * component cache, so reaching this screen acts as a logout. It then pre-fills the fields from
 * preferences. The login button and the keyboard Go action both call login(), and the agreement
 * checkbox gates both of them. login() posts the credentials with device info to the token-login
 * endpoint. On status 1 it stores the token and uid, starts IMLoginService and routes to main.
 * rememberAccount decides whether the password is kept for the next pre-fill.
 */
package mg.dangjian.activity;

import android.content.Intent;
import com.chenenyu.router.annotation.Route;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ActivityUtils;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.LoginBean;
import mg.dangjian.service.IMLoginService;
import mg.dangjian.system.AppConfig;
import mg.dangjian.system.MyApplication;
import mg.dangjian.utils.ClickUtils;
import mg.dangjian.utils.TransitionUtils;

/**
 * Other screens in this document route to "login" when the server answers status -1, so this is
 * where expired sessions land.
 */
@Route("login")
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private AppCompatEditText usernameInput;
    private AppCompatEditText passwordInput;
    private CheckBox rememberCheckBox;
    private TextView forgetButton;
    private Button loginButton;
    private TextView titleView;
    private CheckBox agreementCheckBox;
    private TextView agreementView;
    private TextView applyOrgView;
    private TextView selectServiceView;

    /**
     * Starts true and changes only when the remember checkbox reports a change, so it matches the
     * box's state only after the user toggles it.
     */
    private boolean rememberAccount = true;

    /**
     * Sends a login request only when both trimmed fields are non-empty; otherwise it shows the
     * fill-in prompt and returns without any network call.
     */
    private void login() {
        final String username = usernameInput.getEditableText().toString().trim();
        final String password = passwordInput.getEditableText().toString().trim();
        // Input of only spaces trims to empty and gets the prompt, not a request.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            String transferString = ClickUtils.getDeviceInfo();
            // The wait dialog goes up before the request is sent; both callbacks call
            // TipDialog.dismiss.
            WaitDialog.show(activity, "请稍候...");
            EasyHttp.post(AppConfig.baseUrl + "/api/login/tokenlogin")
                    .params("username", username)
                    .params("password", password)
                    .params("shebeixinxi", transferString)
                    .execute(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            e.printStackTrace();

                            // Transport or HTTP failures land here and show the error code;
                            // nothing in preferences is touched.
                            SnackbarUtils.with(loginButton).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                            TipDialog.dismiss();
                        }

                        @Override
                        public void onSuccess(String s) {
                            TipDialog.dismiss();
                            try {
                                // A malformed body, or a success body with no data object, throws
                                // inside this try and ends in the generic error snackbar below.
                                LoginBean loginBean = gson.fromJson(s, LoginBean.class);
                                // Only status 1 counts as success; any other status shows the
                                // server's message and leaves the user on this screen.
                                if (loginBean.getStatus() == 1) {
                                    // With remember on, both username and password are saved. With
                                    // it off, only the password is removed, so the username still
                                    // pre-fills next time.
                                    if (rememberAccount) {
                                        SPUtils spUtils = SPUtils.getInstance();
                                        spUtils.put("sp_user", username);
                                        spUtils.put("sp_psw", password);
                                    } else {
                                        SPUtils.getInstance().remove("sp_psw");
                                    }

                                    // Token and uid are written whether or not remember is on;
                                    // initViews deletes them again the next time this screen is
                                    // built.
                                    SPUtils spUtils = SPUtils.getInstance();
                                    spUtils.put("sp_token", loginBean.getData().getToken());
                                    spUtils.put("sp_uid", loginBean.getData().getUid());

                                    // The service is started only after the token and uid are in
                                    // preferences.
                                    Intent intent = new Intent(getApplicationContext(), IMLoginService.class);
                                    startService(intent);

                                    // All activities are finished before main is opened, so the
                                    // new main screen is not among those closed and back cannot
                                    // return to the older screens.
                                    ActivityUtils.finishAllActivities();
                                    Router.build("main").go(activity);
                                    finish();
                                } else {
                                    SnackbarUtils.with(loginButton).setMessage(loginBean.getMsg()).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                SnackbarUtils.with(loginButton).setMessage("服务器竟然出错了!").showError();
                            }
                        }
                    });
        } else {
            SnackbarUtils.with(loginButton).setMessage("请填写账号密码").show();
        }
    }

    /**
     * Must run after setContentView, since every field is looked up from the inflated layout.
     */
    public void initViews() {
        usernameInput = findViewById(R.id.et_user);
        passwordInput = findViewById(R.id.et_psw);
        rememberCheckBox = findViewById(R.id.cb_remember);
        forgetButton = findViewById(R.id.btn_forget);
        forgetButton.setOnClickListener(this);
        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        titleView = findViewById(R.id.tv_title);
        agreementCheckBox = findViewById(R.id.cb_agreement);
        agreementView = findViewById(R.id.tv_agreement);
        agreementView.setOnClickListener(this);
        applyOrgView = findViewById(R.id.btn_apply_org);
        applyOrgView.setOnClickListener(this);
        selectServiceView = findViewById(R.id.btn_select_service);
        selectServiceView.setOnClickListener(this);

        rememberCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> rememberAccount = isChecked);
        // Unchecking the agreement dims the login button to 0.4 alpha and makes it unclickable;
        // checking restores full alpha and clickability.
        agreementCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                loginButton.animate().alpha(1f).start();
                loginButton.setClickable(true);
            } else {
                loginButton.animate().alpha(0.4f).start();
                loginButton.setClickable(false);
            }
        });

        // The IME Go action bypasses the button's clickability, so the agreement check is repeated
        // here. Returning false lets the editor's default handling continue.
        passwordInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO && agreementCheckBox.isChecked()) {
                login();
            }
            return false;
        });

        // Removing uid and token and clearing the cache each time this screen is built means any
        // route to "login" ends the previous session.
        final SPUtils spUtils = SPUtils.getInstance();
        spUtils.remove("sp_uid");
        spUtils.remove("sp_token");
        MyApplication.getInstance().getAppComponent().getCache().clear();

        // Fields are filled only when a non-empty value was saved; the default empty string leaves
        // the hints showing.
        String userInput = spUtils.getString("sp_user", "");
        if (!TextUtils.isEmpty(userInput)) {
            usernameInput.setText(userInput);
        }
        String pswInput = spUtils.getString("sp_psw", "");
        if (!TextUtils.isEmpty(pswInput)) {
            passwordInput.setText(pswInput);
        }

        // Records the keyboard height once. The first reported value, say 800, is stored because
        // the key still reads -1; every later report, such as 0 when the keyboard hides, is
        // ignored.
        KeyboardUtils.registerSoftInputChangedListener(activity, new KeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int keyboardHeight) {
                int keyboardH = spUtils.getInt("sp_keyboard_h", -1);
                if (keyboardH == -1) {
                    spUtils.put("sp_keyboard_h", keyboardHeight);
                }
            }
        });
    }

    /**
     * Dispatches by view id to the routed screens or to login; ids with no case do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select_service: {
                Router.build("select_service").go(activity);
                break;
            }
            case R.id.btn_apply_org: {
                Router.build("apply_org").go(activity);
                break;
            }
            case R.id.tv_agreement: {
                Router.build("web").with("web_url", AppConfig.baseUrl + "/index/common/login_pro").go(activity);
                break;
            }
            // Opens ChangePswActivity with type 101, sharing the login button and title as
            // transition elements.
            case R.id.btn_forget: {
                Intent intent = new Intent(activity, ChangePswActivity.class);
                intent.putExtra("type", 101);
                TransitionUtils.startActivityWithSharedElements(activity, intent,
                        TransitionUtils.getTransitionPair(loginButton), TransitionUtils.getTransitionPair(titleView));
                break;
            }
            case R.id.btn_login: {
                ClickUtils.handleClick(loginButton);
                login();
                break;
            }
        }
    }

    /**
     * The layout is set before initViews so its lookups succeed, and the status bar is styled
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();

        setStatusBarColorAndKeyboard(R.color.white, true,false);
    }
}
