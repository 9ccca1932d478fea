/*
 * Uploads a set of local files to a device over TCP as a chain of request and answer steps,
 * sending only what the device lacks and resuming a partly sent file. SetProjectInfo builds the
 * file list and total size first, StartSendFile begins the exchange, and SendServiceAsk opens it
 * with the update request. Each answer arrives through DisposeDefaultMessage, whose handler checks
 * that nextCMD_ names the expected reply, reads the status or payload from recvBuff_, and calls
 * the next Send step, so each answer leads to at most one outgoing packet. The order is: claim the
 * device, check free space, page through the device's file list, learn the incomplete file, delete
 * stale files, then open, stream and close each file, end the transfer and quit. Failures found
 * here are reported with SetErrorCode, and a finished run reports updateSuccess the same way.
 */
package com.fenvinor.applibs.transmit.fullColor.TcpTrans;

import android.os.Handler;

import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HProtocol.HProtocolCMD;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.List;

public class HUpdateProject extends HTcpClient {
	
	public HUpdateProject()
	{
		
	}
	
	public HUpdateProject(Handler handler, int serverType)
	{
		super(handler, serverType);
	}	
	
	/**
	 * Replaces the upload list with the given entries: null entries are skipped, and the scan
	 * stops at the first entry whose fullpath does not exist, which then yields fileNotFound. Each
	 * kept entry's md5 becomes its filename without extension, and the last entry with extension
	 * boo is taken as the config file. With no such entry, or with an empty list, the result is
	 * configFileNotFound. Duplicates are dropped and allFileSize_ computed only when both checks
	 * pass, so the error code should be checked before StartSendFile.
	 */
	public void SetProjectInfo(List<HSendFile> allFiles, String devIp, short devPort)
	{
		allFiles_ = new ArrayList<HSendFile>();
		SetDeviceAddress(devIp, devPort);
		configFile_ = null;

		int size = allFiles.size();
		File f = null;
		String infoSuffix = GetConfigSuffix();
		for(int i = 0; i < size; i++)
		{
			HSendFile sendFile = allFiles.get(i);
			if(null == sendFile)
				continue;
			
			f = new File(sendFile.fullpath);
			if(!f.exists()) break;
			
			/* 去掉扩展名，作为 md5 */
			sendFile.md5 = GetFileNameNoEx(sendFile.filename);
			allFiles_.add(sendFile);
			
			if(GetExtensionName(sendFile.filename).equals(infoSuffix))
				configFile_ = sendFile;
		}
		
		// f is the last file checked, so it is missing only when the loop broke out early.
		if(null != f && !f.exists())
			SetErrorCode(HErrorCode.fileNotFound);
		else if(null == configFile_)
			SetErrorCode(HErrorCode.configFileNotFound);
		else
		{
			/* 删除重复的文件 */
			for(int i = 0; i < allFiles_.size(); i++)
			{
				// An entry is removed when any other entry has the same md5, and i steps back to
				// revisit the shifted slot; with x.png, y.png, x.jpg the first x is removed and
				// x.jpg kept, so the later duplicate survives.
				int j = 0;
				for(j = 0; j < allFiles_.size(); j++)
				{
					if(i == j)
						continue;
					
					if(allFiles_.get(i).md5.equals(allFiles_.get(j).md5))
						break;
				}
				
				if(j < allFiles_.size())
				{
					allFiles_.remove(i);
					i--;
				}				
			}
			
			/* 计算所有发送文件的大小 */
			GetProjectFileSize();	
		}
	}
	
	/**
	 * Total bytes of all listed files; it keeps its previous value, 0 at first, when
	 * SetProjectInfo stops on an error.
	 */
	public long GetAllFileSize()
	{
		return allFileSize_;
	}
	
	/**
	 * Hands off to the base client's Start; SetProjectInfo has to run first, because the answer
	 * handlers read allFiles_ and allFileSize_.
	 */
	public void StartSendFile()
	{
		Start();
	}
	
