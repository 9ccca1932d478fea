/*
 * Edits an EffectView's hold time, an integer from 0 to 100, through a seek bar and minus/plus
 * buttons. onEnter binds the view and loads its value into both controls. Each later change is
 * written straight back to the view and refreshes the label. Nothing changes until a view has been
 * bound.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.options;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.ChildSettingPage;

import com.galtedex.fullcolorprogram.view.widget.EffectView;

public class HoldTimePage extends ChildSettingPage implements
		SeekBar.OnSeekBarChangeListener, View.OnClickListener  {
	
	private TextView txtStopValue;

	private SeekBar mSeekBar;
	
	/**
	 * Bound by onEnter; until then, the seek bar and buttons change nothing.
	 */
	private EffectView effectAreaView;
	
	@Override
	public View createView(Context context, ViewGroup container) {
		View v = LayoutInflater.from(context).inflate(R.layout.view_hold_time, null);
		setContentView(v);
		
		txtStopValue = (TextView) v.findViewById(R.id.txtStopValue);
		v.findViewById(R.id.stopSubtract).setOnClickListener(this);
		v.findViewById(R.id.stopAdd).setOnClickListener(this);
		
		
		mSeekBar = (SeekBar)v.findViewById(R.id.seekStop);
		// The range 0..100 matches the clamp in onClick, so the bar and the buttons share the same
		// limits.
		mSeekBar.setMax(100);
		mSeekBar.setOnSeekBarChangeListener(this);
		
		return super.createView(context, container);
	}
	
	@Override
	public void onEnter(Object... params) {
		if(params!=null && params.length >= 1 && params[0] != null && params[0] instanceof EffectView) {
			effectAreaView = (EffectView) params[0];
			
			int holdTime = effectAreaView.getHoldTime();
			txtStopValue.setText(String.valueOf(holdTime));

			// SeekBar clamps progress to its 0..100 range and, when the value differs, calls
			// onProgressChanged, which writes the clamped progress back to the view; a stored 150
			// becomes 100.
			mSeekBar.setProgress(holdTime);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if(effectAreaView != null) {
			effectAreaView.setHoldTime(progress);
			// Reads the value back from the view, so the label shows what the view actually kept.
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
		if(effectAreaView != null) {
			int holdTime = effectAreaView.getHoldTime();
			switch (v.getId()) {
			case R.id.stopSubtract:
				holdTime--;
				// Clamped at both ends: 0 minus 1 stays 0, and 100 plus 1 stays 100. Any other id
				// leaves the value unchanged, but it is still written back.
				if (holdTime <= 0)
					holdTime = 0;

				break;
			case R.id.stopAdd:
				holdTime++;
				if (holdTime >= 100)
					holdTime = 100;
				break;
			}
			
			effectAreaView.setHoldTime(holdTime);
			txtStopValue.setText(String.valueOf(holdTime));
			mSeekBar.setProgress(holdTime);
		}
	}
}
