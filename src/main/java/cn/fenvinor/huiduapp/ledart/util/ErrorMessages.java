/*
 * Two stateless static lookups. toConnectionStatus maps an int through the enum's declaration
 * order, and getMessage maps a status to the string resource named status_ plus the constant's
 * name. Both fall back to processExecp: one for a code out of range, the other for a constant with
 * no case. A null status still fails, because switching on a null enum throws
 * NullPointerException.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.content.Context;

import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.appextern.DeviceConnection.ConnectionStatus;

/**
 * The full-colour card link reports a ConnectionStatus as its ordinal (Message.arg1). This turns
 * the code back into the status and the status into its localized text.
 */
public class ErrorMessages {

    /**
     * A code outside the enum gives processExecp.
     */
    public static ConnectionStatus toConnectionStatus(int code) {
        // values() is in declaration order, so code 0 is the first constant. With N constants the
        // valid codes are 0 to N-1, and reordering the enum changes what every code means.
        ConnectionStatus[] all = ConnectionStatus.values();
        return code >= 0 && code < all.length ? all[code] : ConnectionStatus.processExecp;
    }

    public static String getMessage(Context context, ConnectionStatus status) {
        // A null status throws NullPointerException here before any case is tested.
        switch (status) {
            case success:
                return context.getString(R.string.status_success);
            case devAddressError:
                return context.getString(R.string.status_devAddressError);
            case connectError:
                return context.getString(R.string.status_connectError);
            case disconnectError:
                return context.getString(R.string.status_disconnectError);
            case socketInitFailed:
                return context.getString(R.string.status_socketInitFailed);
            case socketExecp:
                return context.getString(R.string.status_socketExecp);
            case packetLenError:
                return context.getString(R.string.status_packetLenError);
            case timerInitFailed:
                return context.getString(R.string.status_timerInitFailed);
            case processExecp:
                return context.getString(R.string.status_processExecp);
            case heartbeatTimeOut:
                return context.getString(R.string.status_heartbeatTimeOut);
            case connectTimeOut:
                return context.getString(R.string.status_connectTimeOut);
            case deviceOccupa:
                return context.getString(R.string.status_deviceOccupa);
            case spaceNotEnough:
                return context.getString(R.string.status_spaceNotEnough);
            case removeFileFail:
                return context.getString(R.string.status_removeFileFail);
            case openFileFail:
                return context.getString(R.string.status_openFileFail);
            case readFileFail:
                return context.getString(R.string.status_readFileFail);
            case writefileFail:
                return context.getString(R.string.status_writefileFail);
            case closeFileFail:
                return context.getString(R.string.status_closeFileFail);
            case recvInvalidCMD:
                return context.getString(R.string.status_recvInvalidCMD);
            case fileNotFound:
                return context.getString(R.string.status_fileNotFound);
            case configFileNotFound:
                return context.getString(R.string.status_configFileNotFound);
            case updateSuccess:
                return context.getString(R.string.status_updateSuccess);
            case responseError:
                return context.getString(R.string.status_responseError);
            case sdkResponseError:
                return context.getString(R.string.status_sdkResponseError);
            case appExternInSuccess:
                return context.getString(R.string.status_appExternInSuccess);
            case configFileIsNull:
                return context.getString(R.string.status_configFileIsNull);
            case configFileError:
                return context.getString(R.string.status_configFileError);
            case appExternSendSuccess:
                return context.getString(R.string.status_appExternSendSuccess);
            case deviceVersionTooOld:
                return context.getString(R.string.status_deviceVersionTooOld);
            case deviceLocked:
                return context.getString(R.string.status_deviceLocked);
            case passwordNotSet:
                return context.getString(R.string.status_passwordNotSet);
            case passwordWrong:
                return context.getString(R.string.status_passwordWrong);
            // Catches any constant not listed above, so every status still gets a message.
            default:
                return context.getString(R.string.status_processExecp);
        }
    }
}
