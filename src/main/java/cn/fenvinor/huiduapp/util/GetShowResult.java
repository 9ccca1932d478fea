/*
 * Translates HTcpClient result codes into localized status text, covering success notices as well
 * as failures. It also converts a raw integer back to the enum through EnumHelper. CardUtil's
 * helpers call getFCShowResult only for codes other than disconnectError and processExecp.
 */
package cn.fenvinor.huiduapp.util;

import android.content.Context;

import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.common.util.EnumHelper;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;

public class GetShowResult {
    /**
     * Maps each listed code to one string, success notices included, so the result is status text
     * rather than only errors. Codes without a case fall to error_UNKNOWN, and a null code throws
     * NullPointerException from the switch. The Context must carry these string resources.
     */
    public static String getFCShowResult(Context context, HTcpClient.HErrorCode errorcode) {
        // This starting value is always replaced, because every case and the default assign a
        // string.
        String resultError = null;
        resultError = "";
        switch (errorcode) {
            // Success codes produce confirmation text; a caller that wants only failures has to
            // filter these out itself.
            case success:
                resultError = context.getString(R.string .status_success);
                break;
            case deviceOccupa:
                resultError = context.getString(R.string .status_deviceOccupa);
                break;
            case setDeviceTimeSuccess:
                resultError = context.getString(R.string.status_setDeviceTimeSuccess);
                break;
            case getDeviceTimeSuccess:
                resultError = context.getString(R.string .status_getDeviceTimeSuccess);
                break;
            case setDeviceTimeFail:
                resultError = context.getString(R.string.status_setDeviceTimeFail);
                break;
            // Device-side failures such as a bad address get their own messages, separate from the
            // connection and file errors further down.
            case devAddressError:
                resultError = context.getString(R.string.status_devAddressError);
                break;
            case setLuminanceSuccess:
                resultError = context.getString(R.string.status_setLuminanceSuccess);
                break;
            case getLuminanceSuccess:
                resultError = context.getString(R.string.status_getLuminanceSuccess);
                break;
            case setSwitchScreenSuccess:
                resultError = context.getString(R.string.status_setSwitchScreenSuccess);
                break;
            case getSwitchScreenSuccess:
                resultError = context.getString(R.string.status_getSwitchScreenSuccess);
                break;
            // CardUtil's helpers never pass disconnectError here; for that code they return only
            // the firmware note.
            case disconnectError:
                resultError = context.getString(R.string.status_disconnectError);
                break;
            case appExternSendSuccess:
                resultError = context.getString(R.string.status_appExternSendSuccess);
                break;
            case appExternInSuccess:
                resultError = context.getString(R.string.status_appExternInSuccess);
                break;
            case configFileIsNull:
                resultError = context.getString(R.string.status_configFileIsNull);
                break;
            case configFileError:
                resultError = context.getString(R.string.status_configFileError);
                break;
            case fileNotFound:
                resultError = context.getString(R.string.status_fileNotFound);
                break;
            case configFileNotFound:
                resultError = context.getString(R.string.status_configFileNotFound);
                break;
            case socketExecp:
                resultError = context.getString(R.string.status_socketExecp);
                break;
            // CardUtil sends processExecp through getProtocalProcessError instead, so this entry
            // is not reached through CardUtil.
            case processExecp:
                resultError = context.getString(R.string.status_processExecp);
                break;
            case packetLenError:
                resultError = context.getString(R.string.status_packetLenError);
                break;
            case heartbeatTimeOut:
                resultError = context.getString(R.string.status_heartbeatTimeOut);
                break;
            case connectTimeOut:
                resultError = context.getString(R.string.status_connectTimeOut);
                break;
            // showErrogMesssage skips this lookup for openFileFail and shows nothing of its own,
            // while getErrorMessage still returns this text.
            case openFileFail:
                resultError = context.getString(R.string.status_openFileFail);
                break;
            case connectError:
                resultError = context.getString(R.string.status_connectError);
                break;
            case socketInitFailed:
                resultError = context.getString(R.string.status_socketInitFailed);
                break;
            case timerInitFailed:
                resultError = context.getString(R.string.status_timerInitFailed);
                break;
            case spaceNotEnough:
                resultError = context.getString(R.string.status_spaceNotEnough);
                break;
            case removeFileFail:
                resultError = context.getString(R.string.status_removeFileFail);
                break;
            case readFileFail:
                resultError = context.getString(R.string.status_readFileFail);
                break;
            case writefileFail:
                resultError = context.getString(R.string.status_writefileFail);
                break;
            case closeFileFail:
                resultError = context.getString(R.string.status_closeFileFail);
                break;
            case recvInvalidCMD:
                resultError = context.getString(R.string.status_recvInvalidCMD);
                break;
            case updateSuccess:
                resultError = context.getString(R.string.status_updateSuccess);
                break;
            case rebootSessionIsNull:
                resultError = context.getString(R.string.status_rebootSessionIsNull);
                break;
            case getDeviceRebootSuccess:
                resultError = context.getString(R.string.status_getDeviceRebootSuccess);
                break;
            case setDeviceRebootSuccess:
                resultError = context.getString(R.string.status_setDeviceRebootSuccess);
                break;
            case setDeviceRebootFail:
                resultError = context.getString(R.string.status_setDeviceRebootFail);
                break;
            // Handles every HErrorCode constant not listed above.
            default:
                resultError =context.getString(R.string.error_UNKNOWN);
        }
        return resultError;
    }
    /**
     * Looks up the HErrorCode constant for a numeric code through EnumHelper, so the result can be
     * passed to getFCShowResult.
     */
    public static HTcpClient.HErrorCode getErrorCode(int errorcode)
    {
        return EnumHelper.valueOf(HTcpClient.HErrorCode.class,errorcode);
    }
}
