/*
 * Two play modes, by count or by time, each tied to the string getValue returns.
 */
package com.galtedex.fullcolorprogram.xml.project;

public enum PlayType {
    COUNT("byCount"), TIME("byTime");

    String value;

    private PlayType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
    
}
