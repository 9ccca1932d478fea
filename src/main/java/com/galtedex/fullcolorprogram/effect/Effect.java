/*
 * A base animator for effects that holds only a weak reference to the EffectView it drives and
 * registers itself for its own frame updates. It sets its duration from the chosen speed and the
 * width of the view's parent Area, and subclasses add the effect type.
 */
package com.galtedex.fullcolorprogram.effect;

import android.animation.ValueAnimator;

import com.galtedex.fullcolorprogram.view.widget.EffectView;
import com.galtedex.fullcolorprogram.model.Area;

import java.lang.ref.WeakReference;

public abstract class Effect extends ValueAnimator implements
		ValueAnimator.AnimatorUpdateListener {

	public static final int FRAME_TIME = 30;

	protected WeakReference<EffectView> mView;

	private EffectSpeed speed;

	public Effect(EffectView view) {
		mView = new WeakReference<EffectView>(view);
		addUpdateListener(this);
	}

	/**
	 * Switching to a different view cancels a started animation first, so no more frames go to the
	 * old view; passing null clears the reference.
	 */
	public void setView(EffectView view) {
		EffectView v = getView();
		if (v != view) {
			if (isStarted()) {
				cancel();
			}
			mView = view == null ? null : new WeakReference<EffectView>(view);
		}
	}

	public EffectView getView() {
		return mView == null ? null : mView.get();
	}

	public EffectSpeed getSpeed() {
		return speed;
	}

	public void setSpeed(EffectSpeed speed) {
		this.speed = speed;
		EffectView view = getView();
		if (null != view) {
			Area area = (Area)view.getModel().getParent();
			if (null != area) {
				// Duration in milliseconds is width × speed × 33, so width 64 at SPEED_1_2 gives
				// 64 × 0.5 × 33 = 1056. With no view or no parent Area, only the speed is stored.
				long duration = (long)(area.getWidth() * speed.getSpeed() * 33.0F);
				setDuration(duration);
			}
		}
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {

	}
}
