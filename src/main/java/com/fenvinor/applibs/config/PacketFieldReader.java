/*
 * Static helpers that decode fields of a binary packet from a ByteBuffer, each advancing the
 * position by the bytes it consumes, so callers must read fields in packet order. When too few
 * bytes remain, the fixed-size readers consume nothing and return a default value; readIp throws
 * UnknownHostException instead.
 */
package com.fenvinor.applibs.config;

import android.util.Log;

import java.net.UnknownHostException;
import java.nio.ByteBuffer;

public class PacketFieldReader {
    /**
     * Consumes exactly 15 bytes when enough remain. Characters after the first NUL are still read
     * but skipped, which keeps the next field aligned. The literal two-character sequence
     * backslash-n is then removed, and surrounding whitespace is trimmed.
     */
    public static String readFixedString(ByteBuffer buffer) {
        if (buffer.remaining() < 15) {
            return "";
        }

        StringBuilder data = new StringBuilder();
        boolean isEnd = false;
        for (int i = 0; i < 15; ++i) {
            char ch = (char) buffer.get();
            if (ch == '\0') {
                isEnd = true;
            }
            if (isEnd) {
                continue;
            }
            data.append(ch);
        }
        return data.toString().replace("\\n", "").trim();
    }

    public static String readLengthString(ByteBuffer buffer) {
        int length = 0;
        try {
            // The length is one unsigned byte, 0 to 255. If fewer bytes remain, the bulk get
            // throws and the empty string is returned, with only the length byte consumed.
            length = buffer.get() & 0xff;
            byte[] key = new byte[length];
            buffer.get(key);
            return new String(key);
        }catch (Exception ex) {
            Log.d("Fenvinor-TAG:ex","长度为："+length+",超过最大长度，以空默认显示");
        }
        return "";
    }

    public static String readIp(ByteBuffer buffer) throws UnknownHostException {
        if (buffer.remaining() < 4) {
            throw new UnknownHostException();
        }

        byte[] ip = new byte[4];
        buffer.get(ip);
        // Masking makes each byte unsigned; for example, byte -64 prints as 192.
        return String.format("%d.%d.%d.%d", ip[0] & 0xff, ip[1] & 0xff, ip[2] & 0xff, ip[3] & 0xff);
    }

    public static String readMac(ByteBuffer buffer) {
        if (buffer.remaining() < 6) {
            return "00:00:00:00:00:00";
        }
        String mac = "";
        // Writes six bytes as uppercase two-digit hex joined by colons; for example, 0x0A becomes
        // 0A.
        for(int i = 0; i< 6; i++) {
            if(i==5) {
                mac+= String.format("%02X",buffer.get() & 0xff);
            }else{
                mac+= String.format("%02X:",buffer.get() & 0xff);
            }
        }
        return mac;
    }

    public static String readVersion(ByteBuffer buffer){
        if(buffer.remaining() < 4)
            return "0.0";
        String versionCode = "";
        for(int i=0;i<4;i++){
            if(i==3){
                versionCode+=String.valueOf(buffer.get() & 0xff);
            }else {
                versionCode+=String.valueOf(buffer.get() & 0xff) + ".";
            }
        }
        return versionCode;
    }
}
