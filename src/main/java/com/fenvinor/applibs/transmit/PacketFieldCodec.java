/*
 * Converts packet fields to and from bytes: names as zero-terminated little-endian UTF-16, strings
 * cut at their first zero byte, and fixed-size IP and MAC fields read from a ByteBuffer.
 */
package com.fenvinor.applibs.transmit;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class PacketFieldCodec {

    /**
     * "AB" becomes 41 00 42 00 00 00. The 1024-byte scratch buffer holds at most 511 chars plus
     * the terminator.
     */
    public static byte[] encodeName(String name) {
        ByteBuffer nameBb = ByteBuffer.allocate(1024);
        nameBb.order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < name.length(); ++i) {
            char di = name.charAt(i);
            nameBb.putChar(di);
        }
        nameBb.putChar((char) 0);
        byte[] bytes = new byte[nameBb.position()];
        System.arraycopy(nameBb.array(), 0, bytes, 0, nameBb.position());
        return bytes;
    }

    /**
     * A leading zero gives an empty string, and with no zero the whole array is decoded, using the
     * default charset.
     */
    public static String decodeString(byte[] bytes) {
        int idx = bytes.length;
        for (int i = 0; i < bytes.length; ++i) {
            if (bytes[i] != 0) {
                continue;
            }
            idx = i;
            break;
        }
        byte[] nameBytes = new byte[idx];
        System.arraycopy(bytes, 0, nameBytes, 0, nameBytes.length);
        return new String(nameBytes, Charset.defaultCharset());
    }

    /**
     * Always consumes 72 bytes, so the buffer ends after the field, but keeps only the chars
     * before the first zero. It leaves the caller's buffer little-endian.
     */
    public static String readName(ByteBuffer buffer) {
        char di;
        boolean isEnd = false;
        StringBuilder sb = new StringBuilder();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        for (int x = 0; x < 36; ++x) {
            di = buffer.getChar();
            if (di == 0) {
                isEnd = true;
            }
            if (isEnd) continue;
            sb.append(di);
        }
        String name = sb.toString();
        return name;
    }

    public static String readIp(ByteBuffer buffer) {
        byte di;
        String ip = "";
        for (int x = 0; x < 4; ++x) {
            di = buffer.get();
            ip = String.format(x < 3 ? ".%d" : "%d", di & 0xFF) + ip;
        }
        return ip;
    }

    /**
     * With fewer than 8 bytes left it returns zeros and consumes nothing. Otherwise it reads six
     * bytes as uppercase hex and skips two.
     */
    public static String readMac(ByteBuffer buffer) {
        byte di;
        if (buffer.remaining() < 8) {
            return "00:00:00:00:00:00";
        }
        String mac = "";
        for (int x = 0; x < 6; ++x) {
            di = buffer.get();
            if (x == 5) {
                mac = mac + String.format("%02X", di & 0xFF);
                continue;
            }
            mac = mac + String.format("%02X:", di & 0xFF);
        }
        buffer.getShort();
        return mac;
    }
}
