/*
 * Sends one file to a card over UDP port 6101 as a stop-and-wait sequence: a start packet,
 * numbered data packets of up to 1000 bytes, then an end packet, each resent until the device
 * answers it. sendFile opens the socket and the nested FileChunker, which owns the open file and
 * tracks which packet comes next. transmitChunks builds each packet from the chunker's state and
 * sends it through sendPacket, then moves the chunker forward, jumps it or stops according to the
 * reply. Progress percentages and failure results go to the Handler as Messages, and BusyTimeout
 * is flagged busy for the run. The socket and counters are instance fields replaced or reset by
 * each sendFile call, so calls on one instance must not overlap.
 */
package com.fenvinor.applibs.transmit;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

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

public class FileSender {
    private final String hostAddress;
    private final String cardId;
    private final String filePath;
    /**
     * Last percentage sent to the handler; starting at 0 means a first computed progress of 0 is
     * not reported.
     */
    private int lastProgress = 0;
    private Handler handler;
    /**
     * One receive buffer shared by every reply in a run; a reply longer than 1024 bytes is
     * truncated by DatagramSocket.receive.
     */
    private byte[] buffer = new byte[1024];
    private DatagramPacket receivePacket = new DatagramPacket(buffer, buffer.length);
    private DatagramSocket socket;
    /**
     * Attempt number of the most recent sendPacket call, 0 when the reply came on the first try;
     * transmitChunks reads it when the device reports busy.
     */
    private int retryIndex;
    private long startTime;
    private int failCount;
    /**
     * sendCount and failCount count every send attempt and every failed attempt over one sendFile
     * run.
     */
    private int sendCount;
    /**
     * Busy recoveries used in this run; transmitChunks allows only one.
     */
    private int busyRetries;

    public FileSender(Card card, String filePath, Handler handler) {
        this.hostAddress = card.getNetParams().getIpAddress();
        this.cardId = card.getCardId();
        this.filePath = filePath;
        this.handler = handler;
    }

