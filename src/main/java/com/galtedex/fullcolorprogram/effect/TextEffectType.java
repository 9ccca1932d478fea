/*
 * The two continuous-scroll text transitions, with the same codes, 21 and 22, and the same labels
 * as the matching EffectsType constants.
 */
package com.galtedex.fullcolorprogram.effect;

import com.galtedex.fullcolorprogram.R;

public enum TextEffectType {
	
	TRANSLATION_LEFT_TEXT_HEDA_TAIL(21,R.string.continuous_left),
	//右循环移动
	TRANSLATION_RIGHT_TEXT_HEDA_TAIL(22,R.string.continuous_right);


	int value;
	int resId;

	private TextEffectType(int value,int resId) {
		this.value = value;
		this.resId = resId;
	}

	/**
	 * Looks up by ordinal, so pass 0 or 1 rather than the code; 21, like any other number, falls
	 * back to the left scroll.
	 */
	public static TextEffectType toTextEffectType(int value) {
		for (TextEffectType effectsType : values()) {
			if (effectsType.ordinal() == value) {
				return effectsType;
			}
		}
		return TRANSLATION_LEFT_TEXT_HEDA_TAIL;
	}

	public int getResId() {
		return resId;
	}

	public int getValue() {
		return value;
	}
}
