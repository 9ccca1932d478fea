/*
 * Extends the image effect animator with a clean effect type. The type starts at zero and is only
 * stored and returned here. Timing and frame rendering come from the base class.
 */
package cn.fenvinor.simplifycolorprogram.view.animation;

import cn.fenvinor.simplifycolorprogram.view.ImageEffectView;
import cn.fenvinor.simplifycolorprogram.view.basic.EffectViewAnimator;

public class CleanEffectViewAnimator extends EffectViewAnimator {
    /**
     * The value is an opaque code. Nothing in this class checks or interprets it.
     */
    private int cleanEffectsType;

    public CleanEffectViewAnimator(ImageEffectView view) {
        super(view);
        cleanEffectsType = 0;
    }

    public int getCleanEffectsType() {
        return (cleanEffectsType);
    }

    public void setCleanEffectsType(int effectType) {
        cleanEffectsType = effectType;
    }
}
