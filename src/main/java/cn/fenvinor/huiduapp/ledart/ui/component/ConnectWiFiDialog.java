/*
 * Dialog that joins the phone to one Wi-Fi network and then waits for a controller card to come
 * online. onViewCreated reads the network info passed to newInstance and calls autoConnect, which
 * either reuses a saved network or tries built-in default passwords; otherwise the user types a
 * password. WifiConnector reports each result to onWifiConnectCompleted, which only posts a
 * Message, and UIHandler replays it into handleMessage on the thread that created it, where the
 * views change. A success starts ScanCardTask, whose finish message, like most failures, is
 * reported to the host activity through ConnectWiFiDelegate.
 */
package cn.fenvinor.huiduapp.ledart.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.model.HDWiFiInfo;
import cn.fenvinor.huiduapp.ledart.loader.WifiConnector;
import cn.fenvinor.huiduapp.ledart.task.SimpleAsyncTask;
import cn.fenvinor.view.RotateImageView;

import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.Card;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ConnectWiFiDialog extends DialogFragment implements TextWatcher {
    private static final String TAG = "ConnectWiFiDialog";

    /**
     * Message.what codes for success and failure come from onWifiConnectCompleted, which puts the
     * connector's error code in arg1.
     */
    private static final int MSG_CODE_CONNECT_SUCCESS = 1;
    private static final int MSG_CODE_CONNECT_FAILED = 2;

    /**
     * Posted by ScanCardTask from its background thread when the wait for an online card ends,
     * whether or not a card appeared.
     */
    private static final int MSG_CODE_SCAN_FINISH = 3;

    private TextView mTxtTitle;
    private TextView mTxtWifiName;
    private EditText mEdtWifiPwd;
    private Button mBtnConfirm;
    private RotateImageView mImgProgress;
    private View mLayoutInputPwd;
    private View mLayoutLoading;
    private TextView mTxtLoading;

    private View mLayoutEnterSysWifi;
    private Button mBtnEnterSysWifi;
    private TextView mTxtEnterSysWifi;

    private String mSsid;
    private HDWiFiInfo mWiFiInfo;
    private InputMethodManager mInputMethodManager;

    /**
     * Password of the attempt in progress; it is null when a saved network is reused, which lets
     * onConnectWifiFailed tell a first-default-password attempt apart from the others.
     */
    private String mCurPassword;
    /**
     * Network kind from HDWiFiInfo: 1 and 2 pick which default password autoConnect tries. It
     * stays 0 when no info was passed.
     */
    private int mWiFiType;

    /**
     * True while the current attempt started without user input; it decides whether a failure
     * retries with the second default password and whether the failure toast is hidden.
     */
    private boolean mAutoConnect;
    /**
     * Failures during this dialog's life, reset only in onViewCreated; once it passes three, every
     * failure goes straight to the system settings view.
     */
    private int mFailedCount;

    private WifiConnector mConnectWifiTask;

    private Handler mHandler;
    private ConnectWiFiDelegate mDelegate;

    /**
     * The info travels as a serializable argument so it survives fragment recreation;
     * onViewCreated reads it back under the same key.
     */
    public static ConnectWiFiDialog newInstance(HDWiFiInfo hdWiFiInfo) {
        ConnectWiFiDialog dialog = new ConnectWiFiDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("WiFiInfo", hdWiFiInfo);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity must implement ConnectWiFiDelegate, or this cast throws
        // ClassCastException on attach.
        mDelegate = (ConnectWiFiDelegate) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so that messages arriving after detach find no delegate, and handleMessage drops
        // them.
        mDelegate = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (null != window) {
            // Resize mode keeps the password field visible above the soft keyboard.
            window.setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        // The no-title feature has to be requested before the window gets its content, so it is
        // done here, before the layout is returned.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Handler, input manager and connector are created here because onViewCreated starts
        // connecting at once and uses all three.
        mHandler = new UIHandler(this);
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mConnectWifiTask = new WifiConnector(getContext());
        mConnectWifiTask.setOnConnectListener(this::onWifiConnectCompleted);

        return inflater.inflate(R.layout.dialog_connect_wifi, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTxtTitle = view.findViewById(R.id.txt_title);
        mTxtWifiName = view.findViewById(R.id.txt_wifi_name);
        mEdtWifiPwd = view.findViewById(R.id.edt_wifi_pwd);
        mBtnConfirm = view.findViewById(R.id.btn_confirm);
        mImgProgress = view.findViewById(R.id.img_progress);
        mLayoutInputPwd = view.findViewById(R.id.layout_input_pwd);
        mLayoutLoading = view.findViewById(R.id.layout_loading);
        mTxtLoading = view.findViewById(R.id.txt_loading);

        mLayoutEnterSysWifi = view.findViewById(R.id.layout_enter_sys_wifi);
        mBtnEnterSysWifi = view.findViewById(R.id.btn_enter_sys_wifi);
        mTxtEnterSysWifi = view.findViewById(R.id.txt_enter_sys_wifi);

        mEdtWifiPwd.addTextChangedListener(this);

        // Confirm stays disabled until onTextChanged sees at least 8 characters.
        mBtnConfirm.setClickable(false);
        mBtnConfirm.setAlpha(0.5f);

        mBtnConfirm.setOnClickListener(v -> onConfirm());
        mBtnEnterSysWifi.setOnClickListener(v -> onEnterSysWifiSetting());

        // With no info, the SSID is empty and the type stays 0, so neither default-password branch
        // of autoConnect applies.
        mWiFiInfo = (HDWiFiInfo) getArguments().getSerializable("WiFiInfo");
        if (mWiFiInfo != null) {
            mSsid = mWiFiInfo.getSSID();
            mWiFiType = mWiFiInfo.getWiFiType();
            mTxtWifiName.setText(mSsid);
        } else {
            mSsid = "";
        }

        mFailedCount = 0;
        autoConnect();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Records the password before connecting so onConnectWifiFailed can see which one failed.
     */
    private void connectWifi(String ssid, String password) {
        mCurPassword = password;
        showLoadingView();
        mConnectWifiTask.connect(ssid, password);
    }

    /**
     * Chooses the first attempt without user input. A saved network (id other than -1) is
     * reconnected with its stored credentials, so mCurPassword is null. Type 1 starts with the
     * first default password and may fall back to the second. Type 2 tries only the second. In any
     * other case nothing starts.
     */
    private void autoConnect() {
        int wifiId = mConnectWifiTask.getNetworkId(mSsid);
        Log.d(TAG, "autoConnect::" + wifiId);
        if (wifiId != -1) {
            mCurPassword = null;
            mAutoConnect = true;
            showLoadingView();
            mConnectWifiTask.connectNetwork(mSsid, wifiId);
        } else if (mWiFiType == 1) {
            // 尝试使用默认密码连接wifi
            mAutoConnect = true;
            connectWifi(mSsid, "12345678");
        } else if (mWiFiType == 2) {
            mAutoConnect = true;
            connectWifi(mSsid, "88888888");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // WPA passphrases have at least 8 characters, so shorter input keeps the button disabled
        // and half transparent.
        if (s != null && s.length() >= 8) {
            mBtnConfirm.setAlpha(1.0f);
            mBtnConfirm.setClickable(true);
        } else {
            mBtnConfirm.setAlpha(0.5f);
            mBtnConfirm.setClickable(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Clearing mAutoConnect makes a later failure show a toast and return to the password view
     * instead of trying default passwords.
     */
    public void onConfirm() {
        String wifiPwd = mEdtWifiPwd.getText().toString();
        if (!TextUtils.isEmpty(wifiPwd)) {
            mInputMethodManager.hideSoftInputFromWindow(mEdtWifiPwd.getWindowToken(), 0);
            mAutoConnect = false;

            connectWifi(mSsid, wifiPwd);
        }
    }

    public void onEnterSysWifiSetting() {
        // Sends the user to the system Wi-Fi settings screen and closes this dialog.
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Each show method sets all three layouts, so only one of loading, password and settings is
     * visible. Cancel is turned off while connecting and turned back on by the other two views.
     */
    private void showLoadingView() {
        mLayoutLoading.setVisibility(View.VISIBLE);
        mLayoutInputPwd.setVisibility(View.GONE);
        mLayoutEnterSysWifi.setVisibility(View.GONE);

        mTxtTitle.setText(mSsid);
        mTxtTitle.setTextColor(0xff3366ff);

        mImgProgress.setAnimating(true);
        mTxtLoading.setText(getString(R.string.wifi_connecting));

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
        }
    }

    private void showInputPwdView() {
        mLayoutInputPwd.setVisibility(View.VISIBLE);
        mLayoutLoading.setVisibility(View.GONE);
        mLayoutEnterSysWifi.setVisibility(View.GONE);

        mTxtTitle.setText(getString(R.string.connect_wlan));
        mTxtTitle.setTextColor(0xff333333);

        mImgProgress.setAnimating(false);
        mTxtLoading.setText(getString(R.string.wifi_connecting));

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(true);
        }
    }

    private void showEnterSysWifiView() {
        mLayoutEnterSysWifi.setVisibility(View.VISIBLE);
        mLayoutInputPwd.setVisibility(View.GONE);
        mLayoutLoading.setVisibility(View.GONE);

        mTxtTitle.setText(getString(R.string.connect_wlan));
        mTxtTitle.setTextColor(0xff333333);

        mImgProgress.setAnimating(false);
        mTxtLoading.setText(getString(R.string.wifi_connecting));

        mTxtEnterSysWifi.setText(getString(R.string.connect_failed_enter_system_wifi_setting));

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(true);
        }
    }

    /**
     * Settings view with the text asking the user to turn off WLAN+; onConnectWifiFailed uses it
     * for REASON_WIFI_OFF.
     */
    private void showCloseWlanPlusView() {
        showEnterSysWifiView();
        mTxtEnterSysWifi.setText(getString(R.string.connect_failed_enter_system_setting_turn_off_wlan_plus));
    }

    /**
     * May run on the connector's thread, so it touches no views: it only posts success or failure
     * in what and the error code in arg1.
     */
    public void onWifiConnectCompleted(boolean isSuss, int errorCode) {
        Message msg = Message.obtain();
        if (isSuss) {
            msg.what = MSG_CODE_CONNECT_SUCCESS;
        } else {
            msg.what = MSG_CODE_CONNECT_FAILED;
        }
        msg.arg1 = errorCode;

        mHandler.sendMessage(msg);
    }

    /**
     * Counts the failure, then picks the next view. Example with type 1 and no saved network: the
     * first default password fails with an error code other than the three named reasons, so the
     * second password is tried and the loading text changes. If that also fails, mCurPassword no
     * longer equals the first password, and the password view appears with no toast because
     * mAutoConnect is still true. The delegate hears false on each failure up to the third, but
     * not after that.
     */
    private void onConnectWifiFailed(final int errorCode) {
        Log.d(TAG, "onConnectWifiFailed, error code: " + errorCode);

        mFailedCount++;

        if (mFailedCount > 3) {
            showEnterSysWifiView();
        } else {
            if (errorCode == WifiConnector.REASON_WIFI_OFF) {
                showCloseWlanPlusView();
            } else if (errorCode == WifiConnector.REASON_OTHER) {
                showEnterSysWifiView();
            } else if (errorCode == WifiConnector.REASON_TIMEOUT) {
                Toast.makeText(getContext(), getString(R.string.connect_wifi_timeout), Toast.LENGTH_SHORT).show();
                showInputPwdView();
            } else if (mAutoConnect && mWiFiType == 1 && "12345678".equals(mCurPassword)) {
                mAutoConnect = true;
                connectWifi(mSsid, "88888888");
                mTxtLoading.setText(getString(R.string.wifi_connected_second));
            } else {
                if (!mAutoConnect) {
                    Toast.makeText(getContext(), getString(R.string.wifi_setting_connect_failed), Toast.LENGTH_SHORT).show();
                }
                showInputPwdView();
            }

            mDelegate.onConnectFinish(false);
        }
    }

    /**
     * Every branch reports to mDelegate or leads to a report, so once the dialog is detached all
     * messages are dropped.
     */
    private void handleMessage(Message msg) {
        if (mDelegate == null) {
            Log.d(TAG, "handleMessage::mDelegate == null!");
            return;
        }
        switch (msg.what) {
            case MSG_CODE_CONNECT_SUCCESS: {
                mTxtLoading.setText(getString(R.string.connect_success_scan_device));

                // Cards are marked offline first, so ScanCardTask counts only cards that come
                // online on the new network.
                Card.setAllCardOffline();
                new ScanCardTask(mHandler).execute();
                break;
            }
            case MSG_CODE_CONNECT_FAILED: {
                onConnectWifiFailed(msg.arg1);
                break;
            }
            case MSG_CODE_SCAN_FINISH: {
                mDelegate.onConnectFinish(true);
                break;
            }
        }
    }

    /**
     * Holds the dialog weakly so queued messages do not keep it alive; messages that arrive after
     * it is collected are ignored.
     */
    private static class UIHandler extends Handler {
        private WeakReference<ConnectWiFiDialog> mWeakReference;

        public UIHandler(ConnectWiFiDialog dialog) {
            mWeakReference = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            ConnectWiFiDialog dialog = mWeakReference.get();
            if (dialog != null) {
                dialog.handleMessage(msg);
            }
        }
    }

    /**
     * Static, so it holds the handler but not the dialog.
     */
    private static class ScanCardTask extends SimpleAsyncTask<Object> {
        private Handler mHandler;

        public ScanCardTask(Handler handler) {
            mHandler = handler;
        }

        /**
         * Waits 3 s, then checks for an online card every 500 ms and gives up once more than 9 s
         * have passed since start; a card that is found gets one more second. The finish message
         * therefore comes roughly 4 to 10 s after start. For example, a card that is online at the
         * 5 s check gives a message at about 6 s.
         */
        @Override
        public void doInBackground(Object param) {
            long start = SystemClock.elapsedRealtime();
            SystemClock.sleep(3000);

            while (true) {
                if (hasOnlineCard()) {
                    SystemClock.sleep(1000);
                    break;
                }

                long elapse = SystemClock.elapsedRealtime() - start;
                Log.d(TAG, "doInBackground::waiting for card online: " + elapse);

                if (elapse > 9000) {
                    break;
                }

                SystemClock.sleep(500);
            }

            mHandler.sendEmptyMessage(MSG_CODE_SCAN_FINISH);
        }

        private boolean hasOnlineCard() {
            // Copies the manager's list and iterates over that snapshot, not the shared list.
            CardManager cardManager = CardManager.getInstance();
            boolean hasOnlineCard = false;
            ArrayList<Card> cardList = new ArrayList<>();
            cardList.addAll(cardManager.getCardList());
            for (int i = 0; i < cardList.size(); i++) {
                Card card = cardList.get(i);
                if (card.isOnline()) {
                    hasOnlineCard = true;
                    break;
                }
            }

            return hasOnlineCard;
        }
    }

    /**
     * Implemented by the host activity: true after the post-connect scan wait, false after a
     * failed attempt.
     */
    public interface ConnectWiFiDelegate {
        void onConnectFinish(boolean success);
    }
}
