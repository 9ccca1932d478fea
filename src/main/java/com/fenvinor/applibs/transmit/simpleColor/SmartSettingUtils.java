/*
 * Converts hardware settings to and from a binary hardware file. createHardwareFileData writes a
 * fixed header from SmartSettingInfo, patches the point-table offset into bytes 2–3 and appends a
 * 4-byte entry per grid cell from getTable. getNormalFormatFromFpgaFormat reads such a file into a
 * grid of point orders and picks one of three fpgaSwapData routines to fill a fresh TempData. It
 * then writes the header back with packed row/group words and reverse flags.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import android.graphics.Point;

import com.fenvinor.applibs.common.util.HDByteBuffer;

import java.util.List;

public class SmartSettingUtils {

    /**
     * Built fresh for each conversion, so both 512-entry arrays start zeroed and entries no
     * routine reaches stay 0.
     */
    private static class TempData{
		private byte[] mReverse = new byte[512];  // 反序标志，1：需要反序，0：无需反序
		private int[] mAryPoint = new int[512];   // 点位索引，行号在高16位，列号在低8位
		private int mBusWidth;   // 数据总线宽度
    	private int mScanLine;   // 扫描线
    	private int mRGBLine;   // RGB行数
    	private int mUserPointAry;
    	private int mSnapShot;
    }
    
	/**
	 * Counting 1, 2 and 4 bytes per putInt8, putInt16 and putInt32, scan lines land at byte 9, RGB
	 * lines at 10, unit width at 11–12 and snapshot at 42, where getNormalFormatFromFpgaFormat
	 * reads them, and the point table starts at byte 61.
	 */
	public static byte[] createHardwareFileData(SmartSettingInfo smartSettingInfo, List<Point> selectPositionList, int hardwareCode){
		HDByteBuffer buffer = HDByteBuffer.allocate(4096);
		
		buffer.putInt8('H');
		buffer.putInt8('H');
		buffer.putInt16(0);   // 点位表偏移，后面进行赋值
		
		// hardware layer
		buffer.putInt8(smartSettingInfo.getColorType());
		// Integer scan ratio, e.g. 16 RGB lines over 4 scan lines gives 4; a scan-line count of
		// zero throws ArithmeticException here.
		buffer.putInt8(smartSettingInfo.getRGBLightLine() / smartSettingInfo.getScanLightLine());
		// One bit per setting in bits 0–4; data polarity 1, OE polarity 0 and use138 1 give 5.
		int temp = smartSettingInfo.getDataPolarity() & 1 | ((smartSettingInfo.getOePolarity() << 1) & 2) | ((smartSettingInfo.getUse138() << 2) & 4) 
				| ((smartSettingInfo.getDataMirror() << 3) & 8) | ((smartSettingInfo.getClockDelay() << 4) & 16);
		buffer.putInt8(temp);
		
		int colorIndex = 0;
		// Types other than 1 and 2 pack 2-bit indices D down to A from bit 7; types 1 and 2 repeat
		// the B and A pair in both halves, so B=1, A=2 gives 0x66.
		if(smartSettingInfo.getColorType() != 2 && smartSettingInfo.getColorType() != 1 ){
			colorIndex = smartSettingInfo.getDColorIndex() << 6 | smartSettingInfo.getCColorIndex() << 4 
					| smartSettingInfo.getBColorIndex() << 2 | smartSettingInfo.getAColorIndex();
		}else{
			colorIndex = smartSettingInfo.getBColorIndex() << 6 | smartSettingInfo.getAColorIndex() << 4 
					| smartSettingInfo.getBColorIndex() << 2 | smartSettingInfo.getAColorIndex();
		}
		buffer.putInt8(colorIndex);
		buffer.putInt8(colorIndex >> 8);
		
		buffer.putInt8(smartSettingInfo.getScanLightLine());
		buffer.putInt8(smartSettingInfo.getRGBLightLine());
		buffer.putInt16(smartSettingInfo.getUnitWidth());
		buffer.putInt16(smartSettingInfo.getFrequency());
		buffer.putInt8(smartSettingInfo.getGrayLevel());
		buffer.putInt16(0);
		
		buffer.putInt32(hardwareCode);
		
		buffer.skip(12);   // Reserve
		// Point area in bytes, then in 4-byte units: unit width 32 and 16 RGB lines give 2048 and
		// 512.
		buffer.putInt32(smartSettingInfo.getUnitWidth() * smartSettingInfo.getRGBLightLine() * 4);
		buffer.putInt32(smartSettingInfo.getUnitWidth() * smartSettingInfo.getRGBLightLine());
		buffer.putInt8(smartSettingInfo.getSnapShot());
		buffer.putInt8(0);
		
		buffer.putInt8(smartSettingInfo.getParameters1());
		buffer.putInt16(smartSettingInfo.getParameters2());
		buffer.putInt16(smartSettingInfo.getParameters3());
		buffer.putInt16(smartSettingInfo.getParameters4());
		buffer.putInt16(0);
		buffer.putInt8(smartSettingInfo.getClkMirror());
		buffer.putInt8(smartSettingInfo.getClkWidth());
		buffer.putInt8(smartSettingInfo.getLineBlanking());
		buffer.putInt16(10000);
		
		buffer.putInt8(0);
		buffer.putInt8(0);
		buffer.putInt8(smartSettingInfo.getRefreshFrequency());
		
		// 点位表偏移
		buffer.putInt16(2, buffer.position());
		
		int[] table = getTable(smartSettingInfo, selectPositionList);
		// Each entry is the order (selection number minus one, so -1 for an unselected cell) then
		// the cell index, each written as value then value >> 8.
		for (int i = 0; i < table.length; i++) {
			int order = table[i] - 1;
			buffer.putInt8(order);
			buffer.putInt8(order >> 8);
			buffer.putInt8(i);
			buffer.putInt8(i >> 8);
		}
		
		return buffer.clip().array();
	}

	/**
	 * Row-major grid of RGB lines by unit width plus snapshot columns, where each selected cell
	 * holds its 1-based list position. The counter also advances for points with x or y of -1,
	 * out-of-grid indexes are dropped and a later point on the same cell wins; (2, 1) with 34
	 * columns lands in cell 36.
	 */
	private static int[] getTable(SmartSettingInfo smartSettingInfo, List<Point> selectPositionList){
		int lineCount = smartSettingInfo.getRGBLightLine();
		int columnCount = smartSettingInfo.getUnitWidth() + smartSettingInfo.getSnapShotCount();
		int[] table = new int[lineCount * columnCount];
		int nSort = 0;
		for(int i=0; i<selectPositionList.size(); i++){
			Point point = selectPositionList.get(i);
			nSort ++;
			if(point.x == -1 || point.y == -1){
				continue;
			}
			int nPos = point.y * columnCount + point.x;
			if (nPos > -1 && nPos < table.length) {
				table[nPos] = nSort;
			}
		}
		return table;
	}
	
	
	/**
	 * Returns null for a buffer under 43 bytes, a table offset (bytes 2–3, high byte first) below
	 * 43 or past the end, or a bus width over 128.
	 */
	public static byte[] getNormalFormatFromFpgaFormat(byte[] pInAndOutBuffer){
		byte[] pNormalFormat = null;
		if (pInAndOutBuffer == null || pInAndOutBuffer.length < 43) {
			return pNormalFormat;
		}
		int nUserPointIndex = ((pInAndOutBuffer[2] << 8) & 0xFF00) + (pInAndOutBuffer[3] & 0xFF);
		if( pInAndOutBuffer.length < nUserPointIndex || nUserPointIndex < 43){
			return pNormalFormat;
		}
		TempData tempData = new TempData();
		tempData.mBusWidth = ((pInAndOutBuffer[11] << 8) & 0xFF00) + (pInAndOutBuffer[12] & 0xFF);  
		tempData.mRGBLine = pInAndOutBuffer[10];
		tempData.mScanLine = pInAndOutBuffer[9];
		int[][] aryPoint = new int[128][128];
		if (tempData.mBusWidth > aryPoint[0].length) {
			return pNormalFormat;
		}
		
		int index = 0;
		for(int i = 0; i <tempData.mRGBLine; i++){
			for(int j = 0; j< tempData.mBusWidth; j++){
				// Only the first two bytes of each 4-byte entry are read, low byte first; the
				// unmasked high byte makes 0xFF 0xFF decode back to -1. Entries past the buffer
				// end are skipped but index still advances.
				if(index + nUserPointIndex + 1 < pInAndOutBuffer.length){
					if( i < 128 && j < 128){
						aryPoint[i][j] = (pInAndOutBuffer[nUserPointIndex + index] & 0xFF) | (pInAndOutBuffer[nUserPointIndex + index + 1] << 8);
					}
				}
				index += 4;
			}
		}
		int nScan = 1;
		if(tempData.mScanLine != 0){
			nScan = tempData.mRGBLine/tempData.mScanLine;
		}
		int n1 = aryPoint[0][0];
		int n2 = aryPoint[0][4];
		tempData.mSnapShot = pInAndOutBuffer[42];
		
		// 4-column groups when row 0's first and fifth orders are not 4 apart and the layout is
		// neither 5-scan nor 20 wide; 5-scan at width 20 takes the 20X10 routine; all else, e.g.
		// orders 0 and 4 on a 4-scan, 32-wide layout, uses 8-column groups and keeps the input
		// snapshot byte.
		if(4 != Math.abs(n2 - n1) && 5 != nScan && 20 != tempData.mBusWidth)
		{
			fpgaSwapData_4DOLT(aryPoint,tempData);
			tempData.mSnapShot = 1;
		}else if(5 == nScan && 20 == tempData.mBusWidth)
		{
			fpgaSwapData_5Scan_20X10(aryPoint, tempData);
			tempData.mSnapShot = 2;
		}else
		{
			fpgaSwapData(aryPoint, tempData);
		}

		// The input header up to the table offset is kept; only the two size fields and the
		// snapshot byte change, high byte first. A 32-wide, 4-scan layout in fpgaSwapData gives 64
		// and 16.
		byte[] aryTemp = new byte[nUserPointIndex];
		System.arraycopy(pInAndOutBuffer, 0, aryTemp, 0, aryTemp.length);

		long lValue = tempData.mUserPointAry;
		aryTemp[34] = (byte)((lValue >> 24)& 0xFF);
		aryTemp[35] = (byte)((lValue >> 16)& 0xFF);
		aryTemp[36] = (byte)((lValue >> 8)& 0xFF);
		aryTemp[37] = (byte)(lValue & 0xFF);   // byte空间大小

		lValue = tempData.mUserPointAry >> 2;    // 以4字节为单位的占用空间
		aryTemp[38] = (byte)((lValue >> 24) & 0xFF);
		aryTemp[39] = (byte)((lValue >> 16) & 0xFF);
		aryTemp[40] = (byte)((lValue >> 8) & 0xFF);
		aryTemp[41] = (byte)(lValue & 0xFF);

		aryTemp[42] = (byte)tempData.mSnapShot;
		
		HDByteBuffer buffer = HDByteBuffer.allocate(1024 * 10);
		buffer.put(aryTemp);
		
		// The full entry count is written. All point words are written first, then all reverse
		// flags.
		int nTempBW = tempData.mUserPointAry >> 2;
		for(int i = 0; i < nTempBW && nTempBW < 512; i++){
			buffer.putInt32(tempData.mAryPoint[i]);
		}
		for(int i = 0; i < nTempBW && nTempBW < 512; i++){
			buffer.putInt8(tempData.mReverse[i]);
		}
		pNormalFormat = buffer.clip().array();
		return pNormalFormat;
	}
	
	
	// 5扫各扫一半20X10点位数组
	private static void fpgaSwapData_5Scan_20X10(int[][] aryPoint, TempData tempData){
		// Group index is (j + 3) >> 3 for 1-based column j, so 20 columns split as 1–4, 5–12 and
		// 13–20, giving 3 groups; the reverse flag compares columns 8g+1 and 8g+2.
		int[][] taPoint = new int[128][128];
		
		for(int i = 1; i <= tempData.mRGBLine; i++){
			for(int j = 1; j <= tempData.mBusWidth; j++){
				int nTemp = aryPoint[i - 1][j -1]  + 1;
				taPoint[i -1][(j + 5 - 1 - 1) >> 3] =  (nTemp -1) >> 3;
			}
		}
		int nBusBytes = tempData.mBusWidth >> 3;
		if( ( tempData.mBusWidth & 0x7)!= 0){
			nBusBytes += 1;
		}
		int nTempBW = nBusBytes * tempData.mScanLine;
		int n = 0;
		int nPoint = 0;
		while(n < nTempBW && n < tempData.mAryPoint.length && nPoint < ((tempData.mBusWidth + 7) / 8) * 8 * tempData.mRGBLine / 8){
			for(int i= 0; i < tempData.mRGBLine; i++){
				boolean isGetPoint = false;
				// 同一行中可能匹配多个连续点位，不提前退出
				for(int j = 0; j < nBusBytes; ++j){
					int temp = j;
					if(n < tempData.mAryPoint.length && n == taPoint[i][j]){
						tempData.mAryPoint[n] = ((i & 0xFF) << 16) | (temp & 0xFF);
						
						int nMirror = aryPoint[i][temp * 8 + 1];
						int nNor = aryPoint[i][temp * 8 + 2];
						
						// The flag is 1 only when the first order is exactly one above the second,
						// e.g. 9 then 8.
						if( 1 == Math.abs(nMirror - nNor) && (nMirror - nNor) > 0){
							tempData.mReverse[n] = 1;
						}else{
							tempData.mReverse[n] = 0;
						}
						n += 1;
						isGetPoint = true;
					}
				}
				if(isGetPoint) break;
			}
			nPoint++;
		}
		tempData.mUserPointAry = nTempBW * 4;
	}
	
	/**
	 * Same matching as fpgaSwapData with 4-column groups: the entry count is (bus width / 4) ×
	 * scan lines, so width 16 and 8 scan lines give 32 entries and mUserPointAry 128.
	 */
	private static void fpgaSwapData_4DOLT(int[][] aryPoint, TempData tempData){
		int[][] taPoint = new int[128][128];
		
		for(int i = 1; i <= tempData.mRGBLine; i++){
			for(int j = 1; j <= tempData.mBusWidth; j++){
				int nTemp = aryPoint[i - 1][j -1]  + 1;
				taPoint[i -1][(j - 1) >> 2] =  (nTemp -1) >> 2;
			}
		}
		int nTempBW = tempData.mBusWidth >> 2;
		nTempBW = nTempBW * tempData.mScanLine;
		int n = 0;
		int nPoint = 0;
		while(n < nTempBW && n < tempData.mAryPoint.length && nPoint < ((tempData.mBusWidth + 3) / 4) * 4 * tempData.mRGBLine / 4){
			for(int i= 0; i < tempData.mRGBLine; i++){
				boolean isGetPoint = false;
				for(int j = 0; j < tempData.mBusWidth >> 2; j++){
					int temp = j;
					if(n == taPoint[i][j]){
						tempData.mAryPoint[n] = ((i & 0xFF) << 16) | (temp & 0xFF);   
						
						int nMirror = aryPoint[i][temp * 4 + 1];
						int nNor = aryPoint[i][temp * 4 + 2];
						
						if( 1 == Math.abs(nMirror - nNor) && (nMirror - nNor) > 0){
							tempData.mReverse[n] = 1;
						}else{
							tempData.mReverse[n] = 0;
						}
						n += 1;
						isGetPoint = true;
						break;
					}
				}
				if(isGetPoint) break;
			}
			nPoint++;
		}
		tempData.mUserPointAry = nTempBW * 4;
	}
	
	/**
	 * Each 8-column group keeps its last column's order >> 3, so orders 8–15 give 1. Entry n is
	 * the first cell, rows top-down and groups left to right, whose value is n; width 20 counts
	 * only 2 whole groups.
	 */
	private static void fpgaSwapData(int[][] aryPoint, TempData tempData){
		int[][] taPoint = new int[128][128];
	
		for(int i = 1; i <= tempData.mRGBLine; i++){
			for(int j = 1; j <= tempData.mBusWidth; j++){
				int nTemp = aryPoint[i - 1][j -1] ;
				taPoint[i -1][(j  - 1) >> 3] =  nTemp >> 3;
			}
		}
		int nTempBW = tempData.mBusWidth >> 3;
		nTempBW = nTempBW * tempData.mScanLine;
		int n = 0;
		int nPoint = 0;
		// The breaks find at most one entry per pass; if no cell holds n, n stays put until the
		// pass cap and later entries remain 0.
		while(n < nTempBW && n < tempData.mAryPoint.length && nPoint < ((tempData.mBusWidth + 7) / 8) * 8 * tempData.mRGBLine / 8){
			for(int i= 0; i < tempData.mRGBLine; i++){
				boolean isGetPoint = false;
				for(int j = 0; j < tempData.mBusWidth >> 3; j++){
					int temp = j;
					if(n == taPoint[i][j]){
						tempData.mAryPoint[n] = ((i & 0xFF) << 16) | (temp & 0xFF);
						int nMirror = aryPoint[i][temp * 8];
						int nNor = aryPoint[i][temp * 8 + 1];
						
						if( 1 == Math.abs(nMirror - nNor) && (nMirror - nNor) > 0){
							tempData.mReverse[n] = 1;
						}else{
							tempData.mReverse[n] = 0;
						}
						n += 1;
						isGetPoint = true;
						break;
					}
				}
				if(isGetPoint) break;

			}
			nPoint++;
		}
		tempData.mUserPointAry = nTempBW * 4;
	}
   
}
