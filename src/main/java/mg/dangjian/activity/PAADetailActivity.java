/*
 * Edits one poverty-alleviation record, identified by the "id" and "name" intent extras. initViews
 * wires the fields, requests the record, fills any non-empty text fields and converts the server's
 * second-based start and end times into Calendars. Tapping a text field remembers its id and opens
 * a bottom edit popup; the text comes back as an EditEvent, which onMessageEvent writes into the
 * remembered field. Tapping a date opens a picker that sets the matching Calendar. Submit checks
 * that every field is filled, posts the values with times in seconds, and closes the screen on
 * status 1.
 */
package mg.dangjian.activity;

import android.app.DatePickerDialog;
import com.chenenyu.router.annotation.Route;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SnackbarUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.lxj.xpopup.XPopup;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import mg.dangjian.R;
import mg.dangjian.base.BaseBusActivity;
import mg.dangjian.model.EditEvent;
import mg.dangjian.net.PAADetailBean;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;
import mg.dangjian.widget.CustomEditTextBottomPopup;
import mg.dangjian.widget.TitleBar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route("paa_detail")
public class PAADetailActivity extends BaseBusActivity implements View.OnClickListener {
    private TitleBar titleBar;
    private TextView nameText;
    private TextView addressText;
    private TextView populationText;
    private TextView planText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView resultText;
    private Button submitButton;
    private TextView reasonText;
    DatePickerDialog datePicker;
    /**
     * View id of the text field whose popup is open; onMessageEvent uses it to decide which field
     * receives the edited text.
     */
    int selectedFieldId;
    /**
     * Captured once in initViews; both date pickers open on this day rather than on the currently
     * chosen date.
     */
    Calendar today;
    /**
     * Null until the record loads or the user picks a date, and submit is refused while either
     * time is null.
     */
    Calendar startTime;
    Calendar endTime;
    /**
     * Used only for the times loaded from the server, with zero-padded month and day; picked dates
     * are formatted by hand in the picker callbacks.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * -1 when the intent has no "id" extra; it is sent as text in both the detail and the save
     * requests.
     */
    int recordId;
    String name;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_address:
            case R.id.tv_population:
            case R.id.tv_reason:
            case R.id.tv_plan:
            case R.id.tv_result:
                // Must be stored before the popup opens, because the popup's result arrives later
                // as an event that carries no field id.
                selectedFieldId = v.getId();
                XPopup.Builder builder = new XPopup.Builder(activity);
                builder.autoOpenSoftInput(true);
                CustomEditTextBottomPopup customEditTextBottomPopup=new CustomEditTextBottomPopup(activity);
                builder.asCustom(customEditTextBottomPopup);
                customEditTextBottomPopup.show();
                break;
            case R.id.tv_start_time:
                datePicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months are zero-based, so month 0 is shown as "1月".
                        startTimeText.setText(year + "年" + (month + 1) + "月" + dayOfMonth + "日");
                        // A fresh instance keeps the current time of day; only year, month and day
                        // are replaced by the picked values.
                        startTime = Calendar.getInstance();
                        startTime.set(year, month, dayOfMonth);

                    }
                }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                datePicker.show();
                break;
            case R.id.tv_end_time:
                datePicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        endTimeText.setText(year + "年" + (month + 1) + "月" + dayOfMonth + "日");
                        endTime = Calendar.getInstance();
                        endTime.set(year, month, dayOfMonth);
                    }
                }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                datePicker.show();
                break;
            case R.id.btn_submit:
                String address = addressText.getText().toString().trim();
                String reason = reasonText.getText().toString().trim();
                String plan = planText.getText().toString().trim();
                String population = populationText.getText().toString().trim();
                String result = resultText.getText().toString().trim();
                // All five text fields must be non-empty after trimming and both dates must be
                // set; otherwise only a snackbar is shown and nothing is sent.
                if (TextUtils.isEmpty(address) ||
                        TextUtils.isEmpty(reason) ||
                        startTime == null ||
                        endTime == null ||
                        TextUtils.isEmpty(plan) ||
                        TextUtils.isEmpty(population) ||
                        TextUtils.isEmpty(result)
                ) {
                    SnackbarUtils.with(titleBar).setMessage("请填写完整").show();
                } else {
                    WaitDialog.show(activity, "请稍候...");
                    EasyHttp.post(AppConfig.baseUrl + "/api/jingzhunfupin/editfupin")
                            .params("id", "" + recordId)
                            .params("dizhi", address)
                            .params("yuanyin", reason)
                            .params("jihua", plan)
                            .params("bgtime", "" + startTime.getTimeInMillis()/1000L)
                            .params("endtime", "" + endTime.getTimeInMillis()/1000L)
                            .params("renshu", population)
                            .params("xiaoguo", result)
                            .execute(new SimpleCallBack<String>() {
                                @Override
                                public void onError(ApiException e) {
                                    e.printStackTrace();
                                    SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                                    TipDialog.dismiss();
                                }

                                @Override
                                public void onSuccess(String s) {
                                    try {
                                        // Runs before parsing, so it happens even when gson throws
                                        // and the catch block shows the error.
                                        TipDialog.dismiss();
                                        SimpleBean base = gson.fromJson(s, SimpleBean.class);
                                        if (base.getStatus() == 1) {
                                            ToastUtils.showShort("成功");
                                            // Closing on success returns to the previous screen;
                                            // on other statuses the form stays open with the
                                            // entered values.
                                            finish();
                                        } else if (base.getStatus() == -1) {
                                            ToastUtils.showShort("身份信息已过期,请重新登录");
                                            Router.build("login").go(activity);
                                        } else {
                                            SnackbarUtils.with(titleBar).setMessage(base.getMsg()).show();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                                    }
                                }
                            });
                }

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
     * Delivered on the main thread, so views can be updated directly. The edited text goes to
     * whichever field selectedFieldId names, and ids not listed leave every field unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EditEvent message) {
        switch (selectedFieldId) {
            case R.id.tv_name:
                nameText.setText(message.getMessage());
                break;
            case R.id.tv_address:
                addressText.setText(message.getMessage());
                break;
            case R.id.tv_population:
                populationText.setText(message.getMessage());
                break;
            case R.id.tv_reason:
                reasonText.setText(message.getMessage());
                break;
            case R.id.tv_plan:
                planText.setText(message.getMessage());
                break;
            case R.id.tv_result:
                resultText.setText(message.getMessage());
                break;
            default:
                break;
        }

    }

    /**
     * Adds a white "日志" action to the title bar that opens the record's log screen with the same
     * recordId.
     */
    private void addLogAction() {
        titleBar.setActionTextColor(Color.WHITE);
        titleBar.addAction(
                new TitleBar.TextAction("日志") {
                    @Override
                    public void performAction(View view) {
                        Router.build("poverty_log")
                                .with("id", recordId)
                                .go(activity);
                    }
                });
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        nameText = findViewById(R.id.tv_name);
        addressText = findViewById(R.id.tv_address);
        addressText.setOnClickListener(this);
        populationText = findViewById(R.id.tv_population);
        populationText.setOnClickListener(this);
        planText = findViewById(R.id.tv_plan);
        planText.setOnClickListener(this);
        startTimeText = findViewById(R.id.tv_start_time);
        startTimeText.setOnClickListener(this);
        endTimeText = findViewById(R.id.tv_end_time);
        endTimeText.setOnClickListener(this);
        resultText = findViewById(R.id.tv_result);
        resultText.setOnClickListener(this);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);

        reasonText = findViewById(R.id.tv_reason);
        reasonText.setOnClickListener(this);


        // Must be set before any date field can be tapped, because both picker handlers read it
        // for their starting date.
        today = Calendar.getInstance();

        name = getIntent().getStringExtra("name");
        recordId = getIntent().getIntExtra("id", -1);

        nameText.setText(name);

        // Loads the stored record; until it answers, the fields keep their layout defaults and
        // both times stay null.
        EasyHttp.post(AppConfig.baseUrl + "/api/jingzhunfupin/detail")
                .params("id", "" + recordId)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        e.printStackTrace();
                        SnackbarUtils.with(titleBar).setMessage("服务器错误!错误代码:" + e.getCode()).showError();
                    }

                    @Override
                    public void onSuccess(String s) {
                        try {
                            PAADetailBean base = gson.fromJson(s, PAADetailBean.class);
                            if (base.getStatus() == 1) {
                                // Each field is overwritten only when the server value is
                                // non-empty, so empty values leave the layout's text in place.
                                if (!TextUtils.isEmpty(base.getData().getDizhi())) {
                                    addressText.setText(base.getData().getDizhi());

                                }
                                if (!TextUtils.isEmpty(base.getData().getYuanyin())) {
                                    reasonText.setText(base.getData().getYuanyin());
                                }
                                if (!TextUtils.isEmpty(base.getData().getJihua())) {
                                    planText.setText(base.getData().getJihua());
                                }
                                if (!TextUtils.isEmpty(base.getData().getRenshu())) {
                                    populationText.setText(base.getData().getRenshu());
                                }
                                if (!TextUtils.isEmpty(base.getData().getXiaoguo())) {
                                    resultText.setText(base.getData().getXiaoguo());
                                }

                                // Both Calendars are replaced on every successful load, even when
                                // the server's times are zero, which makes them the epoch.
                                startTime = Calendar.getInstance();
                                endTime = Calendar.getInstance();

                                // server times are in seconds
                                long start=base.getData().getBgtime()*1000L;
                                // Multiplying by a long literal keeps the product long even if the
                                // getter returns an int; 1,600,000,000 seconds times 1000 is far
                                // past the int maximum of about 2.1 billion.
                                long end=base.getData().getEndtime()*1000L;

                                startTime.setTimeInMillis(start);
                                endTime.setTimeInMillis(end);

                                // Formats the same millisecond values stored in the Calendars, so
                                // the text and the values submitted later agree.
                                startTimeText.setText(dateFormat.format(new Date(start)));
                                endTimeText.setText(dateFormat.format(new Date(end)));
                            } else if (base.getStatus() == -1) {
                                ToastUtils.showShort("身份信息已过期,请重新登录");
                                Router.build("login").go(activity);
                            } else {
                                SnackbarUtils.with(titleBar).setMessage(base.getMsg()).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            SnackbarUtils.with(titleBar).setMessage("服务器竟然出错了!").showError();
                        }
                    }
                });
        // Added right after the request starts, without waiting for the reply; the log action
        // needs only recordId.
        addLogAction();
    }
}
