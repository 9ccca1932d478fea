/*
 * Declares the drawing step a view performs for a given Effect.
 */
package com.galtedex.fullcolorprogram.effect;

public interface IEffectView {
	
	void render(Effect effect);

}
