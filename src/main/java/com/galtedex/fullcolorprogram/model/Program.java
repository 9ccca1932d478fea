/*
 * Holds one program's display size, scale and playback schedule, reads them from XML attributes on
 * its element and writes them back, with Area elements as its children. Reading runs through
 * onElementStart: it first lets the base class read its own attributes, then overwrites only the
 * fields whose attributes are present, so absent attributes keep the field defaults. onSave writes
 * every persisted field back under the same attribute names. The seven public weekday flags are
 * also exposed as one compact string by getPlayWeek. width and height feed getAspectRatio, and
 * index lives only in memory.
 */
package com.galtedex.fullcolorprogram.model;

import android.text.TextUtils;

import com.fenvinor.applibs.common.file.DateUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 节目模型
 */

public class Program extends BorderNode {

    /**
     * Element name passed to the base constructor; Screen compares child element names against it
     * when deciding to create a Program.
     */
    public static final String TAG = "Program";


    /**
     * Written and read as the scale attribute; in this class it is only stored and returned.
     */
    private float scale = 1.0f;

    /**
     * 节目实际高度
     */
    private int height = 0;

    /**
     * 节目实际宽度
     */
    private int width = 0;


    /**
     * 节目的序号
     */
    private int index = -1;

    /**
     * 节目播放模式
     */
    private int playMode;

    /**
     * 播放次数
     */
    private int playCount = 1;

    /**
     * 播放时长
     */
    private String playDuration = "00:00:30";

    /**
     * 是否允许控制节目播放
     */
    private boolean enablePlayControl = false;

    /**
     * 是否按时间播放
     */
    private boolean playByTime = false;

    /**
     * 播放开始时间
     */
    private String startTime = "00:00:00";

    /**
     * 播放结束时间
     */
    private String endTime = "23:59:59";

    /**
     * 是否按日期播放
     */
    private boolean playByDate = false;

    /**
     * 播放开始日期
     */
    private String startDate = DateUtils.getCurrentDate();

    /**
     * 播放结束日期
     */
    private String endDate = DateUtils.getCurrentDate();


    /**
     * 周一播放
     */
    public boolean playOnMonday = true;
    /**
     * 周二播放
     */
    public boolean playOnTuesday = true;
    /**
     * 周三播放
     */
    public boolean playOnWednesday = true;
    /**
     * 周四播放
     */
    public boolean playOnThursday = true;
    /**
     * 周五播放
     */
    public boolean playOnFriday = true;
    /**
     * 周六播放
     */
    public boolean playOnSaturday = true;
    /**
     * 周日播放
     */
    public boolean playOnSunday = true;

    /**
     * Field defaults apply here; startDate and endDate take DateUtils.getCurrentDate() at
     * construction time, so programs built on different days get different default dates.
     */
    public Program() {
        super(TAG);
    }

    @Override
    protected boolean isChildNode(String xmlNodeName) {
        // Only elements named Area.TAG count as children; a null name is rejected before equals is
        // reached.
        return xmlNodeName != null && xmlNodeName.equals(Area.TAG);
    }

    @Override
    protected Node newChildNode(String xmlNodeName) {
        // A matching name yields an Area built with CUSTOM_AREA; any other name gets null.
        if (Area.TAG.equals(xmlNodeName)) {
            return new Area(Area.CUSTOM_AREA);
        }
        return null;
    }

    @Override
    protected void onElementStart(XmlPullParser parser) {
        // The base class reads its attributes first, so the assignments below are applied after
        // them.
        super.onElementStart(parser);
        String value = parser.getAttributeValue(null, "scale");
        // Numeric and boolean attributes are applied whenever present; a present but malformed
        // number makes parseFloat or parseInt throw NumberFormatException.
        if (value != null) {
            scale = Float.parseFloat(value);
        }
        value = parser.getAttributeValue(null, "width");
        if (value != null) {
            width = Integer.parseInt(value);
        }
        value = parser.getAttributeValue(null, "height");
        if (value != null) {
            height = Integer.parseInt(value);
        }
        value = parser.getAttributeValue(null, "playMode");
        if (value != null) {
            playMode = Integer.parseInt(value);
        }
        value = parser.getAttributeValue(null, "playCount");
        if (value != null) {
            playCount = Integer.parseInt(value);
        }
        value = parser.getAttributeValue(null, "playDuration");
        // Text attributes use isEmpty rather than a null check, so an empty value restores the
        // default. onSave writes a null field as "", so a null playDuration that is saved and
        // reloaded comes back as "00:00:30".
        if (!TextUtils.isEmpty(value)) {
            playDuration = value;
        }
        value = parser.getAttributeValue(null, "enablePlayControl");
        if (value != null) {
            // parseBoolean gives true only for "true" in any letter case; a value such as "yes" or
            // "1" sets the flag to false.
            enablePlayControl = Boolean.parseBoolean(value);
        }
        value = parser.getAttributeValue(null, "playByTime");
        if (value != null) {
            playByTime = Boolean.parseBoolean(value);
        }
        value = parser.getAttributeValue(null, "playByDate");
        if (value != null) {
            playByDate = Boolean.parseBoolean(value);
        }
        value = parser.getAttributeValue(null, "startTime");
        if (!TextUtils.isEmpty(value)) {
            startTime = value;
        }
        value = parser.getAttributeValue(null, "endTime");
        if (!TextUtils.isEmpty(value)) {
            endTime = value;
        }
        value = parser.getAttributeValue(null, "startDate");
        if (!TextUtils.isEmpty(value)) {
            startDate = value;
        }
        value = parser.getAttributeValue(null, "endDate");
        if (!TextUtils.isEmpty(value)) {
            endDate = value;
        }

        // An absent weekday attribute leaves the flag at its default of true.
        value = parser.getAttributeValue(null, "playOnMonday");
        if (value != null) {
            playOnMonday = Boolean.parseBoolean(value);
        }
        value = parser.getAttributeValue(null, "playOnTuesday");
        if (value != null) {
            playOnTuesday = Boolean.parseBoolean(value);
        }
        value = parser.getAttributeValue(null, "playOnWednesday");
        if (value != null) {
            playOnWednesday = Boolean.parseBoolean(value);
        }
        value = parser.getAttributeValue(null, "playOnThursday");
        if (value != null) {
            playOnThursday = Boolean.parseBoolean(value);
        }
        value = parser.getAttributeValue(null, "playOnFriday");
        if (value != null) {
            playOnFriday = Boolean.parseBoolean(value);
        }
        value = parser.getAttributeValue(null, "playOnSaturday");
        if (value != null) {
            playOnSaturday = Boolean.parseBoolean(value);
        }
        value = parser.getAttributeValue(null, "playOnSunday");
        if (value != null) {
            playOnSunday = Boolean.parseBoolean(value);
        }
    }

