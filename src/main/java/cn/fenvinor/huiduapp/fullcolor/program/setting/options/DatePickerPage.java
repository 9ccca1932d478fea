/*
 * Binds a DatePickerView to a TimeAreaView's target date, which is kept as a year/month/day string
 * split by slashes. onEnter loads the view's date into the picker, or today's date when no
 * argument is given. Each picker change is formatted back and stored on the view, but only while a
 * view is attached.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.options;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.ChildSettingPage;
import cn.fenvinor.view.datepicker.DatePickerView;
import cn.fenvinor.view.datepicker.ThreeListView;

import com.galtedex.fullcolorprogram.view.widget.TimeAreaView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DatePickerPage extends ChildSettingPage implements
		ThreeListView.OnDataChangeListener {

	private DatePickerView mDatePickerView;

	private TimeAreaView mTimeAreaView;

	@Override
	public View createView(Context context, ViewGroup parent) {

		View view = LayoutInflater.from(context).inflate(
				R.layout.view_date_picker_page, parent, false);
		setContentView(view);

		mDatePickerView = view.findViewById(R.id.date_picker);
		mDatePickerView.setOnDataChangeListener(this);

		return super.createView(context, parent);
	}

	@Override
	public void onEnter(Object... objects) {
		String targetDate;

		if (objects != null && objects.length > 0) {
			mTimeAreaView = (TimeAreaView) objects[0];
			targetDate = mTimeAreaView.getTargetDate();

			setTargetDate(targetDate);
		} else {
			// With no view attached, onDataChanged writes nowhere.
			mTimeAreaView = null;
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
			Date date = new Date();

			targetDate = dateFormat.format(date);
			setTargetDate(targetDate);
		}
	}

	@Override
	public void onDataChanged() {
		if (mTimeAreaView != null) {
			mTimeAreaView.setTargetDate(getDateFromDatePicker());
		}
	}

	private void setTargetDate(String targetDate) {
		try {
			// A null string or a non-numeric part throws into the catch and falls through to the
			// default below, as does any count of parts other than three.
			String[] aTargetDate = targetDate.split("/");

			if (aTargetDate.length == 3) {
				int year = Integer.valueOf(aTargetDate[0]);
				int month = Integer.valueOf(aTargetDate[1]);
				int date = Integer.valueOf(aTargetDate[2]);

				mDatePickerView.setDate(year, month, date);
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		mDatePickerView.setDate(2017, 1, 1);
	}

	private String getDateFromDatePicker() {
		int year = mDatePickerView.getYear();
		int month = mDatePickerView.getMonth();
		int date = mDatePickerView.getDay();

		// Each field is padded to at least two digits, so a month of 3 becomes "03" while the year
		// keeps all its digits; the result matches the shape setTargetDate parses.
		return String.format("%02d/%02d/%02d", year, month, date);
	}
}
