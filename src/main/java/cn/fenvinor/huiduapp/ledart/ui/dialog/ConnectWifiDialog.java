/*
 * Joins the Wi-Fi network in the HDWiFiInfo argument and, once joined, waits for a card to come
 * online before reporting success to the hosting activity. On view creation it first tries a saved
 * network id; if there is none, wifiType 1 or 2 tries a fixed password, and otherwise it waits for
 * the user to type one. WifiConnector reports each attempt through sendConnectResult, which posts
 * a message to WifiHandler, so outcomes are handled on the handler's thread. A success starts
 * ScanCardTask, whose completion posts message 3. The dialog switches between a connecting layout,
 * a password-entry layout and a link to the system Wi-Fi settings.
 */
package cn.fenvinor.huiduapp.ledart.ui.dialog;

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
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.model.HDWiFiInfo;
import cn.fenvinor.huiduapp.ledart.loader.BackgroundTask;
import cn.fenvinor.huiduapp.ledart.loader.WifiConnector;
import cn.fenvinor.view.RotateImageView;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.Card;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ConnectWifiDialog extends DialogFragment implements TextWatcher {
    private TextView titleText;

    private View loadingLayout;
    private RotateImageView progressImage;
    private TextView loadingText;

    private View inputPwdLayout;
    private TextView wifiNameText;
    private EditText pwdEdit;
    private Button confirmButton;

    private View enterSysWifiLayout;
    private TextView enterSysWifiText;
    private Button enterSysWifiButton;

    private String ssid;
    /**
     * Copied from HDWiFiInfo. The values 1 and 2 select the fixed-password attempts in
     * autoConnect, and 1 also enables the retry in onConnectWifiFailed.
     */
    private int wifiType;
    /**
     * Password of the attempt in flight. It is null when reconnecting through a saved network id,
     * and onConnectWifiFailed compares it to decide on the second fixed-password try.
     */
    private String password;

    private ConnectListener listener;
    /**
     * Failures counted since the view was created. From the fourth on, every failure goes straight
     * to the settings layout.
     */
    private int failCount;
    /**
     * True while the dialog started the attempt itself rather than the user's confirm tap. It
     * suppresses the failure toast and allows the fixed-password retry.
     */
    private boolean autoConnecting;

    private Handler handler;
    private InputMethodManager inputMethodManager;
    private WifiConnector wifiConnector;

    public static ConnectWifiDialog newInstance(HDWiFiInfo wiFiInfo) {
        ConnectWifiDialog dialog = new ConnectWifiDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("WiFiInfo", wiFiInfo);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting activity must implement ConnectListener, or this cast throws
        // ClassCastException.
        listener = (ConnectListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            // Resizes the window instead of panning, so the password field stays visible above the
            // soft keyboard.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // This must run before the dialog's content view is set, which DialogFragment does after
        // onCreateView returns.
        dialog.requestWindowFeature(STYLE_NO_TITLE);
        // The handler, IME manager and connector are created here, so sendConnectResult and the
        // connect helpers only work after onCreateView.
        handler = new WifiHandler(this);
        inputMethodManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        wifiConnector = new WifiConnector(getContext());
        // Outcomes are not applied directly but posted to handler by sendConnectResult, so every
        // view update runs on the handler's thread.
        wifiConnector.setOnConnectListener(this::sendConnectResult);
        return inflater.inflate(R.layout.dialog_connect_wifi, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText = (TextView) view.findViewById(R.id.txt_title);
        wifiNameText = (TextView) view.findViewById(R.id.txt_wifi_name);
        pwdEdit = (EditText) view.findViewById(R.id.edt_wifi_pwd);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm);
        progressImage = (RotateImageView) view.findViewById(R.id.img_progress);
        inputPwdLayout = view.findViewById(R.id.layout_input_pwd);
        loadingLayout = view.findViewById(R.id.layout_loading);
        loadingText = (TextView) view.findViewById(R.id.txt_loading);

        enterSysWifiLayout = view.findViewById(R.id.layout_enter_sys_wifi);
        enterSysWifiButton = (Button) view.findViewById(R.id.btn_enter_sys_wifi);
        enterSysWifiText = (TextView) view.findViewById(R.id.txt_enter_sys_wifi);
        pwdEdit.addTextChangedListener(this);
        // Starts disabled; onTextChanged enables it once at least 8 characters are typed.
        confirmButton.setClickable(false);
        confirmButton.setAlpha(0.5f);

        confirmButton.setOnClickListener(this::onConfirmClick);
        enterSysWifiButton.setOnClickListener(this::onSettingsClick);
        // A missing entry leaves ssid empty and wifiType at 0, so autoConnect can only take its
        // saved-network branch.
        HDWiFiInfo hdWiFiInfo = (HDWiFiInfo) getArguments().getSerializable("WiFiInfo");
        wifiInfo = hdWiFiInfo;
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
            wifiType = wifiInfo.getWiFiType();
            wifiNameText.setText(ssid);
        }else {
            ssid = "";
        }
        // Reset on each view creation, so the retry limit counts from this showing.
        failCount = 0;
        autoConnect();
    }

    private void onConfirmClick(View view) {
        submitPassword();
    }

    private void onSettingsClick(View view) {
        openWifiSettings();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private HDWiFiInfo wifiInfo;

    /**
     * Stores the password first so onConnectWifiFailed can tell which password just failed, then
     * shows the connecting layout and starts the attempt.
     */
    private void connectWifi(String ssid, String password) {
        this.password = password;
        showConnecting();
        wifiConnector.connect(ssid, password);
    }

    /**
     * Picks the first attempt. A network id other than -1 reconnects the saved configuration
     * without a password; otherwise wifiType 1 and wifiType 2 each try their own fixed password.
     * If none applies, nothing starts and the layout stays as inflated.
     */
    private void autoConnect() {
        int netId = wifiConnector.getNetworkId(ssid);
        Log.d("ConnectWiFiDialog", "autoConnect::" + netId);
        if (netId != -1) {
            // Cleared so that a failure here cannot match the fixed-password check that triggers a
            // retry.
            password = null;
            autoConnecting = true;
            showConnecting();
            wifiConnector.connectNetwork(ssid, netId);
        }
        else if (wifiType == 1) {
            autoConnecting = true;
            connectWifi(ssid, "12345678");
        }
        else if (wifiType == 2) {
            autoConnecting = true;
            connectWifi(ssid, "88888888");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: 7 characters keep the button dimmed and unclickable, while 8 enable it.
        if (s != null && s.length() >= 8) {
            confirmButton.setAlpha(1.0f);
            confirmButton.setClickable(true);
        } else {
            confirmButton.setAlpha(0.5f);
            confirmButton.setClickable(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Runs on the confirm tap. Clearing autoConnecting means a plain failure shows a toast and
     * returns to password entry instead of retrying.
     */
    public void submitPassword() {
        String password = pwdEdit.getText().toString();
        if (TextUtils.isEmpty(password)) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);
        autoConnecting = false;
        connectWifi(ssid, password);
    }

    /**
     * The dialog is dismissed whether or not the settings screen opened. If starting the activity
     * throws, for example when nothing handles the intent, a toast is shown instead.
     */
    public void openWifiSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getContext(), R.string.no_permission_enter_wifi, Toast.LENGTH_SHORT).show();
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The connecting state is not cancelable, so the user cannot close the dialog mid-attempt; the
     * other two states make it cancelable again.
     */
    private void showConnecting() {
        loadingLayout.setVisibility(View.VISIBLE);
        inputPwdLayout.setVisibility(View.GONE);
        enterSysWifiLayout.setVisibility(View.GONE);
        titleText.setText(ssid);
        titleText.setTextColor(0xFF3366FF);
        progressImage.setAnimating(true);
        loadingText.setText(getString(R.string.wifi_connecting));
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
        }
    }

    private void showInputPassword() {
        inputPwdLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        enterSysWifiLayout.setVisibility(View.GONE);
        titleText.setText(getString(R.string.connect_wlan));
        titleText.setTextColor(0xFF333333);
        progressImage.setAnimating(false);
        // Resets the loading text, which a retry in onConnectWifiFailed may have replaced.
        loadingText.setText(getString(R.string.wifi_connecting));
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(true);
        }
    }

    private void showConnectFailed() {
        enterSysWifiLayout.setVisibility(View.VISIBLE);
        inputPwdLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        titleText.setText(getString(R.string.connect_wlan));
        titleText.setTextColor(0xFF333333);
        progressImage.setAnimating(false);
        loadingText.setText(getString(R.string.wifi_connecting));
        enterSysWifiText.setText(getString(R.string.connect_failed_enter_system_wifi_setting));
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(true);
        }
    }

    /**
     * Reuses the failed layout and only swaps the hint text.
     */
    private void showWlanOffFailed() {
        showConnectFailed();
        enterSysWifiText.setText(getString(R.string.connect_failed_enter_system_setting_turn_off_wlan_plus));
    }

    /**
     * Encodes the outcome as what 1 for success or 2 for failure, with the reason in arg1.
     * handleMessage decodes the same codes, and ScanCardTask posts 3.
     */
    public void sendConnectResult(boolean success, int reason) {
        Message msg = Message.obtain();
        if (success) {
            msg.what = 1;
        } else {
            msg.what = 2;
        }
        msg.arg1 = reason;
        handler.sendMessage(msg);
    }

    /**
     * Picks the next state from the reason. Example: a wifiType 1 auto attempt fails for an
     * ordinary reason while password holds the first fixed value, so the second value is tried and
     * failCount becomes 1. The fourth failure of any kind shows the settings layout.
     */
    private void onConnectWifiFailed(int reason) {
        Log.d("ConnectWiFiDialog", "onConnectWifiFailed, error code: " + reason);
        ++failCount;
        // When the limit is hit, it returns before the listener call at the end.
        if (failCount > 3) {
            showConnectFailed();
            return;
        }
        if (reason == WifiConnector.REASON_WIFI_OFF) {
            showWlanOffFailed();
        } else if (reason == WifiConnector.REASON_OTHER) {
            showConnectFailed();
        } else if (reason == WifiConnector.REASON_TIMEOUT) {
            Toast.makeText(getContext(), getString(R.string.connect_wifi_timeout), Toast.LENGTH_SHORT).show();
            showInputPassword();
        } else if (autoConnecting && wifiType == 1 && "12345678".equals(password)) {
            autoConnecting = true;
            connectWifi(ssid, "88888888");
            // Set after connectWifi, because showConnecting inside it writes the generic
            // connecting text.
            loadingText.setText(getString(R.string.wifi_connected_second));
        } else {
            if (!autoConnecting) {
                Toast.makeText(getContext(), getString(R.string.wifi_setting_connect_failed), Toast.LENGTH_SHORT).show();
            }
            showInputPassword();
        }
        // Reached for every failure below the limit, including the one that starts a retry.
        listener.onWifiConnectResult(false);
    }

    /**
     * Messages are ignored once onDetach has cleared listener. On success, Card.setAllCardOffline
     * is called before ScanCardTask starts polling the cards' online flags.
     */
    private void handleMessage(Message msg) {
        if (listener == null) {
            Log.d("ConnectWiFiDialog", "handleMessage::mDelegate == null!");
            return;
        }
        switch (msg.what) {
            case 1:
                loadingText.setText(getString(R.string.connect_success_scan_device));
                Card.setAllCardOffline();
                new ScanCardTask(handler).execute();
                break;
            case 2:
                onConnectWifiFailed(msg.arg1);
                break;
            case 3:
                // ScanCardTask sends this after it stops waiting, whether or not a card came
                // online.
                listener.onWifiConnectResult(true);
                break;
        }
    }

    /**
     * Holds the dialog weakly, so queued messages do not keep a discarded dialog alive; a message
     * that arrives after the dialog is collected is dropped.
     */
    private static class WifiHandler extends Handler {
        private WeakReference<ConnectWifiDialog> ownerRef;

        public WifiHandler(ConnectWifiDialog owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            ConnectWifiDialog owner = ownerRef.get();
            if (owner != null) {
                owner.handleMessage(msg);
            }
        }
    }

    private static class ScanCardTask extends BackgroundTask<Object> {
        private Handler replyHandler;

        public ScanCardTask(Handler replyHandler) {
            this.replyHandler = replyHandler;
        }

        // Waits until a card comes online or about 9 seconds have passed
        @Override
        public void onResult(Object value) {
            // Timeline: a 3 s wait, then a check every 500 ms. A card seen online adds 1 s before
            // the reply. With no card, the loop ends at the first check past 9000 ms, so about 9.5
            // s in all, with the running thread blocked throughout.
            long startTime = SystemClock.elapsedRealtime();
            SystemClock.sleep(3000);
            while (true) {
                if (hasOnlineCard()) {
                    SystemClock.sleep(1000);
                    break;
                }
                long timeDiff = SystemClock.elapsedRealtime() - startTime;
                Log.d("ConnectWiFiDialog", "doInBackground::waiting for card online: " + timeDiff);
                if (timeDiff > 9000) {
                    break;
                }
                SystemClock.sleep(500);
            }
            // Sent in both cases, and handleMessage treats it as success.
            replyHandler.sendEmptyMessage(3);
        }

        private boolean hasOnlineCard() {
            CardManager cardManager = CardManager.getInstance();
            // Iterates over its own copy of the list the manager returns.
            ArrayList<Card> cards = new ArrayList<>();
            cards.addAll(cardManager.getCardList());
            for (int i = 0; i < cards.size(); ++i) {
                if (cards.get(i).isOnline()) {
                    return true;
                }
            }
            return false;
        }
    }

    public interface ConnectListener {
        void onWifiConnectResult(boolean success);
    }
}
