/*
 * Upgrades a single-color card's firmware over UDP and reports progress and errors to a Handler;
 * it sleeps and blocks on sockets, so it runs off the main thread. start() holds the shared
 * SingleColorSocket busy flag around run(). run() checks the firmware image and splits it into
 * packets with getFirmwarePacks, sends a reboot command unless the card's screen status is already
 * 4, and then hands the packet list to transmitPackets. transmitPackets sends the packets one at a
 * time through transmitPacket, which waits for one reply per packet and retries on timeout with
 * delays from calculateTimeOut. Progress reaches the Handler in arg1 and is deduplicated through
 * mProgress; errors arrive as arg1 -1 with the ResultMsg in obj.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCardModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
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

/**
 * 单色卡系列固件升级服务， 在子线程中调用。
 */
public class FirmwareUpgradeService {

    private static final String TAG = "FirmwareUpgradeService";

    /**
     * UDP port that every firmware packet is sent to; the reboot command goes through
     * TransmitCmdService instead.
     */
    private static final int NET_PORT = 6101;
    private final String mIpAddress;
    private final String mCardId;
    private final byte[] mFirmwareData;
    private final boolean mSmartSetting;
    private final int mCardModelId;
    private final boolean mBootState;
    /**
     * Every reply received by this instance lands in this same array, and the packet below is
     * reused for each receive.
     */
    private byte[] mReceiveBuffer = new byte[1024];
    private DatagramPacket mReceivePacket = new DatagramPacket(mReceiveBuffer, mReceiveBuffer.length);
    /**
     * Last progress value sent to the Handler; sendProgress drops a value equal to it, and run()
     * resets it to 0.
     */
    private int mProgress;

    private Handler mHandler;


    public FirmwareUpgradeService(Card card, byte[] data, Handler handler) {
        mIpAddress = card.getNetParams().getIpAddress();
        mCardId = card.getCardId();
        // A screen status of 4 makes run() skip the reboot command and go straight to sending
        // packets.
        mBootState = card.getScreenStatus() == 4;
        mFirmwareData = data;

        // The cast throws ClassCastException if the card carries another model type. Without a
        // model, smart setting is off and the model id is 0, so byte 18 of the firmware must then
        // be 0.
        SimpleColorCardModel model = (SimpleColorCardModel) card.getModel();
        if (model != null) {
            mSmartSetting = model.isSupportSmartSetting();
            mCardModelId = model.getId();
        } else {
            mSmartSetting = false;
            mCardModelId = 0;
        }

        mHandler = handler;
    }

    public void start() {
        // The flag is cleared in finally, so an exception from run() does not leave other callers
        // seeing the socket as occupied.
        SingleColorSocket.setSocketBusy(true);
        ResultMsg transmitResult;
        try {
            transmitResult = run();
        } finally {
            SingleColorSocket.setSocketBusy(false);
        }

        // A failure goes to the Handler as arg1 -1. On success the thread sleeps 3 s while the
        // card restarts and then reports progress 1000.
        if (!transmitResult.isSuccess()) {
            setErrorCode(transmitResult);
        } else {
            //启动下载后等待重启
            SystemClock.sleep(3000);
            sendProgress(1000);
        }
    }

    /**
     * 固件升级
     *
     * @return
     */
    public ResultMsg run() {
        // Reset so that progress values left over from an earlier call on this instance are not
        // dropped as duplicates.
        mProgress = 0;
        ResultMsg transmitResult;
        byte[] fileData = mFirmwareData;
        if (fileData != null && fileData.length != 0) {
            // getFirmwarePacks returns null for a bad header, a wrong card model or inconsistent
            // lengths; all three end as FileDataCheckError.
            List<byte[]> packs = getFirmwarePacks(fileData);
            if (packs != null && !packs.isEmpty()) {
                // Progress 1 is reported only after the reboot command gets a successful reply. A
                // failed reply is returned as is, and no packet is sent.
                if (!mBootState) {
                    //发送重启命令
                    ResultMsg replyResult = sendRebootCmd();
                    if (replyResult.isSuccess()) {
                        sendProgress(1);
                    } else {
                        //重启命令发送失败
                        Log.d(TAG, "Send reboot cmd failed!");
                        return replyResult;
                    }
                }
                transmitResult = transmitPackets(packs);
            } else {
                //固件文件错误
                transmitResult = new ResultMsg();
                transmitResult.setSuccess(false);
                transmitResult.setState(TransmitState.FileDataCheckError);
            }
        } else {
            //固件数据为空
            transmitResult = new ResultMsg();
            transmitResult.setSuccess(false);
            transmitResult.setState(TransmitState.FileNotFound);
        }
        return transmitResult;
    }

