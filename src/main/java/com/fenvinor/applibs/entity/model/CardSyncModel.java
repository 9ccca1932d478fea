/*
 * Mutable data model for a control card's parameters, built from private fields with get/set pairs
 * plus byte-conversion helpers. The accessors do no validation or copying, so the model holds
 * exactly what the caller sets. The static helpers pack ints into big-endian arrays of 2, 3 or 4
 * bytes and back, and pack three or six 0/1 flags into a bit field with element 0 as the lowest
 * bit. The conversion methods read no fields, so their results never depend on how the model was
 * populated.
 */
package com.fenvinor.applibs.entity.model;

/**
 * @name CardSyncModel
 * @overview 卡同步参数数据模型
 */
public class CardSyncModel {
	/**
	 * Seven raw byte slots with plain accessors; no other field or helper in this class reads or
	 * derives them, so any meaning comes from the code that fills them.
	 */
	private byte byte1;
	private byte byte2;
	private byte byte3;
	private byte byte4;
	private byte byte5;
	private byte byte6;
	private byte byte7;

	/**
	 * Starts at 80, not 0, so a model that is never given a value through setLineRemove still
	 * reports 80.
	 */
	private int lineRemove = 80;

	private int nScreenWidth;

	private int nScreenHeight;

	private int nScreenGray;

	private int nScreenColor;

	private int nScreenType;

	private int nPlayModel;

	private int nOEPolarity;

	private int nDataPolarity;

	/**
	 * The String fields start null until set, unlike ssFileId below, so callers reading them from
	 * a fresh model must handle null.
	 */
	private String strCardIp;

	private String strCardMask;

	private String strCardGate;

	private String strCardMAC;

	private int nCardTemperature;

	private int nCardHumidity;

	/**
	 * Held as an int, not a boolean, despite its b prefix; the accessors pass any int through
	 * unchanged.
	 */
	private int bUse138;

	private int nDataMirror;

	private int nLockingPolarity;

	private int nRefreshFrequency;

	private int nCardTime;

	private int nIPMode;

	/**
	 * Its getter is getIsRememberLastProgram but its setter is setRememberLastProgram, so
	 * bean-style tools that match accessors by property name treat them as two different
	 * properties.
	 */
	private boolean isRememberLastProgram;

	/**
	 * Stored as raw ints; nothing here ties them to bUseTimerSwitch, so setting that flag changes
	 * neither time.
	 */
	private int nBootuUpTime;

	private int nShutDownTime;
	/**
	 * 是否启用定时开关机
	 */
	private boolean bUseTimerSwitch;

	private String strCardID;

	private String strCardName;

	private String strVersion;

	private String strProductionDate;

	/**
	 * Three regions, top, center and bottom, each stored as x, y, width and height; nothing here
	 * checks that a region fits within nScreenWidth by nScreenHeight or that regions do not
	 * overlap.
	 */
	private int nTopx;

	private int nTopy;

	private int nTopWidth;

	private int nTopHeight;

	private int nCenterX;

	private int nCenterY;

	private int nCenterWidth;

	private int nCenterHeight;

	private int nBottomX;

	private int nBottomY;

	private int nBottomWidth;

	private int nBottomHeight;

	/**
	 * Ports are kept as int with no 0 to 65535 range check.
	 */
	private int nTCPPort;

	private int nUDPPort;

	private int nBrightnessMode;

	/**
	 * The array setters store the caller's array reference, not a copy, and the getters return
	 * that same reference, so edits on either side show through; lengths are not checked against
	 * each other.
	 */
	private boolean[] bArrUseBright;

	private int nCustomBrightValue;

	private int[] nArrBrightValue;

	private int[] nArrBrightTime;

	private int[] nButtonUsage;

	private int nBaudRate0;

	private int nProgramCount;

	private int nCurPlayProgramIndex;

	private int nCurDeviceStatus;

	private int nBaudRate1;

	/**
	 * Accessed through setCLK and getCLK, capitalised unlike the field and the other accessors.
	 */
	private int clk;

	private int clkWidth;

	private int curWidth;

	private int curHeight;

	private int singleWidth;

	private int singleHeight;

	/**
	 * Starts as a non-null empty string, so getSsFileId returns non-null unless setSsFileId is
	 * given null.
	 */
	private String ssFileId="";
	/**
	 * 控制卡类型
	 */
	private int nCardType;

	/**
	 * Starts at 1, not 0, so an unset model reports 1.
	 */
	private int scanFrequence = 1;

