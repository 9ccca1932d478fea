/*
 * Draws the selected area's border as four dashed edges with no handles. The area's edges are
 * copied when the shape is built and again on every offset or size change.
 */
package cn.fenvinor.singlecolor.view.operate;

import android.graphics.Canvas;

import cn.fenvinor.singlecolor.view.AreaView;

/**
 * Description: 选中区域边框绘制
 */

public class AreaOutlineShape extends CoverShape {

    private float left;
    private float top;
    private float right;
    private float bottom;
    private AreaView area;

    public AreaOutlineShape(AreaView area) {
        this.area = area;
        updateBounds();
    }

    @Override
    public void updateBounds() {
        left = area.getLeft();
        right = area.getRight();
        top = area.getTop();
        bottom = area.getBottom();
    }

    @Override
    public void draw(Canvas canvas) {
        // Bounds are in program-view coordinates; adding the offset maps them into this overlay's
        // coordinates.
        float x1 = left + offsetX;
        float y1 = top + offsetY;
        float x2 = right + offsetX;
        float y2 = bottom + offsetY;
        drawEdge(canvas, x1, y1, x2, y1);
        drawEdge(canvas, x2, y1, x2, y2);
        drawEdge(canvas, x2, y2, x1, y2);
        drawEdge(canvas, x1, y2, x1, y1);
    }

}
