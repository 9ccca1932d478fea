/*
 * Declares the same format constants as ProgramPackageParams with equal values, except for
 * SC_PRAY_LENGTH, which has no entry here. Interface fields are implicitly public, static and
 * final, so the explicit modifiers change nothing. ProgramPackageInfo reads the program head
 * markers, the head length and the zero filler from this set.
 */
package cn.fenvinor.programpackage;

public interface ProgramParams {
    public final static int SC_SCREEN_HEAD = 0x43;// C
    public final static int SC_SCREEN_LENGTH = 9;
    public final static int SC_PROGRAM_HEAD = 0x50;// P
    /**
     * Written as the 2-byte length field that follows the C and P markers in each program head.
     */
    public final static int SC_PROGRAM_HEAD_LENGTH = 26;
    public final static int SC_PARAMS_HEAD = 0x48;// H
    public final static int SC_AREA_HEAD = 0x41;// A
    public final static int SC_AREA_HEAD_LENGTH = 25;
    public final static int SC_AREA_CONTENT_HEAD_LENGTH = 19;
    public final static int SC_BACKGROUND_HAED_LENGTH = 10;// 10
    public final static int SC_AREA_BACKGROUND_OFFSET = 0x11; //17
    public final static int SC_AREA_BORDER_OFFSET = 0x15; //21

	public final static int SC_CONTENT_HEAD_LENGTH = 11;
    public final static int SC_LAST_PAGE_OFFSET = 9;
    public final static int SC_CONTENT_OFFSET = 11;

    public final static int SC_CLOCK_BACKGROUND_OFFSET = 73;
    public final static int SC_CHINESE_DATA_OFFSET = 69;
    public final static int SC_NUMERIC_DATA_OFFSET = 65;
    public final static int SC_AMPM_DATA_OFFSET = 49;
    public final static int SC_MONTH_DATA_OFFSET = 35;
    public final static int SC_WEEK_DATA_OFFSET = 41;


    public final static int SC_CONTENT_TYPE_TEXT = 48;
    public final static int SC_CONTENT_TYPE_CLOCK = 50;

    public final static int SC_BORDER_HEAD_LENGTH = 8;// 8

    /**
     * Used for the play-times byte, the reserved bytes, and the single byte that stands in for a
     * border block when no border is shown.
     */
    public final static int SC_PARAMS_NUMBER_0 = 0x00;//0
    public final static int SC_PARAMS_NUMBER_1 = 0x01;//1
    public final static int SC_PARAMS_NUMBER_2 = 0x02;//2
    /**
     * ProgramPackageInfo also uses this value as the loop count for three reserved bytes.
     */
    public final static int SC_PARAMS_NUMBER_3 = 0x03;//3
    public final static int SC_PARAMS_NUMBER_4 = 0x04;//4

    public final static int SC_PARAMS_NUMBER_ff = 0xff;//255

    public final static int SC_MIN_PICTURE_PIXEL = 0x20;//32

    public final static int SC_MIN_CLOCK_PIXEL = 0x08;//8


    public final static int SC_MOVE_LEFT = 0xca;//move left
    public final static int SC_MOVE_RIGHT = 0xcb;//move right

}
