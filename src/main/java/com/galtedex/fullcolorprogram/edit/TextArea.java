/*
 * Serializable layout settings for a text area: size, line wrapping, line count, single-line mode,
 * vertical alignment and font size, together with the Text to draw.
 */
package com.galtedex.fullcolorprogram.edit;

import java.io.Serializable;

public class TextArea implements Serializable{

    /**
     * Allowed values for verticalAlign.
     */
    public static final int ALIGN_TOP = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_BOTTOM = 2;

    /**
     * 区域宽
     */
    public int width;

    /**
     * 区域高
     */
    public int height;

    /**
     * 是否自动换行
     */
    public boolean autoLine = true;

    /**
     * 行数
     */
    public int lineCount = 1;

    /**
     * 是否单行显示
     */
    public boolean singleLine = false;

    /**
     * 文本整体垂直对齐属性：0表示居上对齐，1表示居中对齐，2表示居下对齐 ,默认居上对齐
     */
    public int verticalAlign = ALIGN_TOP;

    public int fontSize = 24;

    public Text text = new Text();
}
