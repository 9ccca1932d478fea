/*
 * Adds a touch contract to decorations: onTouchDown decides whether a press hits the handle, then
 * a drag runs onDragStart, onDragging for each move, and onDragEnd.
 */
package cn.fenvinor.singlecolor.view.operate;

public abstract class AreaDragHandle extends AreaDecoration {
    protected final static int MIN_LENGTH_TO_SHOW_MIDDLE_POINT = 100;
    protected float mTouchRange = 50;
    protected int mTouchPointColor = 0x4DFFFFFF;

    public void setDisplayDensity(float density) {
        // Replaces the default of 50 with 20 density-independent pixels.
        mTouchRange = 20f * density;
    }

    public abstract boolean onTouchDown(float x, float y);

    public abstract void onDragStart();

    public abstract void onDragging(float offsetX, float offsetY);

    public abstract void onDragEnd();

}
