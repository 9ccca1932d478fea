/*
 * Integer codes for background image patterns: 0 for RANDOM, then six shape patterns numbered 1 to
 * 6.
 */
package cn.fenvinor.singlecolor.consts;

/**
 * 背景图片类型
 */

public final class BackgroundImageType {
    private BackgroundImageType(){}

    public static final int RANDOM = 0;
    public static final int LINE = 1;
    public static final int SLASH = 2;
    public static final int SQUARE = 3;
    public static final int RHOMBUS = 4;
    public static final int ROUND = 5;
    public static final int TRIANGLE = 6;
}
