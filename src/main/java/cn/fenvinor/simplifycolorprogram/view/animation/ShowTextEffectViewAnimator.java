/*
 * Text view counterpart of the show animator: it adds an integer show effect type to the text
 * effect animator. The constructor leaves the field at Java's default of zero.
 */
package cn.fenvinor.simplifycolorprogram.view.animation;

import cn.fenvinor.simplifycolorprogram.view.TextEffectView;
import cn.fenvinor.simplifycolorprogram.view.basic.TextEffectViewAnimator;

public class ShowTextEffectViewAnimator extends TextEffectViewAnimator {
    private int showEffectsType;

    public ShowTextEffectViewAnimator(TextEffectView view) {
        super(view);
    }

    public int getShowEffectsType() {
        return (showEffectsType);
    }

    public void setShowEffectsType(int effectType) {
        showEffectsType = effectType;
    }
}
