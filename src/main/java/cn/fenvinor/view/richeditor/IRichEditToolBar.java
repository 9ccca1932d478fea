package cn.fenvinor.view.richeditor;

/**
 * {@link IRichEditText} tool bar， can be customize
 */
public interface IRichEditToolBar {

    /**
     * 设置字体名称
     *
     * @param fontName 字体名称
     */
    void setFontName(String fontName);

    /**
     * 字体设置
     *
     * @param bold      加粗
     * @param italic    斜体
     * @param underline 下划线
     * @param fontColor 字体颜色
     * @param bgColor   字体背景色
     * @param textSize  字体大小
     */
    void setTextStyle(boolean bold, boolean italic, boolean underline, int fontColor, int bgColor, int textSize);

    /**
     * 对齐方式
     *
     * @param halign 水平对齐方式
     * @param valign 垂直对齐方式
     */
    void setAlignment(String halign, String valign);

    /**
     * 设置富文本编辑框
     *
     * @param editText {@link IRichEditText}
     */
    void setRichEditText(IRichEditText editText);

}
