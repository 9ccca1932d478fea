/*
 * Resizes two side-by-side AreaViews by dragging their shared vertical edge. The constructor
 * orders the pair by left edge, and onRectUpdated caches the divider x, a frame taken from a third
 * view and clamped inside the border, and both minimum widths. After onTouchDown hits the divider
 * band, onDragStart, onDragging and onDragEnd run in turn. onDragging moves the divider and
 * rewrites both areas' layout params. onDraw paints the frame, the handle points and, while
 * dragging, a highlight circle.
 */
package cn.fenvinor.singlecolor.view.operate;

import android.graphics.Canvas;
import android.view.ViewGroup;

import cn.fenvinor.singlecolor.view.AreaView;

/**
 * A drag handle for left-right drag.
 * 左右拖拽辅助类
 */
public class LeftRightDragHandle extends AreaDragHandle {
    private AreaView mAreaLeft;
    private AreaView mAreaRight;
    private AreaView mAreaView;

    private float mLeft;
    private float mTop;
    private float mRight;
    private float mBottom;
    /**
     * Divider x without mXOffset; onDraw and onTouchDown add the offset themselves.
     */
    private float mMiddle;
    private float mLeftMinSize;
    private float mRightMinSize;

    private boolean mDragging;

    /**
     * If the left edges are equal, areaA becomes the right area.
     */
    public LeftRightDragHandle(AreaView areaA, AreaView areaB, AreaView areaViewInfo) {
        if (areaA.getLeft() < areaB.getLeft()) {
            mAreaLeft = areaA;
            mAreaRight = areaB;
        } else {
            mAreaLeft = areaB;
            mAreaRight = areaA;
        }
        mAreaView = areaViewInfo;
        onRectUpdated();
    }

    @Override
    public void onRectUpdated() {
        mMiddle = mAreaLeft.getRight();
        mLeft = mAreaView.getLeft();
        mRight = mAreaView.getRight();
        mTop = mAreaView.getTop();
        mBottom = mAreaView.getBottom();

        if (mLeft < mBorderSize) mLeft = mBorderSize;
        if (mTop < mBorderSize) mTop = mBorderSize;
        if (mRight > mContainerW - mBorderSize) mRight = mContainerW - mBorderSize;
        if(mBottom > mContainerH - mBorderSize) mBottom = mContainerH - mBorderSize;

        mLeftMinSize = mAreaLeft.getMinWidth();
        mRightMinSize = mAreaRight.getMinWidth();
    }

    @Override
    public boolean onTouchDown(float xInParent, float yInParent) {
        // The hit band is the divider ± mTouchRange horizontally and the border span ± mTouchRange
        // vertically, shifted into parent coordinates by the offsets.
        float x = mMiddle + mXOffset;
        float yTop = mBorderSize + mYOffset;
        float yBottom =  mContainerH - mBorderSize + mYOffset;
        return yInParent > (yTop - mTouchRange) && yInParent < (yBottom + mTouchRange)
                && xInParent > (x - mTouchRange) && xInParent < (x + mTouchRange);
    }

    @Override
    public void onDragStart() {
        mAreaLeft.refreshWidget();
        mAreaRight.refreshWidget();

        mDragging = true;
    }

    @Override
    public void onDragging(float dx, float dy) {
        if ((mMiddle == 0 && dx < 0) || (mMiddle == mContainerW && dx > 0)) {
            // Reach bounds，not update
        } else {
            // Example: mContainerW 1000, mBorderSize 10 and min widths 100 and 200 allow 110..790,
            // so a divider at 500 dragged by -450 ends at 110.
            mMiddle += dx;

            // Limit by the first area min width
            if (mMiddle < mBorderSize + mLeftMinSize) mMiddle = mBorderSize + mLeftMinSize;

            // Limit by the second area min width
            if (mMiddle > mContainerW - mBorderSize - mRightMinSize)
                mMiddle = mContainerW - mBorderSize - mRightMinSize;

            // Out of the container bounds, keep center.
            if (mMiddle < mBorderSize || mMiddle > mContainerW - mBorderSize) {
                // Only reached when a min-width bound itself lies outside the border: mContainerW
                // 100, mBorderSize 10 and a right min of 150 give an upper bound of -60, so the
                // divider resets to 50.
                mMiddle = mContainerW / 2f;
            }

            updateAreaSize();
        }
    }

    @Override
    public void onDragEnd() {
        mAreaLeft.refreshSize();
        mAreaRight.refreshSize();

        mDragging = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float l = mLeft + mXOffset;
        float t = mTop + mYOffset;
        float r = mRight + mXOffset;
        float b = mBottom + mYOffset;
        float x = mMiddle + mXOffset;

        drawDashLine(canvas, l, t, r, t);
        drawDashLine(canvas, r, t, r, b);
        drawDashLine(canvas, r, b, l, b);
        drawDashLine(canvas, l, b, l, t);

        drawCirclePoint(canvas, x, t);
        drawCirclePoint(canvas, x, b);

        if (b - t > 100) {
            // 当拖动控件太小时不显示
            drawRectPoint(canvas, x, (t + b) / 2);
        }

        // Drawn only between onDragStart and onDragEnd.
        if (mDragging) {
            mPaint.setColor(mTouchPointColor);
            canvas.drawCircle(x, (t + b) / 2f, 100, mPaint);
        }
    }

    /**
     * Both areas' layout params must be MarginLayoutParams, or these casts throw.
     */
    private void updateAreaSize() {
        ViewGroup.MarginLayoutParams lpLeft = (ViewGroup.MarginLayoutParams) mAreaLeft.getLayoutParams();
        ViewGroup.MarginLayoutParams lpRight = (ViewGroup.MarginLayoutParams) mAreaRight.getLayoutParams();

        lpLeft.leftMargin = Math.round(mBorderSize);
        lpLeft.width = Math.round(mMiddle - mBorderSize);

        // Chaining from the rounded left values makes the areas abut exactly; in the example above
        // the left area gets margin 10 and width 100, the right one margin 110 and width 880.
        lpRight.leftMargin = lpLeft.leftMargin + lpLeft.width;
        lpRight.width = Math.round(mContainerW - mBorderSize - mMiddle);

        mAreaLeft.syncAreaRect();
        mAreaRight.syncAreaRect();
        mAreaLeft.requestLayout();
        mAreaRight.requestLayout();
    }
}
