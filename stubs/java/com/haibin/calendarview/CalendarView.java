// Stand-in for haibin CalendarView (not served): the calendar of the current month. The layout
// names the app's MonthView, WeekView and WeekBar subclasses (app:month_view, app:week_view,
// app:week_bar_view, class names), which are built by reflection as the library does and draw the
// days; app:calendar_height is the height of one row of days. The week view holds the selected
// day's week and stays hidden, as in the library when no CalendarLayout folds the month. Today starts selected; a tap on a day selects it. setSchemeDate marks
// days by their Calendar.toString() key.
package com.haibin.calendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Map;

public class CalendarView extends FrameLayout {
    private final int curYear;
    private final int curMonth;
    private final int curDay;
    private final MonthView monthView;
    private final WeekView weekView;
    private OnCalendarSelectListener listener;
    int calendarItemHeight;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        java.util.Calendar now = java.util.Calendar.getInstance();
        curYear = now.get(java.util.Calendar.YEAR);
        curMonth = now.get(java.util.Calendar.MONTH) + 1;
        curDay = now.get(java.util.Calendar.DAY_OF_MONTH);

        String monthClass = null, weekClass = null, weekBarClass = null;
        calendarItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        if (attrs != null) {
            int monthAttr = attr(context, "month_view"), weekAttr = attr(context, "week_view"), weekBarAttr = attr(context, "week_bar_view"), heightAttr = attr(context, "calendar_height");
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{monthAttr, weekAttr, weekBarAttr, heightAttr});
            monthClass = a.getString(0);
            weekClass = a.getString(1);
            weekBarClass = a.getString(2);
            calendarItemHeight = a.getDimensionPixelSize(3, calendarItemHeight);
            a.recycle();
        }
        WeekBar weekBar = weekBarClass == null ? new WeekBar(context) : (WeekBar) create(context, weekBarClass);
        monthView = monthClass == null ? null : (MonthView) create(context, monthClass);
        if (monthView == null) throw new IllegalStateException("CalendarView needs app:month_view");
        monthView.calendarView = this;
        monthView.updateStyle();
        weekView = weekClass == null ? null : (WeekView) create(context, weekClass);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(weekBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        content.addView(monthView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, calendarItemHeight * 6));
        if (weekView != null) {
            weekView.calendarView = this;
            weekView.updateStyle();
            weekView.setVisibility(GONE);
            content.addView(weekView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, calendarItemHeight));
        }
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        weekBar.init(1);
        fillMonth();
    }

    /** The id of an attribute the app declares (the stand-in has no R class of its own). */
    private static int attr(Context context, String name) {
        return context.getResources().getIdentifier(name, "attr", context.getPackageName());
    }

    private static Object create(Context context, String className) {
        try {
            return Class.forName(className, true, context.getClassLoader()).getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + className, e);
        }
    }

    /** The 42 days shown: the current month, led and followed by days of its neighbours. */
    private void fillMonth() {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.clear();
        c.set(curYear, curMonth - 1, 1);
        c.add(java.util.Calendar.DAY_OF_MONTH, -(c.get(java.util.Calendar.DAY_OF_WEEK) - 1));
        monthView.mItems.clear();
        for (int i = 0; i < 42; i++) {
            Calendar day = new Calendar();
            day.setYear(c.get(java.util.Calendar.YEAR));
            day.setMonth(c.get(java.util.Calendar.MONTH) + 1);
            day.setDay(c.get(java.util.Calendar.DAY_OF_MONTH));
            day.setCurrentMonth(day.getYear() == curYear && day.getMonth() == curMonth);
            day.setCurrentDay(day.isCurrentMonth() && day.getDay() == curDay);
            if (day.isCurrentDay()) monthView.mCurrentItem = i;
            monthView.mItems.add(day);
            c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        }
        showWeek();
    }

    /** The week view shows the row of the selected day (the first row when none is). */
    private void showWeek() {
        if (weekView == null) return;
        weekView.firstIndex = Math.max(monthView.mCurrentItem, 0) / 7 * 7;
        weekView.mItems.clear();
        weekView.mItems.addAll(monthView.mItems.subList(weekView.firstIndex, weekView.firstIndex + 7));
        weekView.mCurrentItem = monthView.mCurrentItem - weekView.firstIndex;
        weekView.invalidate();
    }

    void select(int index, boolean isClick) {
        monthView.mCurrentItem = index;
        monthView.invalidate();
        showWeek();
        if (listener != null) listener.onCalendarSelect(monthView.mItems.get(index), isClick);
    }

    public int getCurYear() {
        return curYear;
    }

    public int getCurMonth() {
        return curMonth;
    }

    /** Marks the shown days found in the map (key: Calendar.toString()); the others lose their mark. */
    public void setSchemeDate(Map<String, Calendar> schemes) {
        for (Calendar day : monthView.mItems) {
            Calendar mark = schemes == null ? null : schemes.get(day.toString());
            day.setScheme(mark == null ? null : mark.getScheme());
            day.setSchemeColor(mark == null ? 0 : mark.getSchemeColor());
        }
        monthView.invalidate();
        if (weekView != null) weekView.invalidate();
    }

    /** Reports the selected day at once (not a click), then every later selection. */
    public void setOnCalendarSelectListener(OnCalendarSelectListener listener) {
        this.listener = listener;
        if (listener != null && monthView.mCurrentItem >= 0) {
            listener.onCalendarSelect(monthView.mItems.get(monthView.mCurrentItem), false);
        }
    }

    public interface OnCalendarSelectListener {
        void onCalendarOutOfRange(Calendar calendar);

        void onCalendarSelect(Calendar calendar, boolean isClick);
    }
}
