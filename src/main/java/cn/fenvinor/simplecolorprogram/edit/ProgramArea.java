/*
 * Base record for program areas, holding position, size, id, move and zoom flags, and its own
 * border and background. ImageArea, TextArea and ClockArea each set type in their constructors.
 */
package cn.fenvinor.simplecolorprogram.edit;

import java.io.Serializable;

public class ProgramArea implements Serializable {

    public static final int AREA_TYPE_IMAGE = 0;
    public static final int AREA_TYPE_TEXT = 1;
    public static final int AREA_TYPE_CLOCK = 2;

    /**区域所属类型，如0:图片区域，1:文字区域，2:时钟区域*/
    public int type;

	/**区域起始点X*/
	public int initX;
	/**区域起始点Y*/
	public int initY;

	/**区域宽度*/
	public int width;
	/**区域高度*/
	public int height;

	/**
	 * 区域的id，用来区分区域
	 */
	public int programAreaID;

	/**
	 * 区域的位置模式是否可以移动，即是否是被辅助屏遮盖区域
	 */
	public boolean canMove = true;
	/**
	 * 区域的大小是否可以缩放
	 */
	public boolean canZoom = true;
    /**
     * 区域被辅助屏覆盖
     */
    public boolean isCovered = false;

	/**
	 * 区域边框
	 */
	public Border border = new Border();

	/**区域背景*/
	public Background background = new Background();

}
