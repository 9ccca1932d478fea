/*
 * Puts the show, clear and continuous-scroll transitions in one list, with numeric codes and label
 * resources, and builds the choices offered for showing or clearing. The mode constants
 * SHOW_EFFECT and CLEAN_EFFECT steer random() and loadCleanEffect(). Both leave out RANDOM and the
 * four continuous-scroll constants, which must stay last because both test ordinal >=
 * TRANSLATION_LEFT_TEXT_HEDA_TAIL.
 */
package com.galtedex.fullcolorprogram.effect;

import com.galtedex.fullcolorprogram.R;

import java.util.Random;

public enum EffectsType {
	/**随机*/
	RANDOM(25,R.string.Random),
	/**显示*/
	DISPLAY(0,R.string.effect_display),
	
	//清屏
	NOT_CLEAN(20,R.string.effect_not_clean),
	CLEAN_NOW(0,R.string.effect_clean_now),
	//由左 向 右移动
	TRANSLATION_LEFT(1,R.string.Move_left),
	//由右 向左移动
	TRANSLATION_RIGHT(2,R.string.Move_right),
	//下往上移动
	TRANSLATION_UP(3,R.string.Move_up),
	//上往下移动
	TRANSLATION_DOWN(4,R.string.Move_down),
	//左边覆盖
	OVERLAP_LEFT(5,R.string.Cover_left),
	//右边覆盖
	OVERLAP_RIGHT(6,R.string.Cover_right),
	//上边覆盖
	OVERLAP_UP(7,R.string.Cover_up),
	//下边覆盖
	OVERLAP_DOWN(8,R.string.Cover_down),
	//左上角覆盖
	OVERLAP_LEFT_UP(9,R.string.effect_overlap_left_up),
	//左下角覆盖
	OVERLAP_LEFT_DOWN(10,R.string.effect_overlap_left_down),
	//右上角覆盖
	OVERLAP_RIGHT_UP(11,R.string.effect_overlap_right_up),
	//右下角覆盖
	OVERLAP_RIGHT_DOWN(12,R.string.effect_overlap_right_down),
	//左右中间打开
	OPEN_LEFT_RIGHT(13,R.string.open_middle),
	//上下中间打开
	OPEN_UP_DOWN(14,R.string.open_up_down),
	//中间往左右关闭
	CLOSE_LEFT_RIGHT(15,R.string.close_middle),
	//中间往上下关闭
	CLOSE_UP_DOWN(16,R.string.close_up_down),
	//淡入淡出
	FADE_IN_OUT(17,R.string.effect_fade),
	//横百叶窗
	BLINDS_HORIZONTAL(18,R.string.horizontal_shutters),
	//竖百叶窗
	BLINDS_VERTICAL(19,R.string.vertical_shutters),

	//左循环移动 连排
	TRANSLATION_LEFT_TEXT_HEDA_TAIL(21,R.string.continuous_left),
	//右循环移动 连排
	TRANSLATION_RIGHT_TEXT_HEDA_TAIL(22,R.string.continuous_right),
	//上循环移动 连排
	TRANSLATION_UP_TEXT_HEDA_TAIL(23,R.string.continuous_up),
	//下循环移动 连排
	TRANSLATION_DOWN_TEXT_HEDA_TAIL(24,R.string.effect_translation_down_text_head_tail),
	
	;
	
	public static final int CLEAN_EFFECT = 2;
	public static final int SHOW_EFFECT = 1;
	
	static Random random = new Random();

	int value;
	int resId;

	private EffectsType(int value,int resId) {
		this.value = value;
		this.resId = resId;
	}

	/**
	 * Looks up by ordinal and falls back to DISPLAY, while tosEffectType falls back to RANDOM.
	 */
	public static EffectsType toEffectsType(int value) {
		for (EffectsType effectsType : values()) {
			if (effectsType.ordinal() == value) {
				return effectsType;
			}
		}
		return DISPLAY;
	}
	public int getValue(){
		return value;
	}
	public int getResId(){
		return resId;
	}
	/**
	 * Retries until the ordinal is allowed. Show mode rejects NOT_CLEAN and CLEAN_NOW, any other
	 * mode rejects DISPLAY, and every mode rejects RANDOM and the continuous-scroll constants.
	 */
	public static EffectsType random(int mode) {
		EffectsType[] values = values();
		int ordinal;
		do {
			ordinal = random.nextInt(values.length);
		} while ((mode == SHOW_EFFECT
				? (ordinal == NOT_CLEAN.ordinal() || ordinal == CLEAN_NOW.ordinal())
				: ordinal == DISPLAY.ordinal())
				|| ordinal == RANDOM.ordinal() || ordinal >= TRANSLATION_LEFT_TEXT_HEDA_TAIL.ordinal());

		return values[ordinal];
	}
	
	/**
	 * 加载清场特效到下拉菜单 或热区 type 1：显示，2：清屏
	 */
	public static EffectsType[] loadCleanEffect(int type) {
		EffectsType[] aeffectsTypes = null;
		EffectsType[] TypeS = values();
		if (type == SHOW_EFFECT) {
			if (aeffectsTypes == null) {
				// With 27 constants, show mode keeps 27 − 6 = 21, dropping the four
				// continuous-scroll constants plus NOT_CLEAN and CLEAN_NOW. Excluding or adding
				// another constant of these kinds means changing this count.
				aeffectsTypes = new EffectsType[TypeS.length - 6];
			}
		} else {
			// Clear mode drops the four continuous-scroll constants and DISPLAY, leaving 27 − 5 =
			// 22 slots. A type that matches neither mode also gets 22 slots, but the switch fills
			// none of them, so they stay null.
			aeffectsTypes = new EffectsType[TypeS.length - 5];
		}
		int i = 0;
		for (EffectsType array : TypeS) {
			if(array.ordinal() >= TRANSLATION_LEFT_TEXT_HEDA_TAIL.ordinal()){
				continue;
			}
			switch (type) {
			case SHOW_EFFECT:
				if (array.ordinal() != NOT_CLEAN.ordinal() && array.ordinal() != CLEAN_NOW.ordinal())
					aeffectsTypes[i++] = array;
				break;
			case CLEAN_EFFECT:
				if (array.ordinal() != DISPLAY.ordinal())
					aeffectsTypes[i++] = array;
				break;
			}
		}
		return aeffectsTypes;
	}

	/**
	 * Returns only the left and right continuous-scroll types; the up and down ones are not
	 * offered.
	 */
	public static EffectsType[] loadSingleLineEffect() {
		EffectsType[] aeffectsTypes = null;
		aeffectsTypes = new EffectsType[2];
		aeffectsTypes[0] = EffectsType.TRANSLATION_LEFT_TEXT_HEDA_TAIL;
		aeffectsTypes[1] = EffectsType.TRANSLATION_RIGHT_TEXT_HEDA_TAIL;
		return aeffectsTypes;
	}
	
	public static EffectsType tosEffectType(int value) {
		for (EffectsType effectsType : values()) {
			if(effectsType.ordinal() == value) return effectsType;
		}
		return EffectsType.RANDOM;
	}
	/**
	 * Matches on the value code. DISPLAY and CLEAN_NOW both carry 0, so 0 returns DISPLAY, the
	 * first one declared, and unknown codes give RANDOM.
	 */
	public static EffectsType tosEffectTypeByValue(int value) {
		for (EffectsType effectsType : values()) {
			if(effectsType.value == value) return effectsType;
		}
		return EffectsType.RANDOM;
	}
}
