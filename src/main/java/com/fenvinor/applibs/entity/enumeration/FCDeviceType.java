/*
 * Lists device types, each carrying a sequential id from 0 to 20 in declaration order; the id is
 * package-visible.
 */
package com.fenvinor.applibs.entity.enumeration;

public enum FCDeviceType {
    A601(0),
    A602(1),
    A603(2),
    D3(3),
    C1i(4),
    C3i(5),
    D1(6),
    C30(7),
    A30(8),
    A10Plus(9),
    A30Plus(10),
    D30(11),
    D10(12),
    C10(13),
    D20(14),
    C30Plus(15),
    C10Plus(16),
    V10(17),
    A3(18),
    A3Plus(19),
    V02(20);
    int id;
    FCDeviceType(int id) {
        this.id = id;
    }
}
