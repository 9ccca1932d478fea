/*
 * Reads or sets a device's clock through a request and answer exchange on top of DeviceConnection.
 * After the version exchange it sends a time set-in request. If the device accepts, it starts the
 * heartbeat and sends either a get-time or a set-time request, chosen by getTimeFlag.
 * protocolState always holds the packet expected next, and each send or handle method checks it
 * first and reports processExecp on a mismatch. A read time reaches notifySuccess wrapped in a
 * TimeInfo, while a set-time result is reported as a status.
 */
package com.fenvinor.applibs.appextern;

import android.os.Handler;

import com.fenvinor.applibs.appextern.ProtocolPacker.PacketType;
import com.fenvinor.applibs.entity.model.fullcolor.TimeInfo;

import java.io.IOException;

public class TimeSyncRequest extends DeviceConnection {
	private long time = 0;
	private long timeToSet = 0;
	/**
	 * Chooses which request follows set-in. It is set by requestGetTime and requestSetTime before
	 * any packet is sent, so it applies even when the channel has to be opened first.
	 */
	private boolean getTimeFlag = false;
	
	public TimeSyncRequest() {
		super();
	}
	
	public TimeSyncRequest(Handler passiveParentHandler, int passiveParentMsgType)
	{
		super(passiveParentHandler, passiveParentMsgType);
	}
	
	/**
	 * If a previous get or set has already been answered, the session is past set-in, so the
	 * request is sent at once. An IOException there reports socketExecp and returns before
	 * openChannel is called.
	 */
	public synchronized void requestGetTime() {
		getTimeFlag = true;
		time = 0;
		
		if(protocolState == PacketType.kSetTimeAnswer || protocolState == PacketType.kGetTimeAnswer) {
			protocolState = PacketType.kGetTimeAsk;
			try {
				sendGetTime();
			} catch (IOException e) {
				e.printStackTrace();
				reportStatus(ConnectionStatus.socketExecp);
				return;
			}
		}
		
		openChannel();
	}
	
	public synchronized void requestSetTime(long time) {
		getTimeFlag = false;
		// Stored so that sendSetTime can use the value later, when set-in completes on a newly
		// opened channel.
		timeToSet = time;
		
		if(protocolState == PacketType.kSetTimeAnswer || protocolState == PacketType.kGetTimeAnswer) {
			protocolState = PacketType.kSetTimeAsk;
			try {
				sendSetTime();
			} catch (IOException e) {
				e.printStackTrace();
				reportStatus(ConnectionStatus.socketExecp);
				return;
			}
		}
		
		openChannel();
	}
	
	@Override
	protected void onUnknownPacket() throws IOException {
		// Any packet type other than the three answers reports recvInvalidCMD and leaves
		// protocolState unchanged.
		switch(packetType) {
		case kTimeSetInAnswer:
			handleTimeSetInAnswer();
			break;
		case kGetTimeAnswer:
			handleGetTimeAnswer();
			break;
		case kSetTimeAnswer:
			handleSetTimeAnswer();
			break;
		default:
			reportStatus(ConnectionStatus.recvInvalidCMD);
		}
	}
	
	@Override
	protected void onVersionReceived() throws IOException {
		protocolState = PacketType.kTimeSetInAsk;
		sendTimeSetIn();
	}
	
	protected void sendTimeSetIn() throws IOException {
		if(protocolState != PacketType.kTimeSetInAsk) {
			reportStatus(ConnectionStatus.processExecp);
			return;
		}
		
		ProtocolPacker.getInstance().buildTimeSetInAsk(writeBuffer);
		
		flushWriteBuffer();
		
		protocolState = PacketType.kTimeSetInAnswer;
	}
	
	protected void handleTimeSetInAnswer() throws IOException {
		if(protocolState != PacketType.kTimeSetInAnswer) {
			reportStatus(ConnectionStatus.processExecp);
			return;
		}
		
		if(packetLength != PacketType.kTimeSetInAnswer.getSize()) {
			reportStatus(ConnectionStatus.packetLenError);
			return;
		}
		
		int retCode = readBuffer.getInt();
		// A non-zero code reports deviceOccupa, and the state stays at kTimeSetInAnswer, so
		// neither a heartbeat nor a time request follows.
		if(retCode != 0) {
			reportStatus(ConnectionStatus.deviceOccupa);
			return;
		}
		
		startHeartbeat();
		
		if(getTimeFlag) {
			protocolState = PacketType.kGetTimeAsk;
			sendGetTime();
		} else {
			protocolState = PacketType.kSetTimeAsk;
			sendSetTime();
		}
	}
	
	protected void sendGetTime() throws IOException {
		if(protocolState != PacketType.kGetTimeAsk) {
			reportStatus(ConnectionStatus.processExecp);
			return;
		}
		
		ProtocolPacker.getInstance().buildGetTimeAsk(writeBuffer);
		
		flushWriteBuffer();
		
		protocolState = PacketType.kGetTimeAnswer;
	}
	
	protected void handleGetTimeAnswer() {
		if(protocolState != PacketType.kGetTimeAnswer) {
			reportStatus(ConnectionStatus.processExecp);
			return;
		}
		
		if(packetLength != PacketType.kGetTimeAnswer.getSize()) {
			reportStatus(ConnectionStatus.packetLenError);
			return;
		}
		
		// The answer carries one long. It replaces the zero that requestGetTime stored, so a
		// rejected packet leaves time at 0.
		time = readBuffer.getLong();
		
		notifyTimeInfo();
	}
	
	protected void sendSetTime() throws IOException {
		if(protocolState != PacketType.kSetTimeAsk) {
			reportStatus(ConnectionStatus.processExecp);
			return;
		}
		
		ProtocolPacker.getInstance().buildSetTimeAsk(writeBuffer, timeToSet);
		
		flushWriteBuffer();
		
		protocolState = PacketType.kSetTimeAnswer;
	}
	
	protected void handleSetTimeAnswer() {
		if(protocolState != PacketType.kSetTimeAnswer) {
			reportStatus(ConnectionStatus.processExecp);
			return;
		}
		
		if(packetLength != PacketType.kSetTimeAnswer.getSize()) {
			reportStatus(ConnectionStatus.packetLenError);
			return;
		}
		
		int retCode = readBuffer.getInt();
		if(retCode != 0) {
			// A non-zero code is passed on with responseError and the device's own code, rather
			// than reduced to a fixed status.
			notifyStatus(ConnectionStatus.responseError, retCode);
		} else {
			reportStatus(ConnectionStatus.success);
		}
	}
	
	/** Notify Interface */
	
	private void notifyTimeInfo() {
		// Wraps the raw long from the device unchanged; no unit conversion is done here.
		TimeInfo info = new TimeInfo();
		info.setTime(time);
		
		notifySuccess(info);
	}
}
