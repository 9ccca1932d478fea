package com.fenvinor.applibs.entity.enumeration;

/**
 * Turning a card's screen on or off.
 */
public enum ScreenSwitch {
    ON,
    OFF
}
