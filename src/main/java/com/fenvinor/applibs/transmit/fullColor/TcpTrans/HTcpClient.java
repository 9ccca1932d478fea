/*
 * Implements a TCP client for a device protocol over a non-blocking SocketChannel that is
 * registered with HNetworkThread for readiness events. Connecting polls finishConnect, then runs a
 * version handshake tracked by nextCMD_, after which the subclass hook SendServiceAsk continues
 * the exchange. Incoming bytes collect in recvBuff_, are split into little-endian length-prefixed
 * packets and dispatched by command, and a Timer-driven ticker sends heartbeats. Errors and
 * results are posted to the Handler as a Message (what = serverType, arg1 = HErrorCode ordinal),
 * and each post also closes the connection.
 */
package com.fenvinor.applibs.transmit.fullColor.TcpTrans;

import android.os.Handler;
import android.os.Message;

import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HProtocol.HProtocolCMD;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.util.Timer;
import java.util.TimerTask;

public class HTcpClient {
	/**
	 * Counts one-second finishConnect polls, so a connection gets about eight seconds.
	 */
	protected static final int MAX_CONNECT_SECONDS = 8;			//最大连接时间
	protected static final int TICK_DELAY = 6000;				//心跳间隔时间
	/**
	 * Upper bound on a packet's length field and the size of every receive, send and scratch
	 * buffer, so one full packet always fits.
	 */
	protected static final int MAX_TCP_PACKET = 9216;			//最大数据包长
	protected static final int MAX_HEARTBEAT_COUNTER = 10;		//心跳包最大数目
	protected static final int MAX_PATH_LEN = 257;				//路径最大长度
	protected static final int CHECK_CONNECT_DELAY = 1000;		//连接检测间隔时间，单位为毫秒
	
	/**
	 * Receivers see these codes as Message.arg1 = ordinal(), so reordering or inserting entries
	 * changes the numbers they get.
	 */
	public enum HErrorCode {
		success,
		devAddressError,				//连接地址错误
		connectError,					//连接失败
		disconnectError,				//断开连接错误
		socketInitFailed,				//初始化套接字错误
		socketExecp,					//套接字处理发生异常
		packetLenError,					//数据包长度错误
		timerInitFailed,				//心跳定时器初始化失败
		processExecp,					//执行流程错误
		heartbeatTimeOut,				//心跳超时
		connectTimeOut,					//连接超时
		deviceOccupa,					//设备被占用
		spaceNotEnough,					//空间不足
		removeFileFail,					//删除文件失败
		openFileFail,					//文件打开失败
		readFileFail,					//读取文件失败
		writefileFail,					//写入文件失败
		closeFileFail,					//关闭文件失败
		recvInvalidCMD,					//非法数据包
		fileNotFound,					//文件不存在
		configFileNotFound,				//配置文件不存在
		updateSuccess,					//升级成功
		responseError,					//回复错误
		sdkResponseError,				//SDK回复错误
		appExternInSuccess,				//应用程序导入成功
		configFileIsNull,				//配置文件为空
		configFileError,				//配置文件错误
		appExternSendSuccess,			//应用程序导出成功
		deviceVersionTooOld,			//设备版本过低
		// Outcomes of the card setting requests (time, brightness, screen on/off, reboot
		// schedule) that the older full-colour screens and GetShowResult tell apart.
		setDeviceTimeSuccess,
		getDeviceTimeSuccess,
		setDeviceTimeFail,
		setLuminanceSuccess,
		getLuminanceSuccess,
		setSwitchScreenSuccess,
		getSwitchScreenSuccess,
		rebootSessionIsNull,
		getDeviceRebootSuccess,
		setDeviceRebootSuccess,
		setDeviceRebootFail,
	};
	
	/**
	 * The int returned here is the value a client stores as serverType and then sends as
	 * Message.what.
	 */
	public static int getServerTypeValue(ServerType serverType) {
		return serverType.getIntValue() ;
	}
	
