/*
 * Shows a non-cancelable dialog with a scanning animation while it gets access to one EZVIZ
 * camera, then opens the SDK's live-view screen. show() starts the sequence: getVideoMonitoring
 * sends the stored user name, password and the camera id as headers to the access-token endpoint.
 * On success it passes the token to the EZVIZ OpenSDK and keeps the device serial number and
 * verification code. GetCameraAsync then lists the account's devices off the main thread and picks
 * the one whose serial matches; when that device has exactly one camera, it starts
 * EZRealPlayActivity with the camera, device, code and serial. Each outcome ends by dismissing the
 * dialog, and failures also show a message.
 */
package cn.fenvinor.huiduapp.InternetVersion;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.view.RoundDialog;

import com.fenvinor.applibs.InternetVersion.model.HDJsonResponse;
import com.fenvinor.applibs.InternetVersion.model.HDJsonResponseToFail;
import com.fenvinor.applibs.InternetVersion.model.VideoMonitoring;
import com.fenvinor.applibs.InternetVersion.service.imp.UserService;
import com.fenvinor.applibs.InternetVersion.util.NetMsgHint;
import com.fenvinor.applibs.InternetVersion.util.OkHttpUtils;
import com.fenvinor.applibs.common.util.LogUtils;
import com.fenvinor.applibs.constant.InetURL;
import com.videogo.EzvizApplication;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.ui.realplay.EZRealPlayActivity;
import com.videogo.ui.util.EZUtils;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LogUtil;

import java.util.List;

import okhttp3.Headers;

public class GetVideoMonitoringDialog {

    private static String TAG = GetVideoMonitoringDialog.class.getSimpleName();
    /**
     * context and activity hold the same object; activity is needed for startActivity and the
     * transition.
     */
    private Context context;
    private Activity activity;
    private RoundDialog roundDialog;
    private ImageView progressImg;
    private TextView txtHint;


    /**
     * Sent as a request header with the token call.
     */
    private String cameraId;
    // device serial number and verification code
    private String devSerialNum ;
    private String verificationCode ;


    private UserService userService;
    public GetVideoMonitoringDialog(Activity activity, String cameraId) {

        this.activity = activity;
        this.context = activity;
        this.cameraId = cameraId;
        userService = UserService.getmInstance();
        // The view and dialog are built in the constructor, so setOnDismissListener and
        // setCancelable can be called before show().
        initView();
    }

    private void initView() {

        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_get_video_monitoring, null);

        progressImg = (ImageView) layout.findViewById(R.id.img_progress);
        txtHint = (TextView) layout.findViewById(R.id.txt_hint);
        Animation operatingAnim = AnimationUtils.loadAnimation(context, R.anim.radar_scan_anim);

