package com.fenvinor.applibs.entity.enumeration;

/**
 * State of a program on the cloud server, from its "Status" code (0 normal, 1 locked, 2 record).
 */
public enum ProgramStatus {
    Normal,
    Locked,
    Record;

    /** Unknown codes give Normal. */
    public static ProgramStatus getProgramStatus(int status) {
        return status > 0 && status < values().length ? values()[status] : Normal;
    }
}
