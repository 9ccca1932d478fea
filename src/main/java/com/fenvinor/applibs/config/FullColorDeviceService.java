/*
 * Sends configuration and control commands to one full-color display card at the card's IP address
 * on port 9527, and reports outcomes through the caller's Handler. Most operations first call
 * isSupportSdkProtocol, which reads the card's firmware version. They then take one of two paths:
 * an older path built on time sync and XML config files, or a path that builds an Fc*Request
 * carrying the card id and password. Commands the older path cannot carry get an immediate status
 * message from sendStatus, with no network traffic. Remote-key presses reuse one sender held in a
 * field and guarded by the instance lock.
 */
package com.fenvinor.applibs.config;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvinor.applibs.appextern.AppExternSender;
import com.fenvinor.applibs.appextern.DeviceConnection.ConnectionStatus;
import com.fenvinor.applibs.appextern.DeviceConnection.DeviceCommand;
import com.fenvinor.applibs.appextern.FileSender;
import com.fenvinor.applibs.appextern.FileTransferRequest;
import com.fenvinor.applibs.appextern.TimeSyncRequest;
import com.fenvinor.applibs.config.fullcolor.appextern.sdk.FcLightRequest;
import com.fenvinor.applibs.config.fullcolor.appextern.sdk.FcRemoteRequest;
import com.fenvinor.applibs.config.fullcolor.appextern.sdk.FcRestartRequest;
import com.fenvinor.applibs.config.fullcolor.appextern.sdk.FcSwitchRequest;
import com.fenvinor.applibs.config.fullcolor.appextern.sdk.FcTimeRequest;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.LightInfo;
import com.fenvinor.applibs.entity.model.fullcolor.ScreenOnOffInfo;
import com.fenvinor.applibs.entity.model.fullcolor.TimeInfo;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

public class FullColorDeviceService {

    /**
     * Supplies the IP address, card id, screen size and firmware version; its getters are called
     * again on every command, so later changes to the card object affect later commands.
     */
    private FullColorCard card;

    public FullColorDeviceService(FullColorCard card,Context context) {
        this.card = card;
        this.context = context;
    }

    /**
     * Used only to resolve per-card local file paths through FileHelper.
     */
    private Context context;

    /**
     * Remote-control sender kept between key presses; it is only read or changed inside
     * synchronized (this) blocks.
     */
    private AppExternSender request;

    /**
     * A null or empty version counts as supported. Otherwise the first two dot-separated parts are
     * parsed as major and minor, and any part that fails to parse stays 0. For example, "5.2" and
     * "4.9" give false, while "5.3" and "6.0" give true. "6" alone sets major, then throws on
     * arr[1], so it is treated as 6.0 and gives true; "5" becomes 5.0 and gives false.
     */
    public boolean isSupportSdkProtocol() {
        Log.d("FcDeviceService","isSupportSdkProtocol::" + card.getVersion());
        String currentVersion = card.getVersion();
        if(currentVersion == null || currentVersion.length() == 0) {
            return true;
        }

        String[] arr = currentVersion.split("[.]");
        int major = 0;
        int minor = 0;
        try {
            major = Integer.parseInt(arr[0]);
            minor = Integer.parseInt(arr[1]);
        }catch(Exception e) {
            e.printStackTrace();
        }
        // 小于 5 的都不支持，等于 5 的需要 5.3 及以上
        if(major <= 5 && ( major !=5 || minor < 3)) {
            return false;
        }

        return true;
    }

    /**
     * 通过播放的形式展示图片
     */
    public void sendImage(Handler handler,String path,int switchEffect,int playSecond,String password) {
        // The program XML is written into the card's throw directory using the screen's own width
        // and height, and that directory is then transferred, so the write must finish before
        // startFileTransfer.
        int width = card.getSize().getWidth();
        int height = card.getSize().getHeight();
        String cardPath = FileHelper.getThrowPath(context,card.getCardId());
        XmlConfigUtils.writeProgramConfig(cardPath, path, switchEffect, playSecond, width, height);
        AppExternSender screenConfigService = new AppExternSender(handler, DeviceCommand.ThrowImage.ordinal());
        screenConfigService.setAddress(card.getNetParams().getIpAddress(),9527);
        screenConfigService.setAutoClose(false);
        screenConfigService.setPassword(password);
        screenConfigService.startFileTransfer(cardPath, true);
    }

    /**
     * Unlike sendImage, this passes the card id to the sender and hands the file at path together
     * with mapping to startMappedTransfer.
     */
    public void sendParams(Handler handler, int command,String path, HashMap<String,String> mapping,String password) {
        AppExternSender screenConfigService = new AppExternSender(handler,command,this.card.getCardId());
        screenConfigService.setAddress(card.getNetParams().getIpAddress(),9527);
        screenConfigService.setAutoClose(false);
        screenConfigService.setPassword(password);
        screenConfigService.startMappedTransfer(path,mapping);
    }

