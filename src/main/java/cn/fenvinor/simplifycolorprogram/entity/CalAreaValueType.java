/*
 * Ways of computing an area's position and size once a border is taken into account.
 */
package cn.fenvinor.simplifycolorprogram.entity;

public enum CalAreaValueType {
    /**
     * 初始值(未定义边框)
     */
    ORIGINAL,
    /**
     * 一般
     */
    NORMAL,
    /**
     * 无偏移值
     */
    NODEDUCT,
    /**
     * 左、上、右、下两边减值
     */
    TWODEDUCT
}
