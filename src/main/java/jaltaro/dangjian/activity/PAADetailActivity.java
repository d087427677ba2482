/*
 * Shows one record's details and lets the user edit them; the record is identified by the intent's
 * "id" extra, and the "name" extra is used for display. initViews loads the record, fills the text
 * views and sets the start and end calendars. Tapping a text field stores its id in editingViewId
 * and opens a bottom edit popup; the edited text comes back as a MessageEvent2, and onMessageEvent
 * writes it into the view that matches editingViewId. Tapping a date opens a picker that sets the
 * matching Calendar. Submit checks every field, posts them with times in seconds, and finishes on
 * code 1.
 */
package jaltaro.dangjian.activity;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.zhouyou.http.request.c;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseBusActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.event.MessageEvent2;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.net.FPDetailBean;
import jaltaro.dangjian.widget.CustomEditTextBottomPopup;
import jaltaro.dangjian.widget.TitleBar;

public class PAADetailActivity extends BaseBusActivity implements View.OnClickListener {

    private Button submitButton;
    private TextView nameView, addressView, populationView,
            planView, startTimeView, endTimeView, resultView, reasonView;
    private TitleBar titleBar;
    /**
     * Both date fields share this one field; each tap replaces it with a new dialog.
     */
    DatePickerDialog datePickerDialog;
    /**
     * These hold the chosen dates and are null until loaded or picked. Submit refuses to send
     * while either one is null.
     */
    Calendar startTime, endTime;
    /**
     * Formats loaded times in the same year-month-day form that the pickers build by hand.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    String name;
    /**
     * Taken from the "id" extra, or -1 if it is missing. It is sent as text in both requests and
     * passed to the log action.
     */
    int recordId;
    /**
     * Id of the field whose popup was opened last, which decides where the next MessageEvent2 text
     * goes. A later tap on another field overwrites it.
     */
    int editingViewId;
    /**
     * Captured once in initViews; both pickers open on this date, not on the date currently
     * chosen.
     */
    Calendar today;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                //提交修改
                String addressStr = addressView.getText().toString().trim();
                String reasonStr = reasonView.getText().toString().trim();
                String planStr = planView.getText().toString().trim();
                String populationStr = populationView.getText().toString().trim();
                String resultStr = resultView.getText().toString().trim();
                // Each text field is trimmed, so text made only of spaces counts as empty. After a
                // successful load both calendars are set, so usually only empty text fields can
                // block a submit.
                if (TextUtils.isEmpty(addressStr) || TextUtils.isEmpty(reasonStr) || startTime == null
                        || endTime == null || TextUtils.isEmpty(planStr) || TextUtils.isEmpty(populationStr)
                        || TextUtils.isEmpty(resultStr)) {
                    SnackbarUtils u = SnackbarUtils.a(titleBar);
                    u.a("请填写完整");
                    u.a();
                } else {
                    WaitDialog.show(activity, "请稍候...");

                    a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/jingzhunfupin/editfupin");
                    request.b("id", recordId + "");
                    request.b("dizhi", addressStr);
                    request.b("yuanyin", reasonStr);
                    request.b("jihua", planStr);
                    // Times are sent as whole seconds: 1,600,000,000,500 ms becomes "1600000000",
                    // because integer division drops the milliseconds.
                    request.b("bgtime", startTime.getTimeInMillis() / 1000 + "");
                    request.b("endtime", endTime.getTimeInMillis() / 1000 + "");
                    request.b("renshu", populationStr);
                    request.b("xiaoguo", resultStr);

                    ((c) request).a(new f<String>() {
                        @Override
                        public void a(ApiException e) {
                            // The failure path dismisses the dialog after its message; the success
                            // path dismisses it before parsing, so a parse failure also leaves the
                            // dialog closed.
                            e.printStackTrace();
                            SnackbarUtils u = SnackbarUtils.a(titleBar);
                            u.a("服务器错误!错误代码:" + e.getCode());
                            u.b();
                            TipDialog.dismiss();
                        }

                        @Override
                        public void a(String response) {
                            try {
                                TipDialog.dismiss();
                                EmptyResultBean resultBean = PAADetailActivity.this.gson.fromJson(response, EmptyResultBean.class);
                                if (resultBean.getCode() == 1) {
                                    p.b("成功");
                                    // Finishing on code 1 returns to the previous screen; any
                                    // other code keeps the form open for another try.
                                    finish();
                                } else if (resultBean.getCode() == -1) {
                                    p.b("身份信息已过期,请重新登录");
                                    i.a("login").a(activity);
                                } else {
                                    SnackbarUtils u = SnackbarUtils.a(titleBar);
                                    u.a(resultBean.getMsg());
                                    u.a();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                SnackbarUtils u = SnackbarUtils.a(titleBar);
                                u.a("服务器竟然出错了!");
                                u.b();
                            }

                        }
                    });
                }
                break;
            case R.id.tv_start_time:
                // The picker starts on today. Its month is 0-based, so month 2 and day 5 show as
                // 3月5日. The new Calendar keeps the current time of day from getInstance, and that
                // time goes into the submitted seconds.
                datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        startTimeView.setText(year + "年" + (month + 1) + "月" + dayOfMonth + "日");
                        startTime = Calendar.getInstance();
                        startTime.set(year, month, dayOfMonth);
                    }
                }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
                datePickerDialog.show();
                break;
            case R.id.tv_end_time:
                // Mirrors the start picker, but writes endTimeView and endTime.
                datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        endTimeView.setText(year + "年" + (month + 1) + "月" + dayOfMonth + "日");
                        endTime = Calendar.getInstance();
                        endTime.set(year, month, dayOfMonth);
                    }
                }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE));
                datePickerDialog.show();
                break;
            case R.id.tv_reason:
            case R.id.tv_plan:
            case R.id.tv_population:
            case R.id.tv_result:
            case R.id.tv_address:
                // Recorded before the popup opens so that onMessageEvent knows which view gets the
                // edited text.
                editingViewId = v.getId();
                com.lxj.xpopup.a_2.a_3 builder = new com.lxj.xpopup.a_2.a_3(activity);
                builder.a(true);
                CustomEditTextBottomPopup textBottomPopup = new CustomEditTextBottomPopup(activity);
                builder.a(textBottomPopup);
                textBottomPopup.show();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paa_detail);
        initViews();
        initTitleBarWithTitle(titleBar, "扶贫档案");
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

    /**
     * Runs on the main thread because it changes views. The target view depends only on the
     * editingViewId set by the last tap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent2 event) {
        switch (editingViewId) {
            case R.id.tv_name:
                nameView.setText(event.getMessage());
                break;
            case R.id.tv_address:
                addressView.setText(event.getMessage());
                break;
            case R.id.tv_population:
                populationView.setText(event.getMessage());
                break;
            case R.id.tv_plan:
                planView.setText(event.getMessage());
                break;
            case R.id.tv_reason:
                reasonView.setText(event.getMessage());
                break;
            case R.id.tv_result:
                resultView.setText(event.getMessage());
                break;
            default:
                break;
        }
    }

    /**
     * Adds a white text action to the title bar; it passes recordId under "id" with the key
     * "poverty_log".
     */
    private void setupTitleMenu() {
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.addAction(new TitleBar.TextAction("日志") {
            @Override
            public void performAction(View view) {
                i.a("poverty_log")
                        .a("id", recordId)
                        .a(activity);
            }
        });
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        nameView = findViewById(R.id.tv_name);
        addressView = findViewById(R.id.tv_address);
        addressView.setOnClickListener(this);
        populationView = findViewById(R.id.tv_population);
        populationView.setOnClickListener(this);
        planView = findViewById(R.id.tv_plan);
        planView.setOnClickListener(this);
        startTimeView = findViewById(R.id.tv_start_time);
        startTimeView.setOnClickListener(this);
        endTimeView = findViewById(R.id.tv_end_time);
        endTimeView.setOnClickListener(this);
        resultView = findViewById(R.id.tv_result);
        resultView.setOnClickListener(this);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        reasonView = findViewById(R.id.tv_reason);
        reasonView.setOnClickListener(this);
        today = Calendar.getInstance();

        // Both extras are read before the request, because recordId is one of its parameters.
        name = getIntent().getStringExtra("name");
        recordId = getIntent().getIntExtra("id", -1);

        nameView.setText(name);
        a_2 request = com.zhouyou.http.a_2.c(AppConfig.baseUrl + "/api/jingzhunfupin/detail");
        request.b("id", recordId + "");
        ((c) request).a(new f<String>() {
                    @Override
                    public void a(ApiException e) {
                        e.printStackTrace();
                        SnackbarUtils u = SnackbarUtils.a(titleBar);
                        u.a("服务器错误!错误代码:" + e.getCode());
                        u.b();
                    }

                    @Override
                    public void a(String response) {
                        try {
                            FPDetailBean resultBean = PAADetailActivity.this.gson.fromJson(response, FPDetailBean.class);
                            if (resultBean.getCode() == 1) {
                                // Only non-empty server values replace a view's text, so empty
                                // fields keep whatever text the layout already shows.
                                if (!TextUtils.isEmpty(resultBean.getData().getAddress())) {
                                    addressView.setText(resultBean.getData().getAddress());
                                }
                                if (!TextUtils.isEmpty(resultBean.getData().getReason())) {
                                    reasonView.setText(resultBean.getData().getReason());
                                }
                                if (!TextUtils.isEmpty(resultBean.getData().getPlan())) {
                                    planView.setText(resultBean.getData().getPlan());
                                }
                                if (!TextUtils.isEmpty(resultBean.getData().getPopulation())) {
                                    populationView.setText(resultBean.getData().getPopulation());
                                }
                                if (!TextUtils.isEmpty(resultBean.getData().getResult())) {
                                    resultView.setText(resultBean.getData().getResult());
                                }
                                startTime = Calendar.getInstance();
                                endTime = Calendar.getInstance();
                                // The server gives seconds; multiplying by 1000L in long
                                // arithmetic turns them into milliseconds, so this variable holds
                                // milliseconds despite its name: 1600000000 becomes 1600000000000.
                                long startTimeSeconds = resultBean.getData().getStartTime() * 1000L;
                                long endTimeSeconds = resultBean.getData().getEndTime() * 1000L;
                                startTime.setTimeInMillis(startTimeSeconds);
                                endTime.setTimeInMillis(endTimeSeconds);
                                startTimeView.setText(dateFormat.format(new Date(startTimeSeconds)));
                                endTimeView.setText(dateFormat.format(new Date(endTimeSeconds)));
                            } else if (resultBean.getCode() == -1) {
                                p.b("身份信息已过期,请重新登录");
                                i.a("login").a(activity);
                            } else {
                                SnackbarUtils u = SnackbarUtils.a(titleBar);
                                // This path reads getMessage, whereas the submit callback reads
                                // getMsg on its own bean.
                                u.a(resultBean.getMessage());
                                u.a();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils u = SnackbarUtils.a(titleBar);
                            u.a("服务器竟然出错了!");
                            u.b();
                        }
                    }
                });

        // The log action needs only recordId, which is already set at this point.
        setupTitleMenu();
    }
}
