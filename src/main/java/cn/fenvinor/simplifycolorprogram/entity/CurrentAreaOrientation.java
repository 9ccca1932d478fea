/*
 * Which side an area lies against: left, top, right, bottom, or none.
 */
package cn.fenvinor.simplifycolorprogram.entity;

public enum CurrentAreaOrientation {

    /** 左*/
    LEFT_ORIENTATION,
    /** 上*/
    TOP_ORIENTATION,
    /** 右*/
    RIGHT_ORIENTATION,
    /** 下*/
    BOTTOM_ORIENTATION,
    /** 无（可能是一行多区域的任何一块区域）*/
    NONE__ORIENTATION

}
