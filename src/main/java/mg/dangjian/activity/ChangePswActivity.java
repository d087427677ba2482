/*
 * Lets a user request an SMS verification code for a mobile number and then set a new password
 * with that code. The integer intent extra "type" picks the mode: 101 shows the username field
 * under a forgot-password title, and 102 hides it under a change-password title. The code button
 * posts username and mobile to the send endpoint and, on status 1, starts the countdown timer
 * bound to that button. The submit button, or the Go action on the repeat-password field, runs
 * resetPassword, which checks the inputs and posts mobile, code and both passwords to the find
 * endpoint. A status of -1 from either request routes to the login screen.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import com.chenenyu.router.annotation.Route;
import com.zhouyou.http.EasyHttp;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.RegexUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.google.android.material.textfield.TextInputLayout;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.PostRequest;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.ClickUtils;
import mg.dangjian.utils.TransitionUtils;
import mg.dangjian.utils.VerifyCodeCountDownTimer;

/**
 * Registered under the route name change_psw, the same router mechanism this screen uses to open
 * "login".
 */
@Route("change_psw")
public class ChangePswActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private AppCompatEditText mobileEdit;
    private AppCompatEditText codeEdit;
    private Button codeButton;
    private AppCompatEditText passwordEdit;
    private AppCompatEditText passwordAgainEdit;
    private Button submitButton;
    private TextInputLayout usernameLayout;
    private AppCompatEditText usernameEdit;
    /**
     * Read from the intent extra in initViews, defaulting to -1 when absent; only 101 and 102
     * change the title or the username field.
     */
    int type;
    /**
     * Built in initViews over codeButton, started only after a successful code send, and cancelled
     * in onDestroy.
     */
    VerifyCodeCountDownTimer countDownTimer;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_code:
                String mobileStr = mobileEdit.getEditableText().toString().trim();
                String usernameStr = usernameEdit.getEditableText().toString().trim();
                // Empty input and any string that fails the exact mobile pattern both get the same
                // "enter your phone number" message, so no request is sent.
                if (TextUtils.isEmpty(mobileStr) || !RegexUtils.isMobileExact(mobileStr)) {
                    //显示错误
                    SnackbarUtils.with(titleView)
                            .setMessage("请输入手机号")
                            .showError();
                } else {
                    // A username is required only in forgot-password mode; in other modes the
                    // username parameter is still posted, as an empty string if the field is
                    // blank.
                    if (type == 101) {
                        if (TextUtils.isEmpty(usernameStr)) {
                            //显示错误
                            SnackbarUtils.with(titleView)
                                    .setMessage("请输入您的用户名")
                                    .showError();
                            return;
                        }
                    }
                    // The wait dialog stays up until one of the callbacks below calls
                    // TipDialog.dismiss.
                    WaitDialog.show(activity, "请稍候...");
                    PostRequest request = EasyHttp.post(AppConfig.baseUrl + "/api/sendms/index")
                            .params("username", usernameStr)
                            .params("mobile", mobileStr);
                    request.execute(new SimpleCallBack<String>() {

                        @Override
                        public void onError(ApiException e) {
                            SnackbarUtils.with(titleView)
                                    .setMessage("服务器错误!错误代码:" + e.getCode())
                                    .showError();
                            e.printStackTrace();
                            // Dismissed after the error snackbar, so the dialog is closed on
                            // failure as well as on success.
                            TipDialog.dismiss();
                        }

                        @Override
                        public void onSuccess(String s) {
                            TipDialog.dismiss();
                            try {
                                //解析
                                SimpleBean simpleBean = gson.fromJson(s, SimpleBean.class);
                                // Status 1 means the code was sent and starts the countdown; -1
                                // means the session has expired; any other status shows the
                                // server's message.
                                if (simpleBean.getStatus() == 1) {
                                    countDownTimer.start();
                                    ToastUtils.showShort("发送成功");
                                } else if (simpleBean.getStatus() == -1) {
                                    ToastUtils.showShort("身份信息已过期,请重新登录");
                                    Router.build("login").go(activity);
                                } else {
                                    SnackbarUtils.with(titleView)
                                            .setMessage(simpleBean.getMsg())
                                            .show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                SnackbarUtils.with(titleView)
                                        .setMessage("发送失败:" + e.getMessage())
                                        .showError();
                            }
                        }
                    });
                }
                break;
            // ClickUtils.onClick is given the submit button before resetPassword runs.
            case R.id.btn_ok:
                ClickUtils.onClick(submitButton);
                resetPassword();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_psw);
        initViews();
        setStatusBarColor(R.color.white, true);
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void initViews() {
        titleView = findViewById(R.id.tv_title);
        mobileEdit = findViewById(R.id.et_mobile);
        TextInputLayout mobileTextInputLayout = findViewById(R.id.textInputLayout);
        codeEdit = findViewById(R.id.et_code);
        TextInputLayout codeTextInputLayout = findViewById(R.id.textInputLayout2);
        codeButton = findViewById(R.id.btn_code);
        codeButton.setOnClickListener(this);
        LinearLayout passwordInputLayout = findViewById(R.id.ll_input2);
        passwordEdit = findViewById(R.id.et_psw);
        TextInputLayout passwordTextInputLayout = findViewById(R.id.textInputLayout3);
        passwordAgainEdit = findViewById(R.id.et_psw_again);
        TextInputLayout passwordTextInputLayout2 = findViewById(R.id.textInputLayout4);
        submitButton = findViewById(R.id.btn_ok);
        submitButton.setOnClickListener(this);
        usernameEdit = findViewById(R.id.et_user);
        usernameLayout = findViewById(R.id.textInputLayout0);
        type = getIntent().getIntExtra("type", -1);
        // Values other than 101 and 102, including the default -1, match no case, so the title and
        // username visibility stay as the layout sets them.
        switch (type) {
            case 101:
                titleView.setText("忘记密码");
                usernameLayout.setVisibility(View.VISIBLE);
                break;
            case 102:
                titleView.setText("修改密码");
                usernameLayout.setVisibility(View.GONE);
                break;
        }
        // The 60000L duration is passed in milliseconds along with the button the timer acts on.
        countDownTimer = new VerifyCodeCountDownTimer(activity, 60000L, codeButton);
        passwordAgainEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                switch (actionId) {
                    // Only the Go action submits; the listener returns false in every case, so the
                    // editor's own handling of the action still runs.
                    case EditorInfo.IME_ACTION_GO:
                        resetPassword();
                        break;
                }
                return false;
            }
        });
    }

    private void resetPassword() {
        String mobileStr = mobileEdit.getEditableText().toString().trim();
        String codeStr = codeEdit.getEditableText().toString().trim();
        String passwordStr = passwordEdit.getEditableText().toString().trim();
        String passwordStr2 = passwordAgainEdit.getEditableText().toString().trim();
        // The match check runs before the empty check. Both fields empty are equal and pass here,
        // then fail below. "abc" against "" fails here with the mismatch message.
        if (!TextUtils.equals(passwordStr, passwordStr2)) {
            SnackbarUtils.with(submitButton)
                    .setMessage("密码不一致")
                    .show();
            return;
        }
        // All four trimmed fields must be non-empty. The username is neither checked nor sent by
        // this request.
        if (TextUtils.isEmpty(mobileStr) || TextUtils.isEmpty(codeStr) || TextUtils.isEmpty(passwordStr) || TextUtils.isEmpty(passwordStr2)) {
            SnackbarUtils.with(submitButton)
                    .setMessage("请填写完整")
                    .show();
            return;
        } else {
            // Unlike the code request, no wait dialog is shown here, so repeated taps can send
            // repeated requests.
            SnackbarUtils.with(submitButton)
                    .setMessage("正在请求")
                    .show();
        }
        // The verification code ties this request to the mobile number used for the earlier send
        // call, and the server compares password with repassword on its side too.
        PostRequest request = EasyHttp.post(AppConfig.baseUrl + "/api/login/find")
                .params("mobile", mobileStr)
                .params("code", codeStr)
                .params("password", passwordStr)
                .params("repassword", passwordStr2);
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                SnackbarUtils.with(submitButton)
                        .setMessage("服务器错误!错误代码:" + e.getCode())
                        .showError();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    //解析
                    SimpleBean simpleBean = gson.fromJson(s, SimpleBean.class);
                    // The server message is shown for every parsed status before the status is
                    // checked.
                    SnackbarUtils.with(submitButton)
                            .setMessage(simpleBean.getMsg())
                            .show();
                    if (simpleBean.getStatus() == 1) {
                        // Success closes the screen through the shared transition helper, not a
                        // plain finish call.
                        TransitionUtils.finishWithTransition(activity);
                    } else if (simpleBean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(submitButton)
                            .setMessage("修改失败:" + e.getMessage())
                            .showError();
                }
            }
        });

    }
}
