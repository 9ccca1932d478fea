/*
 * Dialog that lets the user pick either a date on a month calendar or a time on three
 * hour/minute/second wheels, then hands the result to a listener. The caller first calls applyDate
 * or applyTime. Either one chooses the mode and seeds two calendars: mCalendar follows every pick,
 * while mOriginalCalendar keeps the starting value. onViewCreated restores saved state, wires the
 * views and calls toggleShow to show the half that fits the mode. OK passes mCalendar's fields for
 * that mode to the matching listener; cancel only dismisses.
 */
package cn.fenvinor.huiduapp.ledart.ui.component;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import cn.fenvinor.view.dateview.OnDateSelectedListener;
import cn.fenvinor.view.dateview.OnMonthChangedListener;
import cn.fenvinor.view.dateview.PickerView;

import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.SystemBarHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CalendarPickerDialog extends DialogFragment implements OnDateSelectedListener, OnMonthChangedListener, PickerView.OnSelectListener {
	private final static String TAG = "CalendarPickerDialog";
	private TextView mTvTitle;
	private FrameLayout mDateContainer;
	private LinearLayout mTimeContainer;
	private MaterialCalendarView mDateView;
	/**
	 * Two-digit labels from 00 to 23 (hours) or 00 to 59, built in initTimePickerView, so a
	 * label's position equals its value.
	 */
	private ArrayList<String> mHourList;
	private ArrayList<String> mMinuteList;
	private ArrayList<String> mSecondList;
	private PickerView mHourPickerView;
	private PickerView mMinutePickerView;
	private PickerView mSecondPickerView;

	/**
	 * 最大可选的日期
	 */
	private Calendar mMaxCalendar;

	/**
	 * 需要回传的日期
	 */
	private Calendar mCalendar;

	/**
	 * Copy of the starting value that picks never change; onMonthChanged restores it when the user
	 * pages back to the starting month.
	 */
	private Calendar mOriginalCalendar;

	private OnDateSetListener mDateSetListener;
	private OnTimeSetListener mTimeSetListener;
	/**
	 * Both calendars start null, so applyDate or applyTime must be called before the dialog is
	 * shown.
	 */
	private ShowMode mShowMode = ShowMode.DATE;

	/**
	 * month is zero-based, as in Calendar.MONTH, and the time fields are zeroed. setTime gives
	 * mOriginalCalendar the same instant as a separate object, so later edits to mCalendar do not
	 * reach it.
	 */
	public void applyDate(int year, int month, int day) {
		mShowMode = ShowMode.DATE;
		mCalendar = Calendar.getInstance();
		mOriginalCalendar = Calendar.getInstance();
		mCalendar.set(Calendar.YEAR, year);
		mCalendar.set(Calendar.MONTH, month);
		mCalendar.set(Calendar.DAY_OF_MONTH, day);
		mCalendar.set(Calendar.HOUR_OF_DAY, 0);
		mCalendar.set(Calendar.MINUTE, 0);
		mCalendar.set(Calendar.SECOND, 0);
		mOriginalCalendar.setTime(mCalendar.getTime());
	}


	/**
	 * The date fields are set to fixed values because TIME mode reports only hour, minute and
	 * second.
	 */
	public void applyTime(int hour, int minute, int second) {
		mShowMode = ShowMode.TIME;
		mCalendar = Calendar.getInstance();
		mOriginalCalendar = Calendar.getInstance();
		mCalendar.set(Calendar.YEAR,0);
		mCalendar.set(Calendar.MONTH,0);
		mCalendar.set(Calendar.DAY_OF_MONTH,0);
		mCalendar.set(Calendar.HOUR_OF_DAY, hour);
		mCalendar.set(Calendar.MINUTE, minute);
		mCalendar.set(Calendar.SECOND, second);
		mOriginalCalendar.setTime(mCalendar.getTime());
	}

	public void setMaxDate(Calendar calendar) {
		mMaxCalendar = calendar;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Status bar integration is applied only while attached to an activity.
		if (getActivity() != null && isAdded())
			SystemBarHelper.integrationStatusBar(getActivity());
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getDialog().getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			// Full screen width, with the height taken from the content.
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.windowAnimations = R.style.device_add_dialog_Animation;
			window.setAttributes(lp);
		}
		View view = inflater.inflate(R.layout.calendar_picker_fragment_dialog, container, false);
		return view;
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// All four values are Serializable, so they survive recreation and are read back in
		// onViewCreated.
		outState.putSerializable("calendar", mCalendar);
		outState.putSerializable("original_calendar", mOriginalCalendar);
		outState.putSerializable("max_calendar", mMaxCalendar);
		outState.putSerializable("show_mode", mShowMode);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// show_mode is the marker key; restored values replace whatever applyDate or applyTime
		// set.
		if (savedInstanceState != null && savedInstanceState.containsKey("show_mode")) {
			mCalendar = (Calendar) savedInstanceState.getSerializable("calendar");
			mOriginalCalendar = (Calendar) savedInstanceState.getSerializable("original_calendar");
			mMaxCalendar = (Calendar) savedInstanceState.getSerializable("max_calendar");
			mShowMode = (ShowMode) savedInstanceState.getSerializable("show_mode");
		}
		mTvTitle = (TextView) view.findViewById(R.id.tv_title);
		mDateContainer = (FrameLayout) view.findViewById(R.id.fl_date);
		mTimeContainer = (LinearLayout) view.findViewById(R.id.ll_time);
		mDateView = (MaterialCalendarView) view.findViewById(R.id.material_calendar_view);
		mHourPickerView = (PickerView) view.findViewById(R.id.hour_pv);
		mMinutePickerView = (PickerView) view.findViewById(R.id.minute_pv);
		mSecondPickerView = (PickerView) view.findViewById(R.id.second_pv);
		view.findViewById(R.id.btn_cancel).setOnClickListener(v -> cancel());
		view.findViewById(R.id.btn_ok).setOnClickListener(v -> sure());
		initDateView();
		initTimePickerView();
		// Must run after both init methods, because it drives the calendar view and the pickers
		// they set up.
		toggleShow(mShowMode);
	}

	private void initDateView() {
		mDateView.setOnDateChangedListener(this);
		mDateView.setOnMonthChangedListener(this);
		String lang = LangHelper.getCurrentAppLanguage(getActivity());
		String[] arrays;
		// Compares the app language with two language names to choose the week-day labels; any
		// other language gets week_en.
		if (lang.equals("\u7b80\u4f53\u4e2d\u6587") || lang.equals("\u7e41\u9ad4\u4e2d\u6587")) {
			arrays = getResources().getStringArray(R.array.week_cn);
		} else {
			arrays = getResources().getStringArray(R.array.week_en);
		}
		mDateView.setWeekDayLabels(arrays);
	}

	private void initTimePickerView() {
		mHourList = new ArrayList<>();
		// Labels are padded to two digits, e.g. 7 becomes "07", which onSelect parses back with
		// parseInt.
		for (int i = 0; i < 24; i++)
			mHourList.add(formatTimeUnit(i));
		mMinuteList = new ArrayList<>();
		for (int i = 0; i < 60; i++)
			mMinuteList.add(formatTimeUnit(i));
		mSecondList = new ArrayList<>();
		for (int i = 0; i < 60; i++)
			mSecondList.add(formatTimeUnit(i));
		mHourPickerView.setOnSelectListener(this);
		mMinutePickerView.setOnSelectListener(this);
		mSecondPickerView.setOnSelectListener(this);
		mHourPickerView.setData(mHourList);
		mMinutePickerView.setData(mMinuteList);
		mSecondPickerView.setData(mSecondList);
	}

	private void cancel() {
		dismiss();
	}

	private void sure() {
		// Only the listener for the current mode is called, and only with that mode's fields;
		// month is zero-based.
		if (mShowMode == ShowMode.DATE) {
			if (mDateSetListener != null)
				mDateSetListener.onDateSet(this, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
		} else {
			if (mTimeSetListener != null)
				mTimeSetListener.onTimeSet(this, mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE), mCalendar.get(Calendar.SECOND));
		}
		dismiss();
	}

	private String formatTimeUnit(int unit) {
		// E.g. 5 gives "05" and 12 gives "12".
		return unit < 10 ? "0" + String.valueOf(unit) : String.valueOf(unit);
	}

	private String getDateTitle(Calendar calendar) {
		// Adds 1 to the zero-based MONTH and pads month and day to two digits, e.g. MONTH 0 and
		// day 5 give "<year>-01-05".
		return calendar.get(Calendar.YEAR) + "-" + String.format(Locale.US, "%02d", mCalendar.get(Calendar.MONTH) + 1) + "-" + String.format(Locale.US, "%02d", mCalendar.get(Calendar.DAY_OF_MONTH));
	}

	private void toggleShow(ShowMode showMode) {
		if (showMode == ShowMode.DATE) {
			mDateContainer.setVisibility(View.VISIBLE);
			mTimeContainer.setVisibility(View.INVISIBLE);
			// The calendar is capped only when setMaxDate was called.
			if (mMaxCalendar != null)
				mDateView.state().edit().setMaximumDate(mMaxCalendar).commit();
			// The selection and the title start from the original value.
			mDateView.setDateSelected(mOriginalCalendar.getTime(), true);
			mDateView.setCurrentDate(mOriginalCalendar.getTime());
			mTvTitle.setText(getDateTitle(mOriginalCalendar));
		} else {
			mTvTitle.setText(R.string.time_setting);
			mDateContainer.setVisibility(View.INVISIBLE);
			mTimeContainer.setVisibility(View.VISIBLE);
			// Picker positions equal the values because each list starts at 00.
			mHourPickerView.setSelected(mCalendar.get(Calendar.HOUR_OF_DAY));
			mMinutePickerView.setSelected(mCalendar.get(Calendar.MINUTE));
			mSecondPickerView.setSelected(mCalendar.get(Calendar.SECOND));
		}
		mShowMode = showMode;
	}

	@Override
	public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {
		Log.d(TAG, "onMonthChanged: " + date.toString());
		// Paging back to the starting month restores the original date. Paging to any other month
		// selects its first day, e.g. moving one month ahead selects day 1 of that month. Hour,
		// minute and second stay as they were.
		mDateView.clearSelection();
		if (date.getYear() == mOriginalCalendar.get(Calendar.YEAR) && date.getMonth() == mOriginalCalendar.get(Calendar.MONTH)) {
			mCalendar.setTime(mOriginalCalendar.getTime());
		} else {
			mCalendar.set(Calendar.YEAR, date.getYear());
			mCalendar.set(Calendar.MONTH, date.getMonth());
			mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		}
		mDateView.setDateSelected(mCalendar.getTime(), true);
		mDateView.setCurrentDate(mCalendar.getTime());
		mTvTitle.setText(getDateTitle(mCalendar));
	}

	@Override
	public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
		Log.d(TAG, "onDateSelected: " + date.toString());
		// Copies the tapped day into mCalendar without checking the selected flag, so a deselect
		// also updates it.
		mCalendar.set(Calendar.YEAR, date.getYear());
		mCalendar.set(Calendar.MONTH, date.getMonth());
		mCalendar.set(Calendar.DAY_OF_MONTH, date.getDay());
		mTvTitle.setText(getDateTitle(mCalendar));
		Log.d(TAG, "onDateSelected: " + mCalendar.toString());
	}

	@Override
	public void onSelect(PickerView view, String text) {
		Log.d(TAG, "onSelect: " + text);
		// A label that fails to parse leaves value at 0.
		int value = 0;
		try {
			value = Integer.parseInt(text);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (view == mHourPickerView) {
			mCalendar.set(Calendar.HOUR_OF_DAY, value);
		} else if (view == mMinutePickerView) {
			mCalendar.set(Calendar.MINUTE, value);
		} else {
			mCalendar.set(Calendar.SECOND, value);
		}
		Log.d(TAG, "onSelect: " + mCalendar.toString());
	}

	public enum ShowMode {
		DATE,
		TIME;
	}

	/**
	 * month is zero-based, as read from Calendar.MONTH.
	 */
	public interface OnDateSetListener {
		void onDateSet(CalendarPickerDialog dialog, int year, int month, int dayOfMonth);
	}

	public interface OnTimeSetListener {
		void onTimeSet(CalendarPickerDialog dialog, int hour, int minute, int second);
	}

	/**
	 * When the user presses OK in DATE mode, this listener gets the picked date; if it is null,
	 * the dialog just closes.
	 */
	public void setDateSetListener(OnDateSetListener dateSetListener) {
		this.mDateSetListener = dateSetListener;
	}

	/**
	 * When the user presses OK in TIME mode, this listener gets the picked time; if it is null,
	 * the dialog just closes.
	 */
	public void setTimeSetListener(OnTimeSetListener timeSetListener) {
		this.mTimeSetListener = timeSetListener;
	}
}
