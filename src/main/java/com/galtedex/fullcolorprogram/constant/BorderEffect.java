/*
 * Lists border animation styles, each pairing a string key with a label string resource;
 * fromOrdinal turns a saved position back into a constant.
 */
package com.galtedex.fullcolorprogram.constant;

import com.galtedex.fullcolorprogram.R;

public enum BorderEffect {
	ROTATE("rotate", R.string.effect_border_rotate), //旋转播放
	TWINKLE("twinkle", R.string.effect_border_twinkle), // 闪烁
	STATIC("static", R.string.effect_border_static); // 静态
	
	String key;
	int labelRes;
	
	BorderEffect(String key, int labelRes) {
		this.key = key;
		this.labelRes = labelRes;
	}
	
	public String getKey() {
		return key;
	}
	
	public int getLabelRes() {
		return labelRes;
	}
	
	public static BorderEffect fromOrdinal(int ordinal){
		BorderEffect[] values = BorderEffect.values();
		for(BorderEffect value:values){
			if(ordinal==value.ordinal()){
				return value;
			}
		}
		// Unmatched positions, such as 3 or -1, fall back to ROTATE.
		return BorderEffect.ROTATE;
	}
}
