/*
 * Spaces out the items of a RecyclerView laid out by a GridLayoutManager; the cast in
 * getItemOffsets fails on any other manager. Along the scroll axis, only the first span group gets
 * a leading gap and every item gets a trailing gap. Across that axis, the gap is split by span
 * index so that outer and inner gaps come out equal.
 */
package mg.dangjian.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Horizontal gap in vertical grids and the scroll-axis gap in horizontal ones; topBottom is
     * the reverse.
     */
    private int leftRight;
    private int topBottom;

    public SpacesItemDecoration(int space, int top) {
        this.leftRight = space;
        this.topBottom = top;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, int position, @NonNull RecyclerView parent) {
        GridLayoutManager gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        int spanSize = gridLayoutManager.getSpanSizeLookup().getSpanSize(position);
        int pos = position;
        int spanCount = gridLayoutManager.getSpanCount();
        int spanIndex = gridLayoutManager.getSpanSizeLookup().getSpanIndex(pos, spanCount);
        if (gridLayoutManager.getOrientation() == GridLayoutManager.VERTICAL) {
            // Group 0 is the first row, the only one given a top gap.
            if (gridLayoutManager.getSpanSizeLookup().getSpanGroupIndex(pos, spanCount) == 0) {
                outRect.top = topBottom;
            }
            outRect.bottom = topBottom;
            // Full-span items take the whole gap on both sides.
            if (spanSize == spanCount) {
                outRect.right = outRect.left = leftRight;
            } else {
                // With 3 spans and gap 30, spans 0, 1 and 2 get left/right 30/10, 20/20 and 10/30,
                // so every gap between columns is 30.
                outRect.left = (int) ((spanCount - spanIndex) / (float) spanCount * leftRight);
                outRect.right = (int) ((float) leftRight * (spanCount + 1) / (float) spanCount - outRect.left);
            }
        } else {
            // This mirrors the vertical case with the axes swapped.
            if (gridLayoutManager.getSpanSizeLookup().getSpanGroupIndex(pos, spanCount) == 0) {
                outRect.left = leftRight;
            }
            outRect.right = leftRight;
            if (spanSize == spanCount) {
                outRect.bottom = outRect.top = topBottom;
            } else {
                outRect.top = (int) ((spanCount - spanIndex) / (float) spanCount * topBottom);
                outRect.bottom = (int) ((float) topBottom * (spanCount + 1) / (float) spanCount - outRect.top);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }


}
