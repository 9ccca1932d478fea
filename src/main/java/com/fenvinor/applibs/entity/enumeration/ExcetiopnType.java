package com.fenvinor.applibs.entity.enumeration;

/**
 * Where a recorded user exception came from.
 */
public enum ExcetiopnType {
    Local,
    Network
}