	/** 卡型号 */
	public int getnCardType() {
		return nCardType;
	}
	/** 卡型号 */
	public void setnCardType(int nCardType) {
		this.nCardType = nCardType;
	}

	public byte getByte1() {
		return byte1;
	}

	public void setByte1(byte byte1) {
		this.byte1 = byte1;
	}

	public byte getByte2() {
		return byte2;
	}

	public void setByte2(byte byte2) {
		this.byte2 = byte2;
	}

	public byte getByte3() {
		return byte3;
	}

	public void setByte3(byte byte3) {
		this.byte3 = byte3;
	}

	public byte getByte4() {
		return byte4;
	}

	public void setByte4(byte byte4) {
		this.byte4 = byte4;
	}

	public void setByte5(byte byte5) {
		this.byte5 = byte5;
	}

	public byte getByte5() {
		return byte5;
	}

	public byte getByte6() {
		return byte6;
	}

	public void setByte6(byte byte6) {
		this.byte6 = byte6;
	}

	public byte getByte7() {
		return byte7;
	}

	public void setByte7(byte byte7) {
		this.byte7 = byte7;
	}

	/** 屏幕宽度 */
	public int getnScreenWidth() {
		return nScreenWidth;
	}

	/** 屏幕宽度 */
	public void setnScreenWidth(int nScreenWidth) {
		this.nScreenWidth = nScreenWidth;
	}

	/** 开机时间 */
	public int getnBootuUpTime() {
		return nBootuUpTime;
	}

	/** 关机时间 */
	public int getnShutDownTime() {
		return nShutDownTime;
	}

	/**
	 * 是否启用定时开关机
	 */
	public boolean getbUseTimerSwitch() {
		return bUseTimerSwitch;
	}

	public int getnScreenHeight() {
		return nScreenHeight;
	}

	public void setnScreenHeight(int nScreenHeight) {
		this.nScreenHeight = nScreenHeight;
	}

	public int getnScreenGray() {
		return nScreenGray;
	}

	public void setnScreenGray(int nScreenGray) {
		this.nScreenGray = nScreenGray;
	}

	public int getnScreenColor() {
		return nScreenColor;
	}

	public void setnScreenColor(int nScreenColor) {
		this.nScreenColor = nScreenColor;
	}

	public int getnScreenType() {
		return nScreenType;
	}

	public void setnScreenType(int nScreenType) {
		this.nScreenType = nScreenType;
	}

	public int getnPlayModel() {
		return nPlayModel;
	}

	public void setnPlayModel(int nPlayModel) {
		this.nPlayModel = nPlayModel;
	}

	public int getnOEPolarity() {
		return nOEPolarity;
	}

	public void setnOEPolarity(int nOEPolarity) {
		this.nOEPolarity = nOEPolarity;
	}

	public int getnDataPolarity() {
		return nDataPolarity;
	}

	public void setnDataPolarity(int nDataPolarity) {
		this.nDataPolarity = nDataPolarity;
	}

	public String getStrCardIp() {
		return strCardIp;
	}

	public void setStrCardIp(String strCardIp) {
		this.strCardIp = strCardIp;
	}

	public String getStrCardMask() {
		return strCardMask;
	}

	public void setStrCardMask(String strCardMask) {
		this.strCardMask = strCardMask;
	}

	public String getStrCardGate() {
		return strCardGate;
	}

	public void setStrCardGate(String strCardGate) {
		this.strCardGate = strCardGate;
	}

	public String getStrCardMAC() {
		return strCardMAC;
	}

	public void setStrCardMAC(String strCardMAC) {
		this.strCardMAC = strCardMAC;
	}

	public int getnCardTemperature() {
		return nCardTemperature;
	}

	public void setnCardTemperature(int nCardTemperature) {
		this.nCardTemperature = nCardTemperature;
	}

	public int getnCardHumidity() {
		return nCardHumidity;
	}

	public void setnCardHumidity(int nCardHumidity) {
		this.nCardHumidity = nCardHumidity;
	}

	public int getbUse138() {
		return bUse138;
	}

	public void setbUse138(int bUse138) {
		this.bUse138 = bUse138;
	}

	public int getnDataMirror() {
		return nDataMirror;
	}

	public void setnDataMirror(int nDataMirror) {
		this.nDataMirror = nDataMirror;
	}

	public int getnLockingPolarity() {
		return nLockingPolarity;
	}

	public void setnLockingPolarity(int nLockingPolarity) {
		this.nLockingPolarity = nLockingPolarity;
	}

