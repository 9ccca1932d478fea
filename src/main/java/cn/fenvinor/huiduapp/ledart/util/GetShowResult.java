/*
 * Translates full-colour transfer error codes into localized status text through Android string
 * resources. getErrorCode turns an integer index into an HErrorCode through EnumHelper, and
 * getFCShowResult maps that code to a message. Chaining the two lets an integer status be shown to
 * the user.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.content.Context;

import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.common.util.EnumHelper;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;

public class GetShowResult {

    /**
     * Each listed constant picks the string resource named status_ plus the constant's name, read
     * through the given context so the text follows the app's current locale. Any constant without
     * a case, including ones added to the enum later, gets the unknown-error text. A null
     * errorCode makes the switch itself throw NullPointerException before any case is tried.
     */
    public static String getFCShowResult(Context context, HTcpClient.HErrorCode errorCode){
        String result;
        switch (errorCode){
            case success:
                result = context.getString(R.string.status_success);
                break;

            case deviceOccupa:
                result = context.getString(R.string.status_deviceOccupa);
                break;

            case devAddressError:
                result = context.getString(R.string.status_devAddressError);
                break;

            case disconnectError:
                result = context.getString(R.string.status_disconnectError);
                break;

            case configFileIsNull:
                result = context.getString(R.string.status_configFileIsNull);
                break;

            case configFileError:
                result = context.getString(R.string.status_configFileError);
                break;

            case fileNotFound:
                result = context.getString(R.string.status_fileNotFound);
                break;

            case configFileNotFound:
                result = context.getString(R.string.status_configFileNotFound);
                break;

            case socketExecp:
                result = context.getString(R.string.status_socketExecp);
                break;

            case processExecp:
                result = context.getString(R.string.status_processExecp);
                break;

            case packetLenError:
                result = context.getString(R.string.status_packetLenError);
                break;

            case heartbeatTimeOut:
                result = context.getString(R.string.status_heartbeatTimeOut);
                break;

            case connectTimeOut:
                result = context.getString(R.string.status_connectTimeOut);
                break;

            case openFileFail:
                result = context.getString(R.string.status_openFileFail);
                break;

            case connectError:
                result = context.getString(R.string.status_connectError);
                break;

            case appExternSendSuccess:
                result = context.getString(R.string.status_appExternSendSuccess);
                break;

            case appExternInSuccess:
                result = context.getString(R.string.status_appExternInSuccess);
                break;

            case socketInitFailed:
                result = context.getString(R.string.status_socketInitFailed);
                break;

            case timerInitFailed:
                result = context.getString(R.string.status_timerInitFailed);
                break;

            case spaceNotEnough:
                result = context.getString(R.string.status_spaceNotEnough);
                break;

            case removeFileFail:
                result = context.getString(R.string.status_removeFileFail);
                break;

            case readFileFail:
                result = context.getString(R.string.status_readFileFail);
                break;

            case writefileFail:
                result = context.getString(R.string.status_writefileFail);
                break;

            case closeFileFail:
                result = context.getString(R.string.status_closeFileFail);
                break;

            case recvInvalidCMD:
                result = context.getString(R.string.status_recvInvalidCMD);
                break;

            case updateSuccess:
                result = context.getString(R.string.status_updateSuccess);
                break;

            // The only case whose resource name does not follow the constant's name:
            // deviceVersionTooOld shows the low-version-for-control text.
            case deviceVersionTooOld:
                result = context.getString(R.string.status_lowVersionForControl);
                break;

            // Unlisted codes fall here, so adding a constant to HErrorCode without a case here
            // shows the generic unknown message rather than failing.
            default:
                result = context.getString(R.string.error_UNKNOWN);
        }
        return result;
    }

    /**
     * Index-to-constant conversion is left wholly to EnumHelper; its result is meant to be passed
     * to getFCShowResult above.
     */
    public static HTcpClient.HErrorCode getErrorCode(int index) {
        return EnumHelper.valueOf(HTcpClient.HErrorCode.class, index);
    }

}
