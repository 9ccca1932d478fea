/*
 * Holds the settings of a clock item, in either analog or digital form, and carries them to and
 * from XML. newInstance picks defaults based on the locale, and the setters change fields one at a
 * time. onSave writes the settings as string attributes after the parent's own attributes, and
 * onElementStart reads them back by the same names after the parent has read its own. The two
 * methods must agree on each name and encoding: enums go out as ordinals, colors as signed decimal
 * ints and flags as "true" or "false".
 */
package com.galtedex.fullcolorprogram.model;

import android.content.Context;
import android.graphics.Color;

import com.galtedex.fullcolorprogram.text.TimeZoneFormatter;
import com.fenvinor.applibs.common.util.XmlUtils;
import com.fenvinor.applibs.entity.model.HDFileInfo;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Clock extends Node {
	/**
	 * Clock styles are stored by ordinal, so reordering or inserting constants changes what
	 * already saved files mean.
	 */
	public enum ClockType {
		ANALOG_CLOCK, DIGITAL_CLOCK;
		/**
		 * Maps a saved ordinal back to a constant by a linear scan. For example, 1 gives
		 * DIGITAL_CLOCK, while an unknown value such as 5 or -1 falls back to ANALOG_CLOCK, not to
		 * the field's DIGITAL_CLOCK default.
		 */
		public static ClockType toClockType(int index) {
			for (ClockType clock : values()) {
				if (clock.ordinal() == index) {
					return clock;
				}
			}
			return ANALOG_CLOCK;
		}
	}
	public static final String TAG = "Clock";
	private ClockType clockType = ClockType.DIGITAL_CLOCK;
	private int fontSize = 12;
	private String fontName = "宋体";
	/**
	 * Colors are packed ARGB ints. Color.WHITE is 0xFFFFFFFF, which onSave writes as "-1" and
	 * onElementStart parses back to the same value.
	 */
	private int fixedTextColor = Color.WHITE;
	private int dateColor = Color.WHITE;
	private int weekColor = Color.WHITE;
	private int timeColor = Color.WHITE;
	private int lunarColor = Color.WHITE;
	private int ampmColor = Color.WHITE;
	// 指针式时钟相关
	private int hourHandColor = Color.parseColor("#ff0000");
	/**
	 * Color.parseColor on a six-digit string sets alpha to 0xFF, so these hand and scale colors
	 * are negative ints when saved. For example, "#ff0000" becomes 0xFFFF0000, written as -65536.
	 */
	private int minuteHandColor = Color.parseColor("#cc0099");
	private int secondHandColor = Color.parseColor("#0000ff");
	/**
	 * The hand styles have no initializer, so they start at 0 until a setter or onElementStart
	 * changes them.
	 */
	private int hourHandStyle;
	private int minuteHandStyle;
	private int secondHandStyle;
	private int hourScaleType = 0;
	private int hourScaleColor = Color.parseColor("#ff0000");
	private String hourScaleFName = "宋体";
	private int hourScaleFontSize = 12;
	private int minuteScaleType = 0;
	private int minuteScaleColor = Color.parseColor("#00ff00");

	private int dateFormat = 0;
	private int weekFormat = 0;
	private int timeFormat = 0;
	private int space = 0;
	private int timeAdjust;

	private boolean showSingleLine = false;
	private boolean showNumber = false;
	private boolean fixedTextVisible = true;
	private boolean timeVisible = true;
	private boolean dateVisible = true;
	private boolean lunarVisible = true;
	private boolean ampmVisible=true;
	private boolean weekVisible = true;
	private boolean weekFront = false;
	private boolean time24 = true;
	//是否使用夏令时
	private boolean useDaylightSavingTime=false;

	/**
	 * The daylight saving bounds are plain strings that start null. No format is checked here, and
	 * onSave hands them to XmlUtils.save as they are.
	 */
	private String daylightStart;
	private String daylightEnd;
	private String fixedText = "LED";
	/**
	 * The file list is only reachable through its getter and setter; neither onSave nor
	 * onElementStart reads or writes it.
	 */
	private List<HDFileInfo> fileList;
	private String timeZone = TimeZoneFormatter.getDefaultOffset();
	private int timeZoneId = 0;

	/**
	 * Passes TAG up to Node; every field keeps its declared default.
	 */
	public Clock() {
		super(TAG);
	}
	/**
	 * Builds a clock with the field defaults, then adjusts two settings by the device language.
	 * "zh" keeps the lunar line visible with weekFormat 0, and any other language hides it and
	 * uses weekFormat 1. The locale comes from the Context's resource configuration, so context
	 * must not be null.
	 */
	public static  Clock newInstance(Context context){
		Clock clock  = new Clock();
		if("zh".equals(context.getResources().getConfiguration().locale.getLanguage())){
			clock.setLunarVisible(true);
			clock.setWeekFormat(0);
		}else{
			clock.setLunarVisible(false);
			clock.setWeekFormat(1);
		}
		return clock;
	}
	@Override
	protected void onSave(XmlSerializer serial) throws IOException {
		// Parent attributes are written first, matching onElementStart, which lets the parent read
		// its own attributes before the clock reads its own.
		super.onSave(serial);

		serial.attribute(null, "clockType",
				Integer.toString(clockType.ordinal()));
		serial.attribute(null, "fontSize", Integer.toString(fontSize));
		//fontName
		serial.attribute(null, "fontName", fontName == null ? "" : fontName);
		serial.attribute(null, "fixedTextColor",
				Integer.toString(fixedTextColor));
		serial.attribute(null, "dateColor", Integer.toString(dateColor));
		serial.attribute(null, "weekColor", Integer.toString(weekColor));
		serial.attribute(null, "timeColor", Integer.toString(timeColor));
		serial.attribute(null, "lunarColor", Integer.toString(lunarColor));
		//指针式时钟相关
		serial.attribute(null, "hourHandColor",
				Integer.toString(hourHandColor));
		serial.attribute(null, "minuteHandColor",
				Integer.toString(minuteHandColor));
		serial.attribute(null, "secondHandColor",
				Integer.toString(secondHandColor));
		serial.attribute(null, "hourScaleType",
				Integer.toString(hourScaleType));
		serial.attribute(null, "hourScaleColor",
				Integer.toString(hourScaleColor));
		serial.attribute(null, "minuteScaleType",
				Integer.toString(minuteScaleType));
		serial.attribute(null, "minuteScaleColor",
				Integer.toString(minuteScaleColor));
		// The hour-scale font name, and later the timeZone, ampm and daylight values, go through
		// XmlUtils.save instead of serial.attribute. Their reads in onElementStart use the
		// matching XmlUtils helpers or parser calls by the same names.
		XmlUtils.save(serial, "hourScaleFName", hourScaleFName);
		serial.attribute(null, "hourScaleFontSize",Integer.toString(hourScaleFontSize));

		serial.attribute(null, "dateFormat", Integer.toString(dateFormat));
		serial.attribute(null, "weekFormat", Integer.toString(weekFormat));
		serial.attribute(null, "timeFormat", Integer.toString(timeFormat));
		serial.attribute(null, "space", Integer.toString(space));
		serial.attribute(null, "timeAdjust", Integer.toString(timeAdjust));//时间矫正

		serial.attribute(null, "showSingleLine", Boolean.toString(showSingleLine));
		serial.attribute(null, "showNumber", Boolean.toString(showNumber));
		serial.attribute(null, "fixedTextVisible",
				Boolean.toString(fixedTextVisible));
		serial.attribute(null, "timeVisible",
				Boolean.toString(timeVisible));
		serial.attribute(null, "dateVisible",
				Boolean.toString(dateVisible));
		serial.attribute(null, "lunarVisible",
				Boolean.toString(lunarVisible));
		serial.attribute(null, "weekVisible",
				Boolean.toString(weekVisible));
		serial.attribute(null, "weekFront",
				Boolean.toString(weekFront));
		serial.attribute(null, "time24", Boolean.toString(time24));

		// fixedText is passed through replaceIllegalXmlChar here and through resolveIllegalXmlChar
		// on read, so a change to either helper needs the other to match.
		serial.attribute(null, "fixedText",
				XmlUtils.replaceIllegalXmlChar(fixedText));
		XmlUtils.save(serial, "timeZone", timeZone);
		// timeZoneId is written beside the timeZone string. setTimeZoneId sets both together,
		// which keeps the pair consistent in saved files.
		serial.attribute(null, "timeZoneId", String.valueOf(timeZoneId));

		// 指针式时钟相关
		serial.attribute(null, "hourHandStyle",
				Integer.toString(hourHandStyle));
		serial.attribute(null, "minuteHandStyle",
				Integer.toString(minuteHandStyle));
		serial.attribute(null, "secondHandStyle",
				Integer.toString(secondHandStyle));
		//时间显示设置
		XmlUtils.save(serial,"ampmVisible",ampmVisible);
		XmlUtils.save(serial, "ampmColor", ampmColor);
		//夏令时
		XmlUtils.save(serial,"useDaylightSavingTime",useDaylightSavingTime);
		XmlUtils.save(serial,"daylightStart",daylightStart);
		XmlUtils.save(serial,"daylightEnd",daylightEnd);
	}

	@Override
	protected void onElementStart(XmlPullParser parser) {
		// The parent reads its attributes first, in the same order that onSave writes them.
		super.onElementStart(parser);
		// Every value read with Integer.parseInt must be present. getAttributeValue returns null
		// for a missing attribute, and Integer.parseInt(null) throws NumberFormatException. Colors
		// round-trip exactly; for example, "-65536" parses back to the red 0xFFFF0000.
		clockType = ClockType.toClockType(Integer.parseInt(parser
				.getAttributeValue(null, "clockType")));
		fontSize = Integer.parseInt(parser.getAttributeValue(null, "fontSize"));
		// fontName takes whatever string the attribute holds: "" if it was saved from a null name,
		// or null if the attribute is absent.
		fontName = parser.getAttributeValue(null, "fontName");
		fixedTextColor = Integer.parseInt(parser.getAttributeValue(null,
				"fixedTextColor"));
		dateColor = Integer.parseInt(parser
				.getAttributeValue(null, "dateColor"));
		weekColor = Integer.parseInt(parser
				.getAttributeValue(null, "weekColor"));
		timeColor = Integer.parseInt(parser
				.getAttributeValue(null, "timeColor"));
		lunarColor = Integer.parseInt(parser.getAttributeValue(null,"lunarColor"));
		hourHandColor = Integer.parseInt(parser.getAttributeValue(null, "hourHandColor"));
		minuteHandColor = Integer.parseInt(parser.getAttributeValue(null, "minuteHandColor"));
		secondHandColor = Integer.parseInt(parser.getAttributeValue(null, "secondHandColor"));
		hourScaleType = Integer.parseInt(parser.getAttributeValue(null, "hourScaleType"));

		hourScaleColor = Integer.parseInt(parser.getAttributeValue(null, "hourScaleColor"));
		minuteScaleType = Integer.parseInt(parser.getAttributeValue(null, "minuteScaleType"));
		minuteScaleColor = Integer.parseInt(parser.getAttributeValue(null, "minuteScaleColor"));
		hourScaleFontSize = Integer.parseInt(parser.getAttributeValue(null, "hourScaleFontSize"));

		dateFormat = Integer.parseInt(parser.getAttributeValue(null,
				"dateFormat"));
		weekFormat = Integer.parseInt(parser.getAttributeValue(null,
				"weekFormat"));
		timeFormat = Integer.parseInt(parser.getAttributeValue(null,
				"timeFormat"));
		space = Integer.parseInt(parser.getAttributeValue(null, "space"));
		timeAdjust = Integer.parseInt(parser.getAttributeValue(null, "timeAdjust"));

		hourScaleFName = parser.getAttributeValue(null, "hourScaleFName");
		// Boolean.parseBoolean gives true only for "true", ignoring case. A missing or other value
		// gives false, so these flags never throw, but a missing visibility flag turns that part
		// off.
		showSingleLine = Boolean.parseBoolean(parser.getAttributeValue(null,
				"showSingleLine"));
		showNumber = Boolean.parseBoolean(parser.getAttributeValue(null,
				"showNumber"));
		fixedTextVisible = Boolean.parseBoolean(parser.getAttributeValue(null,
				"fixedTextVisible"));
		timeVisible = Boolean.parseBoolean(parser.getAttributeValue(null,
				"timeVisible"));
		dateVisible = Boolean.parseBoolean(parser.getAttributeValue(null,
				"dateVisible"));
		lunarVisible = Boolean.parseBoolean(parser.getAttributeValue(null, "lunarVisible"));
		weekVisible = Boolean.parseBoolean(parser.getAttributeValue(null, "weekVisible"));
		weekFront = Boolean.parseBoolean(parser.getAttributeValue(null, "weekFront"));
		time24 = Boolean.parseBoolean(parser.getAttributeValue(null, "time24"));
		// Undoes the escaping that replaceIllegalXmlChar applied in onSave, giving back the text
		// the setter stored.
		fixedText = XmlUtils.resolveIllegalXmlChar(parser.getAttributeValue(null,
				"fixedText"));
		timeZone = parser.getAttributeValue(null, "timeZone");
		// From here on, values are read through XmlUtils helpers by attribute name rather than
		// through direct parser calls, mirroring the XmlUtils.save calls in onSave.
		timeZoneId = XmlUtils.parseInt(parser, "timeZoneId");
		//指针式时钟相关
		hourHandStyle = XmlUtils.parseInt(parser, "hourHandStyle");
		minuteHandStyle = XmlUtils.parseInt(parser, "minuteHandStyle");
		secondHandStyle = XmlUtils.parseInt(parser, "secondHandStyle");
		//时间样式
		ampmVisible=XmlUtils.parseBoolean(parser,"ampmVisible");
		ampmColor =XmlUtils.parseInt(parser,"ampmColor");
		//是否使用夏令时
		useDaylightSavingTime=XmlUtils.parseBoolean(parser,"useDaylightSavingTime");
		daylightStart=XmlUtils.parseString(parser,"daylightStart");
		daylightEnd=XmlUtils.parseString(parser,"daylightEnd");
	}
	public void setClockType(ClockType clockType) {
		this.clockType = clockType;
	}

	public ClockType getClockType() {
		return clockType;
	}


	public void setFixedText(String fixedText) {
		this.fixedText = fixedText;
	}

	public void setFixedTextVisible(boolean fixedTextVisible) {
		this.fixedTextVisible = fixedTextVisible;
	}

	public void setFixedTextColor(int fixedTextColor) {
		this.fixedTextColor = fixedTextColor;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * Sets the offset string and its id in one call so they stay paired; neither has a setter of
	 * its own.
	 */
	public void setTimeZoneId(String timeZone, int timeZoneId) {
		this.timeZone = timeZone;
		this.timeZoneId = timeZoneId;
	}

	public void setShowSingleLine(boolean showSingleLine) {
        this.showSingleLine = showSingleLine;
    }

	public void setShowNumber(boolean showNumber) {
        this.showNumber = showNumber;
    }

	public void setDateVisible(boolean dateVisible) {
		this.dateVisible = dateVisible;
	}

	public void setDateFormat(int dateFormat) {
		this.dateFormat = dateFormat;
	}

	public void setDateColor(int dateColor) {
		this.dateColor = dateColor;
	}

	public void setWeekVisible(boolean weekVisible) {
		this.weekVisible = weekVisible;
	}

	public void setWeekColor(int weekColor) {
		this.weekColor = weekColor;
	}


	public void setWeekFront(boolean weekFront) {
		this.weekFront = weekFront;
	}

	public void setWeekFormat(int weekFormat) {
		this.weekFormat = weekFormat;
	}

	public void setTime24(boolean time24) {
		this.time24 = time24;
	}

	public void setTimeColor(int timeColor) {
		this.timeColor = timeColor;
	}

	public void setTimeFormat(int timeFormat) {
		this.timeFormat = timeFormat;
	}

	public void setSpace(int space) {
		this.space = space;
	}

	public void setTimeAdjust(int timeAdjust) {
		this.timeAdjust = timeAdjust;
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

	public String getHourScaleFName() {
		return hourScaleFName;
	}

	public void setHourScaleFName(String hourScaleFName) {
		this.hourScaleFName = hourScaleFName;
	}

	public int getHourScaleFontSize() {
		return hourScaleFontSize;
	}

	public void setHourScaleFontSize(int hourScaleFontSize) {
		this.hourScaleFontSize = hourScaleFontSize;
	}

	public int getFontSize() {
		return fontSize;
	}

	public int getFixedTextColor() {
		return fixedTextColor;
	}

	public int getDateColor() {
		return dateColor;
	}

	public int getWeekColor() {
		return weekColor;
	}

	public int getTimeColor() {
		return timeColor;
	}

	public boolean isShowSingleLine() {
        return showSingleLine;
    }

	public boolean isShowNumber() {
        return showNumber;
    }

	public boolean isFixedTextVisible() {
		return fixedTextVisible;
	}

	public boolean isDateVisible() {
		return dateVisible;
	}

	public boolean isWeekVisible() {
		return weekVisible;
	}

	public boolean isWeekFront() {
		return weekFront;
	}

	public boolean isTime24() {
		return time24;
	}

	public int getDateFormat() {
		return dateFormat;
	}

	public int getWeekFormat() {
		return weekFormat;
	}

	public String getFixedText() {
		return fixedText;
	}

	public int getTimeFormat() {
		return timeFormat;
	}

	public int getTimeZoneId() {
		return timeZoneId;
	}

	/**
	 * Returns the offset string that was set through setTimeZoneId or read from the timeZone
	 * attribute.
	 */
	public String gettimeZone() {
		return timeZone;
	}

	public boolean isTimeVisible() {
		return timeVisible;
	}

	public void setTimeVisible(boolean timeVisible) {
		this.timeVisible = timeVisible;
	}

	public boolean isLunarVisible() {
		return lunarVisible;
	}

	public void setLunarVisible(boolean lunarVisible) {
		this.lunarVisible = lunarVisible;
	}

	public int getLunarColor() {
		return lunarColor;
	}

	public void setLunarColor(int lunarColor) {
		this.lunarColor = lunarColor;
	}

	public List<HDFileInfo> getFileList() {
		return fileList;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show through getFileList.
	 */
	public void setFileList(List<HDFileInfo> fileList) {
		this.fileList = fileList;
	}

	public int getHourHandStyle() {
		return hourHandStyle;
	}

	public void setHourHandStyle(int hourHandStyle) {
		this.hourHandStyle = hourHandStyle;
	}

	public int getMinuteHandStyle() {
		return minuteHandStyle;
	}

	public void setMinuteHandStyle(int minuteHandStyle) {
		this.minuteHandStyle = minuteHandStyle;
	}

	public int getSecondHandStyle() {
		return secondHandStyle;
	}

	public void setSecondHandStyle(int secondHandStyle) {
		this.secondHandStyle = secondHandStyle;
	}

	public String getFontName() {
		return fontName;
	}

	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	public int getAmpmColor() {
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
    public boolean isUseDaylightSavingTime() {
        return useDaylightSavingTime;
    }

    public void setUseDaylightSavingTime(boolean useDaylightSavingTime) {
        this.useDaylightSavingTime = useDaylightSavingTime;
    }

    public String getDaylightStart() {
        return daylightStart;
    }

    /**
     * The string is stored as given with no format check; onSave writes it through XmlUtils.save.
     */
    public void setDaylightStart(String daylightStart) {
        this.daylightStart = daylightStart;
    }

    public String getDaylightEnd() {
        return daylightEnd;
    }

    public void setDaylightEnd(String daylightEnd) {
        this.daylightEnd = daylightEnd;
    }
}
