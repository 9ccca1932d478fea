/*
 * Runs a file transfer with a device as a chain of request and answer packets on top of
 * DeviceConnection, either receiving the device's file into writePath or sending the local file at
 * readPath to it. After the version exchange it goes set-in, then light-file (carrying the
 * direction), then open-file, then a stop-and-wait run of content packets, then close-file.
 * protocolState always holds the packet expected next. Each send method checks that it equals its
 * own ask state, flushes, and moves it to the matching answer state. Each handle method checks its
 * answer state and the fixed packet length, then reads an int return code where zero means
 * success.
 */
package com.fenvinor.applibs.appextern;

import android.os.Handler;

import com.fenvinor.applibs.config.XmlConfigUtils;
import com.fenvinor.applibs.appextern.ProtocolPacker.PacketType;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileTransferRequest extends DeviceConnection {
	/**
	 * True receives content from the device into writePath; false sends the content of readPath to
	 * it. The same flag is passed to buildLightFileAsk, so the device learns the direction too.
	 */
	private boolean writeMode = false;
	private String readPath = "";
	private String writePath = "";
	
	/**
	 * Opened in handleOpenFileAnswer for the chosen direction, and closed in handleCloseFileAnswer
	 * or on a content failure.
	 */
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	
	public FileTransferRequest(Handler passiveParentHandler, int passiveParentMsgType)
	{
		super(passiveParentHandler, passiveParentMsgType);
	}
	
	/**
	 * If the last transfer reached its close answer, or a light-file step was refused, the session
	 * is already past set-in, so the light-file step is restarted at once. An IOException there
	 * reports socketExecp and returns before openChannel is called.
	 */
	public synchronized void setWritePath(String path) {
		writeMode = true;
		writePath = path;
		
		if(protocolState == PacketType.kCloseFileAnswer || protocolState == PacketType.kLightFileAsk) {
			protocolState = PacketType.kLightFileAsk;
			try {
				sendLightFile();
			} catch (IOException e) {
				e.printStackTrace();
				reportStatus(ConnectionStatus.socketExecp);
				return;
			}
		}
		
		openChannel();
	}
	
	/**
	 * Mirrors setWritePath with writeMode false, so the next light-file ask and open-file answer
	 * take the sending branch.
	 */
	public synchronized void setReadPath(String path) {
		writeMode = false;
		readPath = path;
		
		if(protocolState == PacketType.kCloseFileAnswer || protocolState == PacketType.kLightFileAsk) {
			protocolState = PacketType.kLightFileAsk;
			try {
				sendLightFile();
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
		// Dispatches on the packetType parsed by the base class; any other type reports
		// recvInvalidCMD and leaves protocolState unchanged.
		switch(packetType) {
		case kLightSetInAnswer:
			handleLightSetInAnswer();
			break;
		case kLightFileAnswer:
			handleLightFileAnswer();
			break;
		case kOpenFileAnswer:
			handleOpenFileAnswer();
			break;
		case kFileContentAsk:
			handleFileContentAsk();
			break;
		case kFileContentAnswer:
			handleFileContentAnswer();
			break;
		case kCloseFileAnswer:
			handleCloseFileAnswer();
			break;
		default:
			reportStatus(ConnectionStatus.recvInvalidCMD);
		}
	}
	
	@Override
	protected void onVersionReceived() throws IOException {
		// Set-in is the first step after the version exchange, whatever the transfer direction.
		protocolState = PacketType.kLightSetInAsk;
		sendLightSetIn();
	}
	
	private void sendLightSetIn() throws IOException {
		if(protocolState != PacketType.kLightSetInAsk) {
			reportStatus(ConnectionStatus.processExecp);
			return;
		}
		
		ProtocolPacker.getInstance().buildLightSetInAsk(writeBuffer);
		
		// If the flush throws, protocolState stays at kLightSetInAsk and the exception reaches the
		// caller.
		flushWriteBuffer();
		
		protocolState = PacketType.kLightSetInAnswer;
	}
	
	private void handleLightSetInAnswer() throws IOException {
		if(protocolState != PacketType.kLightSetInAnswer) {
			reportStatus(ConnectionStatus.processExecp);
			return;
		}
		
		if(packetLength != PacketType.kLightSetInAnswer.getSize()) {
			reportStatus(ConnectionStatus.packetLenError);
			return;
		}
		
		int retCode = readBuffer.getInt();
		// A non-zero code reports deviceOccupa and leaves the state at kLightSetInAnswer, so no
		// heartbeat is started.
		if(retCode != 0) {
			reportStatus(ConnectionStatus.deviceOccupa);
			return;
		}
		
		startHeartbeat();
		
		protocolState = PacketType.kLightFileAsk;
		sendLightFile();
	}
	
	private void sendLightFile() throws IOException {
		if(protocolState != PacketType.kLightFileAsk) {
			reportStatus(ConnectionStatus.processExecp);
			return;
		}
		
		ProtocolPacker.getInstance().buildLightFileAsk(writeBuffer, writeMode);
		
		flushWriteBuffer();
		
		protocolState = PacketType.kLightFileAnswer;
	}
	
	private void handleLightFileAnswer() throws IOException {
		if(protocolState != PacketType.kLightFileAnswer) {
			reportStatus(ConnectionStatus.processExecp);
			return;
		}
		
		if(packetLength != PacketType.kLightFileAnswer.getSize()) {
			reportStatus(ConnectionStatus.packetLenError);
			return;
		}
		
		int retCode = readBuffer.getInt();
		if(retCode != 0) {
			reportStatus(ConnectionStatus.closeFileFail);
			// Resetting to kLightFileAsk lets a later setWritePath or setReadPath retry from this
			// step.
			protocolState = PacketType.kLightFileAsk;
			return;
		}
		
		protocolState = PacketType.kOpenFileAsk;
		sendOpenFile();
	}
	
	private void sendOpenFile() throws IOException {
		if(protocolState != PacketType.kOpenFileAsk) {
			reportStatus(ConnectionStatus.processExecp);
			return;
		}
		
		// The device-side path is fixed; writePath and readPath are only used for the local file.
		ProtocolPacker.getInstance().buildOpenFileAsk(writeBuffer, "/root/Box/luminance");
		
		flushWriteBuffer();
		
		protocolState = PacketType.kOpenFileAnswer;
	}
	
	private void handleOpenFileAnswer() throws IOException {
		if(protocolState != PacketType.kOpenFileAnswer) {
			reportStatus(ConnectionStatus.processExecp);
			return;
		}
		
		if(packetLength != PacketType.kOpenFileAnswer.getSize()) {
			reportStatus(ConnectionStatus.packetLenError);
			return;
		}
		
		int retCode = readBuffer.getInt();
		if(retCode != 0) {
			reportStatus(ConnectionStatus.openFileFail);
			protocolState = PacketType.kLightFileAsk;
			return;
		}
		
		// Receiving: send an acknowledgement first and then wait for the device's content.
		// Sending: push the first chunk at once.
		if(writeMode) {
			try {
				outputStream = new FileOutputStream(new File(writePath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				reportStatus(ConnectionStatus.openFileFail);
				return;
			}
			
			protocolState = PacketType.kFileContentAnswer;
			sendFileContentAck();
		} else {
			try {
				inputStream = new FileInputStream(new File(readPath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				reportStatus(ConnectionStatus.openFileFail);
				return;
			}
			
			protocolState = PacketType.kFileContentAsk;
			sendFileChunk();
		}
	}
	
	private void sendFileContentAck() throws IOException {
		if(protocolState != PacketType.kFileContentAnswer) {
			reportStatus(ConnectionStatus.processExecp);
			return;
		}
		
		ProtocolPacker.getInstance().buildFileContentAnswer(writeBuffer);
		
		flushWriteBuffer();
		
		protocolState = PacketType.kFileContentAsk;
	}
	
	private void handleFileContentAsk() throws IOException {
		if(protocolState != PacketType.kFileContentAsk) {
			reportStatus(ConnectionStatus.processExecp);
			return;
		}
		
		// Anything past the header is file content, so a shorter packet cannot be valid.
		if(packetLength < PacketType.kFileContentAsk.getSize()) {
			reportStatus(ConnectionStatus.packetLenError);
			return;
		}
		
		// a single zero byte of content marks the end of the file
		if(packetLength == PacketType.kFileContentAsk.getSize() + 1) {
			byte isLast = readBuffer.get();
			
			if(isLast == 0) {
				protocolState = PacketType.kCloseFileAsk;
				sendCloseFile();
				return;
			} else {
				// A single non-zero byte is real content. Rewinding lets the write below include
				// it; for example, with header size H, a packet of length H+1 holding 7 rewinds,
				// giving contentLen 1 and writing that one byte.
				readBuffer.position(readBuffer.position() - 1);
			}
		}
		
		final int contentLen = packetLength - PacketType.kFileContentAsk.getSize();
		
		try {
			// Writes straight from the backing array, starting at the buffer's current position,
			// which already sits past the header.
			outputStream.write(readBuffer.array(), readBuffer.position(), contentLen);
		} catch (IOException e) {
			e.printStackTrace();
			reportStatus(ConnectionStatus.writefileFail);
			// After a failed write the state stays at kFileContentAsk and the transfer goes no
			// further.
			closeQuietly(outputStream);
			return;
		}
		
		protocolState = PacketType.kFileContentAnswer;
		sendFileContentAck();
	}
	
	private void sendFileChunk() throws IOException {
		if(protocolState != PacketType.kFileContentAsk) {
			reportStatus(ConnectionStatus.processExecp);
			return;
		}
	
		// The packet is built by hand: a length placeholder at offset 0, the packet code, then
		// file bytes read directly into the array after the header. That keeps the whole packet
		// within 9216 bytes.
		writeBuffer.clear();
		writeBuffer.putShort((short)(0));
		writeBuffer.putShort(PacketType.kFileContentAsk.getCode());
		final int maxReadCnt = 9216 - PacketType.kFileContentAsk.getSize();
		
		int readCnt = 0;
		
		try {
			readCnt = inputStream.read(writeBuffer.array(), PacketType.kFileContentAsk.getSize(), maxReadCnt);
			
			// read returns -1 at end of file. In this direction the end is signalled by the close
			// request, not by the one-zero-byte marker.
			if(readCnt <= 0) {
				protocolState = PacketType.kCloseFileAsk;
				sendCloseFile();
				return;
			}
			
			// readCnt becomes the full packet length: reading 100 bytes with header size H gives
			// H+100.
			readCnt += PacketType.kFileContentAsk.getSize();
		} catch (IOException e) {
			e.printStackTrace();
			reportStatus(ConnectionStatus.readFileFail);
			readCnt = 0;
			closeQuietly(inputStream);
			return;
		}
		
		// The absolute put fills the length placeholder without moving the position. Position 0
		// and limit readCnt then make the flush send exactly this packet.
		writeBuffer.putShort(0, (short)(readCnt));
		
		writeBuffer.position(0);
		writeBuffer.limit(readCnt);
		
		flushWriteBuffer();
		
		protocolState = PacketType.kFileContentAnswer;
	}
	
	private void handleFileContentAnswer() throws IOException {
		if(protocolState != PacketType.kFileContentAnswer) {
			reportStatus(ConnectionStatus.processExecp);
			return;
		}
		
		if(packetLength != PacketType.kFileContentAnswer.getSize()) {
			reportStatus(ConnectionStatus.packetLenError);
			return;
		}
		
		int retCode = readBuffer.getInt();
		// A non-zero code reports writefileFail, closes the input and leaves the state at
		// kFileContentAnswer.
		if(retCode != 0) {
			reportStatus(ConnectionStatus.writefileFail);
			closeQuietly(inputStream);
			return;
		}
		
		// Each zero answer releases the next chunk, so only one chunk is ever in flight.
		protocolState = PacketType.kFileContentAsk;
		sendFileChunk();
	}
	
	private void sendCloseFile() throws IOException {
		if(protocolState != PacketType.kCloseFileAsk) {
			reportStatus(ConnectionStatus.processExecp);
			return;
		}
		
		ProtocolPacker.getInstance().buildCloseFileAsk(writeBuffer);
		
		flushWriteBuffer();
		
		protocolState = PacketType.kCloseFileAnswer;
	}
	
	private void handleCloseFileAnswer() {
		if(protocolState != PacketType.kCloseFileAnswer) {
			reportStatus(ConnectionStatus.processExecp);
			return;
		}
		
		if(packetLength != PacketType.kCloseFileAnswer.getSize()) {
			reportStatus(ConnectionStatus.packetLenError);
			return;
		}
		
		int retCode = readBuffer.getInt();
		if(retCode != 0) {
			reportStatus(ConnectionStatus.closeFileFail);
			return;
		}
		
		try {
			// A received file is closed before it is parsed, so loadLightInfo reads the complete
			// content. Its result goes to notifySuccess, while the sending direction only reports
			// success.
			if(writeMode) {
				outputStream.close();
				notifySuccess(XmlConfigUtils.loadLightInfo(writePath));
			} else {
				inputStream.close();
				reportStatus(ConnectionStatus.success);
			}
		} catch (IOException e) {
			e.printStackTrace();
			reportStatus(ConnectionStatus.closeFileFail);
		}
	}
	
	/**
	 * Null-safe close that prints and swallows an IOException; used where a failure has already
	 * been reported.
	 */
	private void closeQuietly(Closeable c) {
		if(c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
