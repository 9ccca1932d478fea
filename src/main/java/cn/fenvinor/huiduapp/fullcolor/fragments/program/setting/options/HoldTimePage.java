/*
 * Edits the hold time of an EffectView passed in through onInitView, keeping it between 1 and 255.
 * The seek bar and the minus and plus buttons all write straight to the view. After each change
 * the text label and the bar are refreshed, so the view, the label and the bar stay in step. Until
 * onInitView supplies a view, every handler does nothing.
 */
package cn.fenvinor.huiduapp.fullcolor.fragments.program.setting.options;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.fragments.program.setting.ChildSettingPage;

import com.galtedex.fullcolorprogram.view.widget.EffectView;

public class HoldTimePage extends ChildSettingPage implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    private EffectView effectAreaView;

    private TextView txtStopValue;
    private SeekBar mSeekBar;

    @Override
    public View onCreateView(Context context, ViewGroup rootView) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_hold_time, null);
        setContentView(contentView);
        txtStopValue = (TextView) contentView.findViewById(R.id.txtStopValue);
        contentView.findViewById(R.id.stopSubtract).setOnClickListener(this);
        contentView.findViewById(R.id.stopAdd).setOnClickListener(this);

        mSeekBar = (SeekBar) contentView.findViewById(R.id.seekStop);
        // The bar runs from 0 to 254 and maps to a hold time one higher, so 1 to 255: progress 0
        // means 1 and progress 254 means 255.
        mSeekBar.setMax(254);
        mSeekBar.setOnSeekBarChangeListener(this);
        return super.onCreateView(context, rootView);
    }

    @Override
    public void onInitView(Object... params) {
        // Any argument other than an EffectView in the first position is ignored, which leaves
        // effectAreaView null and the handlers inactive.
        if ((params != null) && (params.length >= 1) && (params[0] != null) && (params[0] instanceof EffectView)) {
            effectAreaView = (EffectView) params[0];
            txtStopValue.setText(String.valueOf(effectAreaView.getHoldTime()));
            // Setting the progress also fires onProgressChanged, which writes progress + 1 back
            // into the view, the same value for a hold time in 1 to 255.
            mSeekBar.setProgress(effectAreaView.getHoldTime() - 1);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (effectAreaView != null) {
            // This runs for user drags and for programmatic setProgress alike; for example,
            // progress 9 gives a hold time of 10.
            effectAreaView.setHoldTime(progress + 1);
            txtStopValue.setText(String.valueOf(effectAreaView.getHoldTime()));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {
        if (effectAreaView != null) {
            int holdTime = effectAreaView.getHoldTime();
            switch (v.getId()) {
                case R.id.stopSubtract:
                    // At the lower bound 1 the click returns early and skips the refresh below.
                    if (holdTime != 1) {
                        effectAreaView.setHoldTime(--holdTime);
                    } else {
                        return;
                    }
                    break;
                case R.id.stopAdd:
                    // The upper bound 255 equals the bar's maximum of 254 plus one, so the button
                    // and the bar share one range.
                    if (holdTime != 255) {
                        effectAreaView.setHoldTime(++holdTime);
                    } else {
                        return;
                    }
                    break;
            }
            // An id that matches neither button still reaches this refresh, which leaves the value
            // unchanged.
            txtStopValue.setText(String.valueOf(effectAreaView.getHoldTime()));
            mSeekBar.setProgress(effectAreaView.getHoldTime() - 1);
        }
    }


}
