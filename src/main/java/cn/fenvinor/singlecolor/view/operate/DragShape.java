/*
 * Adds touch handling to overlay shapes. hitTest picks what a touch grabbed, then onDragStart,
 * onDrag with per-move deltas, and onDragEnd follow in that order.
 */
package cn.fenvinor.singlecolor.view.operate;

/**
 * Description: 仅屏幕覆盖蒙层使用的拖动操作框绘制
 */

public abstract class DragShape extends CoverShape {

    protected int handleColor = 0x4dffffff;  // #4dffffff
    protected float handleSize = 50f;

    abstract public boolean hitTest(float x, float y);

    abstract public void onDragStart();

    abstract public void onDrag(float deltaX, float deltaY);

    abstract public void onDragEnd();

    public void setHandleSize(float dp) {
        handleSize = dp * 20f;
    }

}
