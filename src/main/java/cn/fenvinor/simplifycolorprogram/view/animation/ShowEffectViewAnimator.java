/*
 * Extends the image effect animator with a show effect type. The type starts at zero and is only
 * stored and returned here. Duration and per-frame rendering stay in the base class.
 */
package cn.fenvinor.simplifycolorprogram.view.animation;

import cn.fenvinor.simplifycolorprogram.view.ImageEffectView;
import cn.fenvinor.simplifycolorprogram.view.basic.EffectViewAnimator;

public class ShowEffectViewAnimator extends EffectViewAnimator {
    private int showEffectsType;

    public ShowEffectViewAnimator(ImageEffectView view) {
        super(view);
        showEffectsType = 0;
    }

    public int getShowEffectsType() {
        return (showEffectsType);
    }

    public void setShowEffectsType(int effectType) {
        showEffectsType = effectType;
    }
}
