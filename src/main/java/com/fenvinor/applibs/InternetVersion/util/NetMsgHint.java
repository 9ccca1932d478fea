/*
 * Turns network failures and server API error codes into short on-screen messages for the user.
 * One entry point picks a message from an exception's class; another shows, and for some codes
 * logs, a message for an InetApiError; a third returns that same text without showing it. For two
 * API errors the display path also resets the stored login state through the shared UserService
 * instance. Every message is read from string resources through the given Context, and every
 * display is a short Toast.
 */
package com.fenvinor.applibs.InternetVersion.util;

import android.content.Context;
import android.widget.Toast;

import com.fenvinor.applibs.InternetVersion.service.imp.UserService;
import com.fenvinor.applibs.R;
import com.fenvinor.applibs.common.util.LogUtils;
import com.fenvinor.applibs.entity.enumeration.InetApiError;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpException;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * Holds only static methods and no state, so any code that has a Context can call it. The Toast
 * calls need a thread with a Looper, normally the main thread, or Android throws.
 */
public class NetMsgHint {


    /**
     * Only prompts the user to log in again. Unlike the UserNotExist and PasswordNotRight branches
     * below, it does not change any login state.
     */
    public static void noLoginHint(Context context){
        Toast.makeText(context,context.getString(R.string.web_re_login),Toast.LENGTH_SHORT).show();
    }

    public static void noNetworkHint(Context context){
        Toast.makeText(context,context.getString(R.string.check_network_settings),Toast.LENGTH_SHORT).show();
    }

