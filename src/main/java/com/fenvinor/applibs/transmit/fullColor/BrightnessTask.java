/*
 * Handles a little-endian request and reply exchange with a device in which every packet starts
 * with a two-byte length and a two-byte command code. receive answers a version reply by
 * requesting the brightness start, setting mNeedTick when the reply's four-byte field exceeds
 * 0x1000000. The inner ReadFile sends an open-file request and answers a successful open reply
 * with a read request. It collects read-reply bytes into a local buffer and sends close when a
 * length-5 reply carries a zero byte.
 */
package com.fenvinor.applibs.transmit.fullColor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class BrightnessTask implements Runnable {
    public static final byte[] GET_VERSION_PKT = new byte[] {8,0,11,0,0,0,0,1};
    static final short CMD_GET_VER = 11;
    static final short REP_GET_VER = 12;
    static final short REP_START_BRT= 48;//开始获取亮度返回值

    private static final byte[] START_BRT_PKT = new byte[] {4,0,47,0};

    private InputStream mInputStream;
    private OutputStream mOutputStream;

    private boolean mNeedTick = false;

    public void run() {

    }

    private void receive(ByteBuffer data) throws IOException {
        data.order(ByteOrder.LITTLE_ENDIAN);
        // remaining() is taken before getShort moves the position, so the length field must equal
        // the whole packet including itself, as START_BRT_PKT does with four bytes and length 4;
        // any other packet is dropped.
        if(data.remaining() != data.getShort()){ return; }

        switch (data.getShort()){
            case REP_GET_VER:
                int reserve =data.getInt();
                if(reserve > 0x1000000) {
                    mNeedTick = true;
                }
                send(START_BRT_PKT);
                break;
            case REP_START_BRT:
                reserve=data.getInt();
                break;
        }
    }

    private void send(byte[] data) throws IOException {
        mOutputStream.write(data);
        mOutputStream.flush();
    }

    public class ReadFile {
        private final byte[] OPEN_FILE_PKT = new byte[] {6,0,23,0,0,0};
        private final byte[] READ_DATA_PKT = new byte[] {8,0,26,0,0,0,0,0};
        private final byte[] CLOSE_FILE_PKT = new byte[] {4,0,27,0};
        private final short REP_OPEN_FILE = 24;
        private final short REP_READ_DATA = 25;
        private final short REP_CLOSE_FILE = 28;

        private final InputStream mInput;
        private final OutputStream mOutput;
        private final byte[] mBuf = new byte[1024*10];

        public ReadFile(InputStream in, OutputStream out) {
           mInput= in;
           mOutput =out;
        }

        public boolean run() {
            try {
                mOutput.write(OPEN_FILE_PKT);
            }catch (IOException e) {
                return false;
            }

            return true;
        }

        public void receive() throws IOException {
            ByteBuffer outBuf = ByteBuffer.allocate(1024*10);
            ByteBuffer inBuf = ByteBuffer.wrap(mBuf);
            inBuf.order(ByteOrder.LITTLE_ENDIAN);

            // One read is treated as one whole reply; end of stream returns without action, and
            // the limit keeps later gets within the bytes received.
            int len = mInput.read(mBuf);
            if (len < 0) {
                return;
            }
            inBuf.limit(len);
            int dataLen = inBuf.getShort();

            switch (inBuf.getShort()) {
                case REP_OPEN_FILE:
                    if(inBuf.getInt() == 0){
                        sendPacket(READ_DATA_PKT);
                    }
                    break;
                case REP_READ_DATA:
                    byte type;
                    // A reply length of 5 carries one byte after the header: zero sends the close
                    // request, and any other value is kept; any remaining bytes are then appended
                    // to outBuf as well.
                    if(dataLen == 5) {
                        type = inBuf.get();
                        if(type == 0x00) {
                            mOutput.write(CLOSE_FILE_PKT);
                        } else {
                            outBuf.put(type);
                        }
                    }
                    outBuf.put(inBuf);
                    break;
            }
        }

        private void sendPacket(byte[] data) throws IOException {
            mOutput.write(data);
            mOutput.flush();
        }

    }
}
