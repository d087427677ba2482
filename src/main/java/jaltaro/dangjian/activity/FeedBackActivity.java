/*
 * Collects feedback text and submits it as "content" to /api/index/fankui. onCreate inflates the
 * layout, runs initViews and styles the title bar. initViews registers this activity as the submit
 * button's click listener. onClick rejects empty input, shows a wait dialog and sends the request.
 * The String callback parses an EmptyResultBean: on code 1 it finishes the activity, on -1 it
 * passes "login" to the router, and otherwise it shows the server's message.
 */
package jaltaro.dangjian.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chenenyu.router.i;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.a_2;
import com.zhouyou.http.request.c;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.widget.TitleBar;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private EditText contentEditText;
    private Button submitButton;

    /**
     * Looks views up from the inflated layout, so it must run after setContentView, as onCreate
     * does.
     */
    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        contentEditText = findViewById(R.id.et_content);
        submitButton = findViewById(R.id.btn_submit);

        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit) {
            // The text is trimmed, so input made only of spaces counts as empty. It is rejected
            // with "请填写完整" before any request is sent.
            String content = contentEditText.getEditableText().toString().trim();
            if (TextUtils.isEmpty(content)) {
                SnackbarUtils snackbarUtils = SnackbarUtils.a(submitButton);
                snackbarUtils.a("请填写完整");
                snackbarUtils.a();
                return;
            }

            WaitDialog.show(activity, "请稍候...");
            a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/index/fankui");
            request.b("content", content);

            ((c) request).a(new f<String>() {
                @Override
                public void a(ApiException e) {
                    // On the ApiException path, the exception's code is included in the message,
                    // and TipDialog.dismiss() is called after it is shown.
                    e.printStackTrace();
                    SnackbarUtils utils = SnackbarUtils.a(titleBar);
                    utils.a("服务器错误!错误代码:" + e.getCode());
                    utils.b();
                    TipDialog.dismiss();
                }

                @Override
                public void a(String json) {
                    try {
                        // Called before parsing, so it runs even when the JSON fails to parse.
                        TipDialog.dismiss();
                        EmptyResultBean flowBean = gson.fromJson(json, EmptyResultBean.class);
                        // On code 1 the server message is shown and the activity closes. Other
                        // codes keep the activity open with the text still entered, so the user
                        // can submit again.
                        if (flowBean.getCode() == 1) {
                            p.b(flowBean.getMsg());
                            finish();
                        } else if (flowBean.getCode() == -1) {
                            p.b("身份信息已过期,请重新登录");
                            i.a("login").a(activity);
                        } else {
                            SnackbarUtils utils = SnackbarUtils.a(titleBar);
                            utils.a(flowBean.getMsg());
                            utils.a();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        SnackbarUtils utils = SnackbarUtils.a(titleBar);
                        utils.a("服务器竟然出错了!");
                        utils.b();
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initViews();
        initTitleBarStyle(titleBar, true);
        setStatusBarColor(R.color.white, true);
    }
}
