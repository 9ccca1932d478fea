/*
 * Supplies the frames of an image area to its effect-playing base class. getCount and getEffect
 * give one frame per child Image, and loadFrame asks BitmapLoader to decode that child's file at
 * the content size, lattice scale and the display's gray and colour levels, then hands the bitmap
 * to deliver with its index. accepts calls updateData when a change touches any child image or
 * that image's effects.
 */
package cn.fenvinor.singlecolor.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.fenvinor.singlecolor.model.effect.Effects;
import cn.fenvinor.singlecolor.model.widget.Image;
import cn.fenvinor.singlecolor.pack.BitmapLoader;
import cn.fenvinor.singlecolor.view.DisplayParams;

/**
 * Preview of an image area: each image scaled to the content size at the screen's colour and
 * gray level, played in turn with its own effect.
 */
@SuppressLint("ViewConstructor")
public class ImageWidget extends EffectWidget {

    public ImageWidget(Context context, DisplayParams dp) {
        super(context, dp);
    }

    @Override
    protected void prepare() {
    }

    @Override
    public void loadFrame(int index) {
        // A new request object per call, so loads started for different indexes never share
        // fields.
        BitmapLoader.FileRequest request = new BitmapLoader.FileRequest();
        request.path = ((Image) area.getChild(index)).path;
        request.width = contentWidth();
        request.height = contentHeight();
        request.scale = latticeScale();
        request.grayLevel = displayParams.getGrayLevel();
        request.colorLevel = displayParams.getColorLevel();
        BitmapLoader.loadFileImage(request, bitmap -> deliver(bitmap, index));
    }

    @Override
    public int getCount() {
        // A widget with no area bound yet reports no frames, so nothing is loaded.
        return area == null ? 0 : area.childCount();
    }

    @Override
    public Effects getEffect(int index) {
        return ((Image) area.getChild(index)).effects;
    }

    @Override
    public boolean accepts(Object obj) {
        for (int i = 0; i < getCount(); i++) {
            Image image = (Image) area.getChild(i);
            // Matching is by identity, so only the very model objects held by this area trigger a
            // refresh.
            if (obj != null && (obj == image || obj == image.effects)) {
                updateData();
                return true;
            }
        }
        return false;
    }
}
