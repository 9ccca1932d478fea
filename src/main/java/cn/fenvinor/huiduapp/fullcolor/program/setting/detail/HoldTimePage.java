/*
 * Edits an effect's hold time between 0 and 100 using a seek bar and minus and plus buttons, and
 * shows the value in a text view. onEnter binds the page to the EffectView argument and copies its
 * hold time into both widgets. The buttons step by one from the effect's stored value and clamp
 * the result, and seek bar moves write the progress straight to the effect.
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

import com.galtedex.fullcolorprogram.view.widget.EffectView;

/**
 * 停顿时间
 */
public class HoldTimePage extends ChildSettingPage implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {

    /**
     * Stays null until onEnter receives an EffectView, and every handler checks it before writing.
     */
    private EffectView effect;
    private TextView holdTimeText;
    private SeekBar seekBar;

    @Override
    public View createView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_hold_time, null);
        setContentView(view);
        holdTimeText = (TextView) view.findViewById(R.id.txtStopValue);
        view.findViewById(R.id.stopSubtract).setOnClickListener(this);
        view.findViewById(R.id.stopAdd).setOnClickListener(this);
        seekBar = (SeekBar) view.findViewById(R.id.seekStop);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(this);
        return super.createView(context, parent);
    }

    @Override
    public void onEnter(Object... args) {
        // Missing or wrongly typed arguments leave the widgets and any earlier effect as they
        // were.
        if (args == null || args.length < 1 || args[0] == null) {
            return;
        }

        if (!(args[0] instanceof EffectView)) {
            return;
        }

        this.effect = (EffectView) args[0];
        int holdTime = this.effect.getHoldTime();
        holdTimeText.setText(String.valueOf(holdTime));
        seekBar.setProgress(holdTime);
    }

    @Override
    public void onClick(View v) {
        if(this.effect ==null){
            return;
        }
        int hold = this.effect.getHoldTime();
        switch (v.getId()) {
            case R.id.stopSubtract:
                hold--;
                // Clamps to [0, 100]: 0 minus one stays 0, and 100 plus one stays 100.
                hold = hold > 0 ? hold : 0;
                break;
            case R.id.stopAdd:
                hold++;
                hold = hold < 100 ? hold : 100;
                break;
        }
        this.effect.setHoldTime(hold);
        holdTimeText.setText(String.valueOf(hold));
        // setProgress calls onProgressChanged when the value changes, which writes the same value
        // to the effect again.
        seekBar.setProgress(hold);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(this.effect !=null) {
            this.effect.setHoldTime(progress);
            // Shows the value read back from the effect rather than the raw progress.
            holdTimeText.setText(String.valueOf(this.effect.getHoldTime()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
