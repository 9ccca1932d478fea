/*
 * Holds the settings of a time display element: text, colour, size and font for a fixed top line,
 * for the time digits and for the unit labels. It also keeps spacing, mode and style numbers, a
 * target timestamp with date, time and zone strings, and flags for showing day, hour, minute,
 * second and the fixed text. onSave writes each field as a string attribute under the field's own
 * name, and onElementStart parses them back in the same groups, so those names form the saved
 * format. mFileList is kept in memory only.
 */
package com.galtedex.fullcolorprogram.xml.project;

import com.galtedex.fullcolorprogram.xml.Node;
import com.fenvinor.applibs.common.util.XmlUtils;
import com.fenvinor.applibs.entity.model.HDFileInfo;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 时间控件
 */
public class Time extends Node {

    public static final String TAG = "Time";

    /**
     * Patterns in java.text.SimpleDateFormat syntax. HH is the 24-hour clock, so one in the
     * afternoon reads 13:00:00, and the date uses slashes with a four-digit year first.
     */
    public final static String TIME_FORMAT = "HH:mm:ss";
    public final static String DATE_FORMAT = "yyyy/MM/dd";

    //顶部固定信息
    private String mTopText = "距离**";
    /**
     * Colours are packed ARGB ints, and the leading FF means full opacity.
     */
    private int mTopTextColor = 0xFFCCFF00;
    private int mTopTextFontSize = 16;
    private String mTopTextFontName = "宋体";

    //时间字符
    private int mTimeColor = 0xFFFF0000;
    private int mTimeFontSize = 16;
    private String mTimeFontName = "宋体";

    //底部单位字符
    private int mTimeUnitColor = 0xFF02E843;
    private int mTimeUnitFontSize = 16;
    private String mTimeUnitFontName = "宋体";

    /**
     * Spacing, mode and style are plain ints saved and loaded as decimal text; each is 0 on a new
     * instance.
     */
    private int mSpace;
    private int mTimeMode;
    private int mDisplayStyle;
    private boolean mMultiLine;

    /**
     * Target moment as a long, 0 on a new instance, while its date and time strings start empty.
     */
    private long mTargetTimeStamp;
    private String mTargetTime = "";
    private String mTargetDate = "";
    /**
     * Default zone as a signed offset string of hours and minutes, saved and loaded as text.
     */
    private String mTimeZone = "+08:00";

    private boolean mShowDay = true;
    private boolean mShowHour = true;
    private boolean mShowMinute = true;
    private boolean mShowSecond = true;
    private boolean mShowFixedText = true;    //是否显示固定信息

    private List<HDFileInfo> mFileList;

    public Time() {
        super(TAG);
    }

