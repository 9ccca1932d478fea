/*
 * Turns the ReplyState and TransmitState enums into user-facing text by looking up Android string
 * resources through the caller's Context. Both static methods follow one shape: a null state, and
 * any constant without its own case, fall back to the error_UNKNOWN string, and every other case
 * resolves exactly one resource id. No state is kept between calls, so they can be called in any
 * order. The returned text depends on the locale of the Context passed in.
 */
package com.fenvinor.applibs.transmit.simpleColor;

import android.content.Context;

import com.fenvinor.applibs.R;
import com.fenvinor.applibs.entity.enumeration.ReplyState;
import com.fenvinor.applibs.entity.enumeration.TransmitState;

public class ErrorMessageHelper {

    /**
     * Resolves the message for a device reply state. The context must be non-null, since even the
     * null-state path calls getString on it.
     */
    public static String getStateString(ReplyState state, Context context) {
        String result;

        // A null state is treated like ReplyState.UNKNOWN and gets the same error_UNKNOWN text,
        // instead of letting the switch throw a NullPointerException.
        if (state == null) {
            result = context.getString(R.string.error_UNKNOWN);
        } else {
            // Each case is wrapped in braces and ends in break, so no case falls through into the
            // next resource lookup.
            switch (state) {
                case SUCCESS: {
                    result = context.getString(R.string.error_SUCCESS);
                    break;
                }
                case UNKNOWN:{
                    result = context.getString(R.string.error_UNKNOWN);
                    break;
                }
                case INVALID_REPLY: {
                    result = context.getString(R.string.error_INVALID_REPLY);
                    break;
                }
                case MISSING_HARDWARE_PARAMETER: {
                    result = context.getString(R.string.error_MISSING_HARDWARE_PARAMETER);
                    break;
                }
                case UNSUPPORTED_COMMAND: {
                    result = context.getString(R.string.error_UNSUPPORTED_COMMAND);
                    break;
                }
                case SYSTEM_BUSY: {
                    result = context.getString(R.string.error_SYSTEM_BUSY);
                    break;
                }
                case HEADER_LENGTH_ERROR: {
                    result = context.getString(R.string.error_HEADER_LENGTH_ERROR);
                    break;
                }
                case IDENTIFIER_ERROR: {
                    result = context.getString(R.string.error_IDENTIFIER_ERROR);
                    break;
                }
                case SERIAL_NUMBER_ERROR: {
                    result = context.getString(R.string.error_SERIAL_NUMBER_ERROR);
                    break;
                }
                case MISSING_SCREEN_PARAMETER: {
                    result = context.getString(R.string.error_MISSING_SCREEN_PARAMETER);
                    break;
                }
                case INVALID_MESSAGE: {
                    result = context.getString(R.string.error_INVALID_MESSAGE);
                    break;
                }
                // From here on the cases draw on sc_ts_ resources rather than error_ ones, so
                // renaming a resource means changing its id here as well.
                case SCREEN_SIZE_FILL: {
                    result = context.getString(R.string.sc_ts_SCREEN_SIZE_FILL);
                    break;
                }
                case CHECKSUM_ERROR: {
                    result = context.getString(R.string.sc_ts_CHECKSUM_ERROR);
                    break;
                }
                case PASSWORD_EXPIRATION: {
                    result = context.getString(R.string.sc_ts_PASSWORD_EXPIRATION);
                    break;
                }
                case No_RETURN: {
                    result = context.getString(R.string.sc_ts_No_RETRN);
                    break;
                }
                case FILE_SIZE_FILL: {
                    result = context.getString(R.string.sc_ts_FILE_SIZE_FILL);
                    break;
                }
                case MODULE_TYPE_FILL: {
                    result = context.getString(R.string.sc_ts_MODULE_TYPE_FILL);
                    break;
                }
                case GET_PROGRAM_ADD_FILL: {
                    result = context.getString(R.string.sc_ts_GET_PROGRAM_ADDR_FILL);
                    break;
                }
                case DELETE_PROGRAM_SIG_FILL: {
                    result = context.getString(R.string.sc_ts_DELETE_PROGRAM_SIG_FILL);
                    break;
                }
                case PROGRAM_TYPE_FILL: {
                    result = context.getString(R.string.sc_ts_PROGRAM_TYPE_FILL);
                    break;
                }
                case PROGRAM_COUNT_FILL: {
                    result = context.getString(R.string.sc_ts_PROGRAM_COUNT_FILL);
                    break;
                }
                case PROGRAM_NONE_FILL: {
                    result = context.getString(R.string.sc_ts_PROGRAM_NONE_FILL);
                    break;
                }
                // Catches any ReplyState constant not listed above, so a constant added to the
                // enum yields the error_UNKNOWN text until it gets its own case.
                default: {
                    result = context.getString(R.string.error_UNKNOWN);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * ClientSocket error
     *
     * @param error error
     * @param context context used to resolve the string resource
     * @return error string
     */
    public static String getTransmitStateString(TransmitState error, Context context) {
        String result;

        // Same null guard as getStateString: a null error maps to error_UNKNOWN instead of
        // throwing from the switch.
        if (error == null) {
            result = context.getString(R.string.error_UNKNOWN);
        } else {
            switch (error) {
                case SUCCESS: {
                    result = context.getString(R.string.sc_ts_success);
                    break;
                }
                case SOCKET_ERROR: {
                    result = context.getString(R.string.sc_ts_socket_error);
                    break;
                }
                case PROTOCOL_ERROR: {
                    result = context.getString(R.string.sc_ts_protocol_error);
                    break;
                }
                case REPLY_ERROR: {
                    result = context.getString(R.string.sc_ts_reply_error);
                    break;
                }
                case TIME_OUT: {
                    result = context.getString(R.string.sc_ts_timeout);
                    break;
                }
                // CALL_OVER_LIMIT uses the overTryTimes text, so the resource name differs from
                // the constant name.
                case CALL_OVER_LIMIT: {
                    result = context.getString(R.string.sc_ts_overTryTimes);
                    break;
                }
                case FileNotFound: {
                    result = context.getString(R.string.sc_ts_fileNotFound);
                    break;
                }
                // FileLengthExceedMax reuses sc_ts_FILE_SIZE_FILL, the same text getStateString
                // returns for ReplyState.FILE_SIZE_FILL, so the two cases can't be told apart by
                // their message.
                case FileLengthExceedMax: {
                    result = context.getString(R.string.sc_ts_FILE_SIZE_FILL);
                    break;
                }
                // Any TransmitState without a case above, for example one added to the enum, falls
                // back to error_UNKNOWN.
                default: {
                    result = context.getString(R.string.error_UNKNOWN);
                    break;
                }
            }
        }

        // Every branch assigns result, so the compiler's definite-assignment check fails if a new
        // case forgets to set it.
        return result;
    }


}
