/*
 * Enumerates entry animations, each with an int code and a label string resource. The code differs
 * from the ordinal, so RANDOM sits at ordinal 0 with code 25. fromOrdinal resolves by position,
 * and pickRandom draws a concrete effect to stand in for RANDOM.
 */
package com.galtedex.fullcolorprogram.constant;

import com.galtedex.fullcolorprogram.R;

import java.util.Random;

public enum ShowEffect {
	RANDOM(25, R.string.Random), // 随机播放
	DISPLAY(0, R.string.effect_display), // 立即显示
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
	 * Code handed out by getValue; the lookups in this enum use the ordinal, not this code.
	 */
	int value;
	int labelRes;
	
	ShowEffect(int value, int labelRes) {
		this.value = value;
		this.labelRes = labelRes;
	}
	
	public int getValue() {
		return value;
	}
	
	public int getLabelRes() {
		return labelRes;
	}
	
	public static ShowEffect fromOrdinal(int ordinal){
		ShowEffect[] values = ShowEffect.values();
		for(ShowEffect value:values){
			if(value.ordinal()==ordinal){
				return value;
			}
		}
		// Indices outside 0–20 resolve to RANDOM.
		return ShowEffect.RANDOM;
	}
	
	/**
	 * 随机挑选一种显示动画（不含 RANDOM）
	 */
	public static ShowEffect pickRandom(){
		ShowEffect[] values = ShowEffect.values();
		Random random = new Random();
		int index;
		do {
			// Index 0 is RANDOM, so draws repeat until one of the other 20 positions comes up,
			// each equally likely.
			index = random.nextInt(values.length);
		} while (index == ShowEffect.RANDOM.ordinal());
		return values[index];
	}
}
