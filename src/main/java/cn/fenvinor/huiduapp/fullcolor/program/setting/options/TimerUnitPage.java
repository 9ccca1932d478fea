/*
 * Shows four switches that control whether a timer area view displays days, hours, minutes and
 * seconds. onEnter binds the view and copies its four flags into the switches. Each later toggle
 * is routed by comparing the switch reference and is written straight to the matching flag on the
 * view.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.options;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.ChildSettingPage;
import cn.fenvinor.view.CustomSwitch;

import com.galtedex.fullcolorprogram.view.widget.TimeAreaView;

public class TimerUnitPage extends ChildSettingPage implements CustomSwitch.OnCheckedChangeListener{

    private CustomSwitch mDaySwitch;
    private CustomSwitch mHourSwitch;
    private CustomSwitch mMinuteSwitch;
    private CustomSwitch mSecondSwitch;
    /**
     * Set by onEnter from params[0], which must be a TimeAreaView; every switch change is written
     * to this view.
     */
    private TimeAreaView mTimeAreaView;

    @Override
    public View createView(Context context, ViewGroup container) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_timer_unit_page, container, false);
        setContentView(v);

        mDaySwitch = (CustomSwitch) v.findViewById(R.id.day_switch);
        mHourSwitch = (CustomSwitch) v.findViewById(R.id.hour_switch);
        mMinuteSwitch = (CustomSwitch) v.findViewById(R.id.minute_switch);
        mSecondSwitch = (CustomSwitch) v.findViewById(R.id.second_switch);

        // All four switches share this page as their listener and are told apart in
        // onCheckedChanged.
        mDaySwitch.setOnCheckedChangeListener(this);
        mHourSwitch.setOnCheckedChangeListener(this);
        mMinuteSwitch.setOnCheckedChangeListener(this);
        mSecondSwitch.setOnCheckedChangeListener(this);
        return super.createView(context, container);
    }

    @Override
    public void onEnter(Object... params) {
        mTimeAreaView = (TimeAreaView) params[0];
        mDaySwitch.setChecked(mTimeAreaView.isShowDay());
        mHourSwitch.setChecked(mTimeAreaView.isShowHour());
        mMinuteSwitch.setChecked(mTimeAreaView.isShowMinute());
        mSecondSwitch.setChecked(mTimeAreaView.isShowSecond());
    }

    @Override
    public void onCheckedChanged(CustomSwitch switchButton, boolean isChecked) {
        // Switches are matched by reference, so each of the four fields set in createView maps to
        // exactly one flag; any other switch is ignored.
        if(switchButton == mDaySwitch) {
            mTimeAreaView.setShowDay(isChecked);
        } else if(switchButton == mHourSwitch) {
            mTimeAreaView.setShowHour(isChecked);
        } else if (switchButton == mMinuteSwitch) {
            mTimeAreaView.setShowMinute(isChecked);
        } else if(switchButton == mSecondSwitch) {
            mTimeAreaView.setShowSecond(isChecked);
        }
    }
}
