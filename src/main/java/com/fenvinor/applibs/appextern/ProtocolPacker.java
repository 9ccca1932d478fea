/*
 * Defines the packet types of the device protocol, each with its opcode and length, and builds
 * outgoing request packets in a ByteBuffer supplied by the caller. Every builder writes a 2-byte
 * length and a 2-byte opcode and adds any fixed or variable body. It then sets position to 0 and
 * limit to the packet length, so the buffer holds exactly one packet ready to send. One shared
 * instance is reached through getInstance. The builders keep no state of their own; all data lives
 * in the buffer passed in.
 */
package com.fenvinor.applibs.appextern;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *
 *  协议打包器
 *
 */
public class ProtocolPacker {

    // 操作码
    public enum PacketType {
        /**
         * Opcodes are compared as signed shorts, so 0xFFFF casts to -1. kUnknow is what fromCode
         * returns for any unmatched opcode.
         */
        kUnknow                  ((short)(0xFFFF), (short)(4)), // 包类型未知
        /**
         * The second value is the packet length in bytes, counting the 4-byte header. The 8 of
         * kVersionAsk is the header plus the int version. For packets with a variable tail
         * (open-file, file-content, check-locker) it covers only the fixed part, and senders add
         * the tail.
         */
        kVersionAsk              ((short)(0xB), (short)(8)), // 连接协商 B
        kVersionAnswer           ((short)(0xC), (short)(8)),
        kUpdateProjectAsk        ((short)(0xD), (short)(4)), // 停止播放 D
        kUpdateProjectAnswer     ((short)(0xE), (short)(8)),
        kFreeSpaceSizeAsk        ((short)(0xF), (short)(12)), // 可用剩余空间 F
        kFreeSpaceSizeAnswer     ((short)(0x10), (short)(8)),
        kFileListAsk             ((short)(0x11), (short)(4)), // 文件列表 11
        kFileListAnswer          ((short)(0x12), (short)(5)),
        kImcompleteFileAsk       ((short)(0x13), (short)(4)), // 不完整文件列表 13
        kImcompleteFileAnswer    ((short)(0x14), (short)(13)),
        kRemoveFileListAsk       ((short)(0x15), (short)(8)), // 删除文件 15
        kRemoveFileListAnswer    ((short)(0x16), (short)(8)),
        kOpenFileAsk             ((short)(0x17), (short)(4)), // 打开文件 17
        kOpenFileAnswer          ((short)(0x18), (short)(8)),
        /**
         * A size of 4 means a file-content packet has no fixed body. FileSender subtracts it from
         * the packet length to get the data size.
         */
        kFileContentAsk          ((short)(0x19), (short)(4)), // 文件内容 19
        kFileContentAnswer       ((short)(0x1A), (short)(8)),
        kCloseFileAsk            ((short)(0x1B), (short)(4)), // 关闭文件 1B
        kCloseFileAnswer         ((short)(0x1C), (short)(8)),
        kTransEndAsk             ((short)(0x1D), (short)(4)), // 结束传输 1D
        kRecvEndAnswer           ((short)(0x1E), (short)(4)),
        kUpdateProjectQuit       ((short)(0x1F), (short)(4)), // 开始播放 1F
        kProjectQuitAnswer       ((short)(0x20), (short)(4)),
        kLightSetInAsk           ((short)(0x2F), (short)(4)), // 亮度设置 2F
        kLightSetInAnswer        ((short)(0x30), (short)(8)),
        kLightSetOutAsk          ((short)(0x31), (short)(4)), // 亮度控制结束 31
        kLightSetOutAnswer       ((short)(0x32), (short)(8)),
        kLightFileAsk            ((short)(0x33), (short)(5)), // 亮度配置文件 33
        kLightFileAnswer         ((short)(0x34), (short)(8)),
        kTimeSetInAsk            ((short)(0x35), (short)(4)), // 定时设置 35
        kTimeSetInAnswer         ((short)(0x36), (short)(8)),
        kTimeSetOutAsk           ((short)(0x37), (short)(4)), // 定时设置结束 37
        kTimeSetOutAnswer        ((short)(0x38), (short)(8)),
        kSetTimeAsk              ((short)(0x39), (short)(12)), // 时间设置 39
        kSetTimeAnswer           ((short)(0x3A), (short)(8)),
        kGetTimeAsk              ((short)(0x3B), (short)(4)), // 获取时间 3B
        kGetTimeAnswer           ((short)(0x3C), (short)(12)),
        kTcpHeartbeatPacketAsk   ((short)(0x5F), (short)(4)), // 心跳包 5F
        kTcpHeartbeatPacketAnswer((short)(0x60), (short)(4)),
        kDeviceRebootInAsk       ((short)(0x68), (short)(4)), // 重启命令 68
        kDeviceRebootInAnswer    ((short)(0x69), (short)(8)),
        kRebootBackAsk           ((short)(0x6A), (short)(4)), // 读取重启时间 6A
        kRebootBackAnswer        ((short)(0x6B), (short)(25)),
        kRebootSetAsk            ((short)(0x6C), (short)(25)), // 设置重启时间 6C
        kRebootSetAnswer         ((short)(0x6D), (short)(8)),
        kSwitchScreenInAsk       ((short)(0x7E), (short)(4)), // 开关屏进入 7E
        kSwitchScreenInAnswer    ((short)(0x7F), (short)(8)),
        kSwitchScreenOutAsk      ((short)(0x80), (short)(4)), // 开关屏结束 80
        kSwitchScreenOutAnswer   ((short)(0x81), (short)(8)),
        /**
         * The size of 5 is the header plus the one direction flag byte written by
         * buildSwitchScreenFileAsk.
         */
        kSwitchScreenFileAsk     ((short)(0x82), (short)(5)), // 开关屏配置文件 82
        kSwitchScreenFileAnswer  ((short)(0x83), (short)(8)),

