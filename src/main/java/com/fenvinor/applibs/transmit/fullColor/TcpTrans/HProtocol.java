/*
 * Builds the outgoing packets of a TCP device protocol into a ByteBuffer the caller supplies: each
 * packet is a 2-byte total length, a 2-byte command code, then a payload specific to the command.
 * HProtocolCMD maps each command to its code and to the fixed packet length for it. Every Fill
 * method reads that length, clears the buffer, writes header and payload, then sets position 0 and
 * limit to that length, so the buffer holds exactly one packet ready to be read out. GetCMD maps a
 * received code back to a command. The class keeps no per-packet state; one shared instance comes
 * from GetInstance, and each Fill call overwrites the caller's buffer.
 */
package com.fenvinor.applibs.transmit.fullColor.TcpTrans;

import java.nio.ByteBuffer;

// Tcp Packet : Len(2 byte) + CMD(2 byte) + Data
public class HProtocol
{
    /**
     * Version numbers pack the major number into the top byte and the minor number into the low
     * byte: V1_0 is 16777216 (0x01000000) and V1_2 is 16777218 (0x01000002).
     */
    public final static int PROTOCOL_VERSION_V1_0 = (1 << 24);
    public final static int PROTOCOL_VERSION_V1_2 = (1 << 24) + 2;
    public final static int PROTOCOL_VERSION_V1_3 = (1 << 24) + 3;

    /**
     * Each constant pairs a 16-bit command code with the packet length for that command, counted
     * from the start of the length field. A bare header command is therefore 4 bytes, and
     * kVersionAsk, with a 4-byte int payload, is 8.
     */
    public enum HProtocolCMD {
        /**
         * Fallback that GetCMD returns for codes matching no other entry; its code 0xFFFF reads as
         * -1 in a short.
         */
        kUnknow(              (short)(0xFFFF), (short)(2 + 2)),

        kVersionAsk(            (short)(11), (short)(2 + 2 + 4)),
        kVersionAnswer(         (short)(12), (short)(2 + 2 + 4)),

        /* update asking*/
        kUpdateProjectAsk(        (short)(13), (short)(2 + 2)),
        kUpdateProjectAnswer(     (short)(14), (short)(2 + 2 + 4)),

        kFreeSpaceSizeAsk(        (short)(15), (short)(2 + 2 + 8)),
        kFreeSpaceSizeAnswer(     (short)(16), (short)(2 + 2 + 4)),
  
        kFileListAsk(             (short)(17), (short)(2 + 2)),
        kFileListAnswer(          (short)(18), (short)(2 + 2 + 1)),
  
        kImcompleteFileAsk(       (short)(19), (short)(2 + 2)),
        kImcompleteFileAnswer(    (short)(20), (short)(2 + 2 + 9)),

        kRemoveFileListAsk(       (short)(21), (short)(2 + 2 + 4)),
        kRemoveFileListAnswer(    (short)(22), (short)(2 + 2 + 4)),
  
        kOpenFileAsk(             (short)(23), (short)(2 + 2)),
        kOpenFileAnswer(          (short)(24), (short)(2 + 2 + 4)),
  
        kFileContentAsk(          (short)(25), (short)(2 + 2)),
        kFileContentAnswer(       (short)(26), (short)(2 + 2 + 4)),

        kCloseFileAsk(            (short)(27), (short)(2 + 2)),
        kCloseFileAnswer(         (short)(28), (short)(2 + 2 + 4)),

        kTransEndAsk(             (short)(29), (short)(2 + 2)),
        kRecvEndAnswer(           (short)(30), (short)(2 + 2)),

        kUpdateProjectQuit(       (short)(31), (short)(2 + 2)),
        kProjectQuitAnswer(       (short)(32), (short)(2 + 2)),

        kLightSetInAsk(           (short)(47), (short)(2 + 2)),
        kLightSetInAnswer(        (short)(48), (short)(2 + 2 + 4)),
        kLightSetOutAsk(          (short)(49), (short)(2 + 2)),
        kLightSetOutAnswer(       (short)(50), (short)(2 + 2 + 4)),
        kLightFileAsk(	          (short)(51), (short)(2 + 2 + 1)),
        kLightFileAnswer(         (short)(52), (short)(2 + 2 + 4)),
        
