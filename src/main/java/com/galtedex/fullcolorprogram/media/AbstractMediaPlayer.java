/*
 * Holds the prepared, completion and error callbacks for IMediaPlayer implementations, so
 * subclasses only supply playback. Each setter replaces the single stored listener, and each
 * getter returns it, null until set; the fields are package-private, so same-package subclasses
 * may read them directly.
 */
package com.galtedex.fullcolorprogram.media;

public abstract class AbstractMediaPlayer implements IMediaPlayer{
	/**
     * 准备完成时回调
     */
    OnPreparedListener onPreparedListener;

    /**
     * 播放结束时回调.
     */
    OnCompletionListener onCompletionListener;

    /**
     * 播放出错时回调
     */
    OnErrorListener onErrorListener;
    
	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		onCompletionListener = listener;
		
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		onPreparedListener = listener;
		
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
		
	}
	
	public OnCompletionListener getOnCompletionListener() {
		return onCompletionListener;
	}
	
	public OnPreparedListener getOnPreparedListener() {
		return onPreparedListener;
	}
	
	public OnErrorListener getOnErrorListener() {
		return onErrorListener;
	}

}
