/*
 * Lets the user edit one clock area on two tabs: the first picks analog or digital style, time
 * zone, font size and title, and the second holds visibility switches and rows that open date,
 * time, week and lunar format pages. onCreateView inflates and wires the widgets. onInitView must
 * then bind a ClockAreaView and copy its state into them, since every handler reads clockAreaView.
 * Switch changes are written to that view at once. Clicks open shared sub-pages, and their list
 * selections come back through onResults keyed by request code.
 */
package cn.fenvinor.huiduapp.fullcolor.fragments.program.setting;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.fragments.program.setting.options.ClockTitlePage;
import cn.fenvinor.huiduapp.fullcolor.fragments.program.setting.options.DateStylePage;
import cn.fenvinor.huiduapp.fullcolor.fragments.program.setting.options.ListViewPage;
import cn.fenvinor.view.CustomSwitch;

import com.galtedex.fullcolorprogram.view.widget.ClockAreaView;
import com.galtedex.fullcolorprogram.xml.project.Clock;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class ClockSettingPage extends TabViewSettingPage implements View.OnClickListener, CustomSwitch.OnCheckedChangeListener {

	/**
	 * Request codes 1 to 3 are handled or set here; the format rows use 0x40 to 0x43 instead, so
	 * the two ranges never collide.
	 */
	private final static int REQUEST_CODE_TIME_ZONE = 1;
	private final static int REQUEST_CODE_FONT_SIZE = 2;
	private final static int REQUEST_CODE_TITLE = 3;

	private View[] tabViews;
	/**
	 * Indexed in parallel with tabViews, so the order must match the inflation order in
	 * onCreateView.
	 */
	private int[] titles = { R.string.clock, R.string.style_setting };

	private ClockAreaView clockAreaView;
	private TextView txtFontSize;
	private TextView txtTimezone;
	private CustomSwitch mNumberSwitch;
	private CustomSwitch mSingleLineSwitch;
	private CustomSwitch mDateSwitch;
	private CustomSwitch mTimeSwitch;
	private CustomSwitch mWeekSwitch;
	private CustomSwitch mLunarSwitch;
	private CustomSwitch mTitleSwitch;
	/**
	 * Both flippers always show the same child: 0 for analog, 1 for digital.
	 */
	private ViewFlipper[] viewFlippers;
	private ViewGroup layoutShowNumber;
	private ViewGroup layoutSingleLine;
	private ViewGroup layoutDate;
	private ViewGroup layoutTime;
	private ViewGroup layoutWeek;
	private ViewGroup layoutLunar;

	private Context mContext;
	private DateStylePage mDateStylePage;
	private FontSizeAdapter mFontSizeAdapter;
	private TimeZoneAdapter mTimezoneAdapter;
	private ListViewPage mListViewPage;
	private ClockTitlePage mClockTitlePage;

	@Override
	public View onCreateView(Context context, ViewGroup root) {
		mContext = context;
		LayoutInflater mInflater = LayoutInflater.from(context);
		// Index 0 is the clock tab and index 1 the style tab; getTabView and the titles array
		// depend on this order.
		tabViews = new View[2];
		tabViews[0] = mInflater.inflate(R.layout.view_clock_setting, null);
		tabViews[1] = mInflater.inflate(R.layout.view_clock_style_setting, null);

		mTitleSwitch = (CustomSwitch) tabViews[0].findViewById(R.id.UseTitleSwitch);
		mTitleSwitch.setOnCheckedChangeListener(this);
		tabViews[0].findViewById(R.id.lltClockTimezone).setOnClickListener(this);
		tabViews[0].findViewById(R.id.lltFontSize).setOnClickListener(this);
		tabViews[0].findViewById(R.id.lltTitleSetting).setOnClickListener(this);

		txtFontSize = (TextView) tabViews[0].findViewById(R.id.txtFontSizeName);
		txtTimezone = (TextView) tabViews[0].findViewById(R.id.txtTimezone);

		viewFlippers = new ViewFlipper[2];
		viewFlippers[0] = (ViewFlipper) tabViews[0].findViewById(R.id.clock1);
		viewFlippers[0].setOnClickListener(this);
		viewFlippers[1] = (ViewFlipper) tabViews[0].findViewById(R.id.clock2);
		viewFlippers[1].setOnClickListener(this);

		mNumberSwitch = (CustomSwitch) tabViews[1].findViewById(R.id.showNumberSwitch);
		mSingleLineSwitch = (CustomSwitch) tabViews[1].findViewById(R.id.singleLineShow);
		mDateSwitch = (CustomSwitch) tabViews[1].findViewById(R.id.dateSwitch);
		mTimeSwitch = (CustomSwitch) tabViews[1].findViewById(R.id.timeSwitch);
		mWeekSwitch = (CustomSwitch) tabViews[1].findViewById(R.id.weekSwitch);
		mLunarSwitch = (CustomSwitch) tabViews[1].findViewById(R.id.lunarSwitch);
		mNumberSwitch.setOnCheckedChangeListener(this);
		mSingleLineSwitch.setOnCheckedChangeListener(this);
		mDateSwitch.setOnCheckedChangeListener(this);
		mTimeSwitch.setOnCheckedChangeListener(this);
		mWeekSwitch.setOnCheckedChangeListener(this);
		mLunarSwitch.setOnCheckedChangeListener(this);

		layoutShowNumber = (ViewGroup) tabViews[1].findViewById(R.id.layout_analog);
		layoutSingleLine = (ViewGroup) tabViews[1].findViewById(R.id.layout_digital);
		layoutTime = (ViewGroup) tabViews[1].findViewById(R.id.clock_style_time);
		layoutDate = (ViewGroup) tabViews[1].findViewById(R.id.clock_style_date);
		layoutWeek = (ViewGroup) tabViews[1].findViewById(R.id.clock_style_week);
		layoutLunar = (ViewGroup) tabViews[1].findViewById(R.id.clock_style_lunar);

		layoutTime.setOnClickListener(this);
		layoutDate.setOnClickListener(this);
		layoutWeek.setOnClickListener(this);
		layoutLunar.setOnClickListener(this);

		mFontSizeAdapter = new FontSizeAdapter();
		mTimezoneAdapter = new TimeZoneAdapter();
		// Created once and reused; only its arguments are refreshed on each title click.
		mClockTitlePage = new ClockTitlePage();
		mClockTitlePage.setRequestCode(REQUEST_CODE_TITLE);
		mClockTitlePage.setTitle(mContext.getString(R.string.clock_title));

		// The tab accessors below read tabViews, so it is filled before delegating.
		return super.onCreateView(context, root);
	}

	@Override
	public void onInitView(Object... arguments) {
		// 获取AreaView对象
		if (arguments != null && arguments.length >= 1 && arguments[0] != null
				&& arguments[0] instanceof ClockAreaView) {
			clockAreaView = (ClockAreaView) arguments[0];
		}

		// force is true so the flippers and rows are synced even when the stored type already
		// matches; without it nothing would be laid out on first show.
		setClockStyle(clockAreaView.getClockType(), true);
		txtFontSize.setText(String.valueOf(clockAreaView.getFontSize()));
		mTitleSwitch.setChecked(clockAreaView.isFixedTextVisible());
		mNumberSwitch.setChecked(clockAreaView.isShowNumber());
		mSingleLineSwitch.setChecked(clockAreaView.isShowSingleLine());
		mDateSwitch.setChecked(clockAreaView.isDateVisible());
		mWeekSwitch.setChecked(clockAreaView.isWeekVisible());
		mTimeSwitch.setChecked(clockAreaView.isTimeVisible());
		mLunarSwitch.setChecked(clockAreaView.isLunarVisible());

		// The model's time zone id is a list position, so it indexes the adapter directly.
		Map<String, Object> item = mTimezoneAdapter.getItem(clockAreaView.getModel().getTimeZoneId());
		txtTimezone.setText((String) item.get("name"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clock_style_time:
			// The shared DateStylePage tells the four fields apart only by these request codes;
			// onResults has no case for them, so their results go straight to the superclass.
			startView(getDateStylePage(R.string.time, 0X40));
			break;
		case R.id.clock_style_date:
			startView(getDateStylePage(R.string.date, 0X41));
			break;
		case R.id.clock_style_week:
			startView(getDateStylePage(R.string.week, 0X42));
			break;
		case R.id.clock_style_lunar:
			startView(getDateStylePage(R.string.clock_lunar, 0X43));
			break;
		// 标题设置
		case R.id.lltTitleSetting:

			mClockTitlePage.setArguments(clockAreaView);
			startView(mClockTitlePage);

			break;
		case R.id.clock1:
			// Tapping the style that is already active does nothing because force is false here.
			setClockStyle(Clock.ClockType.ANALOG_CLOCK, false);
			break;
		case R.id.clock2:
			setClockStyle(Clock.ClockType.DIGITAL_CLOCK, false);
			break;
		case R.id.lltClockTimezone:
			startView(getListViewSettingPage(R.string.timezone_setting, REQUEST_CODE_TIME_ZONE, mTimezoneAdapter));
			break;

		case R.id.lltFontSize:
			startView(getListViewSettingPage(R.string.fontsize, REQUEST_CODE_FONT_SIZE, mFontSizeAdapter));
			break;
		default:
			break;
		}
	}

	private DateStylePage getDateStylePage(int titleResId, int requestCode) {
		// One DateStylePage is shared by the four style rows. Each call rebinds it to the current
		// clock area and sets its title and request code.
		if (mDateStylePage == null) {
			mDateStylePage = new DateStylePage();
		}
		mDateStylePage.setArguments(clockAreaView);

		mDateStylePage.setTitle(mContext.getResources().getString(titleResId));
		mDateStylePage.setRequestCode(requestCode);

		return mDateStylePage;
	}

	/**
	 * Analog shows the number row and hides the single-line and time rows, while digital does the
	 * reverse; date, week and lunar rows stay visible in both. The model type is updated only
	 * after the widgets change.
	 */
	private void setClockStyle(Clock.ClockType clockType, boolean force) {
		if (clockAreaView.getClockType() != clockType || force) {
			if (clockType == Clock.ClockType.ANALOG_CLOCK) {
				viewFlippers[0].setDisplayedChild(0);
				viewFlippers[1].setDisplayedChild(0);
				layoutShowNumber.setVisibility(View.VISIBLE);
				layoutSingleLine.setVisibility(View.GONE);
				layoutTime.setVisibility(View.GONE);
				layoutDate.setVisibility(View.VISIBLE);
				layoutWeek.setVisibility(View.VISIBLE);
				layoutLunar.setVisibility(View.VISIBLE);
			} else {

				viewFlippers[0].setDisplayedChild(1);
				viewFlippers[1].setDisplayedChild(1);
				layoutShowNumber.setVisibility(View.GONE);
				layoutSingleLine.setVisibility(View.VISIBLE);
				layoutTime.setVisibility(View.VISIBLE);
				layoutDate.setVisibility(View.VISIBLE);
				layoutWeek.setVisibility(View.VISIBLE);
				layoutLunar.setVisibility(View.VISIBLE);
			}
			clockAreaView.setClockType(clockType);
		}

	}

	@Override
	public void onResults(int requestCode, Object... results) {
		// An empty result returns before the superclass sees it.
		if (results == null || results.length == 0) {
			return;
		}

		int position;
		switch (requestCode) {
		case REQUEST_CODE_FONT_SIZE:
			if (results[0] != null) {
				// results[0] is the selected list position; for font size, position 0 gives 7 and
				// position 65 gives 72.
				position = (Integer) results[0];
				int fontSize = mFontSizeAdapter.getItem(position);
				clockAreaView.setFontSize(fontSize);
			}
			break;

		case REQUEST_CODE_TIME_ZONE:
			if (results[0] != null) {
				position = (Integer) results[0];
				Map<String, Object> item = mTimezoneAdapter.getItem(position);
				int timeZoneOffset = (Integer) item.get("value");
				int id = (Integer) item.get("id");
				String subname = (String) item.get("subname");
				// 获取UTC时差
				String subnameZone = subname.substring(4, subname.indexOf(")"));
				if (!subnameZone.isEmpty()) {
					clockAreaView.setTimeZoneId(subnameZone, position);
				} else {
					clockAreaView.setTimeZoneId("+00:00", position);
				}
				// 设置时间差
				TimeZone timeZone = TimeZone.getDefault();
				// Device offset in seconds at the current instant, so daylight saving is included.
				int times = timeZone.getOffset(Calendar.getInstance().getTimeInMillis()) / 1000;
				// The stored value is turned into a difference from the device zone in
				// milliseconds; for example 28800 against a device offset of 3600 gives (28800 -
				// 3600) * 1000 = 25,200,000. A value of -86400, or one equal to the device offset,
				// gives 0.
				if (timeZoneOffset == -24 * 60 * 60 || timeZoneOffset == times) {
					timeZoneOffset = 0;
				} else {
					timeZoneOffset -= times;
					timeZoneOffset = timeZoneOffset * 1000;
				}
				clockAreaView.setTimeMillins(timeZoneOffset);
			}
			break;

		default:
			break;
		}
		// The superclass is called after local handling for every request code, including
		// unhandled ones.
		super.onResults(requestCode, results);
	}

	@Override
	protected int getTabViewCount() {
		return tabViews.length;
	}

	@Override
	protected View getTabView(int position) {
		return tabViews[position];
	}

	@Override
	protected CharSequence getTabViewTitle(int position, Resources mResources) {

		return mResources.getString(titles[position]);
	}

	@Override
	public void onCheckedChanged(CustomSwitch obj, boolean isChecked) {
		// Switches are matched by identity, and each one maps to exactly one setter on the clock
		// area.
		if (obj == mTimeSwitch) {
			clockAreaView.setTimeVisible(isChecked);
		} else if (obj == mWeekSwitch) {
			clockAreaView.setWeekVisible(isChecked);
		} else if (obj == mDateSwitch) {
			clockAreaView.setDateVisible(isChecked);
		} else if (obj == mLunarSwitch) {
			clockAreaView.setLunarVisible(isChecked);
		} else if (obj == mTitleSwitch) {
			clockAreaView.setFixedTextVisible(isChecked);
		} else if (obj == mNumberSwitch) {
			clockAreaView.setShowNumber(isChecked);
		} else if (obj == mSingleLineSwitch) {
			clockAreaView.setShowSingleLine(isChecked);
		}
	}

	/**
	 * One ListViewPage serves both the time zone and font size lists; the adapter decides the
	 * rows, and the current time zone id is passed in both cases.
	 */
	private ListViewPage getListViewSettingPage(int titleResId, int requestCode, BaseAdapter adapter) {
		if (mListViewPage == null) {
			mListViewPage = new ListViewPage();
		}

		mListViewPage.setTitle(mContext.getResources().getString(titleResId));
		mListViewPage.setRequestCode(requestCode);
		mListViewPage.setArguments(adapter, clockAreaView.getTimeZoneId());
		return mListViewPage;
	}

	/**
	 * Each row is a map with keys name, subname, value and id, where id equals the row index.
	 */
	class TimeZoneAdapter extends BaseAdapter {
		private List<Map<String, Object>> mTimeZoneList;

		public TimeZoneAdapter() {
			loadTimezoneData();
		}

		@Override
		public int getCount() {
			return mTimeZoneList.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return mTimeZoneList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through a holder kept in the view tag, so findViewById runs only
			// on fresh inflation.
			TimeZoneHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_time_zone, null);
				holder = new TimeZoneHolder();
				holder.txtZoneName = (TextView) convertView.findViewById(R.id.textView);
				holder.txtZoneValue = (TextView) convertView.findViewById(R.id.textView2);
				convertView.setTag(holder);
			} else {
				holder = (TimeZoneHolder) convertView.getTag();
			}

			Map<String, Object> item = getItem(position);
			holder.txtZoneName.setText(item.get("name").toString());
			holder.txtZoneValue.setText(item.get("subname").toString());

			int id = (Integer) item.get("id");

			// The row whose index equals the model's time zone id is highlighted; this relies on
			// the id being stored as a position.
			if (((Clock) clockAreaView.getModel()).getTimeZoneId() == position) {
				convertView.setBackgroundResource(R.color.listview_focused);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_selector);
			}

			return convertView;
		}

		private void loadTimezoneData() {
			mTimeZoneList = new ArrayList<Map<String, Object>>();

			// The name and value arrays are read by the same index, so they must have equal
			// length.
			String[] timeZoneNames = mContext.getResources().getStringArray(R.array.fc_timezone_name);
			int[] timeZoneValues = mContext.getResources().getIntArray(R.array.fc_timezone_value);
			for (int i = 0; i < timeZoneNames.length; i++) {
				Map<String, Object> item = new HashMap<String, Object>();
				// Each name entry holds the subname before ';' and the display name after it.
				String[] name = timeZoneNames[i].split(";");
				item.put("name", name[1]);
				// Row 0's subname is replaced with the device's current offset, so choosing it
				// selects the device zone.
				if (i == 0) {
					TimeZone timeZone = TimeZone.getDefault();
					int hour = 0, min = 0;
					int offset = timeZone.getOffset(Calendar.getInstance().getTimeInMillis()) / 1000;
					if (offset == 0) {
						name[0] = "(UTC)";
					} else {
						// For example an offset of -16200 seconds gives hour 4 and min 30,
						// formatted as "(UTC-04:30)".
						hour = Math.abs(offset) / 3600;
						min = (Math.abs(offset) - hour * 3600) / 60;
						name[0] = "(UTC" + (offset > 0 ? "+" : "-") + String.format("%02d", hour) + ":"
								+ String.format("%02d", min) + ")";
					}
				}
				item.put("subname", name[0]);
				item.put("value", timeZoneValues[i]);
				item.put("id", i);
				mTimeZoneList.add(item);
			}
		}
	}

	class TimeZoneHolder {
		TextView txtZoneName;
		TextView txtZoneValue;
	}

	class FontSizeAdapter extends BaseAdapter {

		/**
		 * Positions 0 to 65 cover font sizes 7 to 72 inclusive.
		 */
		@Override
		public int getCount() {
			// 7-72
			return 66;
		}

		@Override
		public Integer getItem(int position) {
			return position + 7;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_simple, null);
				textView = (TextView) convertView.findViewById(R.id.textView);
				convertView.setTag(textView);
			} else {
				textView = (TextView) convertView.getTag();
			}
			int fontSize = getItem(position);
			textView.setText(String.valueOf(fontSize));
			// 如果是当前选中的文本大小，则高亮显示
			if (clockAreaView.getFontSize() == fontSize) {
				convertView.setBackgroundResource(R.color.listview_focused);
			} else {
				convertView.setBackgroundResource(R.drawable.listview_selector);
			}
			return convertView;
		}
	}
}
