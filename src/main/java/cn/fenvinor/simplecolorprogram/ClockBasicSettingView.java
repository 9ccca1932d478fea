/*
 * Builds the basic settings panel for one clock area, where the user picks a time zone, a font
 * size and a classic or numeric clock type. Each choice is written straight into the ClockArea's
 * clock model, and then ClockSetting.reSetClockView redraws the clock preview. The header, back
 * button, title and view pager belong to the parent view and are shared with other pages. Opening
 * a list hides the main panel and head, shows the sub head and turns off pager swiping. Going back
 * reverses these steps and turns swiping on again. Both lists are backed by lists of string-keyed
 * maps that the adapters and click listeners share.
 */
package cn.fenvinor.simplecolorprogram;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvinor.simplecolorprogram.edit.Clock;
import cn.fenvinor.simplecolorprogram.edit.ClockArea;
import cn.fenvinor.simplecolorprogram.edit.ProgramArea;
import cn.fenvinor.view.CustomViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Settings page placed inside the parent's CustomViewPager; its pickers edit mClockArea.clock in
 * place, so changes reach the model with no separate save step.
 */
public class ClockBasicSettingView extends LinearLayout {
	private Context mContext;
	private View mParentView, mContentView;
	private ClockArea mClockArea;
	private CustomAreaView mCustomAreaView;
	private LinearLayout mLltHead, mLltSubHead, mLltBasicMain;
	private ImageView mImgGoBack;
	private TextView mTxtHeadTitle;
	private CustomViewPager mCustomViewPager;
	private LinearLayout mLltTimezoneSetting, mLltTimezoneList;
	private ListView mListTimezone;
	private BaseAdapter mTimeZoneAdapter;
	/**
	 * One map per time zone row, with "name", "subname" (the UTC label), "value" (the offset from
	 * the resource array) and "id" (the row index); the adapter and the click listener both read
	 * this list.
	 */
	private List<Map<String, Object>> mTimeZoneList;
	private FrameLayout mClassicClock, mNumericClock;
	private LinearLayout mLltFontSizeList;
	private ListView mListFontSize;
	/**
	 * One map per font size row: "id" holds the real font size from Clock.getClockFontSize and
	 * "name" holds the label shown to the user.
	 */
	private List<Map<String, Object>> mFontSizeList;
	private BaseAdapter mFontSizeAdapter;
	private String mFontSizeDisplay;

	/**
	 * Pixel sizes for 50dp row height and 15dp horizontal row padding, set in the constructor; the
	 * adapters use them for every row.
	 */
	private int mItemHeight, mItemMargin;

	// Animation
	private Animation mPrevShow, mPrevHidden, mNextShow, mNextHidden;

	// Model
	private int mTimeZonePosition;
	/**
	 * Row index of the chosen font size; like mTimeZonePosition, it is used to scroll its list so
	 * the chosen row sits one row below the top.
	 */
	private int mFontSizePosition;

	/**
	 * @param context
	 *            context
	 * @param programArea
	 *            ClockArea instance
	 * @param parentView
	 *            parentView
	 * @param customAreaView
	 *            customAreaView
	 */
	public ClockBasicSettingView(Context context, ProgramArea programArea, View parentView,
			CustomAreaView customAreaView) {
		super(context);
		mContext = context;
		mParentView = parentView;
		// The cast requires programArea to be a ClockArea; any other subclass throws
		// ClassCastException here.
		mClockArea = (ClockArea) programArea;
		mCustomAreaView = customAreaView;

		// inflate the content view from xml file
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflated with no root, so the layout's root params are dropped; the next line gives the
		// content MATCH_PARENT in both directions.
		mContentView = inflater.inflate(R.layout.clock_basic_setting, null);
		mContentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mContentView);

