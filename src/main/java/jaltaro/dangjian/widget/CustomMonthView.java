/*
 * Draws each day cell of the calendar library's month view. Today gets a filled circle and a
 * label, the selected day gets a blurred circle behind it, and other days get their number with a
 * marker beneath. The constructor sets up the paints and stores today's date once. onPreviewHook
 * sizes the circle from the cell dimensions. The library's onDrawSelected and onDrawText calls
 * then paint each cell. Scheme days show 已 when selected and a dot otherwise. Selected days
 * without a scheme show 未. Unselected past days without a scheme get a dot in a different colour.
 */
package jaltaro.dangjian.widget;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.MonthView;

/**
 * 此类为`月`视图的自定义绘制类
 */
public class CustomMonthView extends MonthView {

    private Paint currentDayCirclePaint = new Paint();
    private Paint schemeDotPaint = new Paint();
    private Paint pastDotPaint = new Paint();
    private Paint titlePaint = new Paint();
    private Paint blurTextPaint = new Paint();

    private float textYOffset;
    /**
     * Zero until onPreviewHook runs; the same radius is shared by the today circle and the
     * selection circle.
     */
    private int circleRadius;
    private float dotRadius;
    /**
     * Today's date as it was when the view was built; onDrawText compares each cell against it to
     * tell past days apart.
     */
    Calendar todayCalendar;
    public CustomMonthView(Context context) {
        super(context);
        //这里设置文字字体大小
        titlePaint.setTextSize(dipToPx(context, 8));
        titlePaint.setColor(0xffffffff);//笔的颜色
        titlePaint.setAntiAlias(true);
        titlePaint.setFakeBoldText(true);//是否为粗体文字

        blurTextPaint.setAntiAlias(true);
        blurTextPaint.setStyle(Paint.Style.FILL);
        blurTextPaint.setTextAlign(Paint.Align.CENTER);
        blurTextPaint.setFakeBoldText(true);
        blurTextPaint.setColor(0xffffffff);

        currentDayCirclePaint.setAntiAlias(true);
        currentDayCirclePaint.setStyle(Paint.Style.FILL);
        currentDayCirclePaint.setColor(0xfff8a78c);

        pastDotPaint.setAntiAlias(true);
        pastDotPaint.setStyle(Paint.Style.FILL);//设置画笔的风格为实心填充
        pastDotPaint.setTextAlign(Paint.Align.CENTER);
        pastDotPaint.setColor(0xffe02618);


        schemeDotPaint.setAntiAlias(true);
        schemeDotPaint.setStyle(Paint.Style.FILL);//设置画笔的风格为实心填充
        schemeDotPaint.setTextAlign(Paint.Align.CENTER);
        schemeDotPaint.setColor(0xffab7f67);



        mSelectTextPaint.setTextSize(dipToPx(context, 1));
        textYOffset = dipToPx(getContext(), 7);

        dipToPx(getContext(), 3);
        dotRadius = dipToPx(context, 3);




        Paint.FontMetrics blurfontMetrics = blurTextPaint.getFontMetrics();
        float blurTextHeight = blurfontMetrics.descent - blurfontMetrics.bottom + (blurfontMetrics.top-blurfontMetrics.bottom);
        float blurPadding = dipToPx(getContext(), 1);
        // Blur mask filters need software rendering. The second setLayerType call below replaces
        // this layer paint, while each mask filter stays on its own paint and applies when that
        // paint draws.
        setLayerType(View.LAYER_TYPE_SOFTWARE, mSelectedPaint);
        // SOLID keeps the circle opaque and adds a glow of radius 10 around its edge.
        mSelectedPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.SOLID));

        setLayerType(View.LAYER_TYPE_SOFTWARE, blurTextPaint);
        blurTextPaint.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.SOLID));

        todayCalendar = new Calendar();
        java.util.Calendar sysCalendar = java.util.Calendar.getInstance();
        sysCalendar.setTimeInMillis(System.currentTimeMillis());
        todayCalendar.setDay(sysCalendar.get(java.util.Calendar.DAY_OF_MONTH));
        // java.util.Calendar months run from 0, and the library's Calendar uses 1 to 12, hence the
        // +1.
        todayCalendar.setMonth(sysCalendar.get(java.util.Calendar.MONTH)+1);
        todayCalendar.setYear(sysCalendar.get(java.util.Calendar.YEAR));
    }


    /**
     * dp转px
     */

    private static int dipToPx(Context context, float dpVal) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 3dp at density 2.75 gives 8.25
        // + 0.5, which becomes 8.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5f);
    }
    @Override
    protected void onPreviewHook() {
        // The division comes before the multiplication. For an 88x100 cell, 88 / 11 = 8 and 8 * 5
        // = 40, a bit under half the smaller side.
        circleRadius = Math.min(mItemWidth, mItemHeight) / 11 * 5;
    }



    @Override
    protected boolean onDrawSelected(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        // Centred in the cell, at the same point where onDrawText draws the today circle.
        canvas.drawCircle(x + mItemWidth / 2, y + mItemHeight / 2, circleRadius, mSelectedPaint);
        return true;
    }

    @Override
    protected void onDrawText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + mItemWidth / 2;
        // top sits a fifth of the cell height above the cell, so day numbers drawn at
        // mTextBaseLine + top sit higher than the centred today label drawn at mTextBaseLine + y.
        int top = y - mItemHeight / 5;
        int cy = y + mItemHeight / 2;
        // The today circle is skipped when today is selected, because onDrawSelected has already
        // drawn the selection circle at the same centre.
        if(calendar.isCurrentDay() && !isSelected) {
            canvas.drawCircle(cx, cy, circleRadius, currentDayCirclePaint);
        }
        if(isSelected){
            if(!calendar.isCurrentDay()) {

                canvas.drawText(String.valueOf(calendar.getDay()), cx,
                        mTextBaseLine + top,
                        mSelectTextPaint);
                // The status character sits a tenth of the cell height below the baseline, the
                // same spot where the other branches put their dots.
                canvas.drawText((hasScheme?"已":"未"), cx,
                        mTextBaseLine+y+mItemHeight/10,
                        mSelectTextPaint);
            }else{
                canvas.drawText("今天", cx,
                        mTextBaseLine+y,
                        mSelectTextPaint);
            }
        }else if(hasScheme) {

            if(!calendar.isCurrentDay()) {
                canvas.drawText(String.valueOf(calendar.getDay()), cx,
                        mTextBaseLine + top,
                        calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);

                canvas.drawCircle(cx,
                        mTextBaseLine+y+mItemHeight/10,
                        dotRadius, schemeDotPaint);

            }else{
                canvas.drawText("今天", cx,
                        mTextBaseLine+y,
                        calendar.isCurrentMonth() ? mSchemeTextPaint : mOtherMonthTextPaint);
            }
        }else{
            if (calendar.isCurrentDay()) {
                //如果在当日
            } else  {
                // 不是当日
                canvas.drawText(String.valueOf(calendar.getDay()), cx,
                        mTextBaseLine+top,
                        calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
                // Only days before today get the dot; future days without a scheme show just their
                // number.
                if(calendar.compareTo(todayCalendar)<0) {
                    canvas.drawCircle(cx,
                            mTextBaseLine+y+mItemHeight/10,
                            dotRadius, pastDotPaint);
                }

            }


            // Unselected today without a scheme gets its label here; in this branch the nested
            // condition always resolves to mCurDayTextPaint.
            if(calendar.isCurrentDay()) {
                canvas.drawText("今天", cx,
                        mTextBaseLine+y,
                        calendar.isCurrentDay() ? mCurDayTextPaint :
                                calendar.isCurrentMonth() ? mCurMonthTextPaint : mOtherMonthTextPaint);
            }
        }
    }

    @Override
    protected void onDrawScheme(Canvas canvas, Calendar calendar, int x, int y) {


    }
}
