/*
 * Collects a start date, an end date and a measures text for the item identified by the "kid"
 * string argument, then posts them to /api/chuishao/keshibaodao. Each time label opens its own
 * date picker, which stores the chosen day in startTime or endTime and writes it into the label.
 * OK sends only when both dates are chosen and the text is non-blank. On success it posts a
 * MessageEvent("refresh_status") on EventBus, then dismisses. A -1 status routes to login, and
 * other statuses show the server message.
 */
package mg.dangjian.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ToastUtils;
import com.chenenyu.router.Router;
import com.google.gson.Gson;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.util.Calendar;

import mg.dangjian.R;
import mg.dangjian.base.BaseButtonDialogFragment;
import mg.dangjian.model.MessageEvent;
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;

import org.greenrobot.eventbus.EventBus;

public class WhistleStep1DialogFragment extends BaseButtonDialogFragment {
    /**
     * Each label is filled only by its own picker, and the matching Calendar stays null until a
     * date is chosen there.
     */
    TextView startTimeView, endTimeView;
    Calendar startTime, endTime;

    Calendar today;
    String kid;
    /**
     * Shared by both labels; each click replaces it with a new dialog, so it refers only to the
     * most recent picker.
     */
    DatePickerDialog datePicker;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            kid = bundle.getString("kid");
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_whistle_step1_dialog, container);
        // Both pickers open on this day, taken when the view is created, not on a previously
        // chosen date.
        today = Calendar.getInstance();
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        startTimeView = rootView.findViewById(R.id.tv_start_time);
        endTimeView = rootView.findViewById(R.id.tv_end_time);
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The +1 is for display only, since the picker's month is zero-based; the
                        // Calendar below keeps the zero-based value it expects.
                        startTimeView.setText(year + "年" + (month + 1) + "月" + dayOfMonth + "日");
                        // Only year, month and day are set, so the current time of day stays in
                        // the timestamp that is sent later.
                        startTime = Calendar.getInstance();
                        startTime.set(year, month, dayOfMonth);
                    }
                }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                datePicker.show();
            }
        });
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        endTimeView.setText(year + "年" + (month + 1) + "月" + dayOfMonth + "日");
                        endTime = Calendar.getInstance();
                        endTime.set(year, month, dayOfMonth);
                    }
                }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
                datePicker.show();
            }
        });
        rootView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = ((EditText) rootView.findViewById(R.id.et_content)).getEditableText().toString().trim();
                // Only presence is checked; start and end are not compared, so an end before the
                // start is still sent.
                if (startTime == null || endTime == null || TextUtils.isEmpty(content)) {
                    ToastUtils.showShort("请填写完整");
                    return;
                }

                // Without a "kid" argument the concatenation sends the text "null" as id. Both
                // times go in whole seconds, so 86400000 ms becomes 86400.
                EasyHttp.post(AppConfig.baseUrl + "/api/chuishao/keshibaodao")
                        .params("id", "" + kid)
                        .params("cuoshi", content)
                        .params("bgtime", "" + startTime.getTimeInMillis() / 1000)
                        .params("endtime", "" + endTime.getTimeInMillis() / 1000)
                        .execute(new SimpleCallBack<String>() {
                            @Override
                            public void onError(ApiException e) {
                                e.printStackTrace();
                                ToastUtils.showShort("服务器错误!错误代码:" + e.getCode());
                            }

                            @Override
                            public void onSuccess(String s) {
                                try {
                                    SimpleBean bean = new Gson().fromJson(s, SimpleBean.class);
                                    if (bean.getStatus() == 1) {
                                        ToastUtils.showShort("报到成功");
                                        // Announces the change with the "refresh_status" message
                                        // so other screens can reload before this dialog closes.
                                        EventBus.getDefault().post(new MessageEvent("refresh_status"));
                                        dismiss();
                                    } else if (bean.getStatus() == -1) {
                                        ToastUtils.showShort("身份信息已过期,请重新登录");
                                        Router.build("login").go(context);
                                    } else {
                                        ToastUtils.showShort(bean.getMsg());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtils.showShort("服务器竟然出错了!");
                                }
                            }
                        });
            }
        });
        return rootView;
    }
}
