/*
 * Builds a three-tab settings screen for a TimeAreaView: a timer tab, a style tab and a border
 * tab. createView inflates and wires every view once. onEnter binds a TimeAreaView and an optional
 * BorderLayout, then copies their current values into the labels. Clicks push detail pages tagged
 * with request codes, and switch changes and the time-picker callback write straight into the
 * bound area. onResult applies the values returned for spacing, display style and the border
 * pages, and onEnter must bind an area before any tab is used because every handler reads
 * timeArea.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.BorderSettingPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.ClockFontIntervalPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.DatePickerPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.FixedTextPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.OptionListPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.TextStylePage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.TimePickerPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.TimerUnitPage;
import cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter.BorderEffectAdapter;
import cn.fenvinor.view.CustomSwitch;

import com.galtedex.fullcolorprogram.constant.BorderEffect;
import com.galtedex.fullcolorprogram.model.BorderNode;
import com.galtedex.fullcolorprogram.view.widget.BorderLayout;
import com.galtedex.fullcolorprogram.view.widget.TimeAreaView;

public class TimerSettingPage extends TabbedSettingPage
		implements View.OnClickListener, AreaBorderSettingView
		.AreaBorderSettingItemClickListener, CustomSwitch.OnCheckedChangeListener {
	private Context context;
	private View timerView;
	private View styleView;
	/**
	 * Area being edited. It is set only by onEnter and is null until then.
	 */
	private TimeAreaView timeArea;
	private CustomSwitch titleSwitch;
	private CustomSwitch singleLineSwitch;
	private TextView titleText;
	private TextView targetDateText;
	private TextView targetTimeText;
	private TextView spaceText;
	private TextView displayStyleText;

	//style and option list settings
	private StyleAdapter styleAdapter;
	/**
	 * Created lazily by showSelectionDialog and then reused for every later effect selection.
	 */
	private OptionListPage selectionPicker;

	//border settings
	private AreaBorderSettingView borderSettingView;
	/**
	 * Built once in createView and reconfigured with the current border values on each border
	 * click.
	 */
	private BorderSettingPage borderPage;
	private BorderEffectAdapter borderEffectAdapter;
	/**
	 * Taken from the second onEnter argument. The border tab's click handlers read it, so it must
	 * be set before that tab is used.
	 */
	private BorderLayout<? extends BorderNode> borderLayout;

	@Override
	public View createView(Context context, ViewGroup container) {
		this.context = context;
		// Both tab layouts are inflated unattached (attachToRoot false); getPageView hands them
		// out later as tab pages.
		timerView = LayoutInflater.from(context).inflate(R.layout.view_timer_setting, container, false);
		styleView = LayoutInflater.from(context).inflate(R.layout.view_timer_style_setting, container, false);
		bindTimerLayout(timerView);
		bindStyleLayout(styleView);

		// The border tab is built in code rather than inflated, and this page receives its item
		// clicks.
		borderSettingView = new AreaBorderSettingView(this.context);
		borderSettingView.setAreaBorderSettingItemClickListener(this);

		borderPage = new BorderSettingPage();
		borderPage.setTitle(this.context.getString(R.string.border_type));
		// onResult matches request code 9 and refreshes the border preview after this page
		// returns.
		borderPage.setRequestCode(9);

		return super.createView(context, container);
	}

	/**
	 * Routes the four row clicks to onClick, which tells them apart by view id. Both switches
	 * report to onCheckedChanged, which tells them apart by reference.
	 */
	private void bindTimerLayout(View timerView) {
		timerView.findViewById(R.id.layout_title_setting).setOnClickListener(this);
		timerView.findViewById(R.id.layout_target_date).setOnClickListener(this);
		timerView.findViewById(R.id.layout_target_time).setOnClickListener(this);
		timerView.findViewById(R.id.layout_space_setting).setOnClickListener(this);

		titleSwitch = (CustomSwitch) timerView.findViewById(R.id.title_switch);
		singleLineSwitch = (CustomSwitch) timerView.findViewById(R.id.single_line_switch);
		titleText = (TextView) timerView.findViewById(R.id.txt_title);
		targetDateText = (TextView) timerView.findViewById(R.id.txt_tartget_date);
		targetTimeText = (TextView) timerView.findViewById(R.id.txt_target_time);
		spaceText = (TextView) timerView.findViewById(R.id.txt_space);

		titleSwitch.setOnCheckedChangeListener(this);
		singleLineSwitch.setOnCheckedChangeListener(this);
	}

	private void bindStyleLayout(View styleView) {
		styleView.findViewById(R.id.layout_display_style).setOnClickListener(this);
		styleView.findViewById(R.id.layout_timer_unit).setOnClickListener(this);
		styleView.findViewById(R.id.layout_timer_number_font).setOnClickListener(this);
		styleView.findViewById(R.id.layout_timer_unit_font).setOnClickListener(this);

		displayStyleText = (TextView) styleView.findViewById(R.id.txt_display_style);

		// Created here so that onEnter can already read its labels when it fills displayStyleText.
		styleAdapter = new StyleAdapter();

	}

	@Override
	public void onEnter(Object... objects) {
		if(objects == null) return;
		// With an empty array no area is bound and the labels keep their previous text.
		if(objects.length > 0) {
			timeArea = (TimeAreaView) objects[0];
			titleText.setText(timeArea.getFixedText());
			titleSwitch.setChecked(timeArea.isShowFixedText());
			singleLineSwitch.setChecked(timeArea.isSingleLine());
			spaceText.setText(String.valueOf(timeArea.getSpace()));
			// The model's style code is mapped to the adapter's 0/1 position before its label is
			// shown.
			displayStyleText.setText(styleAdapter.getStyleText(getStyleIndex()));
			targetDateText.setText(timeArea.getTargetDate());
			targetTimeText.setText(timeArea.getTargetTime());
		}

		// Handled independently of the area, so an area can be bound without a border layout.
		if(objects.length > 1 && objects[1] != null && objects[1] instanceof BorderLayout) {
			borderLayout = (BorderLayout<? extends BorderNode>) objects[1];
			// The effect adapter is rebuilt for each layout, so it always lists effects for the
			// layout currently shown.
			borderEffectAdapter = new BorderEffectAdapter(context, borderLayout);
			borderSettingView.setBorderLayout(borderLayout);

		}

	}

	@Override
	public void onResult(int requestCode, Object... objects) {
		if(objects == null || objects.length < 1) return;
		switch (requestCode) {
			case 4: // clock interval
				int value = (int) objects[0];
				timeArea.setSpace(value);
				break;
			case 5: // display style
				value = (int) objects[0];
				// The option list's position maps back to the model's code. Picking position 1
				// ("00:00:00:00") stores style 3, and position 0 stores 0.
				timeArea.setDisplayStyle(value == 1? 3 : 0);
				break;
			case 9: // border type
				borderSettingView.refreshPreview();
				break;
			case 10: // border effect
				int orts =  (int) objects[0];
				// The returned value is an ordinal that is turned back into the enum before being
				// applied to the border view.
				BorderEffect effect = BorderEffect.fromOrdinal(orts);
				borderSettingView.setBorderEffect(effect);
				break;

		}
	}

	@Override
	protected View getPageView(int index) {
		// Index 0 is the timer tab and 1 the style tab; any other index returns the border tab.
		return index == 0? timerView : index == 1? styleView: borderSettingView;
	}

	@Override
	protected CharSequence getPageTitleText(int index, Resources resources) {
		return context.getString(index == 0? R.string.timer : index == 1? R.string.style_setting : R.string.border_setting);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_display_style:
				OptionListPage optionListPage = new OptionListPage();
				optionListPage.setTitle(context.getResources().getString(R.string.display_style));
				optionListPage.setRequestCode(5);
				optionListPage.setShowArgs(styleAdapter, getStyleIndex());
				push(optionListPage);
				break;
			case R.id.layout_space_setting:
				ClockFontIntervalPage fontIntervalPage = new ClockFontIntervalPage();
				fontIntervalPage.setTitle(context.getString(R.string.clock_interval));
				fontIntervalPage.setRequestCode(4);
				// The spacing picker is limited to 0 through 99 and starts at the area's current
				// spacing.
				fontIntervalPage.setShowArgs(0, 99, timeArea.getSpace());
				push(fontIntervalPage);
				break;
			case R.id.layout_target_date:
				DatePickerPage datePickerPage = new DatePickerPage();
				datePickerPage.setTitle(context.getString(R.string.target_date));
				datePickerPage.setRequestCode(2);
				datePickerPage.setShowArgs(timeArea);
				push(datePickerPage);
				break;
			case R.id.layout_target_time:
				TimePickerPage timePickerPage = new TimePickerPage();
				timePickerPage.setTitle(context.getString(R.string.target_time));
				timePickerPage.setRequestCode(3);
				timePickerPage.setShowArgs(timeArea.getTargetTime());
				// The time page reports each change through this callback instead of through
				// onResult.
				timePickerPage.setOnTimeChangeListener(this::setTargetTime);
				push(timePickerPage);
				break;
			case R.id.layout_timer_number_font:
				TextStylePage textStylePage = new TextStylePage();
				textStylePage.setTitle(context.getString(R.string.timer_number_font_setting));
				textStylePage.setRequestCode(7);
				// The same page type edits both fonts. Only the request code and the second
				// argument differ: 103 here, 104 for the unit font.
				textStylePage.setShowArgs(timeArea, 103);
				push(textStylePage);
				break;
			case R.id.layout_timer_unit:
				TimerUnitPage timerUnitPage = new TimerUnitPage();
				timerUnitPage.setTitle(context.getString(R.string.timer_unit_setting));
				timerUnitPage.setRequestCode(6);
				timerUnitPage.setShowArgs(timeArea);
				push(timerUnitPage);
				break;
			case R.id.layout_timer_unit_font:
				textStylePage = new TextStylePage();
				textStylePage.setTitle(context.getString(R.string.timer_unit_font_setting));
				textStylePage.setRequestCode(8);
				textStylePage.setShowArgs(timeArea, 104);
				push(textStylePage);
				break;
			case R.id.layout_title_setting:
				FixedTextPage fixedTextPage = new FixedTextPage();
				fixedTextPage.setTitle(context.getString(R.string.fixed_text));
				fixedTextPage.setRequestCode(1);
				fixedTextPage.setShowArgs(timeArea);
				push(fixedTextPage);
				break;
		}
	}

	private void setTargetTime(String time) {
		timeArea.setTargetTime(time);
	}

	@Override
	public void onCheckedChanged(CustomSwitch switchView, boolean b) {
		if(switchView == titleSwitch) {
			timeArea.setShowFixedText(b);
		}else if(switchView == singleLineSwitch) {
			timeArea.setSingleLine(b);
		}
	}

	private int getStyleIndex() {
		// Only model style 3 maps to position 1; every other style value reads back as position 0,
		// the default.
		return timeArea.getDisplayStyle() == 3? 1 : 0;
	}


	@Override
	protected int getPageCount() {
		return 3;
	}

	/**
	 * Display style options: the default style or "00:00:00:00".
	 */
	private class StyleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Object getItem(int position) {
			return getStyleText(position);
		}

		public String getStyleText(int position) {
			return position == 0? context.getString(R.string.default_style) : "00:00:00:00";
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses a recycled row through the TextView stored in its tag, and highlights the row
		 * matching the area's current style.
		 */
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			TextView textView;
			if(view == null) {
				view = LayoutInflater.from(context).inflate(R.layout.item_simple, null);
				textView = (TextView) view.findViewById(R.id.textView);
				view.setTag(textView);
			}else{
				textView = (TextView) view.getTag();
			}
			textView.setText(getStyleText(position));
			if(position == getStyleIndex()) {
				view.setBackgroundResource(R.color.listview_focused);
			}else{
				view.setBackgroundResource(R.drawable.listview_selector);
			}
			return view;
		}
	}

	@Override
	public void onEffectsSettingClick() {
		// The current effect's ordinal preselects its row, and request code 10 routes the choice
		// back to onResult.
		OptionListPage effectSettingPage = showSelectionDialog(R.string.effects, 10, borderEffectAdapter, borderLayout.getBorderEffect().ordinal());
		push(effectSettingPage);
	}

	@Override
	public void onBorderSettingClick() {
		borderPage.setShowArgs(borderLayout, borderLayout.getBorderValue());
		push(borderPage);
	}

	/**
	 * Reconfigures the shared picker on every call, so only the most recent title, code and
	 * adapter apply.
	 */
	private OptionListPage showSelectionDialog(int titleId, int event, BaseAdapter adapter, int selectionIndex) {
		if (selectionPicker == null) {
			selectionPicker = new OptionListPage();
		}
		selectionPicker.setTitle(context.getResources().getString(titleId));
		selectionPicker.setRequestCode(event);
		selectionPicker.setShowArgs(adapter, selectionIndex);
		return selectionPicker;
	}

}
