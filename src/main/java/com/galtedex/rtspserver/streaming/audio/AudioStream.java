package com.galtedex.rtspserver.streaming.audio;

import com.galtedex.rtspserver.streaming.MediaStream;

/**
 * Stand-in for a device: the phone microphone and its AAC or AMR-NB encoder. It describes the
 * track in the SDP but has no sound to send, so no packets go out.
 */
public class AudioStream extends MediaStream {
    public static final int AUDIO_AMRNB = 3;
    public static final int AUDIO_AAC = 5;
    private final int encoder;
    private final int trackId;

    public AudioStream(int encoder, int trackId) {
        this.encoder = encoder;
        this.trackId = trackId;
        this.bitrate = encoder == AUDIO_AAC ? 32000 : 12200;
    }

    @Override
    protected String mediaDescription() {
        String map = encoder == AUDIO_AAC ? "a=rtpmap:96 mpeg4-generic/" + clockRate() + "/1\r\n"
                + "a=fmtp:96 streamtype=5;profile-level-id=15;mode=AAC-hbr;sizelength=13;indexlength=3;indexdeltalength=3\r\n"
                : "a=rtpmap:96 AMR/8000/1\r\na=fmtp:96 octet-align=1\r\n";
        return "m=audio 0 RTP/AVP 96\r\n" + map + "a=control:trackID=" + trackId + "\r\n";
    }

    @Override
    protected int clockRate() {
        return encoder == AUDIO_AAC ? 16000 : 8000;
    }

    @Override
    protected int frameRate() {
        return 50;
    }

    @Override
    protected byte[] nextFrame() {
        return null;
    }
}
