/*
 * Edits the border of a program workspace or of a single area through one tab that holds the
 * border type, effect, speed and an on/off switch. onEnter takes the BorderLayout as its first
 * argument and loads its current values into the controls. Clicks push a type-picker or
 * effect-list sub-page, and onResult, keyed by request code, applies or redisplays the choice.
 * Every handler writes straight to the shared borderLayout, so onEnter must have run before any
 * control is used. A size check based on the layout's model turns the switch off when too little
 * space is left.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.options.BorderTypePage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.options.ListViewPage;
import cn.fenvinor.view.CustomSwitch;

import com.galtedex.fullcolorprogram.edit.BordersManager;
import com.galtedex.fullcolorprogram.view.widget.AreaView;
import com.galtedex.fullcolorprogram.view.widget.BorderLayout;
import com.galtedex.fullcolorprogram.view.widget.ProgramWorkSpace;
import com.galtedex.fullcolorprogram.constant.BorderEffect;
import com.galtedex.fullcolorprogram.constant.ColorMode;
import com.galtedex.fullcolorprogram.model.BorderNode;

import java.util.List;
import java.util.Map;

public class BorderSettingPage extends TabViewSettingPage implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener,
		CustomSwitch.OnCheckedChangeListener {
	/**
	 * The request codes tell onResult which pushed sub-page is returning.
	 */
	private static final int REQUEST_CODE_BORDER_EFFECT = 1;
	private static final int REQUEST_CODE_BORDER_TYPE = 2;
	private BordersManager mBordersManager;
	private ViewGroup lltBorderSetting;
	private ViewGroup lltEffectsSetting;
	private ViewGroup lltSpeedSetting;

	private TextView txtEffectsName;
	private ImageView ivEffectType;

	private BorderEffectAdapter effectAdapter;
	private ListViewPage mListViewPage;
	private BorderTypePage mBorderTypePage;

	private BorderEffect[] borderEffects;

	private Context mContext;
	private View borderSetting;
	private ViewGroup lltSetting;
	private BorderLayout<? extends BorderNode> borderLayout;

	private SeekBar mSeekBar;
	private TextView txtEffectSpeed;
	private CustomSwitch mCustomSwitch;

	@Override
	public View createView(Context context, ViewGroup root) {
		mContext = context;
		mBordersManager = BordersManager.getInstance(context);
		// The enum values come in ordinal order, so an adapter position equals the effect's
		// ordinal; onClick and onResult both rely on this.
		borderEffects = BorderEffect.values();
		mListViewPage = new ListViewPage();
		mListViewPage.setTitle(mContext.getString(R.string.effects));
		mListViewPage.setRequestCode(REQUEST_CODE_BORDER_EFFECT);
		effectAdapter = new BorderEffectAdapter();

		mBorderTypePage = new BorderTypePage();
		mBorderTypePage.setTitle(mContext.getString(R.string.border_type));
		mBorderTypePage.setRequestCode(REQUEST_CODE_BORDER_TYPE);
		borderSetting = LayoutInflater.from(context).inflate(R.layout.view_border_setting, null);
		txtEffectsName = (TextView) borderSetting.findViewById(R.id.txtEffectsName);
		txtEffectSpeed = (TextView) borderSetting.findViewById(R.id.txtEffectSpeed);
		ivEffectType = (ImageView) borderSetting.findViewById(R.id.ivEffect);

		mSeekBar = (SeekBar) borderSetting.findViewById(R.id.seekSpeed);
		// Progress runs 0..9 and is shown as 1..10.
		mSeekBar.setMax(9);
		mSeekBar.setOnSeekBarChangeListener(this);

		mCustomSwitch = (CustomSwitch) borderSetting.findViewById(R.id.switchUse);
		mCustomSwitch.setOnCheckedChangeListener(this);

		lltBorderSetting = (ViewGroup) borderSetting.findViewById(R.id.lltBorderSetting);
		lltBorderSetting.setOnClickListener(this);

		lltEffectsSetting = (ViewGroup) borderSetting.findViewById(R.id.lltEffectsSetting);
		lltEffectsSetting.setOnClickListener(this);

		lltSpeedSetting = (ViewGroup) borderSetting.findViewById(R.id.lltSpeedSetting);

		lltSetting = (ViewGroup)borderSetting.findViewById(R.id.layout_setting);

		return super.createView(context, root);
	}

	@Override
	public void onEnter(Object... arguments) {
		// If the first argument is not a BorderLayout, the controls keep their old values, but the
		// tab strip is still refreshed.
		if (arguments != null && arguments[0] instanceof BorderLayout) {
			borderLayout = (BorderLayout<? extends BorderNode>) arguments[0];

			int w = 0, h = 0;
			// For a workspace the usable size is the model size minus maxBorderSize on each side:
			// for example, 64x32 with a maximum of 4 gives 56x24. An area uses its raw size.
			if (borderLayout instanceof ProgramWorkSpace) {
				w = ((ProgramWorkSpace) borderLayout).getModel().getWidth();
				h = ((ProgramWorkSpace) borderLayout).getModel().getHeight();
				int maxBorderSize = ((ProgramWorkSpace) borderLayout).getMaxBorderSize();
				w -= maxBorderSize * 2;
				h -= maxBorderSize * 2;
			} else {
				w = ((AreaView) borderLayout).getModel().getWidth();
				h = ((AreaView) borderLayout).getModel().getHeight();
			}
			// If either usable side is under 10, the switch is forced off and disabled and the
			// border controls are dimmed.
			if (w < 10 || h < 10) {
				mCustomSwitch.setEnabled(false);
				mCustomSwitch.setChecked(false);
				setViewEnable(false);
			} else {
				mCustomSwitch.setEnabled(true);
				mCustomSwitch.setChecked(borderLayout.isBorderEnable());
				setViewEnable(borderLayout.isBorderEnable());
			}
			txtEffectsName.setText(borderLayout.getBorderEffect().getLabelRes());
			Map<String, Object> border = getBorderType(borderLayout.getBorderType(),
					borderLayout.getBorderValue());
			Bitmap bitmap = (Bitmap) border.get("value");
			ivEffectType.setImageBitmap(bitmap);

			int value;
			// Speed is inverted: a border speed of 10 gives progress 0, labelled "1", and a speed
			// of 1 gives progress 9, labelled "10". The seek bar clamps progress to 0..9.
			value = 10 - borderLayout.getBorderSpeed();
			mSeekBar.setProgress(value);
			txtEffectSpeed.setText(String.valueOf(value + 1));
		}
		getPagerSlidingTabStrip().notifyDataSetChanged();
	}

	/**
	 * Returns null when value is null or empty. Otherwise value is parsed as an integer index into
	 * the border list for the colour mode, and each entry keeps its bitmap under "value". Text
	 * that is not a number throws NumberFormatException, and an index outside the list throws
	 * IndexOutOfBoundsException.
	 */
	private Map<String, Object> getBorderType(ColorMode type, String value) {
		if (value == null || value.equals("")) {
			return null;
		}
		int position = Integer.parseInt(value);
		List<Map<String, Object>> borders = null;
		switch (type) {
			case PURITY:
				borders = mBordersManager.borders_p;
				break;
			case MOTLEY:
				borders = mBordersManager.borders_m;
				break;
			case TRICOLOR:
				borders = mBordersManager.borders_t;
				break;
		}
		if (borders != null) {
			return borders.get(position);
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lltBorderSetting:
				// Passes the layout and its current index so the type page can show the current
				// choice.
				mBorderTypePage.setShowArgs(borderLayout, Integer.valueOf(borderLayout.getBorderValue()));
				push(mBorderTypePage);
				break;
			case R.id.lltEffectsSetting:
				// The current effect's ordinal is the row to preselect.
				mListViewPage.setShowArgs(effectAdapter, borderLayout.getBorderEffect().ordinal());
				push(mListViewPage);
				break;
			default:
				break;
		}
	}

	@Override
	public void onResult(int requestCode, Object... results) {
		// If nothing is returned, nothing changes.
		if (results == null || results.length == 0) {
			return;
		}
		switch (requestCode) {
			case REQUEST_CODE_BORDER_EFFECT:
				// The returned row position is the effect ordinal, matching the adapter order.
				int position = (Integer) results[0];
				BorderEffect borderEffect = BorderEffect.fromOrdinal(position);
				borderLayout.setBorderEffect(borderEffect);
				txtEffectsName.setText(borderEffect.getLabelRes());
				break;
			case REQUEST_CODE_BORDER_TYPE:
				// The type page was given the layout itself, so the image is read again from the
				// layout's current type and value rather than from results.
				Map<String, Object> border = getBorderType(borderLayout.getBorderType(),
						borderLayout.getBorderValue());
				Bitmap bitmap = (Bitmap) border.get("value");
				ivEffectType.setImageBitmap(bitmap);
				break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar mSeekBar, int progress, boolean fromUser) {
		txtEffectSpeed.setText(String.valueOf(progress + 1));
		// This is the inverse of the mapping in onEnter: progress 0 sets speed 10.
		borderLayout.setBorderSpeed(10 - progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar mSeekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar mSeekBar) {
	}

	@Override
	protected int getTabViewCount() {
		// Only one tab, whose view is borderSetting.
		return 1;
	}

	@Override
	protected View getTabView(int position) {
		return borderSetting;
	}

	@Override
	protected CharSequence getTabViewTitle(int position, Resources mResources) {
		// The title depends on whether the layout is the whole workspace or an area.
		return borderLayout instanceof ProgramWorkSpace ? mResources
				.getString(R.string.program_border) : mResources
				.getString(R.string.fc_program_area_border);
	}

	/**
	 * Lists every BorderEffect and highlights the one the layout currently uses.
	 */
	class BorderEffectAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return borderEffects == null ? 0 : borderEffects.length;
		}

		@Override
		public BorderEffect getItem(int position) {
			return borderEffects == null ? null : borderEffects[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tvItem = null;
			// The row's TextView is kept in the view tag so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_simple, null);
				tvItem = (TextView) convertView.findViewById(R.id.textView);
				convertView.setTag(tvItem);
			} else {
				tvItem = (TextView) convertView.getTag();
			}

			BorderEffect borderEffect = getItem(position);
			if (borderEffect != null) {
				tvItem.setText(borderEffect.getLabelRes());
			}
			// The row for the current effect gets the focused colour; the others get the normal
			// selector.
			if (borderLayout.getBorderEffect() == borderEffect) {
				convertView.setBackgroundResource(R.color.listview_focused);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_selector);
			}
			return convertView;
		}
	}

	/**
	 * 边框选择的开关
	 */
	@Override
	public void onCheckedChanged(CustomSwitch obj, boolean isChecked) {
		// Turning the switch on checks the size again; if the usable area is too small it returns
		// early, changing neither the views nor the layout.
		if (isChecked) {
			int borderSize = borderLayout.getModel().getBorderSize();
			int w = 0, h = 0;
			if (borderLayout instanceof ProgramWorkSpace) {
				w = ((ProgramWorkSpace) borderLayout).getModel().getWidth();
				h = ((ProgramWorkSpace) borderLayout).getModel().getHeight();
				int maxBorderSize = ((ProgramWorkSpace) borderLayout).getMaxBorderSize();
				w -= maxBorderSize * 2;
				h -= maxBorderSize * 2;
			} else {
				w = ((AreaView) borderLayout).getModel().getWidth();
				h = ((AreaView) borderLayout).getModel().getHeight();
			}
			if (w < 10 || h < 10) {
				return;
			}

			// When the area left inside the border on both sides is under 8, the type is forced to
			// MOTLEY index 0. For example, an area 20 wide with border size 8 leaves 20-16=4, so
			// it is forced.
			if (w - borderSize * 2 < 8 || h - borderSize * 2 < 8) {
				borderLayout.setBorderType(ColorMode.MOTLEY);
				borderLayout.setBorderValue("0");
				Map<String, Object> border = getBorderType(borderLayout.getBorderType(),
						borderLayout.getBorderValue());
				Bitmap bitmap = (Bitmap) border.get("value");
				ivEffectType.setImageBitmap(bitmap);
			}
		}
		setViewEnable(isChecked);
		borderLayout.setBorderEnable(isChecked);
	}

	/**
	 * Off dims the type row, effect row and speed row to half opacity and makes the rows
	 * unclickable; the seek bar is disabled instead.
	 */
	private void setViewEnable(boolean isChecked) {
		if (isChecked) {
			lltBorderSetting.setClickable(true);
			lltEffectsSetting.setClickable(true);
			mSeekBar.setEnabled(true);

			lltBorderSetting.setAlpha(1.0f);
			lltEffectsSetting.setAlpha(1.0f);
			mSeekBar.setAlpha(1.0f);
			lltSpeedSetting.setAlpha(1.0f);
		} else {
			lltBorderSetting.setClickable(false);
			lltEffectsSetting.setClickable(false);
			mSeekBar.setEnabled(false);

			lltBorderSetting.setAlpha(0.5f);
			lltEffectsSetting.setAlpha(0.5f);
			mSeekBar.setAlpha(0.5f);
			lltSpeedSetting.setAlpha(0.5f);
		}
	}
}
