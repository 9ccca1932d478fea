/*
 * Runs one brightness-file exchange with a device through the TCP client base class: GetLuminance
 * downloads the device's brightness file into a local file, and SetLuminance uploads a local file
 * to the device. The protocol is a chain of ask/answer packets. Each Send method checks that
 * nextCMD_ names its own command, sends, then sets nextCMD_ to the reply it expects.
 * DisposeDefaultMessage routes each received command in curCMD_ to the matching Recv method, which
 * checks order, length and status, then sends the next step: enter the program, request the file,
 * open it, stream content in chunks, close it. getFlag_, both file names and the open streams are
 * shared across these calls, so the direction is fixed when a request starts.
 */
package com.fenvinor.applibs.transmit.fullColor.TcpTrans;

import android.os.Handler;

import com.fenvinor.applibs.entity.model.fullcolor.LightInfo;
import com.fenvinor.applibs.transmit.fullColor.DataUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HLuminance extends HTcpClient {
    // 传输标志：false表示调节亮度
    private boolean getFlag_ = false;
    // 调节亮度时的读文件文件名
    private String readFileName_ = "";
    // 获取亮度时的写文件文件名
    private String writeFileName_ = "";
    /**
     * Opened on a successful open-file answer in upload mode; every outgoing chunk is read from
     * it, and it is closed on a read failure, a rejected chunk or the close answer.
     */
    private InputStream readFile_ = null;
    /**
     * Opened on a successful open-file answer in download mode and closed on a write failure or
     * the close answer, just before the finished file is parsed.
     */
    private OutputStream writeFile_ = null;


    public HLuminance(Handler handler, int serverType) {
        super(handler, serverType);
    }

    /**
     * If the last exchange ended at a close answer, or fell back to kLightFileAsk after a failure,
     * the file request is sent right away. In any other state no packet is sent here and only
     * Start() is called. Being synchronized, the flag and file name can't be changed part-way
     * through this setup by another caller.
     */
    public synchronized void GetLuminance(String luminanceFile) {
        getFlag_ = true;
        writeFileName_ = luminanceFile;

        if (nextCMD_ == HProtocol.HProtocolCMD.kCloseFileAnswer
                || nextCMD_ == HProtocol.HProtocolCMD.kLightFileAsk){
            nextCMD_ = HProtocol.HProtocolCMD.kLightFileAsk;
            try {
                SendLightFileAsk();
            } catch (IOException e) {
                e.printStackTrace();
                SetErrorCode(HErrorCode.socketExecp);
                return;
            }
        }

        this.Start();
    }

    /**
     * Same entry logic as GetLuminance, but with getFlag_ false, so the local file named here
     * becomes the source of the transfer.
     */
    public synchronized void SetLuminance(String luminanceFile) {
        getFlag_ = false;
        readFileName_ = luminanceFile;

        if (nextCMD_ == HProtocol.HProtocolCMD.kCloseFileAnswer
                || nextCMD_ == HProtocol.HProtocolCMD.kLightFileAsk){
            nextCMD_ = HProtocol.HProtocolCMD.kLightFileAsk;
            try {
                SendLightFileAsk();
            } catch (IOException e) {
                e.printStackTrace();
                SetErrorCode(HErrorCode.socketExecp);
                return;
            }
        }

        this.Start();
    }

    @Override
    protected void DisposeDefaultMessage() throws IOException {
        // curCMD_ is the command of the packet just received; a command outside this set sets
        // recvInvalidCMD and sends nothing.
        switch (curCMD_) {
            case kLightSetInAnswer:
                RecvLightSetInAnswer();
                break;
            case kLightFileAnswer:
                RecvLightFileAnswer();
                break;
            case kOpenFileAnswer:
                RecvOpenFileAnswer();
                break;
            case kFileContentAsk:
                RecvFileContentAsk();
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

    @Override
    protected void SendServiceAsk() throws IOException {
        // nextCMD_ is set first because SendLightSetInAsk refuses to send unless it already reads
        // kLightSetInAsk.
        nextCMD_ = HProtocol.HProtocolCMD.kLightSetInAsk;
        SendLightSetInAsk();

    }

    // 请求进入亮度程序
    private void SendLightSetInAsk() throws IOException {
        // 错误检查
        if (nextCMD_ != HProtocol.HProtocolCMD.kLightSetInAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        // 发送
        HProtocol.GetInstance().FillLightSetInAsk(sendBuff_);
        SendPacket();

        // 报文下一个处理
        nextCMD_ = HProtocol.HProtocolCMD.kLightSetInAnswer;
    }


    private void RecvLightSetInAnswer() throws IOException {
        // 错误检查
        if (nextCMD_ != HProtocol.HProtocolCMD.kLightSetInAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        // 报文长度检查
        if (curPacketLenght_ != HProtocol.HProtocolCMD.kLightSetInAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }

        // 检查设备状态
        int status = recvBuff_.getInt();
        // A nonzero status sets deviceOccupa and leaves nextCMD_ at kLightSetInAnswer. Only after
        // the device accepts does the heartbeat start and the file request follow.
        if (status != 0) {
            SetErrorCode(HErrorCode.deviceOccupa);
            return;
        } else {
            // 进入亮度程序成功后开启心跳
            StartHeartBeat();
            nextCMD_ = HProtocol.HProtocolCMD.kLightFileAsk;
            SendLightFileAsk();
        }
    }


    /**
     * FillLightFileAsk is given getFlag_, so the request carries the direction chosen by
     * GetLuminance or SetLuminance.
     */
    private void SendLightFileAsk() throws IOException {
        // 错误检查
        if (nextCMD_ != HProtocol.HProtocolCMD.kLightFileAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        // 发送
        HProtocol.GetInstance().FillLightFileAsk(sendBuff_, getFlag_);
        SendPacket();

        // 报文下一个处理
        nextCMD_ = HProtocol.HProtocolCMD.kLightFileAnswer;
    }

    private void RecvLightFileAnswer() throws IOException {
        // 错误检查
        if (nextCMD_ != HProtocol.HProtocolCMD.kLightFileAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        // 报文长度检查
        if (curPacketLenght_ != HProtocol.HProtocolCMD.kLightFileAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }

        // 检查设备状态
        int status = recvBuff_.getInt();
        // On a nonzero status nextCMD_ falls back to kLightFileAsk, one of the two states in which
        // GetLuminance and SetLuminance resend the file request directly.
        if (status != 0) {
            SetErrorCode(HErrorCode.closeFileFail);
            nextCMD_ = HProtocol.HProtocolCMD.kLightFileAsk;
        } else {
            nextCMD_ =  HProtocol.HProtocolCMD.kOpenFileAsk;
            SendOpenFileAsk();
        }
    }

    private void SendOpenFileAsk() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kOpenFileAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        // 发送
        String filename = "/root/Box/luminance";
        HProtocol.GetInstance().FillOpenFileAsk(sendBuff_, filename);
        SendPacket();

        // 报文下一个处理
        nextCMD_ = HProtocol.HProtocolCMD.kOpenFileAnswer;
    }

    private void RecvOpenFileAnswer() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kOpenFileAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        // 报文长度检查
        if (curPacketLenght_ != HProtocol.HProtocolCMD.kOpenFileAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }

        // 检查设备状态
        int status = recvBuff_.getInt();
        if (status != 0) {
            SetErrorCode(HErrorCode.openFileFail);
            nextCMD_ = HProtocol.HProtocolCMD.kLightFileAsk;
        } else {
            // In download mode the local file is created first, then a content answer is sent and
            // the device's content asks are expected. In upload mode the first chunk is sent at
            // once. If the local file can't be opened, openFileFail is set, nothing is sent and
            // nextCMD_ stays kOpenFileAnswer.
            if (getFlag_) {
                try {
                    writeFile_ = new FileOutputStream(new File(writeFileName_));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    SetErrorCode(HErrorCode.openFileFail);
                    return;
                }
                nextCMD_ = HProtocol.HProtocolCMD.kFileContentAnswer;
                SendFileContentAnswer();
            } else {
                try {
                    readFile_ = new FileInputStream(new File(readFileName_));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    SetErrorCode(HErrorCode.openFileFail);
                    return;
                }
                nextCMD_ = HProtocol.HProtocolCMD.kFileContentAsk;
                SendFileContentAsk();
            }
        }
    }

    private void SendFileContentAnswer() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kFileContentAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        // 发送
        HProtocol.GetInstance().FillFileContentAnswer(sendBuff_);
        SendPacket();

        // 报文下一个处理
        nextCMD_ = HProtocol.HProtocolCMD.kFileContentAsk;
    }

    /**
     * Handles one incoming data chunk in download mode. A packet exactly one byte longer than the
     * header whose byte is 0 marks the end and triggers the close request. For header length H, a
     * packet of H+300 writes 300 bytes from the current buffer position, and a packet of exactly H
     * writes nothing but is still acknowledged.
     */
    private void RecvFileContentAsk() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kFileContentAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        // 报文长度检查
        if (curPacketLenght_ < HProtocol.HProtocolCMD.kFileContentAsk.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }

        if (curPacketLenght_ == HProtocol.HProtocolCMD.kFileContentAsk.GetLenght() + 1) {
            byte end = recvBuff_.get();
            if (end == 0) {
                nextCMD_ = HProtocol.HProtocolCMD.kCloseFileAsk;
                SendCloseFileAsk();
                return;
            }
            // The byte read as a possible end marker was data, so the position moves back one to
            // write it as a one-byte payload.
            recvBuff_.position(recvBuff_.position() - 1);
        }

        int size = curPacketLenght_ - HProtocol.HProtocolCMD.kFileContentAsk.GetLenght();
        try {
            writeFile_.write(recvBuff_.array(), recvBuff_.position(), size);
        } catch (IOException e) {
            e.printStackTrace();
            SetErrorCode(HErrorCode.writefileFail);
            // After a failed write the local file is closed and no acknowledgement is sent,
            // leaving nextCMD_ at kFileContentAsk.
            try { writeFile_.close(); } catch (IOException ignored) { }
            return;
        }
        nextCMD_ = HProtocol.HProtocolCMD.kFileContentAnswer;
        SendFileContentAnswer();

    }

    /**
     * Builds the packet by hand: a placeholder length and the command value go first, file bytes
     * are read straight into the backing array right after the header, and the real length is
     * written at offset 0 once the read count is known. For header length H and a read of 500
     * bytes, the length field and buffer limit become H+500. read returns -1 at end of file; that,
     * like 0, sends the close request instead of data.
     */
    private void SendFileContentAsk() throws IOException {
        // 错误检查
        if (nextCMD_ != HProtocol.HProtocolCMD.kFileContentAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        int len = 0;
        // 发送
        sendBuff_.clear();
        sendBuff_.putShort((short)len);
        sendBuff_.putShort(HProtocol.HProtocolCMD.kFileContentAsk.GetValue());
        // Caps each chunk so header plus payload fit within MAX_TCP_PACKET.
        int maxLens = MAX_TCP_PACKET - HProtocol.HProtocolCMD.kFileContentAsk.GetLenght();
        try {
            int reads = readFile_.read(sendBuff_.array(), HProtocol.HProtocolCMD.kFileContentAsk.GetLenght(), maxLens);
            if (reads <= 0) {
                nextCMD_ = HProtocol.HProtocolCMD.kCloseFileAsk;
                SendCloseFileAsk();
                return;
            }
            len = HProtocol.HProtocolCMD.kFileContentAsk.GetLenght() + reads;
        } catch (IOException e) {
            e.printStackTrace();
            SetErrorCode(HErrorCode.readFileFail);
            try { readFile_.close(); } catch (IOException ignored) { }
            return;
        }
        // The absolute putShort leaves the position unchanged, so position 0 and limit len are
        // then set to frame exactly the packet bytes.
        sendBuff_.putShort(0, (short)len);
        sendBuff_.position(0);
        sendBuff_.limit(len);
        SendPacket();

        // 报文下一个处理
        nextCMD_ = HProtocol.HProtocolCMD.kFileContentAnswer;
    }

    private void RecvFileContentAnswer() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kFileContentAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        // 报文长度检查
        if (curPacketLenght_ != HProtocol.HProtocolCMD.kFileContentAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }

        // 检查设备状态
        int status = recvBuff_.getInt();
        // A nonzero status sets writefileFail, closes the source file and leaves nextCMD_ at
        // kFileContentAnswer. Zero sends the next chunk, so chunks and acknowledgements alternate
        // until the file runs out.
        if (status != 0) {
            SetErrorCode(HErrorCode.writefileFail);
            try { readFile_.close(); } catch (IOException ignored) { }
        } else {
            nextCMD_ = HProtocol.HProtocolCMD.kFileContentAsk;
            SendFileContentAsk();
        }
    }

    private void SendCloseFileAsk() throws IOException {
        // 错误检查
        if (nextCMD_ != HProtocol.HProtocolCMD.kCloseFileAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        // 发送
        HProtocol.GetInstance().FillCloseFileAsk(sendBuff_);
        SendPacket();

        // 报文下一个处理
        nextCMD_ = HProtocol.HProtocolCMD.kCloseFileAnswer;

    }

    private void RecvCloseFileAnswer() throws IOException {
        // 错误检查
        if (nextCMD_ != HProtocol.HProtocolCMD.kCloseFileAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        // 报文长度检查
        if (curPacketLenght_ != HProtocol.HProtocolCMD.kCloseFileAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }

        int status = recvBuff_.getInt();
        if (status != 0) {
            SetErrorCode(HErrorCode.closeFileFail);
        } else {
            try {
                // A download closes its file before DataUtils.loadLightInfo parses it and posts
                // the result; an upload only closes its source and reports success. nextCMD_ stays
                // kCloseFileAnswer, which GetLuminance and SetLuminance accept for starting the
                // next transfer without re-entering the program.
                if (getFlag_) {
                    writeFile_.close();
                    LightInfo lightInfo = DataUtils.loadLightInfo(writeFileName_);
                    PostResult(lightInfo);
                } else {
                    readFile_.close();
                    SetErrorCode(HErrorCode.success);
                }
            } catch (IOException e) {
                e.printStackTrace();
                SetErrorCode(HErrorCode.closeFileFail);
            }
        }
    }

}
