/*
 * Adds grid dividers to a RecyclerView by drawing one Drawable below and to the right of each
 * child. getItemOffsets reads the span count from the layout manager, then isLastRow and
 * isLastColumn decide which of the right and bottom insets an item reserves. onDraw then paints
 * the strips into those gaps through drawHorizontal and drawVertical. The single divider's
 * intrinsic width and height set both the inset size and the strip thickness.
 */
package mg.dangjian.extra.rtc;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class BaseRecyclerViewAdapter<T extends RecyclerView.ViewHolder>
    extends RecyclerView.Adapter<T> {

  public static class DividerGridItemDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public DividerGridItemDecoration(Drawable divider) {
      this.divider = divider;
    }

    private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

    /**
     * Returns -1 for any layout manager other than the two grid kinds, including when none is set.
     */
    private int getSpanCount(RecyclerView parent) {
      int spanCount = -1;
      RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
      if (layoutManager instanceof GridLayoutManager) {
        spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
      } else if (layoutManager instanceof StaggeredGridLayoutManager) {
        spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
      }
      return spanCount;
    }

    /**
     * Draws a strip under each attached child. The right edge adds the divider width so the strip
     * also fills the corner beside the vertical strip; for example, a child at x 0..100 with no
     * margins and a 2px divider gets a strip from 0 to 102.
     */
    public void drawHorizontal(Canvas c, RecyclerView parent) {
      int childCount = parent.getChildCount();
      for (int i = 0; i < childCount; i++) {
        final View child = parent.getChildAt(i);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        final int left = child.getLeft() - params.leftMargin;
        final int right = child.getRight() + params.rightMargin + divider.getIntrinsicWidth();
        final int top = child.getBottom() + params.bottomMargin;
        final int bottom = top + divider.getIntrinsicHeight();
        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
      }
    }

    /**
     * Draws a strip to the right of each attached child, covering the child's height plus its
     * vertical margins.
     */
    public void drawVertical(Canvas c, RecyclerView parent) {
      final int childCount = parent.getChildCount();
      for (int i = 0; i < childCount; i++) {
        final View child = parent.getChildAt(i);

        final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        final int top = child.getTop() - params.topMargin;
        final int bottom = child.getBottom() + params.bottomMargin;
        final int left = child.getRight() + params.rightMargin;
        final int right = left + divider.getIntrinsicWidth();

        divider.setBounds(left, top, right, bottom);
        divider.draw(c);
      }
    }

    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
      RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
      if (layoutManager instanceof GridLayoutManager) {
        // Subtracts the size of the final row. With 10 items and span 3 this gives 9,
        // so position 9 counts as last row; with 9 items it gives 6.
        childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
        if (pos >= childCount) return true;
      } else if (layoutManager instanceof StaggeredGridLayoutManager) {
        int orientation =
            ((StaggeredGridLayoutManager) layoutManager).getOrientation();
        if (orientation == StaggeredGridLayoutManager.VERTICAL) {
          childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);

          if (pos >= childCount) return true;
        } else {
          childCount = childCount - childCount % spanCount;

          // In a horizontal staggered grid a row runs across the spans, so pos is last when it
          // ends a group of spanCount, for example positions 1, 3 and 5 with span 2.
          if ((pos + 1) % spanCount == 0) return true;
        }
      }
      return false;
    }

    /**
     * For grids and vertical staggered grids each item counts as one span, so the last column is
     * every position that ends a group, for example 2, 5 and 8 with span 3.
     */
    private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
      RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

      if (layoutManager instanceof GridLayoutManager) {

        if ((pos + 1) % spanCount == 0) {
          return true;
        }
      } else if (layoutManager instanceof StaggeredGridLayoutManager) {
        int orientation =
            ((StaggeredGridLayoutManager) layoutManager).getOrientation();

        if (orientation == StaggeredGridLayoutManager.VERTICAL) {
          if ((pos + 1) % spanCount == 0) {
            return true;
          }
        } else {
          childCount = childCount - (childCount % spanCount == 0 ? spanCount : childCount % spanCount);
          // In a horizontal staggered grid, the last column is the trailing group, which mirrors
          // the vertical row test.
          if (pos >= childCount) return true;
        }
      }
      return false;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
      int spanCount = getSpanCount(parent);
      // The count comes from the adapter, so the row and column tests use adapter positions even
      // for items that are not on screen.
      int childCount = parent.getAdapter().getItemCount();

      // The last-row test runs first, so an item in both the last row and the last column reserves
      // only the right inset. With span 3 and 10 items, position 9 gets the right inset only,
      // position 5 the bottom only, and position 4 both.
      if (isLastRow(parent, itemPosition, spanCount, childCount)) {
        outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
      } else if (isLastColumn(parent, itemPosition, spanCount, childCount)) {
        outRect.set(0, 0, 0, divider.getIntrinsicHeight());
      } else {
        outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
      }
    }

    /**
     * ItemDecoration.onDraw runs before the item views are drawn, so the strips land in the inset
     * gaps beneath them.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent,
        RecyclerView.State state) {
      drawHorizontal(c, parent);
      drawVertical(c, parent);
    }
  }
}
