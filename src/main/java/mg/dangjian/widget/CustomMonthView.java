/*
 * Draws each day cell of a haibin CalendarView month page, with all cell content painted in
 * onDrawText. onDrawText branches on selected, scheme and today state. The selected day gets a
 * blurred circle from onDrawSelected plus its number and a 已/未 marker, and today gets a filled
 * circle and the 今天 label. Schemed days get a mCheckedPointPaint dot, and earlier unschemed days
 * get a mPointPaint dot. Dates are compared against now, captured in the constructor, and the
 * circle radius comes from onPreviewHook.
 */
package mg.dangjian.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

/**
 * 自定义月份视图
 **/
public class CustomMonthView extends MonthView {

    private Paint mTextPaint = new Paint();
    private Paint mPointPaint = new Paint();
    private Paint mCurrentDayPaint = new Paint();
    private Paint mSchemeBasicPaint = new Paint();
    private Paint mCheckedPointPaint = new Paint();
    private int mPadding;
    private int mRadius;
    private float mSchemeBaseLine;
    private float mCircleRadius;
    private float mCheckPointRadius;
    /**
     * Today's date in the library's Calendar form, fixed at construction, so comparisons use the
     * day the view was built.
     */
    Calendar now;

    public CustomMonthView(Context context) {
        super(context);
        mTextPaint.setTextSize(dipToPx(context, 8));
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setFakeBoldText(true);

        mSchemeBasicPaint.setAntiAlias(true);
        mSchemeBasicPaint.setStyle(Paint.Style.FILL);
        mSchemeBasicPaint.setTextAlign(Paint.Align.CENTER);
        mSchemeBasicPaint.setFakeBoldText(true);
        mSchemeBasicPaint.setColor(Color.WHITE);

        mCurrentDayPaint.setAntiAlias(true);
        mCurrentDayPaint.setStyle(Paint.Style.FILL);
        mCurrentDayPaint.setColor(0xFFF8A78C);

        mPointPaint.setAntiAlias(true);
        mPointPaint.setStyle(Paint.Style.FILL);
        mPointPaint.setTextAlign(Paint.Align.CENTER);
        mPointPaint.setColor(0xFFE02618);

        mCheckedPointPaint.setAntiAlias(true);
        mCheckedPointPaint.setStyle(Paint.Style.FILL);
        mCheckedPointPaint.setTextAlign(Paint.Align.CENTER);
        mCheckedPointPaint.setColor(0xFFAB7F67);

        mSelectTextPaint.setTextSize(dipToPx(context, 1));

        mCircleRadius = dipToPx(getContext(), 7);
        mPadding = dipToPx(getContext(), 3);
        mCheckPointRadius = dipToPx(context, 3);

        Paint.FontMetrics metrics = mSchemeBasicPaint.getFontMetrics();
        mSchemeBaseLine = mCircleRadius - metrics.descent + (metrics.bottom - metrics.top) / 2 + dipToPx(getContext(), 1);

        // Blur mask filters only render on a software layer, so the view switches off hardware
        // drawing before the filters are set.
        setLayerType(View.LAYER_TYPE_SOFTWARE,
                mSelectedPaint);
        mSelectedPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.SOLID));

        setLayerType(View.LAYER_TYPE_SOFTWARE, mSchemeBasicPaint);
        mSchemeBasicPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.SOLID));

        now = new Calendar();
        java.util.Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        now.setDay(calendar.get(java.util.Calendar.DAY_OF_MONTH));
        // java.util.Calendar months start at 0; the +1 gives a 1-based month for now.
        now.setMonth(calendar.get(java.util.Calendar.MONTH) + 1);
        now.setYear(calendar.get(java.util.Calendar.YEAR));

    }

    private static int dipToPx(Context context, float dip) {
        // Adds 0.5 before truncating so the result rounds: 7 dip at density 2.75 is 19.25 px, and
        // adding 0.5 gives 19.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onPreviewHook() {
        // Integer division happens before the multiply: a 100 px cell gives 100/11 = 9, then 45
        // px, a little under half the cell.
        mRadius = Math.min(mItemWidth, mItemHeight) / 11 * 5;
    }

    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean
            hasScheme) {
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, mRadius, mSelectedPaint);
        return true;
    }

    /**
     * Left empty because scheme marks are drawn inside onDrawText.
     */
    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean
            hasScheme, boolean isSelected) {
        final int cx = x + mItemWidth / 2;
        final int cy = y + mItemHeight / 2;
        // The day number sits a fifth of the cell height above the usual baseline and the dot a
        // tenth below it; for a 100 px cell that is 20 px up and 10 px down.
        int dayY = y - mItemHeight / 5;
        float DotY = y + mTextBaseLine + +mItemHeight / 10;


        // An unselected today gets a filled circle behind its label; a selected today relies on
        // the circle from onDrawSelected.
        if (calendar.isCurrentDay() && !isSelected) {
            canvas.drawCircle(cx, cy, mRadius, mCurrentDayPaint);
        }

        //如果是选中日期
        if (isSelected) {
            //如果不是当天
            if (!calendar.isCurrentDay()) {
                // A selected day other than today shows its number plus 已 when it has a scheme or
                // 未 when it has none, both in the selected text paint.
                canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + dayY, mSelectTextPaint);
                //绘制“未”或者“已”
                canvas.drawText(hasScheme ? "已" : "未", cx, y + mTextBaseLine + mItemHeight / 10, mSelectTextPaint);

            } else {
                //如果是当天
                canvas.drawText("今天", cx, y + mTextBaseLine, mSelectTextPaint);
            }
        } else if (hasScheme) {
            if (!calendar.isCurrentDay()) {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + dayY, calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
                canvas.drawCircle(cx, DotY, mCheckPointRadius, mCheckedPointPaint);
            } else {
                canvas.drawText("今天", cx, y + mTextBaseLine, calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
            }
        } else {
            if (!calendar.isCurrentDay()) {
                canvas.drawText(String.valueOf(calendar.getDay()), cx, mTextBaseLine + dayY,
                        calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
                //绘制红点，当前日期布绘制
                if (calendar.compareTo(now) < 0) {
                    // The red dot appears only for unschemed days before now; today and later days
                    // stay plain.
                    canvas.drawCircle(cx, DotY, mCheckPointRadius, mPointPaint);
                }

            } else {
                canvas.drawText("今天", cx, y + mTextBaseLine, calendar.isCurrentDay() ? mCurDayTextPaint :
                        calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
            }
        }
    }
}
