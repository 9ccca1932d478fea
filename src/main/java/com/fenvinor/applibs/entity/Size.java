/*
 * Immutable width and height pair with value equality.
 */
package com.fenvinor.applibs.entity;

import java.io.Serializable;

public final class Size implements Serializable {
    private final int width;
    private final int height;

    public Size(int w, int h) {
        width = w;
        height = h;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) return false;
        if (this == obj) return true;
        if (obj instanceof Size) {
            Size rhs = (Size) obj;
            return width == rhs.width && height == rhs.height;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Example: Size(128, 64) hashes to 31*128+64 = 4032, and equal sizes hash alike.
        return 31 * width + height;
    }

    @Override
    public String toString() {
        // Example: Size(128, 64) prints as "128 * 64".
        return width + " * " + height;
    }
}
