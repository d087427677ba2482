/*
 * Sends the user's feedback to the server. Tapping submit trims the text; if it is empty, a
 * snackbar asks the user to fill it in, otherwise a wait dialog is shown and a GET request carries
 * the text as "content". Both callbacks close the dialog. On status 1 the screen shows the
 * server's message and finishes, on -1 it sends the user to login, and otherwise it shows the
 * message in a snackbar.
 */
package mg.dangjian.activity;

import android.os.Bundle;
import com.chenenyu.router.annotation.Route;
import com.zhouyou.http.EasyHttp;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

/**
 * Description:意见反馈
 */
@Route("feed_back")
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private EditText contentEdit;
    private Button submitButton;

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        contentEdit = findViewById(R.id.et_content);
        submitButton = findViewById(R.id.btn_submit);
        // The activity itself is the click listener, and onClick tells buttons apart by their view
        // ID.
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit: {
                // The text is trimmed, so input made only of spaces counts as empty and is never
                // sent.
                String text = contentEdit.getEditableText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    SnackbarUtils.with(submitButton).setMessage("请填写完整").show();
                } else {
                    // The wait dialog is closed with TipDialog.dismiss in both callbacks, so it
                    // does not stay on screen after the reply or the error.
                    WaitDialog.show(activity, "请稍候...");
                    GetRequest request = EasyHttp.get(AppConfig.baseUrl + "/api/index/fankui");
                    request.params("content", text);
                    request.execute(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            e.printStackTrace();
                            SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                            TipDialog.dismiss();
                        }

                        @Override
                        public void onSuccess(String s) {
                            try {
                                // Closed before parsing, so the dialog also goes away if the reply
                                // cannot be parsed.
                                TipDialog.dismiss();
                                SimpleBean bean = gson.fromJson(s, SimpleBean.class);
                                if (bean.getStatus() == 1) {
                                    ToastUtils.showShort(bean.getMsg());
                                    // On success the screen closes after the toast, so the user
                                    // cannot send the same text twice from here.
                                    finish();
                                } else if (bean.getStatus() == -1) {
                                    ToastUtils.showShort("身份信息已过期,请重新登录");
                                    Router.build("login").go(activity);
                                } else {
                                    SnackbarUtils.with(titleBar).setMessage(bean.getMsg()).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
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
        // initViews must run first, because setupBackButton uses the titleBar it assigns.
        initViews();
        setupBackButton(titleBar, true);
        setStatusBarColor(R.color.white, true);
    }
}
