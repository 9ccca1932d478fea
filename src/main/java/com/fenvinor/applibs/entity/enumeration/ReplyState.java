package com.fenvinor.applibs.entity.enumeration;

/**
 * @name ReplyState
 * @overview 错误回复状态枚举
 */
public enum ReplyState {
	/** 未知 */
	UNKNOWN(0xFF),
	/** 无效的回复 */
	INVALID_REPLY(0xFE),
	/** 成功 */
	SUCCESS(0x00),
	/** 丢失硬件参数 */
    MISSING_HARDWARE_PARAMETER(0x01),
	/** 不支持的命令 */
	UNSUPPORTED_COMMAND(0x02),
	/** 系统繁忙 */
	SYSTEM_BUSY(0x03),
	/** 报文头长度错误 */
	HEADER_LENGTH_ERROR(0x04),
	/** 标识字错误 */
	IDENTIFIER_ERROR(0x05),
	/** 包（序号）错误 */
	SERIAL_NUMBER_ERROR(0x06),
	/** 丢失屏幕参数 */
	MISSING_SCREEN_PARAMETER(0x07),
	/** 无效的信息 */
	INVALID_MESSAGE(0x08),
	/** 屏幕的尺寸填写错误 */
	SCREEN_SIZE_FILL(0x09),
	/** 校验和错误 */
	CHECKSUM_ERROR(0x0A),
	/** 密码过期 */
	PASSWORD_EXPIRATION(0x0B),
	/** 无须返回 */
	No_RETURN(0x0C),
	/** 设置文件大小错误 */
	FILE_SIZE_FILL(0x0D),
	/** 设置的模组类型错误 */
	MODULE_TYPE_FILL(0x0E),
	/** 获取节目的地址错误 */
	GET_PROGRAM_ADD_FILL(0x0F),
	/** 下发删除的文件的签名错误 */
	DELETE_PROGRAM_SIG_FILL(0x10),
	/** 节目类型错误 */
	PROGRAM_TYPE_FILL(0x11),
	/** 节目数量错误 */
	PROGRAM_COUNT_FILL(0x12),
	/** 节目为空 */
	PROGRAM_NONE_FILL(0x13);

	private int mIntValue;

	/**
	 * Linear scan over every constant. Any code other than 0x00–0x13, 0xFE or 0xFF maps to
	 * UNKNOWN. UNKNOWN is itself 0xFF, so a reply of 0xFF and an unlisted code look the same
	 * afterwards.
	 */
	public static ReplyState mapIntToValue(final int stateInt) {
		for (ReplyState value : ReplyState.values()) {
			if (stateInt == value.getIntValue()) {
				return value;
			}
		}
		return UNKNOWN;
	}

	ReplyState(int value) {
		mIntValue = value;
	}

	public int getIntValue() {
		return mIntValue;
	}
}
