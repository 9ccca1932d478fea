package cn.fenvinor.singlecolor.model.area;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.widget.Image;

/**
 * Area holding up to 10 images, played in turn.
 */
public class ImageArea extends Area<Image> {

    public ImageArea() {
    }

    @Override
    protected Image createChild(String tag) {
        return "Image".equals(tag) ? new Image() : null;
    }
}
