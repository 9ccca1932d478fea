package cn.fenvinor.singlecolor.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;

import cn.fenvinor.singlecolor.view.DisplayParams;
import cn.fenvinor.singlecolor.view.WidgetView;

/**
 * Base of the widgets drawn by a view.clock renderer at LED size (clock, timer, counter,
 * temperature/humidity): the frame is redrawn every frameInterval ms and stretched over the view
 * pixel by pixel.
 */
@SuppressLint("ViewConstructor")
abstract class RendererWidget extends WidgetView {

    private final Paint paint = new Paint();
    private final Rect rect = new Rect();
    private Bitmap frame;
    private long frameTime;

    RendererWidget(Context context, DisplayParams dp) {
        super(context, dp);
        paint.setFilterBitmap(false);
    }

    /**
     * Draws the current frame at LED size; null when there is nothing to show.
     */
    protected abstract Bitmap drawFrame();

    /**
     * Milliseconds between frames, 0 for a still widget.
     */
    protected long frameInterval() {
        return 0;
    }

    protected int contentWidth() {
        return area.width - 2 * area.getBorderSize();
    }

    protected int contentHeight() {
        return area.height - 2 * area.getBorderSize();
    }

    @Override
    public void updateData() {
        frame = null;
        invalidate();
    }

    /**
     * Redraws when the object is the area's one child, the model the renderer draws (its clock,
     * time, count...).
     */
    @Override
    public boolean accepts(Object obj) {
        if (obj != null && obj == area.getChild(0)) {
            updateData();
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        frame = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (area == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        long interval = frameInterval();
        if (frame == null || (interval > 0 && now - frameTime >= interval)) {
            frame = drawFrame();
            frameTime = now;
        }
        if (frame != null) {
            rect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(frame, null, rect, paint);
        }
        if (interval > 0) {
            postInvalidateDelayed(interval);
        }
    }
}
