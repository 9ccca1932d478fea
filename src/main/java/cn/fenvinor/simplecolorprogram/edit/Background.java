/*
 * Serializable record of how an area's background is shown, either as an image or as an animation,
 * with defaults.
 */
package cn.fenvinor.simplecolorprogram.edit;

import java.io.Serializable;

public class Background implements Serializable {
	public boolean showBackground = false;
	/**
	 * 背景的特技效果，不等于0表示是动画，等于0表示是普通图片
	 */
	public int effects = 0;
	/**
	 * 背景图片的ID, 注意：为0表示是背景动画
	 */
	public int backgroundImage = 0;

	/**
	 * 动画帧数
	 */
	public int imageCount = 0;
	/**
	 * 背景颜色，值为2表示透明背景
	 */
	public int imageColor = 0;
	/**
	 * 背景速度，值为11为静止，小于11为快，大于11为慢
	 */
	public int speed = 11;
}
