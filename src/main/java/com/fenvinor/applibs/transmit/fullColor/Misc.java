/*
 * Static helpers read fixed-layout fields from a ByteBuffer at its current position and return
 * them as strings, moving the position past the bytes they use. Each one handles a short buffer
 * differently. The card ID returns an empty string, the IP address throws UnknownHostException,
 * the MAC and version return fixed placeholders, and the name catches the underflow.
 */
package com.fenvinor.applibs.transmit.fullColor;

import android.util.Log;

import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class Misc {
    /**
     * 读取15字节的卡号，遇到'\0'后的字符忽略
     *
     * @param buf
     * @return
     */
    public static String parseCardID(ByteBuffer buf) {
        // A short buffer returns at once without using any bytes.
        if (buf.remaining() < 15) {
            return "";
        }
        boolean isEnd = false;
        StringBuilder sbd = new StringBuilder();
        // All 15 bytes are consumed even after the terminator, so the position ends just past the
        // field. Casting a negative byte to char sign-extends it into 0xFF80 to 0xFFFF.
        for (int i = 0; i < 15; i++) {
            char ch = (char) buf.get();
            if (ch == '\0') {
                isEnd = true;
            }
            if (!isEnd) {
                sbd.append(ch);
            }
        }
        // This removes the two-character text backslash-n, not real newline characters. trim then
        // strips leading and trailing characters at or below space.
        return sbd.toString()
                .replace("\\n", "")
                .trim();
    }

    public static String parseName(ByteBuffer buf) {
        int length = 0;
        try {
            // The prefix is one unsigned length byte, from 0 to 255. If fewer bytes follow, the
            // bulk get throws and "" is returned, with the length byte already consumed.
            length = buf.get() & 0xFF;
            byte[] data = new byte[length];
            buf.get(data);
            return new String(data);
        } catch (Exception e) {
            Log.d("Fenvinor-TAG:ex", "长度为：" + length + ",超过最大长度，以空默认显示");
            return "";
        }
    }

    public static String parseIpAddress(ByteBuffer buf) throws UnknownHostException {
        String result = "";
        if (buf.remaining() < 4) {
            throw new UnknownHostException();
        }
        byte[] data = new byte[4];
        buf.get(data);
        // Masking with 0xFF prints each octet as 0 to 255; for example, byte -64 becomes 192.
        result = String.format("%d.%d.%d.%d", data[0] & 0xFF, data[1] & 0xFF, data[2] & 0xFF, data[3] & 0xFF);
        return result;
    }

    public static String parseMacAddress(ByteBuffer buf) {
        String result = "";
        if (buf.remaining() < 6) {
            return "00:00:00:00:00:00";
        } else {
            // The output is six uppercase hex pairs joined by colons, with no colon after the last
            // pair.
            for (int i = 0; i < 6; i++) {
                if (i == 5)
                    result += String.format("%02X", buf.get() & 0xFF);
                else
                    result += String.format("%02X:", buf.get() & 0xFF);
            }
        }
        return result;
    }

    public static String parseVersion(ByteBuffer buf) {
        String result = "";
        if (buf.remaining() < 4) {
            return "0.0";
        } else {
            for (int i = 0; i < 4; i++) {
                if (i == 3)
                    result += String.valueOf(buf.get() & 0xFF);
                else
                    result += String.valueOf(buf.get() & 0xFF) + '.';
            }
        }
        return result;
    }

}