	@Override
	protected void DisposeDefaultMessage() throws IOException {
		// curCMD_ holds the command of the packet just received; a command outside this upload's
		// replies gives recvInvalidCMD.
		switch(curCMD_)
		{
		case kUpdateProjectAnswer:
			RecvUpdateProjectAnswer();
			break;
		case kFreeSpaceSizeAnswer:
			RecvFreeSpaceSizeAnswer();
			break;
		case kFileListAnswer:
			RecvFileListAnswer();
			break;
		case kImcompleteFileAnswer:
			RecvImcompleteFileAnswer();
			break;
		case kRemoveFileListAnswer:
			RecvRemoveFileListAnswer();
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
		case kRecvEndAnswer:
			RecvRecvEndAnswer();
			break;
		case kProjectQuitAnswer:
			RecvProjectQuitAnswer();
			break;
		default:
			SetErrorCode(HErrorCode.recvInvalidCMD);
			break;
		}
	}
	
	@Override
	protected void SendServiceAsk() throws IOException {
		// Device file-list pages are appended across several answers, so names from a previous
		// session are cleared before the chain starts.
		backFileLists_.clear();
		nextCMD_ = HProtocolCMD.kUpdateProjectAsk;
		SendUpdateProjectAsk();
	}
	
	private void SendUpdateProjectAsk() throws IOException
	{
		// Every Send and Recv step first checks nextCMD_, so a step reached out of order reports
		// processExecp instead of sending.
		if(nextCMD_ != HProtocolCMD.kUpdateProjectAsk)
			SetErrorCode(HErrorCode.processExecp);
		else
		{
			HProtocol.GetInstance().FillUpdateProjectAsk(sendBuff_);
			SendPacket();
			// nextCMD_ now names the answer the device must send back next.
			nextCMD_ = HProtocolCMD.kUpdateProjectAnswer;
		}
	}
	
	private void RecvUpdateProjectAnswer() throws IOException
	{
		if(nextCMD_ != HProtocolCMD.kUpdateProjectAnswer)
			SetErrorCode(HErrorCode.processExecp);
		else if(curPacketLenght_ != HProtocolCMD.kUpdateProjectAnswer.GetLenght())
			SetErrorCode(HErrorCode.packetLenError);
		else
		{
			// The heartbeat starts only once the device has accepted the session with status 0.
			int status = recvBuff_.getInt();
			if(status != 0)	//设备被占用
				SetErrorCode(HErrorCode.deviceOccupa);
			else
			{
				StartHeartBeat();
				nextCMD_ = HProtocolCMD.kFreeSpaceSizeAsk;
				SendFreeSpaceSizeAsk();
			}
		}
	}	
	
	private void SendFreeSpaceSizeAsk() throws IOException
	{
		if(nextCMD_ != HProtocolCMD.kFreeSpaceSizeAsk)
			SetErrorCode(HErrorCode.processExecp);
		else
		{
			// The request carries allFileSize_, the total of every listed file, because the
			// device's file list and so the amount left to send are not known yet.
			HProtocol.GetInstance().FillFreeSpaceSizeAsk(sendBuff_, allFileSize_);
			SendPacket();
			nextCMD_ = HProtocolCMD.kFreeSpaceSizeAnswer;
		}
	}	
	
	private void RecvFreeSpaceSizeAnswer() throws IOException
	{
		if(nextCMD_ != HProtocolCMD.kFreeSpaceSizeAnswer)
			SetErrorCode(HErrorCode.processExecp);
		else if(curPacketLenght_ != HProtocolCMD.kFreeSpaceSizeAnswer.GetLenght())
			SetErrorCode(HErrorCode.packetLenError);
		else {
			// Here a status of 0 means the device lacks space, the reverse of the other answers,
			// where 0 means success.
			int status = recvBuff_.getInt();
			if(status == 0) // 空间不足
				SetErrorCode(HErrorCode.spaceNotEnough);
			else
			{
				nextCMD_ = HProtocolCMD.kFileListAsk;
				SendFileListAsk();
			}
		}
	}
	
