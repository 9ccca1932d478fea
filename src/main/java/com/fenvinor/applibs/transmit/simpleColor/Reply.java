/*
 * Parses a received byte frame into a reply. The constructor finds the 0x4852 start marker, checks
 * framing and checksum with isValid, then reads a 32-hex-digit UUID, a command code and a reply
 * state from fixed offsets. Any framing failure, or any exception during construction, leaves an
 * empty UUID, Command.UNKNOWN and ReplyState.INVALID_REPLY rather than throwing. getMessage
 * exposes the body between the 28 leading fixed bytes and the trailing checksum and end byte.
 * getReplyMessage and getReplyScreenMessage decode a buffer's backing array from index 28 into a
 * CardSyncModel: the first is driven by per-bit presence flags and a running offset, the second by
 * a fixed layout, and neither touches instance state.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.model.CardSyncModel;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * 应答
 */
public class Reply {

	/**
	 * Holds 32 lowercase hex digits for an accepted frame, or an empty string when the frame was
	 * rejected.
	 */
	private String mUuid;
	private Command mCommand;
	private ReplyState mReplyState;
	/**
	 * Wraps the caller's receive array without copying, with the limit set to nLength; getMessage
	 * slices it, and parseUuidFromBytes changes its byte order for a while.
	 */
	private ByteBuffer mBuffer;

	/**
	 * Frame layout implied by the checks: 24 bytes from the marker through the body-length short,
	 * a 4-byte prefix, a body of the stated length, a 2-byte checksum and a 0xAA end byte. An
	 * empty body therefore makes a 31-byte frame.
	 */
	public Reply(byte[] recvByte, int nLength) {
		try {
			mBuffer = ByteBuffer.wrap(recvByte);
			((Buffer) mBuffer).limit(nLength);
			// Stays -1 when no 0x48 0x52 pair is found. A -1 start then either fails isValid's
			// size check or throws on the negative index, and both paths end in the invalid state.
			int nDateHeadIndex = -1;
			for (int i = 0; i < nLength; i++) {
				if (recvByte[i] == 0x48 && recvByte[i + 1] == 0x52) {
					nDateHeadIndex = i;
					break;
				}
			}
			// The frame ends at the marker plus the big-endian body-length short at marker+22 plus 31
			// bytes of fixed framing. For example, a body field of 10 gives a 41-byte frame. This read
			// must happen while the buffer is still big-endian.
			int nDateLenght = nDateHeadIndex + mBuffer.getShort(nDateHeadIndex + 22) + 31;
			// 判断是否合法
			if (isValid(mBuffer, nDateHeadIndex, nDateLenght)) {
				byte[] byteMsgHead = new byte[nDateHeadIndex];
				for (int i = 0; i < byteMsgHead.length; i++) {
					byteMsgHead[i] = mBuffer.get(i);
				}
				// These reads use absolute offsets laid out for a marker at index 0: UUID at 2-17,
				// the short checked at 18, the command at 20 and the state at 21.
				mUuid = parseUuidFromBytes(mBuffer);
				mCommand = Command.mapIntToValue((int) mBuffer.get(20));
				mReplyState = ReplyState.mapIntToValue((int) mBuffer.get(21));
				// 数据校验错
				if (mReplyState == ReplyState.CHECKSUM_ERROR) {
					TransmitAnalysisTool.onCheckSumError();
				} else if (mReplyState == ReplyState.SYSTEM_BUSY) {
					// 系统繁忙
					TransmitAnalysisTool.onSystemBusy();
				}

			} else {
				// An empty UUID, UNKNOWN and INVALID_REPLY mark a rejected frame, so isSuccess
				// returns false for it.
				mUuid = "";
				mCommand = Command.UNKNOWN;
				mReplyState = ReplyState.INVALID_REPLY;
			}
		} catch (Exception e) {
			// Same fallback for any exception thrown while parsing, such as an index below zero or
			// past the array.
			mUuid = "";
			mCommand = Command.UNKNOWN;
			mReplyState = ReplyState.INVALID_REPLY;
		}
	}

	/**
	 * Builds 32 hex digits with no separators. The first 16 digits come from three little-endian
	 * fields and the last 16 from two big-endian ints; for example, bytes 2-5 = 01 02 03 04 give
	 * "04030201". Negative values still print at full width, because %x formats them as unsigned
	 * for their type.
	 */
	private String parseUuidFromBytes(ByteBuffer buffer) {
		String uuid = "";
		// This changes mBuffer's own order, so the buffer is set back to big-endian below and
		// later absolute reads see the default order again.
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		uuid += String.format("%08x", buffer.getInt(2));
		uuid += String.format("%04x", buffer.getShort(6));
		uuid += String.format("%04x", buffer.getShort(8));
		buffer.order(ByteOrder.BIG_ENDIAN);
		uuid += String.format("%08x", buffer.getInt(10));
		uuid += String.format("%08x", buffer.getInt(14));
		return uuid;
	}

