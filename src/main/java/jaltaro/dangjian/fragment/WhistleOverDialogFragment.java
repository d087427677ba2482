/*
 * Collects an end date, a trimmed note and a radio choice for the record whose id arrives in the
 * arguments, then submits them to the server's xiaoshao path. The date picker only records a
 * Calendar. OK checks that both the date and the note exist before building the request. A code 1
 * reply finishes the host activity and then closes the dialog.
 */
package jaltaro.dangjian.fragment;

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

import com.blankj.utilcode.util.p;
import com.chenenyu.router.i;
import com.google.gson.Gson;
import com.zhouyou.http.e.f;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.d;

import java.util.Calendar;

import jaltaro.dangjian.R;
import jaltaro.dangjian.base.BaseButtonDialogFragment;
import jaltaro.dangjian.config.AppConfig;
import jaltaro.dangjian.net.EmptyResultBean;

/**
 * 填写销哨内容
 */
public class WhistleOverDialogFragment extends BaseButtonDialogFragment {

  Calendar today;
  
  TextView endTimeView;

  DatePickerDialog datePicker;

  Calendar selectedDate;

  /**
   * Read with getInt, so a missing "id" argument leaves 0.
   */
  int id;

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    Bundle bundle = getArguments();
    if(bundle != null) {
      id = bundle.getInt("id");
    }
    getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    rootView = inflater.inflate(R.layout.fragment_whistle_over_dialog, container);
    // Captured once when the view is built; every picker opens on this day, not on a date picked
    // earlier.
    today = Calendar.getInstance();
    rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    endTimeView = (TextView) rootView.findViewById(R.id.tv_end_time);
    endTimeView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        datePicker = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
          @Override
          public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // DatePicker months start at 0, so month 2 is shown as 3月.
            endTimeView.setText(year + "年" + (month + 1) + "月" + dayOfMonth + "日");
            // A fresh Calendar keeps the current hour, minute and second; only year, month and day
            // are replaced.
            selectedDate = Calendar.getInstance();
            selectedDate.set(year, month, dayOfMonth);
          }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
      }
    });
    rootView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String content = ((EditText) rootView.findViewById(R.id.et_content)).getEditableText().toString().trim();
        // Both a picked date and a non-blank note are needed; after trim, a note of only
        // whitespace counts as empty.
        if (selectedDate == null || TextUtils.isEmpty(content)) {
          p.b("请填写完整");
          return;
        }
        d request = com.zhouyou.http.a_2.d(AppConfig.baseUrl + "/api/chuishao/xiaoshao");
        request.b("id", id + "");
        request.b("beizhu", content);
        // Sends 1 when cb_yes is checked and 2 in every other case, including when nothing is
        // checked.
        request.b("isresult", ((RadioButton) rootView.findViewById(R.id.cb_yes)).isChecked() ? "1" : "2");
        // Converts milliseconds to whole seconds by integer division; for example, 86,400,500
        // becomes 86400.
        request.b("endtime", selectedDate.getTimeInMillis() / 1000l + "");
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
                p.b("销哨成功");
                ((Activity) activity).finish();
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
