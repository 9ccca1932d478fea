package cn.fenvinor.simplifycolorprogram.entity;

import android.graphics.Bitmap;

/**
 * A picture of the picture area as the picture page shows it: its place in the area's image list
 * and its bitmap.
 */
public class ImageModel {

    private int index;
    private Bitmap bitmap;

    public ImageModel(int index, Bitmap bitmap) {
        this.index = index;
        this.bitmap = bitmap;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
