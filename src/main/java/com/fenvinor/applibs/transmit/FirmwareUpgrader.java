/*
 * Upgrades a card's firmware over UDP. transmitFirmware checks the image and splits it with
 * splitFirmware into an init packet, 1000-byte data packets and an end packet. Unless inBootloader
 * is set, it sends a reboot command first; then transmitPackets sends each packet to port 6101 and
 * waits for its reply, retrying through sendAndWait. Progress goes to the Handler in arg1: 1 after
 * the reboot, then 1 to 100, then 1000 once upgrade finishes. A failure is sent as arg1 -1 with a
 * ResultMsg in obj. One receive packet is reused for all replies.
 */
package com.fenvinor.applibs.transmit;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCardModel;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FirmwareUpgrader {
    private final String ip;
    private final String cardId;
    private final byte[] firmwareData;
    /**
     * Reused for every reply; ReplyFrame is built from its contents right after each receive.
     */
    private byte[] receiveBuffer = new byte[1024];
    private DatagramPacket receivePacket = new DatagramPacket(receiveBuffer, 1024);
    private boolean inBootloader;
    private boolean supportSmartSetting;
    private int modelId;
    private int progress;
    private Handler handler;

    /**
     * A screen status of 4 sets inBootloader, which skips the reboot command. A null model leaves
     * modelId at 0 and supportSmartSetting false, and splitFirmware checks these against the image
     * header.
     */
    public FirmwareUpgrader(Card card, byte[] firmwareData, Handler handler) {
        this.ip = card.getNetParams().getIpAddress();
        this.cardId = card.getCardId();
        this.inBootloader = card.getScreenStatus() == 4;
        this.firmwareData = firmwareData;
        SimpleColorCardModel model = (SimpleColorCardModel) card.getModel();
        if (model != null) {
            this.supportSmartSetting = model.isSupportSmartSetting();
            this.modelId = model.getId();
        }
        this.handler = handler;
    }

    /**
     * Blocks the calling thread for the whole transfer. The busy flag is cleared in finally even
     * if transmitFirmware throws. On success it waits 3 s and then posts the final value 1000.
     */
    public void upgrade() {
        BusyTimeout.setBusy(true);
        ResultMsg resultMsg;
        try {
            resultMsg = transmitFirmware();
        } finally {
            BusyTimeout.setBusy(false);
        }
        if (!resultMsg.isSuccess()) {
            reportResult(resultMsg);
            return;
        }
        SystemClock.sleep(3000L);
        reportProgress(1000);
    }

    /**
     * Resetting progress to 0 lets reportProgress post again values that a previous run already
     * reached. Empty data gives FileNotFound; an image that splitFirmware rejects gives
     * FileDataCheckError.
     */
    public ResultMsg transmitFirmware() {
        this.progress = 0;
        if (this.firmwareData == null || this.firmwareData.length == 0) {
            ResultMsg resultMsg = new ResultMsg();
            resultMsg.setSuccess(false);
            resultMsg.setState(TransmitState.FileNotFound);
            return resultMsg;
        }
        List<byte[]> firmwarePacks = splitFirmware(this.firmwareData);
        if (firmwarePacks == null || firmwarePacks.isEmpty()) {
            ResultMsg resultMsg = new ResultMsg();
            resultMsg.setSuccess(false);
            resultMsg.setState(TransmitState.FileDataCheckError);
            return resultMsg;
        }
        if (!this.inBootloader) {
            ResultMsg resultMsg = sendReboot();
            if (!resultMsg.isSuccess()) {
                Log.d("FirmwareUpgradeService", "Send reboot cmd failed!");
                return resultMsg;
            }
            reportProgress(1);
        }
        return transmitPackets(firmwarePacks);
    }


    /**
     * Sends payload {2, 1} as a REBOOT command addressed by cardId; UdpTransmitter handles
     * delivery and the reply.
     */
    private ResultMsg sendReboot() {

        byte[] data = new byte[2];
        data[0] = 2;
        data[1] = 1;
        CommandPacket cmdRebootPack = new CommandPacket(CommandType.REBOOT, cardId, data);
        return (new UdpTransmitter(ip, cmdRebootPack.getPacketBytes())).transmit();
    }

    /**
     * Posts only when the value changes, so consecutive packets that round to the same percentage
     * send one message.
     */
    private void reportProgress(int newProgress) {
        if (this.progress != newProgress) {
            this.progress = newProgress;
            Message message = Message.obtain();
            message.arg1 = newProgress;
            handler.sendMessage(message);
        }
    }

    /**
     * An arg1 of -1 marks a result message, so the handler can tell it from progress values.
     */
    private void reportResult(ResultMsg resultMsg) {
        Message message = Message.obtain();
        message.obj = resultMsg;
        message.arg1 = -1;
        handler.sendMessage(message);
    }


    /**
     * The list is walked by index, so a SERIAL_NUMBER_ERROR reply can move the position back. The
     * outcome is taken from the last reply received.
     */
    private ResultMsg transmitPackets(List<byte[]> firmwarePackets) {
        ResultMsg resultMsg;
        DatagramSocket udpSocket = null;
        try {
            udpSocket = new DatagramSocket();
            ReplyFrame replyFrame = null;
            int packetIndex = 0;
            while (true) {
                if (packetIndex >= firmwarePackets.size()) {
                    break;
                }
                byte[] packet = firmwarePackets.get(packetIndex);
                DatagramPacket entire_package = new DatagramPacket(packet, packet.length, InetAddress.getByName(this.ip), 6101);
                // The init packet gets up to 30 attempts with 1 s pauses between them; later
                // packets get up to 6 attempts with no pause. A final timeout throws, and the
                // transfer ends as TIME_OUT.
                if (packetIndex == 0) {
                    replyFrame = sendAndWait(udpSocket, entire_package, 0, 30, 1000);
                } else {
                    replyFrame = sendAndWait(udpSocket, entire_package, 0, 6, 0);
                }
                if (replyFrame.isSuccess()) {
                    // Maps packets sent onto 1..100, rounding to nearest. With 5 packets, index 0
                    // gives 0.2*99 + 1.5 = 21.3, so 21; the last packet gives 99 + 1.5 = 100.5, so
                    // 100.
                    int replyPercent = (int) (((((float) (packetIndex + 1)) / ((float) firmwarePackets.size())) * 99.0f) + 1.0f + 0.5f);
                    reportProgress(replyPercent);
                } else {
                    // Any other failure ends the loop. For this one the payload holds the expected
                    // serial as a little-endian short. A negative value (top bit set) or an
                    // unreadable payload also ends the loop.
                    if (replyFrame.getReplyState() != ReplyState.SERIAL_NUMBER_ERROR) {
                        break;
                    }
                    try {
                        ByteBuffer byteBuffer = replyFrame.getPayload();
                        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
                        int serialNumber = byteBuffer.getShort();
                        if (serialNumber < 0) {
                            break;
                        }
                        Log.d("FirmwareUpgradeService", "transmitPackets::Serial number error, should send: " + serialNumber);
                        // the init packet comes first, so serial N sits at list index N + 1
                        packetIndex = serialNumber;
                    } catch (Exception e) {
                        break;
                    }
                }
                packetIndex++;
            }
            // replyFrame is null only if the loop never ran, and transmitFirmware does not pass an
            // empty list.
            resultMsg = new ResultMsg();
            if (replyFrame == null) {
                resultMsg.setSuccess(false);
                resultMsg.setState(TransmitState.UNKNOWN);
            } else {
                Log.d("FirmwareUpgradeService", "transmitPackets:: transmit finish: " + replyFrame.getReplyState());
                if (replyFrame.isSuccess()) {
                    resultMsg.setSuccess(true);
                    resultMsg.setState(TransmitState.SUCCESS);
                } else {
                    resultMsg.setSuccess(false);
                    resultMsg.setState(TransmitState.REPLY_ERROR);
                    resultMsg.setReplyState(replyFrame.getReplyState());
                }
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            resultMsg = new ResultMsg();
            resultMsg.setSuccess(false);
            resultMsg.setState(TransmitState.TIME_OUT);
        } catch (IOException e) {
            e.printStackTrace();
            resultMsg = new ResultMsg();
            resultMsg.setSuccess(false);
            resultMsg.setState(TransmitState.SOCKET_ERROR);
        } finally {
            if (udpSocket != null) {
                udpSocket.close();
            }
        }
        return resultMsg;
    }


    /**
     * Each retry adds 20% to a 1000 ms start, capped at 2000 ms: 1000, 1200, 1440, 1728, then 2073
     * is capped to 2000.
     */
    private int calcTimeout(int repeatCount) {
        int timeout;
        if (repeatCount <= 0) {
            timeout = 1000;
        } else {
            timeout = (int) (1.2f * ((float) calcTimeout(repeatCount - 1)));
            if (timeout > 2000) {
                timeout = 2000;
            }
        }
        return timeout;
    }

    /**
     * One send and one wait per call, recursing with repeatCount + 1 on timeout. The timeout is
     * set before each send, so each retry waits longer. After maxRepeatCount failed attempts, the
     * last SocketTimeoutException is rethrown.
     */
    private ReplyFrame sendAndWait(DatagramSocket udpSocket, DatagramPacket datagramPacket, int repeatCount, int maxRepeatCount, int delay) throws IOException {
        try {
            int timeout = calcTimeout(repeatCount);
            if (repeatCount > 0) {
                Log.d("FirmwareUpgradeService", "transmitPacket:: repeat time: " + repeatCount + ", timeout: " + timeout);
            }
            udpSocket.setSoTimeout(timeout);
            udpSocket.send(datagramPacket);
            udpSocket.receive(this.receivePacket);
            return new ReplyFrame(this.receivePacket.getData(), this.receivePacket.getLength());
        } catch (SocketTimeoutException e) {
            int nextRepeatCount = repeatCount + 1;
            if (nextRepeatCount >= maxRepeatCount) {
                throw e;
            }
            if (delay > 0) {
                SystemClock.sleep(delay);
            }
            return sendAndWait(udpSocket, datagramPacket, nextRepeatCount, maxRepeatCount, delay);
        }
    }

    /**
     * Returns null if the image is shorter than 20 bytes, does not start with bytes 72 and 68, or
     * has a byte 18 that differs from modelId.
     */
    private List<byte[]> splitFirmware(byte[] firmwareData) {
        int prFileLength;
        int realFileLength;
        if (firmwareData == null || firmwareData.length < 20 || firmwareData[0] != 72 || firmwareData[1] != 68) {
            Log.d("FirmwareUpgradeService", "getFirmwarePacks::illegal firmware data!");
            return null;
        }
        byte model = firmwareData[18];
        if (model != modelId) {
            Log.d("FirmwareUpgradeService", "getFirmwarePacks::card model not match!");
            return null;
        } else {
            // With supportSmartSetting the header is 50 bytes, and bytes 20-23 and 24-27 hold
            // prFileLength and realFileLength big-endian. Otherwise the header is 20 bytes and
            // both lengths are 0.
            int realOffset = this.supportSmartSetting ? 50 : 20;
            if (firmwareData.length < realOffset) {
                Log.d("FirmwareUpgradeService", "getFirmwarePacks::illegal firmware data!");
                return null;
            }
            if (this.supportSmartSetting) {
                prFileLength = ((firmwareData[20] & 255) << 24) | ((firmwareData[21] & 255) << 16) | ((firmwareData[22] & 255) << 8) | (firmwareData[23] & 255);
                realFileLength = ((firmwareData[24] & 255) << 24) | ((firmwareData[25] & 255) << 16) | ((firmwareData[26] & 255) << 8) | (firmwareData[27] & 255);
            } else {
                prFileLength = 0;
                realFileLength = 0;
            }
            byte mode = firmwareData[19];
            if (realFileLength < 0 || prFileLength < 0 || realFileLength > firmwareData.length - realOffset) {
                Log.d("FirmwareUpgradeService", "getFirmwarePacks::illegal firmware data!");
                return null;
            }
            // realSize is the data after the header minus realFileLength. A 2520-byte image with a
            // 20-byte header gives 2500, so packetCount is 3 (1000, 1000 and 500 bytes).
            int realSize = firmwareData.length - realOffset - realFileLength;
            if (prFileLength > realSize) {
                Log.d("FirmwareUpgradeService", "getFirmwarePacks::illegal firmware data!");
                return null;
            }
            int packetCount = (realSize / 1000) + ((realSize % 1000 == 0) ? 0 : 1);
            int prPacketCount = (realFileLength / 1000) + ((realFileLength % 1000 == 0) ? 0 : 1);

            byte[] realFileData = new byte[realSize];
            System.arraycopy(firmwareData, realOffset, realFileData, 0, realSize);
            byte[] prFileData = new byte[realFileLength];
            // The second section starts prFileLength bytes into the data area and is
            // realFileLength bytes long. The bounds checks above keep it inside firmwareData.
            System.arraycopy(firmwareData, realOffset + prFileLength, prFileData, 0, realFileLength);

            // Both sections are XORed with one key byte derived from the model byte.
            byte keyByte = (byte) ((model >> 10 & 0x0f) + (model << 4));
            byte xor = (byte) (keyByte & 0xf0);
            for (int i = 0; i < realFileData.length; i++) {  //解密真实数据
                realFileData[i] = (byte) (realFileData[i] ^ xor);
            }

            for (int i = 0; i < prFileData.length; i++) {    //解密预览图数据
                prFileData[i] = (byte) (prFileData[i] ^ xor);
            }

            // Every packet of one image shares this id, and only its low 16 bits are written.
            int id = new Random().nextInt();

            ArrayList<byte[]> firmwarePack = new ArrayList<>();  //数据包列表
            firmwarePack.add(buildInitPacket(id, packetCount, model, prPacketCount));
            // Serials run from 0 to packetCount-1 for the first section and continue from
            // packetCount for the second, giving one unbroken sequence between the init and end
            // packets.
            for (int i = 0; i < packetCount; i++) {
                int start = i * 1000;
                int end = (i + 1) * 1000;
                if (end > realFileData.length) {
                    end = realFileData.length;
                }
                byte[] splitFile = new byte[end - start];
                System.arraycopy(realFileData, start, splitFile, 0, splitFile.length);
                firmwarePack.add(buildDataPacket(id, i, splitFile));
            }
            for (int i = 0; i < prPacketCount; i++) {
                int start = i * 1000;
                int end = (i + 1) * 1000;
                if (end > prFileData.length) {
                    end = prFileData.length;
                }
                byte[] splitFile = new byte[end - start];
                System.arraycopy(prFileData, start, splitFile, 0, splitFile.length);
                firmwarePack.add(buildDataPacket(id, packetCount + i, splitFile));
            }
            firmwarePack.add(buildEndPacket(id));
            return firmwarePack;
        }
    }

    /**
     * startPage receives the model byte. Ids and counts are written high byte first and cut to 16
     * bits, and only the first 11 of the 47 bytes are set.
     */
    private byte[] buildInitPacket(int id, int packetCount, int startPage, int prPacketCount) {
        byte[] data = new byte[47];
        data[0] = 47;
        data[1] = (byte) ((id >> 8) & 0xff);
        data[2] = (byte) (id & 0xff);
        data[3] = (byte) ((packetCount >> 8) & 0xff);
        data[4] = (byte) (packetCount & 0xff);
        data[5] = 0;
        data[6] = 4;
        data[7] = (byte) ((startPage >> 8) & 0xff);
        data[8] = (byte) (startPage & 0xff);
        data[9] = (byte) ((prPacketCount >> 8) & 0xff);
        data[10] = (byte) (prPacketCount & 0xff);
        return new CommandPacket(CommandType.INIT_SEND_REAL_FILE, cardId, data).getPacketBytes();
    }

    /**
     * Each chunk gets a 5-byte prefix: the prefix length, then the 16-bit id and the 16-bit
     * serial, each high byte first.
     */
    private byte[] buildDataPacket(int id, int serialNumber, byte[] splitFile) {
        byte[] data = new byte[(splitFile.length + 5)];
        data[0] = 5;
        data[1] = (byte) ((id >> 8) & 0xff);
        data[2] = (byte) (id & 0xff);
        data[3] = (byte) ((serialNumber >> 8) & 0xff);
        data[4] = (byte) (serialNumber & 0xff);
        System.arraycopy(splitFile, 0, data, 5, splitFile.length);
        return new CommandPacket(CommandType.SEND_REAL_FILE, cardId, data).getPacketBytes();
    }

    private byte[] buildEndPacket(int id) {
        byte[] data = new byte[3];
        data[0] = 3;
        data[1] = (byte) ((id >> 8) & 0xff);
        data[2] = (byte) (id & 0xff);
        return new CommandPacket(CommandType.END_SEND_REAL_FILE, cardId, data).getPacketBytes();
    }
}