	private void SendFileListAsk() throws IOException
	{
		if(nextCMD_ != HProtocolCMD.kFileListAsk)
			SetErrorCode(HErrorCode.processExecp);
		else
		{
			HProtocol.GetInstance().FillFileListAsk(sendBuff_);
			SendPacket();
			nextCMD_ = HProtocolCMD.kFileListAnswer;
		}
	}
	
	/**
	 * File-list answers repeat: each page is parsed and another FileListAsk sent, until a page
	 * whose first byte is 0 marks the end. The length check is a minimum because pages carry a
	 * variable number of names.
	 */
	private void RecvFileListAnswer() throws IOException
	{
		if(nextCMD_ != HProtocolCMD.kFileListAnswer)
			SetErrorCode(HErrorCode.processExecp);
		else if(curPacketLenght_ < HProtocolCMD.kFileListAnswer.GetLenght())
			SetErrorCode(HErrorCode.packetLenError);
		else {		
			byte end = recvBuff_.get();
			
			if(end == 0)	//文件列表传输完毕
			{
				nextCMD_ = HProtocolCMD.kImcompleteFileAsk;
				SendImcompleteFileAsk();
			}
			else
			{
				/* 回退一个字节 */
				((Buffer) recvBuff_).position(recvBuff_.position() - 1);
				/* 解析屏上返回的文件列表 */
				ParseBackFileList();
				nextCMD_ = HProtocolCMD.kFileListAsk;
				SendFileListAsk();
			}
		}
	}
	
	private void SendImcompleteFileAsk() throws IOException
	{
		if(nextCMD_ != HProtocolCMD.kImcompleteFileAsk)
			SetErrorCode(HErrorCode.processExecp);
		else
		{
			HProtocol.GetInstance().FillImcompleteFileAsk(sendBuff_);
			SendPacket();
			nextCMD_ = HProtocolCMD.kImcompleteFileAnswer;
		}
	}
	
	private void RecvImcompleteFileAnswer() throws IOException
	{
		if(nextCMD_ != HProtocolCMD.kImcompleteFileAnswer)
			SetErrorCode(HErrorCode.processExecp);
		else if(curPacketLenght_ < HProtocolCMD.kImcompleteFileAnswer.GetLenght())
			SetErrorCode(HErrorCode.packetLenError);
		else {
			// The answer holds the byte offset already written for the incomplete file, followed
			// by its zero-terminated name.
			imcompleteFileSeek_ = recvBuff_.getLong();
			
			// Order matters: the remove and send lists are built from backFileLists_ first, then
			// GenerateImcompleteFile moves the partial file to the head of sendFileLists_ and
			// adjusts sendSize_, which GenerateSendFileList must already have reset and filled.
			ParseImcompleteFile();
			GenerateRemoveFileList();
			GenerateSendFileList();
			GenerateImcompleteFile();
			
			nextCMD_ = HProtocolCMD.kRemoveFileListAsk;
			SendRemoveFileListAsk();
		}
	}
	
