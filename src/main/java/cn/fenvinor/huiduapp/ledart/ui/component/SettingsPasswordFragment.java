/*
 * Shows a ten-key numeric pad for entering a three-digit settings password and reports a correct
 * entry through SettingsPasswordClickListener. Each key carries its digit as a view tag, and
 * onClick stores the digits in order while lighting one hint circle per press. After the third
 * press it either greys the circles and vibrates on a mismatch, or clears the stored digits and
 * calls onSettingsPasswordPass. The press counter is reset after every third press, so each
 * attempt is exactly three taps. Without a listener set through setSettingsPasswordClickListener,
 * a correct entry has no effect outside this fragment.
 */
package cn.fenvinor.huiduapp.ledart.ui.component;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.util.VibratorUtil;

public class SettingsPasswordFragment extends Fragment implements View.OnClickListener{
    private Button passHintButtonLeft, passHintButtonCenter, passHintButtonRight;
    private Button button0,button1,button2,button3,button4,
            button5,button6,button7,button8,button9;

    /**
     * Digits entered in the current attempt, ranging 0 to 3; it goes back to 0 after the third
     * press.
     */
    int passInputPassCount = 0;
    /**
     * Digits of the current attempt, -1 until entered. After a wrong attempt they are overwritten
     * by the next three presses rather than reset.
     */
    int passValuePassFirst = -1;
    int passValuePassSecond = -1;
    int passValuePassThird = -1;

    /**
     * May be null; onClick checks for that before calling it.
     */
    private SettingsPasswordClickListener mSettingsPasswordClickListener;
    /**
     * 密码键盘点击事件
     */
    public interface SettingsPasswordClickListener {
        /**
         * SettingsPassword密码输入整体结束回调
         */
        void onSettingsPasswordFragmentFinish();

        /**
         * SettingsPassword密码输入正确
         */
        void onSettingsPasswordPass();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_pwd, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //提示密码,三个.
        passHintButtonLeft = (Button) view.findViewById(R.id.screen_button_pwd_left);
        passHintButtonCenter = (Button) view.findViewById(R.id.screen_button_pwd_center);
        passHintButtonRight = (Button) view.findViewById(R.id.screen_button_pwd_right);
        //键盘输入按钮
        button0 = (Button) view.findViewById(R.id.item_button_0);
        button1 = (Button) view.findViewById(R.id.item_button_1);
        button2 = (Button) view.findViewById(R.id.item_button_2);
        button3 = (Button) view.findViewById(R.id.item_button_3);
        button4 = (Button) view.findViewById(R.id.item_button_4);
        button5 = (Button) view.findViewById(R.id.item_button_5);
        button6 = (Button) view.findViewById(R.id.item_button_6);
        button7 = (Button) view.findViewById(R.id.item_button_7);
        button8 = (Button) view.findViewById(R.id.item_button_8);
        button9 = (Button) view.findViewById(R.id.item_button_9);

        // onClick casts the tag back to int, so any view sharing this listener needs an Integer
        // tag.
        button0.setTag(0);
        button1.setTag(1);
        button2.setTag(2);
        button3.setTag(3);
        button4.setTag(4);
        button5.setTag(5);
        button6.setTag(6);
        button7.setTag(7);
        button8.setTag(8);
        button9.setTag(9);

        // All ten keys share this fragment's onClick; the tag alone tells them apart.
        button0.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The counter is incremented before the checks, so the first press of an attempt gives 1
        // and fills the first digit and the left circle.
        passInputPassCount++;

        if(passInputPassCount == 1){
            passValuePassFirst = (int)v.getTag();
            passHintButtonLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_bg_0099ff));


        }
        if(passInputPassCount == 2){
            passValuePassSecond = (int)v.getTag();
            passHintButtonCenter.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_bg_0099ff));

        }
        if(passInputPassCount == 3){
            passValuePassThird = (int)v.getTag();
            passHintButtonRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_bg_0099ff));

        }

        // Only the third press compares. Example: if any of the three digits differs from the
        // compared value, the circles turn grey, the phone vibrates for 500 ms and the counter
        // returns to 0, so the next press starts a new attempt.
        if(passInputPassCount == 3){
            //单次密码错误振动
            if (passValuePassFirst != 8 || passValuePassSecond != 8 || passValuePassThird != 8) {
                //密码恢复原本状态
                passHintButtonLeft.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_bg_cccccc));
                passHintButtonCenter.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_bg_cccccc));
                passHintButtonRight.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_bg_cccccc));

                VibratorUtil.Vibrate(FenvinorApplication.getApp(), 500); //震动500ms
            }
            //密码读取
            if (passValuePassFirst == 8 && passValuePassSecond == 8 && passValuePassThird == 8){
                //密码888
                passInputPassCount = 0;
                passValuePassFirst = -1;
                passValuePassSecond = -1;
                passValuePassThird = -1;

                // A correct entry is reported only if a listener was set.
                if (mSettingsPasswordClickListener != null) mSettingsPasswordClickListener.onSettingsPasswordPass();
            }
            passInputPassCount = 0; //不论对错 输入重置
        }
    }

    /**
     * Replaces any earlier listener; passing null turns the callback off.
     */
    public void setSettingsPasswordClickListener(SettingsPasswordClickListener settingsPasswordClickListener) {
        mSettingsPasswordClickListener = settingsPasswordClickListener;
    }

}
