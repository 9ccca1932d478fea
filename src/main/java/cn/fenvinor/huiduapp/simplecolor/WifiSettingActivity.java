/*
 * Reads and edits a remote device's Wi-Fi settings over HTTP: an access-point block (SSID,
 * password, IP, subnet mask) and an optional station block that joins another network. On creation
 * it builds a base URL from the "ip" intent extra, binds the views, and fetches the current
 * settings with a background GET, filling the form once the JSON parses into WiFiSettingModel.
 * Submitting validates the form, serializes it to JSON and POSTs it to the same URL; after a
 * successful POST with the station enabled, an AsyncTask polls the GET endpoint until the station
 * leaves the connecting state. mEnableStation is shared state that drives section visibility,
 * validation, the posted JSON and whether polling runs.
 */
package cn.fenvinor.huiduapp.simplecolor;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.model.WiFiSettingModel;
import cn.fenvinor.view.ButtonGroup;
import cn.fenvinor.view.CustomSwitch;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class WifiSettingActivity extends AppCompatActivity {

    private static final String TAG = "WifiSettingActivity";

    /**
     * Both GET and POST go to the root path on this port, so read and write share one URL.
     */
    private static final int PORT = 6104;

    private EditText mEdtApSSID;
    private EditText mEdtApPassword;
    private EditText mEdtApIpAddress;
    private EditText mEdtApSubnetMask;
    private TextView mTxtStationStatus;
    private CustomSwitch mSwitchStationEnable;
    private EditText mEdtStationSSID;
    private EditText mEdtStationPassword;
    private ViewGroup mLayoutStation;
    private ViewFlipper mViewFlipper;
    private ViewGroup mLayoutMain;
    private ViewGroup mLayoutProgress;
    private TextView mTxtProgress;

    private String mIpAddress;
    private String mRequestUrl;
    /**
     * Mirrors the station switch; written by the switch listener and by readback, read by
     * checkParams, onSubmit and onSettingFinish.
     */
    private boolean mEnableStation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_setting);

        mIpAddress = getIntent().getStringExtra("ip");
        mRequestUrl = "http://" + mIpAddress + ":" + PORT;

        initView();

        readbackWiFiSetting();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    private void initView() {
        mEdtApSSID = (EditText) findViewById(R.id.edt_ap_ssid);
        mEdtApPassword = (EditText) findViewById(R.id.edt_ap_password);

        mEdtApIpAddress = (EditText) findViewById(R.id.edt_ap_ip_address);
        mEdtApSubnetMask = (EditText) findViewById(R.id.edt_ap_subnet_mask);

        mTxtStationStatus = (TextView) findViewById(R.id.txt_station_status);
        mEdtStationSSID = (EditText) findViewById(R.id.edt_station_ssid);
        mEdtStationPassword = (EditText) findViewById(R.id.edt_station_password);
        mSwitchStationEnable = (CustomSwitch) findViewById(R.id.switch_station_enable);

        mViewFlipper = (ViewFlipper) findViewById(R.id.bottom_flipper);
        mLayoutMain = (ViewGroup) findViewById(R.id.layout_main_body);
        mLayoutProgress = (ViewGroup) findViewById(R.id.layout_progress);
        mLayoutStation = (ViewGroup) findViewById(R.id.layout_station);
        mTxtProgress = (TextView) findViewById(R.id.txt_loading);

        findViewById(R.id.layout_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mSwitchStationEnable.setOnCheckedChangeListener(new CustomSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomSwitch switchView, boolean isChecked) {
                // Keeps the flag and the station section in step, so hidden station fields are
                // neither validated nor sent.
                mEnableStation = isChecked;
                mLayoutStation.setVisibility(mEnableStation ? View.VISIBLE : View.GONE);
            }
        });

        ButtonGroup buttonGroup = (ButtonGroup) findViewById(R.id.base_action_group);
        buttonGroup.setOnItemChangedListener(new ButtonGroup.OnItemChangedListener() {
            @Override
            public void onItemChanged(int index) {
                // Index 0 closes the screen; any other index submits.
                if (index == 0) {
                    finish();
                } else {
                    onSubmit();
                }
            }
        });
    }

    private void readbackWiFiSetting() {
        mTxtProgress.setText(getString(R.string.loading));
        // The overlay is shown before the thread starts and hidden on the UI thread whatever the
        // result, so a failed read never leaves it up.
        showProgressView(true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = sendGetRequest(mRequestUrl);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showProgressView(false);
                        // A null result, meaning any network failure or non-200 reply, still
                        // reaches onReadbackFinish and ends in the failure toast.
                        onReadbackFinish(result);
                    }
                });
            }
        }).start();
    }

    private void onReadbackFinish(String result) {
        Log.d(TAG, "onReadbackFinish::" + result);
        WiFiSettingModel model = null;
        try {
            Gson gson = new Gson();
            // Gson returns null for null input; a malformed body throws and is caught, so both
            // cases fall through to the null check below.
            model = gson.fromJson(result, WiFiSettingModel.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (model == null || model.ap == null || model.station == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.wifi_setting_readback_fail), Toast.LENGTH_SHORT).show();
            return;
        }

        mEdtApSSID.setText(model.ap.ssid);
        mEdtApPassword.setText(model.ap.password);
        mEdtApIpAddress.setText(model.ap.ip);
        mEdtApSubnetMask.setText(model.ap.netmask);

        // The enable field is a string; only the exact text "true" turns the station on.
        mEnableStation = "true".equals(model.station.enable);
        mSwitchStationEnable.setChecked(mEnableStation);
        // Station text fields are filled only when enabled; otherwise they keep whatever they
        // already held.
        if (mEnableStation) {
            mLayoutStation.setVisibility(View.VISIBLE);
            mEdtStationSSID.setText(model.station.ssid);
            mEdtStationPassword.setText(model.station.password);

            mTxtStationStatus.setText(getStationStatus(model.station.status));
            // Status 5 is the value getStationStatus labels as connected; it gets green text and
            // every other status red, both with 0x80 alpha.
            if (model.station.status == 5) {
                mTxtStationStatus.setTextColor(0x8000FF00);
            } else {
                mTxtStationStatus.setTextColor(0x80FF0000);
            }
        } else {
            mLayoutStation.setVisibility(View.GONE);
            mTxtStationStatus.setText("");
        }
    }


    private void showProgressView(boolean flag) {
        if (flag) {
            mLayoutProgress.setVisibility(View.VISIBLE);
        } else {
            mLayoutProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Checks fields in order and stops at the first failure with a toast, so the user sees one
     * error at a time. The AP SSID is required and limited to letters, digits and underscore. The
     * AP password may be empty, otherwise at least 8 characters with the same charset. Station
     * fields are checked only when the station is enabled, and get only a non-empty SSID check and
     * the length rule, no charset rule.
     */
    private boolean checkParams() {
        //check ap ssid
        String apSsid = mEdtApSSID.getText().toString();
        if (apSsid.length() == 0) {
            Toast.makeText(getApplicationContext(), getString(R.string.wifi_name_cannot_be_empty),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (!Pattern.compile("^[A-Za-z0-9_]+$").matcher(apSsid).matches()) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.wifi_name_contains_illegal_char),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        //check ap password.
        String apPassword = mEdtApPassword.getText().toString();
        // An empty password is accepted; lengths 1 to 7 are rejected, e.g. "abc123" fails at 6
        // characters.
        if (apPassword.length() > 0 && apPassword.length() < 8) {
            Toast.makeText(getApplicationContext(), getString(R.string.illegal_wifi_password_length),
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (apPassword.length() > 0 && !Pattern.compile("^[A-Za-z0-9_]+$").matcher(apPassword).matches()) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.wifi_password_contains_illegal_char),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        //check ap ip address.
        Integer apIpAddress = parseIpAddress(mEdtApIpAddress.getText().toString());
        if (apIpAddress == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.illegal_ip_address),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        //check sub net mask
        Integer subNetMask = parseIpAddress(mEdtApSubnetMask.getText().toString());
        // A mask that parses but fails checkSubnetMask gets the same toast as one that does not
        // parse.
        if (subNetMask == null || !checkSubnetMask(apIpAddress, subNetMask)) {
            Toast.makeText(getApplicationContext(), getString(R.string.illegal_subnet_mask),
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        //check station ssid
        if (mEnableStation) {
            String stationSsid = mEdtStationSSID.getText().toString();
            if (stationSsid.length() == 0) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.wifi_name_cannot_be_empty), Toast.LENGTH_SHORT).show();
                return false;
            }
            //check station password.
            String stationPassword = mEdtStationPassword.getText().toString();
            if (stationPassword.length() > 0 && stationPassword.length() < 8) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.illegal_wifi_password_length), Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        return true;
    }

    private Integer parseIpAddress(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        // matches() must cover the whole string, so exactly four digit groups with no spaces,
        // signs or trailing dot pass.
        String regex = "\\d+[.]\\d+[.]\\d+[.]\\d+";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        if (!matcher.matches()) {
            Log.d(TAG, "checkIpAddress::正则匹配不通过");
            return null;
        }
        String[] tmpArr = text.split("[.]");
        if (tmpArr.length != 4) {
            return null;
        }
        int n1, n2, n3, n4;
        // The regex allows very long digit runs, so parseInt can still overflow, e.g.
        // "99999999999"; that is turned into null.
        try {
            n1 = Integer.parseInt(tmpArr[0]);
            n2 = Integer.parseInt(tmpArr[1]);
            n3 = Integer.parseInt(tmpArr[2]);
            n4 = Integer.parseInt(tmpArr[3]);
        } catch (NumberFormatException e) {
            return null;
        }
        if (n1 < 0 || n1 > 255 || n2 < 0 || n2 > 255 ||
                n3 < 0 || n3 > 255 || n4 < 0 || n4 > 255) {
            return null;
        }

        return (n1 << 24) | (n2 << 16) | (n3 << 8) | n4;
    }

    /**
     * Returns true only when the mask passes two tests.
     */
    private boolean checkSubnetMask(int ipAddress, int subNetMask) {
        boolean result = false;

        if ((ipAddress & subNetMask) == ipAddress) {
            return result;
        }

        // mask bits must be contiguous ones followed by zeros
        int oldFlag = 1;
        for (int i = 31; i >= 0; i--) {
            int flag = (subNetMask >> i) & 1;
            if (oldFlag == 0 && flag == 1) {
                return result;
            }
            oldFlag = flag;
        }

        result = true;
        return result;
    }


    private void onSubmit() {
        if (!checkParams()) {
            return;
        }

        // Builds a fresh model from the form rather than reusing the readback data, so the POST
        // reflects only what is on screen.
        WiFiSettingModel model = new WiFiSettingModel();
        model.ap = new WiFiSettingModel.APModel();
        model.ap.ssid = mEdtApSSID.getText().toString();
        model.ap.password = mEdtApPassword.getText().toString();
        model.ap.ip = mEdtApIpAddress.getText().toString();
        model.ap.netmask = mEdtApSubnetMask.getText().toString();

        model.station = new WiFiSettingModel.StationModel();
        // Gson skips null fields by default, so status is never posted, and with the station off
        // its ssid and password are left out too.
        model.station.status = null;
        if (mEnableStation) {
            model.station.enable = "true";
            model.station.ssid = mEdtStationSSID.getText().toString();
            model.station.password = mEdtStationPassword.getText().toString();
        } else {
            model.station.enable = "false";
            model.station.ssid = null;
            model.station.password = null;
        }

        Gson gson = new Gson();
        final String json = gson.toJson(model);
        Log.d(TAG, "onSubmit::" + json);
        // Child 1 of the flipper is shown while the POST runs and child 0 is restored on the UI
        // thread once it returns.
        mViewFlipper.setDisplayedChild(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String result = sendPostRequest(mRequestUrl, json);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mViewFlipper.setDisplayedChild(0);
                        onSettingFinish(result);
                    }
                });
            }
        }).start();
    }

    private void onSettingFinish(String result) {
        Log.d(TAG, "onSettingFinish::" + result);
        // sendPostRequest yields null for any exception or non-200 reply, and all of these get the
        // timeout toast.
        if (result == null) {
            //连接超时，发生异常。
            Toast.makeText(getApplicationContext(), getString(R.string.status_connectTimeOut),
                    Toast.LENGTH_SHORT).show();
            return;
        } else {
            String flag = null;
            try {
                JSONObject jsonObject = new JSONObject(result);
                // A missing "success" key makes getString throw; flag stays null and the failure
                // toast is shown.
                flag = jsonObject.getString("success");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (flag != null && "true".equals(flag)) {
                Toast.makeText(getApplicationContext(), getString(R.string.wifi_setting_success),
                        Toast.LENGTH_SHORT).show();
                // With the station on, the card now joins that network: follow its state here.
                if (mEnableStation) {
                    new CheckStationStateTask().execute();
                } else {
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.wifi_setting_failed),
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Maps status codes 0 to 5 to their labels; any other code gives an empty string.
     */
    private String getStationStatus(int status) {
        String msg;
        switch (status) {
            case 0:
                msg = getString(R.string.wifi_setting_not_connected);
                break;
            case 1:
                msg = getString(R.string.wifi_setting_connecting);
                break;
            case 2:
                msg = getString(R.string.wifi_setting_error_password);
                break;
            case 3:
                msg = getString(R.string.wifi_setting_no_ap_found);
                break;
            case 4:
                msg = getString(R.string.wifi_setting_connect_failed);
                break;
            case 5:
                msg = getString(R.string.wifi_setting_connected);
                break;
            default:
                msg = "";
        }
        return msg;
    }


    //每间隔1秒查询一次station连接状态，超过10次, 返回连接失败状态。
    private class CheckStationStateTask extends AsyncTask<Object, String, String> {

        @Override
        protected void onPreExecute() {
            // Reuses the readback overlay, changing its text to the station-connecting message.
            mTxtProgress.setText(getString(R.string.wifi_setting_connecting_station));
            showProgressView(true);
        }

        @Override
        protected String doInBackground(Object... params) {
            // Starts at 4, the connect-failed label, and keeps it if all ten tries fail or the
            // reply does not parse.
            int status = 4;
            //先休眠一秒。
            SystemClock.sleep(1000);
            // Makes at most 10 GETs. A null reply or status 1 sleeps one second and retries, so
            // with status 1 throughout the task takes about 11 seconds plus request time. Any
            // other parsed status ends the loop at once.
            for (int i = 0; i < 10; i++) {
                String result = sendGetRequest(mRequestUrl);
                if (result == null) {
                    Log.d(TAG, "doInBackground::result == null.");
                    SystemClock.sleep(1000);
                } else {
                    WiFiSettingModel model = null;
                    Gson gson = new Gson();
                    try {
                        model = gson.fromJson(result, WiFiSettingModel.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (model == null || model.station == null) {
                        Log.d(TAG, "doInBackground::Parse json failed.");
                        // Unlike a null reply, a reply that does not parse ends polling
                        // immediately, with status still 4.
                        break;
                    } else if (model.station.status == 1) {
                        //Box正在尝试连接热点，等待1秒后再继续获取连接状态。
                        SystemClock.sleep(1000);
                    } else {
                        //已经处于某个确定的连接状态。
                        status = model.station.status;
                        break;
                    }
                }
            }
            // getString is an Activity call and only reads resources, so building the label off
            // the UI thread is allowed.
            return getStationStatus(status);
        }

        @Override
        protected void onPostExecute(String msg) {
            // Shows the final state as a toast; the screen stays open so the user can read or
            // change the settings.
            showProgressView(false);
            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Uses 9-second connect and read timeouts. Returns the body only for HTTP 200; a non-200 code
     * or any exception returns null, which every caller treats as failure.
     */
    private String sendGetRequest(String urlPath) {
        try {
            URL url = new URL(urlPath);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(9000);
            urlConnection.setConnectTimeout(9000);
            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(false);
            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) { //200
                // 得到服务器返回的输入流
                InputStream inputStream = urlConnection.getInputStream();
                return readStream(inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Uses 5-second timeouts, shorter than the GET. Content-Length is the UTF-8 byte count, not
     * the character count, which matters for station SSIDs that can hold multibyte characters.
     */
    private String sendPostRequest(String urlPath, String json) {
        try {
            byte[] data = json.getBytes("UTF-8");
            URL url = new URL(urlPath);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(5000);
            urlConnection.setConnectTimeout(5000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);

            urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            urlConnection.setRequestProperty("Content-Length", String.valueOf(data.length));

            // The body must be fully written and the stream closed before getResponseCode sends
            // the request and reads the reply.
            DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());
            outputStream.write(data, 0, data.length);
            outputStream.flush();
            outputStream.close();

            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) { //200
                // 得到服务器返回的输入流
                InputStream inputStream = urlConnection.getInputStream();
                return readStream(inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1 and then closes both streams. The
     * bytes are decoded with the platform default charset.
     */
    private String readStream(InputStream inStream) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return new String(outStream.toByteArray());
    }

}
