package cn.fenvinor.simplecolorprogram.edit;

import java.io.Serializable;

/**
 * 特技效果
 *
 */
public class Effects implements Serializable {
	/**
	 * isClear defaults to false; the other defaults are multi-frame play, a 3 second stop and
	 * speed 10.
	 */
	public boolean isClear;
	/**
	 * 设置单帧播放或多帧播放, 1:代表多帧播放，2：代表单帧播放
	 */
	public int type = 1;

	/**
	 * 特技效果， 各个特技类型是实现了名字为：单个特技 +  (特技数值)的PlayEngine方法 。  S_EFFSECT + effectsValue
	 */
	public int singleEffects = 0;

	/**
	 * 停留时间, 单位为秒
	 */
	public int stopSecond = 3;
	/**
	 * 播放速度，取值范围为1-20, 小于11的值速度变快， 大于11的值速度变慢
	 */
	public int speed = 10;

	/**
	 * 是否启用快速入出
	 */
	public boolean isStartEnd = true;

}
