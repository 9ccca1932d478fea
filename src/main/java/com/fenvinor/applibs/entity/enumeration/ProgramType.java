/*
 * Maps a product name to a ProgramType by exact, case-sensitive match, returning Unsupported for
 * null or any other name.
 */
package com.fenvinor.applibs.entity.enumeration;

public enum ProgramType {
    Cx,
    Dx,
    A60x,
    Cxi,
    AX0,
    Dx0,
    Cx0,
    Lx0,
    Unsupported,
    ;

    public static ProgramType getTypeOf(String productName) {
        // A switch on a null String throws NullPointerException, so null is caught first.
        if (productName == null) return Unsupported;

        switch (productName) {
            case "Cx":
                return Cx;
            case "Dx":
                return Dx;
            case "A60x":
                return A60x;
            case "Cxi":
                return Cxi;
            case "AX0":
                return AX0;
            case "Dx0":
                return Dx0;
            case "Cx0":
                return Cx0;
            case "Lx0":
                return Lx0;
            default:
                return Unsupported;
        }
    }
}
