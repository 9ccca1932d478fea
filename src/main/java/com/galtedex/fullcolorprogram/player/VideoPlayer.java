package com.galtedex.fullcolorprogram.player;

import android.content.Context;
import android.net.Uri;
import android.view.Surface;

import com.galtedex.fullcolorprogram.view.widget.VideoAreaView;

import java.util.Map;

/**
 * Call setVideoArea, setSurface and setDataSource before open() or start(). AndroidVideoPlayer
 * ignores open() until both uri and surface are set.
 */
public interface VideoPlayer {
	/**
	 * Register a callback to be invoked when the media file is loaded and ready
	 * to go.
	 * 
	 * @param l
	 *            The callback that will be run when video prepared
	 */
	void setPreparedListener(OnPreparedListener l);

	/**
	 * Register a callback to be invoked when the end of a media file has been
	 * reached during playback.
	 * 
	 * @param l
	 *            The callback that will be run
	 */
	void setCompletionListener(OnCompletionListener l);

	/**
	 * Register a callback to be invoked when an error occurs during playback or
	 * setup.
	 * 
	 * @param l
	 *            The callback that will be run
	 */
	void setErrorListener(OnErrorListener l);

	/**
	 * msec is in milliseconds. Before preparation, AndroidVideoPlayer stores the position and
	 * seeks once prepared.
	 */
	void seekTo(int msec);

	
	void setVideoArea(VideoAreaView video);

	void setSurface(Surface surface);

	void setDataSource(Context context, Uri uri, Map<String, String> headers);

	/**
	 * false keeps a pending play request across the release, and true clears it.
	 */
	void release(boolean clearTargetState);

	void open();

	void start();

	void stop();

	/**
	 * AndroidVideoPlayer returns -1 before preparation ends.
	 */
	int getDuration();

	int getVideoWidth();

	int getVideoHeight();

	int getCurrentPosition();

	boolean isPlaying();

	/**
	 * Seek waiting for preparation, or 0 if none.
	 */
	int getPendingSeekPosition();

	Uri getUri();

	static interface OnPreparedListener {
		void onPrepared(VideoPlayer mp);
	}

	/**
	 * Interface definition for a callback to be invoked when playback of a
	 * media source has completed.
	 */
	static interface OnCompletionListener {

		/**
		 * Called when the end of a media source has been reached during
		 * playback.
		 * 
		 * @param mp
		 *            the player that reached the end of its media source
		 */
		void onCompletion(VideoPlayer mp);
	}

	/**
	 * Interface definition of a callback to be invoked when there has been an
	 * error during playback or setup.
	 * 
	 */
	static interface OnErrorListener {
		/**
		 * Called to indicate an error.
		 * 
		 * @param mp
		 *            the player the error pertains to
		 * @param what
		 *            the type of error that has occurred
		 * @param extra
		 *            an extra code, specific to the error. Typically
		 *            implementation dependant.
		 * @return True if the method handled the error, false if it didn't.
		 */
		boolean onError(VideoPlayer mp, int what, int extra);
	}
}