	/**
	 * 判断收到的协议是否合法
	 *
	 * @param buffer
	 *            ：收到的完整协议
	 * @param begin
	 *            ：起始标志
	 * @param length
	 *            包的总长度
	 * @return 协议合法返回true，否则返回false
	 */
	private boolean isValid(ByteBuffer buffer, int begin, int length) {
		// Each check must pass in turn: limit at least 31, start code 0x4852 at begin, 0xAA at
		// length-1, the short at begin+18 equal to 28, and the body-length field equal to
		// length-begin-31. Only then is the checksum compared.
		boolean isValid = false;
		// 最短要31个字节
		if (buffer.limit() >= 31) {
			// 验证起始码
			if (buffer.getShort(begin) == 0x4852) {
				// 验证结束码
				if (buffer.get(length - 1) == (byte) 0xAA) {
					// 验证网卡类型
					if (buffer.getShort(begin + 18) == 28) {
						// 验证包体长度字段
						if (buffer.getShort(begin + 22) == length - begin - 31) {
							// 验证包体校验字段
							int checkNum = 0;
							// Sums unsigned bytes from the marker up to, but not including, the
							// two checksum bytes at length-3 and length-2.
							for (int i = begin; i < length - 3; i++) {
								checkNum = checkNum
										+ (buffer.get(i) & 0xff);
							}
							// The (short) cast keeps only the low 16 bits of the sum, so bytes
							// summing to 0x12345 match a stored big-endian checksum of 0x2345.
							if (buffer.getShort(length - 3) == (short) checkNum) {
								isValid = true;
							}
						}
					}
				}
			}
		}
		return isValid;
	}

	public String getUuid() {
		return mUuid;
	}

	/**
	 * False for every rejected frame, since those carry INVALID_REPLY.
	 */
	public boolean isSuccess() {
		return getReplyState() == ReplyState.SUCCESS;
	}

	public Command getCommand() {
		return mCommand;
	}

	public ReplyState getReplyState() {
		return mReplyState;
	}

	/**
	 * Maps a raw state code the same way the constructor maps byte 21, without needing a frame.
	 */
	public static ReplyState getReplyState(int code) {
		return ReplyState.mapIntToValue(code);
	}

	/**
	 * slice() starts at mBuffer's position, which stays 0 because only absolute reads are used, so
	 * offset 28 here is byte 28 of the received array. The limit is nLength minus the checksum and
	 * end byte. mark() lets callers reset() to the body start, and the slice shares its bytes with
	 * the received array.
	 */
	public ByteBuffer getMessage() {
		ByteBuffer message = mBuffer.slice();
		((Buffer) message).position(28);
		((Buffer) message).mark();
		((Buffer) message).limit(mBuffer.limit() - 3);
		return message;
	}

