/*
 * Drives a request/answer exchange over the HTcpClient connection that reads or writes a device's
 * scheduled reboot settings. A caller picks the direction with GetReboot or SetReboot, which store
 * a flag and the caller's HRebootSession. The exchange opens with a service-entry ask; if its
 * answer carries status zero, the heartbeat starts and either the read ask or the write ask
 * follows. nextCMD_ records which packet is expected next, and each send and receive step checks
 * it first, reports processExecp on a mismatch and advances it after a packet goes out. Results
 * land in the session object or in the error code set through SetErrorCode.
 */
package com.fenvinor.applibs.transmit.fullColor.TcpTrans;

import java.io.IOException;

public class HDeviceRebootNet extends HTcpClient {
    /**
     * Shared by both directions: SetReboot's values are serialised from it, and GetReboot's answer
     * is written back into these same fields.
     */
    public static class HRebootSession {
        public byte reboot;
        public byte hour;
        public byte minute;
        public byte second;
        public byte ms;
        public int ployIndex;
        public short timeZoneIndex;    /* 夏令时，时区 */
        public short timeZoneCorrection;/* 时区的校正*/
        public int weekFlag;
        public int delayDay;

    }

    // 执行获取定时重启 还是设置定时重启
    private boolean getFlag_;
    /**
     * Holds the caller's own session object, so the get answer overwrites its fields in place and
     * the caller reads results from the instance it passed. It stays null until GetReboot or
     * SetReboot runs, and both ask steps refuse to send while it is null.
     */
    private HRebootSession rebootSession_;

    public HDeviceRebootNet() {
        super();
        getFlag_ = false;
        rebootSession_ = null;
    }

    // 获取定时重启
    public synchronized void GetReboot( HRebootSession rebootSession ){
        getFlag_ = true;
        rebootSession_ = rebootSession;
        // When the last state is one of the two answers, the service was already entered on this
        // connection, so the ask goes out at once without repeating the entry step. An IOException
        // here is reported as socketExecp, and Start is skipped.
        if(this.nextCMD_ == HProtocol.HProtocolCMD.kRebootSetAnswer || this.nextCMD_ == HProtocol.HProtocolCMD.kRebootBackAnswer) {
            this.nextCMD_ = HProtocol.HProtocolCMD.kRebootBackAsk;
            try{
                SendRebootBackAsk();
            } catch (IOException e) {
                e.printStackTrace();
                this.SetErrorCode(HErrorCode.socketExecp);
                return ;
            }
        }
        this.Start();
    }
    // 设置定时重启
    public synchronized void SetReboot( HRebootSession rebootSession )
    {
        getFlag_ = false;
        rebootSession_ = rebootSession;
        // Same shortcut as in GetReboot, but it switches to the set ask.
        if(this.nextCMD_ == HProtocol.HProtocolCMD.kRebootSetAnswer || this.nextCMD_ == HProtocol.HProtocolCMD.kRebootBackAnswer) {
            this.nextCMD_ = HProtocol.HProtocolCMD.kRebootSetAsk;
            try{
                SendRebootSetAsk();
            } catch (IOException e) {
                e.printStackTrace();
                this.SetErrorCode(HErrorCode.socketExecp);
                return ;
            }
        }

        this.Start();
    }
    // 处理指令
    protected void DisposeDefaultMessage() throws IOException
    {
        // curCMD_ names the packet just received; anything other than the three answers this
        // service expects is flagged recvInvalidCMD.
        switch (curCMD_)
        {
            case kDeviceRebootInAnswer:
                RecvDeviceRebootInAnswer();
                break;
            case kRebootBackAnswer:
                RecvRebootBackAnswer();
                break;
            case kRebootSetAnswer:
                RecvRebootSetAnswer();
                break;
            default:
                this.SetErrorCode(HErrorCode.recvInvalidCMD);
                break;
        }
    }

    @Override
    protected void SendServiceAsk() throws IOException
    {
        // Set before the call because SendDeviceRebootInAsk rejects any other state.
        nextCMD_ = HProtocol.HProtocolCMD.kDeviceRebootInAsk;
        SendDeviceRebootInAsk(); // 进入服务
    }

    // 设备重启进入 请求
    private void SendDeviceRebootInAsk() throws IOException
    {
        if( nextCMD_ != HProtocol.HProtocolCMD.kDeviceRebootInAsk)
        {
            this.SetErrorCode(HErrorCode.processExecp);
            return ;
        }

        HProtocol.GetInstance().FillDeviceRebootInAsk(sendBuff_);

        SendPacket();

        nextCMD_ = HProtocol.HProtocolCMD.kDeviceRebootInAnswer;
    }

