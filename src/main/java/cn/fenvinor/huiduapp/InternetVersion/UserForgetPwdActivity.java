package cn.fenvinor.huiduapp.InternetVersion;

import android.app.Activity;
import android.os.Bundle;

import cn.fenvinor.huiduapp.InternetVersion.program.ForgetPwdFirstStepFragment;
import cn.fenvinor.huiduapp.R;

/**
 * 找回密码: hosts the reset steps in forget_pwd_linear_containt, starting with the first step,
 * which gets the account ("userName" of the intent) as its argument.
 */
public class UserForgetPwdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_forget_pwd);
        if (savedInstanceState == null) {
            ForgetPwdFirstStepFragment first = new ForgetPwdFirstStepFragment();
            Bundle bundle = new Bundle();
            bundle.putString("userName", getIntent().getStringExtra("userName"));
            first.setArguments(bundle);
            getFragmentManager().beginTransaction()
                    .add(R.id.forget_pwd_linear_containt, first, "forgetPwdFirstStepFragment").commit();
        }
    }
}
