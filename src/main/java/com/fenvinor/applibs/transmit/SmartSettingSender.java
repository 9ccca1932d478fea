/*
 * Sends a block of bytes, given directly or read from a file, to a device over UDP port 6101:
 * first a head packet carrying the packet count, then numbered data packets of up to 1000 bytes,
 * one at a time. sendFile loads the bytes and wraps them in SmartSettingChunker; transmitChunks
 * asks the chunker for each packet, sends it through sendPacket, which retries timeouts with the
 * waits in TIMEOUTS, and uses the reply's command code and state to advance, jump, restart from
 * the head or stop. The outcome is returned as a ResultMsg and recorded in TransmitStats, with
 * BusyTimeout flagged busy meanwhile.
 */
package com.fenvinor.applibs.transmit;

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

public class SmartSettingSender {
    /**
     * Receive timeout in milliseconds for each attempt; its length also caps attempts per packet
     * at 10 and checksum resends at 10; ten silent attempts total 23000 ms.
     */
    private static final int[] TIMEOUTS = {500, 500, 1000, 1000, 2000, 2000, 3000, 3000, 5000, 5000};
    private String cardId;
    private File file;
    private String hostAddress;
    private byte[] data;
    private byte[] buffer = new byte[1024];
    private DatagramPacket receivePacket = new DatagramPacket(buffer, buffer.length);
    private DatagramSocket socket;
    /**
     * Busy recoveries used in this run, at most 3.
     */
    private int retryCount;
    /**
     * Attempt number of the latest sendPacket call, 0 when the reply came on the first try.
     */
    private int timeoutIndex;

    public SmartSettingSender(String hostAddress, String filePath, String cardId) {
        this.hostAddress = hostAddress;
        file = new File(filePath);
        this.cardId = cardId;
    }

    public SmartSettingSender(String hostAddress, byte[] data, String cardId) {
        this.hostAddress = hostAddress;
        this.data = data;
        this.cardId = cardId;
    }

    public ResultMsg sendFile() {
        ResultMsg resultMsg = new ResultMsg();
        resultMsg.setArg2(1);
        // Reset per call, so each run gets its own three busy recoveries.
        retryCount = 0;
        BusyTimeout.setBusy(true);
        try {
            socket = new DatagramSocket();
            // 数据不存在时，将file文件转成byte[]
            if (data == null)
                data = FirmwareXmlParser.readFileBytes(file.getAbsolutePath());
            if (data == null) {
                // A null read result is reported as a missing file.
                throw new FileNotFoundException();
            }
            SmartSettingChunker chunker = new SmartSettingChunker(data, cardId);
            ReplyFrame replyFrame = transmitChunks(chunker);
            if (replyFrame.isSuccess()) {
                resultMsg.setSuccess(true);
                resultMsg.setState(TransmitState.SUCCESS);
                resultMsg.setReplyState(ReplyState.SUCCESS);
            } else {
                resultMsg.setSuccess(false);
                resultMsg.setState(TransmitState.REPLY_ERROR);
                resultMsg.setReplyState(replyFrame.getReplyState());
            }
        } catch (FileNotFoundException unused) {
            resultMsg.setSuccess(false);
            resultMsg.setState(TransmitState.FileNotFound);
        } catch (SocketTimeoutException unused2) {
            resultMsg.setSuccess(false);
            resultMsg.setState(TransmitState.TIME_OUT);
        } catch (Exception unused3) {
            resultMsg.setSuccess(false);
            resultMsg.setState(TransmitState.UNKNOWN);
        } catch (Throwable th) {
            if (socket != null) {
                socket.close();
            }
            throw th;
        }
        if (socket != null) {
            socket.close();
        }
        BusyTimeout.setBusy(false);
        TransmitStats.recordResult(resultMsg.isSuccess());
        return resultMsg;
    }

