/*
 * Edits either the hold time or the letter spacing of an AnimationTextView with one seek bar and
 * two step buttons, chosen by the type field. onEnter must supply the view before setType is
 * called, because setType reads the current value from it to fill the title, number label and bar.
 * Bar moves and button taps both go through applyValue, which writes the value to the text,
 * updates the number label and re-renders. Spacing is stored with an offset of 6, so the bar,
 * which starts at 0, covers spacing -6 to 100.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.ChildSettingPage;

import com.galtedex.fullcolorprogram.view.widget.AnimationTextView;

/**
 * @类名或描述： 设置停留时间或字符间距页
 */

public class HoldTimePage2 extends ChildSettingPage implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    private TextView title;
    private TextView txt_timecustom;
    private TextView txt_s;

    private SeekBar seekBar;
    private AnimationTextView animationText;
    /**
     * 0 selects hold time and any other value selects letter spacing; it also decides the upper
     * clamp limit used in onClick.
     */
    private int type;

    @Override
    public View createView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_hold_time, null);
        setContentView(view);
        title = (TextView) view.findViewById(R.id.txtStopTitle);
        txt_timecustom = (TextView) view.findViewById(R.id.txtStopValue);
        txt_s = (TextView) view.findViewById(R.id.txtStopSecond);

        view.findViewById(R.id.stopSubtract).setOnClickListener(this);
        view.findViewById(R.id.stopAdd).setOnClickListener(this);
        type = 0;
        seekBar = (SeekBar) view.findViewById(R.id.seekStop);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
        return super.createView(context, parent);
    }

    @Override
    public void onEnter(Object... args) {
        if (args != null && args.length >= 1 && args[0] != null && args[0] instanceof AnimationTextView) {
            animationText = (AnimationTextView) args[0];
        }
    }

    public void setType(int type) {
        this.type = type;
        if (type == 0) {//设置停留时间
            int holdTime = animationText.animationText.getHoldTime();
            seekBar.setMax(100);
            title.setText(R.string.stop);
            txt_s.setVisibility(View.VISIBLE);
            txt_timecustom.setText(String.valueOf(holdTime));
            seekBar.setProgress(holdTime);
        } else {//设置字符间距
            int letteraSpacing = animationText.animationText.getLetterSpacing();
            seekBar.setMax(106);
            title.setText(R.string.spacing);
            txt_s.setVisibility(View.INVISIBLE);
            txt_timecustom.setText(String.valueOf(letteraSpacing));
            // Progress is spacing plus 6, so a spacing of -6 sits at progress 0 and a spacing of
            // 100 at the top, 106.
            seekBar.setProgress(letteraSpacing + 6);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (animationText != null) {
            // Skipped until onEnter has supplied a view, so bar changes before that have no
            // effect.
            applyValue(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    private void applyValue(int value) {
        if (type == 0) {//设置节目停留时间
            animationText.animationText.setHoldTime(value);
            txt_timecustom.setText(String.valueOf(value));
        } else {//设置字符间距
            // Undoes the offset of 6: progress 10 becomes spacing 4 and progress 0 becomes -6.
            animationText.animationText.setLetterSpacing(value - 6);
            txt_timecustom.setText(String.valueOf(value - 6));
        }
        animationText.refreshRenderers();

    }

    @Override
    public void onClick(View v) {
        if (animationText == null) return;
        int oldValue = seekBar.getProgress();
        // These limits match the bar maximum set in setType; a tap on add at 100 in hold-time mode
        // gives 101, which is clamped back to 100.
        int max = type == 0 ? 100 : 106;
        int min = 0;
        int newValue = oldValue;
        switch (v.getId()) {
            case R.id.stopSubtract: {
                newValue--;
                if (newValue <= min) newValue = min;
                break;
            }
            case R.id.stopAdd: {
                newValue++;
                if (newValue >= max) newValue = max;
                break;
            }
        }
        applyValue(newValue);
        // Keeps the bar in step with the value just applied by the button.
        seekBar.setProgress(newValue);
    }
}
