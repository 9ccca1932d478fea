/*
 * Stores the three VideoPlayer callbacks that clients register; subclasses read them when player
 * events occur.
 */
package com.galtedex.fullcolorprogram.player;

public abstract class BasePlayer implements VideoPlayer {
	OnCompletionListener completionListener;
	OnPreparedListener preparedListener;
	/**
	 * Has no getter; AndroidVideoPlayer, in the same package, reads this field directly.
	 */
	OnErrorListener errorListener;

	@Override
	public void setCompletionListener(OnCompletionListener listener) {
		this.completionListener = listener;
	}

	@Override
	public void setPreparedListener(OnPreparedListener listener) {
		this.preparedListener = listener;
	}

	@Override
	public void setErrorListener(OnErrorListener listener) {
		this.errorListener = listener;
	}

	public OnCompletionListener getCompletionListener() {
		return completionListener;
	}

	public OnPreparedListener getPreparedListener() {
		return preparedListener;
	}
}
