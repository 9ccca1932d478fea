/*
 * Routes program sends for a card. Single-card and list sends go to the program task fetched from
 * ServiceManager when the service is built. The two full-color sends instead open an HAppExtern
 * connection to the card's IP address on port 9527 and pass it a file path. One of them first
 * writes a config file sized to the screen.
 */
package com.fenvinor.applibs.service.imp;

import android.content.Context;
import android.os.Handler;

import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.transmit.fullColor.DataUtils;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.ScreenRotate;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.service.IPrograms;
import com.fenvinor.applibs.service.ServiceManager;
import com.fenvinor.applibs.service.task.IProgramTask;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HAppExtern;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;

import java.util.HashMap;
import java.util.List;

public class ProgramService implements IPrograms {
    private IProgramTask task;
    /**
     * The task is fetched once here, so every sendProgram call on this instance goes to the same
     * task.
     */
    public ProgramService() {
        task = ServiceManager.getInstance().GetProgramTask();
    }
    /**
     * Send a program through the program task.
     * <p>
     * @param program program to send
     * @param handler work thread find the message of this handler and processing
     */
    public void sendProgram(Card program, Handler handler,String path){
        task.sendProgram(program, handler, path);

    }

    public void sendProgram(List<Card> program, Handler handler,String path){
        task.sendProgram(program, handler, path);

    }

    public ResultMsg saveProgram(String text){
        return null;
    }

    /**
     * send throw file
     * @param context
     * @param card
     * @param path
     * @param commandType
     * @param holdTime
     * @param handler
     * @param fileType
     */
    @Override
    public void sendFCProgram(Context context, Card card, String path, int commandType, int holdTime,Handler handler,int fileType) {
        String filePath = FileHelper.getThrowPath(context, card.getCardId());
        String rootPath = FileHelper.getThrowRootPath(context, card.getCardId());
        // Width and height are swapped for 90 and 270 degree rotations. A 128x64 card rotated 90
        // degrees writes a config with 64 as the first dimension and 128 as the second.
        int windType = card.getSize().getWidth();
        int lenght = card.getSize().getHeight();
        if(card.getScreenRotate() == ScreenRotate.k90_RT  || card.getScreenRotate() == ScreenRotate.k270_RT){
            windType = card.getSize().getHeight();
            lenght = card.getSize().getWidth();
        }
        DataUtils.createThrowConfigFile(filePath, path, fileType, holdTime, windType, lenght);
        // The path sent is the config file just written by createThrowConfigFile, so that file
        // must be created before SendExternCMD runs.
        HAppExtern connect = new HAppExtern(handler, HTcpClient.getServerTypeValue(HTcpClient.ServerType.ThrowImage));
        connect.SetDeviceAddress(card.getNetParams().getIpAddress(), 9527);
        connect.SendExternCMD(filePath,true);
    }

    @Override
    public void sendFCProgramFile(Card program, String filePath, int cmdType, Handler mHandler,HashMap<String, String> parms) {

        // Unlike sendFCProgram, this connection uses the AppExtern server type and carries the
        // card ID. It sends the caller's file with the extra parameter map instead of a generated
        // config.
        HAppExtern connect = new HAppExtern(mHandler, HTcpClient.getServerTypeValue(HTcpClient.ServerType.AppExtern), program.getCardId());
        connect.SetDeviceAddress(program.getNetParams().getIpAddress(), 9527);
        connect.SendExternCMD(filePath,parms);
    }

}