	@Deprecated
	public enum ServerType {
		UNKNOWN(1),
		DeviceTime(10),
		Luminance(20),
		SwitchScreen(30), 
		AppExtern(40), 
		UpdateProject(50), 
		RTSPSendProgram(60),
		ThrowImage(70),
		RemoteControl(100);

		private int mIntValue;
		private ServerType(int intValue) {
			mIntValue = intValue;
		}
		
		public int getIntValue(){
			return mIntValue ;
		}
	}
	
	/*
	 * 套接字
	 */
	protected SocketChannel clientSocket_ = null;
	/*
	 * 设备地址
	 */
	protected String devIP_ = "";
	protected int devPort_ = 0;
	/*
	 * 当前错误码
	 */
	protected HTcpClient.HErrorCode errCode_ = HErrorCode.success;
	
	protected Handler handler;
	/**
	 * Copied into Message.what on every post so the Handler can tell which client reported.
	 */
	protected int serverType;
	
	/*
	 * 数据接收BUFFER
	 */
	protected ByteBuffer recvBuff_ = null;
	/*
	 * 数据发送BUFFER
	 */
	protected ByteBuffer sendBuff_ = null;
	/*
	 * 心跳发送BUFFER
	 */
	protected ByteBuffer heartbeatBuff_ = null;
	/*
	 * 分割通信协议的缓冲区
	 */
	protected ByteBuffer protocolBuff_ = null;
	/*
	 * 当前数据包长度
	 */
	protected int curPacketLenght_ = 0;
	
	/*
	 * 每隔TICK_DELAY毫秒发送心跳包
	 */
	protected HTicker ticker_ = null;
	/**
	 * HTicker runs Tick on this Timer's thread; both fields are dropped together by StopHeartBeat.
	 */
	protected Timer timer_ = null;
	/**
	 * Unanswered heartbeats since the last packet; DisposeMessage and RecvHeartBeatAnswer reset
	 * it.
	 */
	protected int heartbeatCounter_ = 0;
	
	/*
	 * 设备固件版本号
	 */
	protected int version_ = 0x01000002;
	
	/*
	 * 下一步要发送的消息
	 */
	protected HProtocolCMD nextCMD_ = HProtocolCMD.kVersionAsk;
	/*
	 * 当前正常处理的消息
	 */
	protected HProtocolCMD curCMD_ = HProtocolCMD.kUnknow;
	
	public HTcpClient(){
		InitMember();
	}
	
	/*
	 * 供外通知消息及错误
	 */
	public HTcpClient(final Handler handler,final int serverType) {
		this.handler = handler;
		this.serverType = serverType ;
		InitMember();
	}
	
	/*
	 * 设置设备地址
	 */
	public void SetDeviceAddress(final String devIP, final int devPort) {
		devIP_ = devIP;
		devPort_ = devPort;
	}
	
	/*
	 * 启动客户端，注意需要保证Looper存在
	 */
	public synchronized void Connect(){
		errCode_ = HErrorCode.success;
		try{
			// CreateConnect uses clientSocket_ without a null check, so Start must have opened the
			// channel first.
			CreateConnect();
		}catch(IOException ioEcxp){
			ioEcxp.printStackTrace();
			SetErrorCode(HErrorCode.connectError);
		}
		// Runs after any error code was set, including address errors and timeouts that
		// CreateConnect sets without throwing.
		if (GetErrorCode() != HErrorCode.success){
			//需要转移到UI线程执行
			HNetworkThread.GetInstance().UnregisterSelect(this, clientSocket_);
		}
	}
	
	
	/*
	 * 关闭客户端
	 */
	public synchronized void Disconnect(){
		DisconnectPro();
	}
	