	public int getnRefreshFrequency() {
		return nRefreshFrequency;
	}

	public void setnRefreshFrequency(int nRefreshFrequency) {
		this.nRefreshFrequency = nRefreshFrequency;
	}

	public int getnCardTime() {
		return nCardTime;
	}

	public void setnCardTime(int nCardTime) {
		this.nCardTime = nCardTime;
	}

	public int getnIPMode() {
		return nIPMode;
	}

	public void setnIPMode(int nIPMode) {
		this.nIPMode = nIPMode;
	}

	public void setnBootuUpTime(int nBootuUpTime) {
		this.nBootuUpTime = nBootuUpTime;
	}

	public void setnShutDownTime(int nShutDownTime) {
		this.nShutDownTime = nShutDownTime;
	}

	public void setbUseTimerSwitch(boolean bUseTimerSwitch) {
		this.bUseTimerSwitch = bUseTimerSwitch;
	}

	public String getStrCardID() {
		return strCardID;
	}

	public void setStrCardID(String strCardID) {
		this.strCardID = strCardID;
	}

	public String getStrCardName() {
		return strCardName;
	}

	public void setStrCardName(String strCardName) {
		this.strCardName = strCardName;
	}

	public int getnTopx() {
		return nTopx;
	}

	public void setnTopx(int nTopx) {
		this.nTopx = nTopx;
	}

	public int getnTopy() {
		return nTopy;
	}

	public void setnTopy(int nTopy) {
		this.nTopy = nTopy;
	}

	public int getnTopWidth() {
		return nTopWidth;
	}

	public void setnTopWidth(int nTopWidth) {
		this.nTopWidth = nTopWidth;
	}

	public int getnTopHeight() {
		return nTopHeight;
	}

	public void setnTopHeight(int nTopHeight) {
		this.nTopHeight = nTopHeight;
	}

	public int getnCenterX() {
		return nCenterX;
	}

	public void setnCenterX(int nCenterX) {
		this.nCenterX = nCenterX;
	}

	public int getnCenterY() {
		return nCenterY;
	}

	public void setnCenterY(int nCenterY) {
		this.nCenterY = nCenterY;
	}

	public int getnCenterWidth() {
		return nCenterWidth;
	}

	public void setnCenterWidth(int nCenterWidth) {
		this.nCenterWidth = nCenterWidth;
	}

	public int getnCenterHeight() {
		return nCenterHeight;
	}

	public void setnCenterHeight(int nCenterHeight) {
		this.nCenterHeight = nCenterHeight;
	}

	public int getnBottomX() {
		return nBottomX;
	}

	public void setnBottomX(int nBottomX) {
		this.nBottomX = nBottomX;
	}

	public int getnBottomY() {
		return nBottomY;
	}

	public void setnBottomY(int nBottomY) {
		this.nBottomY = nBottomY;
	}

	public int getnBottomWidth() {
		return nBottomWidth;
	}

	public void setnBottomWidth(int nBottomWidth) {
		this.nBottomWidth = nBottomWidth;
	}

	public int getnBottomHeight() {
		return nBottomHeight;
	}

	public void setnBottomHeight(int nBottomHeight) {
		this.nBottomHeight = nBottomHeight;
	}

	public int getnTCPPort() {
		return nTCPPort;
	}

	public void setnTCPPort(int nTCPPort) {
		this.nTCPPort = nTCPPort;
	}

	public int getnUDPPort() {
		return nUDPPort;
	}

	public void setnUDPPort(int nUDPPort) {
		this.nUDPPort = nUDPPort;
	}

	public int getnBrightnessMode() {
		return nBrightnessMode;
	}

	public void setnBrightnessMode(int nBrightnessMode) {
		this.nBrightnessMode = nBrightnessMode;
	}

	public boolean[] getbArrUseBright() {
		return bArrUseBright;
	}

	public void setbArrUseBright(boolean[] bArrUseBright) {
		this.bArrUseBright = bArrUseBright;
	}

	public int getnCustomBrightValue() {
		return nCustomBrightValue;
	}

	public void setnCustomBrightValue(int nCustomBrightValue) {
		this.nCustomBrightValue = nCustomBrightValue;
	}

	public int[] getnArrBrightValue() {
		return nArrBrightValue;
	}

	public void setnArrBrightValue(int[] nArrBrightValue) {
		this.nArrBrightValue = nArrBrightValue;
	}

