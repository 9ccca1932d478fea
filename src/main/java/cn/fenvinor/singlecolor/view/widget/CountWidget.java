/*
 * Supplies a RendererWidget with counter frames: updateData passes the area's count and the
 * content size to a CountRenderer before the base update runs. Each drawFrame redraws and returns
 * the renderer's bitmap.
 */
package cn.fenvinor.singlecolor.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import cn.fenvinor.singlecolor.model.area.CountArea;
import cn.fenvinor.singlecolor.view.DisplayParams;
import cn.fenvinor.singlecolor.view.clock.CountRenderer;

/**
 * Preview of a counter area.
 */
@SuppressLint("ViewConstructor")
public class CountWidget extends RendererWidget {

    private final CountRenderer renderer = new CountRenderer();

    public CountWidget(Context context, DisplayParams dp) {
        super(context, dp);
    }

    @Override
    public void updateData() {
        renderer.setCount(((CountArea) area).getCount());
        // The model and size are set before super.updateData runs.
        renderer.updateLayout(contentWidth(), contentHeight());
        super.updateData();
    }

    @Override
    protected Bitmap drawFrame() {
        // With no frameInterval override here, frame timing comes from RendererWidget.
        renderer.draw();
        return renderer.getBitmap();
    }
}
