/*
 * Serializable text plus a list of styles, each applied to a start and end character range of that
 * text.
 */
package com.galtedex.fullcolorprogram.edit;

import android.text.Layout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TextContent implements Serializable {
    public String content;

    public List<TextStyle> textStyleList = new ArrayList<>();

    /**
     * A non-static inner class, so each TextStyle needs an enclosing TextContent instance to be
     * created, and serializing one also writes that enclosing instance.
     */
    public class TextStyle  implements Serializable{
        //样式作用的文本范围 {start,end}
        public int start;
        public int end;
        public String style;
        public Layout.Alignment alignment;
        public int color;
        public int fontSize;
        public int fontStyle;
    }
}
