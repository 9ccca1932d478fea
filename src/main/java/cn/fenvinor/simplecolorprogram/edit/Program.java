package cn.fenvinor.simplecolorprogram.edit;

import java.util.ArrayList;
import java.util.List;

/**
 *一个节目对应一个线程段和字库段
 */
public class Program {
	/**节目名称，最大长度为16*/
	public String programName;
	/**
	 * 程序的id，用来标示程序
	 */
	public int programID;
	/**
	 * 是否定时播放, 为0代表这个program始终播放；为1则按时间策略播放
	 */
	public int isTimingPlay;

	/**
	 * 自定义周期
	 */
	public int customWeeks;
	/**
	 * 自定义时间：第一时间点
	 */
	public int customTimeFirst;
	/**
	 * 自定义时间：第二时间点
	 */
	public int customTimeSecond;
	/**
	 * 自定义时间：播放使能
	 */
	public int customTimePlayEnable;
	/**
	 * 自定义日期：第一日期点
	 */
	public int customDateFirst;
	/**
	 * 自定义日期：第二日期点
	 */
	public int customDateSecond;
	/**
	 * 自定义日期：播放使能
	 */
	public int customDatePlayEnable;

    /**
     * 节目的所有区域
     */
    public List<ProgramArea> programAreas = new ArrayList<ProgramArea>();

    /**节目的屏边框*/
    public Border border = new Border();

}
