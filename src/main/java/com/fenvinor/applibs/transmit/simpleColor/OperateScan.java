/*
 * Operation for the discovery broadcast: it always sends the same GET_PARAMETERS request bytes,
 * and parseReply checks a reply's success flag, command and length prefix. getName reads a
 * fixed-width wide-character field from a reply buffer.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import android.support.annotation.NonNull;

import com.fenvinor.applibs.service.IParams;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OperateScan extends Operate {
    private final static String LOG_TAG = OperateScan.class.getName();
    private static final Command CMD = Command.GET_PARAMETERS;
    /**
     * Matches the getCommandbytes framing: 0x00, then the total length 6, then four content bytes.
     */
    private static final byte[] mSendMessage = new byte[]{0x00,0x06,0x3f,0x20,0x06,0x09};
    public OperateScan() {
    }

    @Override
    public Packet getPacket() {
        return new Packet(CMD, mSendMessage);
    }

    @Override
    public IParams parseReply(@NonNull final Reply reply) {
        if (!reply.isSuccess()) return null; // 未成功不解析

        if (reply.getCommand() != CMD) return null; // 命令不同的不解析
        final ByteBuffer buffer = reply.getMessage();
        // Reads a big-endian short, so the declared length counts its own 2 bytes: a 10-byte
        // message declares 10 and leaves 8 remaining.
        int length = buffer.getShort();
        if (length != buffer.remaining() + 2) return null; // 长度不一致不解析

        return null;
    }

    /**
     * Switches the caller's buffer to little-endian. It always consumes 36 chars (72 bytes), stops
     * appending at the first NUL, but keeps reading past it so the position lands after the field.
     */
    private String getName(final ByteBuffer buffer) {
        final StringBuilder builder = new StringBuilder();
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        boolean finished = false;
        for (int i = 0; i < 36; i++) {
            final char c = buffer.getChar();
            if (c == '\0') finished = true;
            if (!finished) builder.append(c);
        }
        return builder.toString();
    }
}
