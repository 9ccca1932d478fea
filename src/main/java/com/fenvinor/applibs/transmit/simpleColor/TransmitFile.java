/*
 * Sends a file to a device over one TCP connection in three stages, each waiting for a reply.
 * First comes a start packet with a random 16-bit transfer id and the packet count, then data
 * packets numbered from 0 with up to 1000 bytes each, then an end packet. FilePacketHelper builds
 * the packets and reads the file sequentially, so data packets must be built in increasing order.
 * Failures are logged and posted to the Handler, and run closes the socket and the file stream
 * whenever they were opened.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import android.os.Handler;
import android.util.Log;

import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.service.IParamsSyncByNet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Random;

/**
 * 传输文件到单色屏(适用于商显单色屏)
 */

public class TransmitFile implements Runnable {
    private static final String LOG_TAG = "TransmitFile";

    private OutputStream mOutputStream;
    private InputStream mInputStream;
    /**
     * Shared by every reply read; each read overwrites the bytes of the previous reply.
     */
    private byte[] mInputBuffer = new byte[1500];

    private FilePacketHelper mFilePacketHelper;
    private final IParamsSyncByNet mNetTransmit;
    private final File mFile;
    private final Handler mHandler;

    public TransmitFile(IParamsSyncByNet netTransmit, String file, Handler handler) {
        mNetTransmit = netTransmit;
        mFile = new File(file);
        mHandler = handler;
    }

