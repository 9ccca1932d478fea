/*
 * Three color modes, each tagged with a string key; fromOrdinal restores one from its position.
 */
package com.galtedex.fullcolorprogram.constant;

public enum ColorMode {
	MOTLEY("motley"), // 杂色模式
	TRICOLOR("tricolor"), // 三色模式
	PURITY("purity"); // 纯度模式
	
	String key;
	
	ColorMode(String key) {
		this.key = key;
	}
	
	public String getKey() {
		return key;
	}
	
	public static ColorMode fromOrdinal(int ordinal){
		ColorMode[] colorModes = ColorMode.values();
		for(ColorMode mode:colorModes){
			if(mode.ordinal()==ordinal){
				return mode;
			}
		}
		// Any out-of-range index yields MOTLEY.
		return ColorMode.MOTLEY;
	}
}
