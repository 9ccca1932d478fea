/*
 * Builds one complete protocol frame per instance at construction time and exposes it through
 * getData. Every constructor funnels into the last one, which calls create with the command, the
 * uuid string and the first size bytes of the body.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

/**
 * 数据包
 */
public class Packet {
	private static final String LOG_TAG = "Packet";

	private final byte[] mData;
	private final String mUuid;

	public Packet(Command command, byte[] msgBuffer) {
		this(command, null, msgBuffer);
	}

	public Packet(final Command command, final ByteBuffer msgBuffer) {
		this(command, null, msgBuffer);
	}

	/**
	 * Uses the whole backing array, ignoring the buffer's position and limit.
	 */
	public Packet(final Command command, String uuid, final ByteBuffer msgBuffer) {
		this(command, uuid, msgBuffer.array());
	}

	public Packet(final Command command, String uuid, byte[] buffer) {
		this(command, uuid, buffer, buffer.length);
	}

	public Packet(final Command command, String uuid, byte[] buffer, int size) {
		mUuid = uuid;
		mData = create(command, uuid, buffer, size);
	}

	public byte[] getData() {
		return mData;
	}

	public String getUuid() {
		return mUuid;
	}

	/**
	 * 输入值为空或者长度小于32时返回全零UUID，否则直接转换
	 *
	 * 前三段为小端字节序，后两段为大端字节序
	 *
	 * @param uuid uuid string
	 * @return byte[] 长度16
	 */
	public static byte[] parseUuidFromString(final String uuid) {

		ByteBuffer buffer = ByteBuffer.allocate(16);
		if (uuid == null || uuid.length() < 32) {
			return buffer.array();
		}
		// Expects 32 hex digits without dashes; characters after the 32nd are ignored. For a
		// string starting "01020304", the first group is written as 04 03 02 01, while the last 16
		// digits keep their order. A non-hex character yields a new 16-byte zero array.
		try {
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			buffer.putInt((int) Long.parseLong(uuid.substring(0, 8), 16));
			buffer.putShort((short) Long.parseLong(uuid.substring(8, 12), 16));
			buffer.putShort((short) Long.parseLong(uuid.substring(12, 16), 16));
			buffer.order(ByteOrder.BIG_ENDIAN);
			buffer.putInt((int) Long.parseLong(uuid.substring(16, 24), 16));
			buffer.putInt((int) Long.parseLong(uuid.substring(24, 32), 16));
		} catch (NumberFormatException e) {
			Log.w(LOG_TAG, e.toString());
			return new byte[16];
		}
		return buffer.array();
	}


	/**
	 * 下面的方法创造一个完整的数据协议
	 * @param command
	 * @param uuid
	 * @param msg
	 * @param msgLength
	 * @return
	 */
	public static byte[] create(final Command command, String uuid, byte[] msg, int msgLength){
		try {
			Random random = new Random();
			int messageRemark = random.nextInt();

			// Frame layout: 4 fixed bytes, a 2-byte total length, a command byte, the 16-byte
			// uuid, a 4-byte random remark, the body, a 2-byte checksum and one 0xAA byte, for 30
			// + msgLength bytes in total. The length and checksum are big-endian, ByteBuffer's
			// default.
			ByteBuffer dos = ByteBuffer.allocate(26 + msgLength + 4);

			dos.put(new byte[] {'H', 'T', 0, 27});

			dos.putChar((char) (msgLength + 26 + 4));

			dos.put((byte) command.getIntValue());
			dos.put(parseUuidFromString(uuid));
			dos.putInt(messageRemark);
			dos.put(msg, 0, msgLength);
			int sum = 0;
			// The sum runs over the whole capacity, but the last three bytes are still zero at
			// this point, so it equals the sum of all bytes before the checksum. The char cast
			// keeps the low 16 bits, so 70000 is stored as 4464.
			for (int i = 0; i < dos.capacity(); i++) {
				sum += (dos.get(i)) & 0xff;
			}
			dos.putChar((char) (sum));
			dos.put((byte) 0xAA); // 固定
			return dos.array();
		}
		catch (Exception e) {
			Log.e("Error", e.getMessage());
		}
		return null;
	}
}
