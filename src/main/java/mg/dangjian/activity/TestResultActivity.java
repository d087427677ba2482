/*
 * Shows the score report for a finished test and uploads it. initViews reads id, used_time,
 * result, title and str from the launching Intent and fills the text views. It then POSTs these
 * values to the jieguo endpoint behind a wait dialog, reports the outcome in a snackbar, and opens
 * login on status -1. Both buttons close the screen: one returns RESULT_OK to the caller, and the
 * other first posts a finish_test event on the default EventBus.
 */
package mg.dangjian.activity;

import com.chenenyu.router.annotation.Route;
import android.content.Intent;
import com.zhouyou.http.EasyHttp;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.PostRequest;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.TitleBar;

import org.greenrobot.eventbus.EventBus;

@Route("test_result")
public class TestResultActivity extends BaseActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private TextView titleView;
    private TextView achievementView;
    private TextView accuracyView;
    private TextView timeView;
    private Button cardButton;
    private Button restartButton;

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleView = findViewById(R.id.tv_title);
        achievementView = findViewById(R.id.tv_achievement);
        accuracyView = findViewById(R.id.tv_accuracy);
        timeView = findViewById(R.id.tv_time);
        cardButton = findViewById(R.id.btn_card);
        cardButton.setOnClickListener(this);
        restartButton = findViewById(R.id.btn_restart);
        restartButton.setOnClickListener(this);

        Intent intent = getIntent();
        // Extras that are missing default to -1 and are sent to the server unchanged.
        int id = intent.getIntExtra("id", -1);
        int used_time = intent.getIntExtra("used_time", -1);
        int result = intent.getIntExtra("result", -1);
        String title = intent.getStringExtra("title");
        String str = intent.getStringExtra("str");
        titleView.setText(title);
        // Seconds are split into minutes and the remainder: 125 gives 2分5秒.
        timeView.setText((used_time / 60) + "分" + (used_time % 60) + "秒");
        achievementView.setText("" + result);
        // The same result value is shown both as the score and as the percentage.
        accuracyView.setText(result + "%");
        WaitDialog.show(activity,"请稍候...");
        PostRequest request = EasyHttp.post(AppConfig.baseUrl + "/api/zhuanti/jieguo");
        request.params("id", "" + id);
        request.params("usertime", "" + used_time);
        request.params("fengshu", "" + result);
        // str is passed through as the user_answer parameter without parsing.
        request.params("user_answer", str);
        request.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                // Closes the wait dialog opened above before the error is reported.
                TipDialog.dismiss();
                e.printStackTrace();
                SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    // The dialog is dismissed before parsing, so it closes even if fromJson
                    // throws.
                    TipDialog.dismiss();
                    SimpleBean bean = gson.fromJson(s, SimpleBean.class);
                    if (bean.getStatus() == 1) {
                        SnackbarUtils.with(titleView).setMessage("成绩已上传").show();
                    } else if (bean.getStatus() == -1) {
                        ToastUtils.showShort("身份信息已过期,请重新登录");
                        Router.build("login").go(activity);
                    } else {
                        SnackbarUtils.with(titleView).setMessage(bean.getMsg()).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_card:
                // Closes with RESULT_OK so that an activity which started this one for a result
                // can react to it.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btn_restart:
                // Subscribers to MessageEvent receive "finish_test"; this screen then closes
                // without setting a result.
                EventBus.getDefault().post(new MessageEvent("finish_test"));
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is inflated before initViews, which looks up the views and starts the upload;
        // titleBar is assigned there, so the title setup comes after it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_result);
        initViews();
        initTitleBarWithTitle(titleBar, "答题报告");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }
}