	/*
	 * 通知读信号到达
	 */
	public synchronized void DisposeReadSignal(){
		try{
			if (clientSocket_ != null){
				// Appends to recvBuff_ at its current position, after any partial packet
				// SplitPacket kept; a read of 0 bytes changes nothing.
				int res = clientSocket_.read(recvBuff_);
				if (-1 == res){
					//需要转移到UI线程执行
					DisconnectPro();
					SetErrorCode(HErrorCode.disconnectError);
				}
				else if (res > 0){
					SplitPacket();
				}
			}
		}catch (IOException ioExcp){
			ioExcp.printStackTrace();
			SetErrorCode(HErrorCode.socketExecp);
		}
	}
	
	/*
	 * 定时发送心跳包
	 */
	public synchronized void Tick(){
		// Called from the Timer thread; synchronized serializes it with reads and Disconnect on
		// the same client.
		try {
			SendHeartBeatAsk();
		}catch (IOException ioExcp) {
			ioExcp.printStackTrace();
			SetErrorCode(HErrorCode.socketExecp);
		}
	}
	
	/*
	 * 断开客户端
	 */
	protected void DisconnectPro() {
		if (clientSocket_ != null){
			StopHeartBeat();
			try {
				// Unregisters before close so the selector does not report events for a closed
				// channel.
				HNetworkThread.GetInstance().UnregisterSelect(this, clientSocket_);
				clientSocket_.close();
				clientSocket_ = null;
			}catch (IOException ioExcp) {
				ioExcp.printStackTrace();
				SetErrorCode(HErrorCode.socketExecp);
			}
		}
	}
	
	/*
	 * 发送服务查询
	 */
	protected void SendServiceAsk() throws IOException {
	}
	
	/*
	 * 处理其它信息，默认丢弃该部分信息
	 */
	protected void DisposeDefaultMessage() throws IOException {
	}
	
	/*
	 * 每个派生类需要设置好nextCMD_
	 * 通过创建异步非阻塞通知写事件到来
	 */
	protected void Start(){
		// Any open channel is closed first, which also stops its heartbeat.
		try{
			if (clientSocket_ != null){
				Disconnect();
			}
			
			clientSocket_ = SocketChannel.open();
			if (clientSocket_ != null) {
				HNetworkThread.GetInstance().RegisterSelect(this, clientSocket_);
			}
		}catch(IOException ioExcp) {
			ioExcp.printStackTrace();
			SetErrorCode(HErrorCode.socketExecp);
		}
	}
	
	/*
	 * 分割数据包，分完之后分发到具体的消息处理函数中
	 */
	protected void SplitPacket() throws IOException {
		// The position equals the number of buffered bytes, because reads append and the tail copy
		// below sets it after the leftover.
		int lens = recvBuff_.position();
		if (lens >= HProtocolCMD.kUnknow.GetLenght()){
			int index = 0;
			do {
				recvBuff_.position(index);
				// Signed read: a length field above 32767 comes out negative and fails the <= 0
				// check.
				int packetLen = recvBuff_.getShort();		//是short
				if ((packetLen <= 0) || (packetLen > MAX_TCP_PACKET)){
					//需要转移到UI线程执行
					Disconnect();
					SetErrorCode(HErrorCode.packetLenError);
					break;		//注意直接返回就可以了，不用处理接下来的数据
				}
				//不是完整的数据包，需要将前面的数据包移动到buffer头部
				if (packetLen + index > lens){
					break;
				}
				//完整的数据包，可以进行消息处理
				curPacketLenght_ = packetLen;
				// Position is now index + 2, so DisposeMessage reads the command right after the
				// length field.
				DisposeMessage();
				//移动到下个数据包起始位置
				index += packetLen;
			} while (lens - index >= Short.SIZE / Byte.SIZE);
			//不是完整的数据包，需要将前面的数据包移动到buffer头部
			if (index < lens){
				protocolBuff_.clear();
				// Moves the unfinished tail to offset 0 through protocolBuff_, so the next read
				// appends right after it.
				System.arraycopy(recvBuff_.array(), index, protocolBuff_.array(), 0, lens - index);
				recvBuff_.clear();
				System.arraycopy(protocolBuff_.array(), 0, recvBuff_.array(), 0, lens - index);
				recvBuff_.position(lens - index);
			}else{
				recvBuff_.clear();
			}
		}
	}
	
	
	/*
	 * 处理具体消息
	 */
	protected void DisposeMessage() throws IOException {
		short packetCMD = recvBuff_.getShort();
		//首先判断是否是非法数据包
		curCMD_ = HProtocolCMD.GetCMD(packetCMD);
		switch (curCMD_){
		case kVersionAnswer:
			RecvVersionAnswer();
			break;
		case kTcpHeartbeatPacketAnswer:
			RecvHeartBeatAnswer();
			break;
		default:
			// Any packet other than a heartbeat answer also counts as proof the link is alive.
			heartbeatCounter_ = 0;
			//处理其它的消息
			DisposeDefaultMessage();
			break;
		}
	}
	
