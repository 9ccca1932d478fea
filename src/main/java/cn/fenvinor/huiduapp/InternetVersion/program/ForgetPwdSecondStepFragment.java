/*
 * Runs the second step of a password reset: the new password is entered twice, checked to be
 * non-empty and identical, and sent to the password-change endpoint with the account name from the
 * "userName" argument. The password and the user name pass through DESUtil.encode before they go
 * into the parameters and headers. While the call is pending, the submit button is relabelled and
 * made unclickable, and each failure branch restores it. A reply flagged as success whose data is
 * exactly "True" replaces this fragment with the third step.
 */
package cn.fenvinor.huiduapp.InternetVersion.program;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.fenvinor.huiduapp.InternetVersion.UserForgetPwdActivity;
import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.InternetVersion.model.HDJsonResponse;
import com.fenvinor.applibs.InternetVersion.model.HDJsonResponseToFail;
import com.fenvinor.applibs.InternetVersion.service.imp.UserService;
import com.fenvinor.applibs.InternetVersion.util.NetMsgHint;
import com.fenvinor.applibs.InternetVersion.util.OkHttpUtils;
import com.fenvinor.applibs.common.util.DESUtil;
import com.fenvinor.applibs.common.util.LogUtils;
import com.fenvinor.applibs.constant.InetURL;

import java.util.List;

import okhttp3.Headers;

public class ForgetPwdSecondStepFragment extends Fragment implements View.OnClickListener {

    private static String TAG = ForgetPwdSecondStepFragment.class.getSimpleName();

    private UserForgetPwdActivity _activity;
    private EditText pwd; // 新密码
    private EditText confirmPwd; // 确认新密码
    private Button submitButton; // 提交
    private UserService userService;

    private String userName; // 用户主帐号


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the host is some other activity, _activity stays null, and every toast and the button
        // labels depend on it.
        if(activity instanceof UserForgetPwdActivity){
            this._activity = (UserForgetPwdActivity)activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userService = UserService.getmInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_forget_pwd_2, container, false);
        pwd = (EditText)view.findViewById(R.id.forget_pwd_2_txt_pwd);
        confirmPwd = (EditText)view.findViewById(R.id.forget_pwd_2_txt_confirm_pwd);
        submitButton = (Button)view.findViewById(R.id.forget_pwd_2_btn_submit);
        submitButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set by the first step when it creates this fragment; it is read again on each start.
        userName = this.getArguments().getString("userName");
    }

    /**
     * Called when a view has been clicked.
     *
     * @param v
     *            The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.forget_pwd_2_btn_submit:
                // Without a network the click does nothing here.
                if (userService.isNetwork(this._activity)) {
                    // 将密码传输给服务器进行重设密码
                    checkInputPwd();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 确认输入的新密码与确认密码是否能对应上
     */
    private void checkInputPwd(){
        // Both entries are trimmed before comparison and submission, so " abc " and "abc" count as
        // the same password, and "abc" is what gets sent.
        String pwdOne = pwd.getText().toString().trim();
        if(pwdOne !=null && pwdOne.length() > 0){
            String pwdTwo = confirmPwd.getText().toString().trim();
            if(pwdTwo != null && pwdTwo.length() > 0){
                if(pwdOne.length()==pwdTwo.length() && pwdOne.equals(pwdTwo)){
                    submit(pwdOne);
                }else{
                    Toast.makeText(this._activity,this._activity.getString(R.string.web_two_time_pwd_no_same),Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this._activity,this._activity.getString(R.string.web_please_input_confirm_pwd),Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(this._activity,this._activity.getString(R.string.web_please_input_pwd),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 向服务器提交数据更改用户密码
     */
    private void submit(String pwd){
        // Disabling the button stops a second submission while the request is pending.
        submitButton.setText(this._activity.getString(R.string.web_changing));
        submitButton.setClickable(false);

        String url = InetURL.getInstance().ChangePassword(this._activity);
        List<OkHttpUtils.Param> params = UserService.getParams("hdNewPassword",DESUtil.encode("YOUR_KEY",pwd));

        // Type "2" here, where the code request in the first step sends "3". The encoded new
        // password travels both as a header and as the hdNewPassword parameter.
        Headers headers = new Headers.Builder().add("AuthKey","YOUR_AUTH_KEY").add("HdUser",DESUtil.encode("YOUR_KEY",userName)).add("HdNewPassword",DESUtil.encode("YOUR_KEY",pwd)).add("Type","2").build();
        userService.getData(url, new OkHttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Replies after detachment are ignored, so the button is not restored on a view
                // that is gone.
                if(isAdded()) {
                    LogUtils.d(TAG, "返回数据" + data);
                    HDJsonResponse hdJsonResponse = new HDJsonResponse(data);
                    if (hdJsonResponse != null) {
                        // The comparison is case-sensitive, so data "true" falls into the failure
                        // branch and is read as an error object.
                        if (hdJsonResponse.success && ("True").equals(hdJsonResponse.data)) {
                            changePwdSuccess();
                        } else {
                            // data is parsed as an error object, and its apiError code picks the
                            // message shown.
                            HDJsonResponseToFail hdJsonResponseToFail = new HDJsonResponseToFail(hdJsonResponse.data);
                            if (hdJsonResponseToFail != null) {
                                NetMsgHint.apiErrorCodeHint(hdJsonResponseToFail.apiError, _activity);
                            } else {
                                Toast.makeText(_activity, _activity.getString(R.string.web_change_pwd_fail), Toast.LENGTH_SHORT).show();
                            }
                            submitButton.setText(_activity.getString(R.string.web_submit));
                            submitButton.setClickable(true);
                        }
                    } else {
                        submitButton.setText(_activity.getString(R.string.web_submit));
                        submitButton.setClickable(true);
                        Toast.makeText(_activity, _activity.getString(R.string.web_change_pwd_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            }
            @Override
            public void onFailure(Exception e) {
                if(isAdded()){
                    NetMsgHint.ExceptionCode(e,_activity);
                    submitButton.setText(_activity.getString(R.string.web_submit));
                    submitButton.setClickable(true);
                }
            }
        },headers,params);
    }

    /**
     * 提示更改密码成功
     */
    private void changePwdSuccess(){
        if(isAdded()){
            ForgetPwdThirdStepFragment forgetPwdThirdStepFragment = new ForgetPwdThirdStepFragment();
            FragmentManager fragmentManager = this._activity.getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Unlike the move from step one, this replace is not added to the back stack, so the
            // reset form is not kept as a back-stack entry.
            fragmentTransaction.replace(R.id.forget_pwd_linear_containt, forgetPwdThirdStepFragment, "forgetPwdThirdStepFragment");
            fragmentTransaction.commit();
        }
    }
}
