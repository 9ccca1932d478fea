/*
 * Callbacks for the start, repeat, end and cancel of an Effect.
 */
package com.galtedex.fullcolorprogram.effect;

public interface EffectListener {
	
	void onEffectStart(Effect effect);

	void onEffectRepeat(Effect effect);

	void onEffectEnd(Effect effect);

	void onEffectCancel(Effect effect);
}