    @Override
    protected void onElementStart(XmlPullParser parser) {
        // Base attributes are read first, then this node's fields in the same groups onSave
        // writes.
        super.onElementStart(parser);

        // The top text goes through XmlUtils.resolveIllegalXmlChar here and replaceIllegalXmlChar
        // in onSave; no other field gets this paired treatment.
        mTopText = XmlUtils.resolveIllegalXmlChar(parser.getAttributeValue(null, "mTopText"));
        // Integer.valueOf throws NumberFormatException when an attribute is missing or not a
        // decimal int, so a Time element must carry every numeric attribute. Colours come back
        // from signed text, so -65536 gives 0xFFFF0000.
        mTopTextColor = Integer.valueOf(parser.getAttributeValue(null, "mTopTextColor"));
        mTopTextFontSize = Integer.valueOf(parser.getAttributeValue(null, "mTopTextFontSize"));
        // Font names are read as they stand, and a missing attribute leaves the field null instead
        // of its default.
        mTopTextFontName = parser.getAttributeValue(null, "mTopTextFontName");

        mTimeColor = Integer.valueOf(parser.getAttributeValue(null, "mTimeColor"));
        mTimeFontSize = Integer.valueOf(parser.getAttributeValue(null, "mTimeFontSize"));
        mTimeFontName = parser.getAttributeValue(null, "mTimeFontName");

        mTimeUnitColor = Integer.valueOf(parser.getAttributeValue(null, "mTimeUnitColor"));
        mTimeUnitFontSize = Integer.valueOf(parser.getAttributeValue(null, "mTimeUnitFontSize"));
        mTimeUnitFontName = parser.getAttributeValue(null, "mTimeUnitFontName");

        mSpace = Integer.valueOf(parser.getAttributeValue(null, "mSpace"));
        mTimeMode = Integer.valueOf(parser.getAttributeValue(null, "mTimeMode"));
        mDisplayStyle = Integer.valueOf(parser.getAttributeValue(null, "mDisplayStyle"));
        mMultiLine = Boolean.valueOf(parser.getAttributeValue(null, "mMultiLine"));

        // Long.valueOf fails like Integer.valueOf when the timestamp is missing; the value is kept
        // as given, with no unit conversion.
        mTargetTimeStamp = Long.valueOf(parser.getAttributeValue(null, "mTargetTimeStamp"));
        // The target time and date, like the time zone, are taken as raw text with no check
        // against TIME_FORMAT or DATE_FORMAT.
        mTargetTime = parser.getAttributeValue(null, "mTargetTime");
        mTargetDate = parser.getAttributeValue(null, "mTargetDate");
        mTimeZone = parser.getAttributeValue(null, "mTimeZone");

        // Boolean.valueOf returns false for a missing or unrecognised value, so absent show flags
        // load as false even though their defaults are true.
        mShowDay = Boolean.valueOf(parser.getAttributeValue(null, "mShowDay"));
        mShowHour = Boolean.valueOf(parser.getAttributeValue(null, "mShowHour"));
        mShowMinute = Boolean.valueOf(parser.getAttributeValue(null, "mShowMinute"));
        mShowSecond = Boolean.valueOf(parser.getAttributeValue(null, "mShowSecond"));
        mShowFixedText = Boolean.valueOf(parser.getAttributeValue(null, "mShowFixedText"));

    }

    @Override
    protected void onSave(XmlSerializer serializer) throws IOException {
        super.onSave(serializer);

        // Attribute names here must match those in onElementStart; a name changed on one side
        // alone loads as null and fails the numeric parse.
        serializer.attribute(null, "mTopText", XmlUtils.replaceIllegalXmlChar(mTopText));
        // Ints go out as signed decimal, so 0xFFCCFF00 is written as -3342592, which
        // Integer.valueOf reads back exactly.
        serializer.attribute(null, "mTopTextColor", String.valueOf(mTopTextColor));
        serializer.attribute(null, "mTopTextFontSize", String.valueOf(mTopTextFontSize));
        serializer.attribute(null, "mTopTextFontName", mTopTextFontName);

        serializer.attribute(null, "mTimeColor", String.valueOf(mTimeColor));
        serializer.attribute(null, "mTimeFontSize", String.valueOf(mTimeFontSize));
        serializer.attribute(null, "mTimeFontName", mTimeFontName);

        serializer.attribute(null, "mTimeUnitColor", String.valueOf(mTimeUnitColor));
        serializer.attribute(null, "mTimeUnitFontSize", String.valueOf(mTimeUnitFontSize));
        serializer.attribute(null, "mTimeUnitFontName", mTimeUnitFontName);

        serializer.attribute(null, "mSpace", String.valueOf(mSpace));
        serializer.attribute(null, "mTimeMode", String.valueOf(mTimeMode));
        serializer.attribute(null, "mDisplayStyle", String.valueOf(mDisplayStyle));
        serializer.attribute(null, "mMultiLine", String.valueOf(mMultiLine));

        serializer.attribute(null, "mTargetTimeStamp", String.valueOf(mTargetTimeStamp));
        serializer.attribute(null, "mTargetTime", String.valueOf(mTargetTime));
        serializer.attribute(null, "mTargetDate", String.valueOf(mTargetDate));
        serializer.attribute(null, "mTimeZone", String.valueOf(mTimeZone));

        serializer.attribute(null, "mShowDay", String.valueOf(mShowDay));
        serializer.attribute(null, "mShowHour", String.valueOf(mShowHour));
        serializer.attribute(null, "mShowMinute", String.valueOf(mShowMinute));
        serializer.attribute(null, "mShowSecond", String.valueOf(mShowSecond));
        // Boolean.toString and String.valueOf give the same true or false text, so all show flags
        // load the same way.
        serializer.attribute(null, "mShowFixedText", Boolean.toString(mShowFixedText));
    }

