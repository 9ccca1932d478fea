/*
 * Two scheduling modes, by count or by time, each with a string key.
 */
package com.galtedex.fullcolorprogram.constant;

public enum ScheduleMode {
	COUNT("byCount"),
	TIME("byTime");
	
	String key;
	
	ScheduleMode(String key) {
		this.key = key;
	}
	
	public String getKey() {
		return key;
	}
}
