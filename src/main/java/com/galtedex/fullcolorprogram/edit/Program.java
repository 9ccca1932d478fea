/*
 * Plain holder for one program's settings: gray and color levels, custom date, time and weekday
 * scheduling values with their enable flags, and the program's list of areas.
 */
package com.galtedex.fullcolorprogram.edit;

import java.util.List;

/**
 * 节目
 */
public class Program {
	
	public int grayLevel;
	
	public int colorLevel;
	
	public int customDateFirst;
	public int customDateSecond;
	public int customTimeFirst;
	public int customTimeSecond;
	public int customWeeks;
	public int isTimingPlay;
	public int customTimePlayEnable;
	public int customDatePlayEnable;
	
	public List<ProgramArea> programAreas;

}
