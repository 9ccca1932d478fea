package cn.fenvinor.richeditor;

import android.text.Layout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain text plus a flat list of style ranges. RichEditHelper converts it to and from a Spannable.
 */
public class TextContent implements Serializable{ //图文混排对象
                                                  //Image and text mixing object

    public String content;  //文本内容
                            //Text content

    public List<TextStyle> textStyleList = new ArrayList<TextStyle>();

    /**
     * Inner, not static: an instance needs an enclosing TextContent (outer.new TextStyle()), and
     * serializing one also writes its outer object. style holds the span's simple class name.
     * start and end are char offsets into content, with end exclusive. color serves both
     * foreground and background spans. alignment is set only for alignment spans.
     */
    public class TextStyle  implements Serializable{ //文本样式
                                                     //Text style
        public String style;    //样式名称
                                //Style name

        public int start;        //样式起始
                                 //Style start

        public int end;          //样式结束
                                 //Style end

        //StyleSpan参数
        //StyleSpan parameter
        public int fontStyle;    //字体样式
                                 //font style

        //ForegroundColorSpan参数
        //ForegroundColorSpan parameter
        public int color;        //字体颜色，背景色
                                 //Font color, background color

        //AbsoluteSizeSpan参数
        //AbsoluteSizeSpan parameter
        public int fontSize;     //字体大小
                                 //Font size
        //AlignmentSpan参数
        //AlignmentSpan parameter
        public Layout.Alignment alignment; //文本对齐方式
                                           //Text alignment

    }
}
