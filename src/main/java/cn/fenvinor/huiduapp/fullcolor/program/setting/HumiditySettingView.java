/*
 * Edits a HumidAreaView on two tabs: one inflated page with fixed text, style and spacing entries
 * plus single-line and fixed-text switches, and one border settings page. createView builds both
 * and registers listeners, and onEnter binds the area and border layout from its arguments and
 * copies the area's values into the widgets. Clicks push detail pages with request codes. onResult
 * writes back the spacing, refreshes the border preview and applies a chosen border effect.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.BorderSettingPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.ClockFontIntervalPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.FixedTextPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.OptionListPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.TextStylePage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.BorderEffectAdapter;
import cn.fenvinor.view.CustomSwitch;

import com.galtedex.fullcolorprogram.constant.BorderEffect;
import com.galtedex.fullcolorprogram.model.BorderNode;
import com.galtedex.fullcolorprogram.view.StackPage;
import com.galtedex.fullcolorprogram.view.widget.BorderLayout;
import com.galtedex.fullcolorprogram.view.widget.HumidAreaView;

public class HumiditySettingView extends TabbedSettingPage implements View.OnClickListener,
		AreaBorderSettingView.AreaBorderSettingItemClickListener, CustomSwitch.OnCheckedChangeListener {

	private Context context;
	private View view;
	private TextView fixedTextView, spaceText;
	private CustomSwitch singleLineSwitch, fixedTextSwitch;
	private OptionListPage itemPicker;
	private HumidAreaView humidArea;

	private BorderSettingPage borderTypeDialog;
	private AreaBorderSettingView borderSetting;
	private BorderLayout<? extends BorderNode> borderLayout;
	private BorderEffectAdapter borderEffectAdapter;
	private int[] titleResIds = new int[]{R.string.humidity, R.string.border_setting};

	@Override
	public View createView(Context context, ViewGroup container) {
		this.context = context;
		// Inflated against the container without attaching it.
		view = LayoutInflater.from(context).inflate(R.layout.view_humidity_setting, container, false);
		view.findViewById(R.id.llt_fixed_text).setOnClickListener(this);
		view.findViewById(R.id.llt_humidity_style).setOnClickListener(this);
		view.findViewById(R.id.llt_space_setting).setOnClickListener(this);
		fixedTextView = (TextView) view.findViewById(R.id.txt_fixed_text);
		spaceText = (TextView) view.findViewById(R.id.txt_space);
		singleLineSwitch = (CustomSwitch) view.findViewById(R.id.single_line_switch);
		fixedTextSwitch = (CustomSwitch) view.findViewById(R.id.fixed_text_switch);
		singleLineSwitch.setOnCheckedChangeListener(this);
		fixedTextSwitch.setOnCheckedChangeListener(this);

		borderSetting = new AreaBorderSettingView(context);
		borderSetting.setAreaBorderSettingItemClickListener(this);
		borderTypeDialog = new BorderSettingPage();
		borderTypeDialog.setTitle(context.getString(R.string.border_type));
		// Request code 4 makes the border dialog's result refresh the preview in onResult.
		borderTypeDialog.setRequestCode(4);
		return super.createView(context, container);
	}

	@Override
	public void onEnter(Object... args) {
		if (args == null)
			return;
		// Widgets are refreshed only when a HumidAreaView arrives; otherwise the previous area
		// stays bound.
		if (args.length > 0 && args[0] instanceof HumidAreaView) {
			humidArea = (HumidAreaView) args[0];
			singleLineSwitch.setChecked(humidArea.isSingleLine());
			fixedTextSwitch.setChecked(humidArea.isShowFixedText());
			fixedTextView.setText(humidArea.getFixedText());
			spaceText.setText(String.valueOf(humidArea.getSpace()));
		}
		// A border layout in the second argument gets its own effect adapter and is handed to the
		// border page.
		if (args[1] != null && args[1] instanceof BorderLayout) {
			borderLayout = (BorderLayout) args[1];
			borderEffectAdapter = new BorderEffectAdapter(context, borderLayout);
			borderSetting.setBorderLayout(borderLayout);
		}
	}

	@Override
	public void onResult(int sender, Object... args) {
		if (args == null || args.length < 1)
			return;
		switch (sender) {
		// Only spacing, code 3, writes a value back; fixed text (code 1) and style (code 2) have
		// no case here.
		case 3: {
			int space = (Integer) args[0];
			humidArea.setSpace(space);
			break;
		}
		case 4:
			borderSetting.refreshPreview();
			break;
		case 5: {
			// The effect list returns an ordinal, converted back to a BorderEffect.
			BorderEffect effect = BorderEffect.fromOrdinal((Integer) args[0]);
			borderSetting.setBorderEffect(effect);
			break;
		}
		}
	}

	@Override
	protected View getPageView(int position) {
		// Any position other than 0 gives the border page, matching the two entries of
		// titleResIds.
		return position == 0 ? view : borderSetting;
	}

	@Override
	protected CharSequence getPageTitleText(int position, Resources resources) {
		return resources.getString(titleResIds[position]);
	}

	@Override
	public void onCheckedChanged(CustomSwitch buttonView, boolean isCheck) {
		if (buttonView == fixedTextSwitch)
			humidArea.setShowFixedText(isCheck);
		else if (buttonView == singleLineSwitch)
			humidArea.setSingleLine(isCheck);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llt_fixed_text: {
			StackPage p = createFixedTextPicker();
			push(p);
			break;
		}
		case R.id.llt_humidity_style: {
			StackPage p = createStylePicker();
			push(p);
			break;
		}
		case R.id.llt_space_setting: {
			StackPage p = createIntervalPicker();
			push(p);
			break;
		}
		}
	}

	private StackPage createFixedTextPicker() {
		FixedTextPage item = new FixedTextPage();
		item.setTitle(context.getString(R.string.fixed_text));
		item.setRequestCode(1);
		item.setShowArgs(humidArea);
		return item;
	}

	private StackPage createStylePicker() {
		TextStylePage item = new TextStylePage();
		item.setTitle(context.getString(R.string.humidity_style));
		item.setRequestCode(2);
		item.setShowArgs(humidArea, 102);
		return item;
	}

	private StackPage createIntervalPicker() {
		ClockFontIntervalPage item = new ClockFontIntervalPage();
		item.setTitle(context.getString(R.string.clock_interval));
		item.setRequestCode(3);
		// Spacing is picked from 0 through 99, starting at the area's current value.
		item.setShowArgs(0, 99, humidArea.getSpace());
		return item;
	}

	private OptionListPage createListPicker(int title, int id, android.widget.BaseAdapter adapter, int idx) {
		// One OptionListPage is created on first use and reused, its title, code and adapter
		// overwritten on each call.
		if (itemPicker == null)
			itemPicker = new OptionListPage();
		itemPicker.setTitle(context.getResources().getString(title));
		itemPicker.setRequestCode(id);
		itemPicker.setShowArgs(adapter, idx);
		return itemPicker;
	}

	@Override
	public void onBorderSettingClick() {
		// The same border dialog is reloaded with the current layout and value before each push.
		borderTypeDialog.setShowArgs(borderLayout, borderLayout.getBorderValue());
		push(borderTypeDialog);
	}

	@Override
	public void onEffectsSettingClick() {
		// Code 5 routes the chosen ordinal back to onResult; the current effect's ordinal
		// preselects the row.
		StackPage p = createListPicker(R.string.effects, 5, borderEffectAdapter, borderLayout.getBorderEffect().ordinal());
		push(p);
	}

	@Override
	protected int getPageCount() {
		// Fixed at two pages, matching getPageView and titleResIds.
		return 2;
	}
}
