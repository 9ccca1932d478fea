/*
 * Static helpers that turn control-card data into display values: string resource ids for
 * single-color color and gray modes, model-name lists from CardModelListManager, localized status
 * text for full-color cards, network readiness messages and run-state icons. The status path first
 * tests the card firmware with isLowVersion. It then adds a status string from
 * getProcessExceptionMessage or ErrorMessages, and either returns the combined text or shows it as
 * a short Toast. No state is kept between calls.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.appextern.DeviceConnection.ConnectionStatus;
import com.fenvinor.applibs.common.CardModelListManager;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCardModel;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCardModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CardUtils {

    /**
     * 通过mode获取颜色类型
     * @param mode
     * @return
     */
    public static int colorModeStringRes(SimpleColorCard.ColorMode mode){
        // Returns -1 for a mode with no case; a null mode throws NullPointerException, because a
        // switch on an enum dereferences its value.
        switch (mode){
            case SINGLE:
                return R.string.single_color;
            case DOUBLE:
                return R.string.dual_color;
            case RGB:
                return R.string.three_color;
        }
        return -1;
    }

    /**
     * 通过mode获取灰度级别
     * @param mode
     * @return
     */
    public static int grayModeStringRes(SimpleColorCard.GrayMode mode){
        // Each bit depth maps to the Grad resource numbered one below its bit count, from OneBit
        // to Grad0 through EightBit to Grad7; any other value gives -1.
        switch (mode){
            case OneBit:
                return R.string.hardware_layout_Grad0;
            case TwoBit:
                return R.string.hardware_layout_Grad1;
            case ThreeBit:
                return R.string.hardware_layout_Grad2;
            case FourBit:
                return R.string.hardware_layout_Grad3;
            case FiveBit:
                return R.string.hardware_layout_Grad4;
            case SixBit:
                return R.string.hardware_layout_Grad5;
            case SevenBit:
                return R.string.hardware_layout_Grad6;
            case EightBit:
                return R.string.hardware_layout_Grad7;
        }
        return -1;
    }

    /**
     * 返回所有支持的控制卡型号名称
     * @return List<String>
     */
    public static List<String> getSupportedModelNames() {
        List<String> retList = new ArrayList<String>();
        List<FullColorCardModel> lists = CardModelListManager.getFullColorModels();
        FullColorCardModel model = null;
        for (int i = 0; i < lists.size(); i++) {
            model = lists.get(i);
            // 只取型号ID小于1000的型号
            if (model.getId() < 1000) {
                retList.add(model.getName());
            }
        }

        // 型号列表为空时使用默认型号列表
        if (1 > retList.size()) {
            // The fallback names are returned in this fixed order, while names read from the
            // manager are sorted below.
            retList.add("A601");
            retList.add("A602");
            retList.add("A603");
            retList.add("A30");
            retList.add("A30+");
            retList.add("A3");
            retList.add("A6");
            retList.add("C10");
            retList.add("C15");
            retList.add("C30");
            retList.add("C35");
            retList.add("D10");
            retList.add("D15");
            retList.add("D20");
            retList.add("D30");
            retList.add("D35");
            retList.add("V10");
        } else {
            // String.compareTo orders by character code, so "A30" comes before "A6" because '3'
            // sorts before '6', and uppercase letters come before lowercase ones.
            Collections.sort(retList, new Comparator<String>() {
                @Override
                public int compare(String lhs, String rhs) {
                    return lhs.compareTo(rhs);
                }
            });
        }
        return retList;
    }

    /**
     * 获取所有控制卡型号名称列表
     *
     * @return
     */
    public static List<String> getAllCardNames() {
        List<String> retList = new ArrayList<String>();

        List<CardModel> allModels = CardModelListManager.getCardModels();

        for (int i = 0; i < allModels.size(); i++) {
            retList.add(allModels.get(i).getName());
        }

        return retList;
    }

    /**
     * 按照控制卡类型返回对应的型号
     *
     * @param cardType
     * @return
     */
    public static List<String> getModelNames(CardType cardType) {
        // Any cardType other than SIMPLE_COLOR, null included, yields the full-color model names.
        List<String> retList = new ArrayList<String>();

        if (CardType.SIMPLE_COLOR == cardType) {
            List<SimpleColorCardModel> simples = CardModelListManager.getSimpleColorModels();
            for (int i = 0; i < simples.size(); i++) {
                retList.add(simples.get(i).getName());
            }
        } else {
            List<FullColorCardModel> full = CardModelListManager.getFullColorModels();
            for (int i = 0; i < full.size(); i++) {
                retList.add(full.get(i).getName());
            }
        }

        return retList;
    }

    /**
     * Gives the process-exception text only when the card is full-color and the status is
     * processExecp. Every other combination gives an empty string, which the callers treat as
     * nothing to add.
     */
    private static String getProcessExceptionMessage(Context context,
            ConnectionStatus connectionStatus, FullColorCard card) {
        if ((CardType.FULL_COLOR == card.getType())
                && (ConnectionStatus.processExecp == connectionStatus)) {
            return context.getString(R.string.status_processExecp);
        }
        return "";
    }

    /**
     * True when the dot-separated firmware version is below 3.5.7, with missing parts counted as
     * 0. For example, "2.9", "3.4.10" and "3.5.6" are low, while "3.5.7" and "4" are not. "3" is
     * low because its second part defaults to 0. Each part is read with Integer.parseInt, so every
     * part must be a plain decimal integer.
     */
    private static boolean isLowVersion(FullColorCard card) {
        // version low or not warn
        String version = card.getVersion();
        String[] vs = version.split("\\.");
        int first = 0;
        int second = 0;
        int third = 0;
        if (vs.length >= 1) {
            first = Integer.parseInt(vs[0]);
        }
        if (vs.length >= 2) {
            second = Integer.parseInt(vs[1]);
        }
        if (vs.length >= 3) {
            third = Integer.parseInt(vs[2]);
        }
        if (first < 3) {
            return true;
        }

        if (3 == first) {
            if (5 > second) {
                return true;
            }
            if (5 == second && 7 > third) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds text from an optional low-version warning plus a status message. For disconnectError
     * only the warning is returned, which may be empty. For processExecp the status part comes
     * from getProcessExceptionMessage, otherwise from ErrorMessages. When both a warning and a
     * status are present they are joined by one space.
     */
    public static String getStatusMessageWithVersionWarning(ConnectionStatus connectionStatus,
            Context context, FullColorCard card, boolean versionWarning) {
        String ret = "";
        if (isLowVersion(card) && versionWarning) {
            ret = context.getString(R.string.status_lowVersionForControl);
        }
        if (ConnectionStatus.disconnectError != connectionStatus) {
            String msg = "";
            if (ConnectionStatus.processExecp == connectionStatus) {
                msg = getProcessExceptionMessage(context, connectionStatus, card);
            } else {
                msg = ErrorMessages.getMessage(context, connectionStatus);
            }
            // Because of trim(), a warning made only of whitespace is replaced by the status
            // rather than prefixed to it.
            if (ret.trim().length() > 0) {
                ret += " " + msg;
            } else {
                ret = msg;
            }
        }
        return ret;
    }

    public static String getStatusMessage(ConnectionStatus connectionStatus, Context context,
            FullColorCard card) {
        // Same result as getStatusMessageWithVersionWarning, with the version warning switched
        // off.
        return getStatusMessageWithVersionWarning(connectionStatus, context, card, false);
    }

    /**
     * Assembles text the same way as getStatusMessageWithVersionWarning, but shows it as a short
     * Toast instead of returning it, and shows nothing when the text is empty.
     */
    public static void showStatusToast(ConnectionStatus connectionStatus, Context context,
            FullColorCard card, boolean versionWarning) {
        String toast = "";
        if (isLowVersion(card) && versionWarning) {
            toast = context.getString(R.string.status_lowVersionForControl);
        }
        // A disconnect shows only the version warning, if there is one.
        if (ConnectionStatus.disconnectError == connectionStatus) {
            if (toast != null && toast.trim().length() > 0) {
                Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
            }
        } else if (ConnectionStatus.processExecp == connectionStatus) {
            String msg = getProcessExceptionMessage(context, connectionStatus, card);
            if (toast.length() > 0) {
                msg = toast + " " + msg;
            }
            if (msg != null && msg.trim().length() > 0) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        } else {
            String msg = "";
            // openFileFail adds no status text, so for that status only a version warning can be
            // shown.
            if (ConnectionStatus.openFileFail != connectionStatus) {
                msg = ErrorMessages.getMessage(context, connectionStatus);
            }
            if (toast.length() > 0) {
                // With a warning and an empty status, the toast text is the warning followed by a
                // trailing space.
                msg = toast + " " + msg;
            }
            if (msg != null && msg.length() > 0) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * 对于中文和英文的状态条中的提示语言好的修改
     *
     * @param context
     * @param deviceName
     * @return
     */
    public static String localizeDeviceName(Context context, String deviceName) {
        // Only the locale's language code is compared, so locales such as en_US and en_GB both
        // reach the English branch.
        String language = context.getResources()
                .getConfiguration().locale.getLanguage();
        // Only the built-in Chinese device name is rewritten, and only for English; every other
        // name and language returns deviceName unchanged.
        switch (language) {
            case "en":
                //如果不是中文本地则会提示虚拟设备
                if("虚拟设备".equals(deviceName)){
                    return context.getString(R.string.vitualDevice);
                }
                break;
            case "zh":
                //中文本地保持原名
                if("虚拟设备".equals(deviceName)){
                    return "虚拟设备";
                }
                break;

        }
        return deviceName;
    }

    /**
     * 网络状态判定
     * @param c
     */
    public static String getNetworkStatusMessage(Activity c, Card card){
        // Returns the literal string "true" when Wi-Fi is connected and the card is online.
        // Otherwise it returns a localized message for the first condition that fails: not on
        // Wi-Fi, still connecting, or card null or offline.
        ConnectivityManager conn = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wiFiInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        String errMsg = "true";
        //判断是否为wifi
        if (!NetworkUtils.isWifi(wiFiInfo)) {
            errMsg = c.getString(R.string.wifi_NotConnected);
        }
        else if (wiFiInfo.isConnectedOrConnecting() && !wiFiInfo.isConnected()) {
            //正在连接
            errMsg = c.getString(R.string.card_utils_wifi_connecting);
        }
        else {
            if (card == null || !card.isOnline()){
                errMsg = c.getString(R.string.device_isNotOnline);
            }
        }
        return errMsg;
    }

    /**
     * Wi-Fi counts as ready only when it is enabled and not still in the ENABLING state.
     */
    public static boolean isWifiReady(WifiManager wifiManager, Context context) {
        if (!wifiManager.isWifiEnabled()) {
            return false;
        }

        int wifiState = wifiManager.getWifiState();
        return wifiState != WifiManager.WIFI_STATE_ENABLING;
    }

    /**
     * @return 根据控制卡的运行状态获取展示的图标
     * @param runstatus
     */
    public static int getRunStateIcon(int runstatus) {
        // Starts from gray so that a status with no case, such as 3 or a negative value, still
        // gets an icon: 0 is gray, 1 green, 2 red and 4 yellow.
        int icon = R.drawable.oval_img_device_run_state_gray;
        switch (runstatus) {
            case 0:
                icon = R.drawable.oval_img_device_run_state_gray;
                break;
            case 1:
                icon = R.drawable.oval_img_device_run_state_green;
                break;
            case 2:
                icon = R.drawable.oval_img_device_run_state_red;
                break;
            case 4:
                icon = R.drawable.oval_img_device_run_state_yellow;
                break;
            default:
                break;
        }
        return icon;
    }
}
