/*
 * Shows four switches that turn the day, hour, minute and second units of a TimeAreaView on or
 * off. onEnter takes the view as its first argument and sets each switch from the view's current
 * flags, and each later toggle is written straight back to the view.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.ChildSettingPage;
import cn.fenvinor.view.CustomSwitch;

import com.galtedex.fullcolorprogram.view.widget.TimeAreaView;

/**
 * @类名或描述： 计时单元页面
 */

public class TimerUnitPage extends ChildSettingPage implements CustomSwitch.OnCheckedChangeListener {
    /**
     * Each switch maps to one unit flag on the area view.
     */
    private CustomSwitch daySwitch, hourSwitch, minuteSwitch, secondSwitch;
    private TimeAreaView timeAreaView;

    @Override
    public View createView(Context context, ViewGroup container) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_timer_unit_page, container, false);
        setContentView(view);

        daySwitch = (CustomSwitch) view.findViewById(R.id.day_switch);
        hourSwitch = (CustomSwitch) view.findViewById(R.id.hour_switch);
        minuteSwitch = (CustomSwitch) view.findViewById(R.id.minute_switch);
        secondSwitch = (CustomSwitch) view.findViewById(R.id.second_switch);

        daySwitch.setOnCheckedChangeListener(this);
        hourSwitch.setOnCheckedChangeListener(this);
        minuteSwitch.setOnCheckedChangeListener(this);
        secondSwitch.setOnCheckedChangeListener(this);
        return super.createView(context, container);
    }

    @Override
    public void onEnter(Object... args) {
        // The first argument must be a TimeAreaView; it is cast without a check, and
        // onCheckedChanged relies on it being set.
        timeAreaView = (TimeAreaView) args[0];
        daySwitch.setChecked(timeAreaView.isShowDay());
        hourSwitch.setChecked(timeAreaView.isShowHour());
        minuteSwitch.setChecked(timeAreaView.isShowMinute());
        secondSwitch.setChecked(timeAreaView.isShowSecond());
    }



    @Override
    public void onCheckedChanged(CustomSwitch customSwitch, boolean isChecked) {
        // An identity comparison picks which unit to change, because all four switches share this
        // one listener; a switch not among them is ignored.
        if (customSwitch == daySwitch) {
            timeAreaView.setShowDay(isChecked);
        } else if (customSwitch == hourSwitch) {
            timeAreaView.setShowHour(isChecked);
        } else if (customSwitch == minuteSwitch) {
            timeAreaView.setShowMinute(isChecked);
        } else if (customSwitch == secondSwitch) {
            timeAreaView.setShowSecond(isChecked);
        }
    }
}
