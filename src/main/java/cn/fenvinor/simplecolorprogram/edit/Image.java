/*
 * One picture in an image area, with its file path, Uri path and effects. Its lattice bitmap is
 * transient and is not serialized.
 */
package cn.fenvinor.simplecolorprogram.edit;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Image implements Serializable {
    /**每幅图的特技效果*/
    public Effects effects = new Effects();

    /**
     *图片的绝对路径
     */
    public String imagePath;
    /**
     * 图片Uri的路径
     * @see #imagePath
     */
    public String imageUriPath;

    /**当前点阵显示的无色bitmap*/
    public transient Bitmap latticeBitmap;
}
