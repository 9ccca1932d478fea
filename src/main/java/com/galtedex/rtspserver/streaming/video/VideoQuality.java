package com.galtedex.rtspserver.streaming.video;

/**
 * Resolution, frame rate and bit rate (bit/s) of the video stream.
 */
public class VideoQuality {
    public int resX;
    public int resY;
    public int framerate;
    public int bitrate;

    public VideoQuality(int resX, int resY, int framerate, int bitrate) {
        this.resX = resX;
        this.resY = resY;
        this.framerate = framerate;
        this.bitrate = bitrate;
    }

    /** wanted, with each field that is 0 taken from defaults. */
    public static VideoQuality merge(VideoQuality wanted, VideoQuality defaults) {
        return new VideoQuality(wanted.resX != 0 ? wanted.resX : defaults.resX,
                wanted.resY != 0 ? wanted.resY : defaults.resY,
                wanted.framerate != 0 ? wanted.framerate : defaults.framerate,
                wanted.bitrate != 0 ? wanted.bitrate : defaults.bitrate);
    }

    @Override
    public String toString() {
        return resX + "x" + resY + " " + framerate + "fps " + bitrate / 1000 + "kbps";
    }
}
