/*
 * Holds the settings of a time element. These are the text shown above it and a separate colour,
 * size and font for that text, for the time digits and for the unit labels. They also cover a
 * target moment kept both as a timestamp and as date and time strings, plus display flags and a
 * zone offset string. newInstance seeds the target with the current moment and a localised top
 * text, and onSave and onElementStart map each setting to an attribute of the same name. Colours
 * are ARGB ints written as signed decimals; the accessors below store and return values with no
 * checks.
 */
package com.galtedex.fullcolorprogram.model;

import android.content.Context;

import com.galtedex.fullcolorprogram.R;
import com.fenvinor.applibs.common.util.XmlUtils;
import com.fenvinor.applibs.entity.model.HDFileInfo;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Time extends Node {
    public static final String TAG = "Time";

    /**
     * Combined as "yyyy/MM/dd HH:mm:ss" in newInstance, where the single space is the split point
     * between date and time.
     */
    public static final String DATE_FORMAT = "yyyy/MM/dd";
    public static final String TIME_FORMAT = "HH:mm:ss";
    /**
     * Not written by onSave or read by onElementStart; it exists only in memory.
     */
    private List<HDFileInfo> mFileList;

    /**
     * Default top text until newInstance replaces it with a string resource.
     */
    private String mTopText = "距离**";
    /**
     * mTimeMode and mDisplayStyle are plain ints saved and restored as decimal strings, with no
     * range check here.
     */
    private int mTimeMode;
    // 上方文字颜色
    private int mTopTextColor = 0xFFCCFF00;
    // 上方文字字体大小
    private int mTopTextFontSize = 16;
    // 上方文字字体
    private String mTopTextFontName = "宋体";
    // 时间字体颜色
    private int mTimeColor = 0xFFFF0000;
    // 时间字体大小
    private int mTimeFontSize = 16;
    // 时间字体
    private String mTimeFontName = "宋体";
    // 时间单位字体颜色
    private int mTimeUnitColor = 0xFF02E843;
    // 时间单位字体大小
    private int mTimeUnitFontSize = 16;
    // 时间单位字体
    private String mTimeUnitFontName = "宋体";
    // 目标时间的时间戳
    private long mTargetTimeStamp;
    /**
     * Target time and date strings, in the TIME_FORMAT and DATE_FORMAT layouts when set by
     * newInstance. They are saved separately from mTargetTimeStamp, and nothing here keeps them in
     * step with it.
     */
    private String mTargetTime = "";
    private String mTargetDate = "";
    // 显示样式
    private int mDisplayStyle;
    // 间距
    private int mSpace;
    // 多行显示
    private boolean mMultiLine;
    // 时区
    private String mTimeZone = "+08:00";

    /**
     * All display flags default to true, but a missing attribute loads as false because
     * Boolean.valueOf(null) is false.
     */
    private boolean mShowDay = true;
    private boolean mShowHour = true;
    private boolean mShowMinute = true;
    private boolean mShowSecond = true;
    private boolean mShowFixedText = true;

    public Time() {
        super(TAG);
    }

    /**
     * Seeds the target from one Date so the date string, time string and timestamp describe the
     * same instant. The strings use SimpleDateFormat's default time zone, the device's, not
     * mTimeZone. Locale.US keeps the digits ASCII.
     */
    public static Time newInstance(Context context) {
        Time time = new Time();
        Date date = new Date();
        String timeDate = new SimpleDateFormat(DATE_FORMAT + " " + TIME_FORMAT, Locale.US).format(date);
        // The formatted string has exactly one space, so split yields two parts: the date in
        // split[0] and the time in split[1].
        String[] split = timeDate.split(" ");
        time.setTargetDate(split[0]);
        time.setTargetTime(split[1]);
        time.setTargetTimeStamp(date.getTime());
        // The top text comes from a string resource, so it follows the device language; the
        // context is needed only for this lookup.
        String fixText = context.getString(R.string.timer_fixed_text);
        time.setTopText(fixText);
        return time;
    }

    @Override
    protected void onElementStart(XmlPullParser parser) {
        super.onElementStart(parser);
        // Must stay paired with XmlUtils.replaceIllegalXmlChar in onSave.
        this.mTopText = XmlUtils.resolveIllegalXmlChar(parser.getAttributeValue(null, "mTopText"));
        // Numeric attributes are required: Integer.valueOf and Long.valueOf throw
        // NumberFormatException when one is missing. Colours come back as signed ints, so -3342592
        // restores 0xFFCCFF00.
        this.mTopTextColor = Integer.valueOf(parser.getAttributeValue(null, "mTopTextColor"));
        this.mTopTextFontSize = Integer.valueOf(parser.getAttributeValue(null, "mTopTextFontSize"));
        // Font names and the date, time and zone strings are taken as-is and become null if
        // absent.
        this.mTopTextFontName = parser.getAttributeValue(null, "mTopTextFontName");
        this.mTimeColor = Integer.valueOf(parser.getAttributeValue(null, "mTimeColor"));
        this.mTimeFontSize = Integer.valueOf(parser.getAttributeValue(null, "mTimeFontSize"));
        this.mTimeFontName = parser.getAttributeValue(null, "mTimeFontName");
        this.mTimeUnitColor = Integer.valueOf(parser.getAttributeValue(null, "mTimeUnitColor"));
        this.mTimeUnitFontSize = Integer.valueOf(parser.getAttributeValue(null, "mTimeUnitFontSize"));
        this.mTimeUnitFontName = parser.getAttributeValue(null, "mTimeUnitFontName");
        this.mSpace = Integer.valueOf(parser.getAttributeValue(null, "mSpace"));
        this.mTimeMode = Integer.valueOf(parser.getAttributeValue(null, "mTimeMode"));
        this.mDisplayStyle = Integer.valueOf(parser.getAttributeValue(null, "mDisplayStyle"));
        this.mMultiLine = Boolean.valueOf(parser.getAttributeValue(null, "mMultiLine"));
        this.mTargetTimeStamp = Long.valueOf(parser.getAttributeValue(null, "mTargetTimeStamp"));
        this.mTargetTime = parser.getAttributeValue(null, "mTargetTime");
        this.mTargetDate = parser.getAttributeValue(null, "mTargetDate");
        this.mTimeZone = parser.getAttributeValue(null, "mTimeZone");
        // Boolean.valueOf accepts "true" in any letter case; anything else, including a missing
        // attribute, gives false.
        this.mShowDay = Boolean.valueOf(parser.getAttributeValue(null, "mShowDay"));
        this.mShowHour = Boolean.valueOf(parser.getAttributeValue(null, "mShowHour"));
        this.mShowMinute = Boolean.valueOf(parser.getAttributeValue(null, "mShowMinute"));
        this.mShowSecond = Boolean.valueOf(parser.getAttributeValue(null, "mShowSecond"));
        this.mShowFixedText = Boolean.valueOf(parser.getAttributeValue(null, "mShowFixedText"));
    }

    @Override
    protected void onSave(XmlSerializer serializer) throws IOException {
        super.onSave(serializer);
        // Top text is escaped here and unescaped on load; the other strings are written as they
        // are.
        serializer.attribute(null, "mTopText", XmlUtils.replaceIllegalXmlChar(mTopText));
        // String.valueOf writes colours as signed decimals, so 0xFFFF0000 becomes -65536.
        serializer.attribute(null, "mTopTextColor", String.valueOf(mTopTextColor));
        serializer.attribute(null, "mTopTextFontSize", String.valueOf(mTopTextFontSize));
        XmlUtils.save(serializer, "mTopTextFontName", mTopTextFontName);
        serializer.attribute(null, "mTimeColor", String.valueOf(mTimeColor));
        serializer.attribute(null, "mTimeFontSize", String.valueOf(mTimeFontSize));
        XmlUtils.save(serializer, "mTimeFontName", mTimeFontName);
        serializer.attribute(null, "mTimeUnitColor", String.valueOf(mTimeUnitColor));
        serializer.attribute(null, "mTimeUnitFontSize", String.valueOf(mTimeUnitFontSize));
        XmlUtils.save(serializer, "mTimeUnitFontName", mTimeUnitFontName);
        serializer.attribute(null, "mSpace", String.valueOf(mSpace));
        serializer.attribute(null, "mTimeMode", String.valueOf(mTimeMode));
        serializer.attribute(null, "mDisplayStyle", String.valueOf(mDisplayStyle));
        serializer.attribute(null, "mMultiLine", String.valueOf(mMultiLine));
        // The timestamp is epoch milliseconds, as Date.getTime provides it in newInstance.
        serializer.attribute(null, "mTargetTimeStamp", String.valueOf(mTargetTimeStamp));
        serializer.attribute(null, "mTargetTime", String.valueOf(mTargetTime));
        serializer.attribute(null, "mTargetDate", String.valueOf(mTargetDate));
        serializer.attribute(null, "mTimeZone", String.valueOf(mTimeZone));
        serializer.attribute(null, "mShowDay", String.valueOf(mShowDay));
        serializer.attribute(null, "mShowHour", String.valueOf(mShowHour));
        serializer.attribute(null, "mShowMinute", String.valueOf(mShowMinute));
        serializer.attribute(null, "mShowSecond", String.valueOf(mShowSecond));
        // Boolean.toString and String.valueOf give the same "true" or "false", so every flag reads
        // back through Boolean.valueOf.
        serializer.attribute(null, "mShowFixedText", Boolean.toString(mShowFixedText));
    }

    public List<HDFileInfo> getFileList() {
        return mFileList;
    }

    public void setFileList(List<HDFileInfo> mFileList) {
        this.mFileList = mFileList;
    }

    public int getTimeMode() {
        return mTimeMode;
    }

    public void setTimeMode(int mTimeMode) {
        this.mTimeMode = mTimeMode;
    }

    public int getTimeColor() {
        return mTimeColor;
    }

    public void setTimeColor(int mTimeColor) {
        this.mTimeColor = mTimeColor;
    }

    public int getTimeFontSize() {
        return mTimeFontSize;
    }

    public void setTimeFontSize(int mTimeFontSize) {
        this.mTimeFontSize = mTimeFontSize;
    }

    public String getTimeFontName() {
        return mTimeFontName;
    }

    public void setTimeFontName(String mTimeFontName) {
        this.mTimeFontName = mTimeFontName;
    }

    public String getTopText() {
        return mTopText;
    }

    public void setTopText(String mTopText) {
        this.mTopText = mTopText;
    }

    public int getTopTextColor() {
        return mTopTextColor;
    }

    public void setTopTextColor(int mTopTextColor) {
        this.mTopTextColor = mTopTextColor;
    }

    public int getTopTextFontSize() {
        return mTopTextFontSize;
    }

    public void setTopTextFontSize(int mTopTextFontSize) {
        this.mTopTextFontSize = mTopTextFontSize;
    }

    public String getTopTextFontName() {
        return mTopTextFontName;
    }

    public void setTopTextFontName(String mTopTextFontName) {
        this.mTopTextFontName = mTopTextFontName;
    }

    public long getTargetTimeStamp() {
        return mTargetTimeStamp;
    }

    /**
     * The timestamp, time and date setters each change only their own field; callers update them
     * separately.
     */
    public void setTargetTimeStamp(long mTargetTimeStamp) {
        this.mTargetTimeStamp = mTargetTimeStamp;
    }

    public String getTargetTime() {
        return mTargetTime;
    }

    public void setTargetTime(String mTargetTime) {
        this.mTargetTime = mTargetTime;
    }

    public String getTargetDate() {
        return mTargetDate;
    }

    public void setTargetDate(String mTargetDate) {
        this.mTargetDate = mTargetDate;
    }

    public int getDisplayStyle() {
        return mDisplayStyle;
    }

    public void setDisplayStyle(int mDisplayStyle) {
        this.mDisplayStyle = mDisplayStyle;
    }

    public int getSpace() {
        return mSpace;
    }

    public void setSpace(int mSpace) {
        this.mSpace = mSpace;
    }

    public int getTimeUnitColor() {
        return mTimeUnitColor;
    }

    public void setTimeUnitColor(int mTimeUnitColor) {
        this.mTimeUnitColor = mTimeUnitColor;
    }

    public int getTimeUnitFontSize() {
        return mTimeUnitFontSize;
    }

    public void setTimeUnitFontSize(int mTimeUnitFontSize) {
        this.mTimeUnitFontSize = mTimeUnitFontSize;
    }

    public String getTimeUnitFontName() {
        return mTimeUnitFontName;
    }

    public void setTimeUnitFontName(String mTimeUnitFontName) {
        this.mTimeUnitFontName = mTimeUnitFontName;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    /**
     * Stored as given; the class neither parses nor validates the offset.
     */
    public void setTimeZone(String mTimeZone) {
        this.mTimeZone = mTimeZone;
    }

    /**
     * The show flags are independent, and the class does not require any of them to be true.
     */
    public boolean isShowDay() {
        return mShowDay;
    }

    public void setShowDay(boolean mShowDay) {
        this.mShowDay = mShowDay;
    }

    public boolean isShowHour() {
        return mShowHour;
    }

    public void setShowHour(boolean mShowHour) {
        this.mShowHour = mShowHour;
    }

    public boolean isShowMinute() {
        return mShowMinute;
    }

    public void setShowMinute(boolean mShowMinute) {
        this.mShowMinute = mShowMinute;
    }

    public boolean isShowSecond() {
        return mShowSecond;
    }

    public void setShowSecond(boolean mShowSecond) {
        this.mShowSecond = mShowSecond;
    }

    public boolean isMultiLine() {
        return mMultiLine;
    }

    public void setMultiLine(boolean mMultiLine) {
        this.mMultiLine = mMultiLine;
    }

    public boolean isShowFixedText() {
        return mShowFixedText;
    }

    public void setShowFixedText(boolean mShowFixedText) {
        this.mShowFixedText = mShowFixedText;
    }
}