	private void SendRemoveFileListAsk() throws IOException
	{
		if(nextCMD_ != HProtocolCMD.kRemoveFileListAsk)
			SetErrorCode(HErrorCode.processExecp);
		else
		{
			// With nothing to delete, the chain goes straight on to opening the first file, or to
			// ending the transfer when the device already has everything.
			if(removeFileList_.isEmpty())	//删除列表为空
			{
				if(sendFileLists_.isEmpty())
				{
					nextCMD_ = HProtocolCMD.kTransEndAsk;
					SendTransEndAsk();
				}
				else
				{
					nextCMD_ = HProtocolCMD.kOpenFileAsk;
					SendOpenFileAsk();
				}
			}
			else {	//需要删除文件
				// The length field is written as 0 for now and patched once the number of indices
				// is known.
				int len = 0;
				
				((Buffer) sendBuff_).clear();
				sendBuff_.putShort((short)len);
				sendBuff_.putShort(HProtocolCMD.kRemoveFileListAsk.GetValue());
				
				/* 填写要删除的文件序号 >= maxIndex结束填充 */
				int maxIndex = ((MAX_TCP_PACKET - HProtocolCMD.kRemoveFileListAsk.GetLenght()) / 4) + 1;
				// maxIndex is how many 4-byte indices fit after the fixed part, plus one because
				// the fixed part already holds the first index; any rest goes in later packets,
				// one after each RemoveFileListAnswer.
				int curIndex = 0;
				int removeLens = removeFileList_.size();
				
				// i steps back to 0 after each removal, so entries are taken from the head of
				// removeFileList_ and the list drains across packets.
				for(int i = 0; removeLens > 0 && curIndex < maxIndex; i++)
				{
					sendBuff_.putInt(removeFileList_.get(i).no);
					removeFileList_.remove(i);
					i--;
					removeLens--;
					curIndex++;
				}
				
				//更新整个数据包的长度
				len = HProtocolCMD.kRemoveFileListAsk.GetLenght() + (curIndex - 1) * 4;
				
				// If the fixed length were 8 and three indices were written, len = 8 + 2*4 = 16;
				// it goes back into offset 0, and position and limit frame exactly those bytes for
				// SendPacket.
				sendBuff_.putShort(0, (short)len);
				((Buffer) sendBuff_).position(0);
				((Buffer) sendBuff_).limit(len);
				
				SendPacket();
				nextCMD_ = HProtocolCMD.kRemoveFileListAnswer;
			}
		}
	}
	
	private void RecvRemoveFileListAnswer() throws IOException
	{
		if(nextCMD_ != HProtocolCMD.kRemoveFileListAnswer)
			SetErrorCode(HErrorCode.processExecp);
		else if(curPacketLenght_ != HProtocolCMD.kRemoveFileListAnswer.GetLenght())
			SetErrorCode(HErrorCode.packetLenError);
		else {
			int status = recvBuff_.getInt();
			if(status != 0)	//删除文件失败
				SetErrorCode(HErrorCode.removeFileFail);
			else
			{
				// After each successful delete, SendRemoveFileListAsk runs again and either sends
				// the next batch or moves on once the list is empty.
				nextCMD_ = HProtocolCMD.kRemoveFileListAsk;
				SendRemoveFileListAsk();
			}
		}
	}
	
	private void SendOpenFileAsk() throws IOException
	{
		if(nextCMD_ != HProtocolCMD.kOpenFileAsk)
			SetErrorCode(HErrorCode.processExecp);
		else
		{
			if(sendFileLists_.isEmpty())
			{
				nextCMD_ = HProtocolCMD.kTransEndAsk;
				SendTransEndAsk();
			}
			else {	//open 新文件
				//先关闭之前文件
				if(null != readFile_)
				{
					// The file of the previous round is closed before a new one is opened; a close
					// failure ends the chain with closeFileFail.
					try {
						readFile_.close();
					} catch (IOException e) {
						e.printStackTrace();
						SetErrorCode(HErrorCode.closeFileFail);
						return;
					}
				}
				
				try {
					// The head of sendFileLists_ is taken, so files go in the order
					// GenerateImcompleteFile left them, with the partial file first.
					HSendFile sendFile = sendFileLists_.get(0);
					sendFileLists_.remove(0);
					readFile_ = new RandomAccessFile(sendFile.fullpath, "r");
					
					// For the file the device reported as incomplete, reading starts at
					// imcompleteFileSeek_ so only the missing tail is sent; a failed seek reports
					// readFileFail.
					if(sendFile.md5.equals(imcompleteFile_))	//续传
					{
						try {
							readFile_.seek(imcompleteFileSeek_);
						} catch (IOException e) {
							e.printStackTrace();
							SetErrorCode(HErrorCode.readFileFail);
						}
					}
					
					HProtocol.GetInstance().FillOpenFileAsk(sendBuff_, sendFile.filename);	//发送平台文件路径
					SendPacket();
					nextCMD_ = HProtocolCMD.kOpenFileAnswer;
				} catch (FileNotFoundException e) {	//文件没找到
					e.printStackTrace();
					SetErrorCode(HErrorCode.fileNotFound);
				}
			}
		}
	}
	
