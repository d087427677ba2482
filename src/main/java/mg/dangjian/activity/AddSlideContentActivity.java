/*
 * One screen serves two posting forms, chosen by the intent extra "type": 101 sends a report with
 * a title and content, and 102 sends a pledge with an item, measures and an end date. initViews
 * relabels the two shared text pairs and sets the title bar for each type. On submit, the fields
 * are validated, then checked for sensitive words, and then a GET request goes to an endpoint
 * whose path suffix depends on the type. Both branches handle the reply status in the same way.
 * Any other type value keeps the default labels, sets no title bar text, and makes submit do
 * nothing.
 */
package mg.dangjian.activity;

import android.app.DatePickerDialog;
import com.zhouyou.http.EasyHttp;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.chenenyu.router.annotation.Route;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import java.util.Calendar;

import mg.dangjian.R;
import mg.dangjian.base.BaseActivity;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.utils.ClickUtils;
import mg.dangjian.widget.TitleBar;

/**
 * 发表汇报(type 101)或发表承诺(type 102)
 */

@Route("add_slide_content")
public class AddSlideContentActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView titleView1;
    private TextView textView1;
    private EditText contentEdit1;
    private TextView titleView2;
    private TextView textView2;
    private EditText contentEdit2;
    private TextView timeLabel;
    private TextView timeView;
    private Button submitButton;

    /**
     * Read once in initViews with -1 as the default; only 101 and 102 have branches, both in
     * initViews and in onClick.
     */
    int type;
    DatePickerDialog datePickerDialog;
    /**
     * Captured once in initViews, so every time the picker opens it starts at the date when the
     * screen was created, not at the date picked earlier.
     */
    Calendar currentCalendar;
    /**
     * Stays null until a date is picked; the 102 branch refuses to submit while it is null.
     */
    Calendar selectedDate;

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        titleView1 = findViewById(R.id.tv_title1);
        textView1 = findViewById(R.id.tv_text1);
        contentEdit1 = findViewById(R.id.et_content1);
        titleView2 = findViewById(R.id.tv_title2);
        textView2 = findViewById(R.id.tv_text2);
        contentEdit2 = findViewById(R.id.et_content2);
        timeLabel = findViewById(R.id.textView57);
        timeView = findViewById(R.id.tv_time);
        timeView.setOnClickListener(this);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        type = getIntent().getIntExtra("type", -1);
        switch (type) {

            case 101:
                // Reports have no deadline, so the date label and value are hidden for type 101.
                timeLabel.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
                initTitleBarWithTitle(titleBar, "发表汇报");
                break;
            case 102:
                // The pledge form reuses the two title/text/input groups with new labels and keeps
                // the date row visible.
                titleView1.setText("承诺事项");
                textView1.setText("请记录您的承诺事项");
                titleView2.setText("践诺措施");
                textView2.setText("请记录您的践诺措施");
                initTitleBarWithTitle(titleBar, "发表承诺");
                break;

        }

        currentCalendar = Calendar.getInstance();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The first input becomes "title" for reports and "shixiang" for pledges; the
                // second becomes "content" or "cuoshi".
                final String title = contentEdit1.getEditableText().toString().trim();
                final String content = contentEdit2.getEditableText().toString().trim();
                switch (type) {
                    case 101:
                        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                            SnackbarUtils.with(submitButton).setMessage("请将信息填写完整").show();
                        } else if (ClickUtils.containsSensitive(new String[]{title, content})) {
                            ToastUtils.showLong("含有敏感内容，请修改后再提交");
                        } else {
                            //发布提交
                            WaitDialog.show(activity, "请稍候...");
                            // Replacing "$active" gives the path "/api/huibaoandcn/addhuibao"
                            // after baseUrl, sent as a GET with query parameters.
                            GetRequest requestBuilder = EasyHttp.get(AppConfig.baseUrl + "/api/huibaoandcn/add$active".replace("$active", "huibao"));
                            requestBuilder.params("title", title);
                            requestBuilder.params("content", content);
                            requestBuilder.execute(new SimpleCallBack<String>() {
                                @Override
                                public void onError(ApiException e) {
                                    TipDialog.dismiss();
                                    e.printStackTrace();
                                    SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                                }

                                @Override
                                public void onSuccess(String s) {
                                    TipDialog.dismiss();
                                    try {
                                        // Status 1 finishes with RESULT_OK, -1 routes to login,
                                        // and any other status shows msg. A parse failure, or a
                                        // null bean from an empty body, shows a generic error
                                        // instead.
                                        SimpleBean bean = gson.fromJson(s, SimpleBean.class);
                                        if (bean.getStatus() == 1) {
                                            ToastUtils.showShort("发布完成");
                                            setResult(RESULT_OK);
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
                        break;
                    case 102:
                        if (selectedDate == null || TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
                            SnackbarUtils.with(submitButton).setMessage("请将信息填写完整").show();
                        } else if (ClickUtils.containsSensitive(new String[]{title, content})) {
                            ToastUtils.showLong("含有敏感内容，请修改后再提交");
                        } else {
                            //发布提交
                            GetRequest requestBuilder = EasyHttp.get(AppConfig.baseUrl + "/api/huibaoandcn/add$active".replace("$active", "chengnuo"));
                            requestBuilder.params("shixiang", title);
                            requestBuilder.params("cuoshi", content);
                            // Sends the end date as whole epoch seconds using integer division, so
                            // a millisecond value of 1700000000999 is sent as "1700000000".
                            requestBuilder.params("endtime", "" + (selectedDate.getTimeInMillis() / 1000L));
                            requestBuilder.execute(new SimpleCallBack<String>() {
                                @Override
                                public void onError(ApiException e) {
                                    e.printStackTrace();
                                    SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                                }

                                @Override
                                public void onSuccess(String s) {
                                    try {
                                        SimpleBean bean = gson.fromJson(s, SimpleBean.class);
                                        if (bean.getStatus() == 1) {
                                            ToastUtils.showShort("发布完成");
                                            setResult(RESULT_OK);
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
                        break;
                }
                break;
            case R.id.tv_time:
                // A new dialog is built on each tap and replaces the field.
                datePickerDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // DatePicker months are zero-based, so a callback month of 2 is shown as
                        // 3月.
                        timeView.setText(year + "年" + (month + 1) + "月" + day + "日");
                        selectedDate = Calendar.getInstance();
                        // Only the year, month and day are set, so the time of day is left at the
                        // moment the date was picked, and that time carries into the submitted
                        // seconds.
                        selectedDate.set(year, month, day);
                    }
                }, currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DATE));
                datePickerDialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, which looks up every view and applies the
        // labels for the type.
        setContentView(R.layout.activity_add_slide_content);
        initViews();
        setStatusBarColor(R.color.colorPrimaryDark, false);
    }

}
