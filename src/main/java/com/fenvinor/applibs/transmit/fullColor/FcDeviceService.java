/*
 * Wraps the network operations for one full-colour card. Most methods create a session object
 * aimed at the card's IP address on port 9527 and start a request, and the result reaches the
 * caller later through the given Handler and message code. The time, luminance and screen on/off
 * calls, and the device-name calls, pick a code path from isSupportSdkProtocol. Older firmware
 * uses the H* sessions, several of which work through per-device config files. Newer firmware uses
 * the Pn* SDK sessions, which take the model objects directly. Remote control is the only path
 * that keeps a session in a field between calls, and it locks on this instance.
 */
package com.fenvinor.applibs.transmit.fullColor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.LightInfo;
import com.fenvinor.applibs.entity.model.fullcolor.ScreenOnOffInfo;
import com.fenvinor.applibs.entity.model.fullcolor.TimeInfo;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HAppExtern;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HDeviceTime;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HLuminance;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HSwitchScreen;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.sdk.PnDeviceTime;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.sdk.PnLuminance;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.sdk.PnSwitchScreen;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.sdk.PnSystemEnv;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;

public class FcDeviceService {

    private static final String TAG = "FcDeviceService";
    /**
     * Supplies the version, screen size, card id and IP address. These are read again on every
     * call, so any change to this object affects the next request.
     */
    private FullColorCard mDevice;
    private Context mContext;
    /**
     * The remote-control session shared across remoteControl calls. It is null until the first key
     * is sent, and null again after a failed send is dropped. finishRemoteControl disconnects it
     * but leaves the field set, so the next remoteControl call decides from its error code whether
     * to replace it.
     */
    private HAppExtern mRemoteSession;

    public FcDeviceService(FullColorCard device, Context context) {
        this.mDevice = device;
        this.mContext = context;
    }