	private void RecvOpenFileAnswer() throws IOException
	{
		if(nextCMD_ != HProtocolCMD.kOpenFileAnswer)
			SetErrorCode(HErrorCode.processExecp);
		else if(curPacketLenght_ != HProtocolCMD.kOpenFileAnswer.GetLenght())
			SetErrorCode(HErrorCode.packetLenError);
		else {
			// Status 0 means the device opened the file; content then streams in FileContentAsk
			// and FileContentAnswer rounds.
			int status = recvBuff_.getInt();
			if(status != 0)	//open文件失败
				SetErrorCode(HErrorCode.openFileFail);
			else
			{
				nextCMD_ = HProtocolCMD.kFileContentAsk;
				SendFileContentAsk();
			}
		}
	}
	
	private void SendFileContentAsk() throws IOException
	{
		if(nextCMD_ != HProtocolCMD.kFileContentAsk)
			SetErrorCode(HErrorCode.processExecp);
		else
		{
			// The packet is built in place: a 2-byte length placeholder, the 2-byte command, then
			// file bytes read straight into the backing array just past the fixed part.
			int len = 0;
			
			((Buffer) sendBuff_).clear();
			sendBuff_.putShort((short)len);
			sendBuff_.putShort(HProtocolCMD.kFileContentAsk.GetValue());
			
			//单次发送数据文件内容的最大值
			int maxLens = MAX_TCP_PACKET - HProtocolCMD.kFileContentAsk.GetLenght(); 
			
			try {
				// read returns -1 at end of file, so a fully sent or empty file goes on to
				// CloseFileAsk instead of a content packet. With room for 1000 bytes per packet, a
				// 2500-byte file normally takes rounds of 1000, 1000 and 500, and the fourth read
				// returns -1.
				int reads = readFile_.read(sendBuff_.array(), HProtocolCMD.kFileContentAsk.GetLenght(), maxLens);
				
				if(reads <= 0)
				{
					nextCMD_ = HProtocolCMD.kCloseFileAsk;
					SendCloseFileAsk();
					return;
				}
				else
					len = HProtocolCMD.kFileContentAsk.GetLenght() + reads;
				
			} catch (IOException e) {
				e.printStackTrace();
				SetErrorCode(HErrorCode.readFileFail);
				return;
			}
			
			// len is the fixed part plus the bytes read; position and limit are reset so the
			// buffer spans just this packet.
			sendBuff_.putShort(0, (short)len);
			((Buffer) sendBuff_).position(0);
			((Buffer) sendBuff_).limit(len);
			
			SendPacket();
			nextCMD_ = HProtocolCMD.kFileContentAnswer;
		}
	}
	
	private void RecvFileContentAnswer() throws IOException
	{
		if(nextCMD_ != HProtocolCMD.kFileContentAnswer)
			SetErrorCode(HErrorCode.processExecp);
		else if(curPacketLenght_ != HProtocolCMD.kFileContentAnswer.GetLenght())
			SetErrorCode(HErrorCode.packetLenError);
		else
		{
			int status = recvBuff_.getInt();
			if(status != 0)	//设备写文件异常
				SetErrorCode(HErrorCode.writefileFail);
			else
			{
				// One chunk is in flight at a time: the next read happens only after the device
				// acknowledges the last.
				nextCMD_ = HProtocolCMD.kFileContentAsk;
				SendFileContentAsk();
			}
		}
	}
	
	protected void SendCloseFileAsk() throws IOException
	{
		if(nextCMD_ != HProtocolCMD.kCloseFileAsk)
			SetErrorCode(HErrorCode.processExecp);
		else
		{
			HProtocol.GetInstance().FillCloseFileAsk(sendBuff_);
			SendPacket();
			nextCMD_ = HProtocolCMD.kCloseFileAnswer;
		}
	}
	