        /**
         * The builders below add width and height shorts to the content start ask (4 + 2 + 2 = 8
         * bytes) and one sequence-id short to the 6-byte answers and end ask.
         */
        kContentStartAsk         ((short)(0x200), (short)(8)), // 节目传输开始ASK	200
        kContentStartAnswer      ((short)(0x201), (short)(6)),
        kContentDataAsk          ((short)(0x202), (short)(6)), // 节目数据ASK	202
        kContentDataAnswer       ((short)(0x203), (short)(6)),
        kContentEndAsk           ((short)(0x204), (short)(6)), // 节目传输结束ASK	204
        kContentEndAnswer        ((short)(0x205), (short)(6)),
        kAppExternInAsk          ((short)(0x206), (short)(4)), // 透传进入 206
        kAppExternInAnswer       ((short)(0x207), (short)(8)),
        kAppExternOutAsk         ((short)(0x208), (short)(4)), // 应用层透传结束 208
        kAppExternOutAnswer      ((short)(0x209), (short)(8)),

        kTcpTransInAsk           ((short)(0x300), (short)(4)), // 透传进入 300
        kTcpTransInAnswer        ((short)(0x301), (short)(8)),

        /**
         * The 4 of the check ask is only its header; the MD5 hex text and a zero byte follow it.
         */
        kTestDeviceLockerAsk    ((short)(0x40A), (short)(4)),
        kTestDeviceLockerAnswer ((short)(0x40B), (short)(5)),
        kCheckDeviceLockerAsk   ((short)(0x40C), (short)(4)),
        kCheckDeviceLockerAnswer((short)(0x40D), (short)(5));

        /**
         * Fixed per constant: code goes into bytes 2-3 of each packet, and size is the length the
         * builders start from.
         */
        private short code = 0;
        private short size = 0;

        PacketType(short code, short size) {
            this.code = code;
            this.size = size;
        }

        public short getCode() {
            return code;
        }

        public short getSize() {
            return size;
        }

        /**
         * Linear scan in declaration order. For example, fromCode((short)0x19) gives
         * kFileContentAsk, and an unlisted code such as 0x99 gives kUnknow. Each code appears
         * once, so the first match is the only one.
         */
        public static PacketType fromCode(short code) {
            for (PacketType packetType : PacketType.values()) {
                if (packetType.code == code) {
                    return packetType;
                }
            }
            return kUnknow;
        }
    }

    private static ProtocolPacker instance;

