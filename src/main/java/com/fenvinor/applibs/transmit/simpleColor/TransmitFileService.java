/*
 * Sends a file to a card over UDP, one packet at a time, waiting for a reply before going on. The
 * sequence is a start packet carrying a random 16-bit id and the packet count, then numbered data
 * packets of up to 1000 file bytes, then an end packet. run opens the socket and the file and
 * drives transmitPackets. transmitPackets asks FilePacketHelper for the current packet's bytes and
 * advances or repositions the helper according to each reply. transmitPacket performs each send
 * and receive, lengthening the timeout on each retry. SingleColorSocket is marked busy for the
 * whole run, and progress and failure are posted to the caller's Handler.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.fenvinor.applibs.common.util.LogHelper;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.ResultCode;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

public class TransmitFileService {

    private static final String TAG = "TransmitFileService";

    /**
     * Each attempt's reply timeout is TIME_OUT_BASE plus TIME_OUT_PLUS times the retry index, in
     * milliseconds: 900, 1200, 1500, 1800 and 2100 for the five attempts.
     */
    private static final int TIME_OUT_BASE = 900;

    /**
     * Also limits how many times a packet is resent after checksum errors.
     */
    private static final int MAX_RETRY_COUNT = 5;

    private static final int NET_PORT = 6101;
    private static final int TIME_OUT_PLUS = 300;

    private final String mCardId;
    private final String mFilePath;
    private final String mIpAddress;
    private DatagramSocket mSocket;
    private Handler mHandler;
    /**
     * mSendPacketCount counts every send, including timeout retries, and mLostPacketCount counts
     * the sends that ended in an IOException; the log uses both to work out the lost rate.
     */
    private int mSendPacketCount;
    private int mLostPacketCount;
    private int mSystemBusyCount;
    /**
     * Holds the retry index of the latest transmitPacket attempt. transmitPackets reads it after a
     * system-busy reply to see whether that reply needed a resend.
     */
    private int mRetryCount;

    /**
     * Holds the last percentage posted to the Handler. It starts at 0, so 0% is never posted, and
     * run does not reset it.
     */
    private int mProgress = 0;

    /**
     * One receive buffer and packet are reused for every reply; each Reply is built from the data
     * array and the received length.
     */
    private byte[] mReceiveBuffer = new byte[1024];
    private DatagramPacket mReceivePacket = new DatagramPacket(mReceiveBuffer, mReceiveBuffer.length);

    public TransmitFileService(Card card, String filePath, Handler handler) {
        mIpAddress = card.getNetParams().getIpAddress();
        mCardId = card.getCardId();
        mFilePath = filePath;
        mHandler = handler;
    }

    /**
     * Returns a ResultMsg, and on failure also posts it through sendFailed. A file over 0x800000
     * bytes (8,388,608) is rejected before any packet is sent. On that path the finally block
     * still closes the socket and the file, but no log is written.
     */
    public ResultMsg run() {
        ResultMsg result = new ResultMsg(mCardId);

        mSendPacketCount = 0;
        mLostPacketCount = 0;
        mSystemBusyCount = 0;

        SingleColorSocket.setSocketBusy(true);

        FilePacketHelper packetHelper = null;
        // FileNotFoundException and SocketTimeoutException are both IOExceptions, so they are
        // caught ahead of IOException to keep their own states.
        try {
            mSocket = new DatagramSocket();

            packetHelper = new FilePacketHelper(mFilePath, mCardId);
            if (packetHelper.mFileSize > 0x800000) {
                result.setSuccess(false);
                result.setState(TransmitState.FileLengthExceedMax);
                sendFailed(result);
                // The busy flag is cleared here because this return skips the clearing that
                // follows the try.
                SingleColorSocket.setSocketBusy(false);
                return result;
            }

            Reply reply = transmitPackets(packetHelper);
            if (reply.isSuccess()) {
                result.setSuccess(true);
                result.setState(TransmitState.SUCCESS);
                result.setReplyState(ReplyState.SUCCESS);
            } else {
                result.setSuccess(false);
                result.setState(TransmitState.REPLY_ERROR);
                result.setReplyState(reply.getReplyState());
            }
        } catch (FileNotFoundException e) {
            result.setSuccess(false);
            result.setState(TransmitState.FileNotFound);
        } catch (SocketTimeoutException e) {
            result.setSuccess(false);
            result.setState(TransmitState.TIME_OUT);
        } catch (IOException e) {
            result.setSuccess(false);
            result.setState(TransmitState.SOCKET_ERROR);
        } finally {
            if (mSocket != null) {
                mSocket.close();
            }
            if (packetHelper != null) {
                try {
                    // The file opened by FilePacketHelper is closed whatever the outcome, and any
                    // close error is ignored.
                    packetHelper.mFile.close();
                } catch (IOException ignored) {
                }
            }
        }
        SingleColorSocket.setSocketBusy(false);
        printTransmitLog(result);
        if (!result.isSuccess()) {
            sendFailed(result);
        }
        return result;
    }

    private void printTransmitLog(ResultMsg result) {
        // If nothing was sent because the socket or the file failed to open, this is a float 0/0,
        // so the log shows NaN.
        float rate = (float) mLostPacketCount / (float) mSendPacketCount;

        String log = "Transmit file finish, state: " +
                result.getState() + ", reply state: " +
                result.getReplyState() + ", total send: " +
                mSendPacketCount + ", not respond: " +
                mLostPacketCount + ", lost rate: " +
                (rate * 100) + "%";

        LogHelper.writeTestLog(log);

        TransmitAnalysisTool.onFinish(result.isSuccess());
    }

    /**
     * A failure message carries arg1 -1 and the ResultMsg as obj. A progress message uses the same
     * what code but carries the card id and a percentage.
     */
    private void sendFailed(ResultMsg result) {
        Message msg = Message.obtain();
        msg.what = ResultCode.SimpleColorSendProgram.ordinal();
        msg.obj = result;
        msg.arg1 = -1;

        mHandler.sendMessage(msg);
    }

    private void sendProgress(int progress) {
        // Only a changed percentage is posted, so successive packets that round to the same value
        // produce one message.
        if (progress != mProgress) {
            mProgress = progress;
            Message msg = Message.obtain();
            msg.what = ResultCode.SimpleColorSendProgram.ordinal();
            msg.obj = mCardId;
            msg.arg1 = mProgress;

            mHandler.sendMessage(msg);
        }
    }

    /**
     * Loops until the end packet is acknowledged or an unrecoverable reply arrives, and returns
     * that reply. IOExceptions from transmitPacket, raised after its own timeout retries,
     * propagate to run. A null sendPacket means a fresh packet is built from the helper's current
     * state, while a non-null one resends the same bytes.
     */
    private Reply transmitPackets(FilePacketHelper packetHelper) throws IOException {
        DatagramPacket sendPacket = null;
        int checksumRetries = 0;

        while (true) {
            if (sendPacket == null) {
                byte[] fileBytes = packetHelper.getData();

                // The address is looked up each time a packet is built, and checksumRetries
                // restarts for each new packet.
                sendPacket = new DatagramPacket(fileBytes, fileBytes.length, InetAddress.getByName(mIpAddress), NET_PORT);
                checksumRetries = 0;
            }

            Reply reply = transmitPacket(sendPacket, 0);
            if (reply.isSuccess()) {
                // Progress is read before setNext, so it reflects the packet just acknowledged.
                // With 3 data packets: start gives 1/5 = 20%, data packet 0 gives 40%, packet 2
                // gives 80%, and the end packet 100%.
                sendProgress(packetHelper.getProgress());

                if (reply.getCommand() == Command.FILE_END) {
                    return reply;
                }

                packetHelper.setNext();
                sendPacket = null;
            } else {
                boolean break_flag = false;
                if (reply.getReplyState() == ReplyState.SERIAL_NUMBER_ERROR) {
                    // the card reports the packet number it expects next
                    int serial = -1;
                    try {
                        // The message is read as a signed little-endian short. A value above 32767
                        // comes out negative and, like a parse failure that leaves -1, ends the
                        // transfer.
                        ByteBuffer byteBuffer = reply.getMessage();
                        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        serial = byteBuffer.getShort();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A serial equal to the packet count is accepted and moves the helper straight
                    // to the end packet.
                    if (serial >= 0 && serial <= packetHelper.getPacketCount()) {
                        packetHelper.setPacketNumber(serial);
                        sendPacket = null;
                    } else {
                        break_flag = true;
                    }

                } else if (reply.getReplyState() == ReplyState.CHECKSUM_ERROR && checksumRetries++ < MAX_RETRY_COUNT) {
                    // The post-increment lets counts 0 to 4 through. A sixth checksum error on the
                    // same packet falls through to the final else and ends the transfer.
                    Log.d(TAG, "Transmit file, check sum error.");
                    // The same packet is resent after 100 ms, up to MAX_RETRY_COUNT times.
                    SystemClock.sleep(100);
                } else if (reply.getReplyState() == ReplyState.SYSTEM_BUSY) {
                    Log.d(TAG, "Transmit file, system busy.");
                    // A busy reply is tolerated once per run, and only for the start packet. If
                    // that reply arrived after at least one timeout resend, the helper moves on to
                    // data packet 0. Otherwise the thread sleeps 10 seconds and resends the start
                    // packet.
                    if (packetHelper.getState() == Command.FILE_START && mSystemBusyCount < 1) {
                        mSystemBusyCount++;

                        if (mRetryCount > 0) {
                            packetHelper.setNext();
                            sendPacket = null;
                        } else {
                            SystemClock.sleep(10000);
                        }
                    } else {
                        break_flag = true;
                    }
                } else {
                    break_flag = true;
                }

                if (break_flag) {
                    return reply;
                }
            }
        }
    }

    /**
     * Sends one datagram and blocks for one reply. Only a SocketTimeoutException is retried,
     * recursively with retryCount plus 1 and a timeout 300 ms longer, until five attempts have
     * timed out. After the fifth timeout, or on any other IOException, the exception is rethrown.
     */
    private Reply transmitPacket(DatagramPacket sendPacket, int retryCount) throws IOException {
        try {
            // Stored so that transmitPackets can tell which attempt produced the reply.
            mRetryCount = retryCount;
            mSendPacketCount++;
            TransmitAnalysisTool.onSendPacket();

            int timeOut = TIME_OUT_BASE + TIME_OUT_PLUS * retryCount;

            mSocket.setSoTimeout(timeOut);

            mSocket.send(sendPacket);

            mSocket.receive(mReceivePacket);

            return new Reply(mReceivePacket.getData(), mReceivePacket.getLength());
        } catch (IOException e) {
            mLostPacketCount++;
            TransmitAnalysisTool.onLostPacket();
            if (e instanceof SocketTimeoutException) {
                if (++retryCount < MAX_RETRY_COUNT) {
                    return transmitPacket(sendPacket, retryCount);
                }
            }
            throw e;
        }
    }

    /**
     * Tracks the current packet through mState and mPacketNumber and builds its bytes from the
     * open file. States run from FILE_START to FILE_DATA, numbers 0 to count−1, and then to
     * FILE_END. setNext advances the state, and setPacketNumber jumps it to a given number.
     */
    private static class FilePacketHelper {
        private final String mCardId;
        private static final int FILE_PACKET_SIZE = 1000;
        private final RandomAccessFile mFile;
        private final int mUuid;
        private final int mFileSize;
        private final int mPacketCount;
        /**
         * Holds the 5-byte header plus up to 1000 data bytes, with room to spare, and is reused
         * for every data packet.
         */
        private byte[] mBuffer = new byte[FILE_PACKET_SIZE + 500];
        private Command mState;
        private int mPacketNumber;

        public FilePacketHelper(String filePath, String cardId) throws IOException {
            mCardId = cardId;
            mFile = new RandomAccessFile(filePath, "r");
            mFileSize = (int) mFile.length();
            // Divides the file size by 1000, rounding up: a 2500-byte file gives 3 packets, the
            // last holding 500 bytes.
            mPacketCount = mFileSize % FILE_PACKET_SIZE > 0 ? mFileSize / FILE_PACKET_SIZE + 1 : mFileSize / FILE_PACKET_SIZE;
            // Masks a random int to 16 bits. It is sent high byte first in every packet of this
            // transfer.
            mUuid = new Random().nextInt() & 0xffff;
            mPacketNumber = 0;

            mState = Command.FILE_START;
        }

        public int getProgress() {
            int index;

            // The start packet counts as index 1 and the end packet as count+2, so the denominator
            // count+2 covers the start, all data packets and the end.
            switch (mState) {
                case FILE_START:
                    index = 1;
                    break;
                case FILE_END:
                    index = mPacketCount + 2;
                    break;
                default:
                    index = mPacketNumber + 2;
                    break;
            }

            float progress = (float) index / (mPacketCount + 2) * 100.0f;

            // Adding 0.5 before truncating rounds to the nearest percent.
            return (int) (progress + 0.5f);
        }

        public int getPacketCount() {
            return mPacketCount;
        }

        public void setPacketNumber(int number) {
            mPacketNumber = number;

            // A number at or past the packet count selects the end packet; a lower one resumes
            // data packets.
            if (mPacketNumber >= mPacketCount) {
                mState = Command.FILE_END;
            } else {
                mState = Command.FILE_DATA;
            }
        }

        public int getPacketNumber() {
            return mPacketNumber;
        }

        public Command getState() {
            return mState;
        }

        /**
         * Nothing changes in FILE_END. From FILE_START it moves to data packet 0 without checking
         * the count. For an empty file, getFileDataPacket then finds offset 0 at the end of the
         * file and builds an end packet instead.
         */
        public void setNext() {
            if (mState == Command.FILE_START) {
                mPacketNumber = 0;
                mState = Command.FILE_DATA;
            } else if (mState == Command.FILE_DATA) {
                mPacketNumber++;

                if (mPacketNumber >= mPacketCount) {
                    mState = Command.FILE_END;
                }
            }
        }

        public byte[] getData() throws IOException {
            byte[] bytes;

            switch (mState) {
                case FILE_START:
                    bytes = getFileStartPacket().getData();
                    break;
                case FILE_END:
                    bytes = getFileEndPacket().getData();
                    break;
                default:
                    bytes = getFileDataPacket(mPacketNumber).getData();
                    break;
            }

            return bytes;
        }

        private Packet getFileStartPacket() {
            // The start packet's parameters are a length byte of 5, the id high then low, and the
            // packet count high then low.
            byte[] bytes = new byte[]{5, (byte) (mUuid >> 8), (byte) (mUuid & 0xff),
                    (byte) (mPacketCount >> 8), (byte) (mPacketCount & 0xff)};

            return new Packet(Command.FILE_START, mCardId, bytes);
        }

        private Packet getFileDataPacket(int packetNumber) throws IOException {
            Packet packet;

            // For example, packet 2 of a 2500-byte file starts at offset 2000 and is trimmed to
            // 500 bytes.
            int offset = packetNumber * FILE_PACKET_SIZE;
            if (offset >= mFileSize) {
                packet = getFileEndPacket();
            } else {
                int dataSize = FILE_PACKET_SIZE;
                if (offset + dataSize > mFileSize) {
                    dataSize = mFileSize - offset;
                }

                // 5-byte header: parameter length, uuid, packet number
                mBuffer[0] = 5;
                mBuffer[1] = (byte) (mUuid >> 8);
                mBuffer[2] = (byte) (mUuid & 0xff);
                mBuffer[3] = (byte) (packetNumber >> 8);
                mBuffer[4] = (byte) (packetNumber & 0xff);

                mFile.seek(offset);
                mFile.read(mBuffer, 5, dataSize);

                // The Packet receives the shared buffer with a length of header plus data, so only
                // those bytes belong to it.
                packet = new Packet(Command.FILE_DATA, mCardId, mBuffer, dataSize + 5);
            }

            return packet;
        }

        private Packet getFileEndPacket() {
            // The end packet's parameters are a length byte of 3 and the two id bytes.
            byte[] bytes = new byte[]{3, (byte) (mUuid >> 8), (byte) (mUuid & 0xff)};

            return new Packet(Command.FILE_END, mCardId, bytes);
        }
    }
}
