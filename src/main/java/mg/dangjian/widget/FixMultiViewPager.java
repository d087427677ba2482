/*
 * A ViewPager that changes only touch interception, so that an IllegalArgumentException raised
 * there during multi-touch does not escape and crash the gesture.
 */
package mg.dangjian.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager在多指操作的时候可能抛出IllegalArgumentException
 * 在触屏的时候，将该异常捕获起来即可，不影响ViewPager的正常使用
 */

public class FixMultiViewPager extends ViewPager {

    /**
     * Tag taken from the class's simple name.
     */
    private static final String logTag = FixMultiViewPager.class.getSimpleName();

    public FixMultiViewPager(Context context) {
        super(context);
    }

    /**
     * This two-argument constructor lets the pager be inflated from XML layouts.
     */
    public FixMultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The IllegalArgumentException from multi-touch is logged and swallowed. Returning false
        // leaves the event to child views.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            Log.w(logTag, "onInterceptTouchEvent() ", e);
            // The trace also goes to standard error.
            e.printStackTrace();
        }
        return false;
    }
}
