/*
 * Reads or sets a device's system time over the HTcpClient connection in the same staged way: a
 * time-set entry ask comes first, and its zero-status answer starts the heartbeat and is followed
 * by a get-time or a set-time ask, chosen by getFlag_. nextCMD_ holds the expected next packet,
 * and each send or receive step checks it before acting, reporting processExecp on a mismatch. A
 * get answer stores an 8-byte time in getTime_ and posts it as a TimeInfo through PostResult,
 * while a set answer only sets an error code.
 */
package com.fenvinor.applibs.transmit.fullColor.TcpTrans;

import android.os.Handler;

import com.fenvinor.applibs.entity.model.fullcolor.TimeInfo;

import java.io.IOException;

public class HDeviceTime extends HTcpClient {

    // 获取的系统时间
    private long getTime_;
    // 设置的系统时间
    private long setTime_;
    // 是否是获取
    private boolean getFlag_;

    public HDeviceTime() {
        super();
        getTime_ = 0;
        setTime_ = 0;
        getFlag_ = false;
    }

    /**
     * Passes the Handler and server type to HTcpClient; the other fields start as in the
     * no-argument constructor.
     */
    public HDeviceTime(Handler handler, int serverType) {
        super(handler, serverType);
        getTime_ = 0;
        setTime_ = 0;
        getFlag_ = false;
    }

    // 获取系统时间指令
    public synchronized void GetDeviceTime(  ){
        getFlag_ = true;
        getTime_ = 0; // 先清空之前获取的时间
        // When the last state is a time answer, the service is already entered, so the get ask is
        // sent directly; an IOException is reported as socketExecp and Start is skipped.
        if(this.nextCMD_ == HProtocol.HProtocolCMD.kSetTimeAnswer || this.nextCMD_ == HProtocol.HProtocolCMD.kGetTimeAnswer) {
            this.nextCMD_ = HProtocol.HProtocolCMD.kGetTimeAsk;

            try{
                SendGetTimeAsk();
            } catch (IOException e) {
                e.printStackTrace();
                this.SetErrorCode(HErrorCode.socketExecp);
                return ;
            }
        }

        this.Start();
    }

    // 设置系统时间指令
    public synchronized void SetDeviceTime( long deviceTime ){
        getFlag_ = false;
        // Stored so SendSetTimeAsk can put it into the packet, whether the ask goes out now or
        // after the entry answer.
        setTime_ = deviceTime;
        if(this.nextCMD_ == HProtocol.HProtocolCMD.kSetTimeAnswer || this.nextCMD_ == HProtocol.HProtocolCMD.kGetTimeAnswer) {
            // Same shortcut as in GetDeviceTime, switching to the set ask.
            this.nextCMD_ = HProtocol.HProtocolCMD.kSetTimeAsk;
            try{
                SendSetTimeAsk();
            } catch (IOException e) {
                e.printStackTrace();
                this.SetErrorCode(HErrorCode.socketExecp);
                return ;
            }
        }

        this.Start();
    }

    // 获取系统时间
    public synchronized long GetDeviceTimeValue(  ){
        // Returns 0 after GetDeviceTime until a get answer arrives, because that call clears the
        // value; this method does not wait for the answer.
        return getTime_;
    }

    // 处理指令
    protected void DisposeDefaultMessage() throws IOException
    {
        // curCMD_ names the received packet; any answer outside these three is flagged
        // recvInvalidCMD.
        switch (curCMD_)
        {
            case kTimeSetInAnswer:
                RecvTimeSetInAnswer();
                break;
            case kGetTimeAnswer:
                RecvGetTimeAnswer();
                break;
            case kSetTimeAnswer:
                RecvSetTimeAnswer();
                break;
            default:
                this.SetErrorCode(HErrorCode.recvInvalidCMD);
                break;
        }
    }

    @Override
    protected void SendServiceAsk() throws IOException
    {
        // Set first because SendTimeSetInAsk rejects any other state.
        nextCMD_ = HProtocol.HProtocolCMD.kTimeSetInAsk;
        SendTimeSetInAsk(); // 进入服务
    }

    // 时间设置进入 请求
    protected void SendTimeSetInAsk() throws IOException
    {
        if( nextCMD_ != HProtocol.HProtocolCMD.kTimeSetInAsk)
        {
            this.SetErrorCode(HErrorCode.processExecp);
            return ;
        }
        HProtocol.GetInstance().FillTimeSetInAsk(sendBuff_);
        SendPacket();
        nextCMD_ = HProtocol.HProtocolCMD.kTimeSetInAnswer;
    }

