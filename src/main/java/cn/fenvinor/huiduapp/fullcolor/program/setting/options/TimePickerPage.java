/*
 * Edits a time of day with a three-column picker and reports each change to an optional listener
 * as an "HH:mm:ss" string. onEnter seeds the picker from a string argument or, without one, from
 * the device clock. Every picker change calls onDataChanged, which reads the three fields back and
 * formats them.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.options;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.ChildSettingPage;
import cn.fenvinor.view.datepicker.ThreeListView;
import cn.fenvinor.view.datepicker.TimePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimePickerPage extends ChildSettingPage implements ThreeListView.OnDataChangeListener{

    /**
     * Optional; when it is null, changes are not reported.
     */
    private OnTimeChangeListener mOnTimeChangeListener;
    private TimePickerView mTimePickerView;

    @Override
    public View createView(Context context, ViewGroup container) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_time_picker_page, container, false);
        setContentView(v);

        mTimePickerView = (TimePickerView) v.findViewById(R.id.time_picker);
        mTimePickerView.setOnDataChangeListener(this);
        return super.createView(context, container);
    }

    @Override
    public void onEnter(Object... params) {
        if(params != null && params.length > 0) {
            // params[0] is expected to be an "HH:mm:ss" string; it is cast before parsing.
            String time = (String) params[0];
            setTargetTime(time);
        } else {
            // HH is the 24-hour field, so 3 pm seeds the picker as "15:00:00".
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
            String timeNow = format.format(new Date());
            setTargetTime(timeNow);
        }
    }

    public void setOnTimeChangeListener(OnTimeChangeListener onTimeChangeListener) {
        this.mOnTimeChangeListener = onTimeChangeListener;
    }

    @Override
    public void onDataChanged() {
        if(mOnTimeChangeListener != null)
            mOnTimeChangeListener.onTimeChanged(getTimeFromTimePicker());
    }

    private void setTargetTime(String timeStr) {
        try {
            // Needs exactly three colon-separated numbers: "08:30:05" sets 8, 30 and 5. "8:30"
            // (two parts), a non-numeric part, or a null string (whose split throws inside the
            // try) all fall through to 00:00:00.
            String[] times = timeStr.split(":");
            if(times.length == 3) {
                int hour = Integer.valueOf(times[0]);
                int minute = Integer.valueOf(times[1]);
                int second = Integer.valueOf(times[2]);
                mTimePickerView.setTime(hour, minute, second);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mTimePickerView.setTime(0, 0, 0);
    }

    private String getTimeFromTimePicker() {
        int hour = mTimePickerView.getHour();
        int minute = mTimePickerView.getMinute();
        int second = mTimePickerView.getSecond();
        // Zero-pads each field to two digits: 8, 30 and 5 give "08:30:05", the same form
        // setTargetTime parses.
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    public interface OnTimeChangeListener {
        void onTimeChanged(String time);
    }
}
