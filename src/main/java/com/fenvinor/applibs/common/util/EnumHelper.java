package com.fenvinor.applibs.common.util;

/**
 * Enum constants from the ordinal or the name that files and messages store.
 */
public class EnumHelper {

    /** The constant at this ordinal, or null when there is none. */
    public static <T extends Enum<T>> T valueOf(Class<T> type, int ordinal) {
        T[] values = type.getEnumConstants();
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : null;
    }

    /** The constant of this name, or null when there is none. */
    public static <T extends Enum<T>> T valueOf(Class<T> type, String name) {
        for (T value : type.getEnumConstants()) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return null;
    }
}
