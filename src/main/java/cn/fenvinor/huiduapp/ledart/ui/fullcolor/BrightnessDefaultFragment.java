/*
 * Holds one default brightness percentage from 1 to 100 and mirrors it onto a seek bar and a
 * percentage label. The bar runs 0–99 with a +1 offset. Only user drags change the stored value.
 * setBrightness can be called before or after the view exists, and getBrightness returns the
 * current value at any time.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

public class
BrightnessDefaultFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    private SeekBar seekBar;
    private TextView valueText;

    /**
     * Percentage in the range 1..100. It starts at 100, and getBrightness returns it even before
     * the view has been created.
     */
    private int brightness = 100;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_fc_brightness_default, container, false);
        seekBar = (SeekBar) root.findViewById(R.id.seekBrightness);
        seekBar.setOnSeekBarChangeListener(this);
        // Max 99 with a +1 offset maps progress 0..99 to 1%..100%, so the bar can never select 0%.
        seekBar.setMax(99);
        // Puts the stored value back onto the bar, e.g. 100 → progress 99, so a value set before
        // the view existed appears when the view is built.
        seekBar.setProgress(brightness - 1);

        valueText = (TextView) root.findViewById(R.id.tv_brightness_value);
        valueText.setText(brightness + "%");

        return root;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // Programmatic setProgress calls in onCreateView and setBrightness also trigger this
        // callback; ignoring them keeps the bar from overwriting the stored value.
        if (fromUser) {
            valueText.setText((1 + i) + "%");
            brightness = i + 1;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public int getBrightness() {
        return brightness;
    }

    public void setBrightness(int brightness) {
        Log.i("setDefaultBrightness", " " + brightness);
        // Zero is replaced by 100%. Other values are stored as given, without clamping.
        if (brightness == 0) {
            brightness = 100;
        }
        this.brightness = brightness;
        // Both views are null before onCreateView, so the value is only stored; onCreateView
        // applies it later.
        if (seekBar != null && valueText != null) {
            seekBar.setProgress(brightness - 1);
            valueText.setText(brightness + "%");
        }
    }
}
