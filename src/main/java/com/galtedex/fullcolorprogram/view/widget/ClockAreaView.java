/*
 * Wraps a single ClockView bound to the Clock model and exposes the model's settings. Most setters
 * write the model and then invalidate the clock view so the next draw shows the change. A few do
 * more: the time zone setter updates the clock's zone, week-front also sets preShow, and
 * showNumber picks an hour scale type. On attach the parent area is handed to the clock view, and
 * pause and resume switch its animation off and on.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.galtedex.fullcolorprogram.model.Clock;

/** 时钟 */
public class ClockAreaView extends Widget<Clock> {
	private ClockView clockView;

	public ClockAreaView(Context context) {
		super(context);
	}
	
	public ClockAreaView(Context context, Clock clock) {
		super(context, clock);
	}

	public ClockAreaView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initAttributes(Context context, AttributeSet attrs) {
		super.initAttributes(context, attrs);
		clockView = new ClockView(context);
		// getModel here returns the model held by the base class, so the clock view draws from the
		// same object these setters change.
		clockView.setModel(getModel());
		addView(clockView);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The parent must be an AreaView or null, since any other parent fails the cast.
		final AreaView area = (AreaView) getParent();
		clockView.setArea(area);	
	}
	
	public void setClockType(Clock.ClockType clockType) {
		model.setClockType(clockType);
		clockView.invalidate();
	}
	
	public void setSpace(int space) {
		model.setSpace(space);
		clockView.invalidate();
	}
	
	public void setFixedText(String text) {
		model.setFixedText(text);
		clockView.invalidate();
	}
	
	public void setFixedTextVisible(boolean enable) {
		model.setFixedTextVisible(enable);
		clockView.invalidate();
	}

	public void setAmPmEnable(boolean enable) {
		model.setAmpmVisible(enable);
		clockView.invalidate();
	}
	
	public void setFixedTextColor(int textColor) {
		model.setFixedTextColor(textColor);
		clockView.invalidate();
	}
	
	public void setFontSize(int fontSize) {
		model.setFontSize(fontSize);
		clockView.invalidate();
	}
	
	/**
	 * The zone is updated before invalidating so the next draw already uses the new time zone.
	 */
	public void setTimeZoneId(String timezoneId, int timeZoneIndex) {
		model.setTimeZoneId(timezoneId, timeZoneIndex);
		clockView.updateTimeZone();
		clockView.invalidate();
	}
	
	public void setShowSingleLine(boolean enable) {
		model.setShowSingleLine(enable);
		clockView.invalidate();
	}
	
	/**
	 * Showing numbers selects hour scale type 3, and hiding them selects 0.
	 */
	public void setShowNumber(boolean enable) {
		model.setShowNumber(enable);
		if(enable)
			model.setHourScaleType(3);
		else
			model.setHourScaleType(0);
		clockView.invalidate();
	}
	
	public void setDateVisible(boolean enable) {
		model.setDateVisible(enable);
		clockView.invalidate();
	}
	
	public void setDateFormat(int format) {
		model.setDateFormat(format);
		clockView.invalidate();
	}
	
	public void setDateColor(int color) {
		model.setDateColor(color);
		clockView.invalidate();
	}
	
	public void setWeekVisible(boolean enable) {
		model.setWeekVisible(enable);
		clockView.invalidate();
	}
	
	public void setWeekColor(int color) {
		model.setWeekColor(color);
		clockView.invalidate();
	}
	
	/**
	 * The preShow flag on the clock view is kept in step with the model's week-front setting.
	 */
	public void setWeekFront(boolean enable) {
		model.setWeekFront(enable);
		clockView.setPreShow(enable);
		clockView.invalidate();
	}
	
	public void setWeekFormat(int format) {
		model.setWeekFormat(format);
		clockView.invalidate();
	}
	
	public void setTime24(boolean enable) {
		model.setTime24(enable);
		clockView.invalidate();
	}
	
	public void setTimeColor(int color) {
		model.setTimeColor(color);
		clockView.invalidate();
	}
	
	public void setTimeFormat(int format) {
		model.setTimeFormat(format);
		clockView.invalidate();
	}
	
	public Clock.ClockType getClockType() {
		return model.getClockType();
	}
	
	public int getFontSize() {
		return model.getFontSize();
	}
	
	public int getFixedTextColor() {
		return model.getFixedTextColor();
	}
	
	public int getDateColor() {
		return model.getDateColor();
	}
	
	public int getWeekColor() {
		return model.getWeekColor();
	}
	
	public int getTimeColor() {
		return model.getTimeColor();
	}

	public boolean isShowSingleLine() {
		return model.isShowSingleLine();
	}

	public boolean isShowNumber() {
		return model.isShowNumber();
	}

	public boolean isFixedTextVisible() {
		return model.isFixedTextVisible();
	}

	public boolean isDateVisible() {
		return model.isDateVisible();
	}

	public boolean isWeekVisible() {
		return model.isWeekVisible();
	}

	public boolean isWeekFront() {
		return model.isWeekFront();
	}
	
	public int getDateFormat() {
		return model.getDateFormat();
	}
	
	public int getWeekFormat() {
		return model.getWeekFormat();
	}
	
	public String getFixedText() {
		return model.getFixedText();
	}
	
	public int getTimeFormat() {
		return model.getTimeFormat();
	}
	
	public int getTimeZoneId() {
		return model.getTimeZoneId();
	}
	
	public boolean isTimeVisible() {
		return model.isTimeVisible();
	}

	/**
	 * Writes only the model, without invalidating the clock view as most setters here do;
	 * setLunarVisible and setLunarColor below do the same.
	 */
	public void setTimeVisible(boolean timeVisible) {
		model.setTimeVisible(timeVisible);
	}

	public boolean isLunarVisible() {
		return model.isLunarVisible();
	}

	public void setLunarVisible(boolean lunarVisible) {
		model.setLunarVisible(lunarVisible);
	}

	public int getLunarColor() {
		return model.getLunarColor();
	}

	public void setLunarColor(int lunarColor) {
		model.setLunarColor(lunarColor);
	}

	public int getSpace() {
		return model.getSpace();
	}
	
	public boolean isAmpmVisible(){
		return model.isAmpmVisible();
	}
	
	public int getAmPmColor() {
		return model.getAmpmColor();
	}

	public void setAmPmColor(int ampmColor) {
		model.setAmpmColor(ampmColor);
		clockView.invalidate();
	}
		
	/**
	 * Pausing disables the clock view's animation without detaching it, and resume re-enables it.
	 */
	@Override
	public void pause() {
		clockView.setDisableAnimation(true);
	}

	@Override
	public void resume() {
		clockView.setDisableAnimation(false);
	}
}
