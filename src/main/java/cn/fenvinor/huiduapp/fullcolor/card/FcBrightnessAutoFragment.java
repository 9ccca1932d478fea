package cn.fenvinor.huiduapp.fullcolor.card;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

/**
 * Third brightness page: the card follows its light sensor, so the page has nothing to set. Its
 * page index alone makes the activity send BrightType.Auto.
 */
public class FcBrightnessAutoFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView text = new TextView(inflater.getContext());
		text.setGravity(Gravity.CENTER);
		text.setText(R.string.autoAdjust);
		return text;
	}
}
