// Stand-in for DragPhotoView (com.wingsofts:dragphotoview, not served): an ImageView that reports a
// tap to its OnTapListener and, when dragged down far enough and let go, hands the drag offset to its
// OnExitListener. While dragged the picture follows the finger and shrinks, down to the minimum scale.
package com.wingsofts.dragphotoview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

public class DragPhotoView extends ImageView {
    /** How far down (px) a drag must go for letting go to exit. */
    private static final float EXIT_DISTANCE = 500;

    private OnTapListener tapListener;
    private OnExitListener exitListener;
    private float minScale = 0.5f;
    private float downX, downY;
    private float translateX, translateY;
    private float scale = 1;
    private boolean dragging;

    public DragPhotoView(Context context) {
        super(context);
    }

    public DragPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragPhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public interface OnTapListener {
        void onTap(DragPhotoView view);
    }

    public interface OnExitListener {
        void onExit(DragPhotoView view, float translateX, float translateY, float width, float height);
    }

    public void setOnTapListener(OnTapListener listener) {
        tapListener = listener;
    }

    public void setOnExitListener(OnExitListener listener) {
        exitListener = listener;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    /** Called by the host once its exit animation takes over: the drag offset and shrink are dropped. */
    public void finishAnimationCallBack() {
        dragging = false;
        translateX = 0;
        translateY = 0;
        scale = 1;
        invalidate();
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (tapListener != null) {
            tapListener.onTap(this);
            return true;
        }
        return handled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX, dy = event.getY() - downY;
                if (!dragging && dy > ViewConfiguration.get(getContext()).getScaledTouchSlop()) dragging = true;
                if (dragging) {
                    translateX = dx;
                    translateY = Math.max(0, dy);
                    scale = Math.max(minScale, 1 - translateY / Math.max(1, getHeight()));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    performClick();
                } else if (translateY > EXIT_DISTANCE && exitListener != null) {
                    exitListener.onExit(this, translateX, translateY, getWidth(), getHeight());
                } else {
                    finishAnimationCallBack();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                finishAnimationCallBack();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.translate(translateX, translateY);
        canvas.scale(scale, scale, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