    /**
     * 发送遥控的按键指令
     */
    public void sendRemoteKey(String key, Handler handler,String password) {
        synchronized (this) {
            // A sender whose status is anything other than appExternSendSuccess is closed and
            // replaced. A successful one is reused for the next key and keeps the handler and
            // password it was first built with.
            if (request != null && request.getStatus() != ConnectionStatus.appExternSendSuccess) {
                request.close();
                request = null;
            }
            if (request == null) {
                request = new AppExternSender(handler, DeviceCommand.RemoteControl.getCode());
                request.setAddress(card.getNetParams().getIpAddress(), 9527);
                request.setAutoClose(true);
                request.setPassword(password);
            }
            // The key goes into a one-element XML document; for example, key "Up" gives <Remote
            // Key="Up"/> after the XML declaration.
            String xmlContent = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<Remote Key=\"" + key + "\"/>";
            ByteBuffer buffer = ByteBuffer.wrap(xmlContent.getBytes());
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            request.startBufferTransfer(buffer, false);
        }

    }

    /**
     * Closes the shared sender but keeps the reference, so the next sendRemoteKey decides from its
     * status whether to reuse or rebuild it.
     */
    public void closeRemote() {
        synchronized (this) {
            if(request != null) {
                request.close();
            }
        }
    }

  /**
     * 设置时间
     */
    public void setTime(TimeInfo info, Handler handler,int msgCode,String password) {
        // On older firmware the time goes through TimeSyncRequest without card id or password; the
        // SDK path passes card id, password and the whole TimeInfo.
        if(!isSupportSdkProtocol()) {
            TimeSyncRequest timeSyncRequest = new TimeSyncRequest(handler,msgCode);
            timeSyncRequest.setAddress(card.getNetParams().getIpAddress(),9527);
            timeSyncRequest.requestSetTime(info.getTime());
        }else{
            FcTimeRequest timeSyncRequest = new FcTimeRequest(handler,msgCode);
            timeSyncRequest.setAddress(card.getNetParams().getIpAddress(),9527);
            timeSyncRequest.setCardId(card.getCardId());
            timeSyncRequest.setPassword(password);
            timeSyncRequest.setTimeInfo(info);
        }
    }

    /**
     * 查询时间
     */
    public void queryTime(Handler handler,int msgCode) {
        // The SDK query carries the card id but, unlike setTime, no password.
        if(!isSupportSdkProtocol()) {
            TimeSyncRequest timeSyncRequest = new TimeSyncRequest(handler,msgCode);
            timeSyncRequest.setAddress(card.getNetParams().getIpAddress(),9527);
            timeSyncRequest.requestGetTime();
        }else{
            FcTimeRequest timeSyncRequest = new FcTimeRequest(handler,msgCode);
            timeSyncRequest.setAddress(card.getNetParams().getIpAddress(),9527);
            timeSyncRequest.setCardId(card.getCardId());
            timeSyncRequest.requestTime();
        }
    }

    /**
     * 设置亮度信息
     */
    public void setLuminance(LightInfo info, Handler handler,int msgCode,String password) {
        // On older firmware the brightness is saved to the card's local Luminance config file, and
        // that path is given to a FileTransferRequest as the file to read; the SDK path passes
        // LightInfo directly.
        if(!isSupportSdkProtocol()) {
            String configPath = FileHelper.getConfigFilePath(context, card, FileHelper.ConfigType.Luminance);
            XmlConfigUtils.saveLightInfo(configPath, info);
            FileTransferRequest requestFile = new FileTransferRequest(handler,msgCode);
            requestFile.setAddress(card.getNetParams().getIpAddress(),9527);
            Log.d("FcDeviceService","setLuminance::" + new File(configPath).getName());
            requestFile.setReadPath(configPath);
        }else{
            FcLightRequest requestFile = new FcLightRequest(handler,msgCode);
            requestFile.setAddress(card.getNetParams().getIpAddress(),9527);
            requestFile.setCardId(card.getCardId());
            requestFile.setPassword(password);
            requestFile.setLightInfo(info);
        }
    }

    /**
     * 查询亮度信息
     */
    public void queryLuminance(Handler queryHandler,int msgCode) {
        if(!isSupportSdkProtocol()) {
            FileTransferRequest requestFile = new FileTransferRequest(queryHandler,msgCode);
            requestFile.setAddress(card.getNetParams().getIpAddress(),9527);
            // The write target is the same Luminance config path that setLuminance saves to and
            // reads from, so both share one local copy per card.
            requestFile.setWritePath(FileHelper.getConfigFilePath(context, card, FileHelper.ConfigType.Luminance));
        } else{
            FcLightRequest requestLight = new FcLightRequest(queryHandler,msgCode);
            requestLight.setAddress(card.getNetParams().getIpAddress(),9527);
            requestLight.setCardId(card.getCardId());
            requestLight.requestLuminance();
        }
    }

