/*
 * An Effect animator that holds the ShowEffectsType picked for it, null until setType is called;
 * timing and view handling come from Effect.
 */
package com.galtedex.fullcolorprogram.effect;

import com.galtedex.fullcolorprogram.view.widget.EffectView;

public class ShowEffect extends Effect {

	private static final String TAG = CleanEffect.class.getSimpleName();

	private ShowEffectsType type;

	public ShowEffect(EffectView view) {
		super(view);
	}

	public ShowEffectsType getType() {
		return type;
	}

	public void setType(ShowEffectsType type) {
		this.type = type;
	}
}
