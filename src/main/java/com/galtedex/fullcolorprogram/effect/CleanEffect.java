/*
 * An Effect animator that also carries the CleanEffectType chosen for it; the type stays null
 * until setType is called.
 */
package com.galtedex.fullcolorprogram.effect;

import com.galtedex.fullcolorprogram.view.widget.EffectView;

public class CleanEffect extends Effect {

	private CleanEffectType type;

	public CleanEffect(EffectView view) {
		super(view);
	}

	public CleanEffectType getType() {
		return type;
	}

	public void setType(CleanEffectType type) {
		this.type = type;
	}
}