	protected void RecvCloseFileAnswer() throws IOException
	{
		if(nextCMD_ != HProtocolCMD.kCloseFileAnswer)
			SetErrorCode(HErrorCode.processExecp);
		else if(curPacketLenght_ != HProtocolCMD.kCloseFileAnswer.GetLenght())
			SetErrorCode(HErrorCode.packetLenError);
		else
		{
			int status = recvBuff_.getInt();
			if(status != 0)	//设备关闭文件异常
				SetErrorCode(HErrorCode.closeFileFail);
			else
			{
				//关闭文件
				try {
					// The local file is closed only after the device confirms its close; the loop
					// then opens the next file or, when none remain, ends the transfer.
					readFile_.close();
				} catch (IOException e) {
					e.printStackTrace();
					SetErrorCode(HErrorCode.closeFileFail);
					return;
				}
				
				nextCMD_ = HProtocolCMD.kOpenFileAsk;
				SendOpenFileAsk();
			}
		}		
	}
	
	private void SendTransEndAsk() throws IOException
	{
		if(nextCMD_ != HProtocolCMD.kTransEndAsk)
			SetErrorCode(HErrorCode.processExecp);
		else
		{
			HProtocol.GetInstance().FillTransEndAsk(sendBuff_);
			SendPacket();
			nextCMD_ = HProtocolCMD.kRecvEndAnswer;
		}
	}	
	
	private void RecvRecvEndAnswer() throws IOException
	{
		if(nextCMD_ != HProtocolCMD.kRecvEndAnswer)
			SetErrorCode(HErrorCode.processExecp);
		else if(curPacketLenght_ != HProtocolCMD.kRecvEndAnswer.GetLenght())
			SetErrorCode(HErrorCode.packetLenError);
		else
		{
			// The end acknowledgement carries no status to read, so only its length is checked
			// before quitting.
			nextCMD_ = HProtocolCMD.kUpdateProjectQuit;
			SendUpdateProjectQuit();
		}
	}	
	
	private void SendUpdateProjectQuit() throws IOException
	{
		if(nextCMD_ != HProtocolCMD.kUpdateProjectQuit)
			SetErrorCode(HErrorCode.processExecp);
		else
		{
			HProtocol.GetInstance().FillUpdateProjectQuit(sendBuff_);
			SendPacket();
			// nextCMD_ keeps kUpdateProjectQuit, and RecvProjectQuitAnswer checks both state and
			// length against that same command.
			nextCMD_ = HProtocolCMD.kUpdateProjectQuit;
		}
	}	
	
	private void RecvProjectQuitAnswer() throws IOException
	{
		if(nextCMD_ != HProtocolCMD.kUpdateProjectQuit)
			SetErrorCode(HErrorCode.processExecp);
		else if(curPacketLenght_ != HProtocolCMD.kUpdateProjectQuit.GetLenght())
			SetErrorCode(HErrorCode.packetLenError);
		else
		{
			// Success ends the session: heartbeat stopped, connection closed, and updateSuccess
			// reported through the same error-code channel as failures.
			StopHeartBeat();
			Disconnect();
			SetErrorCode(HErrorCode.updateSuccess);
		}
	}	
	
	/**
	 * 	解析屏上返回的文件列表
	 */
	private void ParseBackFileList()
	{
		// The list is cleared when a session starts, so it gathers the names from every page.
		byte[] backFiles = recvBuff_.array();
		// The payload length is the packet length minus the fixed part counted by kUnknow, and
		// adding the current position turns it into an end index into the array. Each 0 byte ends
		// one name, so a page of abc\0de\0 yields abc and de, and bytes after the last 0 are
		// dropped.
		int lens = curPacketLenght_ - HProtocolCMD.kUnknow.GetLenght();
		
		/* position() 是相对于 array()的下标，不是recvBuff_重新设的定下标 */
		lens += recvBuff_.position();
		int filenameLens = 0;
		int curPosition = recvBuff_.position();
		
		for(int i = curPosition; i < lens; i++)
		{
			if(backFiles[i] != 0)
				filenameLens++;
			else {
				String filename = new String(backFiles, curPosition, filenameLens);
				backFileLists_.add(filename);
				filenameLens = 0;
				curPosition = i+1;	//下一个文件名的起始位置
			}
		}
		
	}
	
