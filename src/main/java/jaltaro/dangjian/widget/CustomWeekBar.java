/*
 * Builds the calendar's weekday header from a layout and relabels its cells whenever the first day
 * of the week changes. getWeekString maps each cell position to an entry of the weekday string
 * array. It treats index 0 of that array as Sunday.
 */
package jaltaro.dangjian.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.haibin.calendarview.WeekBar;

import java.util.Calendar;

import jaltaro.dangjian.R;

/**
 * 此类是顶部星期视图的自定义类
 */
public class CustomWeekBar extends WeekBar {


    public CustomWeekBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_week_bar, this, true);
        setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));
    }

    private String getWeekString(int position, int startWeek) {
        String[] weeks = getContext().getResources().getStringArray(R.array.week_string_array);
        if (startWeek == Calendar.SUNDAY) {
            return weeks[position];
        } else if (startWeek == Calendar.MONDAY) {
            // Monday start shifts the index by one: position 0 reads index 1, and position 6 wraps
            // to index 0.
            return weeks[(position == 6) ? 0 : position + 1];
        } else {
            // Any other start shifts the index back by one: position 0 reads index 6.
            return weeks[(position == 0) ? 6 : position - 1];
        }
    }

    @Override
    protected void onWeekStartChange(int startWeek) {
        for (int i = 0; i < getChildCount(); i++) {
            // Every child is cast to TextView, so the inflated layout must hold only TextViews,
            // one per weekday.
            TextView textView = (TextView) getChildAt(i);
            textView.setText(getWeekString(i, startWeek));
        }
    }


}
