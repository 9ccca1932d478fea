package com.fenvinor.applibs.entity.enumeration;

/**
 * Polarity of a card's data or OE signal; the ordinal is the bit the card stores (1 = high).
 */
public enum DataProperty {
    LowPolarity,
    HighPolarity
}
