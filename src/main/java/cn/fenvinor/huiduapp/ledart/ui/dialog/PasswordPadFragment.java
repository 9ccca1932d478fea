/*
 * Three-digit keypad that unlocks a hidden action. Each digit press lights one of three indicator
 * dots in turn. On the third press the three digits are compared with a fixed sequence. A match
 * clears the state and calls OnPasswordMatchListener; a mismatch greys all dots and vibrates for
 * 500 ms. Either way the press count returns to zero, so the next press starts a new attempt.
 */
package cn.fenvinor.huiduapp.ledart.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.util.VibrateUtil;

public class PasswordPadFragment extends Fragment implements View.OnClickListener {

    private OnPasswordMatchListener passwordListener;
    private Button digitButton0;
    private Button digitButton1;
    private Button digitButton2;
    private Button digitButton3;
    private Button digitButton4;
    private Button digitButton5;
    private Button digitButton6;
    private Button digitButton7;
    private Button digitButton8;
    private Button digitButton9;
    private Button leftPwdButton,centerPwdButton,rightPwdButton;
    /**
     * Counts presses in the current attempt, from 1 to 3; it is reset to 0 after each third press.
     */
    int pressCount = 0;
    /**
     * The digits picked in the current attempt, with -1 meaning not yet picked. They are read only
     * on the third press.
     */
    int firstPick = -1;
    int secondPick = -1;
    int thirdPick = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_pwd, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftPwdButton = view.findViewById(R.id.screen_button_pwd_left);
        centerPwdButton = view.findViewById(R.id.screen_button_pwd_center);
        rightPwdButton = view.findViewById(R.id.screen_button_pwd_right);
        digitButton0 = view.findViewById(R.id.item_button_0);
        digitButton1 = view.findViewById(R.id.item_button_1);
        digitButton2 = view.findViewById(R.id.item_button_2);
        digitButton3 = view.findViewById(R.id.item_button_3);
        digitButton4 = view.findViewById(R.id.item_button_4);
        digitButton5 = view.findViewById(R.id.item_button_5);
        digitButton6 = view.findViewById(R.id.item_button_6);
        digitButton7 = view.findViewById(R.id.item_button_7);
        digitButton8 = view.findViewById(R.id.item_button_8);
        digitButton9 = view.findViewById(R.id.item_button_9);
        // Each digit button's tag is its digit as an Integer, which onClick unboxes. Only these
        // ten buttons get this fragment as listener, so every click has a tag.
        digitButton0.setTag(0);
        digitButton1.setTag(1);
        digitButton2.setTag(2);
        digitButton3.setTag(3);
        digitButton4.setTag(4);
        digitButton5.setTag(5);
        digitButton6.setTag(6);
        digitButton7.setTag(7);
        digitButton8.setTag(8);
        digitButton9.setTag(9);
        digitButton0.setOnClickListener(this);
        digitButton1.setOnClickListener(this);
        digitButton2.setOnClickListener(this);
        digitButton3.setOnClickListener(this);
        digitButton4.setOnClickListener(this);
        digitButton5.setOnClickListener(this);
        digitButton6.setOnClickListener(this);
        digitButton7.setOnClickListener(this);
        digitButton8.setOnClickListener(this);
        digitButton9.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        pressCount++;
        // Press 1, 2 or 3 records the digit and lights the matching dot from left to right.
        if (pressCount == 1){
            firstPick = (int) v.getTag();
            leftPwdButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_bg_0099ff));
        }
        if (pressCount == 2){
            secondPick = (int) v.getTag();
            centerPwdButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_bg_0099ff));
        }
        if (pressCount == 3){
            thirdPick = (int) v.getTag();
            rightPwdButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_bg_0099ff));
        }
        if (pressCount==3){
            // A single differing digit fails the attempt. The dots go grey and the device vibrates
            // for 500 ms.
            if(firstPick !=8 || secondPick!=8 || thirdPick!=8){
                leftPwdButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_bg_cccccc));
                centerPwdButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_bg_cccccc));
                rightPwdButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.oval_bg_cccccc));
                VibrateUtil.vibrate2(FenvinorApplication.getAppContext(), 500);
            }
            // On a match, the picks return to -1 before the listener is called. A null listener
            // just ends the attempt.
            if (firstPick==8 && secondPick==8 && thirdPick==8){
                pressCount = 0;
                firstPick = -1;
                secondPick = -1;
                thirdPick = -1;
                if (passwordListener!=null){
                    passwordListener.onSmartButtonClick();
                }
            }
            // Resets the count after every third press, matched or not. Picks from a failed
            // attempt stay set but are overwritten by the next three presses.
            pressCount = 0;
        }

    }

    public void setPasswordListener(OnPasswordMatchListener passwordListener) {
        this.passwordListener = passwordListener;
    }

    /**
     * Called only after the full three-digit sequence matches.
     */
    public interface OnPasswordMatchListener{
        void onSmartButtonClick();
    }

}
