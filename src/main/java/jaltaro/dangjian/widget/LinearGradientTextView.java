/*
 * Paints a TextView's text with a horizontal two-colour gradient that spans the view's width. The
 * gradient is built once, on the first size change with a non-zero measured width. It is set as
 * the shader on the view's own text paint, so the normal super.onDraw renders through it. onDraw
 * itself only forces left gravity before drawing.
 */
package jaltaro.dangjian.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * 用于实现文字渐变的textView
 */
public class LinearGradientTextView extends AppCompatTextView {
    /**
     * Zero means the gradient is not built yet. After the first non-zero width, later size changes
     * keep the original gradient.
     */
    private int measuredWidth = 0;

    private Paint textPaint;
    private LinearGradient gradient;

    public LinearGradientTextView(Context context) {
        this(context, null);
    }

    public LinearGradientTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinearGradientTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }


    @Override
    protected void onDraw(Canvas canvas) {
        setGravity(Gravity.LEFT);
        super.onDraw(canvas);
        return;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (measuredWidth == 0) {
            measuredWidth = this.getMeasuredWidth();
            float startX=0;
            float startY=0;
            // The gradient spans the full width; REPEAT tiling restarts the colour run for
            // anything drawn past that width.
            float endX=measuredWidth;
            float endY=0;
            gradient = new LinearGradient(startX, startY, endX, endY,
                    new int[]{0xfff9834f,
                            0xffdc311b},
                    null,
                    Shader.TileMode.REPEAT);
            // getPaint returns the paint the TextView draws its text with, so the shader takes
            // effect without overriding the drawing.
            textPaint = this.getPaint();
            textPaint.setShader(gradient);
        }
    }
}
