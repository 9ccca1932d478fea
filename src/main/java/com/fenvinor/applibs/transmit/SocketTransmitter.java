/*
 * Sends one command over a new TCP connection and turns the reply into a ResultMsg. sendCommand
 * passes the packet bytes to exchange, which connects to the host on a fixed port, writes the
 * bytes, reads the reply and closes the connection. ReplyFrame then parses the reply bytes.
 */
package com.fenvinor.applibs.transmit;

import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.entity.model.ResultMsg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class SocketTransmitter {
    private static final int TCP_PORT = 6101;
    private static final int SO_TIMEOUT_MS = 2000;
    private final String host;

    public SocketTransmitter(String host) {
        this.host = host;
    }

    /**
     * Each call opens its own connection, so one instance can be reused. arg1 is set to 1 only
     * when the reply carried a CardSyncModel, which goes into obj. Any IOException, read timeouts
     * included, ends as SOCKET_ERROR with no reply state.
     */
    public ResultMsg sendCommand(CommandPacket command) {
        ResultMsg msg = new ResultMsg();
        try {
            byte[] reply = exchange(command.getPacketBytes());
            ReplyFrame frame = new ReplyFrame(reply, reply.length);
            if (frame.isSuccess()) {
                msg.setSuccess(true);
                msg.setState(TransmitState.SUCCESS);
                msg.setReplyState(ReplyState.SUCCESS);
                CardSyncModel model = frame.getCardSyncModel();
                if (model != null) {
                    msg.setObj(model);
                    msg.setArg1(1);
                }
            } else {
                msg.setSuccess(false);
                msg.setState(TransmitState.REPLY_ERROR);
                msg.setReplyState(frame.getReplyState());
            }
        } catch (IOException e) {
            e.printStackTrace();
            msg.setSuccess(false);
            msg.setState(TransmitState.SOCKET_ERROR);
        }
        return msg;
    }

    private byte[] exchange(byte[] bytes) throws IOException {
        Socket socket = null;
        InputStream in = null;
        OutputStream out = null;
        byte[] buf = new byte[1024];
        try {
            socket = new Socket(host, TCP_PORT);
            // Each read blocks for at most 2000 ms; a timeout raises SocketTimeoutException, which
            // sendCommand handles as an IOException.
            socket.setSoTimeout(SO_TIMEOUT_MS);
            in = socket.getInputStream();
            out = socket.getOutputStream();
            out.write(bytes);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Reading stops once available() reports zero after a read, so only the bytes that
            // have arrived by then are returned. End of stream with no data yet is an error; end
            // of stream after some data returns what was read.
            do {
                int size = in.read(buf);
                if (size < 0) {
                    if (baos.size() == 0) {
                        throw new IOException("Connection closed before any reply");
                    }
                    break;
                }
                baos.write(buf, 0, size);
            } while (in.available() != 0);
            return baos.toByteArray();
        } finally {
            // The input stream, output stream and socket are each closed in their own try, so a
            // failure closing one still lets the rest close and does not replace the result.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
