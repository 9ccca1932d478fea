/*
 * Sends one command datagram to UDP port 6101 and turns the reply into a ResultMsg. run flags
 * SingleColorSocket as busy, opens a fresh socket and calls transmitPacket, which re-sends on
 * timeout with growing waits; checksum-error replies restart that sequence. The outcome is counted
 * in TransmitAnalysisTool and the socket is closed in finally.
 */
package com.fenvinor.applibs.transmit.simpleColor;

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
import java.nio.ByteBuffer;

public class TransmitCmdService {
	private static final String TAG = "TransmitCmdService";
	private static final int NET_PORT = 6101;  // network socket port
	/**
	 * Receive timeouts in ms for the first send and up to four re-sends, so with retries enabled
	 * an unanswered packet waits 9000 ms in all before the timeout reaches run.
	 */
	private static final int[] sRepeatInterval = new int[]{1200, 1500, 1800, 2100, 2400};
	private final String mIpAddress;
	private final byte[] mDataToSend;
	/**
	 * Reused for every reply; a datagram longer than 1024 bytes is truncated by
	 * DatagramSocket.receive.
	 */
	private byte[] mReceiveBuffer = new byte[1024];
	private DatagramPacket mReceivePacket;
	private DatagramSocket mSocket;
	private boolean mDisableRetry = false;

	public TransmitCmdService(String ipAddress, Packet dataToSend) {
		mReceivePacket = new DatagramPacket(mReceiveBuffer, 1024);
		mIpAddress = ipAddress;
		mDataToSend = dataToSend.getData();
	}

	public TransmitCmdService(String ipAddress, byte[] dataToSend) {
		mReceivePacket = new DatagramPacket(mReceiveBuffer, 1024);
		mIpAddress = ipAddress;
		mDataToSend = dataToSend;
	}

	/**
	 * Only affects sends made after it is called: one attempt with a fixed 1800 ms timeout.
	 */
	public void setDisableRetry() {
		mDisableRetry = true;
	}

	public ResultMsg run() {
		Reply reply;
		ResultMsg msg = new ResultMsg();
		SingleColorSocket.setSocketBusy(true);

		try {
			mSocket = new DatagramSocket();
			DatagramPacket packetToSend = new DatagramPacket(mDataToSend, mDataToSend.length, InetAddress.getByName(mIpAddress), NET_PORT);
			// Checksum-error replies restart the full retry sequence after 100 ms. This repeats at
			// most as many times as there are retry intervals.
			int checksumRetries = 0;
			while (true) {
				reply = transmitPacket(packetToSend, 0);
				// checksumRetries is only incremented on a checksum-error failure, so five such
				// replies in a row end the loop with that failed reply.
				if(reply.isSuccess() || reply.getReplyState() != ReplyState.CHECKSUM_ERROR
						|| ++checksumRetries >= sRepeatInterval.length){
					break;
				}
				Log.d(TAG, "Transmit cmd, check sum error.");
				SystemClock.sleep(100);
			}
			if (!reply.isSuccess()) {
				msg.setSuccess(false);
				msg.setState(TransmitState.REPLY_ERROR);
				msg.setReplyState(reply.getReplyState());
			}else {
				msg.setSuccess(true);
				msg.setState(TransmitState.SUCCESS);
				msg.setReplyState(ReplyState.SUCCESS);
				Command command = reply.getCommand();
				if (command == Command.GET_PARAMETERS || command == Command.GET_SCREEN_PARAMETER) {
					msg.setObj(parseReplyModel(reply));
					msg.setArg1(1);
				}
			}
		} catch (SocketTimeoutException e) {
			msg.setSuccess(false);
			msg.setState(TransmitState.TIME_OUT);
		} catch (IOException e) {
			msg.setSuccess(false);
			msg.setState(TransmitState.SOCKET_ERROR);
		} finally {
			if (mSocket != null) {
				this.mSocket.close();
			}
		}
		SingleColorSocket.setSocketBusy(false);
		TransmitAnalysisTool.onFinish(msg.isSuccess());
		return msg;
	}

	/**
	 * @param packet the data packet to send.
	 * @param repeatCount 0 is the initial call before retry, 1 1st retry, 2 2nd retry ......
	 * @return reply data.
	 * @throws IOException if sending fails or no reply arrives after all retries.
	 */
	private Reply transmitPacket(DatagramPacket packet, int repeatCount) throws IOException {
		// Every attempt counts as one send and every IOException as one lost packet; other IO
		// errors are rethrown at once. After the 2400 ms wait, repeatCount 5 fails the bound and
		// the timeout is rethrown.
		try {
			TransmitAnalysisTool.onSendPacket();
			if (mDisableRetry) {
				this.mSocket.setSoTimeout(1800);
			} else {
				this.mSocket.setSoTimeout(sRepeatInterval[repeatCount]);
			}
			this.mSocket.send(packet);
			this.mSocket.receive(this.mReceivePacket);
			// The received length, not the buffer size, bounds the reply.
			return new Reply(this.mReceivePacket.getData(), this.mReceivePacket.getLength());
		} catch (IOException e) {
			TransmitAnalysisTool.onLostPacket();
			if (e instanceof SocketTimeoutException && !mDisableRetry) { // error is timeout, retry.
				repeatCount++;
				if(repeatCount < sRepeatInterval.length) {
					return transmitPacket(packet, repeatCount);
				}
			} 
			throw e;
		}
	}

	/**
	 * Returns null for commands other than the two parameter queries.
	 */
	public CardSyncModel parseReplyModel(Reply reply) {
		CardSyncModel replyModel = null;
		Command command = reply.getCommand();
		switch (command) {
		case GET_PARAMETERS: {
			ByteBuffer buffer = reply.getMessage();
			replyModel = reply.getReplyMessage(buffer);
			break;
		}
		case GET_SCREEN_PARAMETER: {
			ByteBuffer buffer = reply.getMessage();
			replyModel = reply.getReplyScreenMessage(buffer);
			break;
		}
		default: {
			break;
		}
		}
		return replyModel;
	}
}
