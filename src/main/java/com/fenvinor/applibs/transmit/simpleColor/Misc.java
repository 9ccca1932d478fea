/*
 * Static helpers that decode device fields from ByteBuffers and encode or decode NUL-terminated
 * names and strings. The ByteBuffer readers consume fixed-width fields from the buffer's current
 * position.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

public class Misc {
    public static String parseMacAddress(ByteBuffer dis){
        String result = "";
        // Needs 8 bytes: six are printed as colon-separated upper-case hex, such as
        // 00:1A:2B:3C:4D:5E, and two more are skipped. With fewer than 8 remaining, it returns an
        // empty string without reading.
        if(dis.remaining()<8) return result;

        for (int i=0; i < 6; i++) {
            if(i==5){
                result = result + String.format("%02X",dis.get()& 0xFF);
            }
            else{
                result = result + String.format("%02X:",dis.get()& 0xFF);
            }
        }
        dis.getShort();//去掉多余的两个字节
        return result;
    }

    public static String parseIpAddress(ByteBuffer dis){
        String result = "";
        for(int i=0;i<4;i++){
            String item = String.format(i<3?".%d":"%d",dis.get()& 0xFF);
            result = item + result;
        }
        return result;
    }

    public static String parseName(ByteBuffer dis){
        StringBuilder builder = new StringBuilder();
        // This leaves the caller's buffer little-endian for later reads too. The field is always
        // 36 UTF-16 chars (72 bytes) and is consumed in full; the text stops at the first NUL.
        dis.order(ByteOrder.LITTLE_ENDIAN);
        boolean flag=false;
        for(int i=0;i<36;i++){
            char ch = dis.getChar();
            if (ch == 0) {
                flag = true;
            }
            if (!flag) {
                builder.append(ch);
            }
        }
        return builder.toString();
    }

    public static byte[] getNameBytes(String name){
        // Writes UTF-16LE chars followed by a two-byte zero terminator. The 1024-byte buffer holds
        // at most 511 chars; a longer name makes putChar throw BufferOverflowException.
        ByteBuffer dos = ByteBuffer.allocate(1024);
        dos.order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < name.length(); i++) {
            char b = name.charAt(i);
            dos.putChar(b);
        }
        dos.putChar((char) 0);

        byte[] nameBytes = new byte[dos.position()];
        System.arraycopy(dos.array(), 0, nameBytes, 0, dos.position());
        return nameBytes;
    }

    public static String parseString(byte[] data){
        int index=-1;
        for(int i=0;i<data.length;i++){
            if(data[i]==0){
                index = i;
                break;
            }
        }

        // The bytes before the first zero, or all bytes if there is none, are decoded with the
        // platform default charset.
        if(index<0) index = data.length;
        byte[] temp = new byte[index];
        System.arraycopy(data,0,temp,0,temp.length);
        return new String(temp, Charset.defaultCharset());
    }
}
