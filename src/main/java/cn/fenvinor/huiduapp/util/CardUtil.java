/*
 * Turns card settings and transmission result codes into user-facing text. Enum values of a
 * simple-colour card become string resource IDs. HTcpClient error codes become messages that are
 * either returned or shown as a Toast. The error path runs getErrorMessage or showErrogMesssage,
 * which first check the card firmware with isBelowLeastVersion. They then route processExecp to
 * getProtocalProcessError and most other codes to GetShowResult.getFCShowResult, putting a
 * low-version note in front when isProgram is true. The class also localizes the built-in virtual
 * device name and checks Wi-Fi and card online state before network work.
 */
package cn.fenvinor.huiduapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;

public class CardUtil {
    /**
     * Three outcomes a pre-network check can reach: Wi-Fi down, card offline, or ready.
     */
    public static enum CardNetStatus {
        WifiNotConneted, DeviceNotOnline, Normal
    }
    private final static String virtualDeviceName="虚拟设备";
    /**
     * Returns a string resource ID, not text, so callers still resolve it with getString. It
     * returns -1 when the mode matches no case, and a null mode throws NullPointerException from
     * the switch.
     */
    public static int getLoadColor(SimpleColorCard.ColorMode color) {
        int colorResId=-1;
        switch (color) {
            //单色
            case SINGLE:
                colorResId = R.string.single_color;
                break;
            //双色
            case DOUBLE:
                colorResId = R.string.dual_color;
                break;
            //三色
            case RGB:
                colorResId = R.string.three_color;
                break;
        }
        return colorResId;
    }