	/**
	 * Reads the argument's whole backing array through array(), ignoring its position and limit,
	 * and skips the 24-byte header and 4-byte prefix. The rest starts with a 2-byte header length,
	 * then the flag bytes, then the fields that each set flag bit announces.
	 */
	public CardSyncModel getReplyMessage(ByteBuffer bByteBuffer) {
		CardSyncModel cardSyncModel = new CardSyncModel();
		byte[] byteServer = new byte[bByteBuffer.array().length - 24 - 4];// 应答的协议数据
																			// 24
																			// 网卡包头数据长度
																			// 4
																			// 网卡包体前面部分数据长度
		byte[] byteReply = bByteBuffer.array();
		for (int i = 0; i < byteServer.length; i++) {
			byteServer[i] = byteReply[i + 24 + 4];
		}

		// The header length counts its own 2 bytes, so iLen is the number of flag bytes: a header
		// length of 7 gives five flag bytes, and 9 gives seven.
		int nHeadLen = cardSyncModel.getShort(byteServer[0], byteServer[1]);
		int iLen = nHeadLen - 2;
		byte byte1 = byteServer[2];
		byte byte2 = byteServer[3];
		byte byte3 = byteServer[4];
		byte byte4 = byteServer[5];
		byte byte5 = byteServer[6];
		// -1 marks flag bytes 6 and 7 as absent; they are read only when exactly seven flag bytes
		// are announced.
		byte byte6 = -1;
		byte byte7 = -1;
		if(iLen == 7){
			byte6 = byteServer[7];
			byte7 = byteServer[8];
		}
		cardSyncModel.setByte1(byte1);
		cardSyncModel.setByte2(byte2);
		cardSyncModel.setByte3(byte3);
		cardSyncModel.setByte4(byte4);
		cardSyncModel.setByte5(byte5);
		cardSyncModel.setByte6(byte6);
		cardSyncModel.setByte7(byte7);
		// Fields start right after the header, so with a header length of 7 the first field is
		// byteServer[7].
		byte[] byteMessage = new byte[byteServer.length - nHeadLen];
		for (int i = 0; i < byteServer.length - nHeadLen; i++) {
			byteMessage[i] = byteServer[i + nHeadLen];
		}
		// nIndex is the running read offset. Each set bit consumes a fixed width, so the tests
		// must stay in this bit order or every later field shifts. For example, byte1 = 0x03 reads
		// width from 0-1 and height from 2-3, leaving nIndex at 4.
		int nIndex = 0;
		// 字节一部分开始
		if ((byte1 & 0x01) == 0x01) {
			int nScreenWidth = cardSyncModel.getShort(byteMessage[nIndex],
					byteMessage[1]);
			cardSyncModel.setnScreenWidth(nScreenWidth);
			nIndex += 2;
		}

		if ((byte1 & 0x02) == 0x02) {// 屏高
			int nScreenHeight = cardSyncModel.getShort(byteMessage[nIndex],
					byteMessage[nIndex + 1]);
			cardSyncModel.setnScreenHeight(nScreenHeight);
			nIndex += 2;
		}

		if ((byte1 & 0x04) == 0x04) {// 屏色
			// Single-byte fields are widened from signed bytes, so values 0x80 and above become
			// negative ints.
			int nScreenColor = byteMessage[nIndex];
			cardSyncModel.setnScreenColor(nScreenColor);
			nIndex += 1;
		}

		if ((byte1 & 0x08) == 0x08) {// 灰度
			int nScreenGray = byteMessage[nIndex];
			cardSyncModel.setnScreenGray(nScreenGray);
			nIndex += 1;
		}

		if ((byte1 & 0x10) == 0x10) {// 屏类型
			int nScreenType = byteMessage[nIndex];
			cardSyncModel.setnScreenType(nScreenType);
			nIndex += 1;
		}

		if ((byte1 & 0x20) == 0x20) {// 播放模式
			int nPlayModel = byteMessage[nIndex];
			cardSyncModel.setnPlayModel(nPlayModel);
			nIndex += 1;
		}

		if ((byte1 & 0x40) == 0x40) {// OE极性
			int nOEPolarity = byteMessage[nIndex];
			cardSyncModel.setnOEPolarity(nOEPolarity);
			nIndex += 1;
		}

		if ((byte1 & 0x80) == 0x80) {// 数据极性
			int nDataPolarity = byteMessage[nIndex];
			cardSyncModel.setnDataPolarity(nDataPolarity);
			nIndex += 1;
		}
		// 字节一部分结束
		// 字节二部分开始
		if ((byte2 & 0x01) == 0x01) { // 扩展138译码
			int bUser138 = byteMessage[nIndex];
			cardSyncModel.setbUse138(bUser138);
			nIndex += 1;
		}

		if ((byte2 & 0x02) == 0x02) {// 数据镜像
			int nDataMirror = byteMessage[nIndex];
			cardSyncModel.setnDataMirror(nDataMirror);
			nIndex += 1;
		}

		if ((byte2 & 0x04) == 0x04) { // 锁存极性
			int nLockingPolarity = byteMessage[nIndex];
			cardSyncModel.setnLockingPolarity(nLockingPolarity);
			nIndex += 1;
		}

		if ((byte2 & 0x08) == 0x08) {// 刷新频率
			int nRefreshFrequency = byteMessage[nIndex];
			cardSyncModel.setnRefreshFrequency(nRefreshFrequency);
			nIndex += 1;
		}

		if ((byte2 & 0x10) == 0x10) { // 卡校时
			int nCardTime = cardSyncModel.getInt(byteMessage[nIndex],
					byteMessage[nIndex + 1], byteMessage[nIndex + 2],
					byteMessage[nIndex + 3]);
			cardSyncModel.setnCardTime(nCardTime);
			nIndex += 4;
		}

		// A 24-byte block: mode at 0-3, IP at 4-7, mask at 8-11, gateway at 12-15 and MAC at
		// 16-21. Bytes 22-23 are passed over by the +24 advance.
		if ((byte2 & 0x20) == 0x20) {// 网络配置
			byte[] byteChildren = new byte[24];
			for (int i = nIndex; i < nIndex + 24; i++) {
				byteChildren[i - nIndex] = byteMessage[i];
			}
			String tNIPMode = "";
			// The mode is built by joining the four bytes as decimal text and then parsing it, so
			// bytes 0,0,0,1 give "0001" and mode 1.
			for (int i = 0; i < 4; i++) {
				tNIPMode = tNIPMode + byteChildren[i];
			}
			int nIPMode = Integer.parseInt(tNIPMode);
			cardSyncModel.setnIPMode(nIPMode);
			String strCardIp = String.valueOf(byteChildren[7] & 0xff) + "."
					+ String.valueOf(byteChildren[6] & 0xff) + "."
					+ String.valueOf(byteChildren[5] & 0xff) + "."
					+ String.valueOf(byteChildren[4] & 0xff);
			cardSyncModel.setStrCardIp(strCardIp);
			String strCardMask = String.valueOf(byteChildren[11] & 0xff) + "."
					+ String.valueOf(byteChildren[10] & 0xff) + "."
					+ String.valueOf(byteChildren[9] & 0xff) + "."
					+ String.valueOf(byteChildren[8] & 0xff);
			cardSyncModel.setStrCardMask(strCardMask);
			String strCardGate = String.valueOf(byteChildren[15] & 0xff) + "."
					+ String.valueOf(byteChildren[14] & 0xff) + "."
					+ String.valueOf(byteChildren[13] & 0xff) + "."
					+ String.valueOf(byteChildren[12] & 0xff);
			cardSyncModel.setStrCardGate(strCardGate);
			// MAC bytes are taken in wire order and printed as unpadded hex, so 0x0A becomes "a"
			// rather than "0a".
			String strCardMAC = Integer.toHexString(byteChildren[16] & 0xff) + "-"
					+ Integer.toHexString(byteChildren[17] & 0xff) + "-"
					+ Integer.toHexString(byteChildren[18] & 0xff) + "-"
					+ Integer.toHexString(byteChildren[19] & 0xff) + "-"
					+ Integer.toHexString(byteChildren[20] & 0xff) + "-"
					+ Integer.toHexString(byteChildren[21] & 0xff);
			cardSyncModel.setStrCardMAC(strCardMAC);
			nIndex += 24;
		}

		if ((byte2 & 0x40) == 0x40) { // 卡温度
			int nCardTemperature = cardSyncModel.getInt(byteMessage[nIndex],
					byteMessage[nIndex + 1], byteMessage[nIndex + 2],
					byteMessage[nIndex + 3]);
			cardSyncModel.setnCardTemperature(nCardTemperature);
			nIndex += 4;
		}

		if ((byte2 & 0x80) == 0x80) { // 卡湿度
			int nCardHumidity = cardSyncModel.getInt(byteMessage[nIndex],
					byteMessage[nIndex + 1], byteMessage[nIndex + 2],
					byteMessage[nIndex + 3]);
			cardSyncModel.setnCardHumidity(nCardHumidity);
			nIndex += 4;
		}
		// 字节二部分结束
		// 字节三部分开始
		if ((byte3 & 0x01) == 0x01) { // 波特率0
			int nBaudRate0 = cardSyncModel.getInt(byteMessage[nIndex],
					byteMessage[nIndex + 1], byteMessage[nIndex + 2],
					byteMessage[nIndex + 3]);
			cardSyncModel.setnBaudRate0(nBaudRate0);
			nIndex += 4;
		}

		if ((byte3 & 0x02) == 0x02) { // 卡编号,把byte数转化为String
			byte[] byteCard = new byte[16];
			for (int i = 0; i < 16; i++) {
				byteCard[i] = byteMessage[nIndex + i];
			}
			// Fixed-width text is decoded with the platform default charset; padding bytes are not
			// trimmed from the string.
			String strCardID = new String(byteCard, Charset.defaultCharset());
			cardSyncModel.setStrCardID(strCardID);
			nIndex += 16;
		}

		if ((byte3 & 0x04) == 0x04) { // 卡名称
			byte[] byteCardName = new byte[72];
			for (int i = 0; i < 72; i++) {
				byteCardName[i] = byteMessage[nIndex + i];
			}
			String strCardName = new String(byteCardName,
					Charset.defaultCharset());
			cardSyncModel.setStrCardName(strCardName);
			nIndex += 72;
		}

		if ((byte3 & 0x08) == 0x08) {// 分段信息
			// Twelve two-byte values: x, y, width and height for the top, center and bottom
			// regions, in that order.
			byte[] byteChildren = new byte[24];
			for (int i = 0; i < 24; i++) {
				byteChildren[i] = byteMessage[nIndex + i];
			}
			int nTopx = cardSyncModel.getShort(byteChildren[0], byteChildren[1]);
			int nTopy = cardSyncModel.getShort(byteChildren[2], byteChildren[3]);
			int nTopWidth = cardSyncModel.getShort(byteChildren[4],
					byteChildren[5]);
			int nTopHeight = cardSyncModel.getShort(byteChildren[6],
					byteChildren[7]);
			int nCenterX = cardSyncModel.getShort(byteChildren[8],
					byteChildren[9]);
			int nCenterY = cardSyncModel.getShort(byteChildren[10],
					byteChildren[11]);
			int nCenterWidth = cardSyncModel.getShort(byteChildren[12],
					byteChildren[13]);
			int nCenterHeight = cardSyncModel.getShort(byteChildren[14],
					byteChildren[15]);
			int nBottomX = cardSyncModel.getShort(byteChildren[16],
					byteChildren[17]);
			int nBottomY = cardSyncModel.getShort(byteChildren[18],
					byteChildren[19]);
			int nBottomWidth = cardSyncModel.getShort(byteChildren[20],
					byteChildren[21]);
			int nBottomHeight = cardSyncModel.getShort(byteChildren[22],
					byteChildren[23]);
			cardSyncModel.setnTopx(nTopx);
			cardSyncModel.setnTopy(nTopy);
			cardSyncModel.setnTopWidth(nTopWidth);
			cardSyncModel.setnTopHeight(nTopHeight);
			cardSyncModel.setnCenterX(nCenterX);
			cardSyncModel.setnCenterY(nCenterY);
			cardSyncModel.setnCenterWidth(nCenterWidth);
			cardSyncModel.setnCenterHeight(nCenterHeight);
			cardSyncModel.setnBottomX(nBottomX);
			cardSyncModel.setnBottomY(nBottomY);
			cardSyncModel.setnBottomWidth(nBottomWidth);
			cardSyncModel.setnBottomHeight(nBottomHeight);
			nIndex += 24;
		}

		// One flag bit covers both ports, 8 bytes in all.
		if ((byte3 & 0x10) == 0x10) {// 端口
			int nTCPPort = cardSyncModel.getInt(byteMessage[nIndex],
					byteMessage[nIndex + 1], byteMessage[nIndex + 2],
					byteMessage[nIndex + 3]);
			cardSyncModel.setnTCPPort(nTCPPort);
			nIndex += 4;
			int nUDPPort = cardSyncModel.getInt(byteMessage[nIndex],
					byteMessage[nIndex + 1], byteMessage[nIndex + 2],
					byteMessage[nIndex + 3]);
			cardSyncModel.setnUDPPort(nUDPPort);
			nIndex += 4;
		}

		// Seven bytes: two 3-byte times, then a switch byte in which only the value 1 means
		// enabled.
		if ((byte3 & 0x20) == 0x20) { // 定时开关机
			int nBootuUpTime = CardSyncModel.byteArray3ToInt(new byte[] {
					byteMessage[nIndex], byteMessage[nIndex + 1],
					byteMessage[nIndex + 2] });
			cardSyncModel.setnBootuUpTime(nBootuUpTime);
			nIndex += 3;

			int nShutDownTime = CardSyncModel.byteArray3ToInt(new byte[] {
					byteMessage[nIndex], byteMessage[nIndex + 1],
					byteMessage[nIndex + 2] });
			cardSyncModel.setnShutDownTime(nShutDownTime);
			nIndex += 3;

			int bUseTimerSwitch = byteMessage[nIndex];
			cardSyncModel.setbUseTimerSwitch(bUseTimerSwitch == 1 ? true
					: false);
			nIndex += 1;

		}

		if ((byte3 & 0x40) == 0x40) {// 亮度
			// Fourteen bytes: mode, a usage bitmask in bits 0-2, three brightness bytes and three
			// 3-byte times.
			byte[] byteChildren = new byte[14];
			for (int i = 0; i < 14; i++) {
				byteChildren[i] = byteMessage[nIndex + i];
			}
			int nBrightnessMode = byteChildren[0];
			cardSyncModel.setnBrightnessMode(nBrightnessMode);
			boolean bArrUseBright0 = (((byteChildren[1] >> 0) & 0x01) == 1) ? true
					: false;
			boolean bArrUseBright1 = (((byteChildren[1] >> 1) & 0x01) == 1) ? true
					: false;
			boolean bArrUseBright2 = (((byteChildren[1] >> 2) & 0x01) == 1) ? true
					: false;
			boolean[] bArrUseBright = {bArrUseBright0, bArrUseBright1,
					bArrUseBright2};
			cardSyncModel.setbArrUseBright(bArrUseBright);
			// Brightness bytes are doubled on read, so 50 becomes 100. The custom value and the
			// first array entry both come from byteChildren[2].
			int nCustomBrightValue = byteChildren[2] * 2;
			cardSyncModel.setnCustomBrightValue(nCustomBrightValue);
			int nArrBrightValue0 = byteChildren[2] * 2;
			int nArrBrightValue1 = byteChildren[3] * 2;
			int nArrBrightValue2 = byteChildren[4] * 2;
			int[] nArrBrightValue = new int[3];
			nArrBrightValue[0] = nArrBrightValue0;
			nArrBrightValue[1] = nArrBrightValue1;
			nArrBrightValue[2] = nArrBrightValue2;
			cardSyncModel.setnArrBrightValue(nArrBrightValue);
			int nArrBrightTime0 = CardSyncModel.byteArray3ToInt(new byte[] {
					byteChildren[5], byteChildren[6], byteChildren[7] });
			int nArrBrightTime1 = CardSyncModel.byteArray3ToInt(new byte[] {
					byteChildren[8], byteChildren[9], byteChildren[10] });
			int nArrBrightTime2 = CardSyncModel.byteArray3ToInt(new byte[] {
					byteChildren[11], byteChildren[12], byteChildren[13] });
			int[] nArrBrightTime = new int[3];
			nArrBrightTime[0] = nArrBrightTime0;
			nArrBrightTime[1] = nArrBrightTime1;
			nArrBrightTime[2] = nArrBrightTime2;
			cardSyncModel.setnArrBrightTime(nArrBrightTime);
			nIndex += 14;
		}

		if ((byte3 & 0x80) == 0x80) {// 按键使用情况
			// Four usage bytes, each kept as a signed value.
			int nButtonUsage0 = byteMessage[nIndex];
			int nButtonUsage1 = byteMessage[nIndex + 1];
			int nButtonUsage2 = byteMessage[nIndex + 2];
			int nButtonUsage3 = byteMessage[nIndex + 3];
			int[] nButtonUsage = new int[4];
			nButtonUsage[0] = nButtonUsage0;
			nButtonUsage[1] = nButtonUsage1;
			nButtonUsage[2] = nButtonUsage2;
			nButtonUsage[3] = nButtonUsage3;
			cardSyncModel.setnButtonUsage(nButtonUsage);
			nIndex += 4;
		}
		// 字节三部分结束
		// 字节四部分开始
		if ((byte4 & 0x01) == 0x01) { // 卡型号
			int nCardType = cardSyncModel.getShort(byteMessage[nIndex],
					byteMessage[nIndex + 1]);
			cardSyncModel.setnCardType(nCardType);
			nIndex += 2;
		}

		if ((byte4 & 0x02) == 0x02) {// 节目个数
			int nProgramCount = cardSyncModel.getShort(byteMessage[nIndex],
					byteMessage[nIndex + 1]);
			cardSyncModel.setnProgramCount(nProgramCount);
			nIndex += 2;
		}

		if ((byte4 & 0x04) == 0x04) {// 当前播放节目
			int nCurPlayProgramIndex = cardSyncModel.getShort(
					byteMessage[nIndex], byteMessage[nIndex + 1]);
			cardSyncModel.setnCurPlayProgramIndex(nCurPlayProgramIndex);
			nIndex += 2;
		}

		if ((byte4 & 0x08) == 0x08) {// 当前状态
			int nCurDeviceStatus = byteMessage[nIndex];
			cardSyncModel.setnCurDeviceStatus(nCurDeviceStatus);
			nIndex += 1;
		}

		if ((byte4 & 0x10) == 0x10) {// 波特率1
			int nBaudRate1 = cardSyncModel.getInt(byteMessage[nIndex],
					byteMessage[nIndex + 1], byteMessage[nIndex + 2],
					byteMessage[nIndex + 3]);
			cardSyncModel.setnBaudRate1(nBaudRate1);
			nIndex += 4;
		}

		if ((byte4 & 0x20) == 0x20) { // 版本
			// Version is 32 bytes of text, decoded and left untrimmed like the card name.
			byte[] byteChildren = new byte[32];
			for (int i = 0; i < 32; i++) {
				byteChildren[i] = byteMessage[nIndex + i];
			}
			String strVersion = new String(byteChildren, Charset.defaultCharset());
			cardSyncModel.setStrVersion(strVersion);
			nIndex += 32;
		}

		if ((byte4 & 0x40) == 0x40) { // 生产日期
			// The production date is kept as 4 bytes of text, not converted to a number.
			byte[] byteChildren = new byte[4];
			for (int i = 0; i < 4; i++) {
				byteChildren[i] = byteMessage[nIndex + i];
			}
			String strProductionDate = new String(byteChildren,
					Charset.defaultCharset());
			cardSyncModel.setStrProductionDate(strProductionDate);
			nIndex += 4;
		}
		// 字节四部分结束
		// 字节五部分开始
		if ((byte5 & 0x01) == 0x01) {
			int clk = byteMessage[nIndex];
			cardSyncModel.setCLK(clk);
			nIndex += 1;

		}
		if ((byte5 & 0x02) == 0x02) {
			int clkWidth = byteMessage[nIndex];
			cardSyncModel.setClkWidth(clkWidth);
			nIndex += 1;

		}
		if ((byte5 & 0x04) == 0x04) {
			int curWidth = cardSyncModel.getShort(byteMessage[nIndex], byteMessage[nIndex + 1]);
			cardSyncModel.setCurWidth(curWidth);
			nIndex += 2;

		}
		if ((byte5 & 0x08) == 0x08) {
			int curHeight = cardSyncModel.getShort(byteMessage[nIndex], byteMessage[nIndex + 1]);
			cardSyncModel.setCurHeight(curHeight);
			nIndex += 2;

		}

		if ((byte5 & 0x10) == 0x10) { //几行消隐
			int lineDispear = byteMessage[nIndex];
			cardSyncModel.setLineRemove(lineDispear);
			nIndex += 1;
		}

		if ((byte5 & 0x20) == 0x20) { //单元板宽度
			int singleWidth = cardSyncModel.getShort(byteMessage[nIndex], byteMessage[nIndex + 1]);
			cardSyncModel.setSingleWidth(singleWidth);
			nIndex += 2;
		}
		if ((byte5 & 0x40) == 0x40) { //单元板高度
			int signleHeight = cardSyncModel.getShort(byteMessage[nIndex], byteMessage[nIndex + 1]);
			cardSyncModel.setSingleHeight(signleHeight);
			nIndex += 2;
		}
		// When flagged, only the first 4 of the 16 bytes are read, as an int turned into decimal
		// text. A read past the array stores an empty ID but still advances, so the field keeps
		// its width.
		if ((byte5 & 0x80) == 0x80) { // 开始播放文件ID解析
			try {
				String fileId = String.valueOf(cardSyncModel.getInt(byteMessage[nIndex], byteMessage[nIndex + 1],
						byteMessage[nIndex + 2], byteMessage[nIndex + 3]));
				cardSyncModel.setSsFileId(fileId);
				nIndex += 16;
			}catch (Exception e){
				cardSyncModel.setSsFileId("");
				nIndex += 16;
			}
		} else {
			// 文件ID字段固定占16字节
			nIndex += 16;
		}

		// Only bit 0x02 of the sixth flag byte is parsed. nIndex is not advanced after it because
		// nothing follows, and the seventh flag byte drives no field.
		if(byte6 != -1){ // 第6个字节后面的数据
			if ((byte6 & 0x02) == 0x02) { // 扫描频率
				int scanFrequence = byteMessage[nIndex];
				cardSyncModel.setScanFrequence(scanFrequence);
			}
		}

		return cardSyncModel;
	}

