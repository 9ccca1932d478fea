/*
 * Holds one brightness percentage from 1 to 100 and shows it with a seek bar and a percent label,
 * where seek bar progress is always the value minus one. Dragging updates the value through
 * onProgressChanged. Outside code reads it with getDefaultBrightness or pushes one with
 * setDefaultBrightness, which also refreshes the views once onCreateView has built them. A value
 * pushed before that is shown when the view is created.
 */
package cn.fenvinor.huiduapp.fullcolor.card;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

public class FcBrightnessDefaultFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {
	private TextView tvBrightness;
	private SeekBar seekBar;

	/**
	 * Starts at 100% and is kept one above the seek bar progress, so 100 maps to progress 99.
	 */
	private int defaultBrightness = 100;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fc_brightness_default, container, false);
		seekBar = (SeekBar) view.findViewById(R.id.seekBrightness);
		seekBar.setOnSeekBarChangeListener(this);
		// A max of 99 gives progress 0..99, shown as 1%..100%, so 0% cannot be picked.
		seekBar.setMax(99);
		tvBrightness = (TextView) view.findViewById(R.id.tv_brightness_value);
		Log.i("bright onCreateView","onCreateView");
		seekBar.setProgress(defaultBrightness-1);
		tvBrightness.setText(defaultBrightness+"%");
		LinearLayout liangdu_container =(LinearLayout)view.findViewById(R.id.liangdu_container);
		LinearLayout seekbar_container =(LinearLayout)view.findViewById(R.id.seekbar_container);
		// Copies the height declared in liangdu_container's layout params onto seekbar_container
		// so the two rows match; nothing is measured yet at this point.
		ViewGroup.LayoutParams layoutParams = seekbar_container.getLayoutParams();
		layoutParams.height = liangdu_container.getLayoutParams().height;
		seekbar_container.setLayoutParams(layoutParams);

		return view;
	}


	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// setProgress from code also fires this listener with fromUser false; the check keeps such
		// calls from rewriting the field.
		if (fromUser) {
			tvBrightness.setText(progress + 1 + "%");
			defaultBrightness = progress + 1;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}


	public int getDefaultBrightness() {
		return defaultBrightness;
	}

	public void setDefaultBrightness(int defaultBrightness) {
		Log.i("setDefaultBrightness"," "+defaultBrightness);
		// Zero is taken as unset and becomes 100; e.g. passing 0 gives progress 99 and "100%".
		// Other values are stored as given.
		if(defaultBrightness==0){
			defaultBrightness = 100;
		}
		this.defaultBrightness = defaultBrightness;
		// The views exist only after onCreateView; before that only the field changes, and
		// onCreateView shows it later.
		if(seekBar!=null&&tvBrightness!=null){
			seekBar.setProgress(defaultBrightness - 1);
			tvBrightness.setText(defaultBrightness + "%");
		}

	}
}
