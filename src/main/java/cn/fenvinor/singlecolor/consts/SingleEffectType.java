/*
 * Integer codes for the single-play effects of a single-color card, numbered 0 to 39 without gaps.
 * Directional variants sit in adjacent pairs or groups of four, so related effects differ by a
 * small offset, and none overlap the 0xca-based continuous-play codes.
 */
package cn.fenvinor.singlecolor.consts;

/**
 * 单色卡单一播放特效
 */

public final class SingleEffectType {
    private SingleEffectType(){}

    public static final int STATIC = 0;                 // 静止显示
    /**
     * Codes 1 to 4 move content in the order left, right, up, down, and the covers at 5 to 8
     * repeat that order.
     */
    public static final int MOVE_LEFT = 1;              // 向左移动
    public static final int MOVE_RIGHT = 2;             // 向右移动
    public static final int MOVE_UP = 3;                // 向上移动
    public static final int MOVE_DOWN = 4;              // 向下移动
    public static final int COVER_LEFT = 5;             // 左覆盖
    public static final int COVER_RIGHT = 6;            // 右覆盖
    public static final int COVER_UP = 7;               // 上覆盖
    public static final int COVER_DOWN = 8;             // 下覆盖
    /**
     * Codes 9 to 12 pair an open with its matching close, vertical first and then horizontal.
     */
    public static final int OPEN_VERTICAL = 9;          // 垂直展开
    public static final int CLOSE_VERTICAL = 10;        // 垂直合并
    public static final int OPEN_HORIZONTAL = 11;       // 水平展开
    public static final int CLOSE_HORIZONTAL = 12;      // 水平合并
    public static final int BLINDS_VERTICAL = 13;       // 百叶窗(垂直)
    public static final int BLINDS_HORIZONTAL = 14;     // 百叶窗(水平)
    /**
     * Page flips and fans come in left/right and open/close pairs at 15 to 20.
     */
    public static final int FLIP_PAGE_LEFT = 15;        // 向左翻页
    public static final int FLIP_PAGE_RIGHT = 16;       // 向右翻页
    public static final int FAN_OPEN = 17;              // 扇入
    public static final int FAN_CLOSE = 18;             // 扇出
    public static final int FAN_COVER_CW = 19;          // 顺时针展开
    public static final int FAN_COVER_CCW = 20;         // 逆时针展开
    public static final int INTERWEAVE_HORIZONTAL = 21; // 交错展开
    /**
     * Roller blind codes 22 to 25 follow the order top, bottom, left, right rather than the move
     * order.
     */
    public static final int ROLLER_BLINDS_FROM_TOP = 22;    // 卷轴覆盖(从上)
    public static final int ROLLER_BLINDS_FROM_BOTTOM = 23; // 卷轴覆盖(从下)
    public static final int ROLLER_BLINDS_FROM_LEFT = 24;   // 卷轴覆盖(从左)
    public static final int ROLLER_BLINDS_FROM_RIGHT = 25;  // 卷轴覆盖(从右)
    public static final int RECT_OPEN_HORIZONTAL = 26;      // 矩形展开(水平)
    public static final int RECT_OPEN_VERTICAL = 27;    // 矩形展开(垂直)
    /**
     * Codes 28 to 31 alternate a snow effect and a falling effect, first downward and then upward.
     */
    public static final int SNOW_DOWN = 28;             // 雪花掉落
    public static final int FALL_DOWN = 29;             // 下落动画
    public static final int SNOW_UP = 30;               // 雪花上升
    public static final int FALL_UP = 31;               // 上升动画
    public static final int LASER_MOVE_LEFT = 32;       // 左镭射移动
    public static final int LASER_MOVE_RIGHT = 33;      // 右镭射移动
    public static final int TWINK = 34;                 // 闪烁动画
    public static final int TWINK_REVERSE = 35;         // 门打开
    public static final int SCALE_DOWN = 36;            // 缩小
    public static final int SCALE_UP = 37;              // 放大
    public static final int SCALE_VERTICAL = 38;        // 左右旋转
    public static final int ROTATE_X = 39;              // 上下旋转

}
