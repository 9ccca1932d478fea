/*
 * Manages one TCP link to a display device over a non-blocking SocketChannel. connect() checks the
 * address, polls until the socket is connected, and starts the protocol by sending a version
 * request. Incoming bytes arrive through readData, are split into little-endian, length-prefixed
 * packets by processReadBuffer, and are routed by type to handlers that first check protocolState,
 * the step expected next. Version and lock replies end in overridable hooks, and startHeartbeat
 * schedules a Timer-driven heartbeat. Every reported outcome, error or success, goes through
 * notifyStatus or notifySuccess, which closes the link and posts a Message with the status ordinal
 * and card id to the Handler.
 */
package com.fenvinor.applibs.appextern;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvinor.applibs.appextern.ProtocolPacker.PacketType;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceConnection {

    /**
     * Each command's numeric value comes from its constructor argument, not from its ordinal.
     */
    @Deprecated
    public enum DeviceCommand {
        UNKNOWN(0x0001),
        DeviceTime(0x000a),
        Luminance(0x0014),
        SwitchScreen(0x001e),
        AppExtern(0x0028),
        UpdateProject(0x0032),
        RTSPSendProgram(0x003C),
        ThrowImage(0x0046),
        RemoteControl(0x0064);


        private int code;

        private DeviceCommand(int code) {
            this.code = code;
        }

        public int getCode() { return code; }

    }

    /**
     * Static shortcut for command.getCode(); a null command throws NullPointerException.
     */
    public static int codeOf(DeviceCommand command) {
        return command.getCode();
    }

    /**
     * notifyStatus sends the ordinal in arg1, so a receiver decodes by declaration order;
     * inserting or reordering constants changes the meaning of every later value.
     */
    public enum ConnectionStatus {
        // Connection errors
        success,  // Operation complete!
        devAddressError,  // Invalid ip address or port!
        connectError,  // Connect to device failed!
        disconnectError, // Device server close the connect!
        socketInitFailed,  // Socket init failed, operation could not be done!
        socketExecp, // Unexpected socket exception occurred, operation was terminated!
        packetLenError,  // Receive error length packet!
        timerInitFailed,  // Timer init failed, operation could not be done!
        processExecp, // Unexpected process exception occurred, operation was terminated!
        heartbeatTimeOut, // Device heartbeat time out, disconnect to device!
        connectTimeOut,  //  Connect to device time out!
        // Protocol
        deviceOccupa,  // Device occupancy!
        spaceNotEnough,  // Not enough space!
        removeFileFail,  // Remove file fail!
        openFileFail,  // Open file fail
        readFileFail,  // Read file fail
        writefileFail,  // Write file fail
        closeFileFail,  // Close file fail
        recvInvalidCMD, // Receive invalid command
        fileNotFound,  // File not found
        configFileNotFound,  // Config file not found
        updateSuccess,
        responseError,
        sdkResponseError,
        appExternInSuccess,
        configFileIsNull,  // Config file is null
        configFileError,  // Config file content error
        appExternSendSuccess,  // Appextern send success
        deviceVersionTooOld,  // Device version too old
        deviceLocked,  // Device locked
        passwordNotSet,  // Password not seted
        passwordWrong;  // Password wrong
    }

    /**
     * Set to null once closeChannel has run; most send paths check for null before writing.
     */
    protected SocketChannel channel = null;

    /**
     * An empty host is rejected by connectSocket as devAddressError.
     */
    protected String host = "";
    protected int port = 0;

    /**
     * connect resets this to success before trying, so any other value afterwards means the
     * attempt failed.
     */
    protected ConnectionStatus status = ConnectionStatus.success;

    /**
     * readBuffer accumulates raw channel bytes, with position marking how many are buffered;
     * spareBuffer is scratch space for shifting a partial packet to the front.
     */
    protected ByteBuffer readBuffer = null;
    protected ByteBuffer writeBuffer = null;
    /**
     * Sized to exactly one heartbeat ask packet.
     */
    protected ByteBuffer heartbeatBuffer = null;
    protected ByteBuffer spareBuffer = null;

    /**
     * Length of the packet being dispatched, header included; each recv method compares it with
     * the expected size for its type.
     */
    protected int packetLength = 0;

    /**
     * Put into every status Message bundle under "cardId" so the receiver can tell connections
     * apart.
     */
    protected String cardId;

    /**
     * Needed only when the device reports a lock; sendCheckDeviceLockerAsk refuses a null or empty
     * value.
     */
    protected String password;

    protected HeartbeatTask heartbeatTask = null;
    protected Timer timer = null;

    /**
     * sendHeartbeat increments this on each tick; a heartbeat answer or any unrecognized packet
     * resets it to zero.
     */
    protected int missedHeartbeats = 0;

    /**
     * Default until a version answer overwrites it with the device's reported value.
     */
    protected int deviceVersion = 0x01000002;

    /**
     * Each send method requires this to equal its own ask type and then advances it to the
     * matching answer type; each recv method rejects a packet arriving out of turn with
     * processExecp.
     */
    protected PacketType protocolState = PacketType.kVersionAsk;
    protected PacketType packetType = PacketType.kUnknow;

    /**
     * Runs on the Timer thread; heartbeatTick is synchronized, so a tick never overlaps readData,
     * connect or close on the same connection.
     */
    static class HeartbeatTask extends TimerTask {

        private DeviceConnection outer = null;

        public HeartbeatTask(DeviceConnection outer) {
            this.outer = outer;
        }

        @Override
        public void run() {
            if (outer == null) {
                return;
            }
            outer.heartbeatTick();
        }
    }

    /**
     * Receives every status Message, tagged with messageWhat in its what field.
     */
    protected Handler handler;
    protected int messageWhat;

    /**
     * Both constructors allocate the buffers at once; address, card id and password are set
     * separately before connect.
     */
    public DeviceConnection(Handler handler, int what) {
        this.handler = handler;
        messageWhat = what;
        initialize();
    }

    public DeviceConnection() {
        initialize();
    }

    public void setAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setCardId(String id) {
        cardId = id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * An IOException while connecting or finishing the connection is reported as connectError; any
     * non-success status then leaves the channel unregistered from SelectorThread.
     */
    public synchronized void connect() {
        status = ConnectionStatus.success;
        try {
            connectSocket();
        } catch (IOException e) {
            e.printStackTrace();
            reportStatus(ConnectionStatus.connectError);
        }

        if (getStatus() != ConnectionStatus.success) {
            SelectorThread.getInstance().unregister(this, channel);
        }
    }

    public synchronized void close() {
        closeChannel();
    }

    /**
     * Reads into readBuffer after any bytes kept from the previous read; -1 means the peer closed
     * the stream, 0 means nothing new, and only a positive count triggers parsing.
     */
    public synchronized void readData() {
        try {
            if (channel == null) {
                return;
            }

            int n = channel.read(readBuffer);
            if (n == -1) {
                closeChannel();
                reportStatus(ConnectionStatus.disconnectError);
            } else if (n > 0) {
                processReadBuffer();
            }
        } catch (IOException e) {
            e.printStackTrace();
            reportStatus(ConnectionStatus.socketExecp);
        }
    }

    public synchronized void heartbeatTick() {
        try {
            sendHeartbeat();
        } catch (IOException e) {
            e.printStackTrace();
            reportStatus(ConnectionStatus.socketExecp);
        }
    }

    /**
     * Stops the heartbeat before closing so no tick writes to a closed channel; once the channel
     * is null, further calls do nothing.
     */
    protected void closeChannel() {
        if (channel == null) {
            return;
        }
        stopHeartbeat();

        try {
            SelectorThread.getInstance().unregister(this, channel);
            channel.close();
            channel = null;
        } catch (IOException e) {
            e.printStackTrace();
            reportStatus(ConnectionStatus.socketExecp);
        }
    }

    /**
     * Replaces any existing channel with a fresh one and registers it with SelectorThread;
     * connectSocket later makes it non-blocking and connects it.
     */
    protected void openChannel() {
        try {
            if (channel != null) {
                close();
            }

            channel = SocketChannel.open();
            if (channel == null) {
                return;
            }

            SelectorThread.getInstance().register(this, channel);
        } catch (IOException e) {
            e.printStackTrace();
            reportStatus(ConnectionStatus.socketExecp);
        }
    }

    // Dispatches every complete length-prefixed packet and keeps an incomplete tail for the next read.
    protected void processReadBuffer() throws IOException {
        // With fewer bytes than this buffered, or left over after a packet, parsing waits for the
        // next read.
        final int packetTypeSize = PacketType.kUnknow.getSize();
        int readUsedSize = 0;

        // In fill mode, position equals the count of valid bytes starting at index 0.
        int readableSize = readBuffer.position();
        if (readableSize < packetTypeSize) {
            return;
        }

        while (true) {
            short packetLength = 0;

            // Each iteration jumps to the start of the next packet, so bytes a handler left unread
            // inside its packet are skipped rather than misparsed.
            readBuffer.position(readUsedSize);
            packetLength = readBuffer.getShort();
            // 9216 is the buffer capacity, so any accepted length can fit once enough bytes
            // arrive; a zero or negative length would never advance readUsedSize.
            if (packetLength <= 0 || packetLength > 9216) {
                close();
                reportStatus(ConnectionStatus.packetLenError);
                break;
            }

            // Example: with 10 bytes buffered and a first length of 6, the packet is dispatched
            // and readUsedSize becomes 6; if the next length reads 8, 6 + 8 exceeds 10, so the
            // loop stops and 4 bytes remain.
            if ((readUsedSize + packetLength) <= readableSize) {
                this.packetLength = packetLength;
                dispatchPacket();
                readUsedSize += packetLength;

                if (readableSize - readUsedSize < packetTypeSize) {
                    break;
                }
            } else {
                break;
            }
        }

        // Moves the unparsed tail to index 0 through spareBuffer and sets position to its size so
        // the next read appends after it; in the example the 4 bytes land at 0..3 with position 4.
        if (readUsedSize < readableSize) {
            spareBuffer.clear();
            byte[] buf0 = readBuffer.array();
            byte[] buf1 = spareBuffer.array();

            int spareSize = readableSize - readUsedSize;
            System.arraycopy(buf0, readUsedSize, buf1, 0, spareSize);
            readBuffer.clear();
            byte[] buf2 = readBuffer.array();
            byte[] buf3 = spareBuffer.array();

            System.arraycopy(buf3, 0, buf2, 0, spareSize);
            readBuffer.position(spareSize);
        } else {
            // Everything was consumed, so the next read starts at index 0.
            readBuffer.clear();
        }
    }

    /**
     * Reads the type field that follows the length; handlers then read their payload from the
     * current position.
     */
    protected void dispatchPacket() throws IOException {
        packetType = PacketType.fromCode(readBuffer.getShort());
        switch (packetType) {
            case kVersionAnswer:
                recvVersionAnswer();
                break;

            case kCheckDeviceLockerAnswer:
                recvCheckDeviceLockerAnswer();
                break;

            case kTestDeviceLockerAnswer:
                recvTestDeviceLockerAnswer();
                break;

            case kTcpHeartbeatPacketAnswer:
                recvHeartbeatAnswer();
                break;

            // Any other type counts as proof the device is alive before going to the subclass
            // hook.
            default:
                missedHeartbeats = 0;
                onUnknownPacket();
        }
    }

    /**
     * channel must already be open, since configureBlocking is called on it directly;
     * finishConnect is polled up to 8 times with one-second sleeps, about 8 seconds in all, and an
     * interrupted sleep still counts as a try.
     */
    protected void connectSocket() throws IOException {
        if ("".equals(host) || (port < 0) || (port > 0xffff)) {
            reportStatus(ConnectionStatus.devAddressError);
            return;
        }

        channel.configureBlocking(false);

        channel.connect(new InetSocketAddress(host, port));

        int times = 0;
        while (times < 8) {
            if (channel.finishConnect()) {
                break;
            }

            try {
                Thread.sleep(1000);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
            }

            ++times;
        }

        // A connection completed on the eighth poll breaks out with times at 7 and succeeds.
        if (times >= 8) {
            reportStatus(ConnectionStatus.connectTimeOut);
            return;
        }

        // A new connection always begins the handshake with a version request.
        protocolState = PacketType.kVersionAsk;
        sendVersionAsk();
    }

    /**
     * Fills writeBuffer through ProtocolPacker, sends it fully, then expects the answer.
     */
    protected void sendVersionAsk() throws IOException {
        if (protocolState != PacketType.kVersionAsk) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }

        ProtocolPacker.getInstance().buildVersionAsk(writeBuffer);
        flushWriteBuffer();
        protocolState = PacketType.kVersionAnswer;
    }

    /**
     * Accepts only a packet of exactly the version-answer size, reads the 4-byte device version
     * and calls onVersionReceived; protocolState stays at kVersionAnswer for the subclass to
     * advance.
     */
    protected void recvVersionAnswer() throws IOException {
        if (protocolState != PacketType.kVersionAnswer) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }

        if (packetLength != PacketType.kVersionAnswer.getSize()) {
            reportStatus(ConnectionStatus.packetLenError);
            return;
        }

        deviceVersion = readBuffer.getInt();
        onVersionReceived();
    }

    /**
     * Subclasses continue the exchange here once deviceVersion is known; nothing happens in this
     * class.
     */
    protected void onVersionReceived() throws IOException {
    }

    /**
     * The caller must set protocolState to kTestDeviceLockerAsk first, or the request is refused
     * with processExecp.
     */
    protected void sendTestDeviceLockerAsk() throws IOException {
        Log.d("Ling", "SendTestDeviceLockerAsk: ");
        if (protocolState != PacketType.kTestDeviceLockerAsk) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }

        ProtocolPacker.getInstance().buildTestDeviceLockerAsk(writeBuffer);
        flushWriteBuffer();
        protocolState = PacketType.kTestDeviceLockerAnswer;
    }

    protected void recvTestDeviceLockerAnswer() throws IOException {
        Log.d("Ling", "RecvTestDeviceLockerAnswer: ");
        if (protocolState != PacketType.kTestDeviceLockerAnswer) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }

        if (packetLength != PacketType.kTestDeviceLockerAnswer.getSize()) {
            reportStatus(ConnectionStatus.packetLenError);
            return;
        }

        // A non-zero byte means the device is locked, so the password check follows; zero skips
        // straight to the unlocked hook.
        if (readBuffer.get() != 0) {
            protocolState = PacketType.kCheckDeviceLockerAsk;
            sendCheckDeviceLockerAsk();
        }
        else {
            onDeviceUnlocked();
        }
    }

    /**
     * A missing password ends the connection with passwordNotSet before anything is written.
     */
    protected void sendCheckDeviceLockerAsk() throws IOException {
        Log.d("Ling", "SendCheckDeviceLockerAsk: ");
        if (protocolState != PacketType.kCheckDeviceLockerAsk) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }

        if (password == null || password.length() == 0) {
            reportStatus(ConnectionStatus.passwordNotSet);
            return;
        }

        ProtocolPacker.getInstance().buildCheckDeviceLockerAsk(writeBuffer, password);

        flushWriteBuffer();
        protocolState = PacketType.kCheckDeviceLockerAnswer;
    }

    protected void recvCheckDeviceLockerAnswer() throws IOException {
        Log.d("Ling", "RecvCheckDeviceLockerAnswer: ");
        if (protocolState != PacketType.kCheckDeviceLockerAnswer) {
            reportStatus(ConnectionStatus.processExecp);
            return;
        }

        if (packetLength != PacketType.kCheckDeviceLockerAnswer.getSize()) {
            reportStatus(ConnectionStatus.packetLenError);
            return;
        }

        // Zero means the device rejected the password.
        byte result = readBuffer.get();
        if (result == 0) {
            reportStatus(ConnectionStatus.passwordWrong);
            return;
        }

        onDeviceUnlocked();
    }

    /**
     * Reached after either a no-lock answer or an accepted password; subclasses continue from
     * here.
     */
    protected void onDeviceUnlocked() throws IOException {
    }

    /**
     * A cancelled Timer cannot be scheduled again, so each start creates a new one; the first tick
     * comes after 6 seconds, then every 6 seconds.
     */
    protected void startHeartbeat() {
        heartbeatTask = new HeartbeatTask(this);
        timer = new Timer();

        if (heartbeatTask == null || timer == null) {
            reportStatus(ConnectionStatus.timerInitFailed);
            return;
        }

        final int heartbeatGap = 6000;
        timer.schedule(heartbeatTask, heartbeatGap, heartbeatGap);
    }

    /**
     * Both references are dropped so startHeartbeat builds fresh ones.
     */
    protected void stopHeartbeat() {
        if (heartbeatTask == null || timer == null) {
            return;
        }
        timer.cancel();
        timer = null;
        heartbeatTask = null;
    }

    /**
     * The tick is counted before sending, so eleven ticks with no reset in between, about 66
     * seconds at the 6-second gap, report heartbeatTimeOut.
     */
    protected void sendHeartbeat() throws IOException {
        if (channel == null){
            stopHeartbeat();
            return;
        }

        ++missedHeartbeats;

        if (missedHeartbeats > 10) {
            reportStatus(ConnectionStatus.heartbeatTimeOut);
            closeChannel();
            return;
        }

        ProtocolPacker.getInstance().buildTcpHeartbeatPacketAsk(heartbeatBuffer);
        channel.write(heartbeatBuffer);
    }

    protected void recvHeartbeatAnswer() {
        if (packetLength != PacketType.kTcpHeartbeatPacketAnswer.getSize()) {
            reportStatus(ConnectionStatus.packetLenError);
            return;
        }

        missedHeartbeats = 0;
    }

    protected void onUnknownPacket() throws IOException {
        return;
    }

    /**
     * Loops because a non-blocking write may send only part of the data between writeBuffer's
     * position and limit.
     */
    protected void flushWriteBuffer() throws IOException {
        if (channel == null) {
            reportStatus(ConnectionStatus.connectError);
            return;
        }

        while (writeBuffer.hasRemaining()) {
            channel.write(writeBuffer);
        }
    }

    protected void initialize() {
        allocateBuffers();
    }

    /**
     * 9216 bytes matches the largest packet length processReadBuffer accepts; every buffer is
     * little-endian, so lengths, types and the version int are decoded in that byte order.
     */
    protected void allocateBuffers() {
        final int bufSize = 9216;

        readBuffer = ByteBuffer.allocate(bufSize);
        writeBuffer = ByteBuffer.allocate(bufSize);
        spareBuffer = ByteBuffer.allocate(bufSize);
        heartbeatBuffer = ByteBuffer.allocate(PacketType.kTcpHeartbeatPacketAsk.getSize());

        readBuffer.order(ByteOrder.LITTLE_ENDIAN);
        writeBuffer.order(ByteOrder.LITTLE_ENDIAN);
        spareBuffer.order(ByteOrder.LITTLE_ENDIAN);
        heartbeatBuffer.order(ByteOrder.LITTLE_ENDIAN);

        readBuffer.clear();
        writeBuffer.clear();
        spareBuffer.clear();
        heartbeatBuffer.clear();
    }



    public ConnectionStatus getStatus() { return status; }

    protected void reportStatus(ConnectionStatus connectionStatus) {
        notifyStatus(connectionStatus, 0);
    }

    /**
     * Closes the connection first, so any reported status ends the session; arg1 carries the
     * ordinal and arg2 the error count, which reportStatus always passes as 0.
     */
    protected void notifyStatus(ConnectionStatus newStatus, int responseErrorCount) {
        status = newStatus;
        close();

        Message msg = new Message();
        msg.what = messageWhat;
        msg.arg1 = newStatus.ordinal();
        msg.arg2 = responseErrorCount;

        Bundle bundle = new Bundle();
        bundle.putString("cardId",cardId);
        msg.setData(bundle);

        handler.sendMessage(msg);
    }

    /**
     * Delivered like notifyStatus but always as success, with the result object in obj; it also
     * closes the connection.
     */
    protected void notifySuccess(Object obj) {
        status = ConnectionStatus.success;
        close();

        Message msg = new Message();
        msg.what = messageWhat;
        msg.arg1 = ConnectionStatus.success.ordinal();
        msg.arg2 = 0;
        msg.obj = obj;
        Bundle bundle = new Bundle();
        bundle.putString("cardId",cardId);
        msg.setData(bundle);

        handler.sendMessage(msg);
    }

}
