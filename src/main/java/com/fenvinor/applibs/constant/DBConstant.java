/*
 * Holds a single static constant, the database version number, as a compile-time value.
 */
package com.fenvinor.applibs.constant;

public class DBConstant {
    // 数据库版本
    public static final int VERSION = 6;
}
