/*
 * Sends a settings payload to a device over UDP port 6101 as one head packet followed by numbered
 * data packets of up to 1000 bytes, and waits for a reply to each before moving on. run opens the
 * socket, loads the bytes from the file when none were given, drives transmitPackets, and turns
 * the last Reply or the exception into a ResultMsg. transmitPackets asks FilePacketHelper for the
 * bytes of the current step, then reacts to each reply by advancing, jumping to the packet number
 * the device asks for, restarting from the head, or resending. transmitPacket does one send and
 * receive, and resends after each timeout with the longer waits in sRepeatInterval.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import android.os.SystemClock;
import android.util.Log;

import com.fenvinor.applibs.firmware.FirmwareXmlParser;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TransmitSmartSettingsService {
    private static final int NET_PORT = 6101;
    private static final String TAG = "TransmitSmartSettingsSe";
    /**
     * Receive timeouts in milliseconds for successive attempts at one packet. There are ten, so a
     * packet that never gets a reply is dropped after 23000 ms of waiting in total. The array
     * length also caps checksum resends.
     */
    private static final int[] sRepeatInterval = new int[]{500, 500, 1000, 1000, 2000, 2000,3000,3000,5000,5000};

    private String mCardId;
    private File mFile;
    /**
     * Payload to send. When the object is built from a path, this stays null until run reads the
     * file, and the bytes read are kept for later runs.
     */
    private byte[] mData;
    private String mIpAddress;

    private DatagramSocket mSocket;
    /**
     * One receive buffer shared by every reply, so a datagram longer than 1024 bytes is cut to
     * fit.
     */
    private byte[] mReceiveBuffer = new byte[1024];
    private DatagramPacket mReceivePacket;
    /**
     * Number of SYSTEM_BUSY restarts in the current run. It is reset at the start of run and
     * capped at 3 in transmitPackets.
     */
    private int mSystemBusyTimes;

    public TransmitSmartSettingsService(String ip, String file, String cardId) {
        mIpAddress = ip;
        mFile = new File(file);
        mCardId = cardId;
        mReceivePacket = new DatagramPacket(mReceiveBuffer, mReceiveBuffer.length);
    }

    public TransmitSmartSettingsService(String ip, byte[] data, String cardId) {
        mIpAddress = ip;
        mData = data;
        mCardId = cardId;
        mReceivePacket = new DatagramPacket(mReceiveBuffer, mReceiveBuffer.length);
    }

    public ResultMsg run() {
        ResultMsg smsg = new ResultMsg();
        smsg.setArg2(1);

        mSystemBusyTimes = 0;
        // Raises the busy flag on SingleColorSocket for the length of the transfer. It is lowered
        // after the try block, once the socket has been closed.
        SingleColorSocket.setSocketBusy(true);

        try {
            mSocket = new DatagramSocket();

            if (mData == null) {
                mData = FirmwareXmlParser.readFileBytes(mFile.getAbsolutePath());
            }
            if (mData != null) {
                FilePacketHelper helper = new FilePacketHelper(mData, mCardId);
                Reply reply = transmitPackets(helper);
                if (reply.isSuccess()) {
                    smsg.setSuccess(true);
                    smsg.setState(TransmitState.SUCCESS);
                    smsg.setReplyState(ReplyState.SUCCESS);
                } else {
                    smsg.setSuccess(false);
                    smsg.setState(TransmitState.REPLY_ERROR);
                    smsg.setReplyState(reply.getReplyState());
                }
            } else {
                // A null result from the read is reported like a missing file, so both end as
                // TransmitState.FileNotFound.
                throw new FileNotFoundException();
            }

        } catch (FileNotFoundException ex) {
            smsg.setSuccess(false);
            smsg.setState(TransmitState.FileNotFound);

        } catch (SocketTimeoutException ex) {
            smsg.setSuccess(false);
            smsg.setState(TransmitState.TIME_OUT);

        } catch (Exception ex) {
            smsg.setSuccess(false);
            smsg.setState(TransmitState.UNKNOWN);

        } finally {
            if (mSocket != null) {
                mSocket.close();
            }
        }

        SingleColorSocket.setSocketBusy(false);

        // Reports the outcome to TransmitAnalysisTool, which has already received the per-packet
        // send and loss calls.
        TransmitAnalysisTool.onFinish(smsg.isSuccess());

        return smsg;

    }

    /**
     * Runs the head-then-data sequence until the last data packet is acknowledged or a reply ends
     * the transfer, then returns that final reply. A null packet means the helper's current state
     * must be turned into bytes again, while a kept packet is resent unchanged.
     */
    private Reply transmitPackets(FilePacketHelper helper) throws IOException {
        Reply reply;
        DatagramPacket packet = null;
        int checksumRetries = 0;
        while (true) {
            if (packet == null) {
                byte[] data = helper.getData();
                packet = new DatagramPacket(data, data.length, InetAddress.getByName(mIpAddress), NET_PORT);
                // Each newly built packet gets its own ten checksum resends.
                checksumRetries = 0;
            }

            reply = transmitPacket(packet, 0);

            if (reply.getCommand() == Command.SEND_SMART_HEAD) {
                if(reply.isSuccess()) {
                    helper.setNext();
                    packet = null;
                } else {
                    break;
                }

            } else if (reply.getCommand() == Command.SEND_SMART_DATA) {
                if (reply.isSuccess()) {
                    // Success on the final packet, number mPacketCount - 1 (for example 2 of 3),
                    // ends the loop with a successful reply.
                    if (helper.mPacketNumber < (helper.mPacketCount - 1)) {
                        helper.setNext();
                        packet = null;
                    } else {
                        break;
                    }
                } else { // not success..
                    if (reply.getReplyState() == ReplyState.SERIAL_NUMBER_ERROR) {
                        // the device replies with the packet number it expects next
                        int packetNumber = -1;
                        try {
                            ByteBuffer msg = reply.getMessage();
                            msg.order(ByteOrder.LITTLE_ENDIAN);
                            // Read as a signed little-endian 16-bit value. If the message is too
                            // short, the exception leaves packetNumber at -1 and the transfer
                            // stops.
                            packetNumber = msg.getShort();

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        if (packetNumber >= 0) {
                            // setPacketNumber ignores numbers out of range, so in that case the
                            // current packet is rebuilt and resent.
                            helper.setPacketNumber(packetNumber);
                            packet = null;

                        } else {
                            break;
                        }
                    }
                    else if (reply.getReplyState() == ReplyState.SYSTEM_BUSY && mSystemBusyTimes < 3) {
                        Log.d(TAG, "smart setting, system busy.");
                        mSystemBusyTimes++;
                        // A busy device makes the whole transfer restart from the head packet, at
                        // most three times per run.
                        helper.reset();
                        packet = null;

                    } else if (reply.getReplyState() == ReplyState.CHECKSUM_ERROR && checksumRetries++ < sRepeatInterval.length) {
                        // resend the same packet after a short pause
                        Log.d(TAG, "smart setting, check sum error.");
                        // Up to sRepeatInterval.length checksum resends per packet; the next
                        // checksum error ends the transfer.
                        SystemClock.sleep(100);
                    } else {
                        break;
                    }
                }
            } else {
                break;
            }
        }

        return reply;
    }

    /**
     * Sends one packet and waits for one reply, with time indexing sRepeatInterval. Each timeout
     * resends with the next, longer wait; for example, the third try waits 1000 ms. After the
     * tenth timeout, or on any other IOException, the exception is passed up to run.
     */
    private Reply transmitPacket(DatagramPacket packet, int time) throws IOException {
        try {
            TransmitAnalysisTool.onSendPacket();

            mSocket.setSoTimeout(sRepeatInterval[time]);
            mSocket.send(packet);

            mSocket.receive(mReceivePacket);

            // The Reply is built from the shared receive buffer and the length of the datagram
            // just received.
            return new Reply(mReceivePacket.getData(), mReceivePacket.getLength());

        } catch (IOException ex) {
            // Counted for every IOException, not only for timeouts.
            TransmitAnalysisTool.onLostPacket();

            if (ex instanceof SocketTimeoutException && (time + 1) < sRepeatInterval.length) {
                return transmitPacket(packet, time + 1);
            } else {
                throw ex;
            }
        }
    }

    /**
     * Tracks the transfer step and packet number and builds the bytes for each step: a head packet
     * that holds the packet count, then data packets cut from mData in 1000-byte slices.
     */
    static class FilePacketHelper {
        private static final int FILE_PACKET_SIZE = 1000;

        private final String mCardId;
        private final byte[] mData;
        private final int mFileSize;
        private final int mPacketCount;

        private int mPacketNumber;
        private Command mState;
        /**
         * Reused by every data packet: one marker byte plus up to 1000 payload bytes.
         */
        private byte[] mBuffer = new byte[1500];

        public FilePacketHelper(byte[] data, String cardId) {
            mCardId = cardId;
            mData = data;
            mFileSize = data.length;
            // Ceiling division: 2500 bytes give 3 packets (1000, 1000 and 500 bytes), 2000 bytes
            // give 2, and an empty payload gives 0.
            mPacketCount = (mFileSize % FILE_PACKET_SIZE) > 0 ? (mFileSize / FILE_PACKET_SIZE + 1) : (mFileSize / FILE_PACKET_SIZE);
            mPacketNumber = 0;
            mState = Command.SEND_SMART_HEAD;
        }

        public int getProgress() {
            int value;

            switch (mState) {
                case FILE_START:
                    value = 100 / (mPacketCount + 2);
                    break;
                case FILE_END:
                    value = 100;
                    break;
                default:
                    // The divisor adds two steps to the packet count; for example, packet 1 of 3
                    // gives 100 / 5 = 20.
                    value = (mPacketNumber * 100) / (mPacketCount + 2);
                    break;
            }

            return value;
        }

        public Command getState() {
            return mState;
        }

        public void setPacketNumber(int number) {
            // Accepts only 0 to mPacketCount - 1; other values are logged and leave the number
            // unchanged.
            if (number < mPacketCount && number >= 0) {
                mPacketNumber = number;
            } else {
                Log.d(TAG, "setPacketNumber::illegal packet number: " + number);
            }
        }

        /**
         * From the head state this moves to data packet 0. In the data state it adds one without a
         * bounds check, so transmitPackets checks for the last packet before calling it.
         */
        public void setNext() {
            if (mState == Command.SEND_SMART_DATA) {
                mPacketNumber++;

            } else if (mState == Command.SEND_SMART_HEAD) {
                mPacketNumber = 0;
                mState = Command.SEND_SMART_DATA;
            }
        }

        public void reset() {
            mPacketNumber = 0;
            mState = Command.SEND_SMART_HEAD;
        }

        private Packet FileStartPacket() {
            byte[] data = new byte[3];
            data[0] = 0x03;
            // The packet count is stored in two bytes, high byte first, after the leading 0x03.
            data[1] = (byte) (mPacketCount >> 8);
            data[2] = (byte) (mPacketCount);

            return new Packet(Command.SEND_SMART_HEAD, data);
        }

        private Packet FileDataPacket(int number) {
            int size;

            // Every packet except the last is full. For example, with 2500 bytes, packet 2 fails
            // 2500 > 3000 and gets 2500 - 2000 = 500 bytes.
            if (mFileSize > (number + 1) * FILE_PACKET_SIZE) {
                size = FILE_PACKET_SIZE;
            } else {
                size = mFileSize - number * FILE_PACKET_SIZE;
            }

            mBuffer[0] = 0x01;
            System.arraycopy(mData, number * FILE_PACKET_SIZE, mBuffer, 1, size);

            return new Packet(Command.SEND_SMART_DATA, mCardId, mBuffer, size + 1);
        }

        public byte[] getData() {
            byte[] data;

            switch (mState) {
                case SEND_SMART_HEAD:
                    data = FileStartPacket().getData();
                    break;

                case SEND_SMART_DATA:
                    data = FileDataPacket(mPacketNumber).getData();
                    break;
                // Any other state is sent as the current data packet.
                default:
                    data = FileDataPacket(mPacketNumber).getData();
                    break;
            }

            return data;
        }
    }
}
