/*
 * Builds small command payloads for one controller card and sends each through a SocketTransmitter
 * created once from the card's IP address, returning its ResultMsg. In every payload, byte 0 holds
 * the payload's own length (2, 3, 7 or 11), and the remaining bytes encode the requested setting.
 * Each method wraps its bytes in a CommandPacket with a command type and passes it to sendCommand.
 */
package com.fenvinor.applibs.transmit;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CountTimeType;
import com.fenvinor.applibs.entity.enumeration.ScreenSwitch;
import com.fenvinor.applibs.entity.model.CardSyncModel;
import com.fenvinor.applibs.entity.model.ResultMsg;

public class CommandSender {

    private SocketTransmitter transport;
    private Card card;

    public CommandSender(Card card) {
        this.card = card;
        this.transport = new SocketTransmitter(card.getNetParams().getIpAddress());
    }

    // 设置电源状态
    public ResultMsg switchScreen(ScreenSwitch screen){
        // Byte 1 is 3 for ScreenSwitch.ON and 2 for any other value.
        byte[] data = new byte[2];
        data[0] = 2;
        data[1] = (screen == ScreenSwitch.ON) ? (byte)3 : (byte)2;

        CommandPacket c = new CommandPacket(CommandType.REBOOT, data);
        return transport.sendCommand(c);
    }

    // 切换当前播放的节目ID
    public ResultMsg switchProgram(int index){
        byte[] data = new byte[3];
        data[0] = 0x0003;
        // The index is split into two bytes by CardSyncModel.intTo2Bytes and copied in the order
        // that helper returns them.
        byte[] b5 = CardSyncModel.intTo2Bytes(index);
        data[1] = b5[0];
        data[2] = b5[1];
        CommandPacket c = new CommandPacket(CommandType.CHANGE_PROGRAM_INDEX, data);
        return transport.sendCommand(c);
    }

    public ResultMsg setPlayMode(int mode){
        byte[] data = new byte[7];
        data[0] = 0x0007;
        // Button settings come from the card's stored screen parameters and are cast to byte,
        // keeping only the low 8 bits (e.g. 300 becomes 44); byte 6 is always 0.
        data[1] = (byte) this.card.getScreenParams().getButton1();
        data[2] = (byte) this.card.getScreenParams().getButton2();
        data[3] = (byte) this.card.getScreenParams().getButton3();
        data[4] = (byte) this.card.getScreenParams().getButton4();
        data[5] = (byte) mode;
        data[6] = 0;

        CommandPacket c = new CommandPacket(CommandType.SET_PLAY_MODE, data);
        return transport.sendCommand(c);
    }

    public ResultMsg controlCountTime(CountTimeType countTimeType){
        byte[] data = new byte[11];
        data[0] = 0x000B;
        // A constant not matched below leaves byte 1 at 0, the same code that COUNT_ADD sends.
        switch (countTimeType) {
            case COUNT_ADD:
                data[1] = 0;
                break;
            case COUNT_SUBTRACT:
                data[1] = 1;
                break;
            case COUNT_RESET:
                data[1] = 6;
                break;
            case TIME_START:
                data[1] = 3;
                break;
            case TIME_STOP:
                data[1] = 4;
                break;
            case TIME_RESET:
                data[1] = 5;
                break;
            default:
                break;
        }
        // Bytes 2 to 10 all end up zero; byte 9 is never assigned and keeps the zero that a new
        // Java array starts with.
        for(int i = 2; i <= 8; i++){
            data[i] = 0;
        }
        data[10] = 0;

        CommandPacket c = new CommandPacket(CommandType.COUNTING_TIMING, data);
        return transport.sendCommand(c);
    }
}
