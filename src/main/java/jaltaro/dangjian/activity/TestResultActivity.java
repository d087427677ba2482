/*
 * Shows a finished test's result from intent extras and uploads it to the server as soon as the
 * screen is built. initView reads the id, the time used in seconds, the result, the title and the
 * answer string. It shows the time as minutes and seconds and the result both as a score and a
 * percentage, then posts these while a wait dialog is open. The callbacks close the dialog and
 * report success, expired login or the server's message. Each button closes the screen, either
 * with RESULT_OK or after handing a "finish_test" MessageEvent3 to the event bus.
 */
package jaltaro.dangjian.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chenenyu.router.i;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.a_2;
import com.zhouyou.http.request.d;

import org.greenrobot.eventbus.c;

import jaltaro.dangjian.R;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.widget.TitleBar;

public class TestResultActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText, achievementText, accuracyText, timeText;
    private Button cardButton, restartButton;
    private TitleBar titleBar;

    private void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleText = findViewById(R.id.tv_title);
        achievementText = findViewById(R.id.tv_achievement);
        accuracyText = findViewById(R.id.tv_accuracy);
        timeText = findViewById(R.id.tv_time);
        cardButton = findViewById(R.id.btn_card);
        cardButton.setOnClickListener(this);
        restartButton = findViewById(R.id.btn_restart);
        restartButton.setOnClickListener(this);
        Intent intent = getIntent();
        // Missing extras default to -1 and are both shown and uploaded as -1.
        int id = intent.getIntExtra("id", -1);
        int time = intent.getIntExtra("used_time", -1);
        int ac = intent.getIntExtra("result", -1);
        String title = intent.getStringExtra("title");
        String str = intent.getStringExtra("str");
        titleText.setText(title);
        // Integer division and remainder split the seconds: 125 gives 125/60 = 2 minutes and
        // 125%60 = 5 seconds.
        timeText.setText(time / 60 + "分" + time % 60 + "秒");
        achievementText.setText(ac + "");
        // The same value fills both fields, so a result of 80 reads "80" and "80%".
        accuracyText.setText(ac + "%");
        // Both callbacks close this dialog with TipDialog.dismiss().
        WaitDialog.show(activity, "请稍候...");
        // upload the score of this test
        a_2 request3 = com.zhouyou.http.a_2.d(AppConfig.baseUrl + "/api/zhuanti/jieguo");
        request3.b("id", id + "");
        request3.b("usertime", time + "");
        request3.b("fengshu", ac + "");
        // The answer string from the intent is sent unchanged.
        request3.b("user_answer", str);
        ((d) request3).a(new f<String>() {
            @Override
            public void a(ApiException e) {
                TipDialog.dismiss();
                e.printStackTrace();
                SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                snackbarUtils.a("服务器错误!错误代码:" + e.getCode());
                snackbarUtils.b();
            }

            @Override
            public void a(String s) {
                try {
                    // The dialog is dismissed before parsing, so it also closes when the parse
                    // below throws.
                    TipDialog.dismiss();
                    EmptyResultBean emptyResultBean = gson.fromJson(s, EmptyResultBean.class);
                    if (emptyResultBean.getCode() == 1) {
                        SnackbarUtils snackbarUtils = SnackbarUtils.a(titleText);
                        snackbarUtils.a("成绩已上传");
                        snackbarUtils.a();
                    } else {
                        // -1: login has expired
                        if (emptyResultBean.getCode() == -1) {
                            p.b("身份信息已过期,请重新登录");
                            i.a("login").a(activity);
                        } else {
                            SnackbarUtils snackbarUtils = SnackbarUtils.a(titleText);
                            snackbarUtils.a(emptyResultBean.getMsg());
                            snackbarUtils.a();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SnackbarUtils snackbarUtils = SnackbarUtils.a(titleBar);
                    snackbarUtils.a("服务器竟然出错了!");
                    snackbarUtils.b();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_card:
                // The activity that started this screen receives RESULT_OK and can act on the card
                // button.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.btn_restart:
                // The event goes out before finish(), so anything listening for "finish_test" is
                // notified as this screen closes.
                c.c().a(new MessageEvent3("finish_test"));
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_result);
        // initView must run before initTitleBarWithTitle, because it assigns titleBar.
        initView();
        initTitleBarWithTitle(titleBar, "答题报告");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }
}
