package mg.dangjian.activity;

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

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

/**
 * Description:意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private EditText contentEdit;
    private Button submitButton;

    /**
     * Must run before setupBackButton in onCreate, because titleBar is only assigned here.
     */
    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        contentEdit = findViewById(R.id.et_content);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit: {
                // The text is trimmed, so input of only spaces counts as empty and no request is
                // sent.
                String text = contentEdit.getEditableText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    SnackbarUtils snackbar = SnackbarUtils.a(submitButton);
                    snackbar.a("请填写完整");
                    snackbar.a();
                } else {
                    // The wait dialog is shown before sending. Both callbacks call
                    // TipDialog.dismiss(), so it is cleared on error and on every response.
                    WaitDialog.show(activity, "请稍候...");
                    a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/index/fankui");
                    request.b("content", text);
                    ((c) request).a(new f<String>() {
                        @Override
                        public void a(ApiException e) {
                            e.printStackTrace();
                            SnackbarUtils snackbar = SnackbarUtils.a(titleBar);
                            snackbar.a("服务器错误!错误代码:" + e.getCode());
                            snackbar.b();
                            TipDialog.dismiss();
                        }

                        @Override
                        public void a(String s) {
                            try {
                                // Dismissed before parsing, so an exception below cannot leave it
                                // showing.
                                TipDialog.dismiss();
                                SimpleBean bean = gson.fromJson(s, SimpleBean.class);
                                // Status 1 shows the server's message and closes this screen.
                                // Status -1 routes to login and leaves this screen open.
                                if (bean.getStatus() == 1) {
                                    p.b(bean.getMsg());
                                    finish();
                                } else if (bean.getStatus() == -1) {
                                    p.b("身份信息已过期,请重新登录");
                                    i.a("login").a(activity);
                                } else {
                                    SnackbarUtils snackbar = SnackbarUtils.a(titleBar);
                                    snackbar.a(bean.getMsg());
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
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initViews();
        // Called after initViews, since titleBar is null until then.
        setupBackButton(titleBar, true);
        setStatusBarColor(R.color.white, true);
    }
}
