/*
 * Last page of the password reset: it inflates the confirmation layout and wires its finish button
 * to close the activity that hosts the reset steps.
 */
package cn.fenvinor.huiduapp.InternetVersion.program;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvinor.huiduapp.R;

/**
 * 找回密码第三步: tells that the password was changed; its button closes the reset screen.
 */
public class ForgetPwdThirdStepFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forget_pwd_3, container, false);
        view.findViewById(R.id.forget_pwd_3_btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the host activity drops all reset fragments at once and returns to the
                // screen that opened the reset.
                getActivity().finish();
            }
        });
        return view;
    }
}
