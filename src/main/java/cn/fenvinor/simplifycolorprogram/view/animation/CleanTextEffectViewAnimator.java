/*
 * Text view counterpart of the clean animator: it adds an integer clean effect type on top of the
 * text effect animator's timing and rendering. The constructor leaves the field at Java's default
 * of zero.
 */
package cn.fenvinor.simplifycolorprogram.view.animation;

import cn.fenvinor.simplifycolorprogram.view.TextEffectView;
import cn.fenvinor.simplifycolorprogram.view.basic.TextEffectViewAnimator;

public class CleanTextEffectViewAnimator extends TextEffectViewAnimator {
    private int cleanEffectsType;

    public CleanTextEffectViewAnimator(TextEffectView view) {
        super(view);
    }

    public int getCleanEffectsType() {
        return (cleanEffectsType);
    }

    public void setCleanEffectsType(int effectType) {
        cleanEffectsType = effectType;
    }
}
