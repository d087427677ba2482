/*
 * Posts one of two kinds of two-field entry, chosen by the intent's "type" extra. Type 101 sends a
 * report with a title and content; type 102 sends a pledge with an item, measures and a picked
 * deadline. initViews adapts the labels and title bar to the type and records today as the date
 * picker's starting day. The date callback stores deadline, which type 102 requires on submit. Any
 * other type value leaves the layout's default labels, sets no title and makes submit do nothing.
 */
package jaltaro.dangjian.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.p;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.a_2;
import com.zhouyou.http.request.c;

import java.util.Calendar;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseActivity;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.EmptyResultBean;
import jaltaro.dangjian.utils.DateUtils;
import jaltaro.dangjian.widget.TitleBar;

public class AddSlideContentActivity extends BaseActivity
        implements View.OnClickListener {
    private TitleBar titleBar;
    private TextView firstTitleView;
    private TextView firstTextView;
    private EditText firstEditText;
    private TextView secondTitleView;
    private TextView secondTextView;
    private EditText secondEditText;
    private TextView timeLabelView;
    private TextView timeView;
    private Button submitBtn;
    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        firstTitleView = findViewById(R.id.tv_title1);
        firstTextView = findViewById(R.id.tv_text1);
        firstEditText = findViewById(R.id.et_content1);
        secondTitleView = findViewById(R.id.tv_title2);
        secondTextView = findViewById(R.id.tv_text2);
        secondEditText = findViewById(R.id.et_content2);
        timeLabelView = findViewById(R.id.textView57);
        timeView = findViewById(R.id.tv_time);
        timeView.setOnClickListener(this);
        submitBtn = findViewById(R.id.btn_submit);
        submitBtn.setOnClickListener(this);
        // Defaults to -1 when the extra is absent, which matches neither case below or on submit.
        contentType = getIntent().getIntExtra("type",-1);
        switch (contentType){
            case 101:
                // Reports carry no deadline, so the date row is hidden and case 101 on submit
                // never reads deadline.
                timeLabelView.setVisibility(View.GONE);
                timeView.setVisibility(View.GONE);
                initTitleBarWithTitle(titleBar,"发表汇报");
                break;
            case 102:
                firstTitleView.setText("承诺事项");
                firstTextView.setText("请记录您的承诺事项");
                secondTitleView.setText("践诺措施");
                secondTextView.setText("请记录您的践诺措施");
                initTitleBarWithTitle(titleBar,"发表承诺");
                break;
        }
        // Read once here, so the date picker always opens on this day rather than on a previously
        // picked deadline.
        today = Calendar.getInstance();
    }

    DatePickerDialog datePicker;
    /**
     * deadline stays null until a date is picked, and case 102 on submit treats null as an
     * incomplete form.
     */
    Calendar today,deadline;
    int contentType;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_time:
                datePicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are 0-based, so month 0 is shown as 1.
                        timeView.setText(year+"年"+(month+1)+"月"+dayOfMonth+"日");
                        //此处得到选择的时间，可以进行你想要的操作
                        deadline = Calendar.getInstance();
                        // This set call keeps the hour, minute and second from getInstance, so the
                        // deadline carries the time of day the date was picked.
                        deadline.set(year,month,dayOfMonth);


                    }
                }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));//后面三个参数为显示dialog时默认的日期，月份从0开始，0-11对应1-12个月
                datePicker.show();
                break;
            case R.id.btn_submit:
                // For type 102 the first field holds the pledged item and the second the measures,
                // sent as "shixiang" and "cuoshi".
                final String title0 = firstEditText.getEditableText().toString().trim();
                final String content0 = secondEditText.getEditableText().toString().trim();
                switch (contentType){
                    case 101:
                        if(TextUtils.isEmpty(title0)||TextUtils.isEmpty(content0)){
                            com.blankj.utilcode.util.SnackbarUtils.a(submitBtn).a("请将信息填写完整").a();
                            return;
                        }
                        // Both trimmed fields are checked together. A positive result stops
                        // submission before any request is made.
                        if (DateUtils.containsSensitiveWords(new String[]{title0, content0})) {
                            p.a("含有敏感内容，请修改后再提交");
                            return;
                        }
                        WaitDialog.show(activity,"请稍候...");
                        // Replacing "$active" turns the path into "/api/huibaoandcn/addhuibao".
                        com.zhouyou.http.request.a_2 request2 =
                                EasyHttp
                                        .c(AppConfig.BASE_URL + "/api/huibaoandcn/add$active".replace("$active","huibao"))
                                        .b("title", title0)
                                        .b("content", content0);
                        ((c)request2)
                                .a(new f<String>() {

                                    @Override
                                    public void a(ApiException e) {
                                        TipDialog.dismiss();
                                        e.printStackTrace();
                                        SnackbarUtils.a(titleBar).a("服务器错误!错误代码:" + e.getCode()).b();
                                    }
                                    @Override
                                    public void a(String s) {
                                        TipDialog.dismiss();
                                        try {
                                            // Code 1 finishes with RESULT_OK, -1 routes to
                                            // "login", and any other code shows the server's
                                            // message. An unparsable response falls into the
                                            // catch.
                                            EmptyResultBean bean = gson.fromJson(s, EmptyResultBean.class);
                                            if (bean.getCode() == 1) {

                                                p.b("发布完成");
                                                setResult(RESULT_OK);
                                                finish();
                                            } else if(bean.getCode()==-1){
                                                p.b("身份信息已过期,请重新登录");
                                                Router.build("login").a(activity);
                                            }else {
                                                SnackbarUtils.a(titleBar).a(bean.getMsg()).a();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            SnackbarUtils.a(titleBar).a("服务器竟然出错了!").b();
                                        }
                                    }
                                });
                        break;
                    case 102:
                        // deadline is tested first, so a missing date gets the same message as an
                        // empty field.
                        if(deadline==null||TextUtils.isEmpty(title0)||TextUtils.isEmpty(content0)){
                            com.blankj.utilcode.util.SnackbarUtils.a(submitBtn).a("请将信息填写完整").a();
                            return;
                        }
                        if (DateUtils.containsSensitiveWords(new String[]{title0, content0})) {
                            p.a("含有敏感内容，请修改后再提交");
                            return;
                        }
                        com.zhouyou.http.request.a_2 request3 = EasyHttp
                                .c(AppConfig.BASE_URL + "/api/huibaoandcn/add$active".replace("$active","chengnuo"))
                                .b("shixiang", title0)
                                .b("cuoshi", content0)
                                .b("endtime", deadline.getTimeInMillis() / 1000 + "");
                        ((c)request3)
                                .a(new f<String>() {

                                    @Override
                                    public void a(ApiException e) {
                                        e.printStackTrace();
                                        SnackbarUtils.a(titleBar).a("服务器错误!错误代码:" + e.getCode()).b();
                                    }
                                    @Override
                                    public void a(String s) {
                                        try {
                                            EmptyResultBean bean = gson.fromJson(s, EmptyResultBean.class);
                                            if (bean.getCode() == 1) {

                                                p.b("发布完成");
                                                setResult(RESULT_OK);
                                                finish();
                                            } else if(bean.getCode()==-1){
                                                p.b("身份信息已过期,请重新登录");
                                                Router.build("login").a(activity);
                                            }else {
                                                SnackbarUtils.a(titleBar).a(bean.getMsg()).a();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            SnackbarUtils.a(titleBar).a("服务器竟然出错了!").b();
                                        }
                                    }
                                });
                        break;

                }

                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_slide_content);
        // initViews already sets the title bar for both known types, so no title call follows
        // here.
        initViews();

        setStatusBarColor(R.color.colorPrimaryDark,false);
    }
}
