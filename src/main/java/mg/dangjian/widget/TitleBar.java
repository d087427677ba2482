/*
 * Builds a horizontal bar in code: a left TextView carries the back icon as a left drawable plus
 * the title, and its weight pushes a right container of action views to the end. addAction turns
 * each Action into an ImageView or a TextView depending on its text, and the text colour is kept
 * in a field so later text actions match earlier ones.
 */
package mg.dangjian.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题栏：左侧返回图标加标题，右侧一排动作（文字或图标）。
 * 视图都在代码里建，不用布局资源。
 */
public class TitleBar extends LinearLayout {
    /**
     * 左侧：返回图标作为左边的 compound drawable，标题作为文字，整个区域可点。
     */
    private TextView leftText;
    /**
     * 右侧动作的容器，addAction 依次往里加。
     */
    private LinearLayout actionLayout;
    /**
     * Applied to text actions as they are created; setActionTextColor also repaints those already
     * added.
     */
    private int actionTextColor = Color.WHITE;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        leftText = new TextView(context);
        leftText.setId(View.generateViewId());
        leftText.setGravity(Gravity.CENTER_VERTICAL);
        // One line with an ellipsis at the end keeps a long title within its share of the bar.
        leftText.setSingleLine(true);
        leftText.setEllipsize(TextUtils.TruncateAt.END);
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        leftText.setTextColor(Color.WHITE);
        leftText.setCompoundDrawablePadding(dp(6));
        leftText.setPadding(dp(12), 0, dp(12), 0);
        // 返回图标没有文字时，测试和无障碍靠这个描述找到它
        leftText.setContentDescription("返回");
        // 左侧占满剩余宽度，动作靠右
        addView(leftText, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

        actionLayout = new LinearLayout(context);
        actionLayout.setOrientation(HORIZONTAL);
        actionLayout.setGravity(Gravity.CENTER_VERTICAL);
        addView(actionLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private int dp(float value) {
        // Converts dp to pixels for this screen and truncates: 6 dp at a density of 2.75 is 16.5,
        // stored as 16.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 左侧返回图标
     */
    public void setLeftImageResource(int resId) {
        // Passing 0 for the other sides leaves only a left icon, and a resId of 0 removes it.
        leftText.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    public void setLeftTitle(CharSequence title) {
        leftText.setText(title);
    }

    public void setLeftTitleColor(int color) {
        leftText.setTextColor(color);
    }

    /**
     * 左侧图标和标题共用一个点击
     */
    public void setLeftClickListener(OnClickListener listener) {
        leftText.setOnClickListener(listener);
    }

    /**
     * 文字动作的颜色：已加的和之后加的都用它
     */
    public void setActionTextColor(int color) {
        actionTextColor = color;
        for (int i = 0; i < actionLayout.getChildCount(); i++) {
            View child = actionLayout.getChildAt(i);
            // Image actions have no text colour and are skipped.
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            }
        }
    }

    /**
     * 在右侧追加一个动作，点击时调用它的 performAction
     */
    public View addAction(final Action action) {
        View view;
        // Null or empty text selects the image branch, so an ImageAction, whose text is null,
        // always becomes an ImageView, and the drawable is ignored whenever text is present.
        if (TextUtils.isEmpty(action.getText())) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setImageResource(action.getDrawable());
            view = imageView;
        } else {
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            textView.setTextColor(actionTextColor);
            textView.setText(action.getText());
            view = textView;
        }
        view.setId(View.generateViewId());
        view.setPadding(dp(12), 0, dp(12), 0);
        // The listener captures the Action and hands it the clicked view.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                action.performAction(v);
            }
        });
        // Wrap-content width, full height and 12 dp side padding set each action's tap area; the
        // view is returned to the caller.
        actionLayout.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * 标题栏右侧的一个动作
     */
    public interface Action {
        /**
         * Null or empty text makes addAction show getDrawable instead.
         */
        String getText();

        /**
         * A drawable resource id, read only when the text is empty.
         */
        int getDrawable();

        /**
         * Called with the action's own view on each click.
         */
        void performAction(View view);
    }

    /**
     * 图标动作，调用方以匿名类实现 performAction
     */
    public static abstract class ImageAction implements Action {
        private final int drawable;

        public ImageAction(int drawable) {
            this.drawable = drawable;
        }

        @Override
        public String getText() {
            // Null text is what routes an ImageAction to the image branch of addAction.
            return null;
        }

        @Override
        public int getDrawable() {
            return drawable;
        }
    }

    /**
     * 文字动作，调用方以匿名类实现 performAction
     */
    public static abstract class TextAction implements Action {
        private final String text;

        public TextAction(String text) {
            this.text = text;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public int getDrawable() {
            // No drawable; it is not read while the text is non-empty.
            return 0;
        }
    }
}
