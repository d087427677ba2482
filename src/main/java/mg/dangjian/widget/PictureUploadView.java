package mg.dangjian.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import mg.dangjian.model.PictureUpModel;
import mg.dangjian.utils.PictureUpCallback;

/**
 * 选图网格：每行4格，已选的图片（右上角带删除）后面跟一个"添加"格，满 maxSize 张时不再显示"添加"。
 * 点"添加"回调 onPicturesLoaded(maxSize, 当前图片)，由调用方打开选图；选好后调用方用 setAddData
 * 交回，这一批替换之前显示的图片（调用方每次选图都重新压缩整批文件，两边按下标对齐）。
 * 删除第 i 张回调 onPicturesChanged(i, 剩下的图片)。格子在代码里建，不用布局资源。
 */
public class PictureUploadView<T extends PictureUpModel> extends ViewGroup {
    private static final int COLUMNS = 4;

    private final List<T> data = new ArrayList<>();
    private int maxSize = 9;
    private PictureUpCallback<T> callback;
    private final int spacing;

    public PictureUploadView(Context context) {
        this(context, null);
    }

    public PictureUploadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PictureUploadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spacing = dp(8);
        rebuild();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    /**
     * 最多可选的图片数
     */
    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
        rebuild();
    }

    public void setPicUploadCallback(PictureUpCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * 新选好的图片：替换当前显示的图片（超出 maxSize 的丢弃），每张回调一次 onPictureAdded
     */
    public void setAddData(List<T> list) {
        data.clear();
        if (list != null) {
            for (T item : list) {
                if (data.size() >= maxSize) {
                    break;
                }
                data.add(item);
            }
        }
        rebuild();
        if (callback != null) {
            for (int i = 0; i < data.size(); i++) {
                callback.onPictureAdded(i, data.get(i), data);
            }
        }
    }

    private void removePicture(int position) {
        if (position < 0 || position >= data.size()) {
            return;
        }
        data.remove(position);
        rebuild();
        if (callback != null) {
            callback.onPicturesChanged(position, data);
        }
    }

    /**
     * 按 data 重建所有格子
     */
    private void rebuild() {
        removeAllViews();
        for (int i = 0; i < data.size(); i++) {
            addView(createPictureCell(i, data.get(i)));
        }
        if (data.size() < maxSize) {
            addView(createAddCell());
        }
    }

    private View createPictureCell(final int position, T item) {
        FrameLayout cell = new FrameLayout(getContext());
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(0xFFF2F2F2);
        Glide.with(getContext()).load((Object) item.getImage()).into(imageView);
        cell.addView(imageView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        TextView deleteView = new TextView(getContext());
        deleteView.setText("×");
        deleteView.setGravity(Gravity.CENTER);
        deleteView.setTextColor(Color.WHITE);
        deleteView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        deleteView.setBackgroundColor(0x99000000);
        deleteView.setContentDescription("删除图片");
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                removePicture(position);
            }
        });
        cell.addView(deleteView, new FrameLayout.LayoutParams(dp(20), dp(20), Gravity.TOP | Gravity.END));
        return cell;
    }

    private View createAddCell() {
        TextView addView = new TextView(getContext());
        addView.setText("+");
        addView.setGravity(Gravity.CENTER);
        addView.setTextColor(0xFF999999);
        addView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 32);
        addView.setBackgroundColor(0xFFF2F2F2);
        addView.setContentDescription("添加图片");
        addView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onPicturesLoaded(maxSize, data);
                }
            }
        });
        return addView;
    }

    /**
     * 正方形格子，COLUMNS 列，格间距 spacing
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? getPaddingLeft() + getPaddingRight() + COLUMNS * dp(80) + (COLUMNS - 1) * spacing
                : MeasureSpec.getSize(widthMeasureSpec);
        int cell = Math.max(0, (width - getPaddingLeft() - getPaddingRight() - (COLUMNS - 1) * spacing) / COLUMNS);
        int count = getChildCount();
        int rows = (count + COLUMNS - 1) / COLUMNS;
        int cellSpec = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(cellSpec, cellSpec);
        }
        int height = getPaddingTop() + getPaddingBottom() + rows * cell + Math.max(0, rows - 1) * spacing;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int cell = child.getMeasuredWidth();
            int left = getPaddingLeft() + (i % COLUMNS) * (cell + spacing);
            int top = getPaddingTop() + (i / COLUMNS) * (cell + spacing);
            child.layout(left, top, left + cell, top + cell);
        }
    }
}