    /**
     * 重启设备
     *
     * @return
     */
    private ResultMsg sendRebootCmd() {
        // The reboot command has an empty body; TransmitCmdService sends it and waits for the
        // answer.
        Packet packet = new Packet(Command.REBOOT, mCardId, new byte[]{});
        TransmitCmdService transmit = new TransmitCmdService(mIpAddress, packet.getData());
        return transmit.run();
    }

    /**
     * 发送进度给界面
     *
     * @param progress
     */
    private void sendProgress(int progress) {
        // Consecutive equal values are dropped, so several packets that round to the same
        // percentage produce a single message.
        if (mProgress == progress) {
            return;
        }
        mProgress = progress;
        Message msg = Message.obtain();
        msg.arg1 = progress;
        mHandler.sendMessage(msg);
    }

    /**
     * 发送错误代码给界面
     *
     * @param result
     */
    private void setErrorCode(ResultMsg result) {
        // arg1 -1 marks an error message; progress messages carry arg1 of 1 or more and leave obj
        // null.
        Message msg = Message.obtain();
        msg.obj = result;
        msg.arg1 = -1;
        mHandler.sendMessage(msg);
    }

    /**
     * 发送完整的固件
     *
     * @param packs 数据包序列
     */
    private ResultMsg transmitPackets(List<byte[]> packs) {
        DatagramSocket socket = null;
        ResultMsg transmitResult = null;
        try {
            Reply reply = null;
            // One socket on an ephemeral local port serves every packet and is closed in finally,
            // whatever the outcome.
            socket = new DatagramSocket();
            //逐包发送数据
            for (int i = 0; i < packs.size(); i++) {
                byte[] buffer = packs.get(i);
                DatagramPacket sendPacket = new DatagramPacket(buffer, buffer.length, InetAddress.getByName(mIpAddress), NET_PORT);
                // Index 0 is the header packet. It gets up to 30 attempts with a 1 s sleep after
                // each timeout; every later packet gets 6 attempts with no pause.
                if (i == 0) {
                    //第一包延长超时时间
                    reply = transmitPacket(socket, sendPacket, 0, 30, 1000);
                } else {
                    reply = transmitPacket(socket, sendPacket, 0, 6, 0);
                }

                if (reply.isSuccess()) {
                    // Maps packets sent onto 1..100. With 10 packets, the first gives 0.1*99+1 =
                    // 10.9, which rounds to 11, and the last gives exactly 100.
                    float percent = (float) (i + 1) / packs.size() * 99 + 1;
                    int p = (int) (percent + 0.5f);
                    sendProgress(p);
                } else {
                    // A failed reply other than SERIAL_NUMBER_ERROR, or one whose index is
                    // negative or unreadable, stops the loop, and that reply becomes the result.
                    if (reply.getReplyState() == ReplyState.SERIAL_NUMBER_ERROR) {
                        //序列号错误，由接收方指定重发的数据包
                        try {
                            ByteBuffer message = reply.getMessage();
                            message.order(ByteOrder.LITTLE_ENDIAN);
                            // The reply body starts with a little-endian short naming the package
                            // ID the receiver wants. Setting i to it and continuing lets the
                            // loop's i++ resume at list index need + 1, which holds content
                            // package need because the header packet sits at index 0.
                            short need = message.getShort();
                            if (need >= 0) {
                                i = need;
                                Log.d(TAG, "transmitPackets::Serial number error, should send: " + need);
                                continue;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                }
            }
            transmitResult = new ResultMsg();
            //发送完毕
            if (reply == null) {
                transmitResult.setSuccess(false);
                transmitResult.setState(TransmitState.UNKNOWN);
            } else {
                Log.d(TAG, "transmitPackets:: transmit finish: " + reply.getReplyState());
                // The outcome is decided only by the last reply received, normally the one to the
                // end packet.
                if (reply.isSuccess()) {
                    transmitResult.setSuccess(true);
                    transmitResult.setState(TransmitState.SUCCESS);
                } else {
                    transmitResult.setSuccess(false);
                    transmitResult.setState(TransmitState.REPLY_ERROR);
                    transmitResult.setReplyState(reply.getReplyState());
                }
            }
        } catch (SocketTimeoutException to) {
            // 传送超时
            to.printStackTrace();
            transmitResult = new ResultMsg();
            transmitResult.setSuccess(false);
            transmitResult.setState(TransmitState.TIME_OUT);
        } catch (IOException e) {
            // 超时之外的其它IO异常
            e.printStackTrace();
            transmitResult = new ResultMsg();
            transmitResult.setSuccess(false);
            transmitResult.setState(TransmitState.SOCKET_ERROR);
        } finally {
            if (socket != null)
                socket.close();
        }
        return transmitResult;
    }

    /**
     * 计算超时时间
     *
     * @param repeatTime 重试次数
     * @return 超时毫秒数
     */
    private int calculateTimeOut(int repeatTime) {
        // Grows by a factor of 1.2 per retry from 1000 ms and is capped at 2000: 0 gives 1000, 1
        // gives 1200, 2 gives 1440, 3 gives 1728, and 4 or more give 2000.
        if (repeatTime <= 0) {
            return 1000;
        } else {
            int timeOut = calculateTimeOut(repeatTime - 1);
            timeOut = (int) (timeOut * 1.2f);
            if (timeOut > 2000) timeOut = 2000;
            return timeOut;
        }
    }

    /**
     * 发送数据包，并接收返回的应答
     *
     * @param datagramSocket
     * @param sendPacket
     * @param repeatTime
     * @param maxTest
     * @param wait
     * @return 收到的应答
     * @throws IOException
     */
    private Reply transmitPacket(DatagramSocket datagramSocket, DatagramPacket sendPacket, int repeatTime, int maxTest, int wait) throws IOException {
        Reply reply;
        try {
            // Each call makes one attempt and recurses with repeatTime + 1 on a timeout, so
            // maxTest counts total attempts: repeatTime runs from 0 to maxTest-1, and the timeout
            // at maxTest-1 is rethrown.
            int timeOut = calculateTimeOut(repeatTime);
            if (repeatTime > 0) {
                Log.d(TAG, "transmitPacket:: repeat time: " + repeatTime + ", timeout: " + timeOut);
            }
            // The timeout is set before each send because it grows with repeatTime.
            datagramSocket.setSoTimeout(timeOut);
            datagramSocket.send(sendPacket);
            // The first datagram that arrives on the socket is taken as the reply. IOExceptions
            // other than a timeout propagate and become SOCKET_ERROR in transmitPackets.
            datagramSocket.receive(mReceivePacket);
            reply = new Reply(mReceivePacket.getData(), mReceivePacket.getLength());
        } catch (SocketTimeoutException e) {
            if (repeatTime + 1 >= maxTest) {
                //超出最大重试次数，抛出异常
                throw e;
            } else {
                if (wait > 0) {
                    SystemClock.sleep(wait);
                }
                //重新发送
                reply = transmitPacket(datagramSocket, sendPacket, repeatTime + 1, maxTest, wait);
            }
        }
        return reply;
    }


    /**
     * 读取文件的字节流
     *
     * @param filePath 文件路径
     * @return 文件的二进制数据.
     */
    private byte[] readFileToBytes(String filePath) {
        // Returns null when the file is missing or larger than 8 MiB, or when reading throws an
        // IOException or runs out of memory; otherwise returns the whole content, read 1024 bytes
        // at a time.
        final long MAX_SIZE = 8 * 1024 * 1024;
        byte[] src = null;
        // 打开要读取的文件
        FileInputStream in = null;
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                Log.d(TAG, "readFileToBytes::file not exists!");
                return src;
            }
            if (file.length() > MAX_SIZE) {
                Log.d(TAG, "readFileToBytes::file size is too large!");
                return src;
            }

            in = new FileInputStream(file);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length = -1;
            // 开始读取文件,直到已经读到文件的结尾
            while ((length = in.read(buffer)) != -1) {
                try {
                    stream.write(buffer, 0, length);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    return src;
                }
            }

            src = stream.toByteArray();
        } catch (IOException | OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // 将文件关闭,释放资源
            try {
                if (in != null) {
                    in.close();
                }
                in = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return src;
    }


    /**
     * 固件成包
     * 先封装整个固件，再拆分
     *
     * @param firmwareData
     * @return 数据包列表，固件数据非法或型号不匹配时返回null
     */
    private List<byte[]> getFirmwarePacks(byte[] firmwareData) {
        // Payload bytes per content packet; each firmware section is cut into chunks of this size.
        final int SEG_BLOCK_SIZE = 1000;
        // The image must be at least 20 bytes long and start with two fixed bytes; otherwise this
        // returns null.
        List<byte[]> packs = null;
        //文件格式检查
        if (firmwareData == null || firmwareData.length < 20 ||
                firmwareData[0] != 72 || firmwareData[1] != 68) {
            Log.d(TAG, "getFirmwarePacks::illegal firmware data!");
            return packs;
        }

        //检查卡型号
        int cardType = firmwareData[18];
        if (cardType != mCardModelId) {
            Log.d(TAG, "getFirmwarePacks::card model not match!");
            return packs;
        }

        //支持智能设置的卡使用50字节文件头，其中包含两段固件的长度
        int headerLength = 20;
        int lengthOfFirmware1 = 0;
        int lengthOfFirmware2 = 0;
        if (mSmartSetting) {
            //按大端解析两段固件长度
            final int off = 20;
            headerLength = 50;
            if (firmwareData.length < headerLength) {
                Log.d(TAG, "getFirmwarePacks::illegal firmware data!");
                return packs;
            }
            // Each length is four big-endian bytes. For example, 00 00 10 00 at offset 20 gives
            // 4096 for the first section, and the following four bytes give the second.
            lengthOfFirmware1 = ((firmwareData[off + 0] & 0xFF) << 24) | ((firmwareData[off + 1] & 0xFF) << 16) | ((firmwareData[off + 2] & 0xFF) << 8) | (firmwareData[off + 3] & 0xFF);
            lengthOfFirmware2 = ((firmwareData[off + 4] & 0xFF) << 24) | ((firmwareData[off + 5] & 0xFF) << 16) | ((firmwareData[off + 6] & 0xFF) << 8) | (firmwareData[off + 7] & 0xFF);
        }
        int version = firmwareData[19] & 0xFF;
        // Both lengths must be non-negative and must fit together after the header. Written as
        // subtractions, the comparisons cannot overflow int. Without smart setting both lengths
        // are 0, and the check passes.
        if (lengthOfFirmware1 < 0 || lengthOfFirmware2 < 0 || lengthOfFirmware2 > firmwareData.length - headerLength
                || lengthOfFirmware1 > firmwareData.length - headerLength - lengthOfFirmware2) {
            Log.d(TAG, "getFirmwarePacks::illegal firmware data!");
            return packs;
        }

        //单片机内码的字节计数
        int arraySizeOfFirmware1 = firmwareData.length - headerLength - lengthOfFirmware2;
        // Ceiling division: 2500 bytes gives 2 + 1 = 3 packets of 1000, 1000 and 500 bytes, and 0
        // bytes gives no packets.
        int countOfPackage1 = arraySizeOfFirmware1 / SEG_BLOCK_SIZE + (arraySizeOfFirmware1 % SEG_BLOCK_SIZE != 0 ? 1 : 0);
        int countOfPackage2 = lengthOfFirmware2 / SEG_BLOCK_SIZE + (lengthOfFirmware2 % SEG_BLOCK_SIZE != 0 ? 1 : 0);

        //给单片机内码分配空间
        byte[] firmware1 = new byte[arraySizeOfFirmware1];
        System.arraycopy(firmwareData, headerLength, firmware1, 0, arraySizeOfFirmware1);

        //给真实固件分配空间
        byte[] firmware2 = new byte[lengthOfFirmware2];
        // The second section is read starting lengthOfFirmware1 bytes after the header.
        System.arraycopy(firmwareData, headerLength + lengthOfFirmware1, firmware2, 0, lengthOfFirmware2);

        //单片机和真实固件都需要加密
        byte key = (byte) (((cardType << 4) + ((cardType >> 10) & 0x0F)) & 0xF0);
        for (int i = 0; i < firmware1.length; i++) {
            firmware1[i] ^= key;
        }
        for (int i = 0; i < firmware2.length; i++) {
            firmware2[i] ^= key;
        }

        Random random = new Random();
        // The same value marks the header and content packets of one upgrade, but only its low 16
        // bits are written into them.
        int uniqueID = random.nextInt();

        //开始封装
        packs = new ArrayList<>();
        byte[] buffer = packHeadData(uniqueID, countOfPackage1, cardType, countOfPackage2);
        packs.add(buffer);
        //单片机内码部分
        for (int i = 0; i < countOfPackage1; i++) {
            int from = i * SEG_BLOCK_SIZE;
            int to = (i + 1) * SEG_BLOCK_SIZE;
            // The last chunk is shorter when the section length is not a multiple of 1000.
            if (to > firmware1.length) to = firmware1.length;
            byte[] temp = new byte[to - from];
            System.arraycopy(firmware1, from, temp, 0, temp.length);
            buffer = packContentData(uniqueID, i, temp);
            packs.add(buffer);
        }
        //真实固件文件部分
        for (int i = 0; i < countOfPackage2; i++) {
            int from = i * SEG_BLOCK_SIZE;
            int to = (i + 1) * SEG_BLOCK_SIZE;
            if (to > firmware2.length) to = firmware2.length;
            byte[] temp = new byte[to - from];
            System.arraycopy(firmware2, from, temp, 0, temp.length);
            buffer = packContentData(uniqueID, i + countOfPackage1, temp);
            packs.add(buffer);
        }

        //结尾包
        buffer = packEndData(uniqueID);
        packs.add(buffer);

        return packs;
    }

    /**
     * 起始包协议封装
     *
     * @param uniqueID      uuid
     * @param countOfPack1  单片机数据包总数
     * @param kindOfVCard   接收卡型号
     * @param countOfPack2  真实固件文件包总数
     * @return 数据包
     */
    private byte[] packHeadData(int uniqueID, int countOfPack1, int kindOfVCard, int countOfPack2) {
        // 47-byte body. The 16-bit fields are written high byte first, only the low 16 bits of
        // uniqueID are sent, and bytes 11 to 46 stay zero.
        byte[] data = new byte[47];
        //Length
        data[0] = 47;
        //唯一标识
        data[1] = (byte) ((uniqueID >> 8) & 0xFF);
        data[2] = (byte) (uniqueID & 0xFF);
        //单片机内码部分有效数据包总数量
        data[3] = (byte) ((countOfPack1 >> 8) & 0xFF);
        data[4] = (byte) (countOfPack1 & 0xFF);
        //代码标识
        data[5] = 0x00;
        //接收卡型号
        data[6] = 0x04;
        data[7] = (byte) ((kindOfVCard >> 8) & 0xFF);
        data[8] = (byte) (kindOfVCard & 0xFF);
        //真实固件文件部分有效数据包总数量
        data[9] = (byte) ((countOfPack2 >> 8) & 0xFF);
        data[10] = (byte) (countOfPack2 & 0xFF);

        // Packet wraps the body in a full frame, with this card's id as the uuid string.
        Packet packet = new Packet(Command.INIT_SEND_REAL_FILE, mCardId, data);
        return packet.getData();
    }


    /**
     * 数据包封装
     *
     * @param uniqueID
     * @param package_ID
     * @param pack
     * @return
     */
    private byte[] packContentData(int uniqueID, int package_ID, byte[] pack) {
        // 5-byte prefix followed by the payload, so a 1000-byte chunk gives a 1005-byte body; the
        // package ID is 16 bits, high byte first.
        byte[] data = new byte[pack.length + 5];
        //Length
        data[0] = 5;
        //唯一标识
        data[1] = (byte) ((uniqueID >> 8) & 0xFF);
        data[2] = (byte) (uniqueID & 0xFF);
        //内容包ID
        data[3] = (byte) ((package_ID >> 8) & 0xFF);
        data[4] = (byte) (package_ID & 0xFF);
        //有效内容字节数组
        System.arraycopy(pack, 0, data, 5, pack.length);

        Packet packet = new Packet(Command.SEND_REAL_FILE, mCardId, data);
        return packet.getData();
    }

    /**
     * 传送结束包。传送结束后表示传输成功不成功，尚不可知
     */
    private byte[] packEndData(int uniqueID) {
        // The end packet has an empty body and carries no unique ID.
        byte[] data = {};
        Packet packet = new Packet(Command.END_SEND_REAL_FILE, mCardId, data);
        return packet.getData();
    }


}
