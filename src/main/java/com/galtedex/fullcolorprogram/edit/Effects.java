/*
 * Serializable playback settings for one image: effect type, a single-effect value, seconds to
 * stay, speed, and whether to clear other images.
 */
package com.galtedex.fullcolorprogram.edit;

import java.io.Serializable;

public class Effects implements Serializable{
	/**
	 * 进入和退出特效参考数值效果和参考界面效果
	 */
	public int type = 1;
	/**
	 * 进入和退出特效参考数值效果和参考界面效果
	 */
	public int singleEffects = 0;
	/**
	 * 停留时间
	 */
	public int stopSecond = 3;
	/**
	 * 特效动态播放的速度
	 */
	public int speed = 10;
	/**
	 * 是否清除其它的图片
	 */
	public boolean isClear;

}
