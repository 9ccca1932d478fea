/*
 * Holds five fixed byte sequences as public static arrays.
 */
package com.fenvinor.applibs.data;

public class PacketConstants {
    /**
     * The final modifier fixes only the array reference, so any caller writing into one of these
     * arrays changes it for every other user.
     */
    public final static byte[] commandA = new byte[] {
            0x00, 0x00, (byte) 0x20, 0x00, 0x00
    };

    public final static byte[] commandB = new byte[] {
            0x00, 0x00, (byte) 0x40, 0x00, 0x00
    };

    public final static byte[] commandC = new byte[] {
            (byte) 0xff, 0x0f, 0x00, 0x00, (byte) 0xf1, 0x02, 0x00
    };

    public final static byte[] commandD = new byte[] {
            0x00, 0x00, 0x00, 0x20, 0x00
    };

    public final static byte[] commandE = new byte[] {
        0x00, 0x07, (byte) 0xff, 0x2d, (byte) 0xec, (byte) 0xa9, 0x61
    };
}
