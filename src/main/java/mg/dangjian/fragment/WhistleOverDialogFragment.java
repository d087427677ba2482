/*
 * Collects an end date, a remark and a yes/no result for the item whose integer "id" comes from
 * the arguments, then posts them to /api/chuishao/xiaoshao. Tapping the end-time text opens a date
 * picker that fills endTime and its label. OK refuses to send until endTime is set and the remark
 * is non-blank. On success it finishes the hosting Activity and dismisses the dialog. A -1 status
 * routes to the login page, and other statuses show the server message.
 */
package mg.dangjian.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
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
import mg.dangjian.net.SimpleBean;
import mg.dangjian.system.AppConfig;

public class WhistleOverDialogFragment extends BaseButtonDialogFragment {
    DatePickerDialog datePicker;

    Calendar today;
    TextView endTimeView;
    /**
     * Stays 0 when the "id" argument is missing, and 0 is then sent as the id.
     */
    int id;
    Calendar endTime;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            id = bundle.getInt("id");
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = inflater.inflate(R.layout.fragment_whistle_over_dialog, container);
        // Captured once when the view is created and used as the picker's initial date, so every
        // opening starts on that day rather than on the previously picked one.
        today = Calendar.getInstance();
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        endTimeView = rootView.findViewById(R.id.tv_end_time);

        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        // The picker's month is zero-based, so month 0 is shown as 1.
                        endTimeView.setText(year + "年" + (month + 1) + "月" + dayOfMonth + "日");
                        // A fresh Calendar keeps the current hour, minute, second and millisecond,
                        // and only year, month and day are replaced, so the sent time is the
                        // picked day at the moment of picking.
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
                // A remark of only whitespace trims to empty and is rejected with the same
                // fill-in-everything toast.
                String content = ((EditText) rootView.findViewById(R.id.et_content)).getEditableText().toString().trim();
                if (endTime == null || TextUtils.isEmpty(content)) {
                    ToastUtils.showShort("请填写完整");
                    return;
                }
                // isresult is "1" when cb_yes is checked and "2" otherwise; endtime goes in whole
                // seconds, so 1234567 ms becomes 1234 after integer division.
                EasyHttp.post(AppConfig.baseUrl + "/api/chuishao/xiaoshao")
                        .params("id", "" + id)
                        .params("beizhu", content)
                        .params("isresult", ((RadioButton) rootView.findViewById(R.id.cb_yes)).isChecked() ? "1" : "2")
                        .params("endtime", "" + endTime.getTimeInMillis()/1000)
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
                                        ToastUtils.showShort("销哨成功");
                                        ((Activity) context).finish();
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
