/*
 * Holds the settings of one clock element: analog or digital mode, text and hand colours, fonts,
 * visible parts, formats, time zone and daylight-saving span. It maps them to and from XML
 * attributes. onSave writes every setting except fileList as an attribute after the base Node's
 * own, and onElementStart reads the same keys back after Node has read its part, so a key renamed
 * in one method must be renamed in the other. The getters and setters only store and return
 * fields; no check or conversion happens until save or load.
 */
package com.galtedex.fullcolorprogram.xml.project;

import android.graphics.Color;

import com.galtedex.fullcolorprogram.xml.Node;
import com.fenvinor.applibs.common.util.XmlUtils;
import com.fenvinor.applibs.entity.model.HDFileInfo;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Clock extends Node {
    public static final String TAG = "Clock";

    /**
     * Persisted by ordinal, not by name: ANALOG_CLOCK is written as 0 and DIGITAL_CLOCK as 1, so
     * reordering or inserting constants changes how saved files load.
     */
    public static enum ClockType {
        // 模拟时钟
        ANALOG_CLOCK,

        // 数字时钟
        DIGITAL_CLOCK;

        /**
         * Scans for the constant whose ordinal equals i, so 1 gives DIGITAL_CLOCK; any
         * out-of-range value such as 2 or -1 falls through to ANALOG_CLOCK, which differs from the
         * field default of DIGITAL_CLOCK.
         */
        public static ClockType toClockType(int i) {
            for (ClockType item : ClockType.values()) {
                if (item.ordinal() == i) {
                    return item;
                }
            }
            return ANALOG_CLOCK;
        }
    }

    // 时钟类型
    private ClockType clockType = ClockType.DIGITAL_CLOCK;

    // 字体大小
    private int fontSize = 12;

    /**
     * 字体名称
     */
    private String fontName = "宋体";

    // 固定文字颜色
    private int fixedTextColor = -1;

    // 日期颜色
    private int dateColor = -1;

    // 农历颜色
    private int lunarColor = -1;

    // 星期颜色
    private int weekColor = -1;

    // 时间颜色
    private int timeColor = -1;

    // 上下午标识颜色
    private int ampmColor = -1;

    // 时针颜色
    private int hourHandColor = Color.parseColor("#ff0000");

    // 分针颜色
    private int minuteHandColor = Color.parseColor("#cc0099");

    // 秒针颜色
    private int secondHandColor = Color.parseColor("#0000ff");

    // 时针样式
    private int hourHandStyle;

    // 分针样式
    private int minuteHandStyle;

    // 秒针样式
    private int secondHandStyle;

    // 时刻度类型
    private int hourScaleType = 0;

    // 时刻度颜色
    private int hourScaleColor = Color.parseColor("#ff0000");

    // 时刻度字体名称
    private String hourScaleFName = "宋体";

    // 时刻度字体大小
    private int hourScaleFontSize = 12;

    // 分刻度类型
    private int minuteScaleType = 0;

    // 分刻度颜色
    private int minuteScaleColor = Color.parseColor("#00ff00");

    // 日期格式
    private int dateFormat = 0;

    // 星期文字格式
    private int weekFormat = 0;

    // 时间格式
    private int timeFormat = 0;

    // 间距
    private int space = 0;

    // 是否显示在同一行
    private boolean showSingleLine = false;

    // 是否全数字
    private boolean showNumber = false;

    // 固定文字可见性
    private boolean fixedTextVisible = true;

    // 时间可见性
    private boolean timeVisible = true;

    // 日期可见性
    private boolean dateVisible = true;

    // 农历可见性
    private boolean lunarVisible = true;

    // 星期可见性
    private boolean weekVisible = true;

    // 上下午标识可见性
    private boolean ampmVisible = true;

    // 星期在前
    private boolean weekFront = false;

    // 是否24小时制
    private boolean time24 = true;

    // 固定文字
    private String fixedText = "LED";

    // 时区
    private String timeZone = "+08:00";

    // 时区序号
    private int timeZoneId = 0;

    // 时间校准
    private int timeAdjust = 0;

    // 文件列表
    private List<HDFileInfo> fileList;

    // 是否使用夏令时
    private boolean useDaylightSavingTime = false;

    // 夏令时开始时间
    private String daylightStart;

    // 夏令时结束时间
    private String daylightEnd;

    /**
     * Hands TAG to Node; every other field starts from its declared default, e.g. DIGITAL_CLOCK,
     * font size 12, fixed text LED and zone +08:00 with index 0.
     */
    public Clock() {
        super(Clock.TAG);
    }

    @Override
    protected void onSave(XmlSerializer serializer) throws IOException {
        // Base Node attributes are written first, so this node's attributes follow them on the
        // same element.
        super.onSave(serializer);
        //保存时钟类型
        serializer.attribute(null, "clockType", Integer.toString(clockType.ordinal()));
        serializer.attribute(null, "fontSize", Integer.toString(fontSize));
        //保存字体名称
        if (fontName != null) {
            serializer.attribute(null, "fontName", fontName);
        } else {
            serializer.attribute(null, "fontName", "");
        }
        // Colours are Android ARGB ints written as signed decimals: the default -1 is opaque white
        // (0xFFFFFFFF), and the hour hand's #ff0000 becomes 0xFFFF0000, written as -65536.
        serializer.attribute(null, "fixedTextColor", Integer.toString(fixedTextColor));
        serializer.attribute(null, "dateColor", Integer.toString(dateColor));
        serializer.attribute(null, "weekColor", Integer.toString(weekColor));
        serializer.attribute(null, "timeColor", Integer.toString(timeColor));
        serializer.attribute(null, "lunarColor", Integer.toString(lunarColor));
        serializer.attribute(null, "hourHandColor", Integer.toString(hourHandColor));
        serializer.attribute(null, "minuteHandColor", Integer.toString(minuteHandColor));
        serializer.attribute(null, "secondHandColor", Integer.toString(secondHandColor));
        serializer.attribute(null, "hourScaleType", Integer.toString(hourScaleType));
        serializer.attribute(null, "hourScaleColor", Integer.toString(hourScaleColor));
        serializer.attribute(null, "minuteScaleType", Integer.toString(minuteScaleType));
        serializer.attribute(null, "minuteScaleColor", Integer.toString(minuteScaleColor));
        serializer.attribute(null, "hourScaleFName", hourScaleFName);
        serializer.attribute(null, "hourScaleFontSize", Integer.toString(hourScaleFontSize));
        serializer.attribute(null, "dateFormat", Integer.toString(dateFormat));
        serializer.attribute(null, "weekFormat", Integer.toString(weekFormat));
        serializer.attribute(null, "timeFormat", Integer.toString(timeFormat));
        serializer.attribute(null, "space", Integer.toString(space));
        serializer.attribute(null, "timeAdjust", Integer.toString(timeAdjust));
        serializer.attribute(null, "showSingleLine", Boolean.toString(showSingleLine));
        serializer.attribute(null, "showNumber", Boolean.toString(showNumber));
        serializer.attribute(null, "fixedTextVisible", Boolean.toString(fixedTextVisible));
        serializer.attribute(null, "timeVisible", Boolean.toString(timeVisible));
        serializer.attribute(null, "dateVisible", Boolean.toString(dateVisible));
        serializer.attribute(null, "lunarVisible", Boolean.toString(lunarVisible));
        serializer.attribute(null, "weekVisible", Boolean.toString(weekVisible));
        serializer.attribute(null, "weekFront", Boolean.toString(weekFront));
        serializer.attribute(null, "time24", Boolean.toString(time24));
        // Characters that XmlUtils treats as illegal in XML are replaced before writing;
        // onElementStart undoes this with resolveIllegalXmlChar, so the two calls must stay
        // paired.
        String escapedFixedText = fixedText;
        escapedFixedText = XmlUtils.replaceIllegalXmlChar(escapedFixedText);
        serializer.attribute(null, "fixedText", escapedFixedText);
        serializer.attribute(null, "timeZone", timeZone);
        // timeZoneId is the index set together with timeZone by setTimeZoneId; both are saved so
        // the pair reloads unchanged.
        serializer.attribute(null, "timeZoneId", String.valueOf(timeZoneId));
        serializer.attribute(null, "hourHandStyle", Integer.toString(hourHandStyle));
        serializer.attribute(null, "minuteHandStyle", Integer.toString(minuteHandStyle));
        serializer.attribute(null, "secondHandStyle", Integer.toString(secondHandStyle));
        // These settings go through XmlUtils.save overloads and are read back with the matching
        // XmlUtils parse helpers under the same keys.
        XmlUtils.save(serializer, "ampmVisible", ampmVisible);
        XmlUtils.save(serializer, "ampmColor", ampmColor);
        XmlUtils.save(serializer, "useDaylightSavingTime", useDaylightSavingTime);
        XmlUtils.save(serializer, "daylightStart", daylightStart);
        XmlUtils.save(serializer, "daylightEnd", daylightEnd);
    }

    @Override
    protected void onElementStart(XmlPullParser parser) {
        // Node's attributes are read first, mirroring the order used in onSave.
        super.onElementStart(parser);
        // Most numeric attributes use Integer.parseInt directly: getAttributeValue returns null
        // for an absent attribute and parseInt(null) throws NumberFormatException, so each such
        // key is required. An unknown clockType number still loads, as ANALOG_CLOCK.
        clockType = ClockType.toClockType(Integer.parseInt(
          parser.getAttributeValue(null, "clockType")));
        fontSize = Integer.parseInt(
                parser.getAttributeValue(null, "fontSize"));
        // An empty fontName attribute, as onSave writes for a null name, loads as an empty string.
        fontName = parser.getAttributeValue(null, "fontName");

        fixedTextColor = Integer.parseInt(
                parser.getAttributeValue(null, "fixedTextColor"));
        dateColor = Integer.parseInt(
                parser.getAttributeValue(null, "dateColor"));
        weekColor = Integer.parseInt(
                parser.getAttributeValue(null, "weekColor"));
        timeColor = Integer.parseInt(
                parser.getAttributeValue(null, "timeColor"));
        lunarColor = Integer.parseInt(
                parser.getAttributeValue(null, "lunarColor"));
        hourHandColor = Integer.parseInt(
                parser.getAttributeValue(null, "hourHandColor"));
        minuteHandColor = Integer.parseInt(
                parser.getAttributeValue(null, "minuteHandColor"));
        // Among the colours only secondHandColor is optional: when the attribute is absent the
        // field keeps its declared blue default, 0xFF0000FF.
        String secondHandColorValue = parser.getAttributeValue(null, "secondHandColor");
        if (secondHandColorValue != null) {
            secondHandColor = Integer.parseInt(secondHandColorValue);
        }
        hourScaleType = Integer.parseInt(
                parser.getAttributeValue(null, "hourScaleType"));
        hourScaleColor = Integer.parseInt(
                parser.getAttributeValue(null, "hourScaleColor"));
        minuteScaleType = Integer.parseInt(
                parser.getAttributeValue(null, "minuteScaleType"));
        minuteScaleColor = Integer.parseInt(
                parser.getAttributeValue(null, "minuteScaleColor"));
        hourScaleFontSize = Integer.parseInt(
                parser.getAttributeValue(null, "hourScaleFontSize"));
        dateFormat = Integer.parseInt(
                parser.getAttributeValue(null, "dateFormat"));
        weekFormat = Integer.parseInt(
                parser.getAttributeValue(null, "weekFormat"));
        timeFormat = Integer.parseInt(
                parser.getAttributeValue(null, "timeFormat"));
        space = Integer.parseInt(
                parser.getAttributeValue(null, "space"));
        timeAdjust = Integer.parseInt(
                parser.getAttributeValue(null, "timeAdjust"));
        hourScaleFName = parser.getAttributeValue(null, "hourScaleFName");
        // Boolean.parseBoolean returns true only for the text true, ignoring case; an absent or
        // other value gives false, so a missing visibility key turns that part off instead of
        // keeping the default true.
        showSingleLine = Boolean.parseBoolean(
                parser.getAttributeValue(null, "showSingleLine"));
        showNumber = Boolean.parseBoolean(
                parser.getAttributeValue(null, "showNumber"));
        fixedTextVisible = Boolean.parseBoolean(
                parser.getAttributeValue(null, "fixedTextVisible"));
        timeVisible = Boolean.parseBoolean(
                parser.getAttributeValue(null, "timeVisible"));
        dateVisible = Boolean.parseBoolean(
                parser.getAttributeValue(null, "dateVisible"));
        lunarVisible = Boolean.parseBoolean(
                parser.getAttributeValue(null, "lunarVisible"));
        weekVisible = Boolean.parseBoolean(
                parser.getAttributeValue(null, "weekVisible"));
        weekFront = Boolean.parseBoolean(
                parser.getAttributeValue(null, "weekFront"));
        time24 = Boolean.parseBoolean(
                parser.getAttributeValue(null, "time24"));
        fixedText = parser.getAttributeValue(null, "fixedText");
        // Reverses the replaceIllegalXmlChar step from onSave, restoring the text as it was set.
        fixedText = XmlUtils.resolveIllegalXmlChar(fixedText);
        timeZone = parser.getAttributeValue(null, "timeZone");
        // From here on values are read through XmlUtils helpers instead of direct parse calls,
        // including timeZoneId and the hand styles, which onSave writes with serializer.attribute.
        timeZoneId = XmlUtils.parseInt(parser, "timeZoneId");
        hourHandStyle = XmlUtils.parseInt(parser, "hourHandStyle");
        minuteHandStyle = XmlUtils.parseInt(parser, "minuteHandStyle");
        secondHandStyle = XmlUtils.parseInt(parser, "secondHandStyle");
        // ampmVisible and ampmColor are written by XmlUtils.save at the end of onSave and read
        // back here under the same keys.
        ampmVisible = XmlUtils.parseBoolean(parser, "ampmVisible");
        ampmColor = XmlUtils.parseInt(parser, "ampmColor");
        useDaylightSavingTime = XmlUtils.parseBoolean(parser, "useDaylightSavingTime");
        daylightStart = XmlUtils.parseString(parser, "daylightStart");
        daylightEnd = XmlUtils.parseString(parser, "daylightEnd");
    }

    /**
     * Must not be null, because onSave calls clockType.ordinal().
     */
    public void setClockType(ClockType clockType) {
        this.clockType = clockType;
    }

    public ClockType getClockType() {
        return clockType;
    }

    /**
     * Stored unescaped; escaping happens only when onSave writes it.
     */
    public void setFixedText(String fixedText) {
        this.fixedText = fixedText;
    }

    public void setFixedTextVisible(boolean display) {
        this.fixedTextVisible = display;
    }

    public void setFixedTextColor(int color) {
        this.fixedTextColor = color;
    }

    /**
     * Stored as given and written as the fontSize attribute; no range is enforced here.
     */
    public void setFontSize(int fontsize) {
        this.fontSize = fontsize;
    }

    /**
     * Sets the zone text and its list index together so they are saved and reloaded as a pair; the
     * default pair is +08:00 with index 0.
     */
    public void setTimeZoneId(String timeZone, int index) {
        this.timeZone = timeZone;
        this.timeZoneId = index;
    }

    public void setShowSingleLine(boolean isSingleLine) {
        this.showSingleLine = isSingleLine;
    }

    public void setShowNumber(boolean isNumber) {
        this.showNumber = isNumber;
    }

    public void setDateVisible(boolean display) {
        this.dateVisible = display;
    }

    /**
     * Stored and saved as a plain int with no range check; a load requires the dateFormat
     * attribute.
     */
    public void setDateFormat(int format) {
        this.dateFormat = format;
    }

    public void setDateColor(int color) {
        this.dateColor = color;
    }

    public void setWeekVisible(boolean display) {
        this.weekVisible = display;
    }

    public void setWeekColor(int color) {
        this.weekColor = color;
    }

    public void setWeekFront(boolean front) {
        this.weekFront = front;
    }

    public void setWeekFormat(int format) {
        this.weekFormat = format;
    }

    /**
     * Saved as the time24 attribute; a file without it loads as false, giving 12-hour mode.
     */
    public void setTime24(boolean is24) {
        this.time24 = is24;
    }

    public void setTimeColor(int color) {
        this.timeColor = color;
    }

    public void setTimeFormat(int format) {
        this.timeFormat = format;
    }

    public void setSpace(int space) {
        this.space = space;
    }

    /**
     * Saved and reloaded as a required int attribute; negative values are kept as written.
     */
    public void setTimeAdjust(int adjust) {
        this.timeAdjust = adjust;
    }

    public int getTimeAdjust() {
        return timeAdjust;
    }

    public int getSpace() {
        return space;
    }

    public int getHourHandColor() {
        return hourHandColor;
    }

    public void setHourHandColor(int hourHandColor) {
        this.hourHandColor = hourHandColor;
    }

    public int getMinuteHandColor() {
        return minuteHandColor;
    }

    public void setMinuteHandColor(int minuteHandColor) {
        this.minuteHandColor = minuteHandColor;
    }

    public int getSecondHandColor() {
        return secondHandColor;
    }

    /**
     * The value survives save and load; if a file lacks secondHandColor, the value already in the
     * field is kept.
     */
    public void setSecondHandColor(int secondHandColor) {
        this.secondHandColor = secondHandColor;
    }

    public int getHourScaleType() {
        return hourScaleType;
    }

    public void setHourScaleType(int hourScaleType) {
        this.hourScaleType = hourScaleType;
    }

    public int getHourScaleColor() {
        return hourScaleColor;
    }

    public void setHourScaleColor(int hourScaleColor) {
        this.hourScaleColor = hourScaleColor;
    }

    public int getMinuteScaleType() {
        return minuteScaleType;
    }

    public void setMinuteScaleType(int minuteScaleType) {
        this.minuteScaleType = minuteScaleType;
    }

    public int getMinuteScaleColor() {
        return minuteScaleColor;
    }

    public void setMinuteScaleColor(int minuteScaleColor) {
        this.minuteScaleColor = minuteScaleColor;
    }

    /**
     * Assigned straight from the attribute on load, so it is null if the file has no
     * hourScaleFName.
     */
    public String getHourScaleFName() {
        return hourScaleFName;
    }

    public void setHourScaleFName(String hourScaleFName) {
        this.hourScaleFName = hourScaleFName;
    }

    public int getHourScaleFontSize() {
        return hourScaleFontSize;
    }

    public void setHourScaleFontSize(int hourScaleSize) {
        this.hourScaleFontSize = hourScaleSize;
    }

    // 获取字体大小
    public int getFontSize() {
        return fontSize;
    }

    // 固定文字颜色
    public int getFixedTextColor() {
        return fixedTextColor;
    }

    // 日期颜色
    public int getDateColor() {
        return dateColor;
    }

    // 星期颜色
    public int getWeekColor() {
        return weekColor;
    }

    // 时间颜色
    public int getTimeColor() {
        return timeColor;
    }

    // 是否显示在同一行
    public boolean isShowSingleLine() {
        return showSingleLine;
    }

    // 是否全数字
    public boolean isShowNumber() {
        return showNumber;
    }

    // 固定文字可见性
    public boolean isFixedTextVisible() {
        return fixedTextVisible;
    }

    // 日期可见性
    public boolean isDateVisible() {
        return dateVisible;
    }

    // 星期可见性
    public boolean isWeekVisible() {
        return weekVisible;
    }

    // 星期在前
    public boolean isWeekFront() {
        return weekFront;
    }

    // 是否24小时制
    public boolean isTime24() {
        return time24;
    }

    // 日期格式
    public int getDateFormat() {
        return dateFormat;
    }

    // 星期格式
    public int getWeekFormat() {
        return weekFormat;
    }

    // 固定文字
    public String getFixedText() {
        return fixedText;
    }

    // 时间格式
    public int getTimeFormat() {
        return timeFormat;
    }

    // 时区序号
    public int getTimeZoneId() {
        return timeZoneId;
    }

    // 时区
    public String gettimeZone() {
        // Returns +08:00 unless changed by setTimeZoneId or by a load.
        return timeZone;
    }

    // 获取时间可见性
    public boolean isTimeVisible() {
        return timeVisible;
    }

    // 设置时间可见性
    public void setTimeVisible(boolean timeVisible) {
        // A loaded file without timeVisible sets this to false.
        this.timeVisible = timeVisible;
    }

    // 获取农历可见性
    public boolean isLunarVisible() {
        return lunarVisible;
    }

    // 设置农历可见性
    public void setLunarVisible(boolean lunarVisible) {
        this.lunarVisible = lunarVisible;
    }

    // 获取农历颜色
    public int getLunarColor() {
        return lunarColor;
    }

    // 设置农历颜色
    public void setLunarColor(int lunarColor) {
        this.lunarColor = lunarColor;
    }
    
    // 获取文件列表
    public List<HDFileInfo> getFileList() {
        // Neither written nor read by onSave or onElementStart; the list is returned as stored and
        // is null until setFileList is called.
        return fileList;
    }

    // 设置文件列表
    public void setFileList(List<HDFileInfo> fileList) {
        this.fileList = fileList;
    }
    
    // 获取、设置时针样式
    public int getHourHandStyle() {
        // Starts at 0 and is reloaded through XmlUtils.parseInt.
        return hourHandStyle;
    }

    public void setHourHandStyle(int hourHandStyle) {
        this.hourHandStyle = hourHandStyle;
    }

    // 获取、设置分针样式
    public int getMinuteHandStyle() {
        return minuteHandStyle;
    }

    public void setMinuteHandStyle(int minuteHandStyle) {
        this.minuteHandStyle = minuteHandStyle;
    }

    // 获取、设置秒针样式
    public int getSecondHandStyle() {
        return secondHandStyle;
    }

    public void setSecondHandStyle(int secondHandStyle) {
        this.secondHandStyle = secondHandStyle;
    }

    // 获取字体名称
    public String getFontName() {
        return fontName;
    }

    // 设置字体名称
    public void setFontName(String fontName) {
        this.fontName = fontName;
    }
    
    // 上下午标识颜色
    public int getAmpmColor() {
        // Starts at -1, opaque white, like the other text colours.
        return ampmColor;
    }
    
    public void setAmpmColor(int ampmColor) {
        this.ampmColor = ampmColor;
    }
    
    public boolean isAmpmVisible() {
        return ampmVisible;
    }
    
    public void setAmpmVisible(boolean ampmVisible) {
        this.ampmVisible = ampmVisible;
    }
    
    // 是否使用夏令时
    public boolean isUseDaylightSavingTime() {
        return useDaylightSavingTime;
    }
    
    /**
     * The start and end strings are kept whatever this flag's value is.
     */
    public void setUseDaylightSavingTime(boolean useDaylightSavingTime) {
        this.useDaylightSavingTime = useDaylightSavingTime;
    }
    
    // 夏令时开始时间
    public String getDaylightStart() {
        return daylightStart;
    }
    
    /**
     * Any string, including null, is stored without a format check and saved under the key
     * daylightStart through XmlUtils.save.
     */
    public void setDaylightStart(String daylightStart) {
        this.daylightStart = daylightStart;
    }
    
    // 夏令时结束时间
    public String getDaylightEnd() {
        return daylightEnd;
    }
    
    public void setDaylightEnd(String daylightEnd) {
        this.daylightEnd = daylightEnd;
    }
}
