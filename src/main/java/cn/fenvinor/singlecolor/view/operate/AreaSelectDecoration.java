/*
 * Draws a dashed outline around an AreaView's bounds, shifted by the drawing offset, with no
 * handles or touch handling.
 */
package cn.fenvinor.singlecolor.view.operate;

import android.graphics.Canvas;

import cn.fenvinor.singlecolor.view.AreaView;

public class AreaSelectDecoration extends AreaDecoration {
    private AreaView mAreaView;
    private float mLeft;
    private float mTop;
    private float mRight;
    private float mBottom;

    public AreaSelectDecoration(AreaView areaView) {
        mAreaView = areaView;
        onRectUpdated();
    }

    @Override
    public void onRectUpdated() {
        // Bounds are re-read from the view here, which runs on construction and on every setOffset
        // or setContainerSize. Later layout changes are not seen until one of those runs.
        mLeft = mAreaView.getLeft();
        mRight = mAreaView.getRight();
        mTop = mAreaView.getTop();
        mBottom = mAreaView.getBottom();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float left = mLeft + mXOffset;
        float top = mTop + mYOffset;
        float right = mRight + mXOffset;
        float bottom = mBottom + mYOffset;

        drawDashLine(canvas, left, top, right, top);
        drawDashLine(canvas, right, top, right, bottom);
        drawDashLine(canvas, right, bottom, left, bottom);
        drawDashLine(canvas, left, bottom, left, top);
    }

}
