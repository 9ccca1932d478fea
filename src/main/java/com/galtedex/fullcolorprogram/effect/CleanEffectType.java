/*
 * Lists the transitions that clear the screen, each pairing a numeric code with the string
 * resource that labels it, and offers a random pick and a lookup by position. RANDOM stands for a
 * choice still to be made, so random() never returns it.
 */
package com.galtedex.fullcolorprogram.effect;

import com.galtedex.fullcolorprogram.R;

import java.util.Random;

public enum CleanEffectType {

	/**随机*/
	RANDOM(25,R.string.Random),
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
	BLINDS_VERTICAL(19,R.string.vertical_shutters);
	
	static Random random = new Random();

	/**
	 * Numeric code of the transition: CLEAN_NOW is 0, the moves are 1 to 19, NOT_CLEAN is 20 and
	 * RANDOM is 25.
	 */
	int value;
	int resId;

	private CleanEffectType(int value,int resId) {
		this.value = value;
		this.resId = resId;
	}

	/**
	 * Draws ordinals until one is not RANDOM, so any other constant, NOT_CLEAN and CLEAN_NOW
	 * included, comes back with equal chance.
	 */
	public static CleanEffectType random() {
		CleanEffectType[] values = values();
		int ordinal;
		do {
			ordinal = random.nextInt(values.length);
		} while (ordinal == RANDOM.ordinal());
		return values[ordinal];
	}
	
	/**
	 * Matches by declaration position, not by value: 1 gives NOT_CLEAN even though its value is
	 * 20, and any number outside 0 to 21 gives RANDOM.
	 */
	public static CleanEffectType toCleanEffectType(int value) {
		for (CleanEffectType cleanEffectType : values()) {
			if (cleanEffectType.ordinal() == value) {
				return cleanEffectType;
			}
		}
		return RANDOM;
	}
	
	public int getResId() {
		return resId;
	}
	
	public int getValue() {
		return value;
	}
}
