/*
 * Three vertical placements whose stored value equals their ordinal; Text saves the ordinal and
 * converts it back with toVerticalAlignStyle.
 */
package com.galtedex.fullcolorprogram.xml.project;

public enum VerticalAlignStyle {
	/**
	 * 上
	 */
	ALIGN_TOP(0),
	/**
	 * 中间（居中）对齐
	 */
	ALIGN_CENTER(1),
	/**
	 * 底部
	 */
	ALIGN_BOTTOM(2);
	
	int value;
	
	private VerticalAlignStyle(int value) {
		this.value = value;
	}
	
	/**
	 * Matches on the ordinal, and a value out of range gives ALIGN_TOP.
	 */
	public static VerticalAlignStyle toVerticalAlignStyle(int value){
		
		for (VerticalAlignStyle verticalAlignStyle : values()) {
			if (verticalAlignStyle.ordinal() == value) {
				return verticalAlignStyle;
			}
		}
		
		return VerticalAlignStyle.ALIGN_TOP;
	}
	
	public int getValue(){
		return value;
	}
	
}
