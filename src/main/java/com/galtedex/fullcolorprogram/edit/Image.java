/*
 * Serializable pairing of an image file path with its own Effects, which start at their defaults.
 */
package com.galtedex.fullcolorprogram.edit;

import java.io.Serializable;

/**
 * 图片
 */
public class Image implements Serializable{
	/**
	 * 图片路径
	 */
	public String imagePath;

	public Effects effects = new Effects();
}
