package com.galtedex.rtspserver.streaming.rtp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends payloads as RTP packets (RFC 3550, payload type 96, marker set on each frame's last
 * packet) to one UDP destination. Frames larger than one packet are cut into H.264 FU-A
 * fragments (RFC 6184).
 */
public class RtpSocket {
    public static final int MAX_PAYLOAD = 1400;
    private final DatagramSocket socket;
    private final InetAddress destination;
    private final int port;
    private final int ssrc;
    private int sequence;

    public RtpSocket(InetAddress destination, int port, int ssrc) throws IOException {
        this.socket = new DatagramSocket();
        this.destination = destination;
        this.port = port;
        this.ssrc = ssrc;
    }

    /** Sends one frame (one NAL unit for video) stamped with timestamp. */
    public void send(byte[] frame, long timestamp) throws IOException {
        if (frame.length <= MAX_PAYLOAD) {
            packet(frame, 0, frame.length, null, timestamp, true);
            return;
        }
        // FU-A: indicator keeps F/NRI with type 28, header keeps the NAL type with S/E bits.
        byte indicator = (byte) ((frame[0] & 0xE0) | 28);
        int type = frame[0] & 0x1F;
        for (int offset = 1; offset < frame.length; offset += MAX_PAYLOAD) {
            int length = Math.min(MAX_PAYLOAD, frame.length - offset);
            boolean last = offset + length >= frame.length;
            byte header = (byte) ((offset == 1 ? 0x80 : 0) | (last ? 0x40 : 0) | type);
            packet(frame, offset, length, new byte[]{indicator, header}, timestamp, last);
        }
    }

    private void packet(byte[] data, int offset, int length, byte[] prefix, long timestamp, boolean marker)
            throws IOException {
        int head = 12 + (prefix != null ? prefix.length : 0);
        byte[] buffer = new byte[head + length];
        buffer[0] = (byte) 0x80;
        buffer[1] = (byte) ((marker ? 0x80 : 0) | 96);
        buffer[2] = (byte) (sequence >> 8);
        buffer[3] = (byte) sequence;
        sequence = (sequence + 1) & 0xFFFF;
        for (int i = 0; i < 4; i++) {
            buffer[4 + i] = (byte) (timestamp >> (24 - 8 * i));
            buffer[8 + i] = (byte) (ssrc >> (24 - 8 * i));
        }
        if (prefix != null) {
            System.arraycopy(prefix, 0, buffer, 12, prefix.length);
        }
        System.arraycopy(data, offset, buffer, head, length);
        socket.send(new DatagramPacket(buffer, buffer.length, destination, port));
    }

    public int getLocalPort() {
        return socket.getLocalPort();
    }

    public void close() {
        socket.close();
    }
}
