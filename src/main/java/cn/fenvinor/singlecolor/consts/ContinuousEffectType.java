/*
 * Integer codes 0xca to 0xcc for continuous-play effects, outside the 0 to 39 single-play range.
 */
package cn.fenvinor.singlecolor.consts;

/**
 * 单色卡连续播放特效
 */

public final class ContinuousEffectType {
    private ContinuousEffectType(){}

    public static final int MOVE_LEFT = 0xca;
    public static final int MOVE_RIGHT = 0xcb;
    public static final int MOVE_UP = 0xcc;
}
