/*
 * Wraps an Android MediaPlayer behind the VideoPlayer contract, rendering to a Surface and
 * reporting video size to a VideoAreaView. Callers set the source, surface and area, then call
 * start, which opens and asynchronously prepares a new looping MediaPlayer when none is ready.
 * currentState tracks the real player, while targetState records what the caller asked for, so
 * onPrepared can begin playback and apply a seek requested earlier. Internal MediaPlayer callbacks
 * update both states and forward events to the listeners held by BasePlayer.
 */
package com.galtedex.fullcolorprogram.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.galtedex.fullcolorprogram.view.widget.VideoAreaView;

import java.io.IOException;
import java.util.Map;

public class AndroidVideoPlayer extends BasePlayer {
	// internal states
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	private Uri uri;
	private Map<String, String> headers;
	/**
	 * Seek requested before the player could seek; 0 means none, so a deferred seek to 0 is never
	 * replayed.
	 */
	private int pendingSeekPosition;
	private Context context;
	private VideoAreaView videoArea;
	/**
	 * Requested state; it survives release(false), so a start asked for before preparation is
	 * still honored.
	 */
	private int currentState = STATE_IDLE;
	private int targetState = STATE_IDLE;
	private Surface surface = null;
	private MediaPlayer mediaPlayer = null;
	/**
	 * 0 until the first open; afterwards every new MediaPlayer reuses this session id.
	 */
	private int audioSessionId;
	private MediaPlayer.OnInfoListener infoListener;
	/**
	 * Last reported buffering percent, reset to 0 each time open() builds a player.
	 */
	private int bufferPercent;

	// 检测视频尺寸变化
	MediaPlayer.OnVideoSizeChangedListener videoSizeListener = new MediaPlayer.OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			int videoWidth = mp.getVideoWidth();
			int videoHeight = mp.getVideoHeight();
			videoArea.setVideoWidth(videoWidth);
			videoArea.setVideoHeight(videoHeight);
			