    /**
     * 判断是否支持新SDK协议
     *
     * @return
     */
    public boolean isSupportSdkProtocol() {
        Log.d(TAG, "isSupportSdkProtocol::" + mDevice.getVersion());
        String version = mDevice.getVersion();

        // 没有版本号时按支持处理
        if (null == version || version.length() == 0) {
            return true;
        }

        // The brackets make the dot a literal character, since a bare "." in a regex matches any
        // character.
        String[] numStrings = version.split("[.]");
        int big = 0;
        int small = 0;
        // A version with no dot makes numStrings[1] throw. The catch keeps big and leaves small at
        // 0, so "5" is treated as 5.0. Non-numeric text leaves the unparsed parts at 0.
        try {
            big = Integer.parseInt(numStrings[0]);
            small = Integer.parseInt(numStrings[1]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The threshold is 5.3. For example, "5.3.1" gives 5 and 3, so it is true. "5.2" is false,
        // "6.0" is true and "4.9" is false.
        if (big > 5 || (5 == big && small >= 3)) {
            return true;
        }
        return false;
    }

    /**
     * 抛屏
     *
     * @param handler
     */
    public void throwProgram(Handler handler, String filePath, int typeFile, int holdTime) {
        // 解析节目参数
        int width = mDevice.getSize().getWidth();
        // The card's pixel size goes into the generated config so the content is laid out for this
        // screen.
        int height = mDevice.getSize().getHeight();
        // The config file path is keyed by card id, so each card has its own throw file.
        String throwConfigFile = FileHelper.getThrowPath(mContext, mDevice.getCardId());

        // 保存节目，生成配置文件
        DataUtils.createThrowConfigFile(throwConfigFile, filePath, typeFile, holdTime, width, height);

        // 发送给卡
        HAppExtern throwScreen = new HAppExtern(handler, HTcpClient.ServerType.ThrowImage.ordinal());
        // 设置卡端地址
        throwScreen.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
        // Keep-alive is off, so this is a one-shot connection, unlike the persistent
        // remote-control session.
        throwScreen.setKeepAlive(false);
        // The config file must already be written by the step above, because the session is given
        // only its path.
        throwScreen.SendExternCMD(throwConfigFile, true);
    }

    /**
     * 发送节目
     *
     * @param handler
     * @param msgWhat
     * @param programPack
     * @param files
     */
    public void sendProgram(Handler handler, int msgWhat, String programPack, HashMap<String, String> files) {
        // 发送给卡
        HAppExtern sendProgram = new HAppExtern(handler, msgWhat, mDevice.getCardId());
        // 设置卡端地址
        sendProgram.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
        // This is also a one-shot connection. The session here is built with the card id as well
        // as the handler and message code.
        sendProgram.setKeepAlive(false);
        sendProgram.SendExternCMD(programPack, files);
    }

    /**
     * 遥控
     *
     * @param key
     * @param handler
     */
    public void remoteControl(String key, Handler handler) {
        // Locking on this stops remoteControl and finishRemoteControl from replacing or
        // disconnecting the session while another thread is using it.
        synchronized (this) {

            // 检查现状，复用连接
            if (null != mRemoteSession) {
                // A session whose last result is anything other than appExternSendSuccess is
                // disconnected and dropped, so the block below opens a new one. A session that
                // last succeeded is reused.
                if (mRemoteSession.GetErrorCode() != HTcpClient.HErrorCode.appExternSendSuccess) {
                    mRemoteSession.Disconnect();
                    mRemoteSession = null;
                }
            }
            // 开启一个持久连接
            if (null == mRemoteSession) {
                // The handler is bound only when the session is created. While the session is
                // reused, the handler passed to later calls is ignored.
                mRemoteSession = new HAppExtern(handler, HTcpClient.ServerType.RemoteControl.getIntValue());
                // 设置卡端地址
                mRemoteSession.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
                mRemoteSession.setKeepAlive(true);
            }

            // The key string is placed as-is into the Key attribute of a one-element XML document.
            String xmlTxt = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + "<Remote Key=\"" + key + "\"/>";
            // getBytes() uses the platform default charset, which on Android is UTF-8 and matches
            // the declared encoding.
            byte[] xmlByteArray = xmlTxt.getBytes();
            // 发送
            ByteBuffer cmd1 = ByteBuffer.wrap(xmlByteArray);
            // The byte order only affects multi-byte reads and writes through the buffer. The raw
            // XML bytes stay unchanged.
            cmd1.order(ByteOrder.LITTLE_ENDIAN);

            mRemoteSession.SendExternCMD(cmd1, false);
        }
    }

    /**
     * 结束遥控
     */
    public void finishRemoteControl() {
        synchronized (this) {
            // Disconnecting does not clear the field. remoteControl then sees the old session and
            // checks its error code before reusing it.
            if (null != mRemoteSession) {
                mRemoteSession.Disconnect();
            }
        }
    }

    /**
     * 设置系统时间
     *
     * @param time
     * @param handler
     * @param msgWhat
     */
    public void setDateTime(final TimeInfo time, Handler handler, int msgWhat) {
        // The version is parsed again on each call. The old path sends only time.getTime(), while
        // the SDK path passes the whole TimeInfo.
        if (!isSupportSdkProtocol()) {
            HDeviceTime session = new HDeviceTime(handler, msgWhat);
            // 设置卡端地址
            session.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
            session.SetDeviceTime(time.getTime());

        } else {
            PnDeviceTime session = new PnDeviceTime(handler, msgWhat);
            // 设置卡端地址
            session.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
            session.setTimeInfo(time);
        }

    }

    /**
     * 获取系统时间
     *
     * @param handler
     * @param msgWhat
     */
    public void getDateTime(Handler handler, int msgWhat) {
        if (!isSupportSdkProtocol()) {
            HDeviceTime deviceTime = new HDeviceTime(handler, msgWhat);
            // 设置卡端地址
            deviceTime.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
            deviceTime.GetDeviceTime();
        } else {
            PnDeviceTime session = new PnDeviceTime(handler, msgWhat);
            // 设置卡端地址
            session.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
            session.getTimeInfo();
        }
    }



    /**
     * 设置亮度
     *
     * @param lightInfo
     * @param handler
     * @param msgWhat
     */
    public void setLuminance(final LightInfo lightInfo, Handler handler, int msgWhat) {
        if (!isSupportSdkProtocol()) {
            // On the old protocol, the light settings are first written to this card's luminance
            // config file, and the session is then given that file's path.
            String lightFilePath = FileHelper.getConfigFilePath(mContext, mDevice, FileHelper.ConfigType.Luminance);
            DataUtils.saveLightInfo(lightFilePath, lightInfo);

            HLuminance setLuminance = new HLuminance(handler, msgWhat);
            // 设置卡端地址
            setLuminance.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);

            // The file is read back here only for the debug log.
            String xml = FileHelper.ReadFile(lightFilePath);
            Log.d(TAG, "setLuminance::" + xml);
            setLuminance.SetLuminance(lightFilePath);
        } else {
            PnLuminance session = new PnLuminance(handler, msgWhat);
            // 设置卡端地址
            session.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
            session.setLuminance(lightInfo);
        }

    }

    /**
     * 获取亮度
     *
     * @param handler
     * @param msgWhat
     */
    public void getLuminance(Handler handler, int msgWhat) {
        if (!isSupportSdkProtocol()) {
            HLuminance getLuminance = new HLuminance(handler, msgWhat);
            // 设置卡端地址
            getLuminance.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);

            // This uses the same per-device luminance config path that setLuminance writes, handed
            // to the old-protocol get request.
            String lightFilePath = FileHelper.getConfigFilePath(mContext, mDevice, FileHelper.ConfigType.Luminance);
            getLuminance.GetLuminance(lightFilePath);
        } else {
            PnLuminance session = new PnLuminance(handler, msgWhat);
            // 设置卡端地址
            session.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
            session.getLuminance();
        }

    }

