/*
 * Image view that sizes one side as a multiple of the other and clips what it draws to a rectangle
 * with curved corners. The constructor reads the multiplier and the driving side from XML
 * attributes. onMeasure applies them, onLayout stores the final size, and onDraw builds its clip
 * from that stored size.
 */
package mg.dangjian.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import mg.dangjian.R;

/**
 * 长方形的imageview
 */
public class RectangleImageView extends AppCompatImageView {
    /**
     * Multiplier on the driving side: width 300 with 0.5 gives height 150, and in height mode
     * height 200 with 0.5 gives width 100; the default of 1 makes a square.
     */
    private float heightWidthRatio = 1;//比例
    /**
     * True derives height from width, false derives width from height.
     */
    private boolean baseOnWidthOrHeight = true;//判断按照宽度还是高度设置

    public RectangleImageView(Context context) {
        this(context, null);
    }

    public RectangleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RectangleImageView);
        heightWidthRatio = typedArray.getFloat(R.styleable.RectangleImageView_heightRatio, 1f);
        baseOnWidthOrHeight = typedArray.getBoolean(R.styleable.RectangleImageView_baseOnWidth, true);
        // Both values are copied into fields before the TypedArray is recycled.
        typedArray.recycle();
    }

    /**
     * Stays zero until the first layout, so onDraw skips clipping before then.
     */
    float width, height;
    /**
     * Corner size in pixels: straight edges stop this far from each corner and a quadratic curve
     * joins them.
     */
    private static final float dividingLength = 12;

    @Override
    protected void onDraw(Canvas canvas) {
        //按圆角路径裁剪
        if (width >= dividingLength && height > dividingLength) {
            // Runs clockwise from the top edge with each real corner as the curve's control point,
            // so a 100 by 60 view has straight runs from 12 to 88 across and 12 to 48 down.
            Path path = new Path();
            path.moveTo(dividingLength, 0);
            path.lineTo(width - dividingLength, 0);
            path.quadTo(width, 0, width, dividingLength);
            path.lineTo(width, height - dividingLength);
            path.quadTo(width, height, width - dividingLength, height);
            path.lineTo(dividingLength, height);
            path.quadTo(0, height, 0, height - dividingLength);
            path.lineTo(0, dividingLength);
            path.quadTo(0, 0, dividingLength, 0);
            canvas.clipPath(path);
        }
        // The clip is set before the superclass draws, so the image is cut by it.
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures first, giving the driving side from the spec and drawable.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (baseOnWidthOrHeight) {
            //根据宽度计算高度
            int width = getMeasuredWidth();
            int parentWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            // The cast truncates, so width 301 with ratio 0.5 gives height 150.
            int childHeightMeasureSpec = MeasureSpec
                    .makeMeasureSpec((int) (width * heightWidthRatio), MeasureSpec.EXACTLY);
            setMeasuredDimension(MeasureSpec.getSize(parentWidthMeasureSpec), MeasureSpec
                    .getSize(childHeightMeasureSpec));
        } else {
            //根据高度计算宽度
            int height = getMeasuredHeight();
            int parentHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
            int childWidthMeasureSpec = MeasureSpec
                    .makeMeasureSpec((int) (height * heightWidthRatio), MeasureSpec.EXACTLY);
            setMeasuredDimension(MeasureSpec.getSize(childWidthMeasureSpec), MeasureSpec
                    .getSize(parentHeightMeasureSpec));
        }
    }
}
