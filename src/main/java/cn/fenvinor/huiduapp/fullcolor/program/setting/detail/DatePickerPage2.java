/*
 * Wraps a date picker view that shows a date given as a year-month-day string joined by hyphens,
 * and falls back to today when no argument is passed. Each change reported by the picker is
 * formatted back into a string. That string is passed, together with the request code set through
 * setCallback, to the registered listener. The caller therefore receives every change while the
 * page is open instead of a result set on close.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.ChildSettingPage;
import cn.fenvinor.view.datepicker.DatePickerView;
import cn.fenvinor.view.datepicker.ThreeListView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DatePickerPage2 extends ChildSettingPage implements ThreeListView.OnDataChangeListener {
    private OnDateSelectedListener callback;
    private DatePickerView datePicker;
    private int requestCode;

    @Override
    public View createView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_program_date_picker_page, parent, false);
        setContentView(view);
        datePicker = (DatePickerView) view.findViewById(R.id.date_picker);
        datePicker.setOnDataChangeListener(this);
        datePicker.setSplitText("-");
        return super.createView(context, parent);
    }

    @Override
    public void onEnter(Object... args) {
        if (args != null && args.length > 0) {
            // Only the first argument is read, and it must be a String.
            String date = (String) args[0];
            showDate(date);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String date = format.format(new Date());
            showDate(date);
        }
    }

    public void setCallback(OnDateSelectedListener callback, int requestCode) {
        this.callback = callback;
        this.requestCode = requestCode;
    }

    public interface OnDateSelectedListener {
        void onDateSelected(String date, int requestCode);
    }

    @Override
    public void onDataChanged() {
        if (callback != null) {
            callback.onDateSelected(currentDate(), requestCode);
        }
    }

    /**
     * Parses hyphen-separated input: "2020-03-15" gives year 2020, month 3 and day 15. Input
     * without exactly three parts, with a non-numeric part, or null ends up at the fixed default
     * date below.
     */
    private void showDate(String date) {
        try {
            String[] dateSplit = date.split("-");
            if (dateSplit.length == 3) {
                int year = Integer.valueOf(dateSplit[0]);
                int month = Integer.valueOf(dateSplit[1]);
                int day = Integer.valueOf(dateSplit[2]);
                datePicker.setDate(year, month, day);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        datePicker.setDate(2017, 1, 1);
    }

    private String currentDate() {
        int year = datePicker.getYear();
        int mon = datePicker.getMonth();
        int day = datePicker.getDay();
        // Month and day are padded to two digits, so 2021, 3, 5 becomes "2021-03-05", the same
        // shape showDate parses.
        return String.format("%02d-%02d-%02d", year, mon, day);
    }
}
