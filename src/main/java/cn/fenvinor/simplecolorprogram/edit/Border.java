/*
 * Serializable record of a border picture, found by folder path and file name in one of two
 * sources. Its bitmap is transient, so serialization does not keep it.
 */
package cn.fenvinor.simplecolorprogram.edit;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 *区域的边框
 */
public class Border implements Serializable {
    /**边框的来源枚举*/
    public static enum BORDER_RESOURCE{
        ASSETS, // assets文件夹
        SDCARD
    }
    /**显示边框*/
    public boolean showBorder = false;

    /**边框图片的特技效果*/
    public int effects = 0;

    /**速度为1-8级，值越大速度越快*/
    public int speed = 3;
    /**边框图片资源的来源*/
    public BORDER_RESOURCE resource = BORDER_RESOURCE.ASSETS;
    /**
     * 图片路径
     */
    public String path = "borders/p";

    /**
     *边框图片的名称
     */
    public String fileName = "P1_5.png";

    /**边框图片的bitmap*/
    public transient Bitmap borderBitmap;
}
