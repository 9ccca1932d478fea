/*
 * Holds the int codes for a card's playback status: 0x00 to 0x0D run contiguously from kNormal to
 * kWebLock, and kDeviceOffline sits apart at 0x1388. They are bare ints, not an enum, so this
 * class offers no lookup or validation of a code.
 */
package com.fenvinor.applibs.entity.enumeration;

/**
 * @name HStatusType
 * @overview 卡的播放状态参数
 */
public final class HStatusType {
	
	/**
	 * The private constructor keeps this a constants-only holder that cannot be instantiated.
	 */
	private HStatusType() {
	}
	
	/** 卡的播放状态：正常 */
	public static final int kNormal = 0x00;

	/** 卡的播放状态：Flash播放 */
	public static final int kFlashPlay = 0x01;
	
	/** 卡的播放状态：UDisk本地播放 */
	public static final int kUDiskPlay = 0x02;
	
	/** 卡的播放状态：停止播放 */
	public static final int kStopPlay = 0x03;

	/** 卡的播放状态：UDisk视频播放 */
	public static final int kUDiskVideo = 0x04;

	/** 卡的播放状态：播放程序崩溃 */
	public static final int kBoxPlayerCrash = 0x05;

	/** 卡的播放状态：关闭屏幕 */
	public static final int kCloseScreen = 0x06;

	/** 卡的播放状态：license错误或过期 */
	public static final int kLicenseInvalid = 0x07;

	/** 卡的播放状态：设备不匹配 */
	public static final int kDeviceNotMatch = 0x08;

	/** 卡的播放状态：通信协议不匹配 */
	public static final int kMtpNotMatch = 0x09;

	/** 卡的播放状态：同步模式 */
	public static final int kSyncMode = 0x0A;

	/** 卡的播放状态：未找到播放节目 */
	public static final int kNotFoundProgram = 0x0B;

	/** 卡的播放状态：屏幕测试 */
	public static final int kScreenTest = 0x0C;

	/** 卡的播放状态：Web端屏幕锁定 */
	public static final int kWebLock = 0x0D;

	/** 卡的播放状态：设备离线 */
	public static final int kDeviceOffline = 0x1388;

}