    public static ProtocolPacker getInstance() {
        // The unlocked check skips the lock once the instance exists. The second check inside the
        // lock stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized(ProtocolPacker.class) {
                if (instance == null) {
                    instance = new ProtocolPacker();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain one.
     */
    private ProtocolPacker() {

    }

    // 版本协商
    public void buildVersionAsk(ByteBuffer byteBuffer) {
        // An 8-byte packet: length 8, opcode 0xB, then this int version value.
        int localVersion = 0x1000006;
        short packetLength = PacketType.kVersionAsk.getSize();
        byteBuffer.clear();
        byteBuffer.putShort(packetLength);
        byteBuffer.putShort(PacketType.kVersionAsk.getCode());
        byteBuffer.putInt(localVersion);
        // clear() and the puts left the position at 8. Rewinding to 0 with limit 8 leaves exactly
        // the packet readable.
        byteBuffer.position(0);
        byteBuffer.limit(packetLength);
    }

    // 探测设备是否有锁定器存在
    public void buildTestDeviceLockerAsk(ByteBuffer byteBuffer){
        // A header-only 4-byte probe with opcode 0x40A.
        short packetLength = PacketType.kTestDeviceLockerAsk.getSize();
        byteBuffer.clear();
        byteBuffer.putShort(packetLength);
        byteBuffer.putShort(PacketType.kTestDeviceLockerAsk.getCode());
        byteBuffer.position(0);
        byteBuffer.limit(packetLength);
    }

    // 与设备校验密码
    public void buildCheckDeviceLockerAsk(ByteBuffer byteBuffer, String password){
        short packetLength = PacketType.kCheckDeviceLockerAsk.getSize();
        byteBuffer.clear();
        byteBuffer.putShort(packetLength);
        byteBuffer.putShort(PacketType.kCheckDeviceLockerAsk.getCode());

        // The 16-byte MD5 digest becomes 32 hex characters, so the packet is 4 + 32 + 1 = 37
        // bytes, with the trailing 0 ending the text.
        byte[] passwordBytes = md5Hex(password);

        byteBuffer.put(passwordBytes);
        byteBuffer.put((byte)0);

        // The compound assignment narrows back to short. The absolute put then overwrites the
        // header value 4 at offset 0 without moving the position.
        packetLength += passwordBytes.length + 1;

        byteBuffer.putShort(0, packetLength);

        byteBuffer.position(0);
        byteBuffer.limit(packetLength);
    }

    /**
     * Hashes the password bytes followed by a fixed string, and returns the lowercase hex text as
     * bytes rather than the raw digest.
     */
    private byte[] md5Hex(String message){
        String encoded = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() with no charset uses the platform default encoding for both inputs.
            md.update(message.getBytes());
            md.update("DEVICE_KEY_PLACEHOLDER".getBytes());
            byte[] digest = md.digest();
            String tempStr;
            StringBuilder stringBuilder = new StringBuilder();
            for (byte value : digest) {
                // Masking with 0xFF maps a negative byte into 0-255, so -1 becomes ff rather than
                // ffffffff. A single digit, such as a for 10, is padded to 0a, so each byte gives
                // two characters.
                tempStr = Integer.toHexString(value & 0xFF);
                if (tempStr.length() == 1) {
                    stringBuilder.append("0");
                }
                stringBuilder.append(tempStr);
            }
            encoded = stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return encoded.getBytes();
    }

    // 获取文件列表
    public void buildFileListAsk(ByteBuffer byteBuffer) {
        // A header-only 4-byte request with opcode 0x11.
        short packetLength = PacketType.kFileListAsk.getSize();
        byteBuffer.clear();
        byteBuffer.putShort(packetLength);
        byteBuffer.putShort(PacketType.kFileListAsk.getCode());
        byteBuffer.position(0);
        byteBuffer.limit(packetLength);
    }

    // 打开文件
    public void buildOpenFileAsk(ByteBuffer byteBuffer, String filePath) {
        // 文件路径后以0结尾
        byte[] pathBytes = filePath.getBytes();
        // For example, a 29-byte path gives 4 + 29 + 1 = 34.
        int packetLength = PacketType.kOpenFileAsk.getSize() + pathBytes.length + 1;
        byteBuffer.clear();
        byteBuffer.putShort((short)packetLength);
        byteBuffer.putShort(PacketType.kOpenFileAsk.getCode());
        // The path is copied into the backing array at offset 4, bypassing the buffer position.
        // The buffer must therefore be array-backed with room for packetLength bytes. clear() does
        // not zero old bytes, so the last index is set explicitly.
        System.arraycopy(pathBytes, 0, byteBuffer.array(), PacketType.kOpenFileAsk.getSize(), pathBytes.length);
        byteBuffer.array()[packetLength - 1] = 0;
        byteBuffer.position(0);
        byteBuffer.limit(packetLength);
    }

    // 关闭文件
    public void buildCloseFileAsk(ByteBuffer byteBuffer) {
        // A header-only 4-byte packet with opcode 0x1B; it carries no file name.
        short packetLength = PacketType.kCloseFileAsk.getSize();
        byteBuffer.clear();
        byteBuffer.putShort(packetLength);
        byteBuffer.putShort(PacketType.kCloseFileAsk.getCode());
        byteBuffer.position(0);
        byteBuffer.limit(packetLength);
    }

    // 亮度设置
    public void buildLightSetInAsk(ByteBuffer byteBuffer) {
        // Header-only, opcode 0x2F.
        short packetLength = PacketType.kLightSetInAsk.getSize();
        byteBuffer.clear();
        byteBuffer.putShort(packetLength);
        byteBuffer.putShort(PacketType.kLightSetInAsk.getCode());
        byteBuffer.position(0);
        byteBuffer.limit(packetLength);
    }

    // 亮度配置文件
    public void buildLightFileAsk(ByteBuffer byteBuffer, boolean isLocal) {
        short packetLength = PacketType.kLightFileAsk.getSize();
        byteBuffer.clear();
        byteBuffer.putShort(packetLength);
        byteBuffer.putShort(PacketType.kLightFileAsk.getCode());
        // The flag byte makes the packet 5 bytes: 0 when isLocal, 1 otherwise.
        if (isLocal) {
            byteBuffer.put((byte)0);
        } else {
            byteBuffer.put((byte)1);
        }
        byteBuffer.position(0);
        byteBuffer.limit(packetLength);
    }

    // 文件内容应答
    public void buildFileContentAnswer(ByteBuffer byteBuffer) {
        // 8 bytes: the header plus an int 0, which FileSender sends to acknowledge the open and
        // each received chunk.
        short packetLength = PacketType.kFileContentAnswer.getSize();
        byteBuffer.clear();
        byteBuffer.putShort((short)packetLength);
        byteBuffer.putShort(PacketType.kFileContentAnswer.getCode());
        byteBuffer.putInt(0);
        byteBuffer.position(0);
        byteBuffer.limit(packetLength);
    }

    /**
     * Header-only, opcode 0x300.
     */
    public void buildTcpTransInAsk(ByteBuffer byteBuffer) {
        short packetLength = PacketType.kTcpTransInAsk.getSize();
        byteBuffer.clear();
        byteBuffer.putShort(packetLength);
        byteBuffer.putShort(PacketType.kTcpTransInAsk.getCode());
        byteBuffer.position(0);
        byteBuffer.limit(packetLength);
    }

    // 定时设置
    public void buildTimeSetInAsk(ByteBuffer byteBuffer) {
        // Header-only, opcode 0x35.
        short packetLength = PacketType.kTimeSetInAsk.getSize();
        byteBuffer.clear();
        byteBuffer.putShort(packetLength);
        byteBuffer.putShort(PacketType.kTimeSetInAsk.getCode());
        byteBuffer.position(0);
        byteBuffer.limit(packetLength);
    }

    // 获取时间
    public void buildGetTimeAsk(ByteBuffer byteBuffer) {
        // Header-only, opcode 0x3B; its answer is declared as 12 bytes.
        short packetLength = PacketType.kGetTimeAsk.getSize();
        byteBuffer.clear();
        byteBuffer.putShort(packetLength);
        byteBuffer.putShort(PacketType.kGetTimeAsk.getCode());
        byteBuffer.position(0);
        byteBuffer.limit(packetLength);
    }

    // 设置时间
    public void buildSetTimeAsk(ByteBuffer byteBuffer, long timestamp) {
        // 12 bytes: the header plus the 8-byte timestamp exactly as given, in the caller's units.
        short packetLength = PacketType.kSetTimeAsk.getSize();
        byteBuffer.clear();
        byteBuffer.putShort(packetLength);
        byteBuffer.putShort(PacketType.kSetTimeAsk.getCode());
        byteBuffer.putLong(timestamp);
        byteBuffer.position(0);
        byteBuffer.limit(packetLength);
    }

    // 心跳检测包
    public void buildTcpHeartbeatPacketAsk(ByteBuffer byteBuffer) {
        // Header-only, opcode 0x5F.
        short packetLength = PacketType.kTcpHeartbeatPacketAsk.getSize();
        byteBuffer.clear();
        byteBuffer.putShort(packetLength);
        byteBuffer.putShort(PacketType.kTcpHeartbeatPacketAsk.getCode());
        byteBuffer.position(0);
        byteBuffer.limit(packetLength);
    }

    // 应用层透传进入
    public void buildAppExternInAsk(ByteBuffer byteBuffer) {
        // Header-only, opcode 0x206.
        short packetLength = PacketType.kAppExternInAsk.getSize();
        byteBuffer.clear();
        byteBuffer.putShort(packetLength);
        byteBuffer.putShort(PacketType.kAppExternInAsk.getCode());
        byteBuffer.position(0);
        byteBuffer.limit(packetLength);
    }

    // 应用层节目传输开始
    public void buildContentStartAsk(ByteBuffer byteBuffer, short width, short height) {
        // 8 bytes: the header, then width and height as shorts in that order.
        short packetLength = PacketType.kContentStartAsk.getSize();
        byteBuffer.clear();
        byteBuffer.putShort(packetLength);
        byteBuffer.putShort(PacketType.kContentStartAsk.getCode());

        byteBuffer.putShort(width);
        byteBuffer.putShort(height);
        byteBuffer.position(0);
        byteBuffer.limit(packetLength);
    }

    /**
     * 6 bytes: the header plus seqId as one short.
     */
    public void buildContentStartAnswer(ByteBuffer byteBuffer, short seqId) {
        short packetLength = PacketType.kContentStartAnswer.getSize();
        byteBuffer.clear();
        byteBuffer.putShort(packetLength);
        byteBuffer.putShort(PacketType.kContentStartAnswer.getCode());

        byteBuffer.putShort(seqId);
        byteBuffer.position(0);
        byteBuffer.limit(packetLength);
    }

    /**
     * The same 6-byte layout with opcode 0x203.
     */
    public void buildContentDataAnswer(ByteBuffer byteBuffer, short seqId) {
        short packetLength = PacketType.kContentDataAnswer.getSize();
        byteBuffer.clear();
        byteBuffer.putShort(packetLength);
        byteBuffer.putShort(PacketType.kContentDataAnswer.getCode());

        byteBuffer.putShort(seqId);
        byteBuffer.position(0);
        byteBuffer.limit(packetLength);
    }

    /**
     * The same 6-byte layout with opcode 0x204.
     */
    public void buildContentEndAsk(ByteBuffer byteBuffer, short seqId) {
        short packetLength = PacketType.kContentEndAsk.getSize();
        byteBuffer.clear();
        byteBuffer.putShort(packetLength);
        byteBuffer.putShort(PacketType.kContentEndAsk.getCode());

        byteBuffer.putShort(seqId);
        byteBuffer.position(0);
        byteBuffer.limit(packetLength);
    }

    /**
     * The same 6-byte layout with opcode 0x205.
     */
    public void buildContentEndAnswer(ByteBuffer byteBuffer, short seqId) {
        short packetLength = PacketType.kContentEndAnswer.getSize();
        byteBuffer.clear();
        byteBuffer.putShort(packetLength);
        byteBuffer.putShort(PacketType.kContentEndAnswer.getCode());

        byteBuffer.putShort(seqId);

        byteBuffer.position(0);
        byteBuffer.limit(packetLength);
    }

    // 开关屏进入Ask
    public void buildSwitchScreenInAsk(ByteBuffer byteBuffer) {
        // Header-only, opcode 0x7E. FileSender sends it right after version negotiation.
        short packetLength = PacketType.kSwitchScreenInAsk.getSize();
        byteBuffer.clear();
        byteBuffer.putShort(packetLength);
        byteBuffer.putShort(PacketType.kSwitchScreenInAsk.getCode());
        byteBuffer.position(0);
        byteBuffer.limit(packetLength);
    }

    // 开关屏配置文件
    public void buildSwitchScreenFileAsk(ByteBuffer byteBuffer, boolean isLocal) {
        // FileSender passes its upload flag as isLocal, so device-to-local transfers send 0 in
        // byte 4.
        short packetLength = PacketType.kSwitchScreenFileAsk.getSize();
        byteBuffer.clear();
        byteBuffer.putShort(packetLength);
        byteBuffer.putShort(PacketType.kSwitchScreenFileAsk.getCode());
        if (isLocal) {
            byteBuffer.put((byte)0);
        } else {
            byteBuffer.put((byte)1);
        }
        byteBuffer.position(0);
        byteBuffer.limit(packetLength);
    }

}
