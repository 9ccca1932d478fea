/*
 * Maps each command the transmit layer can send to a fixed integer protocol code, and maps a
 * received code back to its constant through fromCode.
 */
package com.fenvinor.applibs.transmit;

public enum CommandType {
    UNKNOWN(0xFF),

    SET_HARDWARE_PARAMETER(0x01),

    FILE_START(0x02),

    FILE_DATA(0x03),

    FILE_END(0x04),

    FIND_DEVICES(0x05),

    GET_HARDWARE_PARAMETER(0x06),

    SET_GUID(0x07),

    SET_CARD_NAME(0x08),

    GET_SCREEN_PARAMETER(0x09),

    SET_TIME_SWITCH(0x0E),

    SCREEN_TEST(0x0F),

    SET_IP_ADDRESS(0x10),

    SET_LISTEN_PORT(0x11),

    CLEAR_DATA(0x12),

    SET_SCREEN_PARAMETER(0x13),

    SET_TIME(0x14),

    SET_LUMINANCE(0x15),

    REBOOT(0x16),

    CHANGE_PROGRAM_INDEX(0x17),

    INIT_SEND_REAL_FILE(0x18),

    SEND_REAL_FILE(0x19),

    END_SEND_REAL_FILE(0x1A),

    GET_PARAMETERS(0x1B),

    SEND_SMART_SETTING(0x1D),

    SEND_SMART_HEAD(0x1E),

    SEND_SMART_DATA(0x1F),

    COUNTING_TIMING(0x24),

    SET_PLAY_MODE(0x26);

    private int code;

    /**
     * Scans values() in declaration order and returns the first constant whose code matches. Any
     * code not listed, such as 0x0A or 0x25, yields UNKNOWN rather than null or an exception.
     */
    public static CommandType fromCode(int code) {
        for (CommandType commandType : CommandType.values()) {
            if(code == commandType.getCode())
                return commandType;
        }
        return UNKNOWN;
    }

    CommandType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
