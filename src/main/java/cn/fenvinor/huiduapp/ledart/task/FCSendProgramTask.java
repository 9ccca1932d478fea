/*
 * Builds a program file for one card from a Screen, sends it to that card and reports through the
 * given Handler. Call setScreen and setCardId before run, because run reads mScreen and mCardId
 * directly. The Context is held only weakly. run first generates the file with FcSendXmlHelper. It
 * then either passes the file path and file list to FcDeviceService.sendProgram or posts a failure
 * message.
 */
package cn.fenvinor.huiduapp.ledart.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.fenvinor.huiduapp.fullcolor.utils.FcSendXmlHelper;

import com.galtedex.fullcolorprogram.xml.project.Screen;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.transmit.fullColor.FcDeviceService;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 全彩卡发送节目异步任务，生成发送节目文件并发送到卡
 */
public class FCSendProgramTask implements Runnable {
    private WeakReference<Context> mContext;
    private Handler mApiHandler;
    private Screen mScreen;
    private String mCardId;

    public FCSendProgramTask(Context context, Handler apiHandler){
        mContext = new WeakReference<Context>(context);
        mApiHandler = apiHandler;
    }

    public void setScreen(Screen screen){
        this.mScreen = screen;
    }

    public void setCardId(String cardId){
        this.mCardId = cardId;
    }

    @Override
    public void run() {
        Context context = mContext.get();
        //保存节目文件的路径
        String tmpName = FileHelper.getLocalSendFilePath(context, mCardId);
        //生成节目的工具类
        FcSendXmlHelper xmlHelper = new FcSendXmlHelper(context);
        //发送到卡中，而非导出
        xmlHelper.setExportMode(false);
        File tmpFile = xmlHelper.generateXML(mScreen, new File(tmpName), mScreen.getCardModel());
        //传输文件列表
        HashMap<String, String> fileInfo = xmlHelper.getFileInfoList();
        // The error code is read here, before the check below, so the failure message can carry
        // it. It is only sent when the file is missing or empty.
        int errcode = xmlHelper.getErrorCode();
        // 生成节目文件后，发送到卡中
        if (tmpFile != null && tmpFile.length() > 0) {
            // The card registered under mCardId must be a FullColorCard, or this cast throws a
            // ClassCastException.
            FullColorCard card = (FullColorCard)CardManager.getInstance().getCard(mCardId);
            FcDeviceService deviceService = new FcDeviceService(card, context);
            deviceService.sendProgram(mApiHandler,
                    100,
                    tmpFile.getAbsolutePath(),
                    fileInfo);
        }else{
            // A null or zero-length file counts as a failed build. obj carries the card id and
            // arg1 the helper's error code, so the receiver can tell which card failed and why.
            Message msg = Message.obtain();
            msg.what = 15439;
            msg.obj = mCardId;
            msg.arg1 = errcode;
            mApiHandler.sendMessage(msg);
        }
    }
}
