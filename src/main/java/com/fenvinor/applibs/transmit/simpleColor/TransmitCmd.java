/*
 * Sends one command packet over TCP and reports the result to a Handler. run connects to the
 * address and port from IParamsSyncByNet, writes the packet from Operate, then reads one reply. A
 * successful reply is parsed by Operate, passed to sync and posted as SUCCESS; a refused reply
 * posts REPLY_ERROR with the reply state, and any exception posts SOCKET_ERROR with its text.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import android.os.Handler;
import android.os.Message;

import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.service.IParamsSyncByNet;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * 传输命令到单色屏(适用于商显单色屏)
 */
public class TransmitCmd implements Runnable {
    private final IParamsSyncByNet mNetTransmit;
    private final Handler mHandler;
    private final Operate mOperate;

    public TransmitCmd(IParamsSyncByNet netTransmit, Handler handler, Operate operate) {
        mNetTransmit = netTransmit;
        mHandler = handler;
        mOperate = operate;
    }

    public void run() {
        Socket tcp = null;
        try {
            tcp = new Socket(InetAddress.getByName(mNetTransmit.getIPAddress()), mNetTransmit.getPort());
            // A device that never replies ends the read below after 2000 ms.
            tcp.setSoTimeout(2000);

            sendPacket(tcp.getOutputStream());
            receiveReply(tcp.getInputStream());

            // Closing a Socket that is already closed has no effect, so the close in finally also
            // covers paths where an exception skipped this line.
            tcp.close();
        } catch (Exception e) {
            // This includes a read that times out after 2000 ms and throws SocketTimeoutException.
            sendMessage(TransmitState.SOCKET_ERROR, e.toString());
        } finally {
            if (tcp != null) {
                try {
                    tcp.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private void sendPacket(OutputStream outputStream) throws IOException {
        outputStream.write(mOperate.getPacket().getData());
        outputStream.flush();
    }

    private void receiveReply(InputStream inputStream) throws IOException {
        byte[] inputBuffer = new byte[1500];
        int readBytes;
        Reply reply;

        // Reply is built from whatever this single read returns, at most 1500 bytes.
        readBytes = inputStream.read(inputBuffer);
        reply = new Reply(inputBuffer, readBytes);

        if (!reply.isSuccess()) {
            sendMessage(TransmitState.REPLY_ERROR, reply.getReplyState().getIntValue());
        } else {
            mNetTransmit.sync(mOperate.parseReply(reply));
            sendMessage(TransmitState.SUCCESS);
        }
    }

    private void sendMessage(TransmitState transmitState) {
        sendMessage(transmitState, 0);
    }

    private void sendMessage(TransmitState transmitState, int arg1) {
        sendMessage(transmitState, arg1, null);
    }

    private void sendMessage(TransmitState transmitState, String obj) {
        sendMessage(transmitState, 0, obj);
    }

    /**
     * Every overload ends here; with no handler nothing is posted, otherwise a pooled Message
     * carries the state code in what, arg1 (0 by default) and obj (null by default).
     */
    private void sendMessage(TransmitState transmitState, int arg1, String obj) {
        Message message;

        if (mHandler != null) {
            message = Message.obtain();
            message.what = transmitState.getIntValue();
            message.arg1 = arg1;
            message.obj = obj;
            mHandler.sendMessage(message);
        }
    }
}
