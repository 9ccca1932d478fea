/*
 * Draws a temperature/humidity area through a TemperatureHumidityRenderer. updateData passes the
 * area's readings and content size to the renderer, and drawFrame redraws and returns its bitmap.
 * frameInterval is not overridden, so the base draws one frame per update and does not schedule
 * redraws.
 */
package cn.fenvinor.singlecolor.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import cn.fenvinor.singlecolor.model.area.TemperatureHumidityArea;
import cn.fenvinor.singlecolor.view.DisplayParams;
import cn.fenvinor.singlecolor.view.clock.TemperatureHumidityRenderer;

/**
 * Preview of a temperature/humidity area, showing the default readings.
 */
@SuppressLint("ViewConstructor")
public class TemperatureHumidityWidget extends RendererWidget {

    private final TemperatureHumidityRenderer renderer = new TemperatureHumidityRenderer();

    public TemperatureHumidityWidget(Context context, DisplayParams dp) {
        super(context, dp);
    }

    @Override
    public void updateData() {
        renderer.setTemperatureHumidity(((TemperatureHumidityArea) area).getTemperatureHumidity());
        renderer.updateLayout(contentWidth(), contentHeight());
        // The renderer must hold the new readings and layout before the base clears its cached
        // frame and invalidates, because the next onDraw calls drawFrame.
        super.updateData();
    }

    @Override
    protected Bitmap drawFrame() {
        renderer.draw();
        return renderer.getBitmap();
    }
}
