// Stand-in for jzxiang TimePickerDialog (com.jzxiang.pickerview 1.0.1, not served): a bottom
// dialog fragment with the platform's DatePicker and TimePicker in place of the library's wheels,
// kept between the builder's minimum and maximum time. The sure button hands the picked time (ms)
// to the callback and closes; cancel closes.
package com.jzxiang.pickerview;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

/**
 * Builds, from a fluent Builder, a bottom-anchored dialog with a toolbar of cancel, title and sure
 * texts over the platform DatePicker and a 24-hour TimePicker. Both pickers start at the builder's
 * current time, or at now when that is 0, and are clamped to the minimum and maximum whenever
 * either is above 0. Sure reports the picked milliseconds through the callback and closes the
 * dialog.
 */
public class TimePickerDialog extends DialogFragment {
    private Builder config = new Builder();
    private DatePicker datePicker;
    private TimePicker timePicker;

    public static class Builder {
        OnDateSetListener callBack;
        String cancelString = "Cancel";
        String sureString = "Sure";
        String titleString = "TimePicker";
        /**
         * This stub stores these labels but never reads them, and the same holds for cyclic and
         * the wheel colours and size below, while the library applies them to the scrolling wheels
         * this stub replaces.
         */
        String yearText = "", monthText = "", dayText = "", hourText = "", minuteText = "";
        boolean cyclic = true;
        long minMillseconds;
        long maxMillseconds;
        long currentMillseconds;
        int themeColor = 0xFFE60012;
        Type type = Type.ALL;
        int wheelItemTextNormalColor = 0xFF999999;
        int wheelItemTextSelectorColor = 0xFF404040;
        int wheelItemTextSize = 12;

        public Builder setCallBack(OnDateSetListener listener) {
            callBack = listener;
            return this;
        }

        public Builder setCancelStringId(String left) {
            cancelString = left;
            return this;
        }

        public Builder setSureStringId(String right) {
            sureString = right;
            return this;
        }

        public Builder setTitleStringId(String title) {
            titleString = title;
            return this;
        }

        public Builder setYearText(String year) {
            yearText = year;
            return this;
        }

        public Builder setMonthText(String month) {
            monthText = month;
            return this;
        }

        public Builder setDayText(String day) {
            dayText = day;
            return this;
        }

        public Builder setHourText(String hour) {
            hourText = hour;
            return this;
        }

        public Builder setMinuteText(String minute) {
            minuteText = minute;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            minMillseconds = millseconds;
            return this;
        }

        public Builder setMaxMillseconds(long millseconds) {
            maxMillseconds = millseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            currentMillseconds = millseconds;
            return this;
        }

        public Builder setThemeColor(int color) {
            themeColor = color;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            wheelItemTextNormalColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            wheelItemTextSelectorColor = color;
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            wheelItemTextSize = size;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.config = this;
            return dialog;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) return;
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout toolbar = new LinearLayout(getContext());
        toolbar.setBackgroundColor(config.themeColor);
        TextView cancel = button(config.cancelString);
        TextView title = button(config.titleString);
        title.setClickable(false);
        TextView sure = button(config.sureString);
        toolbar.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        toolbar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
        toolbar.addView(sure, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        root.addView(toolbar);

        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(clamp(config.currentMillseconds == 0 ? System.currentTimeMillis() : config.currentMillseconds));
        datePicker = new DatePicker(getContext());
        if (config.minMillseconds > 0) datePicker.setMinDate(config.minMillseconds);
        if (config.maxMillseconds > 0) datePicker.setMaxDate(config.maxMillseconds);
        datePicker.updateDate(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
        timePicker = new TimePicker(getContext());
        timePicker.setIs24HourView(true);
        timePicker.setHour(current.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(current.get(Calendar.MINUTE));
        // Unlike the library, which shows only the wheels a Type names, this stub gives YEAR_MONTH
        // and YEAR the full date picker, day included, and adds the time picker only for the three
        // listed types.
        if (config.type != Type.HOURS_MINS) root.addView(datePicker);
        if (config.type == Type.ALL || config.type == Type.HOURS_MINS || config.type == Type.MONTH_DAY_HOUR_MIN) {
            root.addView(timePicker);
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (config.callBack != null) config.callBack.onDateSet(TimePickerDialog.this, getCurrentMillSeconds());
                dismiss();
            }
        });
        return root;
    }

    /** The time the pickers show, within the minimum and maximum. */
    public long getCurrentMillSeconds() {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getHour(), timePicker.getMinute());
        return clamp(c.getTimeInMillis());
    }

    private long clamp(long millis) {
        if (config.minMillseconds > 0 && millis < config.minMillseconds) return config.minMillseconds;
        if (config.maxMillseconds > 0 && millis > config.maxMillseconds) return config.maxMillseconds;
        return millis;
    }

    private TextView button(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        view.setPadding(24, 24, 24, 24);
        view.setClickable(true);
        return view;
    }
}