    public ResultMsg sendFile() {
        ResultMsg resultMsg = new ResultMsg(this.cardId);
        this.sendCount = 0;
        this.failCount = 0;
        this.busyRetries = 0;
        this.startTime = SystemClock.elapsedRealtime();
        // Set before any I/O and cleared on both normal exits, the size rejection and the end of
        // the method.
        BusyTimeout.setBusy(true);
        FileChunker chunker = null;
        try {
            this.socket = new DatagramSocket();
            // Opening the file is where a missing file raises FileNotFoundException, handled by
            // the first catch below.
            chunker = new FileChunker(this.filePath, this.cardId);
            // files larger than 8 MB are rejected
            if (chunker.fileLength > 8388608) {
                resultMsg.setSuccess(false);
                resultMsg.setState(TransmitState.FileLengthExceedMax);
                // This path notifies here because the return skips the notification at the end;
                // the finally block still closes the socket and the file.
                notifyResult(resultMsg);
                BusyTimeout.setBusy(false);
                return resultMsg;
            } else {
                // Only a final device reply comes back here; timeouts and socket errors arrive as
                // exceptions instead.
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
            }
        } catch (FileNotFoundException e) {
            resultMsg.setSuccess(false);
            resultMsg.setState(TransmitState.FileNotFound);
        } catch (SocketTimeoutException unused) {
            resultMsg.setSuccess(false);
            resultMsg.setState(TransmitState.TIME_OUT);
        } catch (IOException unused2) {
            resultMsg.setSuccess(false);
            resultMsg.setState(TransmitState.SOCKET_ERROR);
        } finally {
            if (this.socket != null) {
                this.socket.close();
            }
            if (chunker != null) {
                try {
                    chunker.file.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        BusyTimeout.setBusy(false);
        onSendFinished(resultMsg);
        // On success nothing more is sent to the handler; the last progress message, 100, was
        // already sent when the end packet was acknowledged.
        if (!resultMsg.isSuccess()) {
            notifyResult(resultMsg);
        }
        return resultMsg;
    }

    /**
     * Final-result message: obj is the ResultMsg and arg1 is -1, whereas progress messages use the
     * same what with the card id and a 0..100 percentage.
     */
    private void notifyResult(ResultMsg resultMsg) {
        Message message = Message.obtain();
        message.what = ResultCode.SimpleColorSendProgram.ordinal();
        message.obj = resultMsg;
        message.arg1 = -1;
        this.handler.sendMessage(message);
    }

    private void reportProgress(int progress) {
        // Only changes are sent; with thousands of packets many consecutive packets round to the
        // same percentage.
        if (progress != this.lastProgress) {
            this.lastProgress = progress;
            Message message = Message.obtain();
            message.what = ResultCode.SimpleColorSendProgram.ordinal();
            message.obj = this.cardId;
            message.arg1 = this.lastProgress;
            this.handler.sendMessage(message);
        }
    }

    private ReplyFrame transmitChunks(FileChunker fileChunker) throws IOException {
        DatagramPacket datagramPacket = null;
        int checksumRetries = 0;
        while (true) {
            // A null packet means the last one was accepted or the position changed, so a new one
            // is built; otherwise the same packet object is resent.
            if (datagramPacket == null) {
                byte[] packetBytes = fileChunker.buildPacket();
                datagramPacket = new DatagramPacket(packetBytes, packetBytes.length, InetAddress.getByName(this.hostAddress), 6101);
                checksumRetries = 0;
            }
            ReplyFrame reply = sendPacket(datagramPacket, 0);
            if (reply.isSuccess()) {
                // Progress is computed for the packet just acknowledged, before the chunker
                // advances.
                reportProgress(fileChunker.getProgress());
                if (reply.getCommandCode() == CommandType.FILE_END) {
                    return reply;
                }
                fileChunker.advance();
                datagramPacket = null;
            } else {
                short expectedIndex = -1;
                if (reply.getReplyState() == ReplyState.SERIAL_NUMBER_ERROR) {
                    // the device replies with the packet number it expects next
                    try {
                        ByteBuffer payload = reply.getPayload();
                        payload.order(ByteOrder.LITTLE_ENDIAN);
                        // The expected index is the first two payload bytes, little-endian; if
                        // reading fails it stays -1 and the reply is returned.
                        expectedIndex = payload.getShort();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // packetCount itself is accepted: setPacketIndex turns it into FILE_END, so
                    // with 3 packets an expected index of 3 makes the end packet next.
                    if (expectedIndex >= 0 && expectedIndex <= fileChunker.getPacketCount()) {
                        fileChunker.setPacketIndex(expectedIndex);
                        datagramPacket = null;
                    } else {
                        return reply;
                    }
                } else if (reply.getReplyState() == ReplyState.CHECKSUM_ERROR && checksumRetries++ < 5) {
                    Log.d("TransmitFileService", "Transmit file, check sum error.");
                    // The packet is kept and resent after a short pause, up to five times; the
                    // next checksum error ends the transfer.
                    SystemClock.sleep(100);
                } else if (reply.getReplyState() != ReplyState.SYSTEM_BUSY) {
                    return reply;
                } else {
                    Log.d("TransmitFileService", "Transmit file, system busy.");
                    // Busy is only survived while the start packet is pending and once per run,
                    // since sendFile resets busyRetries.
                    if (fileChunker.getState() != CommandType.FILE_START || this.busyRetries >= 1) {
                        return reply;
                    }
                    this.busyRetries++;
                    // A positive retryIndex means the busy reply came after at least one timed-out
                    // start attempt, so the start is treated as accepted and the first data packet
                    // follows; otherwise the start packet is resent after 10 seconds.
                    if (this.retryIndex > 0) {
                        fileChunker.advance();
                        datagramPacket = null;
                    } else {
                        SystemClock.sleep(10000);
                    }
                }
            }
        }
    }

    /**
     * Each timed-out attempt recurses with a longer timeout, attempt*300+900 ms: 900, 1200, 1500,
     * 1800, 2100, so five silent attempts take 7500 ms before the SocketTimeoutException
     * propagates; other IOExceptions propagate at once.
     */
    private ReplyFrame sendPacket(DatagramPacket datagramPacket, int attempt) throws IOException {
        try {
            this.retryIndex = attempt;
            this.sendCount++;
            TransmitStats.recordSend();
            this.socket.setSoTimeout((attempt * 300) + 900);
            this.socket.send(datagramPacket);
            this.socket.receive(this.receivePacket);
            // The reply is read from the shared receive buffer using only the length actually
            // received.
            return new ReplyFrame(this.receivePacket.getData(), this.receivePacket.getLength());
        } catch (IOException e) {
            this.failCount++;
            TransmitStats.recordError();
            if (!(e instanceof SocketTimeoutException) || attempt + 1 >= 5) {
                throw e;
            }
            return sendPacket(datagramPacket, attempt + 1);
        }
    }

    private void onSendFinished(ResultMsg resultMsg) {
    }

    /**
     * Splits the file into 1000-byte packets and holds the position: state runs FILE_START,
     * FILE_DATA, FILE_END, and packetIndex names the current data packet.
     */
    private static class FileChunker {
        private final String cardId;
        private final RandomAccessFile file;
        private final int fileLength;
        private final int packetCount;
        /**
         * A random 16-bit value written into every packet of one run.
         */
        private final int sessionId;
        /**
         * Sized for the 5-byte data header plus up to 1000 file bytes.
         */
        private byte[] buffer = new byte[1500];
        private int packetIndex;
        private CommandType state;

        public FileChunker(String filePath, String cardId) throws IOException {
            this.cardId = cardId;
            this.file = new RandomAccessFile(filePath, "r");
            this.fileLength = (int) this.file.length();
            // Ceiling division: 2500 bytes give 3 packets, 3000 give 3, an empty file 0; the 8 MB
            // limit caps it at 8389, which fits the 2-byte count field.
            this.packetCount = this.fileLength % 1000 > 0 ? (this.fileLength / 1000) + 1 : this.fileLength / 1000;
            this.sessionId = new Random().nextInt() & 65535;
            this.packetIndex = 0;
            this.state = CommandType.FILE_START;
        }

        public int getProgress() {
            int step;
            switch (this.state) {
                case FILE_START:
                    step = 1;
                    break;
                case FILE_END:
                    step = this.packetCount + 2;
                    break;
                default:
                    step = this.packetIndex + 2;
                    break;
            }
            // Start counts as step 1 and end as packetCount+2; with 3 packets start is 1/5 = 20,
            // data index 0 is 40, index 2 is 80 and end is 100, rounded by adding 0.5.
            return (int) ((((float) step) / ((float) (this.packetCount + 2))) * 100.0f + 0.5f);
        }

        public int getPacketCount() {
            return this.packetCount;
        }

        /**
         * No lower-bound check here; transmitChunks passes only values from 0 up.
         */
        public void setPacketIndex(int packetIndex) {
            this.packetIndex = packetIndex;
            if (this.packetIndex >= this.packetCount) {
                this.state = CommandType.FILE_END;
            } else {
                this.state = CommandType.FILE_DATA;
            }
        }

        public CommandType getState() {
            return this.state;
        }

        /**
         * From FILE_START the index is set to 0 without checking packetCount; FILE_END is left
         * unchanged.
         */
        public void advance() {
            if (this.state == CommandType.FILE_START) {
                this.packetIndex = 0;
                this.state = CommandType.FILE_DATA;
            } else if (this.state == CommandType.FILE_DATA) {
                this.packetIndex++;
                if (this.packetIndex >= this.packetCount) {
                    this.state = CommandType.FILE_END;
                }
            }
        }

        public byte[] buildPacket() throws IOException {
            switch (this.state) {
                case FILE_START:
                    return buildStartPacket().getPacketBytes();
                case FILE_END:
                    return buildEndPacket().getPacketBytes();
                default:
                    return buildDataPacket(this.packetIndex).getPacketBytes();
            }
        }

        // layout: 5, session id (2 bytes), packet count (2 bytes)
        private CommandPacket buildStartPacket() {
            // Two-byte fields are written high byte first.
            byte[] bArr = {5, (byte) (this.sessionId >> 8), (byte) (this.sessionId & 255), (byte) (this.packetCount >> 8), (byte) (this.packetCount & 255)};
            return new CommandPacket(CommandType.FILE_START, this.cardId, bArr);
        }

        // layout: 5, session id (2 bytes), packet number (2 bytes), up to 1000 bytes of file data
        private CommandPacket buildDataPacket(int packetIndex) throws IOException {
            int offset = packetIndex * 1000;
            // An empty file reaches here with index 0 and offset 0, so the end packet is sent in
            // place of a data packet.
            if (offset >= this.fileLength) {
                return buildEndPacket();
            }
            // Only the last packet can be short: 2500 bytes at index 2 gives offset 2000 and
            // length 500.
            int length = offset + 1000 > this.fileLength ? this.fileLength - offset : 1000;
            // The 1500-byte buffer is reused for every data packet; only its first length+5 bytes
            // belong to this one.
            this.buffer[0] = 5;
            this.buffer[1] = (byte) (this.sessionId >> 8);
            this.buffer[2] = (byte) (this.sessionId & 255);
            this.buffer[3] = (byte) (packetIndex >> 8);
            this.buffer[4] = (byte) (packetIndex & 255);
            // Seeking on each build lets resends and jumps back read the right bytes.
            this.file.seek(offset);
            this.file.read(this.buffer, 5, length);
            // Length covers header plus data, e.g. 1005 for a full packet or 505 for 500 bytes.
            return new CommandPacket(CommandType.FILE_DATA, this.cardId, this.buffer, length + 5);
        }

        private CommandPacket buildEndPacket() {
            // The end packet carries only the session id.
            byte[] bArr = {3, (byte) (this.sessionId >> 8), (byte) (this.sessionId & 255)};
            return new CommandPacket(CommandType.FILE_END, this.cardId, bArr);
        }
    }
}