    // 设备重启进入 响应
    private void RecvDeviceRebootInAnswer() throws IOException
    {
        if(nextCMD_ != HProtocol.HProtocolCMD.kDeviceRebootInAnswer)
        {
            this.SetErrorCode(HErrorCode.processExecp);
            return ;
        }
        // The answer must be exactly the length declared for its command, so a short or long
        // packet is rejected before any field is read.
        if(curPacketLenght_ != HProtocol.HProtocolCMD.kDeviceRebootInAnswer.GetLenght() )
        {
            this.SetErrorCode(HErrorCode.packetLenError);
            return ;
        }
        int status = recvBuff_.getInt();
        // A nonzero entry status is reported as deviceOccupa, and then neither the heartbeat nor
        // the follow-up ask is sent.
        if(status != 0)
        {
            this.SetErrorCode(HErrorCode.deviceOccupa);
            return ;
        }

        // 开启发送心跳包
        StartHeartBeat();

        // getFlag_, set by the last public call, decides which ask follows the entry.
        if(getFlag_){
            nextCMD_ = HProtocol.HProtocolCMD.kRebootBackAsk;
            SendRebootBackAsk();
        }
        else {
            nextCMD_ = HProtocol.HProtocolCMD.kRebootSetAsk;
            SendRebootSetAsk();
        }
    }

    // 获取定时重启、请求
    private void SendRebootBackAsk() throws IOException
    {
        if( nextCMD_ != HProtocol.HProtocolCMD.kRebootBackAsk)
        {
            this.SetErrorCode(HErrorCode.processExecp);
            return ;
        }
        if(rebootSession_ == null){
            this.SetErrorCode(HErrorCode.processExecp);
            return ;
        }
        HProtocol.GetInstance().FillRebootBackAsk(sendBuff_);
        SendPacket();
        nextCMD_ = HProtocol.HProtocolCMD.kRebootBackAnswer;
    }

    // 获取定时重启、响应
    private void RecvRebootBackAnswer() throws IOException
    {
        if( nextCMD_ != HProtocol.HProtocolCMD.kRebootBackAnswer )
        {
            this.SetErrorCode(HErrorCode.processExecp);
            return ;
        }
        if(curPacketLenght_ != HProtocol.HProtocolCMD.kRebootBackAnswer.GetLenght() )
        {
            this.SetErrorCode(HErrorCode.packetLenError);
            return ;
        }

        // Fields are read in wire order, which differs from their declaration order: a reboot
        // byte, two shorts for time zone and correction, four bytes for hour through ms, then ints
        // for ployIndex, delayDay and weekFlag, 21 bytes in all.
        rebootSession_.reboot = recvBuff_.get();
        rebootSession_.timeZoneIndex = recvBuff_.getShort();
        rebootSession_.timeZoneCorrection = recvBuff_.getShort();
        rebootSession_.hour = recvBuff_.get();
        rebootSession_.minute = recvBuff_.get();
        rebootSession_.second = recvBuff_.get();
        rebootSession_.ms = recvBuff_.get();
        rebootSession_.ployIndex = recvBuff_.getInt();
        rebootSession_.delayDay = recvBuff_.getInt();
        rebootSession_.weekFlag = recvBuff_.getInt();
        this.SetErrorCode(HErrorCode.success);
    }

    // 设置定时重启、请求
    private void SendRebootSetAsk() throws IOException
    {
        if( nextCMD_ != HProtocol.HProtocolCMD.kRebootSetAsk)
        {
            this.SetErrorCode(HErrorCode.processExecp);
            return ;
        }
        if(rebootSession_ == null){
            this.SetErrorCode(HErrorCode.processExecp);
            return ;
        }
        // Unlike the get ask, this ask carries the session's values.
        HProtocol.GetInstance().FillRebootSetAsk(sendBuff_, rebootSession_);
        SendPacket();
        nextCMD_ = HProtocol.HProtocolCMD.kRebootSetAnswer;
    }

    // 设置定时重启、响应
    private void RecvRebootSetAnswer() throws IOException {
        if( nextCMD_ != HProtocol.HProtocolCMD.kRebootSetAnswer)
        {
            this.SetErrorCode(HErrorCode.processExecp);
            return ;
        }

        if(curPacketLenght_ != HProtocol.HProtocolCMD.kRebootSetAnswer.GetLenght() )
        {
            this.SetErrorCode(HErrorCode.packetLenError);
            return ;
        }


        int status = recvBuff_.getInt();
        // A nonzero status is passed along with responseError so the caller can see the device's
        // own code.
        if(status != 0)
        {
            this.SetErrorCode(HErrorCode.responseError, status);
            return ;
        }

        this.SetErrorCode(HErrorCode.success);
    }

}