	/*
	 * 创建连接
	 */
	protected void CreateConnect() throws IOException {
		// An empty IP or a port outside 0 to 65535 gives devAddressError, which also disconnects.
		if ("".equals(devIP_) || (devPort_ < 0) || (devPort_ > 65535)){
			SetErrorCode(HErrorCode.devAddressError);
			return;
		}
		clientSocket_.configureBlocking(false);
		clientSocket_.connect(new InetSocketAddress(devIP_, devPort_));
		int counter = 0;
		// Example: if finishConnect first succeeds on the third check, counter is 2 at the break
		// and no timeout is set. If it never succeeds, counter reaches 8 after eight one-second
		// sleeps. A refused connection throws from finishConnect, and Connect reports
		// connectError.
		do {
			//如果连接成功，需要立刻判定是否已经连接，如果已经连接，不等OP_READ通知直接发送数据
			if (clientSocket_.finishConnect()) {
				nextCMD_ = HProtocolCMD.kVersionAsk;
				SendVersionAsk();
				break;
			}
			try {
				Thread.sleep(CHECK_CONNECT_DELAY);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} while (++counter < MAX_CONNECT_SECONDS);
		if (counter >= MAX_CONNECT_SECONDS){
			SetErrorCode(HErrorCode.connectTimeOut);
		}
	}
	
	/*
	 * 发送版本请求
	 */
	protected void SendVersionAsk() throws IOException {
		if (nextCMD_ != HProtocolCMD.kVersionAsk) {
			SetErrorCode(HErrorCode.processExecp);
		}else{
			HProtocol.GetInstance().FillVersionAsk(sendBuff_);
			SendPacket();
			// The answer is accepted only after this request has been written.
			nextCMD_ = HProtocolCMD.kVersionAnswer;
		}
	}
				
	/*
	 * 接收版本回复
	 */
	protected void RecvVersionAnswer() throws IOException {
		if (nextCMD_ != HProtocolCMD.kVersionAnswer) {
			SetErrorCode(HErrorCode.processExecp);
		} else if (curPacketLenght_ != HProtocolCMD.kVersionAnswer.GetLenght()) {
			SetErrorCode(HErrorCode.packetLenError);
		}else {
			version_ = recvBuff_.getInt();
			SendServiceAsk();
		}
	}
	
	/*
	 * 启动心跳
	 */
	protected void StartHeartBeat(){
		ticker_ = new HTicker(this);
		timer_ = new Timer();
		if ((ticker_ == null) || (timer_ == null)){
			SetErrorCode(HErrorCode.timerInitFailed);
		}else{
			// First beat after 6 seconds, then every 6 seconds.
			timer_.schedule(ticker_, TICK_DELAY, TICK_DELAY);
		}
	}
	/*
	 * 停止心跳
	 */
	protected void StopHeartBeat(){
		if ((ticker_ != null) && (timer_ != null)){
			timer_.cancel();
			timer_ = null;
			ticker_ = null;
		}
	}
	
	/*
	 * 发送心跳包
	 */
	protected void SendHeartBeatAsk() throws IOException{
		if (clientSocket_ == null){
			StopHeartBeat();
		}else if (++heartbeatCounter_ > MAX_HEARTBEAT_COUNTER){
			SetErrorCode(HErrorCode.heartbeatTimeOut);
			DisconnectPro();
		}else{
			HProtocol.GetInstance().FillHeartBeat(heartbeatBuff_);
			clientSocket_.write(heartbeatBuff_);
		}
	}
	
	/*
	 * 收到心跳回复包
	 */
	protected void RecvHeartBeatAnswer() throws IOException{
		if (curPacketLenght_ != HProtocolCMD.kTcpHeartbeatPacketAnswer.GetLenght()){
			SetErrorCode(HErrorCode.packetLenError);
		}else{
			heartbeatCounter_ = 0;
		}
	}
	
	/*
	 * NonBlocking的，不需要启动定时器，只需要轮询
	 */
	protected void SendPacket() throws IOException{
		if (clientSocket_ == null){
			SetErrorCode(HErrorCode.connectError);
		}else{
			// A non-blocking write may send only part of the buffer, so this spins until the whole
			// packet is out.
			while (sendBuff_.hasRemaining()){
				clientSocket_.write(sendBuff_);
			}
		}
	}
	
	/*
	 * 初始化成员变量
	 */
	protected void InitMember(){
		MallocRecvAndSendBuffer();
	}
	
	/*
	 * 申请收发BUFFER
	 */
	protected void MallocRecvAndSendBuffer(){
		recvBuff_ = ByteBuffer.allocate(MAX_TCP_PACKET);
		sendBuff_ = ByteBuffer.allocate(MAX_TCP_PACKET);
		protocolBuff_ = ByteBuffer.allocate(MAX_TCP_PACKET);
		heartbeatBuff_ = ByteBuffer.allocate(HProtocolCMD.kTcpHeartbeatPacketAsk.GetLenght());
		
		// All protocol integers are little-endian, including the length and command shorts read in
		// SplitPacket.
		recvBuff_.order(ByteOrder.LITTLE_ENDIAN);
		sendBuff_.order(ByteOrder.LITTLE_ENDIAN);
		protocolBuff_.order(ByteOrder.LITTLE_ENDIAN);
		heartbeatBuff_.order(ByteOrder.LITTLE_ENDIAN);
		
		recvBuff_.clear();
		sendBuff_.clear();
		protocolBuff_.clear();
		heartbeatBuff_.clear();
	}
	
	/*
	 * 获取错误码
	 */
	public HTcpClient.HErrorCode GetErrorCode() {
		return errCode_;
	}
	
	/*
	 * 设置错误码
	 */
	protected void SetErrorCode(HErrorCode errorCode) {
		SetErrorCode(errorCode, 0);
	}
	
	/**
	 * Every call, success codes included, closes the connection before reporting. extCode arrives
	 * as arg2.
	 */
	protected void SetErrorCode(HErrorCode errorCode,int extCode) {
		errCode_ = errorCode;
		Disconnect();
		Message message = new Message();
		message.what = this.serverType;
		message.arg1 = errorCode.ordinal();
		message.arg2 = extCode;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Ends a request: closes the connection and posts success with the result in Message.obj.
	 */
	protected void PostResult(Object obj) {
		Disconnect();
		Message message = new Message();
		message.what = this.serverType;
		message.arg1 = HErrorCode.success.ordinal();
		message.arg2 = 0;
		message.obj = obj;
		if (handler != null) {
			handler.sendMessage(message);
		}
	}
	
	/*
	 * Tick定时器
	 */
	static class HTicker extends TimerTask {
		private HTcpClient client_ = null;
		
		public HTicker(HTcpClient client) {
			client_ = client;
		}
		
		public void run(){
			if (client_ != null) {
				client_.Tick();
			}
		}
	}
		
}
