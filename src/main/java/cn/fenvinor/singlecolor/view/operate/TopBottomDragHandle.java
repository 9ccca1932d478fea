/*
 * Resizes two stacked AreaViews by dragging their shared horizontal edge. The constructor orders
 * the pair by top edge, and onRectUpdated caches the divider y, a frame taken from a third view
 * and clamped inside the border, and both minimum heights. After onTouchDown hits the divider
 * band, onDragStart, onDragging and onDragEnd run in turn. onDragging moves the divider and
 * rewrites both areas' layout params. onDraw paints the frame, the handle points and, while
 * dragging, a highlight circle.
 */
package cn.fenvinor.singlecolor.view.operate;

import android.graphics.Canvas;
import android.view.ViewGroup;

import cn.fenvinor.singlecolor.view.AreaView;

/**
 * A drag handle for top-bottom drag.
 * 上下拖拽辅助类
 */
public class TopBottomDragHandle extends AreaDragHandle {
    private AreaView mAreaTop;
    private AreaView mAreaBottom;
    private AreaView mAreaView;

    private float mLeft;
    private float mTop;
    private float mRight;
    private float mBottom;
    /**
     * Divider y without mYOffset; onDraw and onTouchDown add the offset themselves.
     */
    private float mMiddle;
    private float mTopMinSize;
    private float mBottomMinSize;

    private boolean mDragging;

    /**
     * If the top edges are equal, areaA becomes the bottom area.
     */
    public TopBottomDragHandle(AreaView areaA, AreaView areaB, AreaView areaViewInfo) {
        if (areaA.getTop() < areaB.getTop()) {
            mAreaTop = areaA;
            mAreaBottom = areaB;
        } else {
            mAreaTop = areaB;
            mAreaBottom = areaA;
        }

        mAreaView = areaViewInfo;
        onRectUpdated();
    }

    @Override
    public void onRectUpdated() {
        mMiddle = mAreaTop.getBottom();
        mLeft = mAreaView.getLeft();
        mRight = mAreaView.getRight();
        mTop = mAreaView.getTop();
        mBottom = mAreaView.getBottom();

        if (mLeft < mBorderSize) mLeft = mBorderSize;
        if (mTop < mBorderSize) mTop = mBorderSize;
        if (mRight > mContainerW - mBorderSize) mRight = mContainerW - mBorderSize;
        if(mBottom > mContainerH - mBorderSize) mBottom = mContainerH - mBorderSize;

        mTopMinSize = mAreaTop.getMinHeight();
        mBottomMinSize = mAreaBottom.getMinHeight();
    }

    @Override
    public boolean onTouchDown(float xInParent, float yInParent) {
        // The hit band is the divider ± mTouchRange vertically and the border span ± mTouchRange
        // horizontally, shifted into parent coordinates by the offsets.
        float y = mMiddle + mYOffset;
        float xLeft = mBorderSize  + mXOffset;
        float xRight = mContainerW - mBorderSize + mXOffset;
        return xInParent > (xLeft - mTouchRange) && xInParent < (xRight + mTouchRange)
                && yInParent > (y - mTouchRange) && yInParent < (y + mTouchRange);
    }

    @Override
    public void onDragStart() {
        mAreaTop.refreshWidget();
        mAreaBottom.refreshWidget();

        mDragging = true;
    }

    @Override
    public void onDragging(float dx, float dy) {
        if ((mMiddle == 0 && dy < 0) || (mMiddle == mContainerH && dy > 0)) {
            // Reach bounds，not update
        } else {
            // Example: mContainerH 2000, mBorderSize 20 and min heights 300 and 400 allow
            // 320..1580, so a divider at 1500 dragged by +200 ends at 1580.
            mMiddle += dy;

            // Limit by the first area min height
            if (mMiddle < mBorderSize + mTopMinSize) mMiddle = mBorderSize + mTopMinSize;

            // Limit by the second area min height
            if (mMiddle > mContainerH - mBorderSize - mBottomMinSize)
                mMiddle = mContainerH - mBorderSize - mBottomMinSize;

            // Out of the container bounds, keep center.
            if (mMiddle < mBorderSize || mMiddle > mContainerH - mBorderSize) {
                // Only reached when a min-height bound itself lies outside the border: mContainerH
                // 200, mBorderSize 20 and a bottom min of 300 give an upper bound of -120, so the
                // divider resets to 100.
                mMiddle = mContainerH / 2f;
            }

            updateAreaSize();
        }
    }

    @Override
    public void onDragEnd() {
        mAreaTop.refreshSize();
        mAreaBottom.refreshSize();

        mDragging = false;
    }

    @Override
    public void onDraw(Canvas canvas) {
        float l = mLeft + mXOffset;
        float t = mTop + mYOffset;
        float r = mRight + mXOffset;
        float b = mBottom + mYOffset;
        float y = mMiddle + mYOffset;

        drawDashLine(canvas, l, t, r, t);
        drawDashLine(canvas, r, t, r, b);
        drawDashLine(canvas, r, b, l, b);
        drawDashLine(canvas, l, b, l, t);

        drawCirclePoint(canvas, l, y);
        drawCirclePoint(canvas, r, y);

        if (r - l > 100) {
            // 当拖动控件太小时只显示圆点
            drawRectPoint(canvas, (r + l) / 2, y);
        }

        // Drawn only between onDragStart and onDragEnd.
        if (mDragging) {
            mPaint.setColor(mTouchPointColor);
            canvas.drawCircle((l + r) / 2f, y, 100, mPaint);
        }
    }

    /**
     * Both areas' layout params must be MarginLayoutParams, or these casts throw.
     */
    private void updateAreaSize() {
        ViewGroup.MarginLayoutParams lpTop = (ViewGroup.MarginLayoutParams) mAreaTop.getLayoutParams();
        ViewGroup.MarginLayoutParams lpB = (ViewGroup.MarginLayoutParams) mAreaBottom.getLayoutParams();

        lpTop.topMargin = Math.round(mBorderSize);
        lpTop.height = Math.round(mMiddle - mBorderSize);

        // Chaining from the rounded top values makes the areas abut exactly; in the example above
        // the top area gets margin 20 and height 1560, the bottom one margin 1580 and height 400.
        lpB.topMargin = lpTop.topMargin + lpTop.height;
        lpB.height = Math.round(mContainerH - mBorderSize - mMiddle);

        mAreaTop.syncAreaRect();
        mAreaBottom.syncAreaRect();
        mAreaTop.requestLayout();
        mAreaBottom.requestLayout();
    }
}
