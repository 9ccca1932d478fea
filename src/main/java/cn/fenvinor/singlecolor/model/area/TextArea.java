/*
 * Wraps a single Text plus an optional colorful background; createChild builds a Text only for the
 * "Text" tag and returns null otherwise.
 */
package cn.fenvinor.singlecolor.model.area;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.effect.ExtBackground;
import cn.fenvinor.singlecolor.model.widget.Text;

/**
 * Area holding one Text.
 */
public class TextArea extends Area<Text> {

    /** Colorful text background; null until first set. */
    public ExtBackground extBackground;

    public TextArea() {
    }

    public Text getText() {
        return getChild(0);
    }

    public void setText(Text text) {
        // Removing all children first keeps getText, which reads index 0, pointing at the new
        // text.
        removeAllChild();
        addChild(text);
    }

    @Override
    protected Text createChild(String tag) {
        return "Text".equals(tag) ? new Text() : null;
    }
}
