/*
 * Enumerates data-transfer outcomes with int codes 0 to 9. It maps a code back to its constant and
 * turns a constant into a localized message read from Android string resources through the given
 * Context.
 */
package com.fenvinor.applibs.entity.enumeration;

import android.content.Context;

import com.fenvinor.applibs.R;

/**
 * @name TransmitState
 * @overview 数据传送状态枚举
 */
public enum TransmitState {
	/** 未知 */
	UNKNOWN(0),
	/** 成功 */
	SUCCESS(1),
	/** 套接字错误 */
	SOCKET_ERROR(2),
	/** 回复错误 */
	REPLY_ERROR(3),
	/** 组包错误 */
	PROTOCOL_ERROR(4),
	/** 超时 */
	TIME_OUT(5),
	/** 超过最大尝试次数 */
	CALL_OVER_LIMIT(6),
	/** 文件不存在 */
	FileNotFound(7),
	/** 文件长度超过最大值 */
	FileLengthExceedMax(8),
	/** 文件数据校验失败 */
	FileDataCheckError(9);

	private int mIntValue;

	public static TransmitState mapIntToValue(final int stateInt) {
		for (TransmitState value : TransmitState.values()) {
			if (stateInt == value.getIntValue()) {
				return value;
			}
		}
		// Any unmatched code, such as 10 or -1, maps to UNKNOWN, the same constant as code 0.
		return UNKNOWN;
	}

	TransmitState(int value) {
		mIntValue = value;
	}

	public int getIntValue() {
		return mIntValue;
	}

	public String getMessage(Context context) {
		switch (this) {
		case SUCCESS:
			return context.getString(R.string.sc_ts_success);
		case SOCKET_ERROR:
			return context.getString(R.string.sc_ts_socket_error);
		case PROTOCOL_ERROR:
			return context.getString(R.string.sc_ts_protocol_error);
		case REPLY_ERROR:
			return context.getString(R.string.sc_ts_reply_error);
		case TIME_OUT:
			return context.getString(R.string.sc_ts_timeout);
		case CALL_OVER_LIMIT:
			return context.getString(R.string.sc_ts_overTryTimes);
		case FileNotFound:
			return context.getString(R.string.sc_ts_fileNotFound);
		case FileLengthExceedMax:
			return context.getString(R.string.sc_ts_FILE_SIZE_FILL);
		// FileDataCheckError and UNKNOWN have no case of their own, so both reach this default and
		// get the generic unknown-error string.
		default:
			return context.getString(R.string.error_UNKNOWN);
		}
	}
}
