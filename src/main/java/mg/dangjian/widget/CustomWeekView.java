/*
 * Draws each day cell of a calendar week row, with the day number centred in the cell. The
 * selected day also gets a blurred circle behind it, and days with a scheme get a ring around
 * them. circleRadius is set in onPreviewHook and shared by both circle-drawing methods, so the
 * selected circle and the scheme ring are the same size and centre.
 */
package mg.dangjian.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.WeekView;

/**
 * 此类`周`视图的自定义类
 */
public class CustomWeekView extends WeekView {

    /**
     * Stays 0, which draws no visible circle, until onPreviewHook has run.
     */
    private int circleRadius;

    public CustomWeekView(Context context) {
        super(context);
        // The blur mask filter is only drawn on a software layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, mSelectedPaint);
        // SOLID keeps the circle's body solid and blurs a 25 px glow outside its edge.
        mSelectedPaint.setMaskFilter(new BlurMaskFilter(25, BlurMaskFilter.Blur.SOLID));

    }
    @Override
    protected void onPreviewHook() {
        // The radius is 2/5 of the smaller cell side, divided first. A 100 px side gives 20 × 2 =
        // 40.
        circleRadius = Math.min(mItemWidth, mItemHeight) / 5 * 2;
        // A stroked paint makes scheduled days show a ring, not a filled disc.
        mSchemePaint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        // x is the cell's left edge, so adding half the item width centres the circle
        // horizontally.
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, circleRadius, mSelectedPaint);
        return false;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        // Paint priority: selected beats current day, and current day beats scheme or plain month
        // styling.
        float baselineY = mTextBaseLine;
        int cx = x + mItemWidth / 2;
        if (isSelected) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, mSelectTextPaint);
        } else if (hasScheme) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, calendar.isCurrentDay() ? mCurDayTextPaint :
                    mSchemeTextPaint);
        } else {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, baselineY, calendar.isCurrentDay() ? mCurDayTextPaint :
                    mCurMonthTextPaint);
        }
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x) {
        // Uses the same centre and radius as the selected circle, so the two line up.
        canvas.drawCircle(x + mItemWidth / 2, mItemHeight / 2, circleRadius, mSchemePaint);
    }
}
