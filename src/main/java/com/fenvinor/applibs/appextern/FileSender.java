/*
 * Moves the switch-screen config file between this app and a device, using the connection fields
 * and helpers of DeviceConnection. After version negotiation it enters switch-screen mode and asks
 * for the file in the chosen direction. It then opens a fixed remote path and either writes
 * received chunks to a local file or sends a local file in chunks, and ends by closing the remote
 * file. The inherited protocolState names the packet expected next. Each step method checks it,
 * reports processExecp on a mismatch, and after sending moves it to the answer it awaits.
 * onUnknownPacket routes each incoming packet to its step.
 */
package com.fenvinor.applibs.appextern;

import android.os.Handler;

import com.fenvinor.applibs.config.XmlConfigUtils;
import com.fenvinor.applibs.appextern.ProtocolPacker.PacketType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.Buffer;

/**
 *
 * 文件发送接收器，用于开关屏文件发送时状态保存和跳转
 *
 */
public class FileSender extends DeviceConnection {

    // 为true时从设备读取文件并写入本地
    private boolean upload = false;
    // 本地文件的路径
    private String sourcePath = "";
    // 目标文件所在的路径
    private String targetPath = "";
    /**
     * Local file streams, one per direction. Only the one matching upload is opened, in
     * onOpenFileAnswer. It is closed in checkCloseFileAnswer or closeLocalStream.
     */
    private InputStream inputStream = null;
    private OutputStream outputStream = null;

    public FileSender() {}

    public FileSender(Handler handler, int maxHeartbeatSeconds) {
        super(handler, maxHeartbeatSeconds);
    }

    /**
     * @param sourcePath 开关屏文件保存路径
     */
    public synchronized void startDownload(String sourcePath) {
        // Device-to-local transfer: with upload true, onOpenFileAnswer writes incoming content to
        // the path stored here in targetPath.
        upload = true;
        this.targetPath = sourcePath;
        // kCloseFileAnswer is the state left after a close request. kSwitchScreenFileAsk is the
        // state set after a refused file request or open. Either state means switch-screen mode
        // was already entered, so the file request is resent directly. In any other state nothing
        // is sent here, and onVersionReceived starts the chain from kSwitchScreenInAsk.
        if(protocolState == PacketType.kCloseFileAnswer || protocolState == PacketType.kSwitchScreenFileAsk){
            protocolState = PacketType.kSwitchScreenFileAsk;
            try {
                sendSwitchScreenFile();
            } catch (IOException e) {
                e.printStackTrace();
                // A failed send returns before openChannel is reached.
                reportStatus(ConnectionStatus.socketExecp);
                return;
            }
        }
        openChannel();
    }

