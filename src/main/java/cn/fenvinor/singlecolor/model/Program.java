package cn.fenvinor.singlecolor.model;

import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.CountArea;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.area.TemperatureHumidityArea;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.area.TimeArea;
import cn.fenvinor.singlecolor.model.effect.Border;

/**
 * One program of a screen: up to 5 areas inside the program border, and when it plays. splitMode
 * 0 places the areas freely; 1 (left|right) and 2 (top/bottom) tile the program with two areas.
 * Times are seconds of the day, dates epoch seconds plus the time-zone offset.
 */
public class Program extends Node<Area> {

    private static final int MIN_SIZE = 8;

    public String uuid;
    public String name;
    public int width;
    public int height;
    public int splitMode;
    public Border border = new Border();
    public boolean playByTime;
    public int startTime;
    public int endTime;
    public boolean playByDuration;
    public int duration;
    public boolean playOnSunday = true;
    public boolean playOnMonday = true;
    public boolean playOnTuesday = true;
    public boolean playOnWednesday = true;
    public boolean playOnThursday = true;
    public boolean playOnFriday = true;
    public boolean playOnSaturday = true;
    public boolean playByDate;
    public long startDate;
    public long endDate;

    public Program() {
    }

    @Override
    protected Area createChild(String tag) {
        switch (tag) {
            case "TextArea":
                return new TextArea();
            case "ImageArea":
                return new ImageArea();
            case "ClockArea":
                return new ClockArea();
            case "TimeArea":
                return new TimeArea();
            case "CountArea":
                return new CountArea();
            case "TemperatureHumidityArea":
                return new TemperatureHumidityArea();
            default:
                return null;
        }
    }

    private int getBorderSize() {
        return border.enable ? border.size : 0;
    }

    /**
     * Keeps the areas inside the program border after it changed.
     */
    public void onProgramBorderChanged() {
        checkAreasRect();
    }

    /**
     * In the split modes the other area follows the changed one, so the two keep tiling the
     * program: its near edge moves to the changed area's edge and its size fills the rest.
     */
    public void onAreaRectChanged(Area area) {
        if ((splitMode != 1 && splitMode != 2) || childCount() != 2 || indexOf(area) < 0) {
            return;
        }
        int b = getBorderSize();
        Area first = getChild(0);
        Area second = getChild(1);
        boolean horizontal = splitMode == 1;
        if (horizontal ? second.x < first.x : second.y < first.y) {
            Area t = first;
            first = second;
            second = t;
        }
        if (horizontal) {
            int max = width - 2 * b - MIN_SIZE;
            if (area == first) {
                first.width = clamp(first.width, MIN_SIZE, max);
                first.x = b;
                second.x = b + first.width;
                second.width = width - b - second.x;
            } else {
                second.width = clamp(second.width, MIN_SIZE, max);
                second.x = width - b - second.width;
                first.x = b;
                first.width = second.x - b;
            }
            first.y = second.y = b;
            first.height = second.height = height - 2 * b;
        } else {
            int max = height - 2 * b - MIN_SIZE;
            if (area == first) {
                first.height = clamp(first.height, MIN_SIZE, max);
                first.y = b;
                second.y = b + first.height;
                second.height = height - b - second.y;
            } else {
                second.height = clamp(second.height, MIN_SIZE, max);
                second.y = height - b - second.height;
                first.y = b;
                first.height = second.y - b;
            }
            first.x = second.x = b;
            first.width = second.width = width - 2 * b;
        }
    }

    /**
     * Moves and shrinks every area into the program less its border; no side gets below 8.
     */
    public void checkAreasRect() {
        int b = getBorderSize();
        for (int i = 0; i < childCount(); i++) {
            Area area = getChild(i);
            area.width = clamp(area.width, MIN_SIZE, width - 2 * b);
            area.height = clamp(area.height, MIN_SIZE, height - 2 * b);
            area.x = clamp(area.x, b, width - b - area.width);
            area.y = clamp(area.y, b, height - b - area.height);
        }
        if (childCount() == 2) {
            onAreaRectChanged(getChild(0));
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }
}
