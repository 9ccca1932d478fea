/*
 * Signs a user in from two text fields and also opens the password reset. A tap on the login
 * button checks that both fields are filled and that UserService reports a network, then sends one
 * request through UserService.getData. The callback parses the reply with DeviceListHelp and
 * either stores the session in the shared preferences or shows the server's or a generic error.
 * The button stays disabled from the request until either callback runs.
 */
package cn.fenvinor.huiduapp.InternetVersion;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.InternetVersion.entity.AuthResult;
import com.fenvinor.applibs.InternetVersion.model.UserInfoModel;
import com.fenvinor.applibs.InternetVersion.service.imp.UserService;
import com.fenvinor.applibs.InternetVersion.util.DeviceListHelp;
import com.fenvinor.applibs.InternetVersion.util.NetMsgHint;
import com.fenvinor.applibs.InternetVersion.util.OkHttpUtils;
import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.constant.InetURL;

import java.util.Date;

/**
 * 用户登录: signs in at the cloud server with the name and password; on success the "user"
 * preferences hold HdUser, HdPassword, UserName, Status "true" and the Date of the login (valid 15
 * days, see UserService.isLogin), and the screen closes with RESULT_OK. Also opens the password
 * reset (with the typed name) and the server setting.
 */
public class UserLoginActivity extends Activity implements View.OnClickListener {

    /**
     * Holds the entered account name; prefilled from the stored "UserName".
     */
    private EditText userNameEdit;
    private EditText passwordEdit;
    /**
     * Disabled while a login request runs and re-enabled in both callbacks.
     */
    private Button loginButton;
    private UserService userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        userService = UserService.getmInstance();
        userNameEdit = (EditText) findViewById(R.id.user_login_txt_name);
        passwordEdit = (EditText) findViewById(R.id.user_login_txt_pwd);
        loginButton = (Button) findViewById(R.id.user_login_btn_login);
        // Prefills the name saved by the last successful login (see onSuccess); it is empty when
        // none was stored.
        userNameEdit.setText(userService.getSharedPreferences(this).getString("UserName", ""));
        loginButton.setOnClickListener(this);
        findViewById(R.id.user_login_txt_forget_pwd).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Read and trimmed before the switch because both branches use it: login sends it, and the
        // reset screen receives it as "userName".
        final String userName = userNameEdit.getText().toString().trim();
        switch (v.getId()) {
            case R.id.user_login_btn_login:
                // The password is not trimmed, so leading or trailing spaces are part of it.
                String password = passwordEdit.getText().toString();
                // A name of only spaces counts as empty here because of the trim above.
                if (userName.length() == 0 || password.length() == 0) {
                    Toast.makeText(this, getString(R.string.web_please_input_user_and_pwd), Toast.LENGTH_SHORT).show();
                } else if (userService.isNetwork(this)) {
                    login(userName, password);
                }
                break;
            case R.id.user_login_txt_forget_pwd:
                startActivity(new Intent(this, UserForgetPwdActivity.class).putExtra("userName", userName));
                break;
            default:
                break;
        }
    }

    /**
     * The credentials go to the server in the headers built by getHeaders, not in the URL; the
     * parameters come from UserService.getParams.
     */
    private void login(final String userName, final String password) {
        // Blocks a second tap from starting a parallel request.
        loginButton.setEnabled(false);
        userService.getData(InetURL.getInstance().Login(this), new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                loginButton.setEnabled(true);
                // A null result covers a reply that could not be parsed; it falls through to the
                // generic failure toast.
                AuthResult<UserInfoModel> result = DeviceListHelp.getUserLoginInfoc(response);
                if (result != null && result.isSuccess()) {
                    SharedPreferences.Editor editor = userService.getSharedPreferences(UserLoginActivity.this).edit();
                    editor.putString("HdUser", userName);
                    editor.putString("HdPassword", password);
                    editor.putString("UserName", userName);
                    editor.putString("Status", "true");
                    editor.putString("Date", DateUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss"));
                    // commit writes synchronously, so the preferences are stored before RESULT_OK
                    // reaches the caller.
                    editor.commit();
                    setResult(RESULT_OK);
                    finish();
                } else if (result != null && result.getApiErrorModel() != null) {
                    NetMsgHint.apiErrorCodeHint(result.getApiErrorModel().getApiError(), UserLoginActivity.this);
                } else {
                    Toast.makeText(UserLoginActivity.this, getString(R.string.web_login_fail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Transport failures (no reply at all) re-enable the button as well, so the user
                // can retry.
                loginButton.setEnabled(true);
                NetMsgHint.ExceptionCode(e, UserLoginActivity.this);
            }
        }, userService.getHeaders(userName, password), UserService.getParams());
    }
}
