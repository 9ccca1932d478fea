/*
 * Reads and writes a device's WiFi configuration over HTTP on port 6104, at the IP passed in the
 * "ip" extra. The page first shows a password pad. When the pad reports a match, the pad is
 * removed, the form views are bound, and the settings are fetched with a GET on a worker thread,
 * then filled into the form on the UI thread. Submitting validates the form, builds a
 * WiFiSettingModel, serialises it with Gson and POSTs it on a worker thread. The page closes only
 * when the reply's "success" is "true". The stationEnabled flag and baseUrl are shared by the
 * load, validate and submit paths.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.model.WiFiSettingModel;
import cn.fenvinor.huiduapp.ledart.ui.dialog.PasswordPadFragment;
import cn.fenvinor.huiduapp.ledart.ui.dialog.WifiDropDownList;
import cn.fenvinor.view.ButtonGroup;
import cn.fenvinor.view.CustomSwitch;

import com.google.gson.Gson;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.common.file.SoftKeyboardResizer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * WiFi setting page for single color program
 */
public class WifiSettingActivity extends AppCompatActivity implements PasswordPadFragment.OnPasswordMatchListener {

    /**
     * All view fields stay null until bindViews runs after the password matches. Any code that
     * uses them must come after that point.
     */
    private ViewFlipper bottomFlipper;
    private CustomSwitch ipSettingSwitch;
    private EditText apSsidEdit;
    private EditText apPasswordEdit;
    private EditText apIpEdit;
    private EditText apSubnetEdit;
    private CustomSwitch stationEnableSwitch;
    private ViewGroup stationLayout;
    private EditText stationSsidEdit;
    private EditText stationPasswordEdit;
    private ViewGroup progressLayout;
    private TextView loadingText;
    private TextView stationStatusText;
    private String ipAddress;
    /**
     * The same address is used for the GET that reads the settings and the POST that writes them.
     */
    private String baseUrl;
    /**
     * Mirrors the station switch and is set by the toggle or by the readback. It decides whether
     * the station fields are validated and sent.
     */
    private boolean stationEnabled;
    /**
     * Kept so that onSmartButtonClick can remove this same pad once the password matches.
     */
    private PasswordPadFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wifi_setting);

        ipAddress = this.getIntent().getStringExtra("ip");
        baseUrl = "http://" + ipAddress + ":6104";

        // Only the password pad is shown here. The form is bound and loaded later, in
        // onSmartButtonClick.
        setupFragment();
    }

    @Override
    public void finish() {

        super.finish();

        // Set after super.finish so this slide replaces the default close animation.
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    private void setupFragment() {
        // 设置状态栏
        SystemBarHelper.integrationStatusBar(this);
        // 设置软件盘调整
        SoftKeyboardResizer.assist(this);
        settingsFragment = new PasswordPadFragment();
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

        trans.add(R.id.fl_fragment_container, settingsFragment);
        // The commit is scheduled rather than done at once. The listener is attached to the
        // instance itself, so it is in place before the user can enter a password.
        trans.commit();

        settingsFragment.setPasswordListener(this);
    }

    private void bindViews() {

        apSsidEdit = findViewById(R.id.edt_ap_ssid);

        apPasswordEdit = findViewById(R.id.edt_ap_password);

        apIpEdit = findViewById(R.id.edt_ap_ip_address);

        apSubnetEdit = findViewById(R.id.edt_ap_subnet_mask);

        stationStatusText = findViewById(R.id.txt_station_status);

        stationSsidEdit = findViewById(R.id.edt_station_ssid);

        stationPasswordEdit = findViewById(R.id.edt_station_password);

        ipSettingSwitch = findViewById(R.id.custom_switch_ip_setting);

        stationEnableSwitch = findViewById(R.id.switch_station_enable);

        bottomFlipper = findViewById(R.id.bottom_flipper);

        progressLayout = findViewById(R.id.layout_progress);

        stationLayout = findViewById(R.id.layout_station);

        loadingText = findViewById(R.id.txt_loading);

        //下拉按钮
        findViewById(R.id.btn_drop_down).setOnClickListener(v -> showDropDown(v));

        //返回按钮
        findViewById(R.id.layout_go_back).setOnClickListener(v -> onBackClicked(v));

        // IP地址切换
        ipSettingSwitch.setChecked(false);
        // The switch starts off, which keeps the IP and mask fields hidden until the user turns it
        // on.
        ipSettingSwitch.setOnCheckedChangeListener((v, nowValue) -> toggleIpSetting(v, nowValue));

        stationEnableSwitch.setOnCheckedChangeListener((v, nowValue) -> toggleStation(v, nowValue));

        ButtonGroup buttonGroup = findViewById(R.id.base_action_group);
        // Position 0 leaves the page, and any other position submits.
        buttonGroup.setOnItemChangedListener(position -> onBottomAction(position));
    }

    private void showDropDown(View v) {

        WifiDropDownList list = new WifiDropDownList(this);

        // The list is given the SSID field's width so it lines up under that field.
        list.setWidth(stationSsidEdit.getWidth());

        list.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        list.setOnItemSelectedListener(value -> fillStationSsid(value));

        list.showAsDropDown(stationSsidEdit);
    }

    private void fillStationSsid(String ssidValue) {

        stationSsidEdit.setText(ssidValue);
    }

    // Title: Back
    private void onBackClicked(View v) {

        finish();
    }

    // Switch: IP Setting
    private void toggleIpSetting(CustomSwitch view, boolean value) {

        // This only changes visibility. The IP and mask fields are still validated and sent while
        // hidden.
        findViewById(R.id.ll_ip_setting_container).setVisibility(value ? View.VISIBLE : View.GONE);
    }

    // Switch: Station Enable
    private void toggleStation(CustomSwitch view, boolean value) {

        // The flag changes together with the layout, so validation and submission follow what is
        // on screen.
        stationEnabled = value;
        stationLayout.setVisibility(stationEnabled ? View.VISIBLE : View.GONE);
    }

    // Bottom ButtonGroup
    private void onBottomAction(int position) {

        if (position == 0) {
            finish();
        } else {
            submitSettings();
        }
    }

    // Password matched
    @Override
    public void onSmartButtonClick() {

        if (settingsFragment != null) {

            FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
            trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            // The pad fades out when it is removed, and the form underneath is revealed.
            trans.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
            trans.remove(settingsFragment);
            trans.commit();
        }

        SystemBarHelper.setStatusBarColor(getWindow(), 0xFF1294F6);

        // Must run before loadSettings, which writes to loadingText and progressLayout.
        bindViews();

        loadSettings();
    }

    // Load settings
    private void loadSettings() {

        loadingText.setText(getString(R.string.loading));

        setLoading(true);

        // The HTTP call runs off the main thread, because Android rejects network access on the UI
        // thread.
        new Thread(() -> fetchSettingsInBackground()).start();
    }

    private void fetchSettingsInBackground() {

        String content = fetchUrl(baseUrl);

        // Switches back to the UI thread, because showSettings changes views.
        runOnUiThread(() -> showSettings(content));
    }

    private void showSettings(String content) {

        // The progress view is hidden first, so it also clears when applySettings returns early on
        // a failed readback.
        setLoading(false);

        applySettings(content);
    }

    private void applySettings(String content) {

        WiFiSettingModel wifiSetting = null;

        try {

            // Gson returns null for null content, which is what fetchUrl gives on failure.
            // Malformed JSON throws and is caught, which leaves the model null.
            wifiSetting = new Gson().fromJson(content, WiFiSettingModel.class);

        } catch (Exception ex) {

            ex.printStackTrace();
        }

        // All three are checked because the fields of ap and station are read below. Any missing
        // part shows the readback-failure toast and leaves the form as it was.
        if (wifiSetting == null || wifiSetting.ap == null || wifiSetting.station == null) {

            Toast.makeText(getApplicationContext(), getString(R.string.wifi_setting_readback_fail), Toast.LENGTH_SHORT).show();

            return;
        }

        apSsidEdit.setText(wifiSetting.ap.ssid);
        // Moves the cursor to the end of the loaded text.
        apSsidEdit.setSelection(apSsidEdit.getText().length());

        apPasswordEdit.setText(wifiSetting.ap.password);
        apPasswordEdit.setSelection(apPasswordEdit.getText().length());

        apIpEdit.setText(wifiSetting.ap.ip);
        apIpEdit.setSelection(apIpEdit.getText().length());

        apSubnetEdit.setText(wifiSetting.ap.netmask);
        apSubnetEdit.setSelection(apSubnetEdit.getText().length());

        // Enable is a string, and only an exact "true" turns the station on.
        stationEnabled = "true".equals(wifiSetting.station.enable);

        stationEnableSwitch.setChecked(stationEnabled);

        if (stationEnabled) {

            stationLayout.setVisibility(View.VISIBLE);

            stationSsidEdit.setText(wifiSetting.station.ssid);
            stationSsidEdit.setSelection(stationSsidEdit.getText().length());

            stationPasswordEdit.setText(wifiSetting.station.password);
            stationPasswordEdit.setSelection(stationPasswordEdit.getText().length());

            stationStatusText.setText(statusText(wifiSetting.station.status));

            // 5 is the connected code in statusText. It is drawn in green at half alpha (0x80), any
            // other status in red.
            if (wifiSetting.station.status == 5) {
                stationStatusText.setTextColor(0x8000ff00);
            } else {
                stationStatusText.setTextColor(0x80FF0000);
            }

        } else {

            // The station SSID and password text are left as they were. Only the status line is
            // cleared.
            stationLayout.setVisibility(View.GONE);

            stationStatusText.setText("");
        }
    }

    private void setLoading(boolean value) {

        if (value) {

            progressLayout.setVisibility(View.VISIBLE);

        } else {

            progressLayout.setVisibility(View.GONE);
        }
    }

    private boolean validateInput() {

        // Checks run in a fixed order. The first one that fails shows its toast and returns false,
        // so later fields are not checked.
        String ssid = apSsidEdit.getText().toString();

        if (ssid.length() == 0) {

            Toast.makeText(getApplicationContext(), getString(R.string.wifi_name_cannot_be_empty), Toast.LENGTH_SHORT).show();

            return false;
        }

        // 必须输入是数字、字母、下划线和连字符的任意组合
        Pattern namePattern = Pattern.compile("^[A-Za-z0-9_-]+$");
        // The empty case was rejected above. Here, for example, "LED_01" passes and "my wifi"
        // fails because of its space.
        boolean isNameLegal = namePattern.matcher(ssid).matches();

        if (!isNameLegal) {

            Toast.makeText(getApplicationContext(), getString(R.string.wifi_name_contains_illegal_char), Toast.LENGTH_SHORT).show();

            return false;
        }

        String password = apPasswordEdit.getText().toString();

        // An empty password passes. One to seven characters are rejected, so "abc" fails and
        // "abcdefgh" passes.
        if (password.length() > 0 && password.length() < 8) {

            Toast.makeText(getApplicationContext(), getString(R.string.illegal_wifi_password_length), Toast.LENGTH_SHORT).show();

            return false;
        }

        // 必须输入是数字、字母、下划线和连字符的任意组合
        Pattern pattern = Pattern.compile("^[A-Za-z0-9_-]*$");
        // The star allows the empty password that the length rule accepts.
        boolean isPasswordLegal = pattern.matcher(password).matches();

        if (!isPasswordLegal) {

            Toast.makeText(getApplicationContext(), getString(R.string.wifi_password_contains_illegal_char), Toast.LENGTH_SHORT).show();

            return false;
        }

        String apIp = apIpEdit.getText().toString();

        Integer apIpValue = parseIpAddress(apIp);

        if (apIpValue == null) {

            Toast.makeText(getApplicationContext(), getString(R.string.illegal_ip_address), Toast.LENGTH_SHORT).show();

            return false;
        }

        String subnet = apSubnetEdit.getText().toString();

        Integer subnetValue = parseIpAddress(subnet);

        // The mask must parse and must also pass isValidSubnetMask against the AP IP parsed above.
        if (subnetValue == null || !isValidSubnetMask(apIpValue, subnetValue)) {

            Toast.makeText(getApplicationContext(), getString(R.string.illegal_subnet_mask), Toast.LENGTH_SHORT).show();
            return false;
        }

        // Station fields are checked only while the station is enabled, and only for an empty SSID
        // and the password length. They get no character-set check.
        if (stationEnabled) {

            // For station
            String stationSsid = stationSsidEdit.getText().toString();

            if (stationSsid.length() == 0) {

                Toast.makeText(getApplicationContext(), getString(R.string.wifi_name_cannot_be_empty), Toast.LENGTH_SHORT).show();

                return false;
            }

            String stationPassword = stationPasswordEdit.getText().toString();

            if (stationPassword.length() > 0 && stationPassword.length() < 8) {
                Toast.makeText(getApplicationContext(), getString(R.string.illegal_wifi_password_length), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the four octets packed into one int, or null for empty, malformed or out-of-range
     * input.
     */
    private Integer parseIpAddress(String ipAddress) {

        if(ipAddress == null || ipAddress.length() == 0){

            return null;
        }

        Pattern pattern = Pattern.compile("\\d+[.]\\d+[.]\\d+[.]\\d+");

        boolean match = pattern.matcher(ipAddress).matches();

        if(!match) {

            Log.d("WifiSettingActivity", "checkIpAddress::正则匹配不通过");
            return null;
        }

        String[] numArr = ipAddress.split("[.]");

        if(numArr.length != 4) {

            return null;
        }

        int num0, num1, num2, num3;
        try {
            // The regex allows any run of digits, so an octet too long for an int, such as
            // "99999999999", throws and returns null.
            num0 = Integer.parseInt(numArr[0]);
            num1 = Integer.parseInt(numArr[1]);
            num2 = Integer.parseInt(numArr[2]);
            num3 = Integer.parseInt(numArr[3]);
        } catch (NumberFormatException e) {
            return null;
        }

        if(num0 < 0 || num0 > 255){

            return null;
        }

        if(num1 < 0 || num1 > 255){

            return null;
        }

        if(num2 < 0 || num2 > 255){

            return null;
        }

        if(num3 < 0 || num3 > 255) {

            return null;
        }

        return (num0 << 24) | (num1 << 16) | (num2 << 8) | num3;
    }

    // Submit settings
    private void submitSettings() {

        // Invalid input stops here, after its toast, and nothing is sent.
        if (!validateInput()) return;

        WiFiSettingModel wifiSetting = new WiFiSettingModel();

        wifiSetting.ap = new WiFiSettingModel.APModel();
        wifiSetting.ap.ssid = apSsidEdit.getText().toString();
        wifiSetting.ap.password = apPasswordEdit.getText().toString();
        wifiSetting.ap.ip = apIpEdit.getText().toString();
        wifiSetting.ap.netmask = apSubnetEdit.getText().toString();

        wifiSetting.station = new WiFiSettingModel.StationModel();
        // Status, and the station SSID and password when the station is off, are left null. By
        // default Gson omits null fields from the JSON.
        wifiSetting.station.status = null;
        // Sent as a string, the same form applySettings reads back.
        wifiSetting.station.enable = stationEnabled ? "true" : "false";
        wifiSetting.station.ssid = stationEnabled ? stationSsidEdit.getText().toString() : null;
        wifiSetting.station.password = stationEnabled ? stationPasswordEdit.getText().toString() : null;

        String json = new Gson().toJson(wifiSetting);

        Log.d("WifiSettingActivity", "onSubmit::" + wifiSetting.ap.ssid + " " + wifiSetting.ap.ip + " " + wifiSetting.ap.netmask);

        // Shows the second child while the request runs. onSubmitResult switches back to the
        // first.
        bottomFlipper.setDisplayedChild(1);

        new Thread(() -> sendSettings(json)).start();
    }

    private void sendSettings(String json) {

        String result = postJson(baseUrl, json);

        runOnUiThread(() -> onSubmitResult(result));
    }

    private void onSubmitResult(String content) {

        // Restored before the reply is handled, so it happens on success and on failure alike.
        bottomFlipper.setDisplayedChild(0);

        handleSubmitResponse(content);
    }

    private void handleSubmitResponse(String content) {

        Log.d("WifiSettingActivity", "onSettingFinish::" + content);

        // A null comes from postJson on an exception or a non-200 reply, and both are reported as
        // a connection timeout.
        if(content == null) {

            Toast.makeText(getApplicationContext(), getString(R.string.status_connectTimeOut), Toast.LENGTH_SHORT).show();
            return;
        }

        String success = null;

        try{

            JSONObject jsonObject = new JSONObject(content);
            // A missing key throws and is caught, which leaves success null and shows the failure
            // toast.
            success = jsonObject.getString("success");

        }catch(Exception e) {

            e.printStackTrace();
        }

        if(success != null && "true".equals(success)) {

            Toast.makeText(getApplicationContext(), getString(R.string.wifi_setting_success), Toast.LENGTH_SHORT).show();

            // The page closes only after a confirmed success.
            finish();

        } else {

            Toast.makeText(getApplicationContext(), getString(R.string.wifi_setting_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private String statusText(int status) {

        String ret = "";
        // Codes 0 to 5 have text. Any other code shows an empty status.
        switch (status) {
            case 0:
                ret = getString(R.string.wifi_setting_not_connected);
                break;
            case 1:
                ret = getString(R.string.wifi_setting_connecting);
                break;
            case 2:
                ret = getString(R.string.wifi_setting_error_password);
                break;
            case 3:
                ret = getString(R.string.wifi_setting_no_ap_found);
                break;
            case 4:
                ret = getString(R.string.wifi_setting_connect_failed);
                break;
            case 5:
                ret = getString(R.string.wifi_setting_connected);
                break;
            default:
                break;
        }
        return ret;
    }

    private String fetchUrl(String url) {

        String content = null;
        try {

            URL wifiUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) wifiUrl.openConnection();
            // A nine-second limit each for connecting and for reading.
            conn.setReadTimeout(9000);
            conn.setConnectTimeout(9000);
            conn.setRequestMethod("GET");
            conn.setUseCaches(false);
            conn.connect();
            // A non-200 reply returns null, the same as a network failure.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                content = readStream(conn.getInputStream());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    private String postJson(String url, String jsonString) {

        String state = null;

        try {

            // The body is encoded as UTF-8 first, so Content-Length counts bytes rather than
            // characters.
            byte[] byteData = jsonString.getBytes("UTF-8");

            URL wifiUrl = new URL(url);

            HttpURLConnection conn = (HttpURLConnection) wifiUrl.openConnection();

            conn.setReadTimeout(5000);
            conn.setConnectTimeout(5000);
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);

            conn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            conn.setRequestProperty("Content-Length", String.valueOf(byteData.length));

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            dos.write(byteData, 0, byteData.length);
            dos.flush();
            dos.close();

            // Reading the response code completes the request. A non-200 code returns null.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                state = readStream(conn.getInputStream());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return state;
    }

    private String readStream(InputStream is) throws IOException {

        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

        byte[] buff = new byte[1024];

        int len;

        // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
        while ((len = is.read(buff)) != -1) {

            byteOut.write(buff, 0, len);
        }

        byteOut.close();

        is.close();

        // Decodes with the platform default charset, which is UTF-8 on Android.
        return new String(byteOut.toByteArray());
    }

    private boolean isValidSubnetMask(int localIpInt, int subnetMaskInt) {

        if ((localIpInt & subnetMaskInt) == localIpInt) {

            return false;
        }

        // The mask bits must be ones followed only by zeros
        int previousBit = 1;

        for (int index = 31; index >= 0; index--) {

            int bit = (subnetMaskInt >> index) & 0x01;

            if (previousBit == 0 && bit == 1) {
                return false;
            }
            previousBit = bit;
        }
        return true;
    }
}