        kTimeSetInAsk(            (short)(53), (short)(2 + 2)),
        kTimeSetInAnswer(         (short)(54), (short)(2 + 2 + 4)),
        kTimeSetOutAsk(           (short)(55), (short)(2 + 2)),
        kTimeSetOutAnswer(	      (short)(56), (short)(2 + 2 + 4)),
  
        kSetTimeAsk(	          (short)(57), (short)(2 + 2 + 8)),
        kSetTimeAnswer(	          (short)(58), (short)(2 + 2 + 4)),
        kGetTimeAsk(              (short)(59), (short)(2 + 2)),
        kGetTimeAnswer(           (short)(60), (short)(2 + 2 + 8)),
  
        
        kTcpHeartbeatPacketAsk(   (short)(95), (short)(2+2)),
        kTcpHeartbeatPacketAnswer((short)(96), (short)(2 + 2)),

        
        kDeviceRebootInAsk(       (short)(104), (short)(2 + 2)),
        kDeviceRebootInAnswer(    (short)(105), (short)(2 + 2 + 4)),
        kRebootBackAsk(           (short)(106), (short)(2 + 2)),
        kRebootBackAnswer(        (short)(107), (short)(2 + 2 + 21)),
        /**
         * The 21 payload bytes match what FillRebootSetAsk writes field by field.
         */
        kRebootSetAsk(            (short)(108), (short)(2 + 2 + 21)),
        kRebootSetAnswer(         (short)(109), (short)(2 + 2 + 4)),

        
        kSwitchScreenInAsk(       (short)(126), (short)(2 + 2)),
        kSwitchScreenInAnswer(    (short)(127), (short)(2 + 2 + 4)),
        kSwitchScreenOutAsk(      (short)(128), (short)(2 + 2)),
        kSwitchScreenOutAnswer(   (short)(129), (short)(2 + 2 + 4)),
        kSwitchScreenFileAsk(	  (short)(130), (short)(2 + 2 + 1)),
        kSwitchScreenFileAnswer(  (short)(131), (short)(2 + 2 + 4)),
        
        /**
         * Carries a 2-byte inner command code and a 2-byte length after the header, 8 bytes in
         * all, as FillContentStartAsk writes them.
         */
        kContentStartAsk(	      (short)(512), (short)(2 + 2 + 2 + 2)),
        kContentStartAnswer(	  (short)(513), (short)(2 + 2 + 2)),
        kContentDataAsk(		  (short)(514), (short)(2 + 2 + 2)),
        kContentDataAnswer(	      (short)(515), (short)(2 + 2 + 2)),
        kContentEndAsk(	          (short)(516), (short)(2 + 2 + 2)),
        kContentEndAnswer(	      (short)(517), (short)(2 + 2 + 2)),

        kAppExternInAsk(          (short)(518), (short)(2 + 2)),
        kAppExternInAnswer(       (short)(519), (short)(2 + 2 + 4)),
        kAppExternOutAsk(         (short)(520), (short)(2 + 2)),
        kAppExternOutAnswer(      (short)(521), (short)(2 + 2 + 4)),

        kTcpTransInAsk(           (short)(768), (short)(2 + 2)),
        kTcpTransInAnswer(        (short)(769), (short)(2 + 2 + 4)),
        ;
        
        
        /**
         * Both defaults are replaced by the constructor arguments for every constant.
         */
        private short value_ = (short)0xFFFF;
        private short cmdLen_ = (short)(2 + 2);

        private HProtocolCMD(short value, short cmdLen)
        {
            value_ = value;
            cmdLen_ = cmdLen;
        }    
        
        public short GetValue()
        {
            return value_;
        }
        
        /**
         * Returns the full packet length with the header included, not just the payload length;
         * the Fill methods write it as the length field and also use it as the buffer limit.
         */
        public short GetLenght()
        {
            return cmdLen_;
        }
        
        /**
         * Linear scan over values() in declaration order, so the first entry with a matching code
         * wins. A code not listed yields kUnknow rather than null: GetCMD((short)12) gives
         * kVersionAnswer, and GetCMD((short)1000) gives kUnknow.
         */
        public static HProtocolCMD GetCMD(short cmd)
        {
            for (HProtocolCMD tmpCmd : HProtocolCMD.values()) {
                if (tmpCmd.value_ == cmd) {
                    return tmpCmd;
                }
            }
            return kUnknow;
        }
       
    };
    