        // The animation starts at construction, before the dialog is shown.
        progressImg.startAnimation(operatingAnim);
        roundDialog = new RoundDialog(context, layout, R.style.round_dialog);
        roundDialog.setOffSize(0,0);
        roundDialog.setPositionToLayoutParams(Gravity.CENTER, false, false);
    }

    public void show() {
        roundDialog.show();
        // Not cancelable, so the user cannot close it mid-request; the outcome handlers dismiss
        // it.
        roundDialog.setCancelable(false);
        txtHint.setText(context.getString(R.string.get_video_monitoring_access_token));
        getVideoMonitoring();
    }

    /**
     * Request the EZVIZ access token, then load the camera
     */
    private void getVideoMonitoring() {

        List<OkHttpUtils.Param> params = UserService.getParams("", "");

        SharedPreferences sharedPreferences = userService.getSharedPreferences(context.getApplicationContext());
        // Missing credentials fall back to the literal "unknown", so the request is still sent and
        // the server decides.
        String hdUser = sharedPreferences.getString("HdUser", "unknown");
        String hdPassword = sharedPreferences.getString("HdPassword", "unknown");
        Headers headers = new Headers.Builder()
                .add("AuthKey","YOUR_AUTH_KEY")
                .add("HdUser",hdUser)
                .add("HdPassword",hdPassword)
                .add("cameraId",cameraId)
                .build();

        userService.getData(InetURL.getInstance().GetAccessToken(context), new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {

                LogUtils.d(TAG, "返回数据" + response);

                HDJsonResponse hdJsonResponse = new HDJsonResponse(response);

                if (hdJsonResponse != null) {

                    if (hdJsonResponse.success) {

                        // A successful reply can still carry an error text; the sequence goes on
                        // only when getErrors() is null, otherwise that text is toasted.
                        VideoMonitoring videoMonitoring = new VideoMonitoring(hdJsonResponse.data);
                        if (videoMonitoring.getErrors() == null) {
                            // The token must be set on the SDK before GetCameraAsync runs, because
                            // that task lists devices through the same SDK.
                            EzvizApplication.getOpenSDK().setAccessToken(videoMonitoring.getAccessToken());

                            devSerialNum = videoMonitoring.getDevSerialNumber();
                            verificationCode = videoMonitoring.getVerificationCode();
                            txtHint.setText(context.getString(R.string.get_video_monitoring));
                            // The hint text moves to the second step before the device lookup
                            // starts.
                            new GetCameraAsync().execute();
                        } else {
                            Toast.makeText(context, videoMonitoring.getErrors(), Toast.LENGTH_SHORT).show();
                            dismissDialog();
                        }
                    } else {
                        // On failure the data part is parsed for an API error, which NetMsgHint
                        // turns into a message.
                        HDJsonResponseToFail hdJsonResponseToFail = new HDJsonResponseToFail(hdJsonResponse.data);
                        if (hdJsonResponseToFail != null) {
                            NetMsgHint.apiErrorCodeHint(hdJsonResponseToFail.apiError, context);
                        } else {
                            Toast.makeText(context, context.getString(R.string.get_video_monitoring_access_token_fail), Toast.LENGTH_SHORT).show();
                        }
                        dismissDialog();
                    }
                } else {
                    Toast.makeText(context, context.getString(R.string.get_video_monitoring_access_token_fail), Toast.LENGTH_SHORT).show();
                    dismissDialog();
                }
            }

            @Override
            public void onFailure(Exception exception) {
                LogUtils.d(TAG, "请求服务器出错" + exception.getLocalizedMessage());
                // Transport errors end the sequence without a retry.
                NetMsgHint.ExceptionCode(exception, context);
                dismissDialog();
            }
        }, headers,params);
    }


    public boolean isDialogShowing() {
        return roundDialog != null && roundDialog.isShowing();
    }

    public void dismissDialog() {
        if (roundDialog != null && roundDialog.isShowing()) {
            roundDialog.dismiss();
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        roundDialog.setOnDismissListener(onDismissListener);
    }

    public void setCancelable(boolean flag) {
        roundDialog.setCancelable(flag);
    }

    /**
     * Camera data
     */
    class GetCameraAsync extends AsyncTask<Void, Void,List<EZDeviceInfo>> {

        /**
         * Zero means no error. It is set only when the network is down or the SDK throws, and
         * acted on only when no device list came back.
         */
        private int mErrorCode = 0;

        @Override
        protected List<EZDeviceInfo> doInBackground(Void... ps) {
            List<EZDeviceInfo> list = null;

            if (!ConnectionDetector.isNetworkAvailable(context)) {
                // With no network the SDK call is skipped and a fixed error code is recorded.
                mErrorCode = 120006;
            } else {
                try {
                    // Asks the SDK for page 0 with a page size of 100.
                    list = EzvizApplication.getOpenSDK().getDeviceList(0, 100);
                } catch (BaseException e) {
                    // The SDK exception carries an ErrorInfo, whose errorCode becomes the code
                    // shown to the user.
                    ErrorInfo errorinfo = (ErrorInfo) e.getObject();
                    mErrorCode = errorinfo.errorCode;
                    LogUtil.debugLog(TAG, errorinfo.toString());
                }
            }

            return list;
        }


        @Override
        protected void onPostExecute(List<EZDeviceInfo> result) {
            super.onPostExecute(result);
            EZDeviceInfo deviceInfo = null;
            // Worked case: with three devices whose second serial equals devSerialNum, the loop
            // stops at i = 1 and uses that device. A null or blank serial skips the search.
            if (result!=null && result.size()>0){
                if(devSerialNum!=null && devSerialNum.trim().length()>0){
                    for (int i=0;i<result.size();i++){
                        if(devSerialNum.equals(result.get(i).getDeviceSerial()))
                        {
                            deviceInfo = result.get(i);
                            break;
                        }
                    }
                }
            if (deviceInfo != null) {
                // A device is opened only if it has exactly one camera; zero cameras and several
                // cameras both end in the generic failure toast.
                if (deviceInfo.getCameraNum() <= 0 || deviceInfo.getCameraInfoList() == null || deviceInfo.getCameraInfoList().size() <= 0) {
                    LogUtil.d(TAG, "cameralist is null or cameralist size is 0");
                    Toast.makeText(context, context.getString(R.string.get_video_monitoring_fail), Toast.LENGTH_SHORT).show();
                    dismissDialog();
                    return;
                }
                if (deviceInfo.getCameraNum() > 0 && deviceInfo.getCameraInfoList() != null && deviceInfo.getCameraInfoList().size() == 1) {
                    LogUtil.d(TAG, "cameralist have one camera");
                    int selectIndex = 0;
                    // Index 0 is the only camera on such a device.
                    EZCameraInfo cameraInfo = EZUtils.getCameraInfoFromDevice(deviceInfo, selectIndex);
                    if (cameraInfo == null) {
                        Toast.makeText(context, context.getString(R.string.get_video_monitoring_fail), Toast.LENGTH_SHORT).show();
                        dismissDialog();
                        return;
                    }
                    Intent intent = new Intent(context, EZRealPlayActivity.class);
                    // The verification code and serial travel with the SDK's camera and device
                    // extras to the live-view screen.
                    intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);
                    intent.putExtra("com.videogo.EXTRA_DEVICE_INFO", deviceInfo);
                    intent.putExtra("verificationCode", verificationCode);
                    intent.putExtra("devSerialNumber", devSerialNum);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
                    // Dismissed right after launching, while the transition slides the new screen
                    // in from the right.
                    dismissDialog();
                    return;
                }
                Toast.makeText(context, context.getString(R.string.get_video_monitoring_fail), Toast.LENGTH_SHORT).show();
                dismissDialog();
                return;
            } else {
                // A non-empty list without the wanted serial gets the failure text with 404
                // appended.
                Toast.makeText(context, context.getString(R.string.get_video_monitoring_fail)+"404", Toast.LENGTH_SHORT).show();
                dismissDialog();
            }
            }

            // Acts only when no list came back: a recorded error code is shown, otherwise the
            // generic failure.
            if (mErrorCode != 0) {
                onError(mErrorCode);
            } else if (result == null || result.size() <= 0) {
                Toast.makeText(context, context.getString(R.string.get_video_monitoring_fail), Toast.LENGTH_SHORT).show();
                dismissDialog();
            }
        }

        /**
         * The code is appended directly to the failure message, with no separator.
         */
        protected void onError(int errorCode) {
            Toast.makeText(context, context.getString(R.string.get_video_monitoring_fail)+errorCode, Toast.LENGTH_SHORT).show();
            dismissDialog();
        }
    }
}
