/*
 * Background thread for device discovery. It broadcasts the OperateScan request by UDP to every
 * host on port 6101, then reads replies until a 2-second receive timeout, and repeats until exit()
 * is called. The Handler given to the constructor is where sendMessage posts results.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

public class TransmitScan extends Thread {
    private static final String TAG = "TransmitScan";
    private static final String IP_ADDRESS = "255.255.255.255";
    private static final int PORT = 6101;

    private final Handler mHandler;
    /**
     * volatile lets exit(), called from another thread, be seen here. The flag is checked only
     * between rounds, after a receive has timed out.
     */
    private volatile boolean mExit = false;
    private final Operate mOperate = new OperateScan();

    public TransmitScan(final Handler handler) {
        mHandler = handler;
    }

    public void exit() {
        mExit = true;
    }

    @Override
    public void run() {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            // The 2000 ms timeout is what ends each listening round and triggers the next
            // broadcast.
            socket.setSoTimeout(2000);
            socket.setBroadcast(true);
            // The request packet is built once and reused for every broadcast.
            final byte[] buffer = mOperate.getPacket().getData();
            DatagramPacket sendPacket = new DatagramPacket(buffer, buffer.length, InetAddress.getByName(IP_ADDRESS), PORT);
            // Replies longer than 1024 bytes are truncated; getLength gives the size of the
            // datagram last received.
            DatagramPacket receivePacket = new DatagramPacket(new byte[1024], 1024);
            while (!mExit) {
                socket.send(sendPacket);
                // 接收回复，直到超时再重新广播
                while (true) {

                    try {
                        socket.receive(receivePacket);
                        final Reply reply = new Reply(receivePacket.getData(), receivePacket.getLength());
                        if(reply.isSuccess()) {
                        }
                    } catch (IOException e) {
                        // Other I/O errors are ignored and listening continues; only a timeout
                        // breaks out to rebroadcast.
                        if (e instanceof SocketTimeoutException) {
                            break;
                        }
                    }
                }
            }
            socket.close();
        } catch (IOException e) {
            Log.e(TAG, e.toString());
        } finally {
            if (socket != null) {
                socket.close();
            }
        }
    }

    private void sendMessage(int what, Object object) {
        // Takes a pooled Message, so the handler's thread receives what and obj without a new
        // allocation.
        final Message message = Message.obtain();
        message.what = what;
        message.obj = object;
        mHandler.sendMessage(message);
    }
}
