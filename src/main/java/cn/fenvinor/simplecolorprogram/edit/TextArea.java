/*
 * Text area typed AREA_TYPE_TEXT. It holds wrapping and line-count options, a vertical alignment
 * from the three ALIGN constants, the font size and the Text it shows.
 */
package cn.fenvinor.simplecolorprogram.edit;

import java.io.Serializable;

public class TextArea extends ProgramArea implements Serializable {

    /**文字顶部对齐，布局时使用*/
    public static final int ALIGN_TOP=0;
    /**文字的居中对齐，布局时使用*/
    public static final int ALIGN_CENTER=1;
    /**文字底部对齐，布局时使用*/
    public static final int ALIGN_BOTTOM=2;
    /**文字是否自动换行,默认是开启自动换行,
     * 关闭则为单行显示，自动换行
     * */
    public boolean autoLine = true;
    /**单行为1， 多行显示为最多显示的行数，默认为1*/
    public int lineCount = 1;
    /**是否是单行显示，如果是单行则表示内容显示不完整时，需要滚动显示*/
    public boolean singleLine = false;

    /**文字的垂直对齐方式,布局使用*/
    public int verticalAlign = ALIGN_CENTER;
    /**字体的大小*/
    public int fontSize = 24;

    /**
     * 多行显示的每段文字信息, 每行以'\r'结束，用来切分文字，因而换行显示的文字中不能含有这个字符
     */
    public Text text = new Text();

    /**
     * The type code must be set here because ProgramArea's type field otherwise stays at 0, which
     * is the image code.
     */
    public TextArea(){
        type = AREA_TYPE_TEXT;
    }

}
