/*
 * Builds a single-tab settings page for the border of either the whole program workspace or one
 * area, which arrives as a BorderLayout when the page is initialised. onCreateView must run first:
 * it creates the effect list page, the border type page and the views, and onInitView then fills
 * them from the layout's current border state. An enable switch, a speed seek bar and two
 * clickable rows for effect and type all write back to the layout. The effect and type rows push
 * child pages, whose picks return through onResults under the two request codes. Border images
 * come from the shared BordersManager lists, looked up by the layout's type and its stored index.
 */
package cn.fenvinor.huiduapp.fullcolor.fragments.program.setting;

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
import cn.fenvinor.huiduapp.fullcolor.fragments.program.setting.options.BorderTypePage;
import cn.fenvinor.huiduapp.fullcolor.fragments.program.setting.options.ListViewPage;
import cn.fenvinor.view.CustomSwitch;

import com.galtedex.fullcolorprogram.edit.BordersManager;
import com.galtedex.fullcolorprogram.view.widget.AreaView;
import com.galtedex.fullcolorprogram.view.widget.BorderLayout;
import com.galtedex.fullcolorprogram.view.widget.ProgramWorkSpace;
import com.galtedex.fullcolorprogram.xml.project.BorderEffect;
import com.galtedex.fullcolorprogram.xml.project.BorderType;
import com.galtedex.fullcolorprogram.xml.project.base.BorderNode;

import java.util.List;
import java.util.Map;

