package com.galtedex.rtspserver.streaming.video;

import com.galtedex.rtspserver.streaming.MediaStream;

/**
 * Stand-in for a device: the phone camera and its H.264 encoder, which this build cannot reach.
 * It gives no picture: each frame is one H.264 filler-data NAL unit (type 12) of the size the
 * configured bit rate allows, so the RTP side (packets, FU-A fragments, timestamps) runs as it
 * would with the camera.
 */
public class H264Stream extends MediaStream {
    private final VideoQuality quality;
    private final int trackId;

    public H264Stream(VideoQuality quality, int trackId) {
        this.quality = quality;
        this.trackId = trackId;
        this.bitrate = quality.bitrate;
    }

    public VideoQuality getVideoQuality() {
        return quality;
    }

    @Override
    protected String mediaDescription() {
        return "m=video 0 RTP/AVP 96\r\n"
                + "a=rtpmap:96 H264/90000\r\n"
                + "a=fmtp:96 packetization-mode=1;profile-level-id=42001e\r\n"
                + "a=framesize:96 " + quality.resX + "-" + quality.resY + "\r\n"
                + "a=control:trackID=" + trackId + "\r\n";
    }

    @Override
    protected int clockRate() {
        return 90000;
    }

    @Override
    protected int frameRate() {
        return quality.framerate;
    }

    @Override
    protected byte[] nextFrame() {
        byte[] nal = new byte[Math.max(2, quality.bitrate / 8 / Math.max(1, quality.framerate))];
        nal[0] = 12;
        java.util.Arrays.fill(nal, 1, nal.length, (byte) 0xFF);
        return nal;
    }
}