	/**
	 * 	解析未传输完整的文件
	 */
	private void ParseImcompleteFile()
	{
		byte[] backFiles = recvBuff_.array();
		// Only the first zero-terminated name is taken; if no 0 byte lies within the scanned
		// range, the name stays empty and GenerateImcompleteFile treats that as no partial file.
		int lens = (curPacketLenght_ - HProtocolCMD.kImcompleteFileAnswer.GetLenght()) + 1;
		
		lens += recvBuff_.position();
		int filenameLens = 0;
		int curPosition = recvBuff_.position();
		String filename = "";
		
		for(int i = curPosition; i < lens; i++)
		{
			if(backFiles[i] != 0)
				filenameLens++;
			else {
				filename = new String(backFiles, curPosition, filenameLens);
				break;
			}
		}
		
		imcompleteFile_ = filename;
	}
	
	/**
	 * 	生成删除文件列表
	 */
	private void GenerateRemoveFileList()
	{
		// A name the device holds that matches no local md5 goes on the delete list; its no is its
		// index in backFileLists_, the order the device sent the names, and that index is what the
		// remove packet carries.
		int backLens = backFileLists_.size();
		int allFileLens = allFiles_.size();
		for(int i = 0; i < backLens; i++)
		{
			String backFile = backFileLists_.get(i);
			
			int j = 0;
			for(j = 0; j < allFileLens; j++)
			{
				if(backFile.equals(allFiles_.get(j).md5))
					break;
			}
			
			if(j == allFileLens)
			{
				HRemoveFile remove = new HRemoveFile();
				remove.filename = backFile;
				remove.no = i;
				removeFileList_.add(remove);
			}
		}
	}
	
	/**
	 * 	生成需要传送的文件列表
	 */
	private void GenerateSendFileList()
	{
		// sendSize_ starts at 0 and adds the local size of each file the device already lists;
		// those files are not resent. Files the device lacks go onto sendFileLists_ in allFiles_
		// order.
		sendSize_ = 0;
		int backLens = backFileLists_.size();
		int allFileLens = allFiles_.size();
		for(int i = 0; i < allFileLens; i++)
		{
			String md5 = allFiles_.get(i).md5;
			int j = 0;
			for(j = 0; j < backLens; j++)
			{
				//文件已经传输过
				if(md5.equals(backFileLists_.get(j)))
				{
					File f = new File(allFiles_.get(i).fullpath);
					sendSize_ += f.length();
					break;
				}
			}
			
			// 文件设备没传输过，加入发送列表
			if(j == backLens)
			{
				sendFileLists_.add(allFiles_.get(i));
			}
		}
	}
	
