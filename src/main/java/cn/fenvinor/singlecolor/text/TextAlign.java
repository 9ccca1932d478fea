/*
 * Bit-flag alignment constants: horizontal values use the low byte and vertical values the second
 * byte, so one int carries both, separated by the masks.
 */
package cn.fenvinor.singlecolor.text;

public final class TextAlign {
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;
    public static final int ALIGN_CENTER = ALIGN_LEFT | ALIGN_RIGHT;
    public static final int ALIGN_TOP = 1 << 8;
    public static final int ALIGN_MIDDLE = 3 << 8;
    public static final int ALIGN_BOTTOM = 2 << 8;
    public static final int HORIZONTAL_MASK = 0xff;
    public static final int VERTICAL_MASK = 0xff00;

    private TextAlign() {
    }
}
