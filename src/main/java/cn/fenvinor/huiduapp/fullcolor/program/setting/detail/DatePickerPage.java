/*
 * Shows and edits the target date of a TimeAreaView with a date picker, using year/month/day text
 * joined by "/" in both directions. onEnter parses the area's date into the picker, or today's
 * date when no area is passed. Each picker change formats the picked date and writes it back to
 * the area.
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

import com.galtedex.fullcolorprogram.view.widget.TimeAreaView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DatePickerPage extends ChildSettingPage implements ThreeListView.OnDataChangeListener {

    private DatePickerView datePicker;

    private TimeAreaView timeArea;

    @Override
    public View createView(Context context, ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_date_picker_page, container, false);
        setContentView(view);

        datePicker = (DatePickerView) view.findViewById(R.id.date_picker);
        datePicker.setOnDataChangeListener(this);

        return super.createView(context, container);
    }

    @Override
    public void onEnter(Object... args) {
        if (args != null && args.length > 0) {
            // Any first argument is cast to TimeAreaView, so another type throws
            // ClassCastException.
            timeArea = (TimeAreaView) args[0];
            showDate(timeArea.getTargetDate());
        } else {
            // Without an area, changes are only shown and never stored.
            timeArea = null;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");
            showDate(simpleDateFormat.format(new Date()));
        }
    }

    @Override
    public void onDataChanged() {
        if (timeArea != null) {
            timeArea.setTargetDate(getDateString());
        }
    }

    /**
     * Splits on "/" and needs exactly three numeric parts, e.g. "2020/03/15" sets 2020, 3, 15. Any
     * other shape or a parse error, including a null date since the exception is caught, falls
     * back to 2017/1/1.
     */
    private void showDate(String date) {
        try {
            String[] data = date.split("/");
            if (data.length == 3) {
                int year = Integer.valueOf(data[0]);
                int month = Integer.valueOf(data[1]);
                int day = Integer.valueOf(data[2]);
                datePicker.setDate(year, month, day);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        datePicker.setDate(2017, 1, 1);
    }

    private String getDateString() {
        int year = datePicker.getYear();
        int month = datePicker.getMonth();
        int day = datePicker.getDay();
        // Pads each part to at least two digits, e.g. 2020, 3, 5 gives "2020/03/05", the form
        // showDate parses.
        return String.format("%02d/%02d/%02d", year, month, day);
    }
}