    // 时间设置进入 响应
    protected void RecvTimeSetInAnswer() throws IOException {
        if( nextCMD_ != HProtocol.HProtocolCMD.kTimeSetInAnswer)
        {
            this.SetErrorCode(HErrorCode.processExecp);
            return ;
        }
        // Rejects an answer whose length differs from the one declared for its command before
        // reading the status.
        if(curPacketLenght_ != HProtocol.HProtocolCMD.kTimeSetInAnswer.GetLenght() )
        {
            this.SetErrorCode(HErrorCode.packetLenError);
            return ;
        }
        int status = recvBuff_.getInt();
        // A nonzero entry status means deviceOccupa, and no heartbeat or follow-up ask is sent.
        if(status != 0)
        {
            this.SetErrorCode(HErrorCode.deviceOccupa);
            return ;
        }
        // 开启发送心跳包
        StartHeartBeat();

        // getFlag_, set by the last public call, picks the ask that follows the entry.
        if(getFlag_){
            nextCMD_ = HProtocol.HProtocolCMD.kGetTimeAsk;
            SendGetTimeAsk();
        }
        else {
            nextCMD_ = HProtocol.HProtocolCMD.kSetTimeAsk;
            SendSetTimeAsk();
        }
    }

    // 获取系统时间 请求
    protected void SendGetTimeAsk() throws IOException
    {
        if( nextCMD_ != HProtocol.HProtocolCMD.kGetTimeAsk)
        {
            this.SetErrorCode(HErrorCode.processExecp);
            return ;
        }
        HProtocol.GetInstance().FillGetTimeAsk(sendBuff_);
        SendPacket();
        nextCMD_ = HProtocol.HProtocolCMD.kGetTimeAnswer;
    }

    // 获取系统时间 响应
    protected void RecvGetTimeAnswer() throws IOException {
        if( nextCMD_ != HProtocol.HProtocolCMD.kGetTimeAnswer)
        {
            this.SetErrorCode(HErrorCode.processExecp);
            return ;
        }

        // The length is checked first, so a short packet never reaches the getLong below.
        if(curPacketLenght_ != HProtocol.HProtocolCMD.kGetTimeAnswer.GetLenght() )
        {
            this.SetErrorCode(HErrorCode.packetLenError);
            return ;
        }

        getTime_ = recvBuff_.getLong();

        // This path makes no SetErrorCode call; the result goes out through PostResult instead.
        ReturnTimeInfo();
    }

    // 设置系统时间  请求
    protected void SendSetTimeAsk() throws IOException
    {
        if( nextCMD_ != HProtocol.HProtocolCMD.kSetTimeAsk)
        {
            this.SetErrorCode(HErrorCode.processExecp);
            return ;
        }
        // Uses setTime_ as last stored by SetDeviceTime.
        HProtocol.GetInstance().FillSetTimeAsk(sendBuff_, setTime_);

        SendPacket();
        nextCMD_ = HProtocol.HProtocolCMD.kSetTimeAnswer;
    }

    // 设置系统时间  响应
    protected void RecvSetTimeAnswer() throws IOException {
        if( nextCMD_ != HProtocol.HProtocolCMD.kSetTimeAnswer)
        {
            this.SetErrorCode(HErrorCode.processExecp);
            return ;
        }

        if(curPacketLenght_ != HProtocol.HProtocolCMD.kSetTimeAnswer.GetLenght() )
        {
            this.SetErrorCode(HErrorCode.packetLenError);
            return ;
        }
        int status = recvBuff_.getInt();
        // A nonzero status is passed along with responseError so the caller sees the device's
        // code.
        if(status != 0)
        {
            this.SetErrorCode(HErrorCode.responseError, status);
            return ;
        }
        this.SetErrorCode(HErrorCode.success);
    }

    /**
     * Wraps the fetched value in a TimeInfo and hands it to PostResult, the only place this class
     * produces a result object.
     */
    private void ReturnTimeInfo()
    {
        TimeInfo timeInfo = new TimeInfo();
        timeInfo.setTime(getTime_);
        PostResult(timeInfo);
    }

}
