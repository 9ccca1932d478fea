/*
 * A Runnable whose run does nothing; ReadFile stores the given output stream in mOut and sends a
 * six-byte open-file packet through sendPacket, returning false if that write throws an
 * IOException.
 */
package com.fenvinor.applibs.transmit.fullColor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BaseTask implements Runnable {
    private InputStream mIn;
    private OutputStream mOut;

    public void run() {

    }
    /**
     * 从设备读取
     */
    protected boolean ReadFile(InputStream in,OutputStream out) {
        final byte[] OPEN_FILE_PKT = {6,0,23,0,0,0};
        final byte[] READ_DATA_PKT = {8,0,26,0,0,0,0,0};
        final byte[] CLOSE_FILE_PKT = {4,0,27,0};

        boolean isFinish = false;
        mOut = out;
        try {
            sendPacket(OPEN_FILE_PKT);

            while (!isFinish) {
            }
        } catch (IOException e) {
            return false;
        }

        return false;

    }

    /**
     * Writes and flushes through mOut, which ReadFile must have set first.
     */
    protected void sendPacket(byte[] buffer) throws IOException {
        mOut.write(buffer);
        mOut.flush();
    }

}
