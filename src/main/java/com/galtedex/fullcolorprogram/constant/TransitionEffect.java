/*
 * Enumerates the animations used when switching content, each with an int code and a label string
 * resource. It carries ShowEffect's effects but adds NOT_CLEAN and has CLEAN_NOW where ShowEffect
 * has DISPLAY, so shared effects sit at different ordinals in the two enums: TRANSLATION_LEFT is
 * ordinal 3 here and 2 there, with code 1 in both. fromOrdinal resolves by position, and
 * pickRandom swaps RANDOM for a concrete choice.
 */
package com.galtedex.fullcolorprogram.constant;

import com.galtedex.fullcolorprogram.R;

import java.util.Random;

public enum TransitionEffect {
	RANDOM(25, R.string.Random), // 随机播放
	NOT_CLEAN(20, R.string.effect_not_clean),// 切换不清屏
	CLEAN_NOW(0, R.string.effect_clean_now),// 立即清屏
	TRANSLATION_LEFT(1, R.string.Move_left), // 向左移动
	TRANSLATION_RIGHT(2, R.string.Move_right), // 向右移动
	TRANSLATION_UP(3, R.string.Move_up), // 向上移动
	TRANSLATION_DOWN(4, R.string.Move_down), // 向下移动
	OVERLAP_LEFT(5, R.string.Cover_left), // 向左叠加
	OVERLAP_RIGHT(6, R.string.Cover_right), // 向右叠加
	OVERLAP_UP(7, R.string.Cover_up), // 向上叠加
	OVERLAP_DOWN(8, R.string.Cover_down), // 向下叠加
	OVERLAP_LEFT_UP(9, R.string.effect_overlap_left_up),// 向左上叠加
	OVERLAP_LEFT_DOWN(10, R.string.effect_overlap_left_down), // 向左下叠加
	OVERLAP_RIGHT_UP(11, R.string.effect_overlap_right_up), // 向右上叠加
	OVERLAP_RIGHT_DOWN(12, R.string.effect_overlap_right_down), // 向右下叠加
	OPEN_LEFT_RIGHT(13, R.string.open_middle),// 中间向左右 开
	OPEN_UP_DOWN(14, R.string.open_up_down), // 中间向上下 开
	CLOSE_LEFT_RIGHT(15, R.string.close_middle),// 左右向中间 关
	CLOSE_UP_DOWN(16, R.string.close_up_down), // 上下向中间 关
	FADE_IN_OUT(17, R.string.effect_fade), // 渐变
	BLINDS_HORIZONTAL(18, R.string.horizontal_shutters), // 水平百叶窗
	BLINDS_VERTICAL(19, R.string.vertical_shutters);// 垂直百叶窗
	
	/**
	 * Code exposed by getValue; fromOrdinal and pickRandom work by position instead.
	 */
	int value;
	int labelRes;
	
	TransitionEffect(int value, int labelRes) {
		this.value = value;
		this.labelRes = labelRes;
	}
	
	public int getLabelRes() {
		return labelRes;
	}
	
	public int getValue() {
		return value;
	}
	
	public static TransitionEffect fromOrdinal(int ordinal){
		TransitionEffect[] values = TransitionEffect.values();
		for(TransitionEffect value:values){
			if(value.ordinal()==ordinal){
				return value;
			}
		}
		// Positions beyond 0–21 resolve to RANDOM.
		return TransitionEffect.RANDOM;
	}
	
	/**
	 * 随机挑选一种过场动画（不含 RANDOM）
	 */
	public static TransitionEffect pickRandom(){
		TransitionEffect[] values = TransitionEffect.values();
		Random random = new Random();
		int index;
		do {
			// Redraws whenever index 0 (RANDOM) comes up, leaving 21 equally likely outcomes,
			// NOT_CLEAN among them.
			index = random.nextInt(values.length);
		} while (index == TransitionEffect.RANDOM.ordinal());
		return values[index];
	}
}