    private ReplyFrame transmitChunks(SmartSettingChunker smartSettingChunker) throws IOException {
        DatagramPacket datagramPacket = null;
        int checksumRetries = 0;
        while (true) {
            if (datagramPacket == null) {
                byte[] packetBytes = smartSettingChunker.nextPacket();
                datagramPacket = new DatagramPacket(packetBytes, packetBytes.length, InetAddress.getByName(this.hostAddress), 6101);
                checksumRetries = 0;
            }
            ReplyFrame reply = sendPacket(datagramPacket, 0);
            // Branches go by the reply's command code, not the chunker's state; any reply not
            // handled by a continue ends the transfer, including the success of the last data
            // packet.
            if (reply.getCommandCode() == CommandType.SEND_SMART_HEAD) {
                if (reply.isSuccess()) {
                    smartSettingChunker.advance();
                    datagramPacket = null;
                    continue;
                }
            } else if (reply.getCommandCode() == CommandType.SEND_SMART_DATA) {
                if (reply.isSuccess()) {
                    // With 3 packets the chunker advances after indexes 0 and 1; success for index
                    // 2 falls through and is returned as overall success.
                    if (smartSettingChunker.packetIndex < smartSettingChunker.packetCount - 1) {
                        smartSettingChunker.advance();
                        datagramPacket = null;
                        continue;
                    }
                } else if (reply.getReplyState() == ReplyState.SERIAL_NUMBER_ERROR) {
                    // the device replies with the packet number it expects next
                    short expectedIndex = -1;
                    try {
                        ByteBuffer payload = reply.getPayload();
                        payload.order(ByteOrder.LITTLE_ENDIAN);
                        expectedIndex = payload.getShort();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Only negatives are rejected here. setPacketIndex ignores values from
                    // packetCount up and keeps the current index, so the same packet is rebuilt and
                    // resent.
                    if (expectedIndex >= 0) {
                        smartSettingChunker.setPacketIndex(expectedIndex);
                        datagramPacket = null;
                        continue;
                    }
                } else if (reply.getReplyState() == ReplyState.SYSTEM_BUSY) {
                    Log.d("TransmitSmartSettingsSe", "smart setting, system busy.");
                    if (smartSettingChunker.getState() == CommandType.SEND_SMART_HEAD) {
                        // A busy reply during the head, after at least one timed-out attempt and
                        // within 3 recoveries, skips ahead to the first data packet.
                        if (this.timeoutIndex > 0 && this.retryCount < 3) {
                            this.retryCount++;
                            smartSettingChunker.advance();
                            datagramPacket = null;
                            continue;
                        }
                    } else if (this.timeoutIndex > 0 && this.retryCount < 3) {
                        this.retryCount++;
                        smartSettingChunker.reset();
                        datagramPacket = null;
                        continue;
                    }
                } else if (reply.getReplyState() == ReplyState.CHECKSUM_ERROR && checksumRetries++ < TIMEOUTS.length) {
                    Log.d("TransmitSmartSettingsSe", "smart setting, check sum error.");
                    // Resent unchanged after 100 ms, up to TIMEOUTS.length times per packet; these
                    // resends do not count toward retryCount.
                    SystemClock.sleep(100L);
                    continue;
                }
            }
            return reply;
        }
    }

    private ReplyFrame sendPacket(DatagramPacket datagramPacket, int attempt) throws IOException {
        try {
            TransmitStats.recordSend();
            this.timeoutIndex = attempt;
            // attempt runs 0..9, indexing TIMEOUTS directly.
            this.socket.setSoTimeout(TIMEOUTS[attempt]);
            this.socket.send(datagramPacket);
            this.socket.receive(this.receivePacket);
            return new ReplyFrame(this.receivePacket.getData(), this.receivePacket.getLength());
        } catch (IOException e) {
            TransmitStats.recordError();
            // Only timeouts are retried; other IOExceptions propagate at once.
            if (!(e instanceof SocketTimeoutException) || attempt + 1 >= TIMEOUTS.length) {
                throw e;
            }
            return sendPacket(datagramPacket, attempt + 1);
        }
    }

    /**
     * Splits the bytes into 1000-byte packets; state is SEND_SMART_HEAD until the head is
     * accepted, then SEND_SMART_DATA with packetIndex naming the current packet.
     */
    static class SmartSettingChunker {
        private final String cardId;
        private final int packetCount;
        private byte[] buffer = new byte[1500];
        private final byte[] data;
        private final int length;
        private int packetIndex;
        private CommandType state;

        public SmartSettingChunker(byte[] data, String cardId) {
            this.cardId = cardId;
            this.data = data;
            this.length = data.length;
            // Ceiling division: 2500 bytes give 3 packets, 3000 give 3.
            this.packetCount = this.length % 1000 > 0 ? (this.length / 1000) + 1 : this.length / 1000;
            this.packetIndex = 0;
            this.state = CommandType.SEND_SMART_HEAD;
        }

        public CommandType getState() {
            return this.state;
        }

        /**
         * Accepts 0..packetCount-1; anything else is logged and ignored.
         */
        public void setPacketIndex(int packetIndex) {
            if (packetIndex >= this.packetCount || packetIndex < 0) {
                Log.d("TransmitSmartSettingsSe", "setPacketNumber::illegal packet number: " + packetIndex);
                return;
            }
            this.packetIndex = packetIndex;
        }

        /**
         * In data state the index grows without a bound check; transmitChunks checks packetIndex <
         * packetCount-1 before calling.
         */
        public void advance() {
            if (this.state == CommandType.SEND_SMART_DATA) {
                this.packetIndex++;
                return;
            }
            if (this.state == CommandType.SEND_SMART_HEAD) {
                this.packetIndex = 0;
                this.state = CommandType.SEND_SMART_DATA;
            }
        }

        public void reset() {
            this.packetIndex = 0;
            this.state = CommandType.SEND_SMART_HEAD;
        }

        private CommandPacket buildHeadPacket() {
            // Head layout is 3 followed by the packet count high byte first; this packet is built
            // without the card id.
            return new CommandPacket(CommandType.SEND_SMART_HEAD, new byte[]{3, (byte) (this.packetCount >> 8), (byte) (this.packetCount & 255)});
        }

        private CommandPacket buildDataPacket(int packetIndex) {
            int chunkEnd = (packetIndex + 1) * 1000;
            // 2500 bytes at index 2: chunkEnd 3000 is not below the length, so 2500-2000 = 500
            // bytes; earlier indexes take 1000.
            int chunkLength = this.length > chunkEnd ? 1000 : this.length - (packetIndex * 1000);
            // Leading byte 1 precedes the data; the shared buffer is overwritten for each data
            // packet and only chunkLength+1 bytes are used.
            this.buffer[0] = 1;
            System.arraycopy(this.data, packetIndex * 1000, this.buffer, 1, chunkLength);
            return new CommandPacket(CommandType.SEND_SMART_DATA, this.cardId, this.buffer, chunkLength + 1);
        }

        /**
         * Only head and data states exist, so every non-head state builds the data packet at
         * packetIndex.
         */
        public byte[] nextPacket() {
            if (this.state == CommandType.SEND_SMART_HEAD) {
                return buildHeadPacket().getPacketBytes();
            }
            if (this.state == CommandType.SEND_SMART_DATA) {
                return buildDataPacket(this.packetIndex).getPacketBytes();
            }
            return buildDataPacket(this.packetIndex).getPacketBytes();
        }
    }
}
