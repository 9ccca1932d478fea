/*
 * Drag handling for two areas split along one axis, chosen by vertical. The constructor orders the
 * areas by position, and updateBounds caches the divider, the frame rectangle and both minimum
 * sizes. onDrag moves the divider and rewrites both areas' layout params from it. onDragStart and
 * onDragEnd bracket a drag by refreshing the widgets and sizes, and the dragging flag turns on the
 * large circle in draw. Positions are stored without the shape's offset, which is added when
 * hit-testing and drawing.
 */
package cn.fenvinor.singlecolor.view.operate;

import android.graphics.Canvas;
import android.view.ViewGroup;

import cn.fenvinor.singlecolor.view.AreaView;

/**
 * Drag frame of split mode 1 (left|right): the divider between the two areas moves, and both
 * areas follow it. The DragShape form of LeftRightDragHandle; SecondSplitDragShape is the
 * top/bottom form.
 */
public class FirstSplitDragShape extends DragShape {

    private final boolean vertical;
    private final AreaView first;
    private final AreaView second;
    private final AreaView area;
    private float left;
    private float top;
    private float right;
    private float bottom;
    private float middle;
    private float firstMin;
    private float secondMin;
    private boolean dragging;

    public FirstSplitDragShape(AreaView areaA, AreaView areaB, AreaView area) {
        this(areaA, areaB, area, false);
    }

    protected FirstSplitDragShape(AreaView areaA, AreaView areaB, AreaView area, boolean vertical) {
        this.vertical = vertical;
        // first is always the area nearer the top or left, so middle is its far edge whatever
        // order the caller passes.
        boolean aFirst = vertical ? areaA.getTop() < areaB.getTop() : areaA.getLeft() < areaB.getLeft();
        first = aFirst ? areaA : areaB;
        second = aFirst ? areaB : areaA;
        this.area = area;
        updateBounds();
    }

    @Override
    public void updateBounds() {
        middle = vertical ? first.getBottom() : first.getRight();
        // The frame follows area's rect, clamped inside the border of the width x height space.
        left = Math.max(area.getLeft(), borderSize);
        top = Math.max(area.getTop(), borderSize);
        right = Math.min(area.getRight(), width - borderSize);
        bottom = Math.min(area.getBottom(), height - borderSize);
        firstMin = vertical ? first.getMinHeight() : first.getMinWidth();
        secondMin = vertical ? second.getMinHeight() : second.getMinWidth();
    }

    /**
     * Hits a band of handleSize on each side of the divider, along the whole inner program.
     */
    @Override
    public boolean hitTest(float x, float y) {
        float along = vertical ? x - offsetX : y - offsetY;
        float across = vertical ? y - offsetY : x - offsetX;
        float length = vertical ? width : height;
        // The band runs the whole inner length, extended by handleSize at both ends, and is 2 x
        // handleSize thick around the divider.
        return along > borderSize - handleSize && along < length - borderSize + handleSize
                && across > middle - handleSize && across < middle + handleSize;
    }

    @Override
    public void onDragStart() {
        first.refreshWidget();
        second.refreshWidget();
        dragging = true;
    }

    /**
     * The first area's minimum is applied first and the second's last, so the second wins when
     * both cannot fit.
     */
    @Override
    public void onDrag(float deltaX, float deltaY) {
        float size = vertical ? height : width;
        middle += vertical ? deltaY : deltaX;
        // Example: with width 128, borderSize 1 and both minimums 8, a divider dragged to 134
        // clamps to 128 - 1 - 8 = 119.
        if (middle < borderSize + firstMin) {
            middle = borderSize + firstMin;
        }
        if (middle > size - borderSize - secondMin) {
            middle = size - borderSize - secondMin;
        }
        ViewGroup.MarginLayoutParams lpFirst = (ViewGroup.MarginLayoutParams) first.getLayoutParams();
        ViewGroup.MarginLayoutParams lpSecond = (ViewGroup.MarginLayoutParams) second.getLayoutParams();
        if (vertical) {
            lpFirst.topMargin = Math.round(borderSize);
            lpFirst.height = Math.round(middle - borderSize);
            // The second area starts exactly where the rounded first one ends, so the two neither
            // gap nor overlap.
            lpSecond.topMargin = lpFirst.topMargin + lpFirst.height;
            lpSecond.height = Math.round(size - borderSize - middle);
        } else {
            // Continuing the example, middle 119 gives the first area margin 1 and width 118, and
            // the second area margin 119 and width 8.
            lpFirst.leftMargin = Math.round(borderSize);
            lpFirst.width = Math.round(middle - borderSize);
            lpSecond.leftMargin = lpFirst.leftMargin + lpFirst.width;
            lpSecond.width = Math.round(size - borderSize - middle);
        }
        // Both areas' rects are synced and relaid out on every drag step, not only when the drag
        // ends.
        first.syncAreaRect();
        second.syncAreaRect();
        first.requestLayout();
        second.requestLayout();
    }

    @Override
    public void onDragEnd() {
        first.refreshSize();
        second.refreshSize();
        dragging = false;
    }

    @Override
    public void draw(Canvas canvas) {
        float l = left + offsetX;
        float t = top + offsetY;
        float r = right + offsetX;
        float b = bottom + offsetY;
        drawEdge(canvas, l, t, r, t);
        drawEdge(canvas, r, t, r, b);
        drawEdge(canvas, r, b, l, b);
        drawEdge(canvas, l, b, l, t);
        // The handle centre sits on the divider, midway along the frame.
        float cx = vertical ? (l + r) / 2f : middle + offsetX;
        float cy = vertical ? middle + offsetY : (t + b) / 2f;
        if (vertical) {
            drawCircleHandle(canvas, l, cy);
            drawCircleHandle(canvas, r, cy);
        } else {
            drawCircleHandle(canvas, cx, t);
            drawCircleHandle(canvas, cx, b);
        }
        // The square handle is drawn only when the frame is longer than 100 px along the divider.
        if ((vertical ? r - l : b - t) > 100) {
            drawSquareHandle(canvas, cx, cy);
        }
        if (dragging) {
            paint.setColor(handleColor);
            // A circle of radius 100 around the divider centre marks a drag in progress.
            canvas.drawCircle(cx, cy, 100f, paint);
        }
    }
}
