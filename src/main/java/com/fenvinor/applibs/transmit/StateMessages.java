/*
 * Turns reply and transmit status enums into user-facing text by looking up Android string
 * resources through the Context the caller passes in. The two static methods follow the same
 * pattern, each for its own enum. A null state, or any constant without its own case, falls back
 * to the generic unknown-error string. The class keeps no state, and every result comes straight
 * from context.getString.
 */
package com.fenvinor.applibs.transmit;

import android.content.Context;

import com.fenvinor.applibs.R;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;

public class StateMessages {

    /**
     * Checks for null before the switch, because switching on a null enum reference throws
     * NullPointerException; a null state therefore gets the unknown-error text instead of a crash.
     */
    public static String getReplyStateText(ReplyState state, Context context) {
        if (state == null) {
            return context.getString(R.string.error_UNKNOWN);
        }

        switch (state) {
            case SUCCESS:
                return context.getString(R.string.error_SUCCESS);
            case UNKNOWN:
                return context.getString(R.string.error_UNKNOWN);
            case INVALID_REPLY:
                return context.getString(R.string.error_INVALID_REPLY);
            case MISSING_HARDWARE_PARAMETER:
                return context.getString(R.string.error_MISSING_HARDWARE_PARAMETER);
            case UNSUPPORTED_COMMAND:
                return context.getString(R.string.error_UNSUPPORTED_COMMAND);
            case SYSTEM_BUSY:
                return context.getString(R.string.error_SYSTEM_BUSY);
            case HEADER_LENGTH_ERROR:
                return context.getString(R.string.error_HEADER_LENGTH_ERROR);
            case IDENTIFIER_ERROR:
                return context.getString(R.string.error_IDENTIFIER_ERROR);
            case SERIAL_NUMBER_ERROR:
                return context.getString(R.string.error_SERIAL_NUMBER_ERROR);
            case MISSING_SCREEN_PARAMETER:
                return context.getString(R.string.error_MISSING_SCREEN_PARAMETER);
            case INVALID_MESSAGE:
                return context.getString(R.string.error_INVALID_MESSAGE);

            // From here on, the cases read from the sc_ts_ group of string resources rather than
            // the error_ group used above.
            case SCREEN_SIZE_FILL:
                return context.getString(R.string.sc_ts_SCREEN_SIZE_FILL);
            case CHECKSUM_ERROR:
                return context.getString(R.string.sc_ts_CHECKSUM_ERROR);
            case PASSWORD_EXPIRATION:
                return context.getString(R.string.sc_ts_PASSWORD_EXPIRATION);
            case No_RETURN:
                return context.getString(R.string.sc_ts_No_RETRN);
            case FILE_SIZE_FILL:
                return context.getString(R.string.sc_ts_FILE_SIZE_FILL);
            case MODULE_TYPE_FILL:
                return context.getString(R.string.sc_ts_MODULE_TYPE_FILL);
            case GET_PROGRAM_ADD_FILL:
                return context.getString(R.string.sc_ts_GET_PROGRAM_ADDR_FILL);
            case DELETE_PROGRAM_SIG_FILL:
                return context.getString(R.string.sc_ts_DELETE_PROGRAM_SIG_FILL);
            case PROGRAM_TYPE_FILL:
                return context.getString(R.string.sc_ts_PROGRAM_TYPE_FILL);
            case PROGRAM_COUNT_FILL:
                return context.getString(R.string.sc_ts_PROGRAM_COUNT_FILL);
            case PROGRAM_NONE_FILL:
                return context.getString(R.string.sc_ts_PROGRAM_NONE_FILL);
            // Catches any ReplyState constant that has no case here, including ones added to the
            // enum later, so it shows the unknown-error text rather than returning null.
            default:
                return context.getString(R.string.error_UNKNOWN);
        }
    }

    /**
     * Uses the same null guard and switch as getReplyStateText, but maps TransmitState to its own
     * sc_ts_ messages.
     */
    public static String getTransmitStateText(TransmitState transmitState, Context context) {

        if (transmitState == null) {
            return context.getString(R.string.error_UNKNOWN);
        }

        switch (transmitState) {
            case SUCCESS:
                return context.getString(R.string.sc_ts_success);
            case SOCKET_ERROR:
                return context.getString(R.string.sc_ts_socket_error);
            case PROTOCOL_ERROR:
                return context.getString(R.string.sc_ts_protocol_error);
            case REPLY_ERROR:
                return context.getString(R.string.sc_ts_reply_error);
            case TIME_OUT:
                return context.getString(R.string.sc_ts_timeout);
            case CALL_OVER_LIMIT:
                return context.getString(R.string.sc_ts_overTryTimes);
            case FileNotFound:
                return context.getString(R.string.sc_ts_fileNotFound);
            // Reuses the FILE_SIZE_FILL string that the reply side also uses, so editing that one
            // resource changes the message both for this state and for ReplyState.FILE_SIZE_FILL.
            case FileLengthExceedMax:
                return context.getString(R.string.sc_ts_FILE_SIZE_FILL);
            // Any TransmitState constant without a case, including ones added later, falls back to
            // the unknown-error text.
            default:
                return context.getString(R.string.error_UNKNOWN);
        }
    }
}