    /**
     * Tests the exception's class from most specific to most general, and the first match wins. A
     * null argument fails every instanceof test and lands in the final branch, as does any
     * exception outside these types.
     */
    public static void ExceptionCode(Exception e, Context context){
        if (e instanceof HttpException) {
            Toast.makeText(context,context.getString(R.string.network_exception),Toast.LENGTH_SHORT).show();
        } else if (e instanceof SocketTimeoutException) {
            Toast.makeText(context,context.getString(R.string.request_time_out),Toast.LENGTH_SHORT).show();
        } else if (e instanceof ConnectTimeoutException) {
            Toast.makeText(context,context.getString(R.string.response_time_out),Toast.LENGTH_SHORT).show();
        } else if (e instanceof ConnectException) {
            Toast.makeText(context,context.getString(R.string.connect_server_exception),Toast.LENGTH_SHORT).show();
        } else if (e instanceof IOException) {
            // Catch-all for the remaining I/O failures. It shares the network_exception text with
            // HttpException, which is not an IOException and is therefore matched separately at
            // the top.
            Toast.makeText(context,context.getString(R.string.network_exception),Toast.LENGTH_SHORT).show();
        } else {
            // Reached by any exception that is neither an HTTP nor an I/O failure, including
            // unchecked exceptions.
            Toast.makeText(context,context.getString(R.string.no_connect_server),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the message for an API error, and for some errors also writes a debug log line;
     * nothing is returned. Switching on a null apiError throws NullPointerException before any
     * branch runs. desc only carries the looked-up text into the Toast.
     */
    public static void apiErrorCodeHint(InetApiError apiError, Context context){
        String desc = null;
        UserService userService = UserService.getmInstance();
        switch (apiError){
            case NoAuthKey:
            {
                desc = context.getString(R.string.no_auth_key);
                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                // Only some branches record the constant in the debug log; the rest show their
                // message without logging.
                LogUtils.d("ApiErrorCode--->",InetApiError.NoAuthKey.toString());
                break;
            }
            case NoUserAuthInfo:
            {
                desc = context.getString(R.string.no_user_auth_info);
                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                LogUtils.d("ApiErrorCode--->",InetApiError.NoUserAuthInfo.toString());
                break;
            }
            case NotAuthed:
            {
                desc = context.getString(R.string.no_auth_pass);
                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                LogUtils.d("ApiErrorCode--->",InetApiError.NotAuthed.toString());
                break;
            }
            case NoAuthType:
            {
                desc = context.getString(R.string.no_auth_type);
                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                LogUtils.d("ApiErrorCode--->",InetApiError.NoAuthType.toString());
                break;
            }
            case NoAuthLange:
            {
                // NoAuthLange gets no Toast, only the debug log, so the user sees nothing for it.
                LogUtils.d("ApiErrorCode--->",InetApiError.NoAuthLange.toString());
                break;
            }
            case UserNotExist:
            {
                //清空本地登录用户
                userService.resetUserLoginStatus(context);
                desc = context.getString(R.string.no_user_exist);
                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                break;
            }
            case AuthKeyNotRight:
            {
                desc = context.getString(R.string.no_auth_key_right);
                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                LogUtils.d("ApiErrorCode--->",InetApiError.AuthKeyNotRight.toString());
                break;
            }
            case PasswordNotRight:
            {
                //清空本地登录用户
                userService.resetUserLoginStatus(context);
                desc = context.getString(R.string.no_password_right);
                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                break;
            }
            case InvaidAuthParameters:
            {
                desc = context.getString(R.string.no_arguments_illegal);
                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                LogUtils.d("ApiErrorCode--->",InetApiError.InvaidAuthParameters.toString());
                break;
            }
            case NoPermission:
            {
                desc = context.getString(R.string.no_permission);
                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                break;
            }
            case UserAlreadyExist:
            {
                desc = context.getString(R.string.no_user_exist_register);
                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                break;
            }
            case NoneEmailOrPhoneNumber:
            {
                // Like NoAuthLange, this constant is only logged and shows no message.
                // apiErrorCodeString returns null for it.
                LogUtils.d("ApiErrorCode--->",InetApiError.NoneEmailOrPhoneNumber.toString());
                break;
            }
            case InvaidEmailFormatOrAlreadExist:
            {
                desc = context.getString(R.string.no_input_right_email);
                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                break;
            }
            case InvaidPhoneFormatOrAlreadExist:
            {
                desc = context.getString(R.string.no_input_right_telephone);
                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                break;
            }
            case RequiredNewPasswordError:
            {
                desc = context.getString(R.string.no_password_empty);
                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                break;
            }
            case UserAndPhoneNumberNotEqual:
            {
                desc = context.getString(R.string.no_tel_and_user_match);
                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                break;
            }
            case ValidCodeOverExceedMaxTime:
            {
                desc = context.getString(R.string.no_verify_code_exceed_time);
                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                break;
            }
            case ValidCodeTimeOut:
            {
                desc = context.getString(R.string.no_verify_code_already_invalidate);
                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                break;
            }
            case NotRegisterUserCanNotUpload:
            {
                desc = context.getString(R.string.no_login_no_upload_resource);
                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                break;
            }
            case ServerSaveResouceError:
            {
                desc = context.getString(R.string.no_server_save_resource);
                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                break;
            }
            case InvaidDeviceGuid:
            {
                desc = context.getString(R.string.no_illegal_device_guid);
                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                LogUtils.d("ApiErrorCode--->",InetApiError.InvaidDeviceGuid.toString());
                break;
            }
            case InvaidSendResult:
            {
                desc = context.getString(R.string.no_illegal_send_result);
                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                LogUtils.d("ApiErrorCode--->",InetApiError.InvaidSendResult.toString());
                break;
            }
            case UserAndEmailNotEqual:
            {
                desc = context.getString(R.string.no_email_and_user_no_match);
                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                break;
            }
            case InvidProgramId:
            {
                desc = context.getString(R.string.web_get_program_not_found);
                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                break;
            }
            case AuthError:
            {
                desc = context.getString(R.string.no_auth_error);
                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                break;
            }
            case UnknownError:
            {
                desc = context.getString(R.string.no_unknow_error);
                Toast.makeText(context,desc,Toast.LENGTH_SHORT).show();
                break;
            }
            // Any constant not named above is ignored silently, with no message and no log.
            default:
                break;
        }
    }
	
    /**
     * Returns the same text apiErrorCodeHint would show, but without displaying, logging or
     * touching UserService. Each case must use the same resource as the matching case above to
     * keep the two in agreement. It returns null for NoAuthLange, NoneEmailOrPhoneNumber and any
     * constant not listed, so callers must check before using the text. A null apiError throws
     * NullPointerException.
     */
    public static String apiErrorCodeString(InetApiError apiError, Context content){
        String desc = null;
		switch (apiError){
            case NoAuthKey:
                desc = content.getString(R.string.no_auth_key);
                break;
            case NoUserAuthInfo:
                desc = content.getString(R.string.no_user_auth_info);
                break;
            case NotAuthed:
                desc = content.getString(R.string.no_auth_pass);
                break;
            case NoAuthType:
                desc = content.getString(R.string.no_auth_type);
                break;
            // No text exists for this constant, so desc stays null.
            case NoAuthLange:
                break;
            case UserNotExist:
                desc = content.getString(R.string.no_user_exist);
                break;
            case AuthKeyNotRight:
                desc = content.getString(R.string.no_auth_key_right);
                break;
            case PasswordNotRight:
                desc = content.getString(R.string.no_password_right);
                break;
            case InvaidAuthParameters:
                desc = content.getString(R.string.no_arguments_illegal);
                break;
            case NoPermission:
                desc = content.getString(R.string.no_permission);
                break;
            case UserAlreadyExist:
                desc = content.getString(R.string.no_user_exist_register);
                break;
            case NoneEmailOrPhoneNumber:
                break;
            case InvaidEmailFormatOrAlreadExist:
                desc = content.getString(R.string.no_input_right_email);
                break;
            case InvaidPhoneFormatOrAlreadExist:
                desc = content.getString(R.string.no_input_right_telephone);
                break;
            case RequiredNewPasswordError:
                desc = content.getString(R.string.no_password_empty);
                break;
            case UserAndPhoneNumberNotEqual:
                desc = content.getString(R.string.no_tel_and_user_match);
                break;
            case ValidCodeOverExceedMaxTime:
                desc = content.getString(R.string.no_verify_code_exceed_time);
                break;
            case ValidCodeTimeOut:
                desc = content.getString(R.string.no_verify_code_already_invalidate);
                break;
            case NotRegisterUserCanNotUpload:
                desc = content.getString(R.string.no_login_no_upload_resource);
                break;
            case ServerSaveResouceError:
                desc = content.getString(R.string.no_server_save_resource);
                break;
            case InvaidDeviceGuid:
                desc = content.getString(R.string.no_illegal_device_guid);
                break;
            case InvaidSendResult:
                desc = content.getString(R.string.no_illegal_send_result);
                break;
            case UserAndEmailNotEqual:
                desc = content.getString(R.string.no_email_and_user_no_match);
                break;
            case InvidProgramId:
                desc = content.getString(R.string.web_get_program_not_found);
                break;
            case AuthError:
                desc = content.getString(R.string.no_auth_error);
                break;
            case UnknownError:
                desc = content.getString(R.string.no_unknow_error);
                break;
            default:
                break;
        }
        // For example, PasswordNotRight yields the no_password_right text, while NoAuthLange
        // reaches here with desc still null.
        return desc;
    }
}
