package com.galtedex.rtspserver.streaming;

import android.content.Context;
import android.view.SurfaceHolder;

import com.galtedex.rtspserver.streaming.audio.AudioStream;
import com.galtedex.rtspserver.streaming.video.H264Stream;
import com.galtedex.rtspserver.streaming.video.VideoQuality;

/**
 * The one builder of streaming sessions: the camera activity sets the preview surface, the
 * encoders (video 1 = H.264, audio 5 = AAC, 3 = AMR-NB, 0 = none) and the video quality; the
 * RTSP server builds each client's session from it.
 */
public class SessionBuilder {
    public static final int VIDEO_NONE = 0;
    public static final int VIDEO_H264 = 1;
    public static final int AUDIO_NONE = 0;
    public static final int AUDIO_AMRNB = AudioStream.AUDIO_AMRNB;
    public static final int AUDIO_AAC = AudioStream.AUDIO_AAC;

    private static SessionBuilder instance;

    private Context context;
    private SurfaceHolder surfaceHolder;
    private int videoEncoder = VIDEO_H264;
    private int audioEncoder = AUDIO_NONE;
    private VideoQuality videoQuality = new VideoQuality(640, 480, 15, 500000);

    protected SessionBuilder() {
    }

    public static synchronized SessionBuilder getInstance() {
        if (instance == null) {
            instance = new SessionBuilder();
        }
        return instance;
    }

    public SessionBuilder setContext(Context context) {
        this.context = context;
        return this;
    }

    public SessionBuilder setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        return this;
    }

    public SessionBuilder setVideoEncoder(int videoEncoder) {
        this.videoEncoder = videoEncoder;
        return this;
    }

    public SessionBuilder setAudioEncoder(int audioEncoder) {
        this.audioEncoder = audioEncoder;
        return this;
    }

    public SessionBuilder setVideoQuality(VideoQuality videoQuality) {
        this.videoQuality = videoQuality;
        return this;
    }

    public Context getContext() {
        return context;
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    public int getVideoEncoder() {
        return videoEncoder;
    }

    public int getAudioEncoder() {
        return audioEncoder;
    }

    public VideoQuality getVideoQuality() {
        return videoQuality;
    }

    /** A session with the given encoders and quality (0 fields of quality from this builder). */
    public Session build(int video, int audio, VideoQuality quality) {
        VideoQuality merged = VideoQuality.merge(quality, videoQuality);
        return new Session(video == VIDEO_H264 ? new H264Stream(merged, 0) : null,
                audio != AUDIO_NONE ? new AudioStream(audio, 1) : null);
    }

    /** A session as this builder is set. */
    public Session build() {
        return build(videoEncoder, audioEncoder, videoQuality);
    }
}
