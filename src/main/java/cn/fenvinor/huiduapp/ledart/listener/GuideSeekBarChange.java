/*
 * Writes a remapped value of the seek bar's progress into a TextView on every progress change.
 */
package cn.fenvinor.huiduapp.ledart.listener;

import android.widget.SeekBar;
import android.widget.TextView;

public class GuideSeekBarChange implements SeekBar.OnSeekBarChangeListener {

    private TextView txt;
    private int progressInt;

    public GuideSeekBarChange(TextView txt) {
        this.txt = txt;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Maps progress onto 2 to 100: below 2 gives 2, 2 to 24 doubles (10 gives 20), 25 to 48
        // doubles plus one (30 gives 61), and 49 or more gives 100.
        if (progress < 25 && progress > 1) {
            progressInt = progress * 2;
        } else if (progress >= 25 && progress < 49) {
            progressInt = ((progress * 2) + 1);
        } else if (progress >= 49) {
            progressInt = 100;
        } else if (progress < 2) {
            progressInt = 2;
        }
        txt.setText((progressInt + ""));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
