/*
 * Lets the user choose the weekdays on which a program plays, with one switch per day from Monday
 * to Sunday. onEnter takes the ProgramWorkSpace argument and copies the seven play flags of its
 * Program model into the switches. Each switch change writes its flag back to the model and then
 * notifies the optional listener. The workspace must therefore be set by onEnter before any switch
 * is toggled.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.ChildSettingPage;
import cn.fenvinor.view.CustomSwitch;

import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.view.widget.ProgramWorkSpace;

public class PlayByWeekPage extends ChildSettingPage implements CustomSwitch.OnCheckedChangeListener {

    //周一～周日
    private CustomSwitch mondaySwitch;
    private CustomSwitch tuesdaySwitch;
    private CustomSwitch wednesdaySwitch;
    private CustomSwitch thursdaySwitch;
    private CustomSwitch fridaySwitch;
    private CustomSwitch saturdaySwitch;
    private CustomSwitch sundaySwitch;

    /**
     * Source of the Program model, which is fetched again on every change instead of being cached.
     */
    private ProgramWorkSpace workSpace;
    /**
     * Optional. It is set through setListener and may stay null.
     */
    private OnPlayByWeekChangeListener listener;

    @Override
    public View createView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_play_by_week_page, parent, false);
        setContentView(view);
        mondaySwitch = (CustomSwitch) view.findViewById(R.id.week1_switch);
        mondaySwitch.setOnCheckedChangeListener(this);

        tuesdaySwitch = (CustomSwitch) view.findViewById(R.id.week2_switch);
        tuesdaySwitch.setOnCheckedChangeListener(this);

        wednesdaySwitch = (CustomSwitch) view.findViewById(R.id.week3_switch);
        wednesdaySwitch.setOnCheckedChangeListener(this);

        thursdaySwitch = (CustomSwitch) view.findViewById(R.id.week4_switch);
        thursdaySwitch.setOnCheckedChangeListener(this);

        fridaySwitch = (CustomSwitch) view.findViewById(R.id.week5_switch);
        fridaySwitch.setOnCheckedChangeListener(this);

        saturdaySwitch = (CustomSwitch) view.findViewById(R.id.week6_switch);
        saturdaySwitch.setOnCheckedChangeListener(this);

        sundaySwitch = (CustomSwitch) view.findViewById(R.id.week7_switch);
        sundaySwitch.setOnCheckedChangeListener(this);

        return super.createView(context, parent);
    }

    @Override
    public void onEnter(Object... args) {
        // The first argument must be a non-null ProgramWorkSpace.
        workSpace = (ProgramWorkSpace) args[0];
        Program program = workSpace.getModel();
        mondaySwitch.setChecked(program.playOnMonday);
        tuesdaySwitch.setChecked(program.playOnTuesday);
        wednesdaySwitch.setChecked(program.playOnWednesday);
        thursdaySwitch.setChecked(program.playOnThursday);
        fridaySwitch.setChecked(program.playOnFriday);
        saturdaySwitch.setChecked(program.playOnSaturday);
        sundaySwitch.setChecked(program.playOnSunday);
    }

    @Override
    public void onCheckedChanged(CustomSwitch toggle, boolean isChecked) {
        // Compares the toggle against each day's switch in turn. The final else catches Sunday and
        // any switch not matched above.
        if (toggle.equals(mondaySwitch)) {
            ((Program) workSpace.getModel()).playOnMonday = isChecked;
        } else if (toggle.equals(tuesdaySwitch)) {
            ((Program) workSpace.getModel()).playOnTuesday = isChecked;
        } else if (toggle.equals(wednesdaySwitch)) {
            ((Program) workSpace.getModel()).playOnWednesday = isChecked;
        } else if (toggle.equals(thursdaySwitch)) {
            ((Program) workSpace.getModel()).playOnThursday = isChecked;
        } else if (toggle.equals(fridaySwitch)) {
            ((Program) workSpace.getModel()).playOnFriday = isChecked;
        } else if (toggle.equals(saturdaySwitch)) {
            ((Program) workSpace.getModel()).playOnSaturday = isChecked;
        } else {
            ((Program) workSpace.getModel()).playOnSunday = isChecked;
        }

        // The listener runs after the model is updated, so it sees the new flag.
        if (listener != null) {
            listener.onPlayByWeekChange();
        }
    }

    /**
     * 周选择改变监听器
     */
    public interface OnPlayByWeekChangeListener {
        /**
         * Called once per switch change, after the day's flag has been written.
         */
        void onPlayByWeekChange();
    }

    /**
     * 设置监听器
     */
    public void setListener(OnPlayByWeekChangeListener listener) {
        // Passing null stops notifications.
        this.listener = listener;
    }
}
