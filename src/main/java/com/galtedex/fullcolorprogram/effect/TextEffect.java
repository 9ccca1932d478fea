/*
 * An Effect animator carrying one of the two continuous-scroll TextEffectType values, null until
 * setType is called.
 */
package com.galtedex.fullcolorprogram.effect;

import com.galtedex.fullcolorprogram.view.widget.EffectView;

public class TextEffect extends Effect{
	
	private TextEffectType type;

	public TextEffect(EffectView view) {
		super(view);
	}

	public TextEffectType getType() {
		return type;
	}

	public void setType(TextEffectType type) {
		this.type = type;
	}
	

}
