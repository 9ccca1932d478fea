/*
 * Lists three border types, each with a string value. toBorderType maps a stored integer back to a
 * constant by declaration order.
 */
package com.galtedex.fullcolorprogram.xml.project;

/**
 *  边框类型
 */
public enum BorderType {
    /** 花纹.*/
    MOTLEY("motley"),
    /**三色.*/
    TRICOLOR("tricolor"),
    /**纯色.*/
    PURITY("purity");
    
    String value;
    BorderType(String value){
        this.value = value;
    }
    
    public String getValue() {
        return value;
    }
    
    /**
     * Matches by ordinal: 1 gives TRICOLOR, and any number with no constant falls back to MOTLEY.
     */
    public static BorderType toBorderType(int value) {
        for(BorderType b : BorderType.values()) {
            if(value == b.ordinal()) {
                return b;
            }
        }
        return BorderType.MOTLEY;
    }
}
