/*
 * Rebuilds the rendered picture of a clock area from its settings. It works out how far the
 * clock's chosen time zone is from the device zone and shrinks the drawing size to leave room for
 * a border. It then draws an analog clock when the type is 1 and a digital clock otherwise. The
 * picture is wrapped in the border, stored on the clock and set as the background of the given
 * area view. It can also save the program file, which needs the context to be a ProgramActivity.
 */
package cn.fenvinor.simplecolorprogram;

import android.content.Context;
import android.graphics.Bitmap;

import cn.fenvinor.simplecolorprogram.edit.ClockArea;

import java.util.Calendar;
import java.util.TimeZone;

public class ClockSetting {
	
	/**
	 * Same as the six-argument form with isSave true, so the program file is always saved.
	 */
	public static void reSetClockView(Context context, ClockArea clockArea, float density, 
			CustomAreaView customAreaView, boolean getBackground) {
		reSetClockView(context, clockArea, density, customAreaView, getBackground, true);
	}
	
	public static void reSetClockView(Context context, ClockArea clockArea, float density, 
			CustomAreaView customAreaView, boolean getBackground, boolean isSave) {
		ProgramSetting programSetting = ProgramSetting.getInstance();
		int timeMillis = 0;
		TimeZone tz = TimeZone.getDefault();
		// Offsets are in seconds. On a device at UTC+8 the offset is 28800; a clock set to offset
		// 0 gets timeMillis = (0 - 28800) * 1000 = -28800000. A matching zone or the local-zone
		// marker leaves timeMillis at 0.
		int offset = tz.getOffset(Calendar.getInstance().getTimeInMillis()) / 1000;//单位为秒
		// -86400 表示使用本地时区
		if (clockArea.clock.clockTimeZone.timeZoneOffset != -86400 
				&& clockArea.clock.clockTimeZone.timeZoneOffset != offset) {
			timeMillis = (clockArea.clock.clockTimeZone.timeZoneOffset - offset) * 1000;//单位为毫秒
		}
		
		int w = clockArea.width;
		int h = clockArea.height;
		// The border bitmap's height is taken as its thickness on each side. A 64x32 area with a
		// border 2 high draws its clock at 60x28, and any negative result is clamped to 0.
		if (clockArea.border.showBorder) {
			w -= clockArea.border.borderBitmap.getHeight() * 2;
			h -= clockArea.border.borderBitmap.getHeight() * 2;
		}
		if (w < 0) {
			w = 0;
		}
		if (h < 0) {
			h = 0;
		}

		// 1 为模拟时钟
		if (clockArea.clock.type == 1) {
			AnalogClockView analogClockView = new AnalogClockView(context);
			analogClockView.setBackStyle(clockArea.clock.clockStyle);
			analogClockView.setHourHandColor(clockArea.clock.hourColor);
			analogClockView.setMinHandColor(clockArea.clock.minuteColor);
			analogClockView.setSecHandColor(clockArea.clock.secondColor);
			analogClockView.setBit_Width(w);
			analogClockView.setBit_Heigh(h);
			analogClockView.setDateSelect(clockArea.clock.showDate);
			analogClockView.setFontSize(clockArea.clock.fontSize);
			analogClockView.setWeekSelect(clockArea.clock.showWeek);
			analogClockView.setTopTextSelect(clockArea.clock.showTitle);
			analogClockView.setTimeMillins(timeMillis);
			if (clockArea.clock.showDate) {
				analogClockView.setDateColour(clockArea.clock.dateColor);
				analogClockView.setDateStyle(clockArea.clock.dateStyle);
			}
			if (clockArea.clock.showWeek) {
				analogClockView.setWeekColour(clockArea.clock.weekColor);
				analogClockView.setWeekStyle(clockArea.clock.weekStyle);
			}
			if (clockArea.clock.showTitle) {
				analogClockView.setToptext(clockArea.clock.title);
				analogClockView.setToptextColour(clockArea.clock.titleColor);
			}
			// 需要时重新获取表盘
			if (getBackground) {
				clockArea.clock.dialPlate = analogClockView.getBorderClock();
			}
			Bitmap bitmap = analogClockView.getAnalogClockBitmap();
			if (clockArea.border.showBorder) {
				// A mutable ARGB_8888 copy is handed to BorderSetting, which gets the full area
				// size rather than the shrunk w and h.
				Bitmap copyBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				bitmap = BorderSetting.getBitmap(clockArea.border.borderBitmap, copyBitmap, clockArea.width, clockArea.height);
			}
			clockArea.clock.latticeBitmap = bitmap;
			// The area size is scaled to pixels with rounding, but density is passed truncated; at
			// 1.5 a 64x32 area becomes 96x48 and the density argument becomes 1.
			programSetting.setBackgroundForCustomAreaView(customAreaView, 
					(int) (clockArea.width * density + 0.5), 
					(int) (clockArea.height * density + 0.5), (int) density, bitmap);
			
		} else {
			DigitalClockView digitalClockView = new DigitalClockView(context);
			digitalClockView.setBit_Width(w);
			digitalClockView.setBit_Heigh(h);
			digitalClockView.setFontSize(clockArea.clock.fontSize);
			digitalClockView.setDateSelect(clockArea.clock.showDate);
			digitalClockView.setWeekSelect(clockArea.clock.showWeek);
			digitalClockView.setTimeSelect(clockArea.clock.showTime);
			digitalClockView.setIsSingleLine(clockArea.clock.isSingleLine);
			digitalClockView.setTimeMillis(timeMillis);
			if (clockArea.clock.showDate) {
				digitalClockView.setDateColor(clockArea.clock.dateColor);
				digitalClockView.setDateStyle(clockArea.clock.dateStyle);
			}
			if (clockArea.clock.showWeek) {
				digitalClockView.setWeekColor(clockArea.clock.weekColor);
				digitalClockView.setWeekStyle(clockArea.clock.weekStyle);
			}
			if (clockArea.clock.showTime) {
				digitalClockView.setTimeColor(clockArea.clock.timeColor);
				digitalClockView.setTimeStyle(clockArea.clock.timeStyle);
			}
			Bitmap bitmap = digitalClockView.getDiatalClockBitmap();
			if (clockArea.border.showBorder) {
				Bitmap copyBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				bitmap = BorderSetting.getBitmap(clockArea.border.borderBitmap, copyBitmap, clockArea.width, clockArea.height);
			}
			clockArea.clock.latticeBitmap = bitmap;
			programSetting.setBackgroundForCustomAreaView(customAreaView, 
					(int) (clockArea.width * density + 0.5), 
					(int) (clockArea.height * density + 0.5), (int) density, bitmap);
		}
		if (isSave) {
			// The cast throws ClassCastException when the context is not a ProgramActivity.
			ProgramActivity programActivity = (ProgramActivity)context;
			ProgramFileHelper.saveProgramJsonFile(context, programActivity.screen,
					programActivity.filePath, programActivity.programUUID);
		}
	}
	
}
