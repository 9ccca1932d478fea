/*
 * Lists three border effects, each with a string value and a string resource id for its label.
 * toBorderEffect maps a stored integer back to a constant by declaration order, so reordering the
 * constants changes what stored numbers mean.
 */
package com.galtedex.fullcolorprogram.xml.project;

import com.galtedex.fullcolorprogram.R;

/**
 * 边框特效类型
 */
public enum BorderEffect {
    /**滚动.*/
    ROTATE("rotate", R.string.effect_border_rotate),
    /**闪烁.*/
    TWINKLE("twinkle", R.string.effect_border_twinkle),
    /**静态.*/
    STATIC("static", R.string.effect_border_static);
    
    String value;
    int resId;
    private BorderEffect(String value, int resId){
        this.value = value;
        this.resId = resId;
    }
    
    public String getValue() {
        return value;
    }
    
    public int getResId() {
        return resId;
    }
    
    /**
     * Matches by ordinal: 2 gives STATIC, and any number with no constant, such as 5 or -1, falls
     * back to ROTATE.
     */
    public static BorderEffect toBorderEffect(int value) {
        for(BorderEffect be : BorderEffect.values()) {
            if(value == be.ordinal()) {
                return be;
            }
        }
        return BorderEffect.ROTATE;
    }
}
