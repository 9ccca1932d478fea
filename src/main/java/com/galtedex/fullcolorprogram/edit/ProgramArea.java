/*
 * Serializable description of one rectangular area in a program. It holds the area type (the
 * image, text or clock constant), initial position, size and scale. It also records whether the
 * user may move or resize the area, and owns a Border and a Background that start at their
 * defaults.
 */
package com.galtedex.fullcolorprogram.edit;

import java.io.Serializable;

public class ProgramArea implements Serializable{

	/**
	 * 图片类型
	 */
	public static final int AREA_TYPE_IMAGE = 0;
	/**
	 * 文本类型
	 */
	public static final int AREA_TYPE_TEXT = 1;
	/**
	 *  时钟类型
	 */
	public static final int AREA_TYPE_CLOCK = 2;
	
	/**
	 * 是否可移动
	 */
	public boolean canMove = true;
	/**
	 * 是否可缩放
	 */
	public boolean canZoom = true;
	/**
	 * 区域类型
	 */
	public int type;
	/**
	 * 初始位置X
	 */
	public int initX;
	/**
	 * 初始位置Y
	 */
	public int initY;
	/**
	 * 区域宽
	 */
	public int width;
	/**
	 * 区域高
	 */
	public int height;
	/**
	 * 缩放
	 */
	public float scale;
	
	/**
	 * 边框
	 */
	public Border border = new Border();
	
	/**
	 * 动态背景图
	 */
	public Background background = new Background();
}
