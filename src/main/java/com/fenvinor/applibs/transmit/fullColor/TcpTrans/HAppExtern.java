/*
 * Runs a request/answer exchange over the TCP client it extends: it uploads a configuration (from
 * a file or an in-memory buffer) in chunks, queries the device's result code, and can then upload
 * the files the device lists, one at a time. Each Send*Ask method writes a packet and sets
 * nextCMD_ to the answer it expects. DisposeDefaultMessage routes each received packet by curCMD_
 * to its Recv*Answer, which checks nextCMD_ and the packet length before sending the next request,
 * so these methods form one state machine. File chunks go out either one per answer or, when
 * version_ is at least 16777219, from a Timer that calls SendTick. Outcomes and progress reach the
 * Handler as Messages carrying serverType, an error ordinal and cardId.
 */
package com.fenvinor.applibs.transmit.fullColor.TcpTrans;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HAppExtern extends HTcpClient{
	/**
	 * Sub-command codes carried in content packets; inCMD_ holds one of these values and it is
	 * written into the start, data and end packets.
	 */
	private enum HInCommand {
		kConfigFile((short)0),
		kGetErrorCode((short)1),
		kRTSPParam((short)2),
		kTransitStart((short)3),
		kTransitEnd((short)4);

		private short value_;
		public short GetValue() {
			return value_;
		}

		HInCommand(short value) {
			value_ = value;
		}
	};

	/**
	 * Result codes returned by the device for a kGetErrorCode query; RecvGetErrorCode only tests
	 * for EN_Success.
	 */
	private enum HInCommnadEC {
		EN_Success(0),
		EN_InvalidParam(1),
		EN_CreateFileFailed(2),
		EN_OpenFileFailed(3),
		EN_ReadFileFailed(4),
		EN_WriteFileFailed(5),
		EN_XmlFormatError(6),
		EN_MemoryError(7),
		En_FirewareFormatError(8),
		En_DownloadFileFailed(9),
		En_UpgradeFailed(10),
		En_UpgradeSuccess(11),
		En_VersionTooLow(12),
		En_ProjectFileNotFound(13),
		En_ProjectFileFormatError(14),
		En_DeviceOccupied(15),
		En_ProjectMergerError(16),
		En_SpaceNotEnough(17),	
		En_InternalError(18);

		private int value_;
		/**
		 * Linear search by value; an unmatched value returns EN_Success, so RecvGetErrorCode
		 * treats an unknown code as success.
		 */
		public static HInCommnadEC GetCMD(short value) {
			for (HInCommnadEC icmd : HInCommnadEC.values()) {
			    if (icmd.value_ == value ) {
			        return icmd;
				}
		    }
			return EN_Success;
		}
		HInCommnadEC(int value) {
			value_ = value;
		}
	};
	
	/**
	 * One entry from the device's file list: fullpath is later rewritten by RebuildSendFilePath,
	 * and startPos is an offset seeked to before sending, so bytes before it are skipped.
	 */
	private static class HSendFile {
		public String fullpath = "";
		public String filename = "";
		public String md5 = "";
		public long startPos = 0;
	};
	
	/**
	 * Used as both the initial delay and the period, in milliseconds, of the send timer.
	 */
	private static final int SEND_TICK_DELAY = 5;
	private static final String TAG = "HAppExtern";
	/**
	 * When false, SetErrorCode disconnects after every reported outcome.
	 */
	private boolean mKeepAlive = true;
	/**
	 * Last percentage posted by sendProgress; starting at -1 keeps the first report from being
	 * dropped as a repeat.
	 */
	private int mProgress = -1;

	public void setKeepAlive(boolean keepAlive) {
		mKeepAlive = keepAlive;
	}

	/**
	 * When non-null, this buffer is sent instead of configFile_, and contentIndex_ counts the
	 * bytes already copied into data packets.
	 */
	private ByteBuffer configContent_ = null;
	private int contentIndex_ = 0;
	private String configFile_ = "";

	/**
	 * Set by SendToBoxPlayer: the end file is sent first as kTransitEnd, then RecvContentEndAnswer
	 * switches to the start file as kTransitStart.
	 */
	private String startConfigFile_ = "";
	private String endConfigFile_ = "";

	/**
	 * Selects whether the file-list and file-upload phase follows the configuration upload.
	 */
	private boolean transFileFlag_ = false;
	private short inCMD_ = 0;
	/**
	 * Queue of files requested by the device, filled by ParseBackFileList and consumed from the
	 * front by SendOpenFileAsk.
	 */
	private List<HSendFile> backFileLists_ = new ArrayList<HSendFile>();
	/**
	 * Maps md5 strings from the device list to local paths; see RebuildSendFilePath.
	 */
	private HashMap<String, String> sendFileLists_ = null;
	/**
	 * The single open file, either the configuration or a requested file; it is closed at end of
	 * data or by SetErrorCode.
	 */
	private RandomAccessFile readFile_ = null;
	/**
	 * Total bytes of all requested files and bytes counted as sent, resume offsets included; both
	 * feed getProgress.
	 */
	private long allFileSize_ = 0;
	private long sendFileSize_ = 0;
	private Timer sendTimer_ = null;
	private HAppExtern.HTicker sendTicker_ = null;
	private String cardId;

	public HAppExtern(Handler handler, int serverType) {
		super(handler, serverType);
	}

	public HAppExtern(Handler handler, int serverType,String cardId) {
		super(handler, serverType);
		this.cardId = cardId;
	}

	/**
	 * Copies bytes 0..limit of the caller's backing array, so the caller may reuse its buffer; a
	 * buffer without an accessible array makes array() throw. If nextCMD_ was left at
	 * kAppExternInAnswer (handshake done, nothing sent) or kContentEndAnswer (a configuration-only
	 * upload finished), the open session is reused by jumping straight to the content start;
	 * otherwise Start() is called.
	 */
	public synchronized void SendExternCMD(ByteBuffer configContent,
			boolean transFile) {
		configContent_ = ByteBuffer.allocate(configContent.limit()); 
		configContent_.order(ByteOrder.LITTLE_ENDIAN);
		configContent_.clear();
		System.arraycopy(configContent.array(), 0, configContent_.array(), 0, configContent.limit());
		
		contentIndex_ = 0;
		configFile_ = "";
		transFileFlag_ = transFile;
		inCMD_ = HInCommand.kConfigFile.GetValue();

		allFileSize_ = 0;
		sendFileSize_ = 0;

		if (nextCMD_ == HProtocol.HProtocolCMD.kAppExternInAnswer
				|| nextCMD_ == HProtocol.HProtocolCMD.kContentEndAnswer) {
			try {
				nextCMD_ = HProtocol.HProtocolCMD.kContentStartAsk;
				SendContentStartAsk();
			} catch (IOException e) {
				e.printStackTrace();
				SetErrorCode(HErrorCode.socketExecp);
			}

			return;
		}

		Start();
	}

	/**
	 * Same flow as the buffer overload, but the configuration is read from configPath; clearing
	 * configContent_ makes SendContentStartAsk open the file.
	 */
	public synchronized void SendExternCMD(String configPath,
			boolean transFile) {
		configContent_ = null;
		configFile_ = configPath;
		transFileFlag_ = transFile;
		inCMD_ = HInCommand.kConfigFile.GetValue();

		allFileSize_ = 0;
		sendFileSize_ = 0;

		if (nextCMD_ == HProtocol.HProtocolCMD.kAppExternInAnswer
				|| nextCMD_ == HProtocol.HProtocolCMD.kContentEndAnswer) {
			try {
				nextCMD_ = HProtocol.HProtocolCMD.kContentStartAsk;
				SendContentStartAsk();
			} catch (IOException e) {
				e.printStackTrace();
				SetErrorCode(HErrorCode.socketExecp);
			}

			return;
		}

		Start();
	}

	/**
	 * File upload is enabled only when fileLists has entries; its keys are matched against md5
	 * strings from the device list.
	 */
	public synchronized void SendExternCMD(String configPath,
			HashMap<String, String> fileLists) {
		configContent_ = null;
		configFile_ = configPath;
		sendFileLists_ = fileLists;
		transFileFlag_ = ((sendFileLists_ != null) && !sendFileLists_.isEmpty());
		inCMD_ = HInCommand.kConfigFile.GetValue();

		allFileSize_ = 0;
		sendFileSize_ = 0;

		if (nextCMD_ == HProtocol.HProtocolCMD.kAppExternInAnswer
				|| nextCMD_ == HProtocol.HProtocolCMD.kContentEndAnswer) {
			try {
				nextCMD_ = HProtocol.HProtocolCMD.kContentStartAsk;
				SendContentStartAsk();
			} catch (IOException e) {
				e.printStackTrace();
				SetErrorCode(HErrorCode.socketExecp);
			}

			return;
		}

		Start();
	}

	/**
	 * Percentage from 0 to 99 for the Handler. Example: 1000 of 4000 bytes gives 0.25 * 1000 / 10
	 * = 25.0, so 25; 1 of 4000 gives 0.025, which ceil raises to 1. An exact match with the total
	 * returns 99.
	 */
	private int getProgress(long sendFileSize){
		int errCode = -1;
		//设置进度条
		if(sendFileSize == allFileSize_){
			errCode = 99;
		}else if(allFileSize_ == 0 || sendFileSize == 0){
			errCode = 0;
		}else{
			double endScale = sendFileSize * 1.0 / allFileSize_;
			endScale = (endScale>= 1.0)? 1.0:endScale;
			endScale = endScale * 1000 / 10;

			errCode = (int) Math.ceil(endScale);
		}
		return errCode;
	}

	/**
	 * Posts only when the percentage changed; arg1 carries the current errCode_ ordinal and arg2
	 * the percentage.
	 */
	public void sendProgress(long sendFileSize){
		int errCode = getProgress(sendFileSize);
		if(errCode == mProgress){
			return;
		}
		if(errCode > 99){
			mProgress = 99;
		}

		Message m = Message.obtain();
		m.what = serverType;
		m.arg1 = errCode_.ordinal();
		m.arg2 = errCode;
		Bundle bundle = new Bundle();
		bundle.putString("cardId",cardId);
		m.setData(bundle);
		handler.sendMessage(m);

		mProgress = errCode;
	}

	/**
	 * If endConfig is non-empty, the end file goes first and the start file follows in the same
	 * session; otherwise only the start file is sent. transFileFlag_ is cleared, so no file phase
	 * runs.
	 */
	public synchronized void SendToBoxPlayer(String startConfig,
			String endConfig) {
		startConfigFile_ = startConfig;
		endConfigFile_ = endConfig;

		if (!"".equals(endConfigFile_)) {
			configFile_ = endConfigFile_;
			inCMD_ = HInCommand.kTransitEnd.GetValue();
		} else {
			configFile_ = startConfigFile_;
			inCMD_ = HInCommand.kTransitStart.GetValue();
		}
		transFileFlag_ = false;

		allFileSize_ = 0;
		sendFileSize_ = 0;

		if (nextCMD_ == HProtocol.HProtocolCMD.kAppExternInAnswer
				|| nextCMD_ == HProtocol.HProtocolCMD.kContentEndAnswer) {
			try {
				nextCMD_ = HProtocol.HProtocolCMD.kContentStartAsk;
				SendContentStartAsk();
			} catch (IOException e) {
				e.printStackTrace();
				SetErrorCode(HErrorCode.socketExecp);
				return;
			}

			return;
		}

		Start();
	}

	/**
	 * Called by HTicker on the Timer's thread. Once the socket or file is gone (the file is closed
	 * at end of data or by SetErrorCode), it stops the timer instead of sending.
	 */
	synchronized public void SendTick() {
		try {
			if (clientSocket_ == null || readFile_ == null) {
				StopSendTimer();
				return;
			}

			SendFileContentAsk();
		} catch (IOException e) {
			e.printStackTrace();
			SetErrorCode(HErrorCode.socketExecp);
		}
	}

	/**
	 * Single exit for every outcome, success or failure: stops the timer in timer mode, closes any
	 * open file, records errCode_, optionally disconnects and posts a Message. arg2 is -1, or 1000
	 * for appExternSendSuccess; HErrorCode.success itself is never posted.
	 */
	protected void SetErrorCode(HErrorCode errorCode) {
		if (version_ >= 16777219) {
			StopSendTimer();
		}

		if (readFile_ != null) {
			try {
				readFile_.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			readFile_ = null;
		}

		errCode_ = errorCode;
		if (!mKeepAlive) {
			Disconnect();
		}
		Message m = Message.obtain();  
		m.what = serverType;
		m.arg1 = errorCode.ordinal();
		m.arg2 = -1;
		Bundle bundle = new Bundle();
		bundle.putString("cardId",cardId);
		m.setData(bundle);
		if (HErrorCode.appExternSendSuccess == errorCode) {
			if (allFileSize_ > 0) {
			}
			m.arg2 = 1000;
		}
		if (HErrorCode.success != errorCode) {
			handler.sendMessage(m);
		}
	}

	/**
	 * Dispatches on the received command; each handler checks nextCMD_ itself, so a packet
	 * arriving out of order ends in processExecp. Replies to SendGetErrorCode also arrive as
	 * kContentStartAnswer.
	 */
	protected void DisposeDefaultMessage() throws IOException {
		switch (curCMD_) {
		case kAppExternInAnswer:
			RecvAppExternInAnswer();
			break;

		case kContentStartAnswer:
			RecvContentStartAnswer();
			break;

		case kContentDataAnswer:
			RecvContentDataAnswer();
			break;

		case kContentEndAnswer:
			RecvContentEndAnswer();
			break;

		case kFileListAnswer:
			RecvFileListAnswer();
			break;

		case kOpenFileAnswer:
			RecvOpenFileAnswer();
			break;

		case kFileContentAnswer:
			RecvFileContentAnswer();
			break;

		case kCloseFileAnswer:
			RecvCloseFileAnswer();
			break;

		default:
			SetErrorCode(HErrorCode.recvInvalidCMD);
			break;
		}
	}

	/**
	 * Entry point of the exchange; nextCMD_ is set first so the guard in SendAppExternInAsk
	 * passes.
	 */
	protected void SendServiceAsk() throws IOException {
		nextCMD_ = HProtocol.HProtocolCMD.kAppExternInAsk;
		SendAppExternInAsk();
	}

	/**
	 * Like every Send/Recv step here, this refuses to run unless nextCMD_ names it, which keeps
	 * the steps in protocol order.
	 */
	private void SendAppExternInAsk() throws IOException {
		if (nextCMD_ != HProtocol.HProtocolCMD.kAppExternInAsk) {
			SetErrorCode(HErrorCode.processExecp);
			return;
		}

		HProtocol.GetInstance().FillAppExternInAsk(sendBuff_);
		SendPacket();

		nextCMD_ = HProtocol.HProtocolCMD.kAppExternInAnswer;
	}

	/**
	 * The answer carries an int result, and nonzero means the device is occupied. The heartbeat
	 * starts only after acceptance. With nothing to send, appExternInSuccess is reported and
	 * nextCMD_ stays at kAppExternInAnswer, which SendExternCMD later treats as an idle session.
	 */
	private void RecvAppExternInAnswer() throws IOException {
		if (nextCMD_ != HProtocol.HProtocolCMD.kAppExternInAnswer) {
			SetErrorCode(HErrorCode.processExecp);
			return;
		}

		if (curPacketLenght_ != HProtocol.HProtocolCMD.kAppExternInAnswer.GetLenght()) {
			SetErrorCode(HErrorCode.packetLenError);
			return;
		}

		int result = recvBuff_.getInt();
		if (0 != result) {
			SetErrorCode(HErrorCode.deviceOccupa);
			return;
		}

		StartHeartBeat();

		if (configFile_ == "" && configContent_ == null) {
			SetErrorCode(HErrorCode.appExternInSuccess);
			return;
		}

		nextCMD_ = HProtocol.HProtocolCMD.kContentStartAsk;
		SendContentStartAsk();
	}

	/**
	 * Opens the configuration file, or rewinds contentIndex_ for the buffer, before announcing
	 * inCMD_; a missing file ends with fileNotFound.
	 */
	private void SendContentStartAsk() throws IOException {
		if (nextCMD_ != HProtocol.HProtocolCMD.kContentStartAsk) {
			SetErrorCode(HErrorCode.processExecp);
			return;
		}

		if (configFile_ == "" && configContent_ == null) {
			SetErrorCode(HErrorCode.configFileIsNull);
			return;
		}

		if (configFile_ != "") {
			try {
				readFile_ = new RandomAccessFile(configFile_, "r");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				SetErrorCode(HErrorCode.fileNotFound);
				return;
			}
		} else {
			contentIndex_ = 0;
		}

		HProtocol.GetInstance().FillContentStartAsk(sendBuff_, inCMD_,
				(short) 0);
		SendPacket();

		nextCMD_ = HProtocol.HProtocolCMD.kContentStartAnswer;
	}

	/**
	 * An error-code reply is handled before the nextCMD_ guard, because during that query nextCMD_
	 * holds the step to take afterwards (kFileListAsk, kTransEndAsk or kContentEndAnswer), not
	 * kContentStartAnswer.
	 */
	private void RecvContentStartAnswer() throws IOException {
		if (inCMD_ == HInCommand.kGetErrorCode.GetValue()) {
			RecvGetErrorCode();
			return;
		}

		if (nextCMD_ != HProtocol.HProtocolCMD.kContentStartAnswer) {
			SetErrorCode(HErrorCode.processExecp);
			return;
		}

		if (curPacketLenght_ != HProtocol.HProtocolCMD.kContentStartAnswer.GetLenght()) {
			SetErrorCode(HErrorCode.packetLenError);
			return;
		}

		nextCMD_ = HProtocol.HProtocolCMD.kContentDataAsk;
		SendContentDataAsk();
	}

	/**
	 * Builds the data packet by hand: a zero length placeholder, the command and inCMD_, then up
	 * to MAX_TCP_PACKET minus the header length of payload written directly into the backing array
	 * at the header offset. The real length is patched in at index 0 afterwards, and
	 * position/limit are set so SendPacket sends exactly that many bytes.
	 */
	private void SendContentDataAsk() throws IOException {
		if (nextCMD_ != HProtocol.HProtocolCMD.kContentDataAsk) {
			SetErrorCode(HErrorCode.processExecp);
			return;
		}

		short packetLenght = 0;
		sendBuff_.clear();
		sendBuff_.putShort(packetLenght);
		sendBuff_.putShort(HProtocol.HProtocolCMD.kContentDataAsk.GetValue());
		sendBuff_.putShort(inCMD_);

		int remainLenght = MAX_TCP_PACKET;
		remainLenght -= HProtocol.HProtocolCMD.kContentDataAsk.GetLenght();

		if (configContent_ == null) {
			int realReadLenght = 0;
			try {
				// read file
				realReadLenght = readFile_.read(sendBuff_.array(),
						HProtocol.HProtocolCMD.kContentDataAsk.GetLenght(), remainLenght);

				// A read of -1 (end of file) or 0 ends the data phase: the file is closed and the
				// end packet is sent in place of a data packet.
				if (realReadLenght <= 0) {
					readFile_.close();
					readFile_ = null;

					nextCMD_ = HProtocol.HProtocolCMD.kContentEndAsk;
					SendContentEndAsk();

					return;
				}

				packetLenght = (short) (HProtocol.HProtocolCMD.kContentDataAsk.GetLenght() + realReadLenght);
			} catch (IOException e) {
				e.printStackTrace();
				SetErrorCode(HErrorCode.readFileFail);
				return;
			}
		} else {
			// Buffer mode: if remainLenght were 1000, a 2500-byte buffer goes out as 1000, 1000
			// and 500 bytes, and the fourth call finds contentIndex_ equal to limit and sends the
			// end packet.
			if (configContent_.limit() == contentIndex_) {
				nextCMD_ = HProtocol.HProtocolCMD.kContentEndAsk;
				SendContentEndAsk();

				return;
			}

			int copys = 0;
			if (remainLenght >= (configContent_.limit() - contentIndex_)) {
				copys = configContent_.limit() - contentIndex_;
			} else {
				copys = remainLenght;
			}

			System.arraycopy(configContent_.array(), contentIndex_, sendBuff_.array(),
					HProtocol.HProtocolCMD.kContentDataAsk.GetLenght(), copys);

			packetLenght = (short) (HProtocol.HProtocolCMD.kContentDataAsk.GetLenght() + copys);
			contentIndex_ += copys;
		}

		sendBuff_.putShort(0, packetLenght);
		sendBuff_.position(0);
		sendBuff_.limit(packetLenght);
		SendPacket();

		nextCMD_ = HProtocol.HProtocolCMD.kContentDataAnswer;
	}

	/**
	 * Each answer triggers the next chunk, so only one configuration chunk is unanswered at a
	 * time.
	 */
	private void RecvContentDataAnswer() throws IOException {
		if (nextCMD_ != HProtocol.HProtocolCMD.kContentDataAnswer) {
			SetErrorCode(HErrorCode.processExecp);
			return;
		}

		if (curPacketLenght_ != HProtocol.HProtocolCMD.kContentDataAnswer.GetLenght()) {
			SetErrorCode(HErrorCode.packetLenError);
			return;
		}

		nextCMD_ = HProtocol.HProtocolCMD.kContentDataAsk;
		SendContentDataAsk();
	}

	private void SendContentEndAsk() throws IOException {
		if (nextCMD_ != HProtocol.HProtocolCMD.kContentEndAsk) {
			SetErrorCode(HErrorCode.processExecp);
			return;
		}

		HProtocol.GetInstance().FillContentEndAsk(sendBuff_, inCMD_);
		SendPacket();

		nextCMD_ = HProtocol.HProtocolCMD.kContentEndAnswer;
	}

	/**
	 * Three routes: the kTransitEnd file is followed by the start file; any other
	 * configuration-only upload queries the error code with nextCMD_ still kContentEndAnswer,
	 * which RecvGetErrorCode reports as success; with file upload, nextCMD_ becomes kFileListAsk
	 * first, so a good result code leads on to the file list.
	 */
	private void RecvContentEndAnswer() throws IOException {
		if (nextCMD_ != HProtocol.HProtocolCMD.kContentEndAnswer) {
			SetErrorCode(HErrorCode.processExecp);
			return;
		}

		if (curPacketLenght_ != HProtocol.HProtocolCMD.kContentEndAnswer.GetLenght()) {
			SetErrorCode(HErrorCode.packetLenError);
			return;
		}

		if (!transFileFlag_) {
			if (inCMD_ == HInCommand.kTransitEnd.GetValue()) {
				configFile_ = startConfigFile_;
				inCMD_ = HInCommand.kTransitStart.GetValue();

				nextCMD_ = HProtocol.HProtocolCMD.kContentStartAsk;
				SendContentStartAsk();
			} else {
				SendGetErrorCode();
			}

			return;
		}

		nextCMD_ = HProtocol.HProtocolCMD.kFileListAsk;
		backFileLists_.clear();

		SendGetErrorCode();
	}

	/**
	 * Reuses the content-start packet with the kGetErrorCode sub-command and leaves nextCMD_
	 * unchanged, so it tells RecvGetErrorCode what to do after a successful result.
	 */
	private void SendGetErrorCode() throws IOException {
		inCMD_ = HInCommand.kGetErrorCode.GetValue();
		HProtocol.GetInstance().FillContentStartAsk(sendBuff_, inCMD_,
				(short) 0);
		SendPacket();
	}

	/**
	 * The reply echoes the sub-command, then gives a short result code; an echo other than inCMD_
	 * is a protocol error.
	 */
	private void RecvGetErrorCode() throws IOException {
		short inCMD = recvBuff_.getShort();
		if (inCMD != inCMD_) {
			SetErrorCode(HErrorCode.processExecp);
			return;
		}

		short errorCode = recvBuff_.getShort();
		HInCommnadEC cmd = HInCommnadEC.GetCMD(errorCode);

		if (cmd != HInCommnadEC.EN_Success) {
			SetErrorCode(HErrorCode.configFileError);
			return;
		}

		switch (nextCMD_) {
		case kFileListAsk: {
			SendFileListAsk();
		}
			break;

		case kTransEndAsk: {
			SetErrorCode(HErrorCode.appExternSendSuccess);
		}
			break;

		case kContentEndAnswer: {
			SetErrorCode(HErrorCode.appExternSendSuccess);
		}
			break;

		default:
			SetErrorCode(HErrorCode.processExecp);
			break;
		}
	}

	private void SendFileListAsk() throws IOException {
		if (nextCMD_ != HProtocol.HProtocolCMD.kFileListAsk) {
			SetErrorCode(HErrorCode.processExecp);
			return;
		}

		HProtocol.GetInstance().FillFileListAsk(sendBuff_);
		SendPacket();

		nextCMD_ = HProtocol.HProtocolCMD.kFileListAnswer;
	}

	/**
	 * The list may span several answers. A first byte of 0 marks the final, empty packet: paths
	 * are resolved and file opening starts. Any other first byte belongs to the first entry, so
	 * the position steps back one before parsing, and another list request follows.
	 */
	private void RecvFileListAnswer() throws IOException {
		if (nextCMD_ != HProtocol.HProtocolCMD.kFileListAnswer) {
			SetErrorCode(HErrorCode.processExecp);
			return;
		}

		if (curPacketLenght_ < HProtocol.HProtocolCMD.kFileListAnswer.GetLenght()) {
			SetErrorCode(HErrorCode.packetLenError);
			return;
		}

		byte isBlank = recvBuff_.get();
		if (isBlank == 0) {
			RebuildSendFilePath();
			nextCMD_ = HProtocol.HProtocolCMD.kOpenFileAsk;
			SendOpenFileAsk();

			return;
		}
		recvBuff_.position(recvBuff_.position() - 1);
		ParseBackFileList();

		nextCMD_ = HProtocol.HProtocolCMD.kFileListAsk;
		SendFileListAsk();
	}

	/**
	 * Pops the head of the queue. An empty queue ends the upload through an error-code query with
	 * nextCMD_ kTransEndAsk, which RecvGetErrorCode reports as appExternSendSuccess.
	 */
	private void SendOpenFileAsk() throws IOException {
		if (nextCMD_ != HProtocol.HProtocolCMD.kOpenFileAsk) {
			SetErrorCode(HErrorCode.processExecp);
			return;
		}

		if (backFileLists_.isEmpty()) {
			nextCMD_ = HProtocol.HProtocolCMD.kTransEndAsk;
			inCMD_ = HInCommand.kGetErrorCode.GetValue();
			SendGetErrorCode();

			return;
		}

		try {
			HSendFile sendFile = backFileLists_.get(0);
			backFileLists_.remove(0);

			readFile_ = new RandomAccessFile(sendFile.fullpath, "r");

			if (sendFile.startPos > 0) {
				try {
					readFile_.seek(sendFile.startPos);
				} catch (IOException e) {
					e.printStackTrace();
					SetErrorCode(HErrorCode.readFileFail);
					return;
				}
			}

			HProtocol.GetInstance().FillOpenFileAsk(sendBuff_,
					sendFile.filename);
			SendPacket();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			SetErrorCode(HErrorCode.fileNotFound);
			return;
		}

		nextCMD_ = HProtocol.HProtocolCMD.kOpenFileAnswer;
	}

	/**
	 * A zero result starts the content phase: in timer mode (version_ at least 16777219) chunks
	 * are pushed by ticks without waiting; otherwise one chunk is sent per answer. The timer is
	 * stopped first so only one runs.
	 */
	private void RecvOpenFileAnswer() throws IOException {
		if (nextCMD_ != HProtocol.HProtocolCMD.kOpenFileAnswer) {
			SetErrorCode(HErrorCode.processExecp);
			return;
		}

		if (curPacketLenght_ != HProtocol.HProtocolCMD.kOpenFileAnswer.GetLenght()) {
			SetErrorCode(HErrorCode.packetLenError);
			return;
		}

		int result = recvBuff_.getInt();
		if (0 != result) {
			SetErrorCode(HErrorCode.openFileFail);
			return;
		}

		nextCMD_ = HProtocol.HProtocolCMD.kFileContentAsk;

		if (version_ >= 16777219) {
			StopSendTimer();
			StartSendTimer();
		} else {
			SendFileContentAsk();
		}
	}

	/**
	 * kFileContentAnswer is accepted too, because in timer mode ticks send the next chunk while
	 * the previous answer is still outstanding. sendFileSize_ began at the sum of resume offsets,
	 * so skipped bytes count as sent.
	 */
	private void SendFileContentAsk() throws IOException {
		if (nextCMD_ != HProtocol.HProtocolCMD.kFileContentAsk
				&& nextCMD_ != HProtocol.HProtocolCMD.kFileContentAnswer) {
			SetErrorCode(HErrorCode.processExecp);
			return;
		}

		short packetLenght = 0;
		sendBuff_.clear();
		sendBuff_.putShort(packetLenght);
		sendBuff_.putShort(HProtocol.HProtocolCMD.kFileContentAsk.GetValue());

		int remainLenght = MAX_TCP_PACKET;
		remainLenght -= HProtocol.HProtocolCMD.kFileContentAsk.GetLenght();

		// read file
		int realReadLenght = 0;
		try {
			realReadLenght = readFile_.read(sendBuff_.array(),
					HProtocol.HProtocolCMD.kFileContentAsk.GetLenght(), remainLenght);

			if (realReadLenght <= 0) {
				readFile_.close();
				readFile_ = null;

				nextCMD_ = HProtocol.HProtocolCMD.kCloseFileAsk;
				SendCloseFileAsk();
				// At end of file this reports allFileSize_ - 1: with a 4000-byte total, 3999 /
				// 4000 * 100 = 99.975, which ceil rounds to 100.
				sendProgress(this.allFileSize_-1);
				return;
			}

			packetLenght = (short) (HProtocol.HProtocolCMD.kFileContentAsk.GetLenght() + realReadLenght);
			sendFileSize_ += realReadLenght;
			sendProgress(sendFileSize_);
		} catch (IOException e) {
			e.printStackTrace();
			SetErrorCode(HErrorCode.readFileFail);
			return;
		}

		sendBuff_.putShort(0, packetLenght);
		sendBuff_.position(0);
		sendBuff_.limit(packetLenght);
		SendPacket();

		nextCMD_ = HProtocol.HProtocolCMD.kFileContentAnswer;
	}

	/**
	 * In timer mode the order is not checked and no chunk is sent from here; the answer only
	 * confirms the write, and a nonzero result aborts through SetErrorCode, which also stops the
	 * timer.
	 */
	private void RecvFileContentAnswer() throws IOException {
		if (version_ < 16777219) {
			if (nextCMD_ != HProtocol.HProtocolCMD.kFileContentAnswer) {
				SetErrorCode(HErrorCode.processExecp);
				return;
			}
		}

		if (curPacketLenght_ != HProtocol.HProtocolCMD.kFileContentAnswer.GetLenght()) {
			SetErrorCode(HErrorCode.packetLenError);
			return;
		}

		int result = recvBuff_.getInt();
		if (0 != result) {
			SetErrorCode(HErrorCode.writefileFail);
			return;
		}

		if (version_ < 16777219) {
			nextCMD_ = HProtocol.HProtocolCMD.kFileContentAsk;
			SendFileContentAsk();
		}
	}

	/**
	 * The timer is stopped before the close request so no tick runs after the file is finished.
	 */
	protected void SendCloseFileAsk() throws IOException {
		if (nextCMD_ != HProtocol.HProtocolCMD.kCloseFileAsk) {
			SetErrorCode(HErrorCode.processExecp);
			return;
		}

		StopSendTimer();

		HProtocol.GetInstance().FillCloseFileAsk(sendBuff_);
		SendPacket();

		nextCMD_ = HProtocol.HProtocolCMD.kCloseFileAnswer;
	}

	/**
	 * After a successful close the loop returns to SendOpenFileAsk for the next queued file.
	 */
	protected void RecvCloseFileAnswer() throws IOException {
		if (nextCMD_ != HProtocol.HProtocolCMD.kCloseFileAnswer) {
			SetErrorCode(HErrorCode.processExecp);
			return;
		}

		if (curPacketLenght_ != HProtocol.HProtocolCMD.kCloseFileAnswer.GetLenght()) {
			SetErrorCode(HErrorCode.packetLenError);
			return;
		}

		int result = recvBuff_.getInt();
		if (0 != result) {
			SetErrorCode(HErrorCode.closeFileFail);
			return;
		}

		nextCMD_ = HProtocol.HProtocolCMD.kOpenFileAsk;
		SendOpenFileAsk();
	}

	/**
	 * Entry layout: a 2-byte little-endian path length, the path, one skipped byte, then three
	 * zero-terminated strings (file name, md5, decimal start offset). Example: length 5 at index i
	 * puts the path at i+2..i+6, skips i+7, and names start at i+8. Only complete entries are
	 * queued.
	 */
	private void ParseBackFileList() {
		byte[] backFileLists = recvBuff_.array();
		int packetLenght = curPacketLenght_;
		packetLenght -= HProtocol.HProtocolCMD.kUnknow.GetLenght();

		// End of this packet's payload: the current position plus the packet length minus the
		// kUnknow header length.
		int endPic = packetLenght + recvBuff_.position();

		int curPicLenght = 0;
		int startPosition = recvBuff_.position();
		int curPosition = startPosition;

		String fullpathStr = "";
		String filepicStr = "";
		String md5Str = "";
		String startPosStr = "";

		for (int i = curPosition; i < endPic; ++i) {
			if (fullpathStr == "") {
				if (i + 1 >= endPic) {
					return;
				}

				// little-endian length prefix of the full path
				short fullpathLenght = (short) ((backFileLists[i + 1] & 0xff) << 8 | (backFileLists[i] & 0xff));

				// Stops if the path and the byte after it would not fit before endPic.
				if (i + 2 + fullpathLenght >= endPic) {
					return;
				}

				// Decoded with the platform default charset.
				fullpathStr = new String(backFileLists, i + 2, fullpathLenght);
				curPosition = i + 2 + fullpathLenght + 1;
				i = curPosition - 1;

				curPicLenght = 0;
				startPosition = curPosition;
			} else {
				if (backFileLists[i] == 0) {
					String picName = new String(backFileLists, startPosition,
							curPicLenght);
					curPicLenght = 0;
					curPosition = i + 1;
					startPosition = curPosition;

					if (filepicStr == "") {
						filepicStr = picName;
					} else if (md5Str == "") {
						md5Str = picName;
					} else if (startPosStr == "") {
						startPosStr = picName;
					}

					if (fullpathStr != "" && filepicStr != "" && md5Str != ""
							&& startPosStr != "") {
						HSendFile sendFile = new HSendFile();
						sendFile.fullpath = fullpathStr;
						sendFile.filename = filepicStr;
						sendFile.md5 = md5Str;
						// A non-numeric offset makes Integer.parseInt throw NumberFormatException
						// out of this method.
						sendFile.startPos = Integer.parseInt(startPosStr);
						backFileLists_.add(sendFile);

						fullpathStr = "";
						filepicStr = "";
						md5Str = "";
						startPosStr = "";
					}
				} else {
					curPicLenght++;
				}
			}
		}
	}

	/**
	 * Replaces device paths by local paths from sendFileLists_ where the md5 matches, then
	 * resolves paths not starting with '/' against the configuration file's directory. Example:
	 * config /sd/show/cfg.xml and entry img/a.png give /sd/show/img/a.png. It also totals file
	 * sizes (File.length is 0 for a missing file) and resume offsets for progress.
	 */
	private void RebuildSendFilePath() {
		File configFile = new File(configFile_);
		String dirPath = configFile.getParent();

		if (dirPath == "") {
			return;
		}

		allFileSize_ = 0;
		sendFileSize_ = 0;

		int fileNum = backFileLists_.size();
		if (sendFileLists_ != null && !sendFileLists_.isEmpty()) {
			for (int i = 0; i < fileNum; i++) {
				HSendFile sendFile = backFileLists_.get(i);

				String mappedPath = sendFileLists_.get(sendFile.md5);
				if (mappedPath != null) {
					sendFile.fullpath = mappedPath;
				}
			}
		}

		for (int i = 0; i < fileNum; i++) {
			HSendFile sendFile = backFileLists_.get(i);
			if (dirPath != null && sendFile.fullpath.getBytes()[0] != '/') {
				sendFile.fullpath = dirPath + "/" + sendFile.fullpath;
			}

			File fileInfo = new File(sendFile.fullpath);
			allFileSize_ += fileInfo.length();
			sendFileSize_ += sendFile.startPos;
		}
	}

	/**
	 * Ticks run on the Timer's own thread, calling SendTick every SEND_TICK_DELAY ms after the
	 * first delay.
	 */
	private void StartSendTimer() {
		sendTicker_ = new HAppExtern.HTicker(this);
		sendTimer_ = new Timer();

		if (sendTicker_ == null || sendTimer_ == null) {
			SetErrorCode(HErrorCode.timerInitFailed);
			return;
		}

		sendTimer_.schedule(sendTicker_, SEND_TICK_DELAY, SEND_TICK_DELAY);
	}

	/**
	 * A cancelled Timer cannot be scheduled again, so both references are dropped and
	 * StartSendTimer builds new ones.
	 */
	private void StopSendTimer() {
		if (sendTicker_ == null || sendTimer_ == null) {
			return;
		}

		sendTimer_.cancel();
		sendTimer_ = null;
		sendTicker_ = null;
	}

	/**
	 * TimerTask that forwards each tick to SendTick on the owning client.
	 */
	static class HTicker extends TimerTask {
		private HAppExtern client_ = null;

		public HTicker(HAppExtern client) {
			client_ = client;
		}

		public void run() {
			if (client_ != null) {
				client_.SendTick();
			}
		}
	}
}
