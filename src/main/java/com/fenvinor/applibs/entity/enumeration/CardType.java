package com.fenvinor.applibs.entity.enumeration;

/**
 * The two card families; the ordinal is what card files and lists store (0 single colour, 1 full
 * colour).
 */
public enum CardType {
    SIMPLE_COLOR,
    FULL_COLOR
}
