package com.fenvinor.applibs.entity.enumeration;

/**
 * The counter and timer keys of a single-colour card's remote control.
 */
public enum CountTimeType {
    COUNT_ADD,
    COUNT_SUBTRACT,
    COUNT_RESET,
    TIME_START,
    TIME_STOP,
    TIME_RESET
}
