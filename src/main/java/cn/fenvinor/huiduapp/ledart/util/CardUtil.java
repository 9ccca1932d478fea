/*
 * Static helpers that map card settings and status codes to string and drawable resources, list
 * card model names, build error text for full-color cards, and check Wi-Fi and card reachability.
 * The error-text methods share one path: isBelowLeastVersion parses the firmware version, an
 * upgrade hint is added only for program operations, and the error code picks the main message
 * through getProtocalProcessError or GetShowResult. The Wi-Fi checks either show a Toast or stay
 * silent and return a boolean, while checkCardStatus returns a message string in which "true"
 * means ready.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.common.CardModelListManager;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCardModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCardModel;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient.HErrorCode;

import java.util.ArrayList;
import java.util.List;

public class CardUtil {
    /**
     * Compared with the incoming Wi-Fi name in getVirtualDeviceName; only an exact match is
     * translated.
     */
    private final static String virtualDeviceName="虚拟设备";

    public static int getLoadColor(SimpleColorCard.ColorMode color) {
        // -1 is returned for any mode without a case, so callers must check for it before using
        // the value as a resource id; a null mode makes the switch throw NullPointerException.
        int text = -1;
        switch (color) {
            case SINGLE:
                text = R.string.single_color;
                break;
            case DOUBLE:
                text = R.string.dual_color;
                break;
            case RGB:
                text = R.string.three_color;
                break;
        }
        return text;
    }

    public static int getLoadGray(SimpleColorCard.GrayMode gray) {
        // Each of the eight gray modes maps to its own string, and -1 comes back for any other
        // value.
        int text = -1;
        switch (gray) {
            case OneBit:
                text = R.string.hardware_layout_Grad0;
                break;
            case TwoBit:
                text = R.string.hardware_layout_Grad1;
                break;
            case ThreeBit:
                text = R.string.hardware_layout_Grad2;
                break;
            case FourBit:
                text = R.string.hardware_layout_Grad3;
                break;
            case FiveBit:
                text = R.string.hardware_layout_Grad4;
                break;
            case SixBit:
                text = R.string.hardware_layout_Grad5;
                break;
            case SevenBit:
                text = R.string.hardware_layout_Grad6;
                break;
            case EightBit:
                text = R.string.hardware_layout_Grad7;
                break;
        }
        return text;
    }

    public static int getScreenStatus(int statusCode) {
        // Codes 1, 2 and 4 pick green, red and yellow; every other code, including 0 and 3, stays
        // gray.
        int state = R.drawable.oval_img_device_run_state_gray;
        switch (statusCode) {
            case 1:
                state = R.drawable.oval_img_device_run_state_green;
                break;
            case 2:
                state = R.drawable.oval_img_device_run_state_red;
                break;
            case 4:
                state = R.drawable.oval_img_device_run_state_yellow;
                break;
        }
        return state;
    }

    public static List<String> getAllCardModelNames()
    {
        // Names keep the order of the model list, duplicates included.
        List<String> cardModelNames = new ArrayList<String>();
        List<CardModel> cardModels = CardModelListManager.getCardModels();
        for(int i=0;i < cardModels.size(); i++)
        {
            String sModelName = cardModels.get(i).getName();
            cardModelNames.add(sModelName);
        }
        return cardModelNames;
    }

    public static List<String> getCardModelNames(CardType type)
    {
        List<String> cardModelNames = new ArrayList<String>();
        // Any type other than SIMPLE_COLOR, null included, reads the full-color model list.
        if(type == CardType.SIMPLE_COLOR)
        {
            List<SimpleColorCardModel> cardModels = CardModelListManager.getSimpleColorModels();
            for(int i=0;i < cardModels.size(); i++)
            {
                String sModelName = cardModels.get(i).getName();
                cardModelNames.add(sModelName);
            }
        }
        else
        {
            List<FullColorCardModel> cardModels = CardModelListManager.getFullColorModels();
            for(int i=0;i < cardModels.size(); i++)
            {
                String sModelName = cardModels.get(i).getName();
                cardModelNames.add(sModelName);
            }
        }
        return cardModelNames;
    }

    private static String getProtocalProcessError(Context context, HErrorCode errorCode,
                                                  FullColorCard mDevice) {
        String errorString = "";
        // Text is returned only for a full-color device with processExecp; every other combination
        // gives an empty string.
        if (CardType.FULL_COLOR == mDevice.getType()) {
            if (errorCode == HErrorCode.processExecp) {
                errorString = context.getString(R.string.status_processExecp);
            }
        }
        return errorString;
    }

    private static boolean isBelowLeastVersion(FullColorCard device) {
        boolean isBelow = false;
        // Missing parts count as 0, and the device counts as below when its version is under
        // 3.5.7: "3.5.6" and "2.9" are below, "3.5.7" and "3.6" are not, and "3" becomes 3.0.0,
        // which is below. A non-numeric part makes Integer.parseInt throw NumberFormatException,
        // which reaches every error-message caller.
        String[] sVer = device.getVersion().split("\\.");
        int v1 = 0;
        int v2 = 0;
        int v3 = 0;
        int len = sVer.length;
        if (len >= 1) {
            v1 = Integer.parseInt(sVer[0]);
        }
        if (len >= 2) {
            v2 = Integer.parseInt(sVer[1]);
        }
        if (len >= 3) {
            v3 = Integer.parseInt(sVer[2]);
        }

        if (v1 < 3) {
            isBelow = true;
        } else if (3 == v1) {
            if (5 > v2) {
                isBelow = true;
            } else if (5 == v2) {
                if (7 > v3) {
                    isBelow = true;
                }
            }
        }
        return isBelow;
    }

    /***
     *
     * @param result :错误码
     * @param context :上下文
     * @param mDevice :卡
     * @param isProgram ：是否显示编程结果  true 显示编程结果   false ，不显示编程相关的结果
     * @return
     */
    public static String getErrorMessage(HErrorCode result, Context context, FullColorCard mDevice,boolean isProgram) {
        String show = "";
        // The version is parsed on every call, even when isProgram is false and the hint is then
        // dropped.
        boolean isLowVersion = isBelowLeastVersion(mDevice);
        String lowVersionError = "";
        if (isLowVersion && isProgram) {
            //提示版本低  请升级
            lowVersionError = context.getString(R.string.status_lowVersionForControl);
        }
        // For disconnectError only the upgrade hint is returned, which is empty unless isProgram
        // is true and the version is low; for other codes the hint goes in front of the main
        // message, separated by one space.
        if (HErrorCode.disconnectError != result) {
            if (result == HErrorCode.processExecp) {
                show = getProtocalProcessError(context, result, mDevice);

            } else {
                show = GetShowResult.getFCShowResult(context, result);
            }
            // The trim check keeps an empty hint from adding a leading space, so a current version
            // returns the main message alone.
            if (lowVersionError.trim().length() > 0) {
                show = lowVersionError + " " + show;
            }

        } else {
            show = lowVersionError;

        }
        return show;
    }

    /**
     * @param result    :错误码
     * @param context   :上下文
     * @param mDevice   :卡
     * @return
     */
    public static String getErrorMsg(HErrorCode result, Context context, FullColorCard mDevice) {
        return getErrorMessage(result, context, mDevice,false);
    }

    /**
     * @param result    :错误码
     * @param context   :上下文
     * @param mDevice   :卡
     * @return
     */
    public static String getErrorMsgResult(HErrorCode result, Context context, FullColorCard mDevice) {
        String show = getErrorMessage(result, context, mDevice,true);
        // The card id goes in front, joined by ";", e.g. "id;message", with the upgrade hint
        // enabled.
        return mDevice.getCardId()+";"+show;
    }

    /***
     *
     * @param result :错误码
     * @param context :上下文
     * @param mDevice :卡
     */
    public static void showErrorMsg(HErrorCode result, Context context, FullColorCard mDevice) {
        showErrogMesssage(result, context, mDevice, false);
    }

    /**
     * Makes the same choices as getErrorMessage, but shows the text as a short Toast and returns
     * nothing; empty text shows no Toast.
     */
    public static void showErrogMesssage(HErrorCode result, Context context, FullColorCard mDevice,boolean isProgram) {
        String errorString = "";
        boolean isLowVersion = isBelowLeastVersion(mDevice);
        String lowVersionError = "";
        if (isLowVersion && isProgram) {
            //提示版本低  请升级
            lowVersionError = context.getString(R.string.status_lowVersionForControl);
        }
        if (HErrorCode.disconnectError != result) {
            if (result == HErrorCode.processExecp) {
                errorString = getProtocalProcessError(context, result, mDevice);
                if (lowVersionError.length() > 0) {
                    errorString = lowVersionError + " " + errorString;
                }
                if (null != errorString && errorString.trim().length() > 0) {
                    Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();
                }
            } else {
                // openFileFail adds no message of its own, so for that code only the upgrade hint,
                // if any, is shown.
                if (HErrorCode.openFileFail == result) {
                    errorString = "";
                } else {
                    errorString = GetShowResult.getFCShowResult(context, result);
                }
                if (lowVersionError.length() > 0) {
                    errorString = lowVersionError + " " + errorString;
                }
                if (null != errorString && errorString.length() > 0) {
                    Toast.makeText(context, errorString, Toast.LENGTH_SHORT).show();
                }
            }


        } else {
            // Disconnect errors show only the upgrade hint, which needs isProgram true and a low
            // version.
            if (null != lowVersionError && lowVersionError.trim().length() > 0) {
                Toast.makeText(context, lowVersionError, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * @param context
     * @param wifiName
     * @return
     */
    public static String getVirtualDeviceName(Context context ,String wifiName){
        String name = wifiName;

        // Only Chinese and English are handled; any other language returns wifiName unchanged, as
        // does any name that doesn't match the virtual-device constant.
        String currentLanguage = context.getResources().getConfiguration().locale.getLanguage();//获取当前系统语言
        switch (currentLanguage) {
            case "zh":{
                if(virtualDeviceName.equals(wifiName)){
                    name = "虚拟设备";
                }
                break;
            }
            case "en":{ //英文
                if(virtualDeviceName.equals(wifiName)){
                    name = context.getString(R.string.vitualDevice);
                }
                break;
            }
        }
        return name;
    }


    public static String checkCardStatus(Activity context, Card card) {
        String noDevice = "";
        String NwConnecting = "";
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // The checks run in order and the first failure wins: no Wi-Fi, then Wi-Fi still
        // connecting, then a null or offline card. Only when all of them pass is the literal
        // "true" returned, so callers must compare against that string.
        if (!NetworkUtils.isWifi(networkInfo)) {
            String errorNoDevice = context.getString(R.string.wifi_NotConnected);
            noDevice = errorNoDevice;
        } else {
            if (networkInfo.isConnectedOrConnecting() && !networkInfo.isConnected()) {
                NwConnecting = context.getString(R.string.card_utils_wifi_connecting);
                noDevice = NwConnecting;
            } else if (card == null || !card.isOnline()) {
                String errorNoDevice = context.getString(R.string.device_isNotOnline);
                noDevice = errorNoDevice;
            } else {
                noDevice = "true";
            }

        }

        return noDevice;
    }

    /**
     * 返回true表示wif为open状态
     * @param mWifiManager
     * @param context,context
     * @return
     */
    public static boolean checkNet(WifiManager mWifiManager, Context context) {
        boolean b = false;
        // 检查wif是否开启
        if (!mWifiManager.isWifiEnabled() && mWifiManager.getWifiState() != 2) {
            Toast.makeText(context, context.getString(R.string.wifi_NotConnected), Toast.LENGTH_SHORT).show();
        } else {
            // 2 为 WIFI_STATE_ENABLING，wifi正在开启
            if (mWifiManager.getWifiState() == 2) {
                Toast.makeText(context, context.getString(R.string.wifi_open), Toast.LENGTH_SHORT).show();
            } else {
                b = true;
            }
        }
        return b;
    }

    /**
     * 无提示  返回true表示wif为open状态
     * @param mWifiManager
     * @param context,context
     * @return
     */
    public static boolean checkNetNoTips(WifiManager mWifiManager, Context context) {
        boolean b = false;
        // 检查wif是否开启
        if (!mWifiManager.isWifiEnabled()) {
        } else {
            // 2 为 WIFI_STATE_ENABLING，wifi正在开启
            if (mWifiManager.getWifiState() == 2) {
            } else {
                b = true;
            }
        }
        return b;
    }
}
