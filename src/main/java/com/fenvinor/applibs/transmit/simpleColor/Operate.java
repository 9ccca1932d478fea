/*
 * Models one command exchanged with a card. Each instance supplies the outgoing Packet through
 * getPacket, and replies are decoded either by parseReply (the base returns null) or by
 * parseReplyModel, which picks a decoder from the reply's command. The static factories return
 * anonymous subclasses: one encodes a clock value into a SET_TIME packet, and two copy
 * caller-supplied bytes into a buffer of a given size.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.service.IParams;

import java.nio.ByteBuffer;
import java.util.Calendar;

public abstract class Operate {
    public abstract Packet getPacket();

    public IParams parseReply(final Reply reply) {
        return null;
    }

    public CardSyncModel parseReplyModel(final Reply reply) {
        CardSyncModel model = null;
        // Only GET_PARAMETERS and GET_SCREEN_PARAMETER replies produce a model; every other
        // command leaves the result null.
        if(reply.getCommand() == Command.SET_TIME_SWITCH){

        }else if(reply.getCommand() == Command.GET_PARAMETERS){
            final ByteBuffer buffer = reply.getMessage();
            model = reply.getReplyMessage(buffer);
        }else if(Command.GET_SCREEN_PARAMETER== reply.getCommand()){
            final ByteBuffer buffer = reply.getMessage();
            model = reply.getReplyScreenMessage(buffer);
        }
        return model;
    }

    public static Operate create(final Calendar calendar) {
        return new Operate() {
            @Override
            public Packet getPacket() {
                // Milliseconds become whole seconds, and the cast to int keeps only the low 32
                // bits.
                final long second = DateUtils.toMillis(calendar) / 1000;
                // Layout is 1 + 4 + 1 + 4 + 4 = 14 bytes: a lead byte, the seconds (big-endian,
                // ByteBuffer's default order), a zero byte, then two zero ints.
                final ByteBuffer buffer = ByteBuffer.allocate(14);
                buffer.put((byte) 0x0e);
                buffer.putInt((int) second);
                buffer.put((byte) 0x00);
                buffer.putInt(0);
                buffer.putInt(0);

                return new Packet(Command.SET_TIME, buffer);
            }
        };
    }

    public static Operate createCommand(final Command command,final byte[] commandContent,final int byteLength) {
        return new Operate() {
            @Override
            public Packet getPacket() {
                // Content longer than byteLength makes put throw BufferOverflowException; shorter
                // content leaves the trailing bytes zero.
                final ByteBuffer buffer = ByteBuffer.allocate(byteLength);
                for (int i=0;i<commandContent.length;i++) {
                    buffer.put(commandContent[i]);
                }
                return new Packet(command, buffer);
            }
        };
    }

    /**
     * Same as the overload above, with the command fixed to GET_PARAMETERS.
     */
    public static Operate createCommand(final byte[] commandContent,final int byteLength) {
        return new Operate() {
            @Override
            public Packet getPacket() {
                final ByteBuffer buffer = ByteBuffer.allocate(byteLength);
                for (int i=0;i<commandContent.length;i++) {
                    buffer.put(commandContent[i]);
                }
                return new Packet(Command.GET_PARAMETERS, buffer);
            }
        };
    }
}
