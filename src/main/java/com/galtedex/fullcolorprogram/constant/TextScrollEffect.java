/*
 * Two continuous text scroll directions, each with an int code (21, 22) unrelated to its ordinal
 * (0, 1) and a label resource.
 */
package com.galtedex.fullcolorprogram.constant;

import com.galtedex.fullcolorprogram.R;

public enum TextScrollEffect {
	TRANSLATION_LEFT_TEXT_HEDA_TAIL(21, R.string.continuous_left),// 连续左移
	TRANSLATION_RIGHT_TEXT_HEDA_TAIL(22, R.string.continuous_right);// 连续右移
	
	int value;
	int labelRes;
	TextScrollEffect(int value,int labelRes) {
		this.value = value;
		this.labelRes = labelRes;
	}
	
	public int getValue() {
		return value;
	}
	
	public int getLabelRes() {
		return labelRes;
	}
	
	public static TextScrollEffect fromOrdinal(int ordinal){
		TextScrollEffect[] values = TextScrollEffect.values();
		for(TextScrollEffect value:values){
			if(value.ordinal()==ordinal){
				return value;
			}
		}
		// Only ordinal 1 selects rightward scrolling; every other index, including negatives,
		// gives the leftward one.
		return TextScrollEffect.TRANSLATION_LEFT_TEXT_HEDA_TAIL;
	}
}
