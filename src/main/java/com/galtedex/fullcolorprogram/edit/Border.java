/*
 * Serializable border settings for an area: an on/off flag, effect type, speed, and where the
 * border image is loaded from by file name and path.
 */
package com.galtedex.fullcolorprogram.edit;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Border implements Serializable {

	/**
	 * 是否开启
	 */
	public boolean isUse = false;
	/**
	 * 边框图效果类型值
	 */
	public int effects = 0;
	/**
	 * 边框播放的速度
	 */
	public int speed = 3;

	/**
	 * 边框资源的位置 assets目录   sd卡
	 */
	public BORDER_RESOURCE resource = BORDER_RESOURCE.ASSETS;

	/**
	 * 边框资源的文件名
	 */
	public String fileName = "S2_1.png";
	
	/**
	 * 边框资源的文件路径(决定边框资源的种类)
	 */
	public String path = "borders/p";
	
	/**
	 * Transient, so it is not written during serialization and is null after an object is read
	 * back.
	 */
	public transient Bitmap borderBitmap;

	/**
	 * Chooses whether fileName and path refer to the app's assets or to the SD card.
	 */
	public enum BORDER_RESOURCE {
		/**
		 * 边框资源的位置 assets目录
		 */
		ASSETS,
		/**
		 *  sd卡
		 */
		SDCARD;
	}

}
