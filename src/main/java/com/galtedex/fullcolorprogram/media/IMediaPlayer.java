package com.galtedex.fullcolorprogram.media;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import com.galtedex.fullcolorprogram.view.widget.VideoAreaView;

import java.util.Map;

/**
 * Player contract used by the video areas. State changes are reported only through the three
 * listener interfaces declared here.
 */
public interface IMediaPlayer {
	/**
     * 准备完成时回调
     */
    public interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }

    /**
     * 播放结束时回调
     */
    public interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    /**
     * 播放出错时回调
     */
    public interface OnErrorListener {
        /**
         * what and extra carry the implementation's own error codes. The boolean result goes back
         * to the implementation that reported the error.
         */
        boolean OnError(IMediaPlayer mp, int what, int extra);
    }

    public void openVideo();
    
    void setVideoAreaView(VideoAreaView videoAreaView);
    
    public int getVideoWidth();
    
    public int getVideoHeight();
    
    public int getSeekWhenPrepared();
    
    void setSurface(Surface surface);
    /**
     * release the media player in any state
     * @param cleartargetstate
     */
    public void release(boolean cleartargetstate);

    /**
     * stop media player
     */
    public void stop();

    /**
     * msec is an offset from the start of the media, in milliseconds.
     */
    public void seekTo(int msec);

    /**
     *
     * @return 是否正在播放
     */
    public boolean isPlaying();

    /**
     * @return buffer percentage
     */
    public int getBufferPercentage();

    /**
     * @return 当前播放位置
     */
    public int getCurrentPosition();

    /**
     * pause  the video
     */
    public void pause();

    /**
     * 返回视频总时间
     */
    public int getDuration();

    /**
     * 开始播放
     */
    public void start();

    public void setVideoURI(Context context, Uri uri, Map<String, String> headers);

    /**
     *
     * @return videoURI
     */
    public Uri getDataSource();

    /**
     * 设置准备完成监听
     * @param listener
     */
    public void setOnPreparedListener(OnPreparedListener listener);

    /**
     * 设置播放完成监听.
     * @param listener
     */
    public void setOnCompletionListener(OnCompletionListener listener);

    /**
     * 设置播放错误监听器
     *
     * @param listener
     */
    public void setOnErrorListener(OnErrorListener listener);
}
