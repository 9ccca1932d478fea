/*
 * Drives an upload conversation with a device over the inherited connection, sending an in-memory
 * buffer, a single local file, a pair of transit files, or a set of files that the device lists
 * back. Each start method records what to send and the step code. It then sends content-start at
 * once if protocolState shows an idle session, or opens the channel so the version and entry
 * handshake runs first. Incoming packets reach onUnknownPacket, which dispatches on packet type;
 * each handler checks protocolState and packetLength, sends the next request and moves
 * protocolState to the answer it expects. A content exchange ends with an error-code query; in
 * list mode that query leads to the file list and to open, content and close packets for each
 * file, pushed by a 5 ms timer on device versions at or above 16777219. Status and progress go to
 * the caller's Handler as messages that carry the card id.
 */
package com.fenvinor.applibs.appextern;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AppExternSender extends DeviceConnection {
    /**
     * When this is set to false, reportStatus calls close() on every status it reports; with the
     * default true it never does.
     */
    private boolean autoClose = true;
    public void setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
    }

    /**
     * Runs on the main looper, so the timeout callback, and the reportStatus it makes, run on the
     * main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the pending timeout callback so that a new start or a cancel can remove it.
     */
    private Runnable timeoutRunnable;

    /**
     * Arms the 30-second guard for an error-code query. Any earlier pending callback is removed
     * first, so only one can fire. If no answer cancels it, the caller receives connectError.
     */
    private void startTimeout() {
        if (timeoutRunnable != null) {
            mainHandler.removeCallbacks(timeoutRunnable);
        }
        timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                reportStatus(ConnectionStatus.connectError);
            }
        };
        mainHandler.postDelayed(timeoutRunnable, 30 * 1000); // 30秒超时
    }

    /**
     * Called when the error-code answer arrives, before that answer is parsed. The field keeps its
     * reference after removal.
     */
    private void cancelTimeout() {
        if (timeoutRunnable != null) {
            mainHandler.removeCallbacks(timeoutRunnable);
        }

    }

    /**
     * Leaves cardId2 null, so the messages from this instance carry a null cardId.
     */
    public AppExternSender(final Handler h, int msg) {
        super(h, msg);
    }

    /**
     * Starts at -1, so the first progress report is posted even at 0 percent.
     */
    private int lastPercent = -1;
    /**
     * Posts a message only when the rounded percent changes, so the 5 ms content loop does not
     * flood the handler. arg1 carries the current status ordinal and arg2 the percent.
     */
    public void reportProgress(long writeIndex) {
        int p = Calc(writeIndex);
        if (p != lastPercent) {
            lastPercent = p;
            Message m = Message.obtain();
            m.what = messageWhat;
            m.arg1 = status.ordinal();
            m.arg2 = p;
            Bundle data = new Bundle();
            data.putString("cardId", cardId2);
            m.setData(data);
            handler.sendMessage(m);
        }
    }
    /**
     * Put into every outgoing message's bundle under the key "cardId".
     */
    private String cardId2;

    public AppExternSender(final Handler h, int msg, String cardId) {
        super(h, msg);
        this.cardId2 = cardId;
    }

    /**
     * Copies the first limit() bytes of config's backing array, starting at index 0 whatever its
     * position, so the caller may reuse its buffer afterwards. Clearing filePath makes
     * sendContentStart read from this copy.
     */
    public synchronized void startBufferTransfer(ByteBuffer config, boolean bMutli) {
        configBuffer = ByteBuffer.allocate(config.limit());
        configBuffer.order(ByteOrder.LITTLE_ENDIAN);
        configBuffer.clear();
        System.arraycopy(config.array(), 0, configBuffer.array(), 0, config.limit());
        bufferOffset = 0;
        filePath = "";
        multiFile = bMutli;
        stepCode = StepType.kConfigFile.getCode();
        totalBytes = 0;
        sentBytes = 0;
        // kAppExternInAnswer is left behind when onAppExternAnswer had nothing to send, and
        // kContentEndAnswer after a finished single upload. In either state content-start goes out
        // on the open connection; in any other state the channel is opened, and the content starts
        // later from onAppExternAnswer or onDeviceUnlocked.
        if (protocolState == ProtocolPacker.PacketType.kAppExternInAnswer
                || protocolState == ProtocolPacker.PacketType.kContentEndAnswer) {
            try {
                protocolState = ProtocolPacker.PacketType.kContentStartAsk;
                sendContentStart();
            } catch (IOException e) {
                e.printStackTrace();
                reportStatus(ConnectionStatus.socketExecp);
            }
        } else {
            openChannel();
        }
    }

    /**
     * Works like startBufferTransfer but streams the file at path. configBuffer is nulled so that
     * sendContentStart opens the file. With bMulti true, the content-end answer leads into the
     * file-list exchange instead of finishing.
     */
    public synchronized void startFileTransfer(String path, boolean bMulti) {
        configBuffer = null;
        filePath = path;
        multiFile = bMulti;
        stepCode = StepType.kConfigFile.getCode();
        totalBytes = 0;
        sentBytes = 0;
        if (protocolState == ProtocolPacker.PacketType.kAppExternInAnswer
                || protocolState == ProtocolPacker.PacketType.kContentEndAnswer) {
            try {
                protocolState = ProtocolPacker.PacketType.kContentStartAsk;
                sendContentStart();
            } catch (IOException e) {
                e.printStackTrace();
                reportStatus(ConnectionStatus.socketExecp);
            }
        } else {
            openChannel();
        }
    }

    /**
     * Sends path as the step content. When map has entries, computeTotals then resolves each
     * listed file through map by its key, instead of joining the file to the folder of path.
     */
    public synchronized void startMappedTransfer(String path, HashMap<String, String> map) {
        configBuffer = null;
        filePath = path;
        renameMap = map;
        // multiFile is true only for a non-null, non-empty map; a null or empty map makes this a
        // single-file upload of path.
        multiFile = !(renameMap == null || renameMap.isEmpty());
        stepCode = StepType.kConfigFile.getCode();
        totalBytes = 0;
        sentBytes = 0;
        if (protocolState == ProtocolPacker.PacketType.kAppExternInAnswer
                || protocolState == ProtocolPacker.PacketType.kContentEndAnswer) {
            try {
                protocolState = ProtocolPacker.PacketType.kContentStartAsk;
                sendContentStart();
            } catch (IOException e) {
                e.printStackTrace();
                reportStatus(ConnectionStatus.socketExecp);
            }
        } else {
            openChannel();
        }
    }

    /**
     * Percent of totalBytes reached by writeIndex, rounded to the nearest whole number: 512 of
     * 2048 gives 25, and 1 of 3 gives 33.
     */
    private int Calc(long writeIndex) {
        // Tested before the zero check, so 0 of 0 yields 100, not 0.
        if (writeIndex == totalBytes) {
            return 100;
        }
        // Keeps the division below from running when the totals were never computed.
        if (totalBytes == 0 || writeIndex == 0) {
            return 0;
        }
        return (int) Math.round((double) writeIndex * 1 / totalBytes * 100);
    }

    /**
     * With a non-empty dst, the dst file goes first under the transit-end step, and
     * onContentEndAnswer then sends src under the transit-start step. With an empty dst, only src
     * is sent, under transit-start.
     */
    public synchronized void startTransit(String src, String dst) {
        sourcePath = src;
        targetPath = dst;
        if (!"".equals(targetPath)) {
            filePath = targetPath;
            stepCode = StepType.kTransitEnd.getCode();
        } else {
            filePath = sourcePath;
            stepCode = StepType.kTransitStart.getCode();
        }
        multiFile = false;
        totalBytes = 0;
        sentBytes = 0;
        if (protocolState == ProtocolPacker.PacketType.kAppExternInAnswer
                || protocolState == ProtocolPacker.PacketType.kContentEndAnswer) {
            try {
                protocolState = ProtocolPacker.PacketType.kContentStartAsk;
                sendContentStart();
            } catch (IOException e) {
                e.printStackTrace();
                reportStatus(ConnectionStatus.socketExecp);
                return;
            }
        } else {
            openChannel();
        }
    }

    /**
     * Runs on the progress Timer's thread every 5 ms and shares this object's lock with the start
     * methods. Once the inherited channel is null the timer is stopped instead of reading more
     * data. A read or send failure reports socketExecp.
     */
    public synchronized void onProgressTick() {
        try {
            if (channel == null) {
                stopProgressTimer();
                return;
            }
            sendFileContent();
        } catch (IOException e) {
            e.printStackTrace();
            reportStatus(ConnectionStatus.socketExecp);
        }
    }

    /**
     * Logs the status and stops the progress timer on devices at or above 16777219. It then
     * records the status and posts it with arg2 -1, or with 1000 for appExternSendSuccess.
     * ConnectionStatus.success is recorded but never posted.
     */
    @Override
    protected void reportStatus(ConnectionStatus errorCode) {
        Log.d("HAppExtern", "SetErrorCode: " + errorCode);
        if (deviceVersion >= 16777219) {
            stopProgressTimer();
        }
        status = errorCode;
        // close() runs here only when autoClose was set to false.
        if(!autoClose) {
            this.close();
        }

        Message m = Message.obtain();
        m.what = messageWhat;
        m.arg1 = status.ordinal();
        m.arg2 = -1;
        Bundle data = new Bundle();
        data.putString("cardId", cardId2);
        m.setData(data);
        if (ConnectionStatus.appExternSendSuccess == errorCode) {
            long per = totalBytes;
            m.arg2 = 1000;
        }
        if (ConnectionStatus.success != errorCode) {
            handler.sendMessage(m);
        }
    }

    /**
     * Entry point for protocol packets, dispatching on the inherited packetType. Each handler
     * reads its own fields from readBuffer and checks packetLength itself. A type not listed
     * reports recvInvalidCMD.
     */
    @Override
    protected void onUnknownPacket() throws IOException {
        Log.d("HAppExtern", "DisposeDefaultMessage::" + packetType);
        switch (packetType) {
            case kAppExternInAnswer:
                onAppExternAnswer();
                break;
            case kContentStartAnswer:
                onContentStartAnswer();
                break;
            case kContentDataAnswer:
                onContentDataAnswer();
                break;
            case kContentEndAnswer:
                onContentEndAnswer();
                break;
            case kFileListAnswer:
                onFileListAnswer();
                break;
            case kOpenFileAnswer:
                onOpenFileAnswer();
                break;
            case kFileContentAnswer:
                onFileContentAnswer();
                break;
            case kCloseFileAnswer:
                onCloseFileAnswer();
                break;
            default:
                reportStatus(ConnectionStatus.recvInvalidCMD);
                break;
        }
    }

    /**
     * Once the device's version is known, this requests application entry; the answer arrives in
     * onAppExternAnswer.
     */
    @Override
    protected void onVersionReceived() throws IOException {
        protocolState = ProtocolPacker.PacketType.kAppExternInAsk;
        sendAppExternAsk();
    }

    // 发送连接设备请求
    private void sendAppExternAsk() throws IOException {
        // Like every send method here, this refuses to run unless protocolState names the request
        // it sends (reporting processExecp), and after sending it moves protocolState to the
        // answer it expects.
        if (protocolState != ProtocolPacker.PacketType.kAppExternInAsk) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        ProtocolPacker.getInstance().buildAppExternInAsk(writeBuffer);
        flushWriteBuffer();
        protocolState = ProtocolPacker.PacketType.kAppExternInAnswer;
    }

    /**
     * A non-zero int status in the entry answer means the device is busy (deviceOccupa). On
     * success the heartbeat starts. With nothing queued, the caller is told the session is open,
     * and protocolState stays at kAppExternInAnswer, which the start methods accept for a direct
     * content-start.
     */
    private void onAppExternAnswer() throws IOException {
        if (protocolState != ProtocolPacker.PacketType.kAppExternInAnswer) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        if (packetLength != ProtocolPacker.PacketType.kAppExternInAnswer.getSize()) {
            reportStatus(ConnectionStatus.packetLenError);
            return;
        }
        int deviceStatus = readBuffer.getInt();
        if (deviceStatus != 0) {
            reportStatus(ConnectionStatus.deviceOccupa);
            return;
        }
        startHeartbeat();
        if (filePath == "" && configBuffer == null) {
            reportStatus(ConnectionStatus.appExternInSuccess);
        } else {
            // Devices at or above 16777222 first go through the lock test, and onDeviceUnlocked
            // resumes with content-start; older devices go straight to it.
            if (deviceVersion >= 16777222) {
                protocolState = ProtocolPacker.PacketType.kTestDeviceLockerAsk;
                sendTestDeviceLockerAsk();
            } else {
                protocolState = ProtocolPacker.PacketType.kContentStartAsk;
                sendContentStart();
            }
        }
    }

    /**
     * Called once the lock test passes; continues with the same content-start that older devices
     * get directly.
     */
    @Override
    protected void onDeviceUnlocked() throws IOException {
        Log.d("HAppExtern", "DeviceLockerCheckPass: ");
        protocolState = ProtocolPacker.PacketType.kContentStartAsk;
        sendContentStart();
    }

    // file: 本地文件
    // config: 发送内容
    private String filePath = "", sourcePath = "", targetPath = "";
    /**
     * When non-null, the content comes from this copy and not from filePath; bufferOffset is the
     * index of its next unsent byte.
     */
    private ByteBuffer configBuffer = null;
    private int bufferOffset = 0;

    // 文件传输
    private boolean multiFile = false;
    /**
     * Opened by sendContentStart or sendOpenFile; closed at end of file or by closeCurrentFile.
     */
    private RandomAccessFile currentFile = null; // 当前读写文件
    /**
     * Files the device asks for: filled by parseFileList, pruned by computeTotals and consumed
     * from the front by sendOpenFile.
     */
    private List<FileEntry> fileEntries = new ArrayList<FileEntry>();
    /**
     * Maps each listed file's key to a local path; computeTotals uses it only when it is
     * non-empty.
     */
    private HashMap<String, String> renameMap = null;

    /**
     * One entry of the device's file list: the local path (finalised by computeTotals), the name
     * sent in the open request, the key into renameMap, and the byte offset at which reading
     * resumes.
     */
    private static class FileEntry {
        public String path = "";
        public String remoteName = "";
        public String mapKey = "";
        public long startOffset = 0;
    }

    /**
     * totalBytes is the combined size of the listed files. sentBytes starts from the entries'
     * resume offsets and grows with each chunk sent. Both feed Calc.
     */
    private long totalBytes = 0, sentBytes = 0;

    /**
     * Step codes carried in content-start, content-data and content-end packets. kGetErrorCode
     * asks the device for the result of the previous step.
     */
    private enum StepType {
        kConfigFile((short) 0),                 // 配置文件
        kGetErrorCode((short) 1),               // 获取错误码
        kRTSPParam((short) 2),                  // RTSP参数
        kTransitStart((short) 3),               // 开始中转
        kTransitEnd((short) 4);                 // 结束中转
        private short code;

        public short getCode() {
            return code;
        }

        StepType(short version) {
            this.code = version;
        }
    }

    /**
     * Set by each start method and replaced by sendGetErrorCode, which is why every new start
     * resets it.
     */
    private short stepCode = 0;

    /**
     * A close failure is only printed. The field is cleared either way, so a later open never sees
     * the old handle.
     */
    private void closeCurrentFile() {
        if (currentFile != null) {
            try {
                currentFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            currentFile = null;
        }
    }

    // 开始发送内容
    private void sendContentStart() throws IOException {
        // Prepares the source before announcing it. A local file is reopened from its start, after
        // any previous handle is closed, and a buffer is rewound to offset 0, so a repeated start
        // resends everything. A missing file reports fileNotFound and sends nothing.
        if (protocolState != ProtocolPacker.PacketType.kContentStartAsk) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        if (filePath == "" && configBuffer == null) {
            reportStatus(ConnectionStatus.configFileIsNull);
            return;
        }
        if (filePath != "") { // 本地文件不为空
            try {
                closeCurrentFile();
                currentFile = new RandomAccessFile(filePath, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                reportStatus(ConnectionStatus.fileNotFound);
                return;
            }
        } else {
            bufferOffset = 0;
        }
        ProtocolPacker.getInstance().buildContentStartAsk(writeBuffer, stepCode, (short) 0);
        flushWriteBuffer();
        protocolState = ProtocolPacker.PacketType.kContentStartAnswer;
    }

    private void onContentStartAnswer() throws IOException {
        // An error-code answer arrives as a content-start answer while protocolState still holds
        // the stage that asked for it. It is therefore routed by stepCode before the state check,
        // which would otherwise reject it.
        if (stepCode == StepType.kGetErrorCode.getCode()) {
            onGetErrorCode();
            return;
        }
        if (protocolState != ProtocolPacker.PacketType.kContentStartAnswer) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        if (packetLength != ProtocolPacker.PacketType.kContentStartAnswer.getSize()) {
            reportStatus(ConnectionStatus.packetLenError);
            return;
        }
        protocolState = ProtocolPacker.PacketType.kContentDataAsk;
        sendContentData();
    }

    /**
     * Builds one content-data packet in place: a two-byte size, the packet code and the step code,
     * then payload, up to 9216 bytes in total including the header. When the source is used up, it
     * sends content-end instead, so the last data answer leads to the end.
     */
    private void sendContentData() throws IOException {
        if (protocolState != ProtocolPacker.PacketType.kContentDataAsk) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        writeBuffer.clear();
        writeBuffer.putShort((short) 0); // Fill size later
        writeBuffer.putShort(ProtocolPacker.PacketType.kContentDataAsk.getCode());
        writeBuffer.putShort(stepCode);
        // Payload room is 9216 minus the header size the packer reports for this packet; the
        // payload is written right after that header.
        int maxSize = 9216 - ProtocolPacker.PacketType.kContentDataAsk.getSize();
        int bytesRead = 0;
        if (configBuffer == null) {
            try {
                // Reads straight into writeBuffer's backing array after the header; a result of 0
                // or -1 means end of file.
                int readSize = currentFile.read(writeBuffer.array(), ProtocolPacker.PacketType.kContentDataAsk.getSize(), maxSize);
                if (readSize <= 0) {
                    currentFile.close();
                    currentFile = null;
                    protocolState = ProtocolPacker.PacketType.kContentEndAsk;
                    sendContentEnd();
                    return;
                }
                bytesRead = ProtocolPacker.PacketType.kContentDataAsk.getSize() + readSize;
            } catch (IOException e) {
                e.printStackTrace();
                reportStatus(ConnectionStatus.readFileFail);
                return;
            }
        } else {
            if (configBuffer.limit() == bufferOffset) {
                protocolState = ProtocolPacker.PacketType.kContentEndAsk;
                sendContentEnd();
                return;
            }
            // Clamps the final chunk to what is left. For example, with room for 9210 bytes, a
            // 20000-byte buffer goes out as 9210, 9210 and 1580 bytes, and the next call finds the
            // offset equal to the limit and ends the content.
            if (maxSize >= configBuffer.limit() - bufferOffset) {
                maxSize = configBuffer.limit() - bufferOffset;
            }
            System.arraycopy(configBuffer.array(), bufferOffset, writeBuffer.array(), ProtocolPacker.PacketType.kContentDataAsk.getSize(), maxSize);
            bytesRead = ProtocolPacker.PacketType.kContentDataAsk.getSize() + maxSize;
            bufferOffset += maxSize;
        }
        // The real size goes into the first two bytes only now that the chunk length is known, and
        // position and limit frame exactly that many bytes for flushWriteBuffer.
        writeBuffer.putShort(0, (short) bytesRead);
        writeBuffer.position(0);
        writeBuffer.limit(bytesRead);
        flushWriteBuffer();
        protocolState = ProtocolPacker.PacketType.kContentDataAnswer;
    }

    /**
     * Each data answer triggers the next chunk, so content moves one packet per round trip.
     */
    private void onContentDataAnswer() throws IOException {
        if (protocolState != ProtocolPacker.PacketType.kContentDataAnswer) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        if (packetLength != ProtocolPacker.PacketType.kContentDataAnswer.getSize()) {
            reportStatus(ConnectionStatus.packetLenError);
            return;
        }
        protocolState = ProtocolPacker.PacketType.kContentDataAsk;
        sendContentData();
    }

    private void sendContentEnd() throws IOException {
        if (protocolState != ProtocolPacker.PacketType.kContentEndAsk) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        ProtocolPacker.getInstance().buildContentEndAsk(writeBuffer, stepCode);
        flushWriteBuffer();
        protocolState = ProtocolPacker.PacketType.kContentEndAnswer;
    }

    /**
     * A transit-end step is followed by the source file under transit-start. A single upload then
     * queries the error code with protocolState left at kContentEndAnswer. A list upload first
     * moves protocolState to kFileListAsk and empties the list, so that onGetErrorCode goes on to
     * the file list.
     */
    private void onContentEndAnswer() throws IOException {
        if (protocolState != ProtocolPacker.PacketType.kContentEndAnswer) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        if (packetLength != ProtocolPacker.PacketType.kContentEndAnswer.getSize()) {
            reportStatus(ConnectionStatus.packetLenError);
            return;
        }
        if (multiFile == false) {
            if (stepCode == StepType.kTransitEnd.getCode()) {
                filePath = sourcePath;
                stepCode = StepType.kTransitStart.getCode();
                protocolState = ProtocolPacker.PacketType.kContentStartAsk;
                sendContentStart();
            } else {
                sendGetErrorCode();
            }
        } else {
            protocolState = ProtocolPacker.PacketType.kFileListAsk;
            fileEntries.clear();
            sendGetErrorCode();
        }
    }

    /**
     * Asks for the result of the previous step by sending content-start with the kGetErrorCode
     * step. protocolState is left unchanged so that onGetErrorCode can choose what follows from
     * it. The 30-second timeout is armed after the send.
     */
    private void sendGetErrorCode() throws IOException {
        Log.d("HAppExtern", "SendGetErrorCode: ");
        stepCode = StepType.kGetErrorCode.getCode();
        ProtocolPacker.getInstance().buildContentStartAsk(writeBuffer, stepCode, (short) 0);
        flushWriteBuffer();
        startTimeout();
    }

    /**
     * Results the device returns to the error-code query. Only EN_Success lets the upload
     * continue; En_PermissionDenied is reported as deviceLocked, and every other value, known or
     * not, as configFileError.
     */
    private enum ErrorCode {
        En_UnknownError(-1),           // 未知错误
        EN_Success(0x0),                    // 成功
        EN_InvalidParam(0x1),               // 无效的参数
        EN_CreateFileFailed(0x2),           // 创建文件失败
        EN_OpenFileFailed(0x3),             // 打开文件失败
        EN_ReadFileFailed(0x4),             // 读文件失败
        EN_WriteFileFailed(0x5),            // 写文件失败
        EN_XmlFormatError(0x6),             // xml格式错误
        EN_MemoryError(0x7),                // 内存错误
        En_FirewareFormatError(0x8),        // 固件格式错误
        En_DownloadFileFailed(0x9),         // 下载文件失败
        En_UpgradeFailed(0xA),              // 升级失败
        En_UpgradeSuccess(0xB),             // 升级成功
        En_VersionTooLow(0xC),              // 版本太低
        En_ProjectFileNotFound(0xD),        // 节目文件找不到
        En_ProjectFileFormatError(0xE),     // 节目文件格式错误
        En_DeviceOccupied(0xF),             // 设备被占用
        En_ProjectMergerError(0x10),        // 节目合并失败
        En_SpaceNotEnough(0x11),            // 空间不足
        En_InternalError(0x12),             // 设备内部错误
        En_PermissionDenied(0x31);          // 设备已加密且未解锁

        private int code;

        /**
         * Linear search by value. A code that matches no constant maps to En_UnknownError, as -1
         * itself does.
         */
        public static ErrorCode fromCode(short code) {
            for (ErrorCode c : ErrorCode.values()) {
                if (c.code == code) {
                    return c;
                }
            }
            return En_UnknownError;
        }

        ErrorCode(int c) {
            this.code = c;
        }
    }

    /**
     * The answer begins with the step code it answers, which must equal the stored kGetErrorCode,
     * followed by the error code. The timeout is cancelled first so that it cannot fire after the
     * answer has arrived.
     */
    private void onGetErrorCode() throws IOException {
        Log.d("HAppExtern", "RecvGetErrorCode::");
        cancelTimeout();
        short type = readBuffer.getShort();
        if (type != stepCode) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        short err = readBuffer.getShort();
        ErrorCode errorCode = ErrorCode.fromCode(err);
        if (errorCode != ErrorCode.EN_Success) {
            if (errorCode == ErrorCode.En_PermissionDenied) {
                reportStatus(ConnectionStatus.deviceLocked);
            } else {
                reportStatus(ConnectionStatus.configFileError);
            }
        } else {
            // On success, the stage saved in protocolState picks the next step. The end of a
            // single upload, or of all listed files (kTransEndAsk), reports appExternSendSuccess,
            // while kFileListAsk requests the device's file list.
            switch (protocolState) {
                case kContentEndAnswer:
                    reportStatus(ConnectionStatus.appExternSendSuccess);
                    break;
                case kFileListAsk:
                    sendFileList();
                    break;
                case kTransEndAsk:
                    reportStatus(ConnectionStatus.appExternSendSuccess);
                    break;
                default:
                    reportStatus(ConnectionStatus.processExecp);
                    break;
            }
        }
    }

    // 检验文件列表
    private void sendFileList() throws IOException {
        // Requests the next part of the device's file list. onFileListAnswer repeats this until a
        // part starts with a zero byte.
        if (protocolState != ProtocolPacker.PacketType.kFileListAsk) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        ProtocolPacker.getInstance().buildFileListAsk(writeBuffer);
        flushWriteBuffer();
        protocolState = ProtocolPacker.PacketType.kFileListAnswer;
    }

    /**
     * A list answer whose first payload byte is 0 ends the listing: totals are computed and the
     * first file is opened. Otherwise that byte belongs to the first entry, so the read position
     * steps back one byte before parsing, and the next part is requested.
     */
    private void onFileListAnswer() throws IOException {
        if (protocolState != ProtocolPacker.PacketType.kFileListAnswer) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        if (packetLength < ProtocolPacker.PacketType.kFileListAnswer.getSize()) {
            reportStatus(ConnectionStatus.packetLenError);
            return;
        }
        boolean remainFile = readBuffer.get() == 0;
        if (remainFile) {
            computeTotals();
            protocolState = ProtocolPacker.PacketType.kOpenFileAsk;
            sendOpenFile();
            return;
        }
        readBuffer.position(readBuffer.position() - 1);
        parseFileList();
        protocolState = ProtocolPacker.PacketType.kFileListAsk;
        sendFileList();
    }

    // 打开要传输的文件
    private void sendOpenFile() throws IOException {
        // With no entries left, this switches to kTransEndAsk and queries the error code; a
        // success answer to that query finishes the upload.
        if (protocolState != ProtocolPacker.PacketType.kOpenFileAsk) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        if (fileEntries.isEmpty()) {
            protocolState = ProtocolPacker.PacketType.kTransEndAsk;
            stepCode = StepType.kGetErrorCode.getCode();
            sendGetErrorCode();
            return;
        }
        Log.d("HAppExtern", "SendOpenFileAsk: ");
        try {
            // The entry is removed before its file is opened, so a file that cannot be opened is
            // not retried.
            FileEntry fe = fileEntries.get(0);
            fileEntries.remove(0);
            currentFile = new RandomAccessFile(fe.path, "r");
            // Resumes a partly sent file by seeking to its offset; computeTotals has already
            // counted that offset in sentBytes.
            if (fe.startOffset > 0) {
                try {
                    currentFile.seek(fe.startOffset);
                } catch (IOException e) {
                    e.printStackTrace();
                    reportStatus(ConnectionStatus.readFileFail);
                }
            }
            ProtocolPacker.getInstance().buildOpenFileAsk(writeBuffer, fe.remoteName);
            flushWriteBuffer();
            protocolState = ProtocolPacker.PacketType.kOpenFileAnswer;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            reportStatus(ConnectionStatus.fileNotFound);
        }
    }

    /**
     * On a 0 status, newer devices (at or above 16777219) get their content pushed by a fresh 5 ms
     * timer without waiting for answers, while older devices get one chunk per answer. Stopping
     * the timer first keeps a single timer running.
     */
    private void onOpenFileAnswer() throws IOException {
        if (protocolState != ProtocolPacker.PacketType.kOpenFileAnswer) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        if (packetLength != ProtocolPacker.PacketType.kOpenFileAnswer.getSize()) {
            reportStatus(ConnectionStatus.packetLenError);
            return;
        }
        int deviceStatus = readBuffer.getInt();
        if (deviceStatus != 0) {
            reportStatus(ConnectionStatus.openFileFail);
        } else {
            protocolState = ProtocolPacker.PacketType.kFileContentAsk;
            if (deviceVersion >= 16777219) {
                stopProgressTimer();
                startProgressTimer();
            } else {
                sendFileContent();
            }
        }
    }

    // 发送文件内容
    private void sendFileContent() throws IOException {
        // Accepts either content state because, under the timer, protocolState stays at
        // kFileContentAnswer between ticks, as no answer moves it back.
        if ((protocolState != ProtocolPacker.PacketType.kFileContentAsk)
                && (protocolState != ProtocolPacker.PacketType.kFileContentAnswer)) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        writeBuffer.clear();
        writeBuffer.putShort((short) 0); // Fill size later
        writeBuffer.putShort(ProtocolPacker.PacketType.kFileContentAsk.getCode());
        // Same framing as sendContentData but without a step field. A read of 0 or less closes the
        // file and moves to the close request, which also stops the timer.
        int maxSize = 9216 - ProtocolPacker.PacketType.kFileContentAsk.getSize();
        int len = 0;
        try {
            int readSize = currentFile.read(writeBuffer.array(), ProtocolPacker.PacketType.kFileContentAsk.getSize(), maxSize);
            if (readSize <= 0) {
                currentFile.close();
                currentFile = null;
                protocolState = ProtocolPacker.PacketType.kCloseFileAsk;
                sendCloseFile();
                return;
            }
            len = ProtocolPacker.PacketType.kFileContentAsk.getSize() + readSize;
            // Counts only payload bytes, so progress reaches 100 when sentBytes equals the total
            // from computeTotals.
            sentBytes += readSize;
            reportProgress(sentBytes);
        } catch (IOException e) {
            e.printStackTrace();
            reportStatus(ConnectionStatus.readFileFail);
            return;
        }
        writeBuffer.putShort(0, (short) len);
        writeBuffer.position(0);
        writeBuffer.limit(len);
        flushWriteBuffer();
        protocolState = ProtocolPacker.PacketType.kFileContentAnswer;
    }

    /**
     * Older devices must be waiting for this answer, and each one triggers the next chunk. For
     * newer devices the timer does the sending, so the answer is only checked for a non-zero write
     * status, which is reported as writefileFail.
     */
    private void onFileContentAnswer() throws IOException {
        if ((deviceVersion < 16777219)
                && protocolState != ProtocolPacker.PacketType.kFileContentAnswer) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        if (packetLength != ProtocolPacker.PacketType.kFileContentAnswer.getSize()) {
            reportStatus(ConnectionStatus.packetLenError);
            return;
        }
        int deviceStatus = readBuffer.getInt();
        if (deviceStatus != 0) {
            reportStatus(ConnectionStatus.writefileFail);
        } else {
            if (deviceVersion < 16777219) {
                protocolState = ProtocolPacker.PacketType.kFileContentAsk;
                sendFileContent();
            }
        }
    }

    // 关闭要传输的文件
    protected void sendCloseFile() throws IOException {
        // The timer stops before the close request goes out; otherwise a later tick would find
        // protocolState at kCloseFileAnswer and report processExecp.
        if (protocolState != ProtocolPacker.PacketType.kCloseFileAsk) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        stopProgressTimer();
        ProtocolPacker.getInstance().buildCloseFileAsk(writeBuffer);
        flushWriteBuffer();
        protocolState = ProtocolPacker.PacketType.kCloseFileAnswer;
    }

    /**
     * A 0 status loops back to sendOpenFile for the next entry; a non-zero status reports
     * closeFileFail.
     */
    protected void onCloseFileAnswer() throws IOException {
        if (protocolState != ProtocolPacker.PacketType.kCloseFileAnswer) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }
        if (packetLength != ProtocolPacker.PacketType.kCloseFileAnswer.getSize()) {
            reportStatus(ConnectionStatus.packetLenError);
            return;
        }
        int deviceStatus = readBuffer.getInt();
        if (deviceStatus != 0) {
            reportStatus(ConnectionStatus.closeFileFail);
        } else {
            protocolState = ProtocolPacker.PacketType.kOpenFileAsk;
            sendOpenFile();
        }
    }

    /**
     * Parses the entries that follow readBuffer's position. Each entry is a two-byte little-endian
     * name length, the name, one skipped byte, then three zero-terminated strings: remote name,
     * map key and decimal resume offset. For example, 03 00 'a' 'b' 'c' 00 'r' 00 'k' 00 '1' '0'
     * 00 yields path abc, remote name r, key k and offset 10. A name that would run past the end
     * stops the parse.
     */
    private void parseFileList() {
        byte[] listBuffer = readBuffer.array();
        // endPos marks the end of the payload: packetLength minus the generic header size, counted
        // from the current position.
        int endPos = packetLength - ProtocolPacker.PacketType.kUnknow.getSize() + readBuffer.position();
        int i = 0, startPos = 0;
        int length = 0;
        String filename = "", remoteName = "", key = "", offset = "";
        int curPos = readBuffer.position();
        startPos = curPos;
        for (i = curPos; i < endPos; i++) {
            // 读取带长度前缀的文件名
            if (filename == "") {
                if (i + 1 >= endPos) {
                    return;
                }
                // The low byte comes first; i then skips past the two length bytes.
                short nameLength = (short) (((int) listBuffer[i] & 0xff) | (((int) listBuffer[i + 1] & 0xff) << 8));
                i = i + 2;
                if (i + nameLength >= endPos) {
                    return;
                }
                filename = new String(listBuffer, i, nameLength);
                // i is set one before the first remote-name byte so that the loop's increment
                // lands on it, which skips the byte after the name.
                startPos = i + nameLength + 1;
                i = startPos - 1;
            } else {
                // Bytes before a zero terminator are only counted. At the zero, the collected run
                // becomes the next field that is still unset.
                if (listBuffer[i] != 0) {
                    length++;
                    continue;
                }
                String value = new String(listBuffer, startPos, length);
                startPos = i + 1;
                length = 0;

                if (remoteName == "") {
                    remoteName = value;
                } else if (key == "") {
                    key = value;
                } else if (offset == "") {
                    offset = value;
                }
                if (filename != "" && remoteName != "" && key != "" && offset != "") {
                    FileEntry fe = new FileEntry();
                    fe.path = filename;
                    fe.remoteName = remoteName;
                    fe.mapKey = key;
                    // Integer.parseInt throws NumberFormatException for a non-numeric offset, and
                    // this method does not catch it.
                    fe.startOffset = Integer.parseInt(offset);
                    fileEntries.add(fe);
                    filename = "";
                    offset = "";
                    key = "";
                    remoteName = "";
                }
            }
        }
    }

    /**
     * Resolves each entry to a local path and sums the sizes. With a non-empty renameMap, each
     * path becomes the value mapped to its key, and entries without a mapping are dropped.
     * Relative paths are joined to the folder of filePath, and without a map only paths inside
     * that folder are kept. totalBytes adds each file's length and sentBytes its resume offset.
     */
    private void computeTotals() {
        String dir = new File(filePath).getParent();
        if (dir == "") {
            return;
        }
        totalBytes = 0;
        sentBytes = 0;
        int count = fileEntries.size();
        boolean mapped = (renameMap != null) && !renameMap.isEmpty();
        if (mapped) {
            for (int i = 0; i < count; i++) {
                FileEntry fe = fileEntries.get(i);
                String curPath = renameMap.get(fe.mapKey);
                fe.path = curPath;
            }
        }
        Iterator<FileEntry> it = fileEntries.iterator();
        while (it.hasNext()) {
            FileEntry fe = it.next();
            if (fe.path == null) {
                it.remove();
                continue;
            }
            // For example, with filePath /data/up/list.txt, the entry a/b.bin becomes
            // /data/up/a/b.bin.
            if (dir != null && fe.path.getBytes()[0] != '/') {
                fe.path = dir + "/" + fe.path;
            }
            if (!mapped && !isInsideFolder(dir, fe.path)) {
                it.remove();
                continue;
            }
            File file = new File(fe.path);
            // File.length returns 0 for a missing file, so such an entry adds nothing to the
            // total.
            totalBytes += file.length();
            sentBytes += fe.startOffset;
        }
    }

    /**
     * Compares canonical paths, so dot segments and symbolic links are resolved first. The
     * separator is appended to the base so that /a/bc is not treated as inside /a/b. A null dir
     * resolves against the working directory, and a canonicalisation error counts as outside.
     */
    private static boolean isInsideFolder(String dir, String path) {
        try {
            String base = new File(dir == null ? "" : dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Set only while file content is pushed by time; stopProgressTimer nulls both fields together.
     */
    private Timer progressTimer = null;
    private ProgressTask progressTask = null;

    /**
     * Forwards each tick to its owner's onProgressTick.
     */
    static class ProgressTask extends TimerTask {
        private AppExternSender owner = null;

        public ProgressTask(AppExternSender owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            if (null == owner) {
                return;
            }
            owner.onProgressTick();
        }
    }

    /**
     * Each Timer owns a thread. The task first runs 5 ms after scheduling and then repeats with a
     * 5 ms fixed delay.
     */
    private void startProgressTimer() {
        progressTask = new ProgressTask(this);
        progressTimer = new Timer();
        if ((null == progressTask) || (null == progressTimer)) {
            reportStatus(ConnectionStatus.timerInitFailed);
        } else {
            progressTimer.schedule(progressTask, 5, 5); // 每5ms执行一次
        }
    }

    /**
     * Returns quietly when no timer is running, so it can be called repeatedly. Timer.cancel ends
     * the timer thread once any tick already running has finished.
     */
    private void stopProgressTimer() {
        if ((null == progressTask) || (null == progressTimer)) {
            return;
        }
        progressTimer.cancel();
        progressTimer = null;
        progressTask = null;
    }
}