	private void GenerateImcompleteFile()
	{
		// An empty name means no partial file, so the offset is cleared and nothing is resumed.
		if(!imcompleteFile_.equals(""))
		{
			int allFileLens = allFiles_.size();
			HSendFile sendFile = null;
			int i = 0;
			for(i = 0; i < allFileLens; i++)
			{
				//查找未传输完整的文件
				if(imcompleteFile_.equals(allFiles_.get(i).md5))
				{
					sendFile = allFiles_.get(i);
					break;
				}
			}
			
			//没有这个文件
			if(i == allFileLens)
			{
				// A partial file not in the local list cannot be resumed, so both name and offset
				// are cleared.
				imcompleteFile_ = "";
				imcompleteFileSeek_ = 0;
				return;
			}
			
			// Any copy already queued is removed so the file is sent only once, from the head of
			// the list.
			int sendFileLens = sendFileLists_.size();
			for(i = 0; i < sendFileLens; i++)
			{
				//本地上传文件列表中有这个文件，则删除
				if(sendFileLists_.get(i).md5.equals(sendFile.md5))
				{
					sendFileLists_.remove(i);
					i--;
					sendFileLens--;
				}
			}
			
			//插入列表头部
			sendFileLists_.add(0, sendFile);
			// The file's full length is swapped for the bytes already on the device: with
			// sendSize_ at 150, a 50-byte partial file and offset 20, sendSize_ becomes 150 - 50 +
			// 20 = 120.
			File f = new File(sendFile.fullpath);
			sendSize_ -= f.length();
			sendSize_ += imcompleteFileSeek_;
			
			return;
			
		}
		else
			imcompleteFileSeek_ = 0;
	}	
	
	private void GetProjectFileSize()
	{
		// Missing paths and directories add nothing to the total.
		int size = allFiles_.size();
		allFileSize_ = 0;
		
		for(int i = 0; i < size; i++)
		{
			HSendFile sendFile = allFiles_.get(i);
			File f = new File(sendFile.fullpath);
			if(f.exists() && f.isFile())
			{
				allFileSize_ += f.length();
			}
		}
	}
	
	private static String GetConfigSuffix()
	{
		// Extension that marks the config file, compared without the dot.
		return "boo";
	}
	
	
	/**
	 * Returns the text after the last dot: a.b.boo gives boo, while a name without a dot, or
	 * ending in a dot, comes back whole.
	 */
	private static String GetExtensionName(String filename) 
	{ 
        if ((filename != null) && (filename.length() > 0)) 
        { 
            int dot = filename.lastIndexOf('.'); 
            if ((dot >-1) && (dot < (filename.length() - 1))) 
            { 
                return filename.substring(dot + 1); 
            } 
        } 
        return filename; 
	} 
	
	/**
	 * Returns the text before the last dot: clip.mp4 and clip. both give clip, while a name
	 * without a dot comes back whole; the result is the key compared with the device's names.
	 */
	private static String GetFileNameNoEx(String filename) 
	{ 
        if ((filename != null) && (filename.length() > 0)) 
        { 
            int dot = filename.lastIndexOf('.'); 
            if ((dot >-1) && (dot < (filename.length()))) 
            {
                return filename.substring(0, dot); 
            } 
        } 
        return filename; 
	} 	
	
	/**
	 * Entry of the delete list; no is the device-list index sent in the remove packet.
	 */
	private class HRemoveFile
	{
		public String filename = "";
		public int no = -1;
	}
	
	/**
	 * One file to upload: filename is what the open request names on the device, fullpath is read
	 * locally, and md5 is filled by SetProjectInfo and used as the match key.
	 */
	public static class HSendFile
	{
		public String filename = "";
		public String fullpath = "";
		public String md5 = "";
	}		
	
	
	private List<HSendFile> allFiles_ = null;                    //发送文件列表，通过SetProjectInfo设置
	private List<HSendFile> sendFileLists_ = new ArrayList<HSendFile>();          //实际需要发送文件列表
	private List<String> backFileLists_ = new ArrayList<String>();               //屏上返回的文件列表
	private List<HRemoveFile> removeFileList_ = new ArrayList<HRemoveFile>();        //需要删除的文件序号列表
	private HSendFile configFile_ = null;                            //描述文件信息的xxxx.boo文件
	private String imcompleteFile_ = "";                          //未传输完整的文件
	private long imcompleteFileSeek_ = 0;                          //未传输完整文件的传送长度
	private long sendSize_ = 0;	                              //去除已经传输文件后，本次实际发送文件大小
	private long allFileSize_ = 0;                               //需要发送文件的总大小
	/**
	 * File being streamed; it stays open between content rounds and is closed after the device
	 * confirms the close, or before the next open.
	 */
	private RandomAccessFile readFile_ = null;
}