    /**
     * 设置开关屏
     *
     * @param switchInfo
     * @param handler
     * @param msgWhat
     */
    public void setSwitchScreen(final ScreenOnOffInfo switchInfo, Handler handler, int msgWhat) {
        if (!isSupportSdkProtocol()) {
            HSwitchScreen setSwitch = new HSwitchScreen(handler, msgWhat);
            // 设置卡端地址
            setSwitch.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);

            // As with luminance, the switch settings are saved to a per-device config file before
            // its path is passed to the session.
            String switchFilePath = FileHelper.getConfigFilePath(mContext, mDevice, FileHelper.ConfigType.Switch);
            DataUtils.saveSwitchScreen(switchFilePath, switchInfo);

            // The file is read back only to log its content.
            String xml = FileHelper.ReadFile(switchFilePath);
            Log.d(TAG, "setSwitchScreen::" + xml);
            setSwitch.SetSwitchScreen(switchFilePath);
        } else {
            PnSwitchScreen session = new PnSwitchScreen(handler, msgWhat);
            // 设置卡端地址
            session.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
            session.setSwitchScreen(switchInfo);
        }

    }

    /**
     * 获取开关屏
     *
     * @param handler
     * @param msgWhat
     */
    public void getSwitchScreen(Handler handler, int msgWhat) {
        if (!isSupportSdkProtocol()) {
            HSwitchScreen getSwitch = new HSwitchScreen(handler, msgWhat);
            // 设置卡端地址
            getSwitch.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);

            String switchFilePath = FileHelper.getConfigFilePath(mContext, mDevice, FileHelper.ConfigType.Switch);
            getSwitch.GetSwitchScreen(switchFilePath);
        } else {
            PnSwitchScreen session = new PnSwitchScreen(handler, msgWhat);
            // 设置卡端地址
            session.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
            session.getSwitchScreen();
        }

    }

    /**
     * 设置设备名称
     *
     * @param deviceName
     * @param handler
     * @param msgWhat
     */
    public void setDeviceName(String deviceName, Handler handler, int msgWhat) {
        if (!isSupportSdkProtocol()) {
            // 之前设备型号一定固件版本需要升级后可以支持此功能
            Message msg = Message.obtain();
            msg.what = msgWhat;
            msg.arg1 = HTcpClient.HErrorCode.deviceVersionTooOld.ordinal();
            handler.sendMessage(msg);
        } else {
            PnSystemEnv session = new PnSystemEnv(handler, msgWhat);
            // 设置卡端地址
            session.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
            session.setDeviceName(deviceName);
        }
    }

    /**
     * 获取设备名称
     *
     * @param handler
     * @param msgWhat
     */
    public void getDeviceName(Handler handler, int msgWhat) {
        if (!isSupportSdkProtocol()) {
            // 之前设备型号一定固件版本需要升级后可以支持此功能
            Message msg = Message.obtain();
            msg.what = msgWhat;
            msg.arg1 = HTcpClient.HErrorCode.deviceVersionTooOld.ordinal();
            handler.sendMessage(msg);
        } else {
            PnSystemEnv session = new PnSystemEnv(handler, msgWhat);
            // 设置卡端地址
            session.SetDeviceAddress(mDevice.getNetParams().getIpAddress(), 9527);
            session.getDeviceName();
        }
    }
}