	public int[] getnArrBrightTime() {
		return nArrBrightTime;
	}

	public void setnArrBrightTime(int[] nArrBrightTime) {
		this.nArrBrightTime = nArrBrightTime;
	}

	public int[] getnButtonUsage() {
		return nButtonUsage;
	}

	public void setnButtonUsage(int[] nButtonUsage) {
		this.nButtonUsage = nButtonUsage;
	}

	public int getnBaudRate0() {
		return nBaudRate0;
	}

	public void setnBaudRate0(int nBaudRate0) {
		this.nBaudRate0 = nBaudRate0;
	}

	public int getnProgramCount() {
		return nProgramCount;
	}

	public void setnProgramCount(int nProgramCount) {
		this.nProgramCount = nProgramCount;
	}

	public int getnCurPlayProgramIndex() {
		return nCurPlayProgramIndex;
	}

	public void setnCurPlayProgramIndex(int nCurPlayProgramIndex) {
		this.nCurPlayProgramIndex = nCurPlayProgramIndex;
	}

	public int getnCurDeviceStatus() {
		return nCurDeviceStatus;
	}

	public void setnCurDeviceStatus(int nCurDeviceStatus) {
		this.nCurDeviceStatus = nCurDeviceStatus;
	}

	public int getnBaudRate1() {
		return nBaudRate1;
	}

	public void setnBaudRate1(int nBaudRate1) {
		this.nBaudRate1 = nBaudRate1;
	}

	public String getStrVersion() {
		return strVersion;
	}

	public void setStrVersion(String strVersion) {
		this.strVersion = strVersion;
	}

	public String getStrProductionDate() {
		return strProductionDate;
	}

	public void setStrProductionDate(String strProductionDate) {
		this.strProductionDate = strProductionDate;
	}

	public boolean getIsRememberLastProgram() {
		return isRememberLastProgram;
	}

	public void setRememberLastProgram(boolean isRememberLastProgram) {
		this.isRememberLastProgram = isRememberLastProgram;
	}

	public void setClkWidth(int clkWidth) {
		this.clkWidth = clkWidth;
	}

	public void setCurWidth(int curWidth) {
		this.curWidth = curWidth;
	}

	public void setCurHeight(int curHeight) {
		this.curHeight = curHeight;
	}

	public void setLineRemove(int lineRemove) {
		this.lineRemove = lineRemove;
	}

	public void setSingleWidth(int singleWidth) {
		this.singleWidth = singleWidth;
	}

	public void setSingleHeight(int singleHeight) {
		this.singleHeight = singleHeight;
	}

	public void setSsFileId(String ssFileId) {
		this.ssFileId = ssFileId;
	}

	public int getClkWidth() {
		return clkWidth;
	}

	public int getCurWidth() {
		return curWidth;
	}

	public int getCurHeight() {
		return curHeight;
	}

	public int getLineRemove() {
		return lineRemove;
	}

	public int getSingleWidth() {
		return singleWidth;
	}

	public int getSingleHeight() {
		return singleHeight;
	}

	public String getSsFileId() {
		return ssFileId;

	}

	public void setCLK(int CLK) {
		this.clk = CLK;
	}

	public int getCLK() {
		return clk;

	}

	public int getScanFrequence() {
		return scanFrequence;
	}

	public void setScanFrequence(int scanFrequence) {
		this.scanFrequence = scanFrequence;

	}

	/**
	 * Big-endian: byte 0 gets bits 15..8 and byte 1 bits 7..0, while higher bits are dropped, e.g.
	 * 0x1234 gives {0x12,0x34} and 70000 (0x11170) gives {0x11,0x70}.
	 */
	public static byte[] intTo2Bytes(int value) {
		byte[] byteNum = new byte[2];
		for (int ix = 0; ix < 2; ++ix) {
			// offset is 8 for ix 0 and 0 for ix 1, so the more significant of the two bytes is
			// written first.
			int offset = (2 - 1 - ix) * 8;
			byteNum[ix] = (byte) ((value >> offset) & 0xff);
		}
		return byteNum;
	}

	/**
	 * Writes all four bytes of i most significant first, e.g. 0x01020304 gives {1,2,3,4} and -1
	 * gives four 0xFF bytes; getInt reverses it.
	 */
	public static byte[] intToByteArray1(int i) {

		byte[] byteArray = new byte[4];
		byteArray[0] = (byte) ((i >> 24) & 0xFF);
		byteArray[1] = (byte) ((i >> 16) & 0xFF);
		byteArray[2] = (byte) ((i >> 8) & 0xFF);
		byteArray[3] = (byte) (i & 0xFF);
		return byteArray;
	}

