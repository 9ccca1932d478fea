/*
 * Previews a timer area through a TimeRenderer. updateData feeds the area's Time and content size
 * to the renderer. drawFrame refreshes the renderer's reading before drawing, so each frame shows
 * the current value. frameInterval sets how often the base redraws.
 */
package cn.fenvinor.singlecolor.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import cn.fenvinor.singlecolor.model.area.TimeArea;
import cn.fenvinor.singlecolor.model.widget.Time;
import cn.fenvinor.singlecolor.view.DisplayParams;
import cn.fenvinor.singlecolor.view.clock.TimeRenderer;

/**
 * Preview of a timer area, redrawn every second (every 100 ms when it shows milliseconds).
 */
@SuppressLint("ViewConstructor")
public class TimeWidget extends RendererWidget {

    private final TimeRenderer renderer = new TimeRenderer();

    public TimeWidget(Context context, DisplayParams dp) {
        super(context, dp);
    }

    @Override
    public void updateData() {
        renderer.setTime(((TimeArea) area).getTime());
        renderer.updateLayout(contentWidth(), contentHeight());
        super.updateData();
    }

    @Override
    protected Bitmap drawFrame() {
        renderer.refresh();
        renderer.draw();
        return renderer.getBitmap();
    }

    @Override
    protected long frameInterval() {
        Time time = ((TimeArea) area).getTime();
        // A null Time falls back to the 1000 ms rate, so the widget keeps redrawing once a second.
        return time != null && time.showMs ? 100 : 1000;
    }
}