    @Override
    protected void onSave(XmlSerializer serializer) throws IOException {
        // Attributes are written after the base class's, using the same names onElementStart
        // reads; index is not written, so it does not survive a round trip.
        super.onSave(serializer);
        serializer.attribute(null, "scale", Float.toString(scale));
        serializer.attribute(null, "width", Integer.toString(width));
        serializer.attribute(null, "height", Integer.toString(height));
        serializer.attribute(null, "playMode", Integer.toString(playMode));
        serializer.attribute(null, "playCount", Integer.toString(playCount));
        // Null text fields are written as an empty string, so each attribute is always present and
        // reloads as the default.
        serializer.attribute(null, "playDuration", playDuration == null ? "" : playDuration);
        serializer.attribute(null, "enablePlayControl", Boolean.toString(enablePlayControl));
        serializer.attribute(null, "playByTime", Boolean.toString(playByTime));
        serializer.attribute(null, "playByDate", Boolean.toString(playByDate));
        serializer.attribute(null, "startTime", startTime == null ? "" : startTime);
        serializer.attribute(null, "endTime", endTime == null ? "" : endTime);
        serializer.attribute(null, "startDate", startDate == null ? "" : startDate);
        serializer.attribute(null, "endDate", endDate == null ? "" : endDate);
        serializer.attribute(null, "playOnMonday", Boolean.toString(playOnMonday));
        serializer.attribute(null, "playOnTuesday", Boolean.toString(playOnTuesday));
        serializer.attribute(null, "playOnWednesday", Boolean.toString(playOnWednesday));
        serializer.attribute(null, "playOnThursday", Boolean.toString(playOnThursday));
        serializer.attribute(null, "playOnFriday", Boolean.toString(playOnFriday));
        serializer.attribute(null, "playOnSaturday", Boolean.toString(playOnSaturday));
        serializer.attribute(null, "playOnSunday", Boolean.toString(playOnSunday));
    }


    /**
     * Encodes the weekday flags as seven characters of 1 and 0, Monday first and Sunday last; with
     * Monday to Friday on and the weekend off it returns "1111100".
     */
    public String getPlayWeek() {
        StringBuilder sb = new StringBuilder();
        sb.append(playOnMonday ? "1" : "0");
        sb.append(playOnTuesday ? "1" : "0");
        sb.append(playOnWednesday ? "1" : "0");
        sb.append(playOnThursday ? "1" : "0");
        sb.append(playOnFriday ? "1" : "0");
        sb.append(playOnSaturday ? "1" : "0");
        sb.append(playOnSunday ? "1" : "0");

        return sb.toString();
    }


    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getAspectRatio() {
        // Multiplying height by 1.0f forces float division, so 1920 by 1080 gives about 1.778
        // rather than the integer 1. With height 0 the result is Infinity, or NaN when width is
        // also 0; no exception is thrown.
        return this.width / (this.height * 1.0f);
    }

    public float getScale() {
        return scale;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    /**
     * index is neither loaded by onElementStart nor saved by onSave, so a program read from XML
     * reports -1 until setIndex is called.
     */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getPlayMode() {
        return playMode;
    }

    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public String getPlayDuration() {
        return playDuration;
    }

    public void setPlayDuration(String playDuration) {
        this.playDuration = playDuration;
    }

    public boolean isEnablePlayControl() {
        return enablePlayControl;
    }

    public void setEnablePlayControl(boolean enablePlayControl) {
        this.enablePlayControl = enablePlayControl;
    }

    public boolean isPlayByTime() {
        return playByTime;
    }

    public void setPlayByTime(boolean playByTime) {
        this.playByTime = playByTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isPlayByDate() {
        return playByDate;
    }

    public void setPlayByDate(boolean playByDate) {
        this.playByDate = playByDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
