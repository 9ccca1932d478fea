/*
 * Keeps process-wide counters of transmit outcomes in static fields shared by every caller. Each
 * record method increments its counters while holding the class lock, so concurrent transmitters
 * do not lose counts. UdpTransmitter calls recordSend for each datagram, recordError for each
 * failed send or receive, and recordResult once per transmit.
 */
package com.fenvinor.applibs.transmit;

/**
 * Statistics for the command sending process.
 *
 **/
public class TransmitStats {

    private static int totalCount;
    private static int successCount;
    private static int failureCount;
    private static int sendCount;
    private static int errorCount;
    private static int timeoutCount;
    private static int retryCount;

    /**
     * Each call raises totalCount and exactly one of successCount or failureCount, so the total
     * equals their sum.
     */
    public static void recordResult(boolean success) {
        synchronized (TransmitStats.class) {
            totalCount++;
            if (success) {
                successCount++;
            } else {
                failureCount++;
            }
        }
    }

    public static void recordSend() {
        synchronized (TransmitStats.class) {
            sendCount++;
        }
    }

    public static void recordError() {
        synchronized (TransmitStats.class) {
            errorCount++;
        }
    }

    public static void recordTimeout() {
        synchronized (TransmitStats.class) {
            timeoutCount++;
        }
    }

    public static void recordRetry() {
        synchronized (TransmitStats.class) {
            retryCount++;
        }
    }
}
