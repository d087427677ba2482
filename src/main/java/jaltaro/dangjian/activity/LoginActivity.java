/*
 * Shows the login form, fills in the remembered account and password, and posts the credentials
 * with device info to the tokenlogin endpoint. onCreate inflates the layout and calls initViews,
 * which wires the click and checkbox listeners and reads the saved values back. login() is reached
 * from the login button or the keyboard Go action. A response with code 1 puts the account, the
 * password (when remember is on), the token and the uid under their sp_ keys, starts
 * IMLoginService, opens the "main" route and finishes this screen. The agreement checkbox gates
 * login through the button's clickability and a check on the Go action.
 */
package jaltaro.dangjian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.g;
import com.blankj.utilcode.util.k;
import com.chenenyu.router.i;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.d;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.config.MainApplication;
import jaltaro.dangjian.net.NoticeBean;
import jaltaro.dangjian.service.IMLoginService;
import jaltaro.dangjian.utils.DateUtils;
import jaltaro.dangjian.utils.TransitionUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener{

    private AppCompatEditText userInput,pswInput;
    private CheckBox rememberCheck,agreementCheck;
    private TextView forgetButton,agreementText;
    private Button loginButton;

    /**
     * Mirrors the remember checkbox, but it starts true and the checkbox state is not read at
     * startup, so the password is kept after login unless the box is actually toggled off.
     */
    private boolean rememberPassword=true;
    private TextView titleText,applyOrgText,selectServiceText;
    public void initViews() {
        userInput=findViewById(R.id.et_user);
        pswInput=findViewById(R.id.et_psw);
        rememberCheck=findViewById(R.id.cb_remember);
        forgetButton=findViewById(R.id.btn_forget);
        forgetButton.setOnClickListener(this);
        loginButton=findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        titleText=findViewById(R.id.tv_title);
        agreementCheck=findViewById(R.id.cb_agreement);
        agreementText=findViewById(R.id.tv_agreement);
        agreementText.setOnClickListener(this);
        applyOrgText=findViewById(R.id.btn_apply_org);
        applyOrgText.setOnClickListener(this);
        selectServiceText=findViewById(R.id.btn_select_service);
        selectServiceText.setOnClickListener(this);

        // Only records the choice; nothing is written until a login succeeds.
        rememberCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rememberPassword=isChecked;
            }
        });

        // Unticking the agreement dims the login button to 40% alpha and makes it unclickable;
        // ticking restores full alpha. Until the box first changes, the button keeps whatever
        // state the layout gives it.
        agreementCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    loginButton.animate().alpha(1).start();
                    loginButton.setClickable(true);
                }else {
                    loginButton.animate().alpha(0.4F).start();
                    loginButton.setClickable(false);
                }
            }
        });


        // The Go key logs in only when the agreement is ticked, matching the button gate.
        // Returning false leaves the event to the default handling.
        pswInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO && agreementCheck.isChecked()) {
                    login();
                }
                return false;
            }
        });

        // On every visit to this screen, the uid and token keys are passed to e, the same call
        // used to forget the password. This happens before the remembered user and password are
        // read back, so any earlier session's identity is not carried over.
        final k spUtils=k.a();
        spUtils.e("sp_uid");
        spUtils.e("sp_token");
        MainApplication.getInstance().getHttpConfig().a().a();

        // An empty default means nothing is prefilled when no account was saved.
        String user=spUtils.a("sp_user","");
        if(!TextUtils.isEmpty(user))
            userInput.setText(user);

        String password=spUtils.a("sp_psw","");
        if(!TextUtils.isEmpty(password))
            pswInput.setText(password);

        // The callback receives a height, and only the first one is kept: -1 is the "none saved"
        // sentinel. For example, if 700 arrives when nothing is saved, 700 is written, and a later
        // 650 is ignored.
        g.a(activity, new g.b_2() {
            @Override
            public void a(int height) {
                int hei_a= spUtils.a("sp_keyboard_h", -1);

                if (hei_a == -1) {
                    spUtils.b("sp_keyboard_h", height);
                }
            }
        });
    }

    /**
     * Both fields are trimmed first, so input of only spaces counts as empty; the snackbar then
     * asks for the account and password and no request is sent.
     */
    private void login() {
        final String account=userInput.getEditableText().toString().trim();
        final String password=pswInput.getEditableText().toString().trim();
        if(TextUtils.isEmpty(account)||TextUtils.isEmpty(password)) {
            SnackbarUtils snackbarUtils=SnackbarUtils.a(loginButton);
            snackbarUtils.a("请填写账号密码");
            snackbarUtils.a();
            return;
        }
        // The device description goes to the server as the shebeixinxi parameter alongside the
        // credentials.
        String s=DateUtils.getDeviceInfo();
        WaitDialog.show(activity,"请稍候...");
        d request=(d) com.zhouyou.http.a_2.d(AppConfig.baseUrl+"/api/login/tokenlogin")
                .b("username",account)
                .b("password",password)
                .b("shebeixinxi", s);
        // On a transport or HTTP failure, the snackbar shows the exception's error code and the
        // dialog is dismissed, leaving the form for another attempt.
        request.a(new f<String>() {
            @Override
            public void a(ApiException apiException) {
                apiException.printStackTrace();
                SnackbarUtils snackbarUtils=SnackbarUtils.a(loginButton);
                snackbarUtils.a("服务器错误!错误代码:"+ apiException.getCode());
                snackbarUtils.b();

                TipDialog.dismiss();
            }

            @Override
            public void a(String s) {
                TipDialog.dismiss();
                try {
                    NoticeBean noticeBean=gson.fromJson(s, NoticeBean.class);
                    // Only code 1 counts as success; any other code shows the server's msg and
                    // stays on this screen.
                    if (noticeBean.getCode()==1) {
                        // With remember off, only the password key is removed; an account saved
                        // earlier stays and is still prefilled next time.
                        if(rememberPassword) {
                            k.a().b("sp_user", account);
                            k.a().b("sp_psw", password);
                        } else {
                            k.a().e("sp_psw");
                        }

                        // The token and uid are put before IMLoginService starts and before the
                        // main route opens.
                        k.a().b("sp_token", noticeBean.getData().getToken());
                        k.a().b("sp_uid", noticeBean.getData().getUid());

                        //登录IM
                        Intent intent = new Intent(getApplicationContext(), IMLoginService.class);
                        startService(intent);

                        com.blankj.utilcode.util.a_2.a();
                        i.a("main").a(activity);
                        // Finishing removes the login screen, so back from the main screen does
                        // not return here.
                        finish();
                    } else {
                        SnackbarUtils snackbarUtils=SnackbarUtils.a(loginButton);
                        snackbarUtils.a(noticeBean.getMsg());
                        snackbarUtils.a();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils snackbarUtils=SnackbarUtils.a(loginButton);
                    snackbarUtils.a("服务器竟然出错了!");
                    snackbarUtils.b();
                }

            }
        });


    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                // The keyboard is hidden before the request so the snackbars and dialogs are not
                // covered.
                DateUtils.hideKeyboard(loginButton);
                login();
                break;

            case R.id.btn_forget:
                Intent intent = new Intent(activity, ChangePswActivity.class);
                // The type 101 extra tells ChangePswActivity which flow to run, and the login
                // button and title are shared in the transition.
                intent.putExtra("type", 101);
                TransitionUtils.startActivityWithTwoSharedViews(activity, intent,
                        TransitionUtils.createSharedViewPair(loginButton),
                        TransitionUtils.createSharedViewPair(titleText));
                break;

            case R.id.tv_agreement:
                // The agreement text opens the web route on the server's login_pro page.
                i.a("web").a("web_url", AppConfig.baseUrl+"/index/common/login_pro")
                        .a(activity);
                break;

            case R.id.btn_apply_org:
                i.a("apply_org")
                        .a(activity);
                break;

            case R.id.btn_select_service:
                i.a("select_service")
                        .a(activity);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_login);
        initViews();
        // Runs after initViews so the status bar styling is applied to the inflated layout.
        setStatusBarColorWithKeyboard(R.color.white,true,false);
    }
}
