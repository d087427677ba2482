/*
 * Week header for the calendar that inflates its labels from a layout and relabels them from a
 * string array whenever the week start changes.
 */
package mg.dangjian.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.haibin.calendarview.WeekBar;

import mg.dangjian.R;

/**
 * 自定义周栏
 **/
public class CustomWeekBar extends WeekBar {
    public CustomWeekBar(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.layout_week_bar, this, true);
        setBackgroundColor(context.getResources().getColor(R.color.colorPrimaryDark));

    }

    @Override
    protected void onWeekStartChange(int weekStart) {
        // Each child must be a TextView, taken in display order as positions 0 to 6.
        for (int i=0;i<getChildCount();i++){
            TextView textView = (TextView) getChildAt(i);
            textView.setText(getWeekString(i,weekStart));
        }
    }

    private String getWeekString(int weekNum,int weekStart) {
        String[] weekStrings = getContext().getResources().getStringArray(R.array.week_string_array);
        // weekStart 1 keeps the array order. weekStart 2 shifts forward one, so position 0 shows
        // weekStrings[1] and position 6 wraps to weekStrings[0]. Any other value shifts back one,
        // so position 0 shows weekStrings[6].
        switch (weekStart){
            case  1: return weekStrings[weekNum];

            case 2:if(weekNum==6){
                return weekStrings[0];
            }else{
                return weekStrings[++weekNum];
            }
            default:if(weekNum==0){
                return weekStrings[6];
            }else{
                return weekStrings[--weekNum];
            }
        }
    }
}
