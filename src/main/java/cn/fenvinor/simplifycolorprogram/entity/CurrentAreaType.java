package cn.fenvinor.simplifycolorprogram.entity;

/**
 * 当前区域类型
 */
public enum CurrentAreaType {

    /**
     * 文本区域
     */
    TEXT_AREA,

    /**
     * 图片区域
     */
    PICTURE_AREA,

    /**
     * 时钟区域
     */
    CLOCK_AREA,

    /**
     * 文本加图片区域
     */
    TEXT_PICTURE_AREA,

    /**
     * 文本加时钟区域
     */
    TEXT_CLOCK_AREA,

    /**
     * 图片加时钟区域
     */
    PICTURE_CLOCK_AREA

}
