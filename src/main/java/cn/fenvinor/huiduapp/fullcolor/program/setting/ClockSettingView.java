/*
 * Edits a ClockAreaView through three tabbed pages: clock type, timezone, font size and title on
 * the first, visibility switches and style entries on the second, and border type and effect on
 * the third. createView builds every page and listener once, and onEnter binds the area and border
 * layout passed in and copies their current values into the widgets. Later clicks either change
 * the area directly or push a detail page tagged with a request code. onResult receives the chosen
 * value under that code, writes it into the area or border view, then passes it on to
 * super.onResult. The two inner adapters feed the font-size and timezone pickers and highlight the
 * area's current value.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.BorderSettingPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.ClockFontIntervalPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.ClockStylePage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.ClockTitlePage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.OptionListPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.BorderEffectAdapter;
import cn.fenvinor.view.CustomSwitch;

import com.galtedex.fullcolorprogram.constant.BorderEffect;
import com.galtedex.fullcolorprogram.model.BorderNode;
import com.galtedex.fullcolorprogram.model.Clock;
import com.galtedex.fullcolorprogram.model.Clock.ClockType;
import com.galtedex.fullcolorprogram.text.TimeZoneFormatter;
import com.galtedex.fullcolorprogram.view.StackPage;
import com.galtedex.fullcolorprogram.view.widget.BorderLayout;
import com.galtedex.fullcolorprogram.view.widget.ClockAreaView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClockSettingView extends TabbedSettingPage implements
		View.OnClickListener, AreaBorderSettingView.AreaBorderSettingItemClickListener,
		CustomSwitch.OnCheckedChangeListener {
	/**
	 * Lists font sizes for the font size picker; built in createView once the context is stored.
	 */
	private FontSizeAdapter fontSizeAdapter;
	private TimeZoneAdapter timeZoneAdapter;
	private Context context;
	private TextView fontSizeText, timezoneText, currentFontText;
	private ViewGroup analogLayout, digitalLayout, timeStyleLayout,
			dateStyleLayout, weekStyleLayout, lunarStyleLayout,
			ampmStyleLayout, intervalLayout;
	private CustomSwitch showNumberSwitch, singleLineSwitch, dateSwitch,
			weekSwitch, lunarSwitch, timeSwitch, useTitleSwitch, ampmSwitch;
	/**
	 * Both clock-type previews; applyClockType flips them together, to child 0 for analog and
	 * child 1 for digital.
	 */
	private ViewFlipper[] clockFlippers;

	/**
	 * Created on first use by createListPicker and reused for every list page it opens.
	 */
	private OptionListPage itemPicker;
	/**
	 * Area being edited; set by onEnter and read or written by most handlers, so it must be bound
	 * before any click or result arrives.
	 */
	private ClockAreaView clockArea;

	private BorderSettingPage borderTypeDialog;
	private AreaBorderSettingView borderSetting;
	/**
	 * Border of the edited area, taken from the second onEnter argument and used by the border
	 * type and effect pages.
	 */
	private BorderLayout<? extends BorderNode> borderLayout;
	private BorderEffectAdapter borderEffectAdapter;
	/**
	 * The three tab pages, in the same order as titleResIds: clock, style, border.
	 */
	private View[] pageViews;
	private int[] titleResIds = new int[] { R.string.clock,
			R.string.style_setting, R.string.border_setting };

	@Override
	public View createView(Context context, ViewGroup container) {
		// Kept for the adapters and page factories, which run after createView returns.
		this.context = context;
		pageViews = new View[3];

		LayoutInflater inflater = LayoutInflater.from(context);
		pageViews[0] = inflater.inflate(R.layout.view_clock_setting, null);
		pageViews[1] = inflater.inflate(R.layout.view_clock_style_setting,
				null);
		borderSetting = new AreaBorderSettingView(context);
		borderSetting.setAreaBorderSettingItemClickListener(this);
		pageViews[2] = borderSetting;

		borderTypeDialog = new BorderSettingPage();
		borderTypeDialog.setTitle(context.getString(R.string.border_type));
		// Request code 5 routes the border dialog's result to the refreshPreview case in onResult.
		borderTypeDialog.setRequestCode(5);

		useTitleSwitch = (CustomSwitch) pageViews[0].findViewById(R.id.UseTitleSwitch);
		useTitleSwitch.setOnCheckedChangeListener(this);
		pageViews[0].findViewById(R.id.lltClockTimezone)
				.setOnClickListener(this);
		pageViews[0].findViewById(R.id.lltFontSize).setOnClickListener(this);
		pageViews[0].findViewById(R.id.lltTitleSetting).setOnClickListener(this);
		fontSizeText = (TextView) pageViews[0].findViewById(R.id.txtFontSizeName);
		timezoneText = (TextView) pageViews[0].findViewById(R.id.txtTimezone);
		// clock1 selects analog and clock2 selects digital in onClick.
		clockFlippers = new ViewFlipper[2];
		clockFlippers[0] = (ViewFlipper) pageViews[0].findViewById(R.id.clock1);
		clockFlippers[0].setOnClickListener(this);
		clockFlippers[1] = (ViewFlipper) pageViews[0].findViewById(R.id.clock2);
		clockFlippers[1].setOnClickListener(this);

		showNumberSwitch = (CustomSwitch) pageViews[1].findViewById(R.id.showNumberSwitch);
		singleLineSwitch = (CustomSwitch) pageViews[1].findViewById(R.id.singleLineShow);
		dateSwitch = (CustomSwitch) pageViews[1].findViewById(R.id.dateSwitch);
		timeSwitch = (CustomSwitch) pageViews[1].findViewById(R.id.timeSwitch);
		weekSwitch = (CustomSwitch) pageViews[1].findViewById(R.id.weekSwitch);
		lunarSwitch = (CustomSwitch) pageViews[1].findViewById(R.id.lunarSwitch);
		ampmSwitch = (CustomSwitch) pageViews[1].findViewById(R.id.ampmSwitch);
		showNumberSwitch.setOnCheckedChangeListener(this);
		singleLineSwitch.setOnCheckedChangeListener(this);
		dateSwitch.setOnCheckedChangeListener(this);
		timeSwitch.setOnCheckedChangeListener(this);
		weekSwitch.setOnCheckedChangeListener(this);
		lunarSwitch.setOnCheckedChangeListener(this);
		ampmSwitch.setOnCheckedChangeListener(this);

		analogLayout = (ViewGroup) pageViews[1].findViewById(R.id.layout_analog);
		digitalLayout = (ViewGroup) pageViews[1].findViewById(R.id.layout_digital);
		timeStyleLayout = (ViewGroup) pageViews[1].findViewById(R.id.clock_style_time);
		dateStyleLayout = (ViewGroup) pageViews[1].findViewById(R.id.clock_style_date);
		weekStyleLayout = (ViewGroup) pageViews[1].findViewById(R.id.clock_style_week);
		lunarStyleLayout = (ViewGroup) pageViews[1].findViewById(R.id.clock_style_lunar);
		ampmStyleLayout = (ViewGroup) pageViews[1].findViewById(R.id.clock_style_ampm);
		timeStyleLayout.setOnClickListener(this);
		dateStyleLayout.setOnClickListener(this);
		weekStyleLayout.setOnClickListener(this);
		lunarStyleLayout.setOnClickListener(this);
		ampmStyleLayout.setOnClickListener(this);

		intervalLayout = (ViewGroup) pageViews[1].findViewById(R.id.clock_style_interval);
		currentFontText = (TextView) pageViews[1].findViewById(R.id.current_font);
		intervalLayout.setOnClickListener(this);

		// Both adapters use the stored context, so they are built last; TimeZoneAdapter reads its
		// string array in its constructor.
		fontSizeAdapter = new FontSizeAdapter();
		timeZoneAdapter = new TimeZoneAdapter();
		return super.createView(context, container);
	}

	@Override
	public void onEnter(Object... args) {
		// With no arguments the widgets keep whatever the previous entry showed.
		if (args == null)
			return;
		// If the first argument is not a ClockAreaView, the area from the previous entry stays
		// bound and the rest of the method refreshes from it.
		if (args.length >= 1 && args[0] != null && args[0] instanceof ClockAreaView) {
			clockArea = (ClockAreaView) args[0];
			currentFontText.setText(String.valueOf(clockArea.getSpace()));
		}
		// force is true so the flippers and style rows are laid out for the area's type even when
		// it already matches.
		applyClockType(clockArea.getClockType(), true);
		fontSizeText.setText(String.valueOf(clockArea.getFontSize()));
		useTitleSwitch.setChecked(clockArea.isFixedTextVisible());
		showNumberSwitch.setChecked(clockArea.isShowNumber());
		singleLineSwitch.setChecked(clockArea.isShowSingleLine());
		dateSwitch.setChecked(clockArea.isDateVisible());
		weekSwitch.setChecked(clockArea.isWeekVisible());
		timeSwitch.setChecked(clockArea.isTimeVisible());
		lunarSwitch.setChecked(clockArea.isLunarVisible());
		ampmSwitch.setChecked(clockArea.isAmpmVisible());

		// The model's timezone id is used as an index into the zone list to find the display name.
		java.util.Map<String, Object> map = timeZoneAdapter.getZone(clockArea
				.getModel().getTimeZoneId());
		timezoneText.setText((String) map.get("name"));
		// A border layout in the second argument replaces the previous one and gets a fresh effect
		// adapter bound to it.
		if (args[1] != null && args[1] instanceof BorderLayout) {
			borderLayout = (BorderLayout) args[1];
			borderEffectAdapter = new BorderEffectAdapter(context, borderLayout);
			borderSetting.setBorderLayout(borderLayout);
		}
	}

	@Override
	public void onClick(View v) {
		// Picker rows push a detail page; the two clock previews change the type in place.
		switch (v.getId()) {
		case R.id.lltFontSize: {
			StackPage p = createFontSizePicker();
			push(p);
			break;
		}
		case R.id.lltClockTimezone: {
			StackPage p = createTimeZonePicker();
			push(p);
			break;
		}
		case R.id.lltTitleSetting: {
			StackPage p = createTitleSettingPicker();
			push(p);
			break;
		}
		case R.id.clock1: {
			// switchClockType must run first: it compares against the current type, which
			// applyClockType then overwrites, so the reverse order would always return early and
			// leave date and week untouched.
			switchClockType(ClockType.ANALOG_CLOCK);
			applyClockType(ClockType.ANALOG_CLOCK, false);
			break;
		}
		case R.id.clock2: {
			switchClockType(ClockType.DIGITAL_CLOCK);
			applyClockType(ClockType.DIGITAL_CLOCK, false);
			break;
		}
		case R.id.clock_style_time: {
			// Style pages use request codes 64 to 68, which have no case in onResult, so only
			// super.onResult receives their results.
			StackPage p = createStyleItem(context.getString(R.string.time), 64);
			push(p);
			break;
		}
		case R.id.clock_style_date: {
			StackPage p = createStyleItem(context.getString(R.string.date), 65);
			push(p);
			break;
		}
		case R.id.clock_style_week: {
			StackPage p = createStyleItem(context.getString(R.string.week), 66);
			push(p);
			break;
		}
		case R.id.clock_style_lunar: {
			StackPage p = createStyleItem(
					context.getString(R.string.clock_lunar), 67);
			push(p);
			break;
		}
		case R.id.clock_style_interval: {
			// Request code 4 is handled in onResult, which writes the chosen spacing to the area
			// and to the current_font label.
			StackPage p = createIntervalItem(R.string.clock_interval, 4);
			push(p);
			break;
		}
		case R.id.clock_style_ampm: {
			StackPage p = createStyleItem("AM/PM", 68);
			push(p);
			break;
		}
		}
	}

	private OptionListPage createTimeZonePicker() {
		OptionListPage p = new OptionListPage();
		p.setTitle(context.getResources().getString(R.string.timezone_setting));
		p.setRequestCode(1);
		// The current timezone id doubles as the row index to preselect.
		p.setShowArgs(timeZoneAdapter, clockArea.getTimeZoneId());
		return p;
	}

	private OptionListPage createFontSizePicker() {
		OptionListPage p = new OptionListPage();
		p.setTitle(context.getResources().getString(R.string.fontsize));
		// Example: a font size of 12 preselects index 5, and picking index 5 comes back under code
		// 2 as 7 + 5 = 12 through fontSizeAt.
		p.setRequestCode(2);
		// the font size list starts at size 7
		p.setShowArgs(fontSizeAdapter, clockArea.getFontSize() - 7);
		return p;
	}

	private ClockTitlePage createTitleSettingPicker() {
		ClockTitlePage item = new ClockTitlePage();
		item.setTitle(context.getString(R.string.clock_title));
		item.setRequestCode(3);
		item.setShowArgs(clockArea);
		return item;
	}

	private ClockStylePage createStyleItem(String title, int id) {
		ClockStylePage item = new ClockStylePage();
		item.setTitle(title);
		item.setRequestCode(id);
		item.setShowArgs(clockArea);
		return item;
	}

	private ClockFontIntervalPage createIntervalItem(int title, int id) {
		ClockFontIntervalPage item = new ClockFontIntervalPage();
		item.setTitle(context.getResources().getString(title));
		item.setRequestCode(id);
		// Spacing is picked from 0 through 99, starting at the area's current value.
		item.setShowArgs(0, 99, clockArea.getSpace());
		return item;
	}

	/**
	 * Unlike the other factories this reuses one OptionListPage, overwriting its title, code and
	 * adapter on every call.
	 */
	private OptionListPage createListPicker(int title, int id,
			android.widget.BaseAdapter adapter, int idx) {
		if (itemPicker == null)
			itemPicker = new OptionListPage();
		itemPicker.setTitle(context.getResources().getString(title));
		itemPicker.setRequestCode(id);
		itemPicker.setShowArgs(adapter, idx);
		return itemPicker;
	}

	private void applyClockType(ClockType clockType, boolean force) {
		// Without force, choosing the type already set does nothing.
		if (clockArea.getClockType() == clockType && !force)
			return;
		// Analog hides the time style row and the digital layout but shows AM/PM; digital shows
		// the time row and hides AM/PM.
		if (clockType == ClockType.ANALOG_CLOCK) {
			clockFlippers[0].setDisplayedChild(0);
			clockFlippers[1].setDisplayedChild(0);
			analogLayout.setVisibility(View.VISIBLE);
			digitalLayout.setVisibility(View.GONE);
			timeStyleLayout.setVisibility(View.GONE);
			dateStyleLayout.setVisibility(View.VISIBLE);
			weekStyleLayout.setVisibility(View.VISIBLE);
			lunarStyleLayout.setVisibility(View.VISIBLE);
			ampmStyleLayout.setVisibility(View.VISIBLE);
		} else {
			clockFlippers[0].setDisplayedChild(1);
			clockFlippers[1].setDisplayedChild(1);
			analogLayout.setVisibility(View.GONE);
			digitalLayout.setVisibility(View.VISIBLE);
			timeStyleLayout.setVisibility(View.VISIBLE);
			dateStyleLayout.setVisibility(View.VISIBLE);
			weekStyleLayout.setVisibility(View.VISIBLE);
			lunarStyleLayout.setVisibility(View.VISIBLE);
			ampmStyleLayout.setVisibility(View.GONE);
		}
		// Stored last so the early return above compares against the type that was set before this
		// call.
		clockArea.setClockType(clockType);
	}

	/**
	 * Resets date and week visibility for the new type, off for analog and on for digital, in both
	 * the switches and the area; returns at once when the type is unchanged.
	 */
	private void switchClockType(ClockType clockType) {
		if (clockArea.getClockType() == clockType)
			return;
		if (clockType == ClockType.ANALOG_CLOCK) {
			dateSwitch.setChecked(false);
			weekSwitch.setChecked(false);
			clockArea.setDateVisible(false);
			clockArea.setWeekVisible(false);
		} else {
			dateSwitch.setChecked(true);
			weekSwitch.setChecked(true);
			clockArea.setDateVisible(true);
			clockArea.setWeekVisible(true);
		}
	}

	@Override
	public void onResult(int sender, Object... args) {
		// Results with no value are dropped here and never reach super.onResult.
		if (args == null || args.length == 0)
			return;
		switch (sender) {
		case 1: {
			if (args[0] != null) {
				// The timezone picker returns the selected row index.
				int index = (Integer) args[0];
				java.util.Map<String, Object> zone = timeZoneAdapter
						.getZone(index);
				// For a subname such as (UTC+08:00), the substring below keeps +08:00; the area
				// receives both that offset text and the row index.
				String zoneId = (String) zone.get("subname");
				// strip the leading "(UTC" and the closing ")"
				zoneId = zoneId.substring(4, zoneId.indexOf(")"));
				clockArea.setTimeZoneId(zoneId, index);
			}
			break;
		}
		case 2: {
			if (args[0] != null) {
				int index = (Integer) args[0];
				int fontsize = fontSizeAdapter.fontSizeAt(index);
				clockArea.setFontSize(fontsize);
			}
			break;
		}
		case 4: {
			if (args[0] != null) {
				int space = (Integer) args[0];
				currentFontText.setText(String.valueOf(space));
				clockArea.setSpace(space);
			}
			break;
		}
		case 5:
			// No value is read from args here; the border preview is only refreshed.
			borderSetting.refreshPreview();
			break;
		case 6: {
			// The effect list returns an ordinal, the same kind of value onEffectsSettingClick
			// passes in to preselect a row.
			BorderEffect effect = BorderEffect.fromOrdinal((Integer) args[0]);
			borderSetting.setBorderEffect(effect);
			break;
		}
		}
		// Every result that passed the check above also reaches the base page, handled here or
		// not.
		super.onResult(sender, args);
	}

	/**
	 * Maps list row i to font size 7 + i, so its 66 rows cover sizes 7 to 72.
	 */
	class FontSizeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 66;
		}

		@Override
		public Object getItem(int index) {
			return fontSizeAt(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public Integer fontSizeAt(int index) {
			return 7 + index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			TextView text = null;
			// A recycled row keeps its TextView in the tag, so only new rows are inflated and
			// searched.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_simple, null);
				text = (TextView) convertView.findViewById(R.id.textView);
				convertView.setTag(text);
			} else
				text = (TextView) convertView.getTag();
			Integer fontsize = fontSizeAt(index);
			text.setText(String.valueOf(fontsize));
			// The row equal to the area's current size is highlighted; the others use the normal
			// selector.
			if (clockArea.getFontSize() == fontsize)
				convertView.setBackgroundResource(R.color.listview_focused);
			else
				convertView.setBackgroundResource(R.drawable.listview_selector);
			return convertView;
		}
	}

	/**
	 * Holds one map per timezone entry, with keys name, subname and id, loaded once from a
	 * resource array when the adapter is created.
	 */
	class TimeZoneAdapter extends BaseAdapter {
		private List<java.util.Map<String, Object>> zones;

		public TimeZoneAdapter() {
			loadZones();
		}

		@Override
		public int getCount() {
			return zones.size();
		}

		@Override
		public Object getItem(int index) {
			return getZone(index);
		}

		public java.util.Map<String, Object> getZone(int index) {
			return zones.get(index);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			TimeZoneViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_time_zone, null);
				holder = new TimeZoneViewHolder();
				holder.nameText = (TextView) convertView
						.findViewById(R.id.textView);
				holder.subnameText = (TextView) convertView
						.findViewById(R.id.textView2);
				convertView.setTag(holder);
			} else
				holder = (TimeZoneViewHolder) convertView.getTag();
			java.util.Map<String, Object> item = getZone(index);
			holder.nameText.setText(item.get("name").toString());
			holder.subnameText.setText(item.get("subname").toString());
			int id = (Integer) item.get("id");

			// The model's timezone id is compared with the row index, so the highlight follows the
			// stored index.
			if (((Clock) clockArea.getModel()).getTimeZoneId() == index)
				convertView.setBackgroundResource(R.color.listview_focused);
			else
				convertView.setBackgroundResource(R.drawable.listview_selector);
			return convertView;
		}

		private void loadZones() {
			zones = new ArrayList<Map<String, Object>>();
			String[] values = context.getResources().getStringArray(
					R.array.timezone_name);
			for (int i = 0; i < values.length; i++) {
				java.util.Map<String, Object> map = new java.util.HashMap<String, Object>();
				// Each entry must contain a ';': the part before it becomes the subname and the
				// part after it the name.
				String[] strs = values[i].split(";");
				map.put("name", strs[1]);
				// The first entry's subname is replaced with TimeZoneFormatter.getDefaultOffset()
				// wrapped as (UTC…), so onResult can cut the offset out the same way.
				if (i == 0)
					strs[0] = "(UTC" + TimeZoneFormatter.getDefaultOffset()
							+ ")";
				map.put("subname", strs[0]);
				map.put("id", i);
				zones.add(map);
			}
		}
	}

	/**
	 * Caches the two text views of a timezone row in the row's tag.
	 */
	class TimeZoneViewHolder {
		TextView nameText, subnameText;
	}

	@Override
	protected int getPageCount() {
		return pageViews.length;
	}

	@Override
	protected View getPageView(int position) {
		return pageViews[position];
	}

	@Override
	protected CharSequence getPageTitleText(int position, Resources resources) {
		return resources.getString(titleResIds[position]);
	}

	@Override
	public void onCheckedChanged(CustomSwitch buttonView, boolean isChecked) {
		// Dispatches by identity to the switch fields set in createView; each switch writes one
		// display flag of the area.
		if (buttonView == timeSwitch)
			clockArea.setTimeVisible(isChecked);
		else if (buttonView == weekSwitch)
			clockArea.setWeekVisible(isChecked);
		else if (buttonView == dateSwitch)
			clockArea.setDateVisible(isChecked);
		else if (buttonView == lunarSwitch)
			clockArea.setLunarVisible(isChecked);
		else if (buttonView == useTitleSwitch)
			clockArea.setFixedTextVisible(isChecked);
		else if (buttonView == showNumberSwitch)
			clockArea.setShowNumber(isChecked);
		else if (buttonView == singleLineSwitch)
			clockArea.setShowSingleLine(isChecked);
		else if (buttonView == ampmSwitch)
			clockArea.setAmPmEnable(isChecked);
	}

	@Override
	public void onBorderSettingClick() {
		// The same dialog is reused, reloaded with the current border layout and value before each
		// push.
		borderTypeDialog.setShowArgs(borderLayout, borderLayout.getBorderValue());
		push(borderTypeDialog);
	}

	@Override
	public void onEffectsSettingClick() {
		// Request code 6 returns the chosen ordinal to onResult; the current effect's ordinal
		// preselects the row.
		StackPage p = createListPicker(R.string.effects, 6, borderEffectAdapter,
				borderLayout.getBorderEffect().ordinal());
		push(p);
	}
}