    /**
     * Held only in memory; onSave and onElementStart never touch it.
     */
    public List<HDFileInfo> getFileList() {
        return mFileList;
    }

    public void setFileList(List<HDFileInfo> fileList) {
        mFileList = fileList;
    }

    public int getTimeMode() {
        return mTimeMode;
    }

    public void setTimeMode(int timeMode) {
        mTimeMode = timeMode;
    }

    public int getTimeColor() {
        return mTimeColor;
    }

    public void setTimeColor(int timeColor) {
        mTimeColor = timeColor;
    }

    public int getTimeFontSize() {
        return mTimeFontSize;
    }

    public void setTimeFontSize(int timeFontSize) {
        mTimeFontSize = timeFontSize;
    }

    public String getTimeFontName() {
        return mTimeFontName;
    }

    public void setTimeFontName(String timeFontName) {
        mTimeFontName = timeFontName;
    }

    public String getTopText() {
        return mTopText;
    }

    public void setTopText(String topText) {
        mTopText = topText;
    }

    public int getTopTextColor() {
        return mTopTextColor;
    }

    public void setTopTextColor(int topTextColor) {
        mTopTextColor = topTextColor;
    }

    public int getTopTextFontSize() {
        return mTopTextFontSize;
    }

    public void setTopTextFontSize(int topTextFontSize) {
        mTopTextFontSize = topTextFontSize;
    }

    public String getTopTextFontName() {
        return mTopTextFontName;
    }

    public void setTopTextFontName(String topTextFontName) {
        mTopTextFontName = topTextFontName;
    }

    public long getTargetTimeStamp() {
        return mTargetTimeStamp;
    }

    public void setTargetTimeStamp(long targetTimeStamp) {
        mTargetTimeStamp = targetTimeStamp;
    }

    public String getTargetTime() {
        return mTargetTime;
    }

    public void setTargetTime(String targetTime) {
        mTargetTime = targetTime;
    }

    public String getTargetDate() {
        return mTargetDate;
    }

    public void setTargetDate(String targetDate) {
        mTargetDate = targetDate;
    }

    public int getDisplayStyle() {
        return mDisplayStyle;
    }

    public void setDisplayStyle(int displayStyle) {
        mDisplayStyle = displayStyle;
    }

    public int getSpace() {
        return mSpace;
    }

    public void setSpace(int space) {
        mSpace = space;
    }

    public int getTimeUnitColor() {
        return mTimeUnitColor;
    }

    public void setTimeUnitColor(int timeUnitColor) {
        mTimeUnitColor = timeUnitColor;
    }

    public int getTimeUnitFontSize() {
        return mTimeUnitFontSize;
    }

    public void setTimeUnitFontSize(int timeUnitFontSize) {
        mTimeUnitFontSize = timeUnitFontSize;
    }

    public String getTimeUnitFontName() {
        return mTimeUnitFontName;
    }

    public void setTimeUnitFontName(String timeUnitFontName) {
        mTimeUnitFontName = timeUnitFontName;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }

    public boolean isShowDay() {
        return mShowDay;
    }

    public void setShowDay(boolean showDay) {
        mShowDay = showDay;
    }

    public boolean isShowHour() {
        return mShowHour;
    }

    public void setShowHour(boolean showHour) {
        mShowHour = showHour;
    }

    public boolean isShowMinute() {
        return mShowMinute;
    }

    public void setShowMinute(boolean showMinute) {
        mShowMinute = showMinute;
    }

    public boolean isShowSecond() {
        return mShowSecond;
    }

    public void setShowSecond(boolean showSecond) {
        mShowSecond = showSecond;
    }

    public boolean isMultiLine() {
        return mMultiLine;
    }

    public void setMultiLine(boolean multiLine) {
        mMultiLine = multiLine;
    }

    public boolean isShowFixedText() {
        return mShowFixedText;
    }

    public void setShowFixedText(boolean showFixedText) {
        mShowFixedText = showFixedText;
    }

}
