/*
 * Scales every fling velocity by a settable factor before RecyclerView's own fling handling runs.
 */
package cn.fenvinor.view.recycleview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView whose fling speed is scaled by a factor (below 1 slows it down).
 */
public class CustomRecyclerView extends RecyclerView {

    private float flingScale = 1f;

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFlingScale(float flingScale) {
        this.flingScale = flingScale;
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Each axis is multiplied, then truncated toward zero; with a scale of 0.5, a velocity of
        // 3001 becomes 1500.
        return super.fling((int) (velocityX * flingScale), (int) (velocityY * flingScale));
    }
}
