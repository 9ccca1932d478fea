/*
 * Image area typed AREA_TYPE_IMAGE, holding an ordered list of Image entries and an imageIndex
 * that starts at 0.
 */
package cn.fenvinor.simplecolorprogram.edit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ImageArea extends ProgramArea implements Serializable {
    public int imageIndex = 0;
    public List<Image> images = new ArrayList<Image>();

    public ImageArea(){
        type = AREA_TYPE_IMAGE;
    }
}