    /**
     * Creates the single instance lazily. The unsynchronized null check skips locking once the
     * instance exists, and the second check inside the class lock keeps two threads that both
     * passed the first check from each creating one.
     */
    public static HProtocol GetInstance()
    {
        if(instance_ == null){
            synchronized (HProtocol.class){
                if (instance_ == null) {
                    instance_ = new HProtocol();
                }
            }
        }
        return instance_;
    }
    
    ///////////////
    // request
    ///////////////
        
    public void FillVersionAsk(ByteBuffer pkt)
    {
        // For fixed-length packets the length comes from the enum table rather than from counting
        // written bytes, so the header field and the limit always agree with the table.
        int unlen = HProtocolCMD.kVersionAsk.GetLenght();

        // clear() sets position to 0 and limit to capacity, so the packet overwrites the buffer
        // from the start. The buffer needs at least 8 bytes of capacity here, or a put throws
        // BufferOverflowException.
        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kVersionAsk.GetValue() );
        // Always sends V1_2 (16777218) as the 4-byte payload, in the buffer's byte order like
        // every other field.
        pkt.putInt(PROTOCOL_VERSION_V1_2);

        // Rewinding to 0 and limiting to the packet length leaves exactly the bytes to send
        // between position and limit. Here this matches flip(), since position equals unlen after
        // the puts.
        pkt.position(0);
        pkt.limit(unlen);
    }

    public void FillUpdateProjectAsk(ByteBuffer pkt)
    {
        int unlen = HProtocolCMD.kUpdateProjectAsk.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kUpdateProjectAsk.GetValue() );

        pkt.position(0);
        pkt.limit(unlen);
    }

    /**
     * 12-byte packet: the 4-byte header plus zoneSize as an 8-byte long.
     */
    public void FillFreeSpaceSizeAsk(ByteBuffer pkt, long zoneSize)
    {
        int unlen = HProtocolCMD.kFreeSpaceSizeAsk.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kFreeSpaceSizeAsk.GetValue() );
        pkt.putLong( zoneSize );

        pkt.position(0);
        pkt.limit(unlen);
    }

    public void FillFileListAsk(ByteBuffer pkt)
    {
        int unlen = HProtocolCMD.kFileListAsk.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kFileListAsk.GetValue() );

        pkt.position(0);
        pkt.limit(unlen);
    }

    public void FillImcompleteFileAsk(ByteBuffer pkt)
    {
        int unlen = HProtocolCMD.kImcompleteFileAsk.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kImcompleteFileAsk.GetValue() );

        pkt.position(0);
        pkt.limit(unlen);
    }


    /**
     * getBytes() uses the platform default charset, so the encoded byte count, not the string
     * length, sets the packet size.
     */
    public void FillOpenFileAsk(ByteBuffer pkt, String filename)
    {
        // the name is sent as its encoded bytes followed by a terminating 0
        byte[] nameBytes = filename.getBytes();
        // Length is the header plus the name bytes plus one terminator byte: "a.txt" gives 4 + 5 +
        // 1 = 10, with the 0 at index 9. The short cast wraps for totals above 32767.
        int unlen = HProtocolCMD.kOpenFileAsk.GetLenght()
                + nameBytes.length + 1;

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kOpenFileAsk.GetValue() );
        // Copies straight into the backing array at index 4 and bypasses the buffer's position.
        // The buffer must therefore be array-backed, writable and start at array offset 0, with
        // room for unlen bytes, or array() or arraycopy throws.
        System.arraycopy(nameBytes, 0, pkt.array(), HProtocolCMD.kOpenFileAsk.GetLenght(), nameBytes.length);
        // Index unlen - 1 is the byte directly after the copied name.
        pkt.array()[unlen - 1] = 0;


        pkt.position(0);
        pkt.limit(unlen);
    }

    public void FillCloseFileAsk(ByteBuffer pkt)
    {
        int unlen = HProtocolCMD.kCloseFileAsk.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kCloseFileAsk.GetValue() );

        pkt.position(0);
        pkt.limit(unlen);
    }

    public void FillTransEndAsk(ByteBuffer pkt)
    {
        int unlen = HProtocolCMD.kTransEndAsk.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kTransEndAsk.GetValue() );

        pkt.position(0);
        pkt.limit(unlen);
    }

    public void FillUpdateProjectQuit(ByteBuffer pkt)
    {
        int unlen = HProtocolCMD.kUpdateProjectQuit.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kUpdateProjectQuit.GetValue() );

        pkt.position(0);
        pkt.limit(unlen);
    }

    public void FillLightSetInAsk(ByteBuffer pkt)
    {
        int unlen = HProtocolCMD.kLightSetInAsk.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kLightSetInAsk.GetValue() );

        pkt.position(0);
        pkt.limit(unlen);
    }

    public void FillLightFileAsk(ByteBuffer pkt, boolean getFlag)
    {
        int unlen = HProtocolCMD.kLightFileAsk.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kLightFileAsk.GetValue() );

        // The flag is inverted on the wire: getFlag true sends 0 and false sends 1, giving a
        // 5-byte packet.
        if ( getFlag ) {
            pkt.put( (byte)0 );
        }
        else {
            pkt.put( (byte)1 );
        }

        pkt.position(0);
        pkt.limit(unlen);
    }

    /**
     * Sends a fixed 8-byte packet whose 4-byte payload is always 0.
     */
    public void FillFileContentAnswer(ByteBuffer pkt)
    {
        int unlen = HProtocolCMD.kFileContentAnswer.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kFileContentAnswer.GetValue() );
        pkt.putInt( 0 );

        pkt.position(0);
        pkt.limit(unlen);
    }

    public void FillTcpTransInAsk(ByteBuffer pkt)
    {
        int unlen = HProtocolCMD.kTcpTransInAsk.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kTcpTransInAsk.GetValue() );

        pkt.position(0);
        pkt.limit(unlen);
    }

    public void FillTimeSetInAsk(ByteBuffer pkt)
    {
        int unlen = HProtocolCMD.kTimeSetInAsk.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kTimeSetInAsk.GetValue() );

        pkt.position(0);
        pkt.limit(unlen);
    }
    
    public void FillGetTimeAsk(ByteBuffer pkt)
    {
        int unlen = HProtocolCMD.kGetTimeAsk.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kGetTimeAsk.GetValue() );

        pkt.position(0);
        pkt.limit(unlen);
    }
    
    /**
     * devTime goes out unchanged as 8 bytes, 12 bytes in total; the method neither converts nor
     * checks its unit.
     */
    public void FillSetTimeAsk(ByteBuffer pkt, long devTime)
    {
        int unlen = HProtocolCMD.kSetTimeAsk.GetLenght();
        
        pkt.clear();
        pkt.putShort((short)unlen);
        pkt.putShort(HProtocolCMD.kSetTimeAsk.GetValue());
        pkt.putLong(devTime);

        pkt.position(0);
        pkt.limit(unlen);
    }


    /**
     * The heartbeat is a bare 4-byte header with no payload.
     */
    public void FillHeartBeat(ByteBuffer pkt)
    {
        int unlen = HProtocolCMD.kTcpHeartbeatPacketAsk.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kTcpHeartbeatPacketAsk.GetValue() );

        pkt.position(0);
        pkt.limit(unlen);
    }


    public void FillDeviceRebootInAsk(ByteBuffer pkt)
    {
        int unlen = HProtocolCMD.kDeviceRebootInAsk.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kDeviceRebootInAsk.GetValue() );

        pkt.position(0);
        pkt.limit(unlen);
    }

    public void FillRebootBackAsk(ByteBuffer pkt)
    {
        int unlen = HProtocolCMD.kRebootBackAsk.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kRebootBackAsk.GetValue() );

        pkt.position(0);
        pkt.limit(unlen);
    }

    /**
     * The limit comes from the table, not from the bytes written, so the put widths below must
     * keep summing to 21.
     */
    public void FillRebootSetAsk(ByteBuffer pkt, HDeviceRebootNet.HRebootSession session)
    {
        int unlen = HProtocolCMD.kRebootSetAsk.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kRebootSetAsk.GetValue() );

        // Widths follow the put calls: one byte, two shorts, four bytes and three ints give
        // 1+2+2+1+1+1+1+4+4+4 = 21. Changing any call's width means changing kRebootSetAsk's
        // length to match.
        pkt.put( session.reboot) ;
        pkt.putShort( session.timeZoneIndex );
        pkt.putShort( session.timeZoneCorrection );
        pkt.put( session.hour );
        pkt.put( session.minute );
        pkt.put( session.second );
        pkt.put( session.ms);
        pkt.putInt( session.ployIndex );
        pkt.putInt( session.delayDay );
        pkt.putInt( session.weekFlag );

        pkt.position(0);
        pkt.limit(unlen);
    }


    /////////////////////////////////////////
    // transmit content data
    /////////////////////////////////////////
    public void FillAppExternInAsk(ByteBuffer pkt)
    {
        // Bare 4-byte header. As in the other Fill methods without a payload, bytes from earlier
        // packets may remain past the limit but are never part of the packet.
        int unlen = HProtocolCMD.kAppExternInAsk.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kAppExternInAsk.GetValue() );

        pkt.position(0);
        pkt.limit(unlen);
    }

    /**
     * inCMD and cmdLen are written as given, with no check against the command table; the packet
     * is 8 bytes.
     */
    public void FillContentStartAsk(ByteBuffer pkt, short inCMD, short cmdLen)
    {
        int unlen = HProtocolCMD.kContentStartAsk.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kContentStartAsk.GetValue() );

        pkt.putShort( inCMD );
        pkt.putShort( cmdLen );

        pkt.position(0);
        pkt.limit(unlen);
    }

    /**
     * Echoes inCMD back in a 6-byte packet. FillContentDataAnswer, FillContentEndAsk and
     * FillContentEndAnswer use the same 6-byte shape with their own codes.
     */
    public void FillContentStartAnswer(ByteBuffer pkt, short inCMD)
    {
        int unlen = HProtocolCMD.kContentStartAnswer.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kContentStartAnswer.GetValue() );

        pkt.putShort( inCMD );

        pkt.position(0);
        pkt.limit(unlen);
    }

    public void FillContentDataAnswer(ByteBuffer pkt, short inCMD)
    {
        int unlen = HProtocolCMD.kContentDataAnswer.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kContentDataAnswer.GetValue() );

        pkt.putShort( inCMD );

        pkt.position(0);
        pkt.limit(unlen);
    }

    public void FillContentEndAsk(ByteBuffer pkt, short inCMD)
    {
        int unlen = HProtocolCMD.kContentEndAsk.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kContentEndAsk.GetValue() );

        pkt.putShort( inCMD );

        pkt.position(0);
        pkt.limit(unlen);
    }

    public void FillContentEndAnswer(ByteBuffer pkt, short inCMD)
    {
        int unlen = HProtocolCMD.kContentEndAnswer.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kContentEndAnswer.GetValue() );

        pkt.putShort( inCMD );

        pkt.position(0);
        pkt.limit(unlen);
    }

    public void FillSwitchScreenInAsk(ByteBuffer pkt)
    {
        int unlen = HProtocolCMD.kSwitchScreenInAsk.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kSwitchScreenInAsk.GetValue() );

        pkt.position(0);
        pkt.limit(unlen);
    }

    /**
     * Same inverted flag encoding as FillLightFileAsk: true sends 0 and false sends 1.
     */
    public void FillSwitchScreenFileAsk(ByteBuffer pkt, boolean getFlag)
    {
        int unlen = HProtocolCMD.kSwitchScreenFileAsk.GetLenght();

        pkt.clear();
        pkt.putShort( (short)unlen );
        pkt.putShort( HProtocolCMD.kSwitchScreenFileAsk.GetValue() );

        if (true == getFlag) {
            pkt.put((byte) 0);
        }
        else {
            pkt.put((byte) 1);
        }

        pkt.position(0);
        pkt.limit(unlen);
    }

   
    /**
     * Private, so GetInstance is the only way to obtain an instance.
     */
    private HProtocol()
    {
        
    }
    
    /**
     * Once GetInstance sets it, all callers share it, and nothing resets it.
     */
    private static HProtocol instance_ = null;
    
};
