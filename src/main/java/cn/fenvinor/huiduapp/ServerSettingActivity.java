/*
 * Lets the user view and change the server host and port. onCreate splits the stored host-port URL
 * into the two fields. setting validates the port, disables the button and starts a
 * CheckWebSiteUrl thread, which checks the IP format and pings the host off the UI thread. On
 * success, back on the UI thread, it stores the address in InetURL and SharedPreferences, resets
 * the login status and leaves. On failure it restores the button.
 */
package cn.fenvinor.huiduapp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvinor.applibs.InternetVersion.service.imp.UserService;
import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.StringUtils;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.constant.InetURL;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 服务器设置界面
 */
public class ServerSettingActivity extends Activity {

    private Context _context;
    private Activity mActivity;
    private Button btn_serverSetting;        //服务器设置
    private EditText editServer;            //IP或URL地址
    private EditText editPortNumber;        //端口号
    /**
     * Written by setting() on the UI thread and read by the background thread's UI runnable when
     * the URL is built.
     */
    private int portNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LangHelper.initLanguage(this);
        setContentView(R.layout.activity_server_setting);
        SystemBarHelper.integrationStatusBar(this);
        _context = this;
        mActivity = this;

        findViewById(R.id.btn_server_go_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });

        editServer = (EditText) findViewById(R.id.txt_server_IPAddr);
        editPortNumber = (EditText) findViewById(R.id.txt_server_PortNumber);
        //显示当前的ip和port
        InetURL inetURL = InetURL.getInstance();
        String hostPort = inetURL.getHostPort(_context);

        if (!StringUtils.isEmpty(hostPort)) {
            String serverInfo = hostPort.replace("http://", "");
            int index = serverInfo.indexOf("/");
            if (index > -1) {
                serverInfo = serverInfo.substring(0, index);
            }
            String[] ipPort = serverInfo.split(":");
            String ipAddr = ipPort[0];// IP 地址
            String port = ipPort[1];
            editServer.setText(ipAddr);
            editPortNumber.setText(port);
        }

        btn_serverSetting = (Button) findViewById(R.id.btn_server_Setting);
        btn_serverSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setting();
            }
        });

    }

    private void setting() {
        String ipAddr = editServer.getText().toString().trim();
        String portNumString = editPortNumber.getText().toString().trim();
        // Default value; it is only used after a successful parse, since an empty port returns
        // with a warning first.
        portNumber = 80;
        if (ipAddr != null && ipAddr.length() > 0) {
            if (portNumString != null && portNumString.length() > 0) {
                //判断端口号是否合法
                try {
                    // The number format and the port range are checked. parseInt rejects non-digits
                    // and values beyond int range.
                    portNumber = Integer.parseInt(portNumString);
                    if (portNumber < 0 || portNumber > 65535) throw new NumberFormatException();
                } catch (Exception ex) {
                    Toast.makeText(_context, _context.getString(R.string.error_format_portNumber), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The button is disabled while the thread runs to block repeat submits; only the
                // failure branch re-enables it.
                btn_serverSetting.setText(_context.getString(R.string.button_setting));
                btn_serverSetting.setClickable(false);
                CheckWebSiteUrl checkWebSiteUrl = new CheckWebSiteUrl();
                checkWebSiteUrl.setIpAddr(ipAddr);
                // The same text serves as the IP candidate and as the ping target.
                checkWebSiteUrl.setUrl(ipAddr);
                checkWebSiteUrl.start();
            } else {
                Toast.makeText(_context, _context.getString(R.string.warn_server_portNumber), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(_context, _context.getString(R.string.warn_server_ipAddr), Toast.LENGTH_SHORT).show();
        }

    }

    //系统统计
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // The language is re-applied on every resume; a failure is logged instead of crashing.
        try {
            LangHelper.initLanguage(this);
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onBackPressed() {
        // Back presses, including the one after a successful save, set the top exit animation
        // after super returns; the other finish() path uses the horizontal slide.
        super.onBackPressed();
        overridePendingTransition(R.anim.null_anim, R.anim.exit_from_top);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //判断是否合法的IP地址
    public boolean isIP(String addr) {
        if (addr.length() < 7 || addr.length() > 15 || "".equals(addr)) {
            return false;
        }
        /*判断IP格式和范围*/
        String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
        Pattern pat = Pattern.compile(rexp);
        Matcher mat = pat.matcher(addr);
        return mat.matches();
    }

    /**
     * 检查网址是否可以访问
     */
    public int isWebSiteUrl(String url) {
        int value = 0;
        try {
            // Sends one ping with a 15-second deadline and blocks until it exits, so it must run
            // off the UI thread. It returns 1 for exit status 0, 0 for any other status, -1 if
            // interrupted and -2 if ping could not be started.
            Process p1 = java.lang.Runtime.getRuntime().exec(new String[]{"ping", "-c", "1", "-w", "15", url});

            int status1 = p1.waitFor();
            if (status1 == 0) {
                value = 1;
            } else {
                value = 0;
            }
        } catch (InterruptedException e) {
            Log.d("err-netPing", e.getMessage());
            return -1;
        } catch (IOException e) {
            Log.d("err-netIO", e.getMessage());
            return -2;
        }
        return value;
    }

    /**
     * setIpAddr and setUrl must be called before start(), because run() reads both.
     */
    class CheckWebSiteUrl extends Thread {
        private String url;
        private String ipAddr;
        private int result;
        private boolean isIp;

        @Override
        public void run() {
            super.run();
            isIp = isIP(ipAddr);
            result = isWebSiteUrl(url);
            // The result is posted only while the activity is not finishing; otherwise it is
            // dropped and the button stays disabled.
            if (mActivity != null && !mActivity.isFinishing()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Accepts a well-formed IP even when the ping fails, or any host that
                        // answered the ping.
                        if (isIp || 1 == result) { //判断IP或连接
                            InetURL inetURL = InetURL.getInstance();
                            // Only scheme, host and port are stored, without a path, in the
                            // InetURL singleton so the new server applies at once; the same values
                            // persist under "serverInfo".
                            inetURL.HostPort = "http://" + ipAddr + ":" + portNumber;
                            //缓存服务器地址和端口
                            SharedPreferences shared = _context.getSharedPreferences("serverInfo", 0);
                            SharedPreferences.Editor editor = shared.edit();
                            editor.putString("server_ipAddr", ipAddr);
                            editor.putInt("server_portNum", portNumber);
                            editor.commit();
                            // The login status is reset after the server changes, before the
                            // success toast and leaving.
                            UserService.getmInstance().resetUserLoginStatus(ServerSettingActivity.this);
                            Toast.makeText(_context, _context.getString(R.string.sc_ts_success), Toast.LENGTH_SHORT).show();
                            if (mActivity != null && !mActivity.isFinishing()) {
                                mActivity.onBackPressed();
                            }
                        } else {
                            Toast.makeText(_context, _context.getString(R.string.warn_server_ipAddr), Toast.LENGTH_SHORT).show();
                            btn_serverSetting.setText(_context.getString(R.string.app_serverSetting));
                            btn_serverSetting.setClickable(true);
                        }
                    }
                });
            }
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setIpAddr(String ipAddr) {
            this.ipAddr = ipAddr;
        }
    }

}
