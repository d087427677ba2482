/*
 * Drives a two-mode password screen: an Intent extra "type" picks forgot-password (101, username
 * field shown) or change-password (102, username hidden). The code button posts username and
 * mobile to /api/sendms/index and, on response code 1, starts a 60-second SendCodeTimer bound to
 * that button. The confirm button or the IME Go action on the repeat field calls changePassword,
 * which checks the inputs locally and posts to /api/login/find. Both request callbacks parse the
 * reply into EmptyResultBean with the inherited gson, and route to "login" when the code is -1.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.j;
import com.blankj.utilcode.util.p;
import com.chenenyu.router.i;
import com.google.android.material.textfield.TextInputLayout;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.d;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.utils.DateUtils;
import jaltaro.dangjian.utils.SendCodeTimer;
import jaltaro.dangjian.utils.TransitionUtils;

/**
 * 修改密码页面
 */
public class ChangePswActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private TextInputLayout userLayout;
    private AppCompatEditText etUser;
    private AppCompatEditText etMobile;
    private Button btnCode;
    private AppCompatEditText etCode;
    private AppCompatEditText etPsw;
    private AppCompatEditText etPswAgain;
    private Button btnOk;
    /**
     * Built once in initViews, started only after a successful code request, and cancelled in
     * onDestroy.
     */
    SendCodeTimer countDownTimer;
    /**
     * Holds the "type" extra, or -1 when it is absent; onClick reads it again to decide whether a
     * username is required.
     */
    int requestType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psw);
        initViews();
        setStatusBarColor(R.color.white,true);
    }

    @Override
    protected void onDestroy() {
        // The null check covers a destroy that happens before initViews has assigned the timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void initViews() {
        tvTitle = findViewById(R.id.tv_title);
        etMobile = findViewById(R.id.et_mobile);
        TextInputLayout textInputLayout = findViewById(R.id.textInputLayout);
        etCode = findViewById(R.id.et_code);
        TextInputLayout textInputLayout2 = findViewById(R.id.textInputLayout2);
        btnCode = findViewById(R.id.btn_code);
        btnCode.setOnClickListener(this);
        LinearLayout llInput2 = findViewById(R.id.ll_input2);
        etPsw = findViewById(R.id.et_psw);
        TextInputLayout textInputLayout3 = findViewById(R.id.textInputLayout3);
        etPswAgain = findViewById(R.id.et_psw_again);
        TextInputLayout textInputLayout4 = findViewById(R.id.textInputLayout4);
        btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        etUser = findViewById(R.id.et_user);
        userLayout = findViewById(R.id.textInputLayout0);

        // 101: 忘记密码(需要用户名), 102: 修改密码
        requestType = getIntent().getIntExtra("type",-1);
        // Any other value, including the default -1, matches neither case, so the title and the
        // username layout keep whatever the layout file sets.
        switch (requestType){
            case 101:
                tvTitle.setText("忘记密码");
                userLayout.setVisibility(View.VISIBLE);
                break;
            case 102:
                tvTitle.setText("修改密码");
                userLayout.setVisibility(View.GONE);
                break;
        }

        // 60000L is 60 seconds in milliseconds; btnCode is handed over so the timer works on the
        // same button that triggers the request.
        countDownTimer = new SendCodeTimer(activity, 60000L, btnCode);

        etPswAgain.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    changePassword();
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs after changePassword.
                return false;
            }
        });
    }

    /**
     * Only mobile, code and the two passwords are read; the username field is not part of this
     * request in either mode.
     */
    private void changePassword() {
        String mobile = etMobile.getEditableText().toString().trim();
        String code = etCode.getEditableText().toString().trim();
        String psw = etPsw.getEditableText().toString().trim();
        String pswAgain = etPswAgain.getEditableText().toString().trim();
        // The match test runs before the emptiness test, so "abc" against "abd" reports a
        // mismatch, while two blank fields pass here and fail below. Values are trimmed first, so
        // " abc" and "abc" count as equal.
        if (!TextUtils.equals(psw, pswAgain)) {
            SnackbarUtils.a(btnOk).a("密码不一致").a();
            return;
        }
        if (TextUtils.isEmpty(mobile) || TextUtils.isEmpty(code) || TextUtils.isEmpty(psw) || TextUtils.isEmpty(pswAgain)) {
            SnackbarUtils.a(btnOk).a("请填写完整").a();
            return;
        }
        // This message is given before the request is sent, with no wait dialog.
        SnackbarUtils.a(btnOk).a("正在请求").a();
        d request =
                (d) com.zhouyou.http.a_2.d(AppConfig.baseUrl + "/api/login/find")
                        .b("mobile", mobile)
                        .b("code", code)
                        .b("password", psw)
                        .b("repassword", pswAgain);
        request.a(new f<String>() {
            @Override
            public void a(ApiException e) {
                SnackbarUtils.a(btnOk).a("服务器错误!错误代码:" + e.getCode()).b();
            }

            @Override
            public void a(String s) {
                try {
                    // Any parse failure or null field access falls through to the catch, which
                    // reports the exception message.
                    EmptyResultBean emptyResultBean = gson.fromJson(s, EmptyResultBean.class);
                    // The server message is shown for every code, before the branch decides
                    // whether to leave the screen.
                    SnackbarUtils.a(btnOk).a(emptyResultBean.getMsg()).a();
                    // Code 1 closes the screen, and -1 routes to "login". Any other code leaves
                    // the user on the form with only the message.
                    if (emptyResultBean.getCode() == 1) {
                        TransitionUtils.finish(activity);
                    }else if(emptyResultBean.getCode() == -1){
                        p.b("身份信息已过期,请重新登录");
                        i.a("login").a(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.a(btnOk).a("修改失败:" + e.getMessage()).b();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_code:
                String mobile = etMobile.getEditableText().toString().trim();
                String username = etUser.getEditableText().toString().trim();
                // An empty mobile, or a false result from j.a, stops the request before the
                // username check.
                if (TextUtils.isEmpty(mobile) || !j.a(mobile)) {
                    SnackbarUtils.a(tvTitle).a("请输入手机号").b();
                } else {
                    // Only the forgot-password mode requires a username; in mode 102 an empty
                    // username is still sent.
                    if(requestType==101&&TextUtils.isEmpty(username)){
                        SnackbarUtils.a(tvTitle).a("请输入您的用户名").b();
                    }else {
                        WaitDialog.show(activity, "请稍候...");
                        d request =
                                (d) com.zhouyou.http.a_2.d(AppConfig.baseUrl + "/api/sendms/index")
                                        .b("username", username)
                                        .b("mobile", mobile);
                        request.a(new f<String>() {
                            @Override
                            public void a(ApiException e) {
                                SnackbarUtils.a(tvTitle).a("服务器错误!错误代码:" + e.getCode()).b();
                                e.printStackTrace();
                                TipDialog.dismiss();
                            }

                            @Override
                            public void a(String s) {
                                // TipDialog.dismiss is called on both the error path and the
                                // success path, so the dialog opened by WaitDialog.show is handled
                                // on either outcome.
                                TipDialog.dismiss();
                                try {
                                    EmptyResultBean emptyResultBean = gson.fromJson(s, EmptyResultBean.class);
                                    // The countdown starts only here. A failed or rejected request
                                    // leaves the button free to be pressed again.
                                    if (emptyResultBean.getCode() == 1) {
                                        countDownTimer.start();
                                        p.b("发送成功");
                                    } else if (emptyResultBean.getCode() == -1) {
                                        p.b("身份信息已过期,请重新登录");
                                        i.a("login").a(activity);
                                    } else {
                                        // Unlike changePassword, the server message is shown only
                                        // for codes other than 1 and -1.
                                        SnackbarUtils.a(tvTitle).a(emptyResultBean.getMsg()).a();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    SnackbarUtils.a(tvTitle).a("发送失败:" + e.getMessage()).b();
                                }
                            }
                        });
                    }
                }
                break;
            case R.id.btn_ok:
                // The keyboard is hidden before validation, so any message from changePassword is
                // not covered by it.
                DateUtils.hideSoftInput(btnOk);
                changePassword();
                break;
        }
    }
}
