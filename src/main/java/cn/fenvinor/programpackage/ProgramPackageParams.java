/*
 * Constants for the package byte format: marker characters, head lengths, fixed offsets, content
 * type codes, minimum pixel sizes and move-effect codes. ProgramPackageHelper and TextPackageInfo
 * read their values from here.
 */
package cn.fenvinor.programpackage;

/**
 * hds
 */

public interface ProgramPackageParams {
    int SC_PARAMS_HEAD = 0x48;// H
    int SC_SCREEN_HEAD = 0x43;// C
    int SC_SCREEN_LENGTH = 0x09;//9

    int SC_PROGRAM_HEAD = 0x50;// P
    int SC_PROGRAM_HEAD_LENGTH = 0x1A;// 26
    /**
     * Written as a 4-byte field in the screen head by ProgramPackageHelper.
     */
    int SC_PRAY_LENGTH = -1;
    int SC_PARAMS_NUMBER_0 = 0x00;//0
    int SC_PARAMS_NUMBER_1 = 0x01;//1
    int SC_PARAMS_NUMBER_2 = 0x02;//2
    int SC_PARAMS_NUMBER_3 = 0x03;//3
    int SC_PARAMS_NUMBER_4 = 0x04;//4
    int SC_PARAMS_NUMBER_ff = 0xff;//255

    int SC_AREA_BORDER_OFFSET = 0x15; //21
    int SC_AREA_BACKGROUND_OFFSET = 0x11; //17
    int SC_AREA_HEAD = 0x41;// A
    int SC_AREA_HEAD_LENGTH = 0x19;
    /**
     * Written as the 2-byte content length at the start of a text content block.
     */
    int SC_AREA_CONTENT_HEAD_LENGTH = 0x13;
    int SC_BACKGROUND_HAED_LENGTH = 0x0A;// 10
    int SC_BORDER_HEAD_LENGTH = 0x08;// 8

    int SC_LAST_PAGE_OFFSET = 0x09; //9
    int SC_CONTENT_HEAD_LENGTH = 0x0B; //11
    int SC_CONTENT_OFFSET = 0x0B; //11
    int SC_CLOCK_BACKGROUND_OFFSET = 0x49; //73
    int SC_CHINESE_DATA_OFFSET = 0x45; //69
    int SC_NUMERIC_DATA_OFFSET = 0x41; //65
    int SC_AMPM_DATA_OFFSET = 0x31; //49
    int SC_MONTH_DATA_OFFSET = 0x23; //35
    int SC_WEEK_DATA_OFFSET = 0x29; //41
    int SC_CONTENT_TYPE_TEXT = 0x30; //48
    int SC_CONTENT_TYPE_CLOCK = 0x32; //50

    int SC_MIN_PICTURE_PIXEL = 32;//32
    int SC_MIN_CLOCK_PIXEL = 8;//8

    /**
     * TextPackageInfo compares a text's effect code with these two values to choose reDrawVImage
     * over reDrawImage.
     */
    int SC_MOVE_LEFT = 0xca;//move left
    int SC_MOVE_RIGHT = 0xcb;//move right

}
