/*
 * Border tab for an area element: it shows whether the border is on, a preview image, the effect
 * name and speed, and writes changes back to the attached BorderLayout. setBorderLayout attaches
 * the layout and refreshes every widget. The hosting page calls refreshPreview and setBorderEffect
 * after its sub-pages return. Clicks on the border type and effect rows go to the optional
 * AreaBorderSettingItemClickListener, while the speed bar and enable switch update the layout
 * directly. Preview bitmaps come from BorderEffectManager's list for the layout's color mode,
 * indexed by the border value string.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.view.CustomSwitch;

import com.galtedex.fullcolorprogram.constant.BorderEffect;
import com.galtedex.fullcolorprogram.constant.ColorMode;
import com.galtedex.fullcolorprogram.model.BorderNode;
import com.galtedex.fullcolorprogram.model.Node;
import com.galtedex.fullcolorprogram.text.BorderEffectManager;
import com.galtedex.fullcolorprogram.view.widget.AreaView;
import com.galtedex.fullcolorprogram.view.widget.BorderLayout;

import java.util.List;
import java.util.Map;

public class AreaBorderSettingView extends LinearLayout implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener, CustomSwitch.OnCheckedChangeListener {

	private BorderEffectManager effectManager;

	private BorderLayout<? extends Node> borderLayout;
	private ViewGroup borderSettingLayout;
	private ViewGroup effectsSettingLayout;
	private ViewGroup speedSettingLayout;
	private TextView effectNameText;
	private TextView effectSpeedText;
	private ImageView effectImage;
	private SeekBar speedSeekBar;
	private CustomSwitch useSwitch;

	private AreaBorderSettingItemClickListener itemClickListener;

	public AreaBorderSettingView(Context context) {
		super(context);
		initViews(context);
	}

	public AreaBorderSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public void setBorderLayout(BorderLayout<? extends Node> borderLayout) {
		this.borderLayout = borderLayout;
		refreshViews();
	}

    public void refreshPreview() {
        if (borderLayout == null) {
            return;
        }
        Map<String, Object> effectItem = findEffectItem(borderLayout.getBorderType(), borderLayout.getBorderValue());
        if (effectItem == null) {
            return;
        }
        Bitmap preview = (Bitmap) effectItem.get("value");
        effectImage.setImageBitmap(preview);
    }

	public void setBorderEffect(BorderEffect effect) {
		if (borderLayout == null) {
			return;
		}
		borderLayout.setBorderEffect(effect);
		effectNameText.setText(effect.getLabelRes());
	}


	private void initViews(Context context) {
		effectManager = BorderEffectManager.getInstance(context);

		LayoutInflater.from(context).inflate(R.layout.view_border_setting, this);
		effectNameText = (TextView) findViewById(R.id.txtEffectsName);
		effectSpeedText = (TextView) findViewById(R.id.txtEffectSpeed);
		effectImage = (ImageView) findViewById(R.id.ivEffect);
		speedSeekBar = (SeekBar) findViewById(R.id.seekSpeed);
		// Progress runs 0..9; it is shown as 1..10 and stored as border speed 10 - progress, so
		// the bar runs opposite to the stored speed.
		speedSeekBar.setMax(9);
		speedSeekBar.setOnSeekBarChangeListener(this);
		useSwitch = (CustomSwitch) findViewById(R.id.switchUse);
		useSwitch.setOnCheckedChangeListener(this);

		borderSettingLayout = (ViewGroup) findViewById(R.id.lltBorderSetting);
		borderSettingLayout.setOnClickListener(this);

		effectsSettingLayout = (ViewGroup) findViewById(R.id.lltEffectsSetting);
		effectsSettingLayout.setOnClickListener(this);

		speedSettingLayout = (ViewGroup) findViewById(R.id.lltSpeedSetting);


	}

	private void refreshViews() {
		int w = ((AreaView) borderLayout).getModel().getWidth();
		int h = ((AreaView) borderLayout).getModel().getHeight();
		// Areas under 10 in width or height cannot have a border: the switch is locked off and the
		// rows are dimmed.
		if (w < 10 || h < 10) {
			useSwitch.setEnabled(false);
			useSwitch.setChecked(false);
			setViewEnable(false);
		} else {
			useSwitch.setEnabled(true);
			useSwitch.setChecked(borderLayout.isBorderEnable());
			setViewEnable(borderLayout.isBorderEnable());
		}
		effectNameText.setText(borderLayout.getBorderEffect().getLabelRes());

		Map<String, Object> effectItem = findEffectItem(borderLayout.getBorderType(), borderLayout.getBorderValue());
		Bitmap preview = effectItem == null ? null : (Bitmap) effectItem.get("value");
		effectImage.setImageBitmap(preview);

		// seekbar为逆向显示  最难->最快  最简->最慢
		int speedValue = 10 - borderLayout.getBorderSpeed();
		speedSeekBar.setProgress(speedValue);
		effectSpeedText.setText(String.valueOf(speedValue + 1));
	}

	/**
	 * Returns the preview map at position value in the list for colorMode, or null for a null or
	 * empty value or a mode with no list; a non-numeric value throws NumberFormatException from
	 * parseInt.
	 */
	private Map<String, Object> findEffectItem(ColorMode colorMode, String value) {
		if (value == null || value.equals("")) {
			return null;
		}
		int valueInt = Integer.parseInt(value);
		List<Map<String, Object>> maplist = null;
		switch (colorMode) {
			case PURITY:
				maplist = effectManager.pBorders;
				break;
			case TRICOLOR:
				maplist = effectManager.tBorders;
				break;
			case MOTLEY:
				maplist = effectManager.mBorders;
				break;
		}
		if (maplist == null) {
			return null;
		}
		return maplist.get(valueInt);

	}

	/**
	 * Disabling blocks clicks on the two rows, disables the seek bar, and fades them and the speed
	 * row to half opacity.
	 */
	private void setViewEnable(boolean enable) {
		if (enable) {
			borderSettingLayout.setClickable(true);
			effectsSettingLayout.setClickable(true);
			speedSeekBar.setEnabled(true);

			borderSettingLayout.setAlpha(1f);
			effectsSettingLayout.setAlpha(1f);
			speedSeekBar.setAlpha(1f);
			speedSettingLayout.setAlpha(1f);
		} else {
			borderSettingLayout.setClickable(false);
			effectsSettingLayout.setClickable(false);
			speedSeekBar.setEnabled(false);

			borderSettingLayout.setAlpha(0.5f);
			effectsSettingLayout.setAlpha(0.5f);
			speedSeekBar.setAlpha(0.5f);
			speedSettingLayout.setAlpha(0.5f);
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lltBorderSetting:
				// The listener is optional; without one, clicks on the rows do nothing.
				if (itemClickListener != null) {
					itemClickListener.onBorderSettingClick();
				}
				break;
			case R.id.lltEffectsSetting:
				if (itemClickListener != null) {
					itemClickListener.onEffectsSettingClick();
				}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Seek bar changes are ignored until a layout is attached.
		if (borderLayout == null) {
			return;
		}
		effectSpeedText.setText(String.valueOf(progress + 1));
		// seekbar为逆向显示  最难->最快  最简->最慢
		borderLayout.setBorderSpeed(10 - progress);

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onCheckedChanged(CustomSwitch cs, boolean isChecked) {
		// When switching on, an area under 10 in width or height makes the method return before
		// anything is enabled or stored.
		if (isChecked) {
			int borderSize = ((BorderNode) borderLayout.getModel()).getBorderSize();
			int w = ((AreaView) borderLayout).getModel().getWidth();
			int h = ((AreaView) borderLayout).getModel().getHeight();

			if (w < 10 || h < 10) {
				// do nothing
				return;
			}

			// If the two borders leave under 8 inside, e.g. width 20 with border size 7 gives 6,
			// the border is forced to MOTLEY value "0" and its preview is shown.
			if (w - 2 * borderSize < 8 || h - 2 * borderSize < 8) {
				borderLayout.setBorderType(ColorMode.MOTLEY);
				borderLayout.setBorderValue("0");
				Map<String, Object> effectItem = findEffectItem(borderLayout.getBorderType(), borderLayout.getBorderValue());
				Bitmap preview = (Bitmap) effectItem.get("value");
				effectImage.setImageBitmap(preview);
			}

		}

		// Row state and the layout's enable flag follow the switch whether it was turned on or
		// off.
		setViewEnable(isChecked);
		borderLayout.setBorderEnable(isChecked);

	}

	public void setAreaBorderSettingItemClickListener(AreaBorderSettingItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public interface AreaBorderSettingItemClickListener {
		void onBorderSettingClick();

		void onEffectsSettingClick();
	}
}