	/**
	 * Fixed-layout variant with no flag bytes. After the same 28-byte skip, fields sit at constant
	 * offsets from 4 to 61, so byteServer needs at least 62 bytes (a backing array of at least 90)
	 * or an ArrayIndexOutOfBoundsException escapes. Offsets 0-3 are not read.
	 */
	public CardSyncModel getReplyScreenMessage(ByteBuffer byteBufferReplay) {
		CardSyncModel cardSyncModel = new CardSyncModel();
		byte[] byteServer = new byte[byteBufferReplay.array().length - 24 - 4];// 应答的协议数据
																				// 24
																				// 网卡包头数据长度
																				// 4
																				// 网卡包体前面部分数据长度
		byte[] byteReply = byteBufferReplay.array();
		for (int i = 0; i < byteServer.length; i++) {
			byteServer[i] = byteReply[i + 24 + 4];
		}
		// Width at 4-5 and height at 6-7 use the same two-byte helper as the flag-driven parser.
		int nScreenWidth = cardSyncModel.getShort(byteServer[4], byteServer[5]);
		cardSyncModel.setnScreenWidth(nScreenWidth);

		int nScreenHeight = cardSyncModel
				.getShort(byteServer[6], byteServer[7]);
		cardSyncModel.setnScreenHeight(nScreenHeight);

		// Button usage at 8-11, timer at 12-18 and brightness at 19-32 follow the same encodings
		// as the flag-driven parser.
		int[] nButtonUsage = { byteServer[8], byteServer[9], byteServer[10],
				byteServer[11] };

		cardSyncModel.setnButtonUsage(nButtonUsage);

		int nBootuUpTime = CardSyncModel
				.byteArray3ToInt(new byte[] { byteServer[12], byteServer[13],
						byteServer[14] });
		cardSyncModel.setnBootuUpTime(nBootuUpTime);

		int nShutDownTime = CardSyncModel
				.byteArray3ToInt(new byte[] { byteServer[15], byteServer[16],
						byteServer[17] });
		cardSyncModel.setnShutDownTime(nShutDownTime);

		cardSyncModel.setbUseTimerSwitch(byteServer[18] == 1 ? true : false);

		int nBrightnessMode = byteServer[19];
		cardSyncModel.setnBrightnessMode(nBrightnessMode);
		boolean bArrUseBright0 = (((byteServer[20] >> 0) & 0x01) == 1) ? true
				: false;
		boolean bArrUseBright1 = (((byteServer[20] >> 1) & 0x01) == 1) ? true
				: false;
		boolean bArrUseBright2 = (((byteServer[20] >> 2) & 0x01) == 1) ? true
				: false;
		boolean[] bArrUseBright = { bArrUseBright0, bArrUseBright1,
				bArrUseBright2 };
		cardSyncModel.setbArrUseBright(bArrUseBright);
		// Same doubling as getReplyMessage, with the custom value and the first array entry both
		// taken from byteServer[21].
		int nCustomBrightValue = byteServer[21] * 2;
		cardSyncModel.setnCustomBrightValue(nCustomBrightValue);
		int nArrBrightValue0 = byteServer[21] * 2;
		int nArrBrightValue1 = byteServer[22] * 2;
		int nArrBrightValue2 = byteServer[23] * 2;
		int[] nArrBrightValue = new int[3];
		nArrBrightValue[0] = nArrBrightValue0;
		nArrBrightValue[1] = nArrBrightValue1;
		nArrBrightValue[2] = nArrBrightValue2;
		cardSyncModel.setnArrBrightValue(nArrBrightValue);
		int nArrBrightTime0 = CardSyncModel
				.byteArray3ToInt(new byte[] { byteServer[24], byteServer[25],
						byteServer[26] });
		int nArrBrightTime1 = CardSyncModel
				.byteArray3ToInt(new byte[] { byteServer[27], byteServer[28],
						byteServer[29] });
		int nArrBrightTime2 = CardSyncModel
				.byteArray3ToInt(new byte[] { byteServer[30], byteServer[31],
						byteServer[32] });
		int[] nArrBrightTime = new int[3];
		nArrBrightTime[0] = nArrBrightTime0;
		nArrBrightTime[1] = nArrBrightTime1;
		nArrBrightTime[2] = nArrBrightTime2;
		cardSyncModel.setnArrBrightTime(nArrBrightTime);
		// Play mode at 33 and screen type at 34 come before the 24-byte region block at 35-58,
		// which is in top, center, bottom order.
		int nPlayModel = byteServer[33];
		cardSyncModel.setnPlayModel(nPlayModel);
		int nScreenType = byteServer[34];
		cardSyncModel.setnScreenType(nScreenType);

		int nTopx = cardSyncModel.getShort(byteServer[35], byteServer[36]);
		int nTopy = cardSyncModel.getShort(byteServer[37], byteServer[38]);
		int nTopWidth = cardSyncModel.getShort(byteServer[39], byteServer[40]);
		int nTopHeight = cardSyncModel.getShort(byteServer[41], byteServer[42]);
		int nCenterX = cardSyncModel.getShort(byteServer[43], byteServer[44]);
		int nCenterY = cardSyncModel.getShort(byteServer[45], byteServer[46]);
		int nCenterWidth = cardSyncModel
				.getShort(byteServer[47], byteServer[48]);
		int nCenterHeight = cardSyncModel.getShort(byteServer[49],
				byteServer[50]);
		int nBottomX = cardSyncModel.getShort(byteServer[51], byteServer[52]);
		int nBottomY = cardSyncModel.getShort(byteServer[53], byteServer[54]);
		int nBottomWidth = cardSyncModel
				.getShort(byteServer[55], byteServer[56]);
		int nBottomHeight = cardSyncModel.getShort(byteServer[57],
				byteServer[58]);
		cardSyncModel.setnTopx(nTopx);
		cardSyncModel.setnTopy(nTopy);
		cardSyncModel.setnTopWidth(nTopWidth);
		cardSyncModel.setnTopHeight(nTopHeight);
		cardSyncModel.setnCenterX(nCenterX);
		cardSyncModel.setnCenterY(nCenterY);
		cardSyncModel.setnCenterWidth(nCenterWidth);
		cardSyncModel.setnCenterHeight(nCenterHeight);
		cardSyncModel.setnBottomX(nBottomX);
		cardSyncModel.setnBottomY(nBottomY);
		cardSyncModel.setnBottomWidth(nBottomWidth);
		cardSyncModel.setnBottomHeight(nBottomHeight);

		// Color at 59 and gray at 60 are signed single bytes.
		int nScreenColor = byteServer[59];
		cardSyncModel.setnScreenColor(nScreenColor);

		int nScreenGray = byteServer[60];
		cardSyncModel.setnScreenGray(nScreenGray);
		// Only a byte value of exactly 1 turns on remember-last-program.
		cardSyncModel.setRememberLastProgram(byteServer[61]==1);
		return cardSyncModel;
	}
}
