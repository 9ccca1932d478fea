package cn.fenvinor.view.richeditor;

/**
 * RichText interface
 */

public interface IRichEditText {

    /**
     * 字体名称
     *
     * @param fontName 字体名称
     */
    void setFontName(String fontName);

    /**
     * 字体颜色
     *
     * @param color 字体颜色
     */
    void setColorForSelectedText(int color);

    /**
     * 字体大小
     *
     * @param textSize 字体大小
     */
    void setSizeForSelectedText(int textSize);

    /**
     * 数据背景颜色
     *
     * @param color 背景颜色
     */
    void setBgColorForSelectedText(int color);

    /**
     * 水平对齐方式
     *
     * @param halign 水平对齐方式
     */
    void setHorizontalAlignment(String halign);

    /**
     * 垂直对齐方式
     *
     * @param valign 垂直对齐方式
     */
    void setVerticalAlignment(String valign);

    /**
     * 加粗
     *
     * @param b 是否加粗
     */
    void setBoldForSelectedText(boolean b);

    /**
     * 倾斜
     *
     * @param b 是否倾斜
     */
    void setItalicForSelectedText(boolean b);

    /**
     * 下划线
     *
     * @param b 是否划线
     */
    void setUnderlineForSelectedText(boolean b);


    /**
     * 选择全部
     */
    void selectAll();

}
