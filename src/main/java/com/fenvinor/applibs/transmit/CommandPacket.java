/*
 * Builds framed command datagrams: every constructor ends in buildPacket, which writes a 4-byte
 * head, a 16-bit total length, the command code, a 16-byte device id from hexToBytes, a random
 * 32-bit id, the payload, a 16-bit checksum and a trailer byte. The bytes are built once and
 * returned unchanged by getPacketBytes.
 */
package com.fenvinor.applibs.transmit;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

public class CommandPacket {
    private final String deviceId;
    private final byte[] packetBytes;

    public CommandPacket(CommandType type, byte[] data) {
        this(type, (String) null, data);
    }

    public CommandPacket(CommandType type, ByteBuffer data) {
        this(type, (String) null, data);
    }

    /**
     * Takes the whole backing array of data, whatever its position and limit are.
     */
    public CommandPacket(CommandType type, String deviceId, ByteBuffer data) {
        this(type, deviceId, data.array());
    }

    public CommandPacket(CommandType type, String deviceId, byte[] data) {
        this(type, deviceId, data, data.length);
    }


    /**
     * valid_length sets how many leading bytes of data go into the frame; packetBytes is null when
     * buildPacket fails.
     */
    public CommandPacket(CommandType type, String deviceId, byte[] data, int valid_length) {
        this.deviceId = deviceId;
        this.packetBytes = buildPacket(type, deviceId, data, valid_length);
    }


    public byte[] getPacketBytes() {
        return this.packetBytes;
    }


    /**
     * Packs 32 hex digits into 16 bytes: groups of 8, 4 and 4 digits little-endian, then two
     * 8-digit groups big-endian. Null, shorter or unparsable input gives 16 zero bytes, and digits
     * past the 32nd are ignored.
     */
    public static byte[] hexToBytes(String hex) {
        ByteBuffer byteBuffer = ByteBuffer.allocate(16);
        if (hex == null || hex.length() < 32) {
            return byteBuffer.array();
        }

        try {
            byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
            byteBuffer.putInt((int) Long.parseLong(hex.substring(0, 8), 16));
            byteBuffer.putShort((short) Long.parseLong(hex.substring(8, 12), 16));
            byteBuffer.putShort((short) Long.parseLong(hex.substring(12, 16), 16));

            byteBuffer.order(ByteOrder.BIG_ENDIAN);
            byteBuffer.putInt((int) Long.parseLong(hex.substring(16, 24), 16));
            byteBuffer.putInt((int) Long.parseLong(hex.substring(24, 32), 16));

        } catch (NumberFormatException e) {
            Log.w("Packet", e.toString());
            return new byte[16];
        }

        return byteBuffer.array();
    }


    public static byte[] buildPacket(CommandType type, String deviceId, byte[] data, int valid_length) {
        try {
            byte package_head[] = {'H', 'T', 0, 27};
            Random random = new Random();

            int i = 0;

            int id = random.nextInt();
            // 30 bytes of overhead: 4 head + 2 length + 1 code + 16 device id + 4 id, then 2
            // checksum + 1 trailer; a 2-byte payload gives a 32-byte frame.
            int bufferLength = package_head.length + 26 + valid_length;
            ByteBuffer buffer = ByteBuffer.allocate(bufferLength);
            buffer.put(package_head);
            buffer.putChar((char) bufferLength);
            buffer.put((byte) type.getCode());
            buffer.put(hexToBytes(deviceId));

            buffer.putInt(id);
            buffer.put(data, 0, valid_length);

            int sum = 0;
            // The checksum and trailer slots are still zero, so the sum covers only the head
            // through the payload; its low 16 bits are stored big-endian.
            while (i < buffer.capacity()) {
                sum += (int) (buffer.get(i) & 255);
                i += 1;
            }
            buffer.putChar((char) sum);
            buffer.put((byte) -86);
            return buffer.array();
        } catch (Exception e) {

            Log.e("Error", e.getMessage());
        }
        return null;
    }
}
