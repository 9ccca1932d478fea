/*
 * Copies the device's screen on/off schedule file between a local path and the device, either
 * downloading it (GetSwitchScreen) or uploading it (SetSwitchScreen). Each Send method fills
 * sendBuff_, sends it and stores in nextCMD_ the answer it expects. DisposeDefaultMessage then
 * routes each received packet by curCMD_ to a Recv method, which checks nextCMD_ and the packet
 * length, reads a status and calls the next Send. The chain runs service handshake, file ask, open
 * of the device file, chunked content exchange, then close, and getFlag_ picks the direction.
 */
package com.fenvinor.applibs.transmit.fullColor.TcpTrans;

import android.os.Handler;

import com.fenvinor.applibs.entity.model.fullcolor.ScreenOnOffInfo;
import com.fenvinor.applibs.transmit.fullColor.DataUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HSwitchScreen extends HTcpClient {

    /**
     * True for a download into writeFileName_, false for an upload from readFileName_; it is sent
     * in the file ask and picks the branch taken after both the open answer and the close answer.
     */
    private boolean getFlag_ = false;
    /**
     * Local source path for an upload, opened as readFile_ only after the device accepts the open
     * request.
     */
    private String readFileName_ = "";
    /**
     * Local destination path for a download; after a successful close it is parsed back into a
     * ScreenOnOffInfo.
     */
    private String writeFileName_ = "";

    /**
     * Only one of these two streams is used per transfer; closeFiles closes and clears both before
     * a new one is opened.
     */
    private InputStream readFile_ = null;
    private OutputStream writeFile_ = null;

    public HSwitchScreen() {
    }

    public HSwitchScreen(Handler handler, int serviceType) {
        super(handler, serviceType);
    }

    //读取配置文件到本地文件
    public synchronized void GetSwitchScreen(String switchFile) {
        // When the last exchange reached the close answer, or is waiting to send the file ask, the
        // file ask goes out at once without the service handshake; otherwise nothing is sent here.
        // Start() runs in both cases, except that a failed direct send records socketExecp and
        // returns first.
        getFlag_ = true;
        writeFileName_ = switchFile;
        if (nextCMD_ == HProtocol.HProtocolCMD.kCloseFileAnswer || nextCMD_ == HProtocol.HProtocolCMD.kSwitchScreenFileAsk) {
            nextCMD_ = HProtocol.HProtocolCMD.kSwitchScreenFileAsk;
            try {
                SendSwitchScreenFileAsk();
            } catch (IOException e) {
                e.printStackTrace();
                SetErrorCode(HErrorCode.socketExecp);
                return;
            }
        } // 不在特定状态下 接收程序会发送命令
        Start();
    }

    //写到配置文件
    public synchronized void SetSwitchScreen(String switchFile) {
        getFlag_ = false;
        readFileName_ = switchFile;
        if (nextCMD_ == HProtocol.HProtocolCMD.kCloseFileAnswer || nextCMD_ == HProtocol.HProtocolCMD.kSwitchScreenFileAsk) {
            nextCMD_ = HProtocol.HProtocolCMD.kSwitchScreenFileAsk;
            try {
                SendSwitchScreenFileAsk();
            } catch (IOException e) {
                e.printStackTrace();
                SetErrorCode(HErrorCode.socketExecp);
                return;
            }
        }  // 不在特定状态下 接收程序会发送命令

        Start();
    }

    /**
     * Each handler also rejects the packet unless curCMD_ equals nextCMD_, so a known command
     * arriving out of order ends with processExecp instead of being processed.
     */
    @Override
    protected void DisposeDefaultMessage() throws IOException {
        switch (curCMD_) {
            case kSwitchScreenInAnswer:
                RecvSwitchScreenInAnswer();
                break;
            case kSwitchScreenFileAnswer:
                RecvSwitchScreenFileAnswer();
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

    /**
     * Begins the exchange with the service ask; only its answer handler starts the heartbeat and
     * moves on to the file ask.
     */
    @Override
    protected void SendServiceAsk() throws IOException {
        nextCMD_ = HProtocol.HProtocolCMD.kSwitchScreenInAsk;
        SendSwitchScreenInAsk();

    }

    private void SendSwitchScreenInAsk() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kSwitchScreenInAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }

        HProtocol.GetInstance().FillSwitchScreenInAsk(sendBuff_);
        SendPacket();

        nextCMD_ = HProtocol.HProtocolCMD.kSwitchScreenInAnswer;
    }

    /**
     * A nonzero status means the device refused the session and is reported as deviceOccupa; the
     * heartbeat starts only after a zero status.
     */
    private void RecvSwitchScreenInAnswer() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kSwitchScreenInAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        if (curPacketLenght_ != HProtocol.HProtocolCMD.kSwitchScreenInAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }
        int status = recvBuff_.getInt();
        if (status != 0) {
            SetErrorCode(HErrorCode.deviceOccupa);
            return;
        }
        StartHeartBeat();
        nextCMD_ = HProtocol.HProtocolCMD.kSwitchScreenFileAsk;
        SendSwitchScreenFileAsk();
    }

    private void SendSwitchScreenFileAsk() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kSwitchScreenFileAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        HProtocol.GetInstance().FillSwitchScreenFileAsk(sendBuff_, getFlag_);
        SendPacket();
        nextCMD_ = HProtocol.HProtocolCMD.kSwitchScreenFileAnswer;
    }

    /**
     * On a nonzero status nextCMD_ goes back to kSwitchScreenFileAsk, which lets a later
     * GetSwitchScreen or SetSwitchScreen resend the file ask directly without repeating the
     * handshake.
     */
    private void RecvSwitchScreenFileAnswer() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kSwitchScreenFileAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        if (curPacketLenght_ != HProtocol.HProtocolCMD.kSwitchScreenFileAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }
        int status = recvBuff_.getInt();
        if (status != 0) {
            SetErrorCode(HErrorCode.closeFileFail);
            nextCMD_ = HProtocol.HProtocolCMD.kSwitchScreenFileAsk;
            return;
        }
        nextCMD_ = HProtocol.HProtocolCMD.kOpenFileAsk;
        SendOpenFileAsk();
    }

    private void SendOpenFileAsk() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kOpenFileAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        // The device-side path is fixed, so both directions open the same file on the device.
        final String filename = "/root/Box/config/switchScreen";
        HProtocol.GetInstance().FillOpenFileAsk(sendBuff_, filename);
        SendPacket();
        nextCMD_ = HProtocol.HProtocolCMD.kOpenFileAnswer;
    }

    private void RecvOpenFileAnswer() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kOpenFileAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        if (curPacketLenght_ != HProtocol.HProtocolCMD.kOpenFileAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }
        int status = recvBuff_.getInt();
        if (status != 0) {
            SetErrorCode(HErrorCode.openFileFail);
            nextCMD_ = HProtocol.HProtocolCMD.kSwitchScreenFileAsk;
        }else {
            // Any stream left from an earlier transfer is closed first, so reassigning the field
            // below does not leave it open.
            closeFiles();
            if (getFlag_) {
                try {
                    writeFile_ = new FileOutputStream(new File(writeFileName_));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    SetErrorCode(HErrorCode.openFileFail);
                    return;
                }
                // For a download the client sends a content answer first and then waits for the
                // device to push content asks.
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
                // For an upload the client sends the first chunk itself.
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
        HProtocol.GetInstance().FillFileContentAnswer(sendBuff_);
        SendPacket();

        nextCMD_ = HProtocol.HProtocolCMD.kFileContentAsk;
    }

    /**
     * Receives one downloaded chunk; the payload is whatever follows the fixed command header, so
     * its size is the packet length minus that header length.
     */
    private void RecvFileContentAsk() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kFileContentAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        if (curPacketLenght_ < HProtocol.HProtocolCMD.kFileContentAsk.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }
        // A payload of exactly one zero byte is the end marker and triggers the close ask. Any
        // other single byte is real data, so the position steps back by one to keep it in the
        // payload written below.
        if (curPacketLenght_ == HProtocol.HProtocolCMD.kFileContentAsk.GetLenght() + 1) {
            byte end = recvBuff_.get();
            if (end == 0) {
                nextCMD_ = HProtocol.HProtocolCMD.kCloseFileAsk;
                SendCloseFileAsk();
                return;
            }
            recvBuff_.position(recvBuff_.position() - 1);
        }

        // Example: with header length H, a packet of length H + 512 writes 512 bytes from the
        // current buffer position, then the answer asks the device for the next chunk.
        int size = curPacketLenght_ - HProtocol.HProtocolCMD.kFileContentAsk.GetLenght();
        try {
            writeFile_.write(recvBuff_.array(), recvBuff_.position(), size);
        } catch (IOException e) {
            e.printStackTrace();
            SetErrorCode(HErrorCode.writefileFail);
            return;
        }
        nextCMD_ = HProtocol.HProtocolCMD.kFileContentAnswer;

        SendFileContentAnswer();
    }

    /**
     * Builds the packet directly in sendBuff_: a zero length placeholder and the command value,
     * then file bytes read straight into the backing array after the header.
     */
    private void SendFileContentAsk() throws IOException {

        if (nextCMD_ != HProtocol.HProtocolCMD.kFileContentAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        sendBuff_.clear();
        sendBuff_.putShort((short) 0);
        sendBuff_.putShort(HProtocol.HProtocolCMD.kFileContentAsk.GetValue());

        // Caps each chunk so header plus payload fits within MAX_TCP_PACKET.
        int maxLens = MAX_TCP_PACKET - HProtocol.HProtocolCMD.kFileContentAsk.GetLenght();

        int reads;
        int len = 0;
        try {
            reads = readFile_.read(sendBuff_.array(), HProtocol.HProtocolCMD.kFileContentAsk.GetLenght(), maxLens);
            // End of file, including an empty file on the first read, goes straight to the close
            // ask, so no empty content packet is sent.
            if (reads <= 0) {
                nextCMD_ = HProtocol.HProtocolCMD.kCloseFileAsk;
                SendCloseFileAsk();
                return;
            }
            len = HProtocol.HProtocolCMD.kFileContentAsk.GetLenght() + reads;
        } catch (IOException e) {
            e.printStackTrace();
            SetErrorCode(HErrorCode.readFileFail);
            return;
        }


        // The real length replaces the placeholder at offset 0; a read of 300 bytes gives len =
        // header length + 300. Position and limit then frame exactly those len bytes for
        // SendPacket.
        sendBuff_.putShort(0, (short) len);
        sendBuff_.position(0);
        sendBuff_.limit(len);
        SendPacket();
        nextCMD_ = HProtocol.HProtocolCMD.kFileContentAnswer;
    }

    /**
     * A zero status acknowledges the previous chunk and triggers reading and sending the next one;
     * a nonzero status stops the upload with writefileFail.
     */
    private void RecvFileContentAnswer() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kFileContentAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        if (curPacketLenght_ != HProtocol.HProtocolCMD.kFileContentAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }
        int status = recvBuff_.getInt();
        if (status != 0) {
            SetErrorCode(HErrorCode.writefileFail);
            return;
        }
        nextCMD_ = HProtocol.HProtocolCMD.kFileContentAsk;
        SendFileContentAsk();
    }

    private void SendCloseFileAsk() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kCloseFileAsk) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        HProtocol.GetInstance().FillCloseFileAsk(sendBuff_);
        SendPacket();
        nextCMD_ = HProtocol.HProtocolCMD.kCloseFileAnswer;
    }

    /**
     * On success only the current direction's stream is closed; a download is then parsed from
     * writeFileName_ and posted as the result, while an upload reports success. A nonzero status
     * closes both streams and reports closeFileFail.
     */
    private void RecvCloseFileAnswer() throws IOException {
        if (nextCMD_ != HProtocol.HProtocolCMD.kCloseFileAnswer) {
            SetErrorCode(HErrorCode.processExecp);
            return;
        }
        if (curPacketLenght_ != HProtocol.HProtocolCMD.kCloseFileAnswer.GetLenght()) {
            SetErrorCode(HErrorCode.packetLenError);
            return;
        }
        int status = recvBuff_.getInt();
        if (status != 0) {
            SetErrorCode(HErrorCode.closeFileFail);
            closeFiles();
            return;
        } else {
            try {
                if (getFlag_) {
                    writeFile_.close();
                    ScreenOnOffInfo onOffInfo = DataUtils.loadSwitchScreen(writeFileName_);
                    PostResult(onOffInfo);
                } else {
                    readFile_.close();
                    SetErrorCode(HErrorCode.success);
                }
            } catch (IOException e) {
                e.printStackTrace();
                SetErrorCode(HErrorCode.closeFileFail);
                return;
            }
        }
    }

    /**
     * Close errors are printed and ignored so the second stream is still closed, and both fields
     * are nulled so later null checks skip them.
     */
    private void closeFiles() {
        try {
            if (readFile_ != null) {
                readFile_.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (writeFile_ != null) {
                writeFile_.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        readFile_ = null;
        writeFile_ = null;
    }
}
