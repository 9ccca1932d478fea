/*
 * Supplies a RendererWidget with clock frames: updateData passes the area's clock and the content
 * size to a ClockRenderer before the base update runs. Each drawFrame advances the renderer to the
 * current time, renders, and returns its hands bitmap.
 */
package cn.fenvinor.singlecolor.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.view.DisplayParams;
import cn.fenvinor.singlecolor.view.clock.ClockRenderer;

/**
 * Preview of a clock area, redrawn every second.
 */
@SuppressLint("ViewConstructor")
public class ClockWidget extends RendererWidget {

    private final ClockRenderer renderer = new ClockRenderer();

    public ClockWidget(Context context, DisplayParams dp) {
        super(context, dp);
    }

    @Override
    public void updateData() {
        renderer.setClock(((ClockArea) area).getClock());
        renderer.setSize(contentWidth(), contentHeight());
        super.updateData();
    }

    @Override
    protected Bitmap drawFrame() {
        // No frame is produced while the area has no clock.
        if (renderer.getClock() == null) {
            return null;
        }
        renderer.updateTime();
        renderer.render();
        return renderer.getHandsBitmap();
    }

    @Override
    protected long frameInterval() {
        // Frames are requested 1000 ms apart.
        return 1000;
    }
}
