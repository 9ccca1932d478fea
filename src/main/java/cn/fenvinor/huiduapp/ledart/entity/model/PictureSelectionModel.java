/*
 * Public-field holder for one picture entry: its path, a GIF flag and a selected flag, both flags
 * starting false.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

/**
 * 图片选择项
 */

public class PictureSelectionModel {
    public boolean isGif = false;
    /**
     * 图片的路径
     */
    public String picturePath;
    /**
     * 选中状态
     */
    public boolean selected = false;
}
