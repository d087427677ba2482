/*
 * Collects a start date, an end date and a trimmed text for the record named by the "kid"
 * argument, then submits them to the server's keshibaodao path. Each time label opens its own date
 * picker, which records a Calendar. OK refuses to send until both dates and the text are present.
 * On a code 1 reply it hands a MessageEvent3 tagged "refresh_status" to c.c().a and closes.
 */
package jaltaro.dangjian.fragment;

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

import com.blankj.utilcode.util.p;
import com.chenenyu.router.i;
import com.google.gson.Gson;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.d;

import java.util.Calendar;

import org.greenrobot.eventbus.c;

import jaltaro.dangjian.R;
import jaltaro.dangjian.event.MessageEvent3;
import jaltaro.dangjian.base.BaseButtonDialogFragment;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.EmptyResultBean;

/**
 * 填写报到措施及起止时间
 */
public class WhistleStep1DialogFragment extends BaseButtonDialogFragment {

  Calendar today;

  TextView startTimeView;

  TextView endTimeView;

  Calendar startDate;

  Calendar endDate;

  DatePickerDialog datePicker;

  /**
   * Kept as a string; when "kid" is missing it stays null, and the request later sends the text
   * null.
   */
  String kidId;
  
  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    Bundle bundle = getArguments();
    if(bundle != null) {
      kidId = bundle.getString("kid");
    }
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    rootView = inflater.inflate(R.layout.fragment_whistle_step1_dialog, container);
    // Both pickers open on this day, whatever was picked before.
    today = Calendar.getInstance();
    rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    startTimeView = (TextView) rootView.findViewById(R.id.tv_start_time);
    endTimeView = (TextView) rootView.findViewById(R.id.tv_end_time);
    startTimeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Each tap replaces datePicker with a new dialog; the field keeps only the latest one, and
        // both labels share it.
        datePicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
          @Override
          public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // The callback's month is 0-based, so the +1 is for display only; startDate gets the
            // raw value because Calendar months are 0-based too.
            startTimeView.setText(year + "年" + (month + 1) + "月" + dayOfMonth + "日");
            // The current time of day stays in the Calendar, so the seconds sent later are not
            // midnight of the picked day.
            startDate = Calendar.getInstance();
            startDate.set(year, month, dayOfMonth);
          }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
      }
    });
    endTimeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        datePicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
          @Override
          public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            endTimeView.setText(year + "年" + (month + 1) + "月" + dayOfMonth + "日");
            endDate = Calendar.getInstance();
            endDate.set(year, month, dayOfMonth);
          }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
      }
    });
    rootView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String reason = ((EditText) rootView.findViewById(R.id.et_content)).getEditableText().toString().trim();
        // All three inputs must be present, and a text of only spaces counts as missing.
        if (startDate == null || endDate == null || TextUtils.isEmpty(reason)) {
          p.b("请填写完整");
          return;
        }
        d request = com.zhouyou.http.a_2.d(AppConfig.baseUrl + "/api/chuishao/keshibaodao");
        request.b("id", kidId + "");
        request.b("cuoshi", reason);
        // Both dates are sent as epoch seconds by integer division of milliseconds; for example,
        // 172,800,999 ms gives 172800.
        request.b("bgtime", startDate.getTimeInMillis() / 1000 + "");
        request.b("endtime", endDate.getTimeInMillis() / 1000 + "");
        request.a(new f<String>() {
          @Override
          public void a(ApiException e) {
            e.printStackTrace();
            p.b("服务器错误!错误代码:" + e.getCode());
          }

          @Override
          public void a(String response) {
            try {
              Gson gson = new Gson();
              EmptyResultBean data = gson.fromJson(response, EmptyResultBean.class);
              if (data.getCode() == 1) {
                p.b("报到成功");
                // Runs only on code 1 and before dismiss; code -1 passes "login" to i.a, and other
                // codes show the server's msg.
                c.c().a(new MessageEvent3("refresh_status"));
                dismiss();
              }else if(data.getCode() == -1) {
                p.b("身份信息已过期,请重新登录");
                i.a("login").a(activity);
              }else {
                p.b(data.getMsg());
              }
            } catch (Exception e) {
              e.printStackTrace();
              p.b("服务器竟然出错了!");
            }
          }
        });
      }
    });
    return rootView;
  }
}