	/**
	 * Keeps only the low 24 bits, most significant first, e.g. 0x123456 gives {0x12,0x34,0x56} and
	 * 0x7F123456 gives the same; byteArray3ToInt reverses it.
	 */
	public static byte[] intTo3Byte(int i) {
		byte[] byteArray = new byte[3];
		byteArray[0] = (byte) ((i >> 16) & 0xFF);
		byteArray[1] = (byte) ((i >> 8) & 0xFF);
		byteArray[2] = (byte) ((i >> 0) & 0xFF);
		return byteArray;
	}

	/**
	 * Reads elements 0..2 as a big-endian unsigned 24-bit value; the masks remove the sign
	 * extension Java applies when a byte is promoted, so {0x12,0x34,(byte)0x80} gives 0x123480
	 * rather than a negative number. The array needs at least three elements and extras are
	 * ignored.
	 */
	public static int byteArray3ToInt(byte[] bytes) {
		int byte0 = bytes[0] << 16 & 0x00FF0000;
		int byte1 = bytes[1] << 8 & 0x0000FF00;
		int byte2 = bytes[2] << 0 & 0x000000FF;
		return byte0 | byte1 | byte2;
	}

	/**
	 * Computes the same value as byteArray3ToInt from the first three elements only; a fourth
	 * element, if present, does not contribute, e.g. {0,0,1,5} gives 1.
	 */
	public static int byteArrayToInt(byte[] b) {
		int byte0 = b[0] << 16 & 0x00FF0000;
		int byte1 = b[1] << 8 & 0x0000FF00;
		int byte2 = b[2] << 0 & 0x00FF;
		return byte0 | byte1 | byte2;
	}

	/** 将数组转换成3位二进制数字 */
	public static int getBinaryResult(byte[] data) {
		// Element 0 is bit 0, element 1 bit 1 and element 2 bit 2, e.g. {1,0,1} gives 5; each
		// element is expected to be 0 or 1, since larger values OR into neighbouring bits, e.g.
		// {3,0,0} gives 3.
		return (data[0] & 0xFF) | ((data[1] & 0xFF) << 1)
				| ((data[2] & 0xFF) << 2);
	}

	/** 将数组转换成6位二进制数字 */
	public static int getSixBinaryResult(byte[] data) {
		// Counts an element only when it equals exactly 1, so any other value, including 2 or -1,
		// counts as 0; element 0 weighs 1 and element 5 weighs 32, e.g. {1,0,1,1,0,0} gives 13.
		// Needs at least six elements.
		int value = 0;
		if (1 == data[0])
			value += 1;
		if (1 == data[1])
			value += 2;
		if (1 == data[2])
			value += 4;
		if (1 == data[3])
			value += 8;
		if (1 == data[4])
			value += 16;
		if (1 == data[5])
			value += 32;
		return value;
	}

	/** 将Int转换成6数组 */
	public static byte[] getSixBinaryToIntResult(int value) {
		// Inverse of getSixBinaryResult for 0..63: element ix holds bit ix, e.g. 13 gives
		// {1,0,1,1,0,0}; bits above the sixth are dropped, so 64 gives all zeros.
		byte[] data = new byte[6];
		for (int ix = 0; ix < data.length; ix++) {
			data[ix] = (byte) (value >> ix & 0x01);
		}
		return data;
	}
	
	/**
	 * 将两个字节转换成short
	 */
	public static short getShortResult(byte b0, byte b1) {
		// The first byte is the high byte and the cast to short keeps the sign, e.g. 0x12,0x34
		// gives 0x1234 while 0xFF,0xFE gives -2.
		return (short) (((b0& 0xFF)<<8)|(b1&0xFF));
	}

	/**
	 * Big-endian assembly of four bytes, the inverse of intToByteArray1; unlike the static helpers
	 * it needs an instance, though it reads no fields.
	 */
	public int getInt(byte b0, byte b1, byte b2, byte b3) {
		return ((b0 & 0xFF) << 24) | ((b1 & 0xFF) << 16) | ((b2 & 0xFF) << 8) | (b3 & 0xFF);
	}

	public short getShort(byte b0, byte b1) {
		// Same result as getShortResult, offered as an instance method.
		short s = (short) (((b0 & 0xFF) << 8) | (b1 & 0xFF));
		return s;
	}

}