    public void run() {
        Socket tcp = null;

        try {
            // The helper opens the file before connecting, so a missing file throws
            // FileNotFoundException and is reported as FileNotFound without any network traffic.
            mFilePacketHelper = new FilePacketHelper(mFile);

            tcp = new Socket(InetAddress.getByName(mNetTransmit.getIPAddress()), mNetTransmit.getPort());
            // A device that never replies ends the reads below after 2000 ms.
            tcp.setSoTimeout(2000);
            mOutputStream = tcp.getOutputStream();
            mInputStream = tcp.getInputStream();

            transmitStart();

            tcp.close();
        } catch (IOException e) {
            Log.w(LOG_TAG, e.toString());
            // The handler is told as TransmitCmd tells it: the state in what, the exception text in
            // obj.
            if (mHandler != null) {
                TransmitState state = e instanceof FileNotFoundException ? TransmitState.FileNotFound : TransmitState.SOCKET_ERROR;
                mHandler.sendMessage(mHandler.obtainMessage(state.getIntValue(), e.toString()));
            }
        } finally {
            try {
                if (tcp != null) {
                    tcp.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (mFilePacketHelper != null) {
                    mFilePacketHelper.mFileInputStream.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    private void transmitStart() throws IOException {
        int readBytes;
        Reply reply;

        mOutputStream.write(mFilePacketHelper.FileStartPacket().getData());
        mOutputStream.flush();

        // This read is bounded by the 2000 ms socket timeout; a timeout throws an IOException that
        // run reports as SOCKET_ERROR.
        readBytes = mInputStream.read(mInputBuffer);
        reply = new Reply(mInputBuffer, readBytes);
        if (reply.isSuccess()) {
            // 发送下一包数据
            transmitNext(0); // packet number=0
        } else if (mHandler != null) {
            // A refusal is posted as TransmitCmd posts it, with the reply state in arg1.
            mHandler.sendMessage(mHandler.obtainMessage(TransmitState.REPLY_ERROR.getIntValue(), reply.getReplyState().getIntValue(), 0));
        }
    }

    /**
     * Calls itself once per acknowledged packet, so the recursion depth equals the packet count: a
     * 2500-byte file sends packets 0, 1 and 2, then transmitEnd.
     */
    private void transmitNext(int packetNumber) throws IOException {
        int readBytes;
        Reply reply;
        int nextPNumber;

        mOutputStream.write(mFilePacketHelper.FileDataPacket(packetNumber).getData());
        mOutputStream.flush();

        readBytes = mInputStream.read(mInputBuffer);
        reply = new Reply(mInputBuffer, readBytes);

        // A failed reply stops the transfer without sending the end packet, and is posted to the
        // handler.
        if (reply.isSuccess()) {
            nextPNumber = packetNumber+1;
            // Packet numbers run from 0 to count minus 1; an empty file has count 0, yet packet 0
            // is still sent with no content before the end packet.
            if (nextPNumber >= mFilePacketHelper.getPacketCount()) {
                // 文件发送结束
                transmitEnd();
            } else {
                // 发送下一包
                transmitNext(nextPNumber);
            }
        } else if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(TransmitState.REPLY_ERROR.getIntValue(), reply.getReplyState().getIntValue(), 0));
        }
    }

    private void transmitEnd() throws IOException {
        int readBytes;
        Reply reply;

        mOutputStream.write(mFilePacketHelper.FileEndPacket().getData());
        mOutputStream.flush();

        readBytes = mInputStream.read(mInputBuffer);
        // Waits for the device's reply to the end packet, or for the timeout, before run closes
        // the socket.
        reply = new Reply(mInputBuffer, readBytes);
    }

    class FilePacketHelper {
        // 最大数据区长度
        private static final int FILE_PACKET_SIZE = 1000;

        private int mUuid;
        private int mFileSize;
        private int mPacketCount;
        private FileInputStream mFileInputStream;

        public FilePacketHelper(File file) throws FileNotFoundException {
            mFileInputStream = new FileInputStream(file);

            mFileSize = (int) file.length();
            // Ceiling division: 2500 bytes give 2 full packets plus 1 for the 500-byte rest, 3 in
            // all, while 2000 bytes give exactly 2.
            mPacketCount = mFileSize / FILE_PACKET_SIZE;
            if (mFileSize % FILE_PACKET_SIZE > 0) {
                mPacketCount++;
            }

            // 每个文件发送前都需要重新生成一个UUID
            Random random = new Random();
            // Masking keeps the low 16 bits, 0 to 65535, which the packets send as two bytes, high
            // byte first.
            mUuid = random.nextInt() & 0xffff;
        }

        private int getUuid() {
            return mUuid;
        }

        private int getPacketCount() {
            return mPacketCount;
        }

        public Packet FileStartPacket() {
            // After the leading 5, the id and the packet count each take two bytes, high byte
            // first.
            byte[] startFile = new byte[] {5, (byte)(mUuid >> 8), (byte)(mUuid & 0xff), (byte)(mPacketCount >> 8), (byte)(mPacketCount & 0xff)};
            return new Packet(Command.FILE_START, startFile);
        }

        public Packet FileDataPacket(int packetNumber) throws IOException {
            byte[] header = new byte[] {5, (byte) (mUuid >> 8), (byte) (mUuid & 0xff), (byte) (packetNumber >> 8), (byte) (packetNumber & 0xff)};
            int fileContentSize;

            // For a 2500-byte file, packet 1 passes 2500 > 2000 and carries 1000 bytes; packet 2
            // fails 2500 > 3000 and carries 2500 - 2000 = 500.
            if (mFileSize > FILE_PACKET_SIZE * (packetNumber+1)) {
                // 1000 bytes
                fileContentSize = FILE_PACKET_SIZE;
            } else {
                // 剩余字节
                fileContentSize = mFileSize - packetNumber * FILE_PACKET_SIZE;
            }
            byte[] fileContent = new byte[fileContentSize];
            ByteBuffer buffer = ByteBuffer.wrap(fileContent);
            // The channel shares the stream's position, so each call continues where the previous
            // packet stopped; the packet number only sizes the content and is not used to seek.
            mFileInputStream.getChannel().read(buffer);
            // flip sets the limit to the bytes read and the position to 0, so the put below copies
            // exactly those bytes.
            buffer.flip();

            // header followed by the file content
            ByteBuffer byteBuffer = ByteBuffer.allocate(header.length + fileContentSize);
            byteBuffer.put(header);
            byteBuffer.put(buffer);

            return new Packet(Command.FILE_DATA, byteBuffer.array());
        }

        public Packet FileEndPacket() {
            byte[] endFile = new byte[] {3, (byte)(mUuid >> 8), (byte)(mUuid & 0xff)};
            return new Packet(Command.FILE_END, endFile);
        }
    }
}
