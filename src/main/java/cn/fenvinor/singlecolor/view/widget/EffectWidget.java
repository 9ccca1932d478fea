package cn.fenvinor.singlecolor.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import cn.fenvinor.singlecolor.view.DisplayParams;
import cn.fenvinor.singlecolor.view.WidgetView;
import cn.fenvinor.singlecolor.view.clock.EffectDrawer;

/**
 * Base of the widgets whose frames play with their Effects (texts, images): frames load through
 * BitmapLoader and an EffectDrawer plays them over the area's content grid.
 */
@SuppressLint("ViewConstructor")
abstract class EffectWidget extends WidgetView implements EffectDrawer.EffectSource {

    private final EffectDrawer drawer = new EffectDrawer(true);
    private int columns;
    private int rows;

    EffectWidget(Context context, DisplayParams dp) {
        super(context, dp);
        drawer.setSource(this);
    }

    /**
     * Readies the frames of the current model before playback restarts.
     */
    protected abstract void prepare();

    protected int contentWidth() {
        return area.width - 2 * area.getBorderSize();
    }

    protected int contentHeight() {
        return area.height - 2 * area.getBorderSize();
    }

    /**
     * Whole view pixels per LED for the lattice drawing.
     */
    protected int latticeScale() {
        return Math.max(1, (int) (displayParams.getScale() + 0.5f));
    }

    /**
     * Called by the loader thread with frame index.
     */
    protected void deliver(Bitmap bitmap, int index) {
        drawer.onBitmapLoaded(bitmap, index);
        postInvalidate();
    }

    @Override
    public void updateData() {
        if (area == null) {
            return;
        }
        columns = contentWidth();
        rows = contentHeight();
        prepare();
        drawer.selectFrame(0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getCount() > 0) {
            drawer.draw(canvas, columns, rows);
            invalidate();
        }
    }
}
