/*
 * Counts transmission outcomes process-wide: TransmitCmdService reports each finished task, sent
 * packet and lost reply, and onCheckSumError and onSystemBusy keep two more tallies. printLog
 * writes all totals as one test-log entry.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import com.fenvinor.applibs.common.util.LogHelper;

public class TransmitAnalysisTool {
	
	private static int sTotalTask = 0;
	private static int sSuccessCount = 0;
	private static int sFailedCount = 0;

	private static int sTotalSend = 0;
	private static int sTotalLost = 0; 
	private static int sTotalError = 0;
	private static int sSystemBusy = 0; 

	public static void onFinish(boolean isSuccess) {
		// Each counter changes under the class lock, so concurrent senders don't lose increments.
		synchronized (TransmitAnalysisTool.class) {
			sTotalTask+=1;  //任务总次数
			if (isSuccess) {
				sSuccessCount+=1;  //成功次数
			}else {
				sFailedCount+=1;  //失败次数
			}
		}
	}

	public static void onSendPacket() {
		synchronized (TransmitAnalysisTool.class) {
			sTotalSend+=1;  //包总发送数
		}
	}

	public static void onLostPacket() {
		synchronized (TransmitAnalysisTool.class) {
			sTotalLost+=1;  //包未响应数
		}
	}
	
	public static void onCheckSumError() {
		synchronized (TransmitAnalysisTool.class) {
			sTotalError+=1;  //数据校验错误
		}
	}
	
	public static void onSystemBusy() {
		synchronized (TransmitAnalysisTool.class) {
			sSystemBusy+=1;  //系统繁忙
		}
	}

	public static void printLog() {
		// Float division: 3 lost of 200 sent gives 1.5, and with nothing sent the rate is NaN, not
		// an exception.
		float lostRate = ( (float) sTotalLost / sTotalSend) * 100;

		String logs = ">>>>>>>>>> 任务次数：" + sTotalTask + "，成功：" + sSuccessCount + "，失败：" + sFailedCount + "\n";
		logs += ">>>>>>>>>> 累计发送：" + sTotalSend + "，未响应：" + sTotalLost + "，丢包率：" + lostRate + "\n";
		logs += ">>>>>>>>>> 数据校验错误：" + sTotalError + "，系统繁忙：" + sSystemBusy + "\n";
		LogHelper.writeTestLog(logs);
	}
}
