package com.fenvinor.applibs.entity.enumeration;

/**
 * The kind of a card as the cloud server reports it in "Type"; kinds this app cannot manage are
 * Unsupported.
 */
public enum InetDeviceType {
    SimpleColor(0),
    FullColor(1),
    Unsupported(-1);

    private final int mIntValue;

    InetDeviceType(int value) {
        mIntValue = value;
    }

    public int getIntValue() {
        return mIntValue;
    }

    public static InetDeviceType mapIntToValue(int value) {
        for (InetDeviceType type : values()) {
            if (type.mIntValue == value) {
                return type;
            }
        }
        return Unsupported;
    }
}