    /**
     * 设置开关屏
     */
    public void setSwitchScreen(ScreenOnOffInfo info, Handler handler,int msgCode,String password) {
        if(!isSupportSdkProtocol()) {
            FileSender fileSender = new FileSender(handler, msgCode);
            fileSender.setAddress(card.getNetParams().getIpAddress(), 9527);
            String path = FileHelper.getConfigFilePath(context, card, FileHelper.ConfigType.Switch);
            // The settings are written to the Switch config file before startUpload, since the
            // upload sends that file.
            XmlConfigUtils.saveScreenOnOffInfo(path, info);
            Log.d("FcDeviceService","setSwitchScreen::" + new File(path).getName());
            fileSender.startUpload(path);
        }else{
            FcSwitchRequest fcSwitchRequest = new FcSwitchRequest(handler,msgCode);
            fcSwitchRequest.setAddress(card.getNetParams().getIpAddress(),9527);
            fcSwitchRequest.setCardId(card.getCardId());
            fcSwitchRequest.setPassword(password);
            fcSwitchRequest.setScreenInfo(info);
        }
    }

    public void querySwitchScreen(Handler handler,int msgCode) {
        if(!isSupportSdkProtocol()) {
            FileSender fileSender = new FileSender(handler,msgCode);
            fileSender.setAddress(card.getNetParams().getIpAddress(),9527);
            // The download target is the same Switch config path that setSwitchScreen uploads
            // from.
            fileSender.startDownload(FileHelper.getConfigFilePath(context, card, FileHelper.ConfigType.Switch));
        } else {
            FcSwitchRequest fcSwitchRequest = new FcSwitchRequest(handler,msgCode);
            fcSwitchRequest.setAddress(card.getNetParams().getIpAddress(),9527);
            fcSwitchRequest.setCardId(card.getCardId());
            fcSwitchRequest.requestSwitch();
        }
    }

    /**
     * 发送屏幕的名称
     */
    public void setCardName(String name,Handler handler,int msgCode,String password) {
        // Naming has no older-protocol form, so the handler gets deviceVersionTooOld at once.
        if(!isSupportSdkProtocol()) {
            sendStatus(handler,msgCode,ConnectionStatus.deviceVersionTooOld);
        }else{
            FcRemoteRequest fcRemoteRequest = new FcRemoteRequest(handler,msgCode);
            fcRemoteRequest.setAddress(card.getNetParams().getIpAddress(),9527);
            fcRemoteRequest.setCardId(card.getCardId());
            fcRemoteRequest.setPassword(password);
            fcRemoteRequest.setCardName(name);
        }
    }

    /**
     * 获取命令发送结果
     */
    public void sendResult(Handler handler,int msgCode,String password) {
        if(!isSupportSdkProtocol()) {
            // On older firmware there is no result to fetch, so success is reported at once with
            // no network call.
            sendStatus(handler,msgCode,ConnectionStatus.success);
        }else{
            FcRemoteRequest fcRemoteRequest = new FcRemoteRequest(handler,msgCode);
            fcRemoteRequest.setAddress(card.getNetParams().getIpAddress(),9527);
            fcRemoteRequest.setCardId(card.getCardId());
            fcRemoteRequest.setPassword(password);
            fcRemoteRequest.requestResult();
        }
    }

    /**
     * 设备重启
     */
    public void resetDevice(Handler handler,int msgCode) {
        // Restart also has no older-protocol form and gets deviceVersionTooOld at once.
        if(!isSupportSdkProtocol()) {
            sendStatus(handler,msgCode,ConnectionStatus.deviceVersionTooOld);
        }else{
            FcRestartRequest fcRestartRequest = new FcRestartRequest(handler,msgCode);
            fcRestartRequest.setAddress(card.getNetParams().getIpAddress(),9527);
            fcRestartRequest.setCardId(card.getCardId());
            fcRestartRequest.sendRestart();
        }
    }

    /**
     * Space, total and play state of the card. Neither protocol in this code carries them, so the
     * caller gets deviceVersionTooOld, as for the other commands the file-based path lacks.
     */
    public void requestScreenInfo(Handler handler, int msgCode) {
        sendStatus(handler, msgCode, ConnectionStatus.deviceVersionTooOld);
    }

    /**
     * Posts a reply without network traffic: what is the caller's msgCode, arg1 is the status
     * ordinal, and the data bundle carries cardId. Receivers must therefore decode arg1 by
     * ConnectionStatus ordinal. Message.obtain takes a message from Android's pool.
     */
    private void sendStatus(Handler handler, int msgCode, ConnectionStatus status) {
        Message message = Message.obtain();
        message.what = msgCode;
        message.arg1 = status.ordinal();
        Bundle bundle = new Bundle();
        bundle.putString("cardId",card.getCardId());
        message.setData(bundle);
        handler.sendMessage(message);
    }


}
