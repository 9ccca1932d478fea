/*
 * Previews a text area as a sequence of pages. prepare lays the text out at the content size and
 * counts the pages, and loadFrame asks BitmapLoader for one page by index using that layout, then
 * returns it through deliver. When the area's extended background has colorful enabled with an
 * image path, onDraw wraps the base drawing between the colorful renderer's beginLayer and
 * drawFrame. prepare configures or recycles that renderer, and release recycles it.
 */
package cn.fenvinor.singlecolor.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;

import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.effect.Effects;
import cn.fenvinor.singlecolor.model.effect.ExtBackground;
import cn.fenvinor.singlecolor.model.widget.Text;
import cn.fenvinor.singlecolor.pack.BitmapLoader;
import cn.fenvinor.singlecolor.text.TextLayout;
import cn.fenvinor.singlecolor.text.TextRenderer;
import cn.fenvinor.singlecolor.view.DisplayParams;
import cn.fenvinor.singlecolor.view.clock.AnimatedImageRenderer;

/**
 * Preview of a text area: the text pages as the packer draws them, played with the text's
 * effect, with the colorful background multiplied over them when it is on.
 */
@SuppressLint("ViewConstructor")
public class TextWidget extends EffectWidget {

    private final AnimatedImageRenderer colorful;
    private boolean colorfulOn;
    private TextLayout layout;
    private int pages;

    public TextWidget(Context context, DisplayParams dp) {
        super(context, dp);
        colorful = new AnimatedImageRenderer(context);
    }

    private Text getText() {
        return ((TextArea) area).getText();
    }

    @Override
    protected void prepare() {
        Text text = getText();
        // pages is reset first so a null text leaves no frames; layout and colorfulOn keep
        // whatever values they had before.
        pages = 0;
        if (text == null) {
            return;
        }
        layout = new TextLayout(text, true, false);
        layout.layout(getContext(), contentWidth(), contentHeight());
        // The page count is read from the layout just computed, so layout() must run before it.
        pages = TextRenderer.countPages(layout, contentWidth(), contentHeight());
        ExtBackground ext = ((TextArea) area).extBackground;
        // All three conditions must hold; enabling colorful without an image path leaves it off.
        colorfulOn = ext != null && ext.enableColorful && ext.colorfulImagePath != null;
        if (colorfulOn) {
            colorful.setLevels(displayParams.getColorLevel(), displayParams.getGrayLevel());
            colorful.configure(ext.colorfulImagePath, ext.colorfulSpeed, contentWidth(), contentHeight());
        } else {
            colorful.recycle();
        }
    }

    @Override
    public void loadFrame(int index) {
        BitmapLoader.IndexedRequest request = new BitmapLoader.IndexedRequest();
        // loadFrame depends on prepare having built layout; it is passed to the loader as the
        // request options.
        request.options = layout;
        request.width = contentWidth();
        request.height = contentHeight();
        request.scale = latticeScale();
        request.index = index;
        BitmapLoader.loadIndexedImage(request, bitmap -> deliver(bitmap, index));
    }

    @Override
    public int getCount() {
        return pages;
    }

    @Override
    public Effects getEffect(int index) {
        // Every page plays the text's single Effects, so index is not used.
        return getText().effects;
    }

    @Override
    public boolean accepts(Object obj) {
        Text text = getText();
        // text is checked for null before text.effects is read. A change to the extended
        // background also counts, because it can switch the colorful layer on or off.
        if (obj != null && (obj == text || (text != null && obj == text.effects) || obj == ((TextArea) area).extBackground)) {
            updateData();
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        colorful.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!colorfulOn) {
            super.onDraw(canvas);
            return;
        }
        // Order matters: the layer is opened, the base draws the pages into it, then the colorful
        // frame is drawn over them.
        colorful.beginLayer(canvas);
        super.onDraw(canvas);
        colorful.drawFrame(canvas);
    }
}
