/*
 * Sends one command as a UDP datagram and waits for the reply, retrying on timeouts and on
 * checksum-error replies. transmit owns the socket for one exchange, marks BusyTimeout busy around
 * it and records the outcome in TransmitStats. receiveReply does one send and receive, moving to
 * longer timeouts on retries. The socket, receive buffer and packet are instance state, so two
 * threads must not run transmit on one instance at the same time.
 */
package com.fenvinor.applibs.transmit;

import android.os.SystemClock;
import android.util.Log;

import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.entity.model.ResultMsg;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class UdpTransmitter {
    private static final int UDP_PORT = 6101;
    /**
     * Timeouts in ms for the successive tries of one receiveReply round. The first try waits 1200
     * ms and a round makes at most five sends, so the worst case is 1200+1500+1800+2100+2400 =
     * 9000 ms of waiting.
     */
    private static final int[] retryTimeouts = new int[]{1200, 1500, 1800, 2100, 2400};
    private final String host;
    private DatagramSocket socket;
    private final byte[] payload;
    private DatagramPacket receivePacket;
    private byte[] receiveBuffer;
    /**
     * When true, receiveReply uses a fixed 1800 ms timeout and does not retry after a timeout.
     */
    private boolean singleAttempt;

    public UdpTransmitter(String host, CommandPacket command) {
        this.singleAttempt = false;
        this.receiveBuffer = new byte[1024];
        this.receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
        this.host = host;
        this.payload = command.getPacketBytes();
    }

    public UdpTransmitter(String host, byte[] payload) {
        this.singleAttempt = false;
        this.receiveBuffer = new byte[1024];
        this.receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
        this.host = host;
        this.payload = payload;
    }

    /**
     * A reply that is neither a success nor CHECKSUM_ERROR ends at once as REPLY_ERROR with the
     * device's reply state. A timeout on the last try ends as TIME_OUT, and any other IOException
     * ends as SOCKET_ERROR.
     */
    public ResultMsg transmit() {
        ResultMsg msg = new ResultMsg();
        // Busy is cleared only after the finally block has closed the socket, on every path the
        // catches handle.
        BusyTimeout.setBusy(true);
        try {
            this.socket = new DatagramSocket();
            DatagramPacket packet = new DatagramPacket(this.payload, this.payload.length, InetAddress.getByName(this.host), UDP_PORT);
            int checksumRetries = 0;
            while (true) {
                // Each round starts again at the first timeout, index 0.
                ReplyFrame frame = receiveReply(packet, 0);
                // Only a CHECKSUM_ERROR reply loops. It resends after 100 ms, starting again from
                // the first timeout, up to retryTimeouts.length resends, then ends as REPLY_ERROR.
                if (frame.isSuccess() || frame.getReplyState() != ReplyState.CHECKSUM_ERROR
                        || checksumRetries++ >= retryTimeouts.length) {
                    if (!frame.isSuccess()) {
                        msg.setSuccess(false);
                        msg.setState(TransmitState.REPLY_ERROR);
                        msg.setReplyState(frame.getReplyState());
                        break;
                    }
                    msg.setSuccess(true);
                    msg.setState(TransmitState.SUCCESS);
                    msg.setReplyState(ReplyState.SUCCESS);
                    CardSyncModel model = frame.getCardSyncModel();
                    if (model != null) {
                        msg.setObj(model);
                        msg.setArg1(1);
                    }
                    break;
                } else {
                    Log.d("TransmitCmdService", "Transmit cmd, check sum error.");
                    SystemClock.sleep(100);
                }
            }
        } catch (SocketTimeoutException e) {
            msg.setSuccess(false);
            msg.setState(TransmitState.TIME_OUT);
        } catch (IOException e) {
            msg.setSuccess(false);
            msg.setState(TransmitState.SOCKET_ERROR);
        } finally {
            if (this.socket != null) {
                this.socket.close();
            }
        }
        BusyTimeout.setBusy(false);
        TransmitStats.recordResult(msg.isSuccess());
        return msg;
    }

    /**
     * Sets this try's timeout, sends the packet and waits for one datagram; only the first
     * getLength() bytes of the shared buffer go to ReplyFrame. On SocketTimeoutException it
     * recurses with the next index and resends the same packet. At the last index, or for any
     * other IOException, the exception goes back to transmit.
     */
    private ReplyFrame receiveReply(DatagramPacket packet, int retryIndex) throws IOException {
        try {
            TransmitStats.recordSend();
            if (singleAttempt) {
                socket.setSoTimeout(1800);
            } else {
                socket.setSoTimeout(retryTimeouts[retryIndex]);
            }
            socket.send(packet);
            socket.receive(receivePacket);
            return new ReplyFrame(receivePacket.getData(), receivePacket.getLength());
        } catch (IOException e) {
            // Every failure is counted here, so a round that times out twice and then succeeds
            // records three sends and two errors.
            TransmitStats.recordError();
            if (!(e instanceof SocketTimeoutException) || singleAttempt || retryIndex + 1 >= retryTimeouts.length) {
                throw e;
            }
            return receiveReply(packet, retryIndex + 1);
        }
    }
}
