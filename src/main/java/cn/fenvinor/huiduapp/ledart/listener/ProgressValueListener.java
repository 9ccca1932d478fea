/*
 * Shows a seek bar's progress in a text view as a number from 2 to 100, recomputed on every
 * progress change.
 */
package cn.fenvinor.huiduapp.ledart.listener;

import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 进度条改变后，更新显示的数值
 */
public class ProgressValueListener implements SeekBar.OnSeekBarChangeListener {

    private int value;
    private TextView valueView;

    public ProgressValueListener(TextView valueView) {
        this.valueView = valueView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 or 1 gives 2, 10 gives 20, 30 gives 61, 48 gives 97, and 49 or more gives
        // 100; every int progress lands in exactly one branch.
        if (progress < 25 && progress > 1) {
            value = 2 * progress;
        } else if (progress >= 25 && progress < 49) {
            value = 2 * progress + 1;
        } else if (progress >= 49) {
            value = 100;
        } else if (progress < 2) {
            value = 2;
        }

        valueView.setText(value + "");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