    public synchronized void startUpload(String targetPath) {
        // Local-to-device transfer: onOpenFileAnswer reads the path stored here in sourcePath and
        // sends it in chunks. The re-entry rule is the same as in startDownload.
        upload = false;
        this.sourcePath = targetPath;
        if(protocolState == PacketType.kCloseFileAnswer || protocolState == PacketType.kSwitchScreenFileAsk){
            protocolState = PacketType.kSwitchScreenFileAsk;
            try {
                sendSwitchScreenFile();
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
        // packetType, packetLength and readBuffer describe the packet just received. Any type
        // outside this file exchange reports recvInvalidCMD and leaves protocolState unchanged.
        switch (packetType) {
            case kSwitchScreenInAnswer:
                checkSwitchScreenInAnswer();
                break;
            case kSwitchScreenFileAnswer:
                checkSwitchScreenFileAnswer();
                break;
            case kOpenFileAnswer:
                onOpenFileAnswer();
                break;
            case kFileContentAsk:
                receiveFileContent();
                break;
            case kFileContentAnswer:
                checkFileContentAnswer();
                break;
            case kCloseFileAnswer:
                checkCloseFileAnswer();
                break;
            default:
                reportStatus(ConnectionStatus.recvInvalidCMD);
                break;
        }
    }

    @Override
    protected void onVersionReceived() throws IOException {
        // For a fresh connection the state is forced to kSwitchScreenInAsk, so the check in
        // beginSwitchScreen passes.
        protocolState = PacketType.kSwitchScreenInAsk;
        beginSwitchScreen();
    }

    private void beginSwitchScreen() throws IOException {
        if (protocolState != PacketType.kSwitchScreenInAsk) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        ProtocolPacker.getInstance().buildSwitchScreenInAsk(writeBuffer);
        flushWriteBuffer();

        protocolState = PacketType.kSwitchScreenInAnswer;
    }

    private void checkSwitchScreenInAnswer() throws IOException {
        if (protocolState != PacketType.kSwitchScreenInAnswer) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        // The answer must be exactly 8 bytes: the 4-byte header plus the int status read next.
        if (packetLength != PacketType.kSwitchScreenInAnswer.getSize()) {
            reportStatus(ConnectionStatus.packetLenError);
            return;
        }
        int serviceStatus = readBuffer.getInt();
        // A non-zero status means the device refused the mode. The chain stops with the state
        // still at kSwitchScreenInAnswer.
        if (serviceStatus != 0) {
            reportStatus(ConnectionStatus.deviceOccupa);
            return;
        }

        // The heartbeat starts only once the device has accepted switch-screen mode.
        startHeartbeat();

        protocolState = PacketType.kSwitchScreenFileAsk;
        sendSwitchScreenFile();
    }

    private void sendSwitchScreenFile() throws IOException {
        if (protocolState != PacketType.kSwitchScreenFileAsk) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        // upload is passed as isLocal, so a device-to-local transfer sends flag byte 0 and the
        // other direction sends 1.
        ProtocolPacker.getInstance().buildSwitchScreenFileAsk(writeBuffer, upload);
        flushWriteBuffer();

        protocolState = PacketType.kSwitchScreenFileAnswer;
    }

    private void checkSwitchScreenFileAnswer() throws IOException {
        if (protocolState != PacketType.kSwitchScreenFileAnswer) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        if (packetLength != PacketType.kSwitchScreenFileAnswer.getSize()) {
            reportStatus(ConnectionStatus.packetLenError);
            return;
        }
        int errorCode = readBuffer.getInt();
        // A refusal resets the state to kSwitchScreenFileAsk, which startDownload and startUpload
        // accept, so a later call can resend the request. The same reset follows a refused open.
        if (errorCode != 0) {
            reportStatus(ConnectionStatus.closeFileFail);
            protocolState = PacketType.kSwitchScreenFileAsk;
            return;
        }

        protocolState = PacketType.kOpenFileAsk;
        openSwitchScreenConfig();
    }

    private void openSwitchScreenConfig() throws IOException {
        if (protocolState != PacketType.kOpenFileAsk) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        // The remote path is fixed, so the packet is 4 + 29 path bytes + 1 zero byte = 34 bytes.
        ProtocolPacker.getInstance().buildOpenFileAsk(writeBuffer, "/root/Box/config/switchScreen");
        flushWriteBuffer();

        protocolState = PacketType.kOpenFileAnswer;
    }

    private void onOpenFileAnswer() throws IOException {
        if (protocolState != PacketType.kOpenFileAnswer) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        if (packetLength != PacketType.kOpenFileAnswer.getSize()) {
            reportStatus(ConnectionStatus.packetLenError);
            return;
        }
        int errorCode = readBuffer.getInt();
        if (errorCode != 0) {
            reportStatus(ConnectionStatus.openFileFail);
            protocolState = PacketType.kSwitchScreenFileAsk;
            return;
        }
        // For upload, the local file is created and an answer with status 0 is sent; the state
        // then waits in kFileContentAsk for the first chunk. Otherwise the local source is opened
        // and its first chunk is sent at once.
        if(upload){
            try {
                outputStream = new FileOutputStream(new File(targetPath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                reportStatus(ConnectionStatus.openFileFail);
                return;
            }
            protocolState = PacketType.kFileContentAnswer;
            sendFileContent();
        }else {
            try {
                inputStream = new FileInputStream(new File(sourcePath));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                reportStatus(ConnectionStatus.openFileFail);
                return;
            }
            protocolState = PacketType.kFileContentAsk;
            readNextFileChunk();
        }
    }

    /**
     * Acknowledges the open or one received chunk with an 8-byte status-0 packet, then waits for
     * the next content packet.
     */
    private void sendFileContent() throws IOException {
        if (protocolState != PacketType.kFileContentAnswer) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        ProtocolPacker.getInstance().buildFileContentAnswer(writeBuffer);
        flushWriteBuffer();

        protocolState = PacketType.kFileContentAsk;
    }

    private void receiveFileContent() throws IOException {
        if (protocolState != PacketType.kFileContentAsk) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        // A content packet is the 4-byte header followed by raw file bytes, so anything shorter is
        // malformed.
        if (packetLength < PacketType.kFileContentAsk.getSize()) {
            reportStatus(ConnectionStatus.packetLenError);
            return;
        }
        if(packetLength == PacketType.kFileContentAsk.getSize() + 1){
            // 只带一个0字节的包表示文件内容结束
            byte isEnd = readBuffer.get();
            if(isEnd == 0){

                protocolState = PacketType.kCloseFileAsk;
                sendCloseFile();
                return;
            }else {
                // A single non-zero byte is data. The get() advanced the position, so it is moved
                // back by one before the write.
                readBuffer.position(readBuffer.position() - 1);
            }
        }

        // The payload size is the packet length minus the header; for example, a 1028-byte packet
        // writes 1024 bytes. They are taken from the backing array of readBuffer at its current
        // position, which is the first payload byte, as the getInt reads in the other handlers
        // assume.
        int size = packetLength - PacketType.kFileContentAsk.getSize();
        try {
            outputStream.write(readBuffer.array(), readBuffer.position(), size);
        } catch (IOException e) {
            e.printStackTrace();
            reportStatus(ConnectionStatus.writefileFail);
            return;
        }
        // Each written chunk is answered and the state returns to kFileContentAsk, so the loop
        // repeats until the end marker arrives.
        protocolState = PacketType.kFileContentAnswer;
        sendFileContent();
    }

    /**
     * Sends the next piece of sourcePath as one content packet, or the close request once the
     * stream is exhausted.
     */
    private void readNextFileChunk() throws IOException {
        if (protocolState != PacketType.kFileContentAsk) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        // The packet is built here because the payload is read straight into the backing array of
        // writeBuffer at offset 4. The length field is written as 0 and patched once the read
        // count is known.
        writeBuffer.clear();
        writeBuffer.putShort((short)0);
        writeBuffer.putShort(PacketType.kFileContentAsk.getCode());
        // At most 9216 - 4 = 9212 payload bytes are read, keeping every packet within 9216 bytes.
        final int maxBytes = 9216 - PacketType.kFileContentAsk.getSize();
        // This local shadows the inherited packetLength, so the length of the last received packet
        // is left untouched.
        int packetLength = 0;
        try {
            int fileNum = inputStream.read(writeBuffer.array(), PacketType.kFileContentAsk.getSize(), maxBytes);
            // read returns -1 at end of stream. A count of 0 is treated the same, so either one
            // starts the close.
            if(fileNum <= 0){

                protocolState = PacketType.kCloseFileAsk;
                sendCloseFile();
                return;
            }
            // For example, 500 bytes read gives a 504-byte packet.
            packetLength = fileNum + PacketType.kFileContentAsk.getSize();
        } catch (IOException e) {
            e.printStackTrace();
            reportStatus(ConnectionStatus.readFileFail);
            return;
        }

        // The absolute put writes the real length at offset 0 without moving the position.
        // Position and limit then select exactly packetLength bytes for flushWriteBuffer.
        writeBuffer.putShort(0, (short)packetLength);
        writeBuffer.position(0);
        writeBuffer.limit(packetLength);

        flushWriteBuffer();

        protocolState = PacketType.kFileContentAnswer;
    }

    private void checkFileContentAnswer() throws IOException {
        if (protocolState != PacketType.kFileContentAnswer) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        if (packetLength != PacketType.kFileContentAnswer.getSize()) {
            reportStatus(ConnectionStatus.packetLenError);
            return;
        }
        int errorCode = readBuffer.getInt();
        // A device-side write error ends the transfer: the local stream is closed and the state
        // stays at kFileContentAnswer.
        if (errorCode != 0) {
            reportStatus(ConnectionStatus.writefileFail);
            closeLocalStream();
            return;
        }
        protocolState = PacketType.kFileContentAsk;
        readNextFileChunk();
    }

    private void sendCloseFile() throws IOException {
        if (protocolState != PacketType.kCloseFileAsk) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        ProtocolPacker.getInstance().buildCloseFileAsk(writeBuffer);
        flushWriteBuffer();

        // kCloseFileAnswer is also a state that startDownload and startUpload accept for a new
        // transfer on this session.
        protocolState = PacketType.kCloseFileAnswer;
    }

    private void checkCloseFileAnswer() {
        if (protocolState != PacketType.kCloseFileAnswer) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        if (packetLength != PacketType.kCloseFileAnswer.getSize()) {
            reportStatus(ConnectionStatus.packetLenError);
            return;
        }
        int errorCode = readBuffer.getInt();
        if (errorCode != 0) {
            reportStatus(ConnectionStatus.closeFileFail);
            closeLocalStream();
            return;
        }
        // Success is reported only after the local stream closes without an IOException. For a
        // device-to-local transfer, the finished file at targetPath is parsed by
        // XmlConfigUtils.loadScreenOnOffInfo and the result is passed to notifySuccess. The other
        // direction just reports success.
        try {
            if(upload){
                outputStream.close();
                notifySuccess(XmlConfigUtils.loadScreenOnOffInfo(targetPath));
            }else {
                inputStream.close();
                reportStatus(ConnectionStatus.success);
            }
        } catch (IOException e) {
            e.printStackTrace();
            reportStatus(ConnectionStatus.closeFileFail);
        }
    }

    /**
     * Closes whichever local stream matches upload. The null checks cover a stream that was never
     * opened, close errors are only printed, and the fields still hold the closed streams.
     */
    private void closeLocalStream() {
        try {
            if (upload) {
                if (outputStream != null) outputStream.close();
            } else if (inputStream != null) {
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
