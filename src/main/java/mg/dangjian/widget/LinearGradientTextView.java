/*
 * TextView whose glyphs are filled with a two-colour horizontal gradient spanning the view's
 * width, and which forces left alignment on every draw.
 */
package mg.dangjian.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class LinearGradientTextView extends AppCompatTextView {

    private int mViewWidth = 0;
    private Paint mPaint;
    private LinearGradient mLinearGradient;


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
        // Gravity is forced left before each draw so the text starts where the gradient starts, at
        // x 0.
        setGravity(Gravity.LEFT);
        super.onDraw(canvas);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        //只要第一次变化的宽度
        if (mViewWidth == 0) {
            mViewWidth = getMeasuredWidth();
            //设置字体渐变颜色
            mLinearGradient = new LinearGradient(0, 0, mViewWidth, 0,
                    new int[]{0xFFF9834F, 0xFFDC311B},
                    null,
                    Shader.TileMode.REPEAT
            );
            // getPaint returns the paint the TextView draws its text with, so setting the shader
            // tints all text without overriding drawing.
            mPaint = getPaint();
            mPaint.setShader(mLinearGradient);

        }
    }


}
