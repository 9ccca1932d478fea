/*
 * Serializable settings for an area's background: an on/off flag, effect type, image index, frame
 * count, color value and playback speed.
 */
package com.galtedex.fullcolorprogram.edit;

import java.io.Serializable;

public class Background implements Serializable{
	public boolean isUse = false;
	/**
	 * 背景效果类型
	 */
	public int effects = 1;
	/**
	 * 背景图的索引值
	 */
	public int backgroundImage = 0;
	/**
	 * 点阵图的帧数
	 */
	public int imageCount = 0;
	/**
	 * 颜色值
	 */
	public int imageColor = 0;
	/**
	 * 动态背景播放的速度
	 */
	public int speed = 11;
}
