/*
 * Wraps a single Time: getTime reads child 0, setTime clears all children before adding, and
 * createChild builds a Time only for the "Time" tag, returning null otherwise.
 */
package cn.fenvinor.singlecolor.model.area;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.widget.Time;

/**
 * Area holding one Time.
 */
public class TimeArea extends Area<Time> {

    public TimeArea() {
    }

    public Time getTime() {
        return getChild(0);
    }

    public void setTime(Time time) {
        removeAllChild();
        addChild(time);
    }

    @Override
    protected Time createChild(String tag) {
        return "Time".equals(tag) ? new Time() : null;
    }
}