		// If either is null, only the bare inflated layout is shown: no animations, lists or
		// listeners are set up, and those fields stay null.
		if (mParentView != null && mClockArea != null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Converts dp to pixels with rounding, e.g. density 1.5 gives 50*1.5+0.5 = 75.5, so
			// 75px, and 15*1.5+0.5 = 23.0, so 23px.
			mItemHeight = (int) (50 * dm.density + 0.5);
			mItemMargin = (int) (15 * dm.density + 0.5);

			initView();
		}
	}

	private void initView() {
		// init animation
		mNextShow = AnimationUtils.loadAnimation(mContext, R.anim.next_show);
		mNextHidden = AnimationUtils.loadAnimation(mContext, R.anim.next_hidden);
		mPrevShow = AnimationUtils.loadAnimation(mContext, R.anim.prev_show);
		mPrevHidden = AnimationUtils.loadAnimation(mContext, R.anim.prev_hidden);

		// init setting basic
		mLltBasicMain = (LinearLayout) mContentView.findViewById(R.id.lltBasicMain);
		// These header views are looked up in the parent view, not in this panel, so the parent
		// layout must contain them.
		mLltHead = (LinearLayout) mParentView.findViewById(R.id.lltHead);
		mLltSubHead = (LinearLayout) mParentView.findViewById(R.id.lltSubHead);
		mImgGoBack = (ImageView) mParentView.findViewById(R.id.imgGoBack);
		mTxtHeadTitle = (TextView) mParentView.findViewById(R.id.txtHeadTitle);
		mCustomViewPager = (CustomViewPager) mParentView.findViewById(R.id.viewPage);

		// timezone
		mLltTimezoneSetting = (LinearLayout) mContentView.findViewById(R.id.lltTimezoneSetting);
		// Swiping is turned off while a list is open so the pager cannot slide away from it;
		// hiddenTimezoneList turns it back on.
		mLltTimezoneSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimezoneList();
				mCustomViewPager.setIsCanScoll(false);
			}
		});

		// font size
		View lltFontSizeSetting = mContentView.findViewById(R.id.lltFontSizeSetting);
		lltFontSizeSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showFontSizeList();
				mCustomViewPager.setIsCanScoll(false);
			}
		});

		// clock type
		mClassicClock = (FrameLayout) mContentView.findViewById(R.id.classicClock);
		mNumericClock = (FrameLayout) mContentView.findViewById(R.id.numericClock);
		mClassicClock.setOnClickListener(new OnClockTypeCheckedListener());
		mNumericClock.setOnClickListener(new OnClockTypeCheckedListener());

		// Order matters: loadClockInfo searches mTimeZoneList and binds the adapters, so both
		// lists must be built first.
		loadTimezoneData();
		loadFontSizeData();
		loadClockInfo();
	}

	/**
	 * load timezone data
	 */
	private void loadTimezoneData() {
		mTimeZoneList = new ArrayList<Map<String, Object>>();
		// The two resource arrays are read in parallel by index, so timezone_value needs at least
		// as many entries as timezone_name.
		String[] timeZoneName = mContext.getResources().getStringArray(R.array.timezone_name);
		int[] timeZoneValue = mContext.getResources().getIntArray(R.array.timezone_value);
		for (int i = 0; i < timeZoneName.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// Each name entry must split on ";" into at least two parts: part 0 becomes the
			// "subname" label and part 1 the "name"; fewer parts throw
			// ArrayIndexOutOfBoundsException.
			String name[] = timeZoneName[i].split(";");
			map.put("name", name[1]);
			// Row 0 gets its label from the device's current offset, which includes daylight
			// saving at this moment, e.g. 19800s gives hours 5, remainder 1800, minutes 30, so
			// "(UTC+05:30)"; -12600s gives "(UTC-03:30)".
			if(i==0) {
				TimeZone zone = TimeZone.getDefault();
				Calendar calendar = Calendar.getInstance();
				int offset = zone.getOffset(calendar.getTimeInMillis())/1000;
				if(offset == 0) {
					name[0] = "(UTC)";
				} else {
					int offsetH = Math.abs(offset)/3600;
					int offsetS = Math.abs(offset)-offsetH*3600;
					int offsetM = offsetS/60;
					name[0] = "(UTC"+(offset>0?"+":"-")+String.format("%02d", offsetH)+":"+String.format("%02d", offsetM)+")";
				}
			}
			map.put("subname", name[0]);
			map.put("value", timeZoneValue[i]);
			// The id is the row index, and clockTimeZone.timeZoneId is compared against it.
			map.put("id", i);
			mTimeZoneList.add(map);
		}
	}

	/**
	 * load font size data
	 */
	private void loadFontSizeData() {
		mFontSizeList = new ArrayList<Map<String, Object>>();
		int[] clockFontSize = Clock.getClockFontSize();
		for (int i = 0; i < clockFontSize.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("id", clockFontSize[i]);
			// Labels are the index plus 9, so the first size reads "9"; loadClockInfo uses the
			// same +9 when it turns a position back into a label.
			map.put("name", String.valueOf(i + 9));
			mFontSizeList.add(map);
		}
	}

	/**
	 * Copies the clock model into the UI: the time zone label and row, the clock type images and
	 * the font size label and row; it also binds both list adapters.
	 */
	private void loadClockInfo() {
		// load timezone
		String displayText = "";
		int i = 0;
		for (Map<String, Object> item : mTimeZoneList) {
			int id = (Integer) item.get("id");
			// If no row matches timeZoneId, the label stays empty and mTimeZonePosition keeps its
			// old value (0 on first load).
			if (id == mClockArea.clock.clockTimeZone.timeZoneId) {
				displayText = item.get("subname").toString() + item.get("name").toString();
				mTimeZonePosition = i;
				break;
			}
			i++;
		}
		((TextView) mContentView.findViewById(R.id.txtTimezoneName)).setText(displayText);
		mLltTimezoneList = (LinearLayout) mContentView.findViewById(R.id.lltTimezoneList);
		mListTimezone = (ListView) mContentView.findViewById(R.id.listTimezone);
		mListTimezone.setOverScrollMode(OVER_SCROLL_NEVER);
		mTimeZoneAdapter = new ClockTimeZoneAdapter();
		mListTimezone.setAdapter(mTimeZoneAdapter);
		mListTimezone.setOnItemClickListener(new OnClockTimeZoneItemClickListener());
		// Scrolls to the row above the chosen one, so the chosen row shows as the second visible
		// row.
		mListTimezone.setSelection(mTimeZonePosition - 1);

		// load clock type (1: classic, otherwise numeric)
		if (mClockArea.clock.type == 1) {
			// Each clock type frame must hold an ImageView at child 0 and a marker view at child
			// 1; only the chosen type shows its marker, and the other type switches to its
			// disabled image.
			mClassicClock.getChildAt(1).setVisibility(View.VISIBLE);
			((ImageView) mClassicClock.getChildAt(0)).setImageResource(R.drawable.classic_clock);

			mNumericClock.getChildAt(1).setVisibility(View.GONE);
			((ImageView) mNumericClock.getChildAt(0)).setImageResource(R.drawable.digit_clock_disable);
		} else {
			mClassicClock.getChildAt(1).setVisibility(View.GONE);
			((ImageView) mClassicClock.getChildAt(0)).setImageResource(R.drawable.clock_disable);

			mNumericClock.getChildAt(1).setVisibility(View.VISIBLE);
			((ImageView) mNumericClock.getChildAt(0)).setImageResource(R.drawable.numeric_clock);
		}

		// load font size
		mLltFontSizeList = (LinearLayout) mContentView.findViewById(R.id.lltFontSizeList);
		mListFontSize = (ListView) mContentView.findViewById(R.id.listFontSize);
		mListFontSize.setOverScrollMode(OVER_SCROLL_NEVER);
		// The stored fontSize is turned back into a list position, and the label adds the same +9
		// used in loadFontSizeData.
		mFontSizePosition = Clock.getFontSizePosition(mClockArea.clock.fontSize);
		mFontSizeDisplay = String.valueOf(mFontSizePosition + 9);

		((TextView) mContentView.findViewById(R.id.txtFontSize)).setText(String.valueOf(mFontSizeDisplay));
		mFontSizeAdapter = new ClockFontSizeAdapter();
		mListFontSize.setAdapter(mFontSizeAdapter);
		mListFontSize.setOnItemClickListener(new OnClockFontSizeItemClickListener());
		mListFontSize.setSelection(mFontSizePosition - 1);
	}

	/**
	 * display timezone list view
	 */
	private void showTimezoneList() {
		hiddenBasic();
		mTxtHeadTitle.setText(mContext.getResources().getString(R.string.timezone_setting));
		mLltTimezoneList.startAnimation(mNextShow);
		mLltTimezoneList.setVisibility(View.VISIBLE);
		// The back button's listener is replaced each time a list opens, so it closes the list
		// that was opened last.
		mImgGoBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hiddenTimezoneList();
			}
		});
	}

	/**
	 * hidden timezone list view and display basic setting view
	 */
	private void hiddenTimezoneList() {
		// Shared with the item click listener, so picking a time zone closes the list the same way
		// the back button does.
		showBasic();
		mLltTimezoneList.startAnimation(mPrevHidden);
		mLltTimezoneList.setVisibility(View.GONE);
		mCustomViewPager.setIsCanScoll(true);
	}

	private void showFontSizeList() {
		hiddenBasic();
		mTxtHeadTitle.setText(mContext.getResources().getString(R.string.fontsize));
		mLltFontSizeList.startAnimation(mNextShow);
		mLltFontSizeList.setVisibility(View.VISIBLE);
		mImgGoBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hiddenFontSizeList();
			}
		});
	}

	private void hiddenFontSizeList() {
		showBasic();
		mLltFontSizeList.startAnimation(mPrevHidden);
		mLltFontSizeList.setVisibility(View.GONE);
		mCustomViewPager.setIsCanScoll(true);
	}

	/**
	 * display basic setting view
	 */
	private void showBasic() {
		// Mirrors hiddenBasic using the "prev" animations, so the main panel and head slide back
		// in while the sub head slides out.
		mLltBasicMain.startAnimation(mPrevShow);
		mLltBasicMain.setVisibility(View.VISIBLE);
		mLltHead.startAnimation(mPrevShow);
		mLltHead.setVisibility(View.VISIBLE);
		mLltSubHead.startAnimation(mPrevHidden);
		mLltSubHead.setVisibility(View.GONE);
	}

	/**
	 * hidden basic setting view
	 */
	private void hiddenBasic() {
		mLltBasicMain.startAnimation(mNextHidden);
		mLltBasicMain.setVisibility(View.GONE);
		mLltHead.startAnimation(mNextHidden);
		mLltHead.setVisibility(View.GONE);
		mLltSubHead.startAnimation(mNextShow);
		mLltSubHead.setVisibility(View.VISIBLE);
	}

	/**
	 * ClockTimeZoneAdapter
	 */
	private class ClockTimeZoneAdapter extends BaseAdapter {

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
			LinearLayout llt;
			TextView txtName, txtGMT;
			// Rows are built in code when nothing is recycled; a recycled row is taken to be a
			// LinearLayout with the name at child 0 and the UTC label at child 1, which holds
			// because this adapter creates every row.
			if (convertView == null) {
				llt = new LinearLayout(mContext);
				llt.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
				llt.setOrientation(LinearLayout.VERTICAL);
				llt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				// name
				txtName = new TextView(mContext);
				txtName.setSingleLine(true);
				txtName.setTextColor(Color.parseColor("#333333"));
				txtName.setLayoutParams(
						new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
								AbsListView.LayoutParams.WRAP_CONTENT));
				llt.addView(txtName);

				// subname
				txtGMT = new TextView(mContext);
				txtGMT.setSingleLine(true);
				txtGMT.setTextColor(Color.parseColor("#999999"));
				txtGMT.setLayoutParams(
						new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
								AbsListView.LayoutParams.WRAP_CONTENT));
				llt.addView(txtGMT);
			} else {
				llt = (LinearLayout) convertView;
				txtName = (TextView) llt.getChildAt(0);
				txtGMT = (TextView) llt.getChildAt(1);
			}

			Map<String, Object> map = getItem(position);
			txtName.setText(map.get("name").toString());
			txtGMT.setText(map.get("subname").toString());
			int id = (Integer) map.get("id");
			// The row whose id matches the model's timeZoneId gets the focused color and all
			// others get the selector; notifyDataSetChanged after a pick moves the highlight.
			if (id == mClockArea.clock.clockTimeZone.timeZoneId) {
				llt.setBackgroundColor(mContext.getResources().getColor(R.color.listview_focused));
			} else {
				llt.setBackgroundResource(R.drawable.listview_selector);
			}
			llt.setPadding(mItemMargin, 0, mItemMargin, 0);
			return llt;
		}
	}

	/**
	 * OnClockTimeZoneItemClickListener
	 */
	private class OnClockTimeZoneItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Writes the row's offset value and id into the model, updates the summary label,
			// closes the list, refreshes the highlight, saves the position and then redraws the
			// clock.
			Map<String, Object> data = mTimeZoneList.get(position);

			int value = (Integer) data.get("value");
			int timZoneId = (Integer) data.get("id");
			mClockArea.clock.clockTimeZone.timeZoneOffset = value;
			mClockArea.clock.clockTimeZone.timeZoneId = timZoneId;

			// display timezone
			((TextView) mContentView.findViewById(R.id.txtTimezoneName))
					.setText(data.get("subname").toString() + data.get("name").toString());
			hiddenTimezoneList();
			mTimeZoneAdapter.notifyDataSetChanged();
			mTimeZonePosition = position;
			// Keeps the list scrolled the same way as on first load for the next time it opens.
			mListTimezone.setSelection(position - 1);

			// update clock view
			ClockSetting.reSetClockView(mContext, mClockArea, ((ProgramActivity) mContext).mScale, mCustomAreaView,
					false);
		}
	}

	/**
	 * OnClockTypeCheckedListener
	 */
	private class OnClockTypeCheckedListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Any clicked view other than classicClock counts as the numeric choice, which sets
			// type 0.
			if (v.getId() == R.id.classicClock) {
				mClockArea.clock.type = 1;
				mClassicClock.getChildAt(1).setVisibility(View.VISIBLE);
				((ImageView) mClassicClock.getChildAt(0)).setImageResource(R.drawable.classic_clock);

				mNumericClock.getChildAt(1).setVisibility(View.GONE);
				((ImageView) mNumericClock.getChildAt(0)).setImageResource(R.drawable.digit_clock_disable);
			} else {
				mClockArea.clock.type = 0;
				mClassicClock.getChildAt(1).setVisibility(View.GONE);
				((ImageView) mClassicClock.getChildAt(0)).setImageResource(R.drawable.clock_disable);

				mNumericClock.getChildAt(1).setVisibility(View.VISIBLE);
				((ImageView) mNumericClock.getChildAt(0)).setImageResource(R.drawable.numeric_clock);
			}

			// change clock style view
			ClockStyleSettingView clockStyleSettingView = null;
			// Finds the style page among the pager's children by its lowercased simple class name;
			// if several match the last one wins, and if none match the reload is skipped.
			for (int i = 0; i < mCustomViewPager.getChildCount(); i++) {
				View view = mCustomViewPager.getChildAt(i);
				String className = view.getClass().getSimpleName().toLowerCase();
				if (className.equals("clockstylesettingview")) {
					clockStyleSettingView = (ClockStyleSettingView) view;
				}
			}
			if (clockStyleSettingView != null) {
				// The style page reloads from the same ClockArea, so it shows the options for the
				// newly chosen type.
				clockStyleSettingView.reLoad(mClockArea);
			}

			// update clock view
			ClockSetting.reSetClockView(mContext, mClockArea, ((ProgramActivity) mContext).mScale, mCustomAreaView,
					true);
		}
	}

	/**
	 * OnClockFontSizeItemClickListener
	 */
	private class OnClockFontSizeItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row's "id" is the real font size stored in the model, and "name" is the label
			// shown in the summary text.
			Map<String, Object> data = mFontSizeList.get(position);

			int size = (Integer) data.get("id");
			mFontSizeDisplay = data.get("name").toString();
			mClockArea.clock.fontSize = size;

			// display font size
			((TextView) mContentView.findViewById(R.id.txtFontSize)).setText(mFontSizeDisplay);
			hiddenFontSizeList();
			mFontSizeAdapter.notifyDataSetChanged();
			mFontSizePosition = position;
			// Scrolls the list the same way as on first load, one row above the chosen size.
			mListFontSize.setSelection(position - 1);

			// update clock view
			ClockSetting.reSetClockView(mContext, mClockArea, ((ProgramActivity) mContext).mScale, mCustomAreaView,
					true);
		}
	}

	/**
	 * ClockFontSizeAdapter
	 */
	private class ClockFontSizeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mFontSizeList.size();
		}

		@Override
		public Map<String, Object> getItem(int position) {
			return mFontSizeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout llt;
			TextView txtName;
			// Rows here hold only a name TextView at child 0, which a recycled row is taken to
			// have.
			if (convertView == null) {
				llt = new LinearLayout(mContext);
				llt.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight));
				llt.setOrientation(LinearLayout.VERTICAL);
				llt.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

				// name
				txtName = new TextView(mContext);
				txtName.setSingleLine(true);
				txtName.setTextColor(Color.parseColor("#333333"));
				txtName.setLayoutParams(
						new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,
								AbsListView.LayoutParams.WRAP_CONTENT));
				llt.addView(txtName);

			} else {
				llt = (LinearLayout) convertView;
				txtName = (TextView) llt.getChildAt(0);
			}

			Map<String, Object> map = getItem(position);
			txtName.setText(map.get("name").toString());
			int fontSize = (Integer) map.get("id");
			// Highlights the row whose size equals the model's fontSize; after a pick,
			// notifyDataSetChanged redraws the rows so the highlight follows.
			if (fontSize == mClockArea.clock.fontSize) {
				llt.setBackgroundColor(mContext.getResources().getColor(R.color.listview_focused));
			} else {
				llt.setBackgroundResource(R.drawable.listview_selector);
			}
			llt.setPadding(mItemMargin, 0, mItemMargin, 0);
			return llt;
		}
	}

}