    /**
     * The resources are offset by one from the bit depth: OneBit gives hardware_layout_Grad0 and
     * EightBit gives hardware_layout_Grad7. Any other value gives -1.
     */
    public static int getLoadGray(SimpleColorCard.GrayMode gray) {
        int grayResId=-1;
        switch (gray) {
            case OneBit:
                grayResId = R.string.hardware_layout_Grad0;
                break;
            case TwoBit:
                grayResId = R.string.hardware_layout_Grad1;
                break;
            case ThreeBit:
                grayResId = R.string.hardware_layout_Grad2;
                break;
            case FourBit:
                grayResId = R.string.hardware_layout_Grad3;
                break;
            case FiveBit:
                grayResId = R.string.hardware_layout_Grad4;
                break;
            case SixBit:
                grayResId = R.string.hardware_layout_Grad5;
                break;
            case SevenBit:
                grayResId = R.string.hardware_layout_Grad6;
                break;
            case EightBit:
                grayResId = R.string.hardware_layout_Grad7;
                break;

        }
        return grayResId;
    }
   /**
    * Returns the processExecp status text only when the card is full-colour and the code is
    * processExecp. Otherwise it returns an empty string, which later length checks treat as
    * nothing to show.
    */
   private static String getProtocalProcessError(Context context, HTcpClient.HErrorCode resultCode,FullColorCard mDevice)
    {
        String errorMeasage="";
        if(CardType.FULL_COLOR== mDevice.getType()&&HTcpClient.HErrorCode.processExecp==resultCode)
        {
            errorMeasage= context.getString(R.string.status_processExecp);
        }
        return errorMeasage;
    }
    // Firmware versions below 3.5.7 are treated as too old
    private static boolean isBelowLeastVersion(FullColorCard card)
    {
        boolean isBelowLeastVersion=false;
        // Missing parts count as 0, and a part that is not an integer makes parseInt throw
        // NumberFormatException. Traces: "3.5.6" gives 3,5,6 and returns true; "3.10" gives 3,10,0
        // and returns false because 10 exceeds 5; "4.0" returns false; "3" gives 3,0,0 and returns
        // true.
        String[] versionarr= card.getVersion().split("\\.");
        int aa=0;
        if(versionarr.length>=1)
        {
            aa=Integer.parseInt(versionarr[0]);
        }
        int bb=0;
        if(versionarr.length>=2)
        {
            bb=Integer.parseInt(versionarr[1]);
        }
        int cc=0;
        if(versionarr.length>=3)
        {
            cc= Integer.parseInt(versionarr[2]);
        }
        if(aa<3)
        {
            return true;
        }
        if(3==aa)
        {
            if(5>bb)
            {
                return true;
            }
            else if(5==bb)
            {
                if(7>cc)
                {
                    return true;
                }
            }
        }
        return isBelowLeastVersion;
    }
    /**
     * With isProgram set and old firmware, the low-version note leads the message, followed by a
     * space, so an empty error still yields the note plus a trailing space. For disconnectError
     * the code lookup is skipped and only the note is returned, which is empty for current
     * firmware or when isProgram is false.
     */
    public static String getErrorMessage( HTcpClient.HErrorCode resultCode, Context context,FullColorCard mDevice,boolean isProgram)
    {
        String resultError="";
        String errCodeVersion="";
        boolean b= isBelowLeastVersion(mDevice);
        if(b&&isProgram)
        {
            errCodeVersion=context.getString(R.string.status_lowVersionForControl);
        }
        if(HTcpClient.HErrorCode.disconnectError!=resultCode) {
            if(HTcpClient.HErrorCode.processExecp== resultCode)
            {
                resultError= getProtocalProcessError(context,resultCode,mDevice);
            }
            else
            {
                resultError = GetShowResult.getFCShowResult(context, resultCode);
            }
            if(errCodeVersion.trim().length()>0){
                resultError=errCodeVersion+" "+resultError;
            }
        }
        else
        {
            resultError=errCodeVersion;
        }
        return resultError;

    }
    public static String getErrorMsg( HTcpClient.HErrorCode resultCode, Context context,FullColorCard mDevice)
    {
        return getErrorMessage(resultCode,context,mDevice,false);
    }
    /**
     * Puts the card id and a semicolon in front of the text, so id C1 and message M give "C1;M".
     * The firmware note is included because isProgram is true.
     */
    public static String getErrorMsgResult( HTcpClient.HErrorCode resultCode, Context context,FullColorCard mDevice)
    {
        String msg= getErrorMessage(resultCode,context,mDevice,true);
        return mDevice.getCardId()+ ";"+ msg;
    }
    public static void showErrorMsg( HTcpClient.HErrorCode resultCode, Context context,FullColorCard mDevice)
    {
        showErrogMesssage(resultCode,context,mDevice,false);
    }
    /**
     * Builds the same text as getErrorMessage but shows it as a short Toast only when it is
     * non-empty, instead of returning it. It needs a thread that can show a Toast, normally the UI
     * thread.
     */
    public static void showErrogMesssage( HTcpClient.HErrorCode resultCode, Context context,FullColorCard mDevice,boolean isProgram)
    {
        String errorString="";
        String errCodeVersion="";
        boolean b= isBelowLeastVersion(mDevice);
        if(b&&isProgram)
        {
            errCodeVersion=context.getString(R.string.status_lowVersionForControl);
        }
        if(HTcpClient.HErrorCode.disconnectError!=resultCode)
        {
            if(HTcpClient.HErrorCode.processExecp== resultCode)
            {
                errorString= getProtocalProcessError(context,resultCode,mDevice);
                if(errCodeVersion.length()>0) {
                    errorString=errCodeVersion+" "+errorString;
                }
                if(null!=errorString&&errorString.trim().length()>0)
                {
                    Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();
                }
            }
            else {
                // Unlike getErrorMessage, openFileFail produces no text of its own here, so a
                // Toast appears only if the firmware note is present.
                if(HTcpClient.HErrorCode.openFileFail== resultCode)
                {
                    errorString="";
                }
                else {
                    errorString = GetShowResult.getFCShowResult(context, resultCode);
                }
                if(errCodeVersion.length()>0) {
                    errorString=errCodeVersion+" "+errorString;
                }
                if (null!=errorString&&errorString.length() > 0) {
                    Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();
                }
            }
        }else{
            // A disconnect shows only the firmware note, so with current firmware or isProgram
            // false nothing is displayed.
            if(null!=errCodeVersion&&errCodeVersion.trim().length()>0)
            {
                Toast.makeText(context, errCodeVersion, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Only an exact match on virtualDeviceName is changed: an English locale swaps in the
     * vitualDevice resource and a Chinese locale keeps the stored name. Any other language or name
     * returns the input unchanged.
     */
    public static String getVirtualDeviceName(Context context,String name) {
        String vitualname=name;
        Configuration config = context.getResources().getConfiguration();  //获取设置的配置信息
        // Language code only, such as "zh" or "en"; the region is ignored, so every Chinese region
        // takes the same branch.
        String lang = config.locale.getLanguage();  //获取语言

        switch(lang)
        {
            case "zh":
                if(virtualDeviceName.equals(name)){
                    vitualname=virtualDeviceName;
                }
                break;
            case "en":
                if(virtualDeviceName.equals(name)){
                    vitualname=context.getString(R.string.vitualDevice);
                }
                break;
        }
        return vitualname;
    }
    /**
     * Wi-Fi is checked before the card, and a null card counts as offline. Success is the literal
     * string "true"; any other return is a localized message, so the result must be compared with
     * "true".
     */
    public static String checkCardStatus(Activity activity, Card mCurrentCard) {
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
            return activity.getString(R.string.wifi_NotConnected);
        } else if (mCurrentCard == null||!mCurrentCard.isOnline()){
            return activity.getString(R.string.device_isNotOnline);
        } else {
            return "true";
        }
    }
    /**
     * Looks at the Wi-Fi radio, not at a network connection. It returns true only when
     * isWifiEnabled() is true and the state isn't ENABLING. A disabled or disabling radio shows
     * wifi_NotConnected, a radio still switching on shows wifi_open, and both of those return
     * false.
     */
    public static boolean checkNet(WifiManager mWifiManager, Context context) {
        boolean b = false;
        if (!mWifiManager.isWifiEnabled() && mWifiManager.getWifiState() != WifiManager.WIFI_STATE_ENABLING) {
            Toast.makeText(context, R.string.wifi_NotConnected, Toast.LENGTH_SHORT).show();
        } else if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING) {
            Toast.makeText(context, R.string.wifi_open, Toast.LENGTH_SHORT).show();
        } else b = true;
        return b;
    }
}
