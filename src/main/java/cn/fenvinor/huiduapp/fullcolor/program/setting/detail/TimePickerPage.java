/*
 * Hosts a TimePickerView that edits an hours, minutes and seconds value. onEnter loads the time
 * from an HH:mm:ss string argument, or the current clock time when no argument is given. Every
 * change in the picker is then reported to the registered listener as a zero-padded HH:mm:ss
 * string.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.detail;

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

public class TimePickerPage extends ChildSettingPage implements ThreeListView.OnDataChangeListener {
    private TimePickerView timePicker;
    private OnTimeChangeListener listener;

    @Override
    public View createView(Context context, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_time_picker_page, parent, false);
        setContentView(view);

        timePicker = (TimePickerView) view.findViewById(R.id.time_picker);
        timePicker.setOnDataChangeListener(this);
        return super.createView(context, parent);
    }

    @Override
    public void onEnter(Object... args) {
        if (null != args && args.length > 0) {
            setTime((String)args[0]);
        } else {
            setTime(new SimpleDateFormat("HH:mm:ss").format(new Date()));
        }
    }

    public void setOnTimeChangeListener(OnTimeChangeListener l) {
        listener = l;
    }

    @Override
    public void onDataChanged() {
        // Without a registered listener, changes stay in the picker only.
        if(null!=listener){
            listener.onTimeChanged(getTime());
        }
    }

    /**
     * A string that does not split into exactly three integer parts, such as 12:30 or a null
     * argument, resets the picker to 00:00:00, and the parse failure is printed.
     */
    private void setTime(String hms){
        try{
            String[] arr=hms.split(":");
            if(arr.length==3){
                int h=Integer.valueOf(arr[0]);
                int m=Integer.valueOf(arr[1]);
                int s=Integer.valueOf(arr[2]);
                timePicker.setTime(h,m,s);
                return;
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        timePicker.setTime(0,0,0);
    }

    private String getTime(){
        int h=timePicker.getHour();
        int m=timePicker.getMinute();
        int s=timePicker.getSecond();
        // Pads each field to two digits, so 9, 5 and 0 become 09:05:00.
        return String.format("%02d:%02d:%02d",h,m,s);
    }

    public interface OnTimeChangeListener {
        void onTimeChanged(String time);
    }
}
