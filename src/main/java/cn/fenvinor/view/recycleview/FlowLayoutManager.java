/*
 * Lays out every item in rows and keeps one vertical scroll offset. onLayoutChildren rebuilds all
 * children from scratch, wraps to a new row when an item would pass the right padding, and records
 * the total content height. scrollVerticallyBy then shifts the attached children, clamped against
 * that height. Both methods share scrollOffset and contentHeight, so a scroll before the first
 * layout sees a height of 0 and consumes nothing.
 */
package cn.fenvinor.view.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Lays items out left to right like words in a line, starting a new row when the next item does
 * not fit, and scrolls the rows vertically.
 */
public class FlowLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Pixels the content is scrolled down by, kept between 0 and max(0, contentHeight - height).
     */
    private int scrollOffset;
    private int contentHeight;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int width = getWidth() - getPaddingRight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            addView(child);
            measureChildWithMargins(child, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = getDecoratedMeasuredWidth(child) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(child) + lp.topMargin + lp.bottomMargin;
            // The second test keeps an item wider than a whole row from wrapping off an empty row;
            // it overflows in place instead of leaving a blank row.
            if (left + w > width && left > getPaddingLeft()) {
                left = getPaddingLeft();
                top += rowHeight;
                rowHeight = 0;
            }
            layoutDecoratedWithMargins(child, left, top - scrollOffset, left + w, top + h - scrollOffset);
            left += w;
            rowHeight = Math.max(rowHeight, h);
        }
        contentHeight = top + rowHeight + getPaddingBottom();
        // Example: content 1000 and view 600 with offset 500 (after items were removed) clamps to
        // 400, moving the children down by 100. Content shorter than the view clamps to 0.
        int clampedOffset = Math.max(0, Math.min(scrollOffset, contentHeight - getHeight()));
        offsetChildrenVertical(scrollOffset - clampedOffset);
        scrollOffset = clampedOffset;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int max = Math.max(0, contentHeight - getHeight());
        // Example: max 400, offset 350 and dy 100 consume only 50.
        int consumed = Math.max(-scrollOffset, Math.min(dy, max - scrollOffset));
        scrollOffset += consumed;
        offsetChildrenVertical(-consumed);
        return consumed;
    }
}
