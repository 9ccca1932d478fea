package com.fenvinor.applibs.entity.enumeration;

/**
 * Rotation of a full-colour card's screen, as the card reports it in degrees.
 */
public enum ScreenRotate {
    kZero_RT(0),
    k90_RT(90),
    k180_RT(180),
    k270_RT(270);

    private final int mDegrees;

    ScreenRotate(int degrees) {
        mDegrees = degrees;
    }

    /** Degrees other than 90, 180 and 270 give kZero_RT. */
    public static ScreenRotate mapInt(int degrees) {
        for (ScreenRotate value : values()) {
            if (value.mDegrees == degrees) {
                return value;
            }
        }
        return kZero_RT;
    }
}
