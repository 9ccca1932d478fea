/*
 * Wraps a single Clock: getClock reads child 0, setClock clears all children before adding, and
 * createChild builds a Clock only for the "Clock" tag, returning null otherwise.
 */
package cn.fenvinor.singlecolor.model.area;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.widget.Clock;

/**
 * Area holding one Clock.
 */
public class ClockArea extends Area<Clock> {

    public ClockArea() {
    }

    public Clock getClock() {
        return getChild(0);
    }

    public void setClock(Clock clock) {
        removeAllChild();
        addChild(clock);
    }

    @Override
    protected Clock createChild(String tag) {
        return "Clock".equals(tag) ? new Clock() : null;
    }
}
