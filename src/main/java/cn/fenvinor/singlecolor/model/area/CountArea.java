/*
 * Wraps a single Count: getCount reads child 0, setCount clears all children before adding, and
 * createChild builds a Count only for the "Count" tag, returning null otherwise.
 */
package cn.fenvinor.singlecolor.model.area;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.widget.Count;

/**
 * Area holding one Count.
 */
public class CountArea extends Area<Count> {

    public CountArea() {
    }

    public Count getCount() {
        return getChild(0);
    }

    public void setCount(Count count) {
        removeAllChild();
        addChild(count);
    }

    @Override
    protected Count createChild(String tag) {
        return "Count".equals(tag) ? new Count() : null;
    }
}