public class BorderSettingPage extends TabViewSettingPage implements
		View.OnClickListener, SeekBar.OnSeekBarChangeListener, CustomSwitch.OnCheckedChangeListener {
	private ViewGroup lltBorderSetting;
	private ViewGroup lltEffectsSetting;
	private TextView txtEffectsName;
	private ImageView ivEffectType;

	private SeekBar mSeekBar;
	private TextView txtEffectSpeed;
	private CustomSwitch mCustomSwitch;
	private View borderSetting;

	private Context mContext;
	private ViewGroup lltSetting;
	private BordersManager mBordersManager;
	private BorderEffectAdapter effectAdapter;
	private BorderEffect[] borderEffects;
	private ListViewPage mListViewPage;
	private BorderTypePage mBorderTypePage;
	private BorderLayout<? extends BorderNode> borderLayout;
	private ViewGroup lltSpeedSetting;

	@Override
	public View onCreateView(Context context, ViewGroup root) {
		mContext = context;
		mBordersManager = BordersManager.getInstance(context);
		// Holds every BorderEffect constant in declaration order, so a list position here equals
		// the ordinal that onClick passes as the current selection.
		borderEffects = BorderEffect.values();

		mListViewPage = new ListViewPage();
		mListViewPage.setTitle(mContext.getString(R.string.effects));
		mListViewPage.setRequestCode(REQUEST_CODE_BORDER_EFFECT);
		effectAdapter = new BorderEffectAdapter();

		mBorderTypePage = new BorderTypePage();
		mBorderTypePage.setTitle(mContext.getString(R.string.border_type));
		mBorderTypePage.setRequestCode(REQUEST_CODE_BORDER_TYPE);

		borderSetting = LayoutInflater.from(context).inflate(
				R.layout.view_border_setting, null);

		txtEffectsName = (TextView) borderSetting
				.findViewById(R.id.txtEffectsName);
		txtEffectSpeed = (TextView) borderSetting
				.findViewById(R.id.txtEffectSpeed);
		ivEffectType = (ImageView) borderSetting.findViewById(R.id.ivEffect);
		mSeekBar = (SeekBar) borderSetting.findViewById(R.id.seekSpeed);
		// Progress runs from 0 to 9 and stands for speeds 1 to 10, so every read and write adds or
		// subtracts one.
		mSeekBar.setMax(9);
		mSeekBar.setOnSeekBarChangeListener(this);

		mCustomSwitch = (CustomSwitch) borderSetting
				.findViewById(R.id.switchUse);
		mCustomSwitch.setOnCheckedChangeListener(this);

		lltBorderSetting = (ViewGroup) borderSetting
				.findViewById(R.id.lltBorderSetting);
		lltBorderSetting.setOnClickListener(this);
		lltEffectsSetting = (ViewGroup) borderSetting
				.findViewById(R.id.lltEffectsSetting);
		lltEffectsSetting.setOnClickListener(this);
		lltSpeedSetting = (ViewGroup) borderSetting
				.findViewById(R.id.lltSpeedSetting);
		lltSetting = (ViewGroup) borderSetting.findViewById(R.id.layout_setting);
		return super.onCreateView(context, root);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onInitView(Object... arguments) {
		// Only a BorderLayout first argument is accepted; anything else leaves the page showing
		// its previous state.
		if (arguments == null || !(arguments[0] instanceof BorderLayout))
			return;
		borderLayout = (BorderLayout<? extends BorderNode>) arguments[0];
		int w;
		int h;
		// For the workspace, the usable size has the reserved maximum border removed from both
		// sides: 64 wide with a maximum border of 4 gives 56. An area uses its model size as it
		// stands.
		if (borderLayout instanceof ProgramWorkSpace) {
			w = ((ProgramWorkSpace) borderLayout).getModel().getWidth();
			h = ((ProgramWorkSpace) borderLayout).getModel().getHeight();
			int maxBorderSize = ((ProgramWorkSpace) borderLayout)
					.getMaxBorderSize();
			w -= maxBorderSize * 2;
			h -= maxBorderSize * 2;
		} else {
			w = ((AreaView) borderLayout).getModel().getWidth();
			h = ((AreaView) borderLayout).getModel().getHeight();
		}
		// Below 10 pixels in either dimension the border cannot be turned on, so the switch is
		// disabled and unchecked and the options are greyed out.
		if (w < 10 || h < 10) {
			mCustomSwitch.setEnabled(false);
			mCustomSwitch.setChecked(false);
			setViewEnable(false);
		} else {
			mCustomSwitch.setEnabled(true);
			mCustomSwitch.setChecked(borderLayout.isBorderEnable());
			setViewEnable(borderLayout.isBorderEnable());
		}
		txtEffectsName.setText(borderLayout.getBorderEffect().getResId());
		Bitmap bitmap = (Bitmap) (getBorderType(borderLayout.getBorderType(),
				borderLayout.getBorderValue()).get("value"));
		ivEffectType.setImageBitmap(bitmap);
		// Speed s sits at progress s-1, so speed 1 is the left end. setProgress may also report
		// through onProgressChanged, which writes the shown speed back to the layout.
		mSeekBar.setProgress(borderLayout.getBorderSpeed() - 1);
		txtEffectSpeed.setText(String.valueOf(borderLayout.getBorderSpeed()));

	}

	/**
	 * Returns the map at the parsed index in the list for the given type, whose "value" entry is
	 * the border bitmap. A null or empty value, or a type with no list case, yields null. For
	 * example, MOTLEY with "0" gives the first entry of borders_m.
	 */
	private Map<String, Object> getBorderType(BorderType type, String value) {
		Map<String, Object> map = null;
		if (value != null && !value.equals("")) {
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
			if (borders != null)
				map = borders.get(position);
		}
		return map;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lltEffectsSetting:
			// The list page receives the effect adapter and the current effect's ordinal as its
			// selected position.
			mListViewPage.setArguments(effectAdapter, borderLayout
					.getBorderEffect().ordinal());
			startView(mListViewPage);
			break;
		case R.id.lltBorderSetting:
			// The type page receives the layout itself and the current index, parsed from the
			// stored string.
			mBorderTypePage.setArguments(borderLayout,
					Integer.valueOf(borderLayout.getBorderValue()));
			startView(mBorderTypePage);
			break;
		}
	}

	private static final int REQUEST_CODE_BORDER_EFFECT = 1;
	private static final int REQUEST_CODE_BORDER_TYPE = 2;

	@Override
	public void onResults(int requestCode, Object... results) {
		if (results == null || results.length == 0)
			return;
		switch (requestCode) {
		case REQUEST_CODE_BORDER_EFFECT:
			int position = (Integer) results[0];
			// The returned list position is turned back into an effect and applied at once.
			BorderEffect borderEffect = BorderEffect.toBorderEffect(position);
			borderLayout.setBorderEffect(borderEffect);
			txtEffectsName.setText(borderEffect.getResId());
			break;
		case REQUEST_CODE_BORDER_TYPE:
			// The type page was handed the layout itself, so only the preview is refreshed here,
			// from the layout's current type and value.
			Bitmap bitmap = (Bitmap) (getBorderType(borderLayout.getBorderType(),
					borderLayout.getBorderValue()).get("value"));
			ivEffectType.setImageBitmap(bitmap);
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		txtEffectSpeed.setText(String.valueOf(progress+1));
		// Applied on every change, including during a drag, not only when tracking stops.
		borderLayout.setBorderSpeed(progress+1);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}


	/**
	 * Feeds the effect list page with every border effect. The row for the layout's current effect
	 * gets the focused colour and the others get the normal selector.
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
			TextView textView;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_simple, null);
				textView = (TextView) convertView.findViewById(R.id.textView);
				// The TextView is stored as the tag so that recycled rows skip the lookup.
				convertView.setTag(textView);
			} else
				textView = (TextView) convertView.getTag();
			BorderEffect borderEffect = getItem(position);
			if (borderEffect != null)
				textView.setText(borderEffect.getResId());
			if (borderLayout.getBorderEffect() == borderEffect)
				convertView.setBackgroundResource(R.color.listview_focused);
			else
				convertView
						.setBackgroundResource(R.drawable.listview_selector);
			return convertView;
		}
	}

	@Override
	protected int getTabViewCount() {
		// One tab, whose content is the view built in onCreateView.
		return 1;
	}

	@Override
	protected View getTabView(int position) {
		return borderSetting;
	}

	@Override
	protected CharSequence getTabViewTitle(int position, Resources mResources) {
		return mResources.getString(R.string.border_setting);
	}

	@Override
	public void onCheckedChanged(CustomSwitch obj, boolean isChecked) {
		setViewEnable(isChecked);
		if (isChecked) {
			// When the border is enabled, a border that would leave under 8 pixels of content in
			// either direction is replaced with the first MOTLEY border. For example, an area 20
			// wide with border size 8 leaves 4, so the type is forced.
			int borderSize = borderLayout.getModel().getBorderSize();
			int w;
			int h;
			if (borderLayout instanceof ProgramWorkSpace) {
				w = ((ProgramWorkSpace) borderLayout).getModel().getWidth();
				h = ((ProgramWorkSpace) borderLayout).getModel().getHeight();
				int maxBorderSize = ((ProgramWorkSpace) borderLayout)
						.getMaxBorderSize();
				w -= maxBorderSize * 2;
				h -= maxBorderSize * 2;
			} else {
				w = ((AreaView) borderLayout).getModel().getWidth();
				h = ((AreaView) borderLayout).getModel().getHeight();
			}
			if (w - borderSize * 2 < 8 || h - borderSize * 2 < 8) {
				borderLayout.setBorderType(BorderType.MOTLEY);
				borderLayout.setBorderValue("0");
				Bitmap bitmap = (Bitmap) (getBorderType(
						borderLayout.getBorderType(),
						borderLayout.getBorderValue()).get("value"));
				ivEffectType.setImageBitmap(bitmap);
			}
		}
		// Written last, so the layout is enabled with its type already adjusted.
		borderLayout.setBorderEnable(isChecked);
	}

	/**
	 * When false, dims the effect, type and speed controls to 0.5 alpha and blocks their input;
	 * when true, restores full opacity and input. The speed row itself is only dimmed, and its
	 * seek bar is what gets disabled.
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
