/*
 * Names three vertical alignments, each with an int value that equals its ordinal.
 */
package com.galtedex.fullcolorprogram.constant;

public enum AlignMode {
	ALIGN_TOP(0), // 向上对齐
	ALIGN_CENTER(1), // 向中间对齐
	ALIGN_BOTTOM(2);// 向下对齐
	
	int value;
	
	AlignMode(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	public static AlignMode fromOrdinal(int ordinal){
		AlignMode[] values = AlignMode.values();
		for(AlignMode value:values){
			if(value.ordinal()==ordinal){
				return value;
			}
		}
		// Any index outside 0–2, such as -1 or 3, falls back to ALIGN_TOP.
		return AlignMode.ALIGN_TOP;
	}
}
