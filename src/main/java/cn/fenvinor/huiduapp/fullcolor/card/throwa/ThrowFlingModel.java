/*
 * Serializable record of a thrown image's file path, width and height.
 */
package cn.fenvinor.huiduapp.fullcolor.card.throwa;

import java.io.Serializable;

//投屏图片的信息
public class ThrowFlingModel implements Serializable{
    public String path;//路径
    public int widht;//宽度
    public int height;//高度
}