			// Sizes are stored even when zero, but the texture view is laid out again only once
			// both are known.
			if (videoWidth != 0 && videoHeight != 0) {
				View view = videoArea.getVideoTextureView();
				view.requestLayout();
				view.invalidate();
			}
		}
	};

	// 检测准备完成事件
	MediaPlayer.OnPreparedListener internalPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			// Set before the seek below so that isInPlaybackState is true and seekTo acts at once
			// instead of storing the position again.
			currentState = STATE_PREPARED;
			
			if(getPreparedListener()!=null){
				getPreparedListener().onPrepared(AndroidVideoPlayer.this);
			}
			
			int videoWidth = mp.getVideoWidth();
			int videoHeight = mp.getVideoHeight();

			// 更新视频区域尺寸
			videoArea.setVideoWidth(videoWidth);
			videoArea.setVideoHeight(videoHeight);
			
			int seekToPosition = pendingSeekPosition;
			if (seekToPosition != 0) {
				seekTo(seekToPosition);
			}

			// True when start() was called during preparation, or when start() itself triggered
			// open().
			if (targetState == STATE_PLAYING) {
				start();
			}
		}
	};
	// 播放完成
	private MediaPlayer.OnCompletionListener internalCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			currentState = STATE_PLAYBACK_COMPLETED;
			targetState = STATE_PLAYBACK_COMPLETED;
			if(getCompletionListener()!=null){
				getCompletionListener().onCompletion(AndroidVideoPlayer.this);
			}
		}
	};

	private MediaPlayer.OnInfoListener internalInfoListener = new MediaPlayer.OnInfoListener() {
		public boolean onInfo(MediaPlayer mp, int arg1, int arg2) {
			if (infoListener != null) {
				infoListener.onInfo(mp, arg1, arg2);
			}
			return true;
		}
	};
	// 错误事件
	private MediaPlayer.OnErrorListener internalErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
			
			// Error in both states makes isInPlaybackState false, so seekTo only stores positions
			// and start() reopens the player instead of resuming.
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;

			/* If an error handler has been supplied, use it and finish. */
			if (errorListener != null) {
				if (errorListener.onError(AndroidVideoPlayer.this,framework_err, impl_err)) {
					return true;
				}
			}

			// Returning true tells MediaPlayer the error was handled, so it does not go on to call
			// the completion listener.
			return true;
		}
	};

	private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			bufferPercent = percent;
		}
	};

	public AndroidVideoPlayer(){
		currentState = STATE_IDLE;
		targetState = STATE_IDLE;
	}
	
	/**
	 * 需要前置条件 Uri 与 Surface 不为空
	 */
	public void open() {
		// Without a source or a surface, open() does nothing and leaves the states as they are.
		if (uri == null)
			return;
		if (surface == null)
			return;

		// Drops any previous player but keeps targetState, so a start request that led here still
		// plays after preparation.
		release(false);

		// 请求音频焦点
		AudioManager am = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
		am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
		try {
			mediaPlayer = new MediaPlayer();

			mediaPlayer.setLooping(true);

			// 1. 设置音频会话
			if (audioSessionId != 0) {
				mediaPlayer.setAudioSessionId(audioSessionId);
			} else {
				audioSessionId = mediaPlayer.getAudioSessionId();
			}

			// 设置事件监听
			mediaPlayer.setOnPreparedListener(internalPreparedListener);
			mediaPlayer.setOnVideoSizeChangedListener(videoSizeListener);
			mediaPlayer.setOnCompletionListener(internalCompletionListener);
			mediaPlayer.setOnErrorListener(internalErrorListener);
			mediaPlayer.setOnInfoListener(internalInfoListener);
			mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
			bufferPercent = 0;
			// 2. 设置URI
			mediaPlayer.setDataSource(context, uri, headers);

			// 3. 设置显示驱动
			mediaPlayer.setSurface(surface);

			// 4. 设置音频
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

			// 5. 设置播放时屏幕常亮
			mediaPlayer.setScreenOnWhilePlaying(true);

			// 6. 准备播放器
			
			try {
				mediaPlayer.prepareAsync();
				// Set only after prepareAsync returns; if it throws, currentState keeps its
				// previous value and no preparation is under way.
				currentState = STATE_PREPARING;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}

		} catch (IOException ex) {
			// In both catch branches, the half-built player stays in mediaPlayer and the internal
			// error handler marks the error and notifies the registered listener.
			Log.w("AndroidMediaPlayer", "Unable to open content: " + uri, ex);
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN,0);
		} catch (IllegalArgumentException ex) {
			Log.w("AndroidMediaPlayer", "Unable to open content: " + uri, ex);
			currentState = STATE_ERROR;
			targetState = STATE_ERROR;
			internalErrorListener.onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN,0);
		}
	}

	/**
	 * 释放播放器资源，释放媒体焦点
	 * 
	 * @param cleartargetstate 是否同时重置目标状态
	 */
	public void release(boolean cleartargetstate) {
		if (mediaPlayer != null) {
			// reset runs before release, and audio focus is abandoned only when a player existed.
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			currentState = STATE_IDLE;
			if (cleartargetstate) {
				targetState = STATE_IDLE;
			}
			// 释放媒体焦点
			AudioManager am = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
			am.abandonAudioFocus(null);
		}
	}

	/**
	 * 开始播放。设置目标状态为正在播放； 如果播放器不是已准备状态，则启动播放器准备；已准备状态下开始播放。
	 */
	public void start() {
		// Recorded first: if the player is still preparing, onPrepared will start it; otherwise,
		// without a prepared player, open() builds and prepares a new one.
		targetState = STATE_PLAYING;
		
		//开始播放
		if (isInPlaybackState()) { 
			// True for PREPARED, PLAYING and PLAYBACK_COMPLETED when a player exists.
			try {
				mediaPlayer.start();
				currentState = STATE_PLAYING;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		} else if (currentState != STATE_PREPARING) {
			// 播放器尚未准备完不可播放，故先准备播放器
			open();
		}
	}

	/**
	 * 停止播放。同时释放播放器资源。
	 */
	public void stop() {
		if (mediaPlayer != null) {
			try {
				// stop() throws if the player was never prepared; the exception is printed and the
				// release below still runs.
				mediaPlayer.stop();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
			mediaPlayer.release();
			mediaPlayer = null;
			// Unlike release(false), stop clears targetState too, so a later preparation will not
			// start on its own.
			currentState = STATE_IDLE;
			targetState = STATE_IDLE;

			AudioManager am = (AudioManager) context.getSystemService(context.AUDIO_SERVICE);
			am.abandonAudioFocus(null);
		}
	}

	@Override
	public int getDuration() {
		if (isInPlaybackState()) {
			return mediaPlayer.getDuration();
		}
		return -1;
	}

	@Override
	public int getVideoWidth() {
		return mediaPlayer.getVideoWidth();
	}

	@Override
	public int getVideoHeight() {
		return mediaPlayer.getVideoHeight();
	}

	@Override
	public int getCurrentPosition() {
		if (mediaPlayer==null) {
			return 0;
		}
		return mediaPlayer.getCurrentPosition();
	}

	public void seekTo(int msec) {
		if (isInPlaybackState()) {
			try {
				mediaPlayer.seekTo(msec);
				// A position handed straight to the player clears any stored seek.
				pendingSeekPosition = 0;
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		} else {
			// Deferred: onPrepared replays it, and a later setDataSource resets it to 0.
			pendingSeekPosition = msec;
		}
	}

	@Override
	public boolean isPlaying() {
		return mediaPlayer!=null&&mediaPlayer.isPlaying();
	}

	private boolean isInPlaybackState() {
		// In IDLE, PREPARING and ERROR, seeking and starting are deferred.
		return (mediaPlayer != null && currentState != STATE_IDLE && currentState != STATE_PREPARING
				&& currentState != STATE_ERROR);
	}

	@Override
	public int getPendingSeekPosition() {
		return pendingSeekPosition;
	}

	@Override
	public Uri getUri() {
		return uri;
	}

	@Override
	public void setVideoArea(VideoAreaView videoArea) {
		this.videoArea = videoArea;
	}

	@Override
	public void setSurface(Surface surface) {
		this.surface = surface;
	}

	@Override
	public void setDataSource(Context context, Uri uri,Map<String, String> headers) {
		this.context = context;
		this.uri = uri;
		this.headers = headers;
		
		// A new source drops any seek stored for the previous one.
		pendingSeekPosition = 0;
	}
}
