/*
 * Lists date formats from a string array. It highlights the row picked through setPosition and the
 * row at the clock area's clock.dateStyle index. Row text is days[position]. Every getView logs
 * the array length, and logs a warning when the row's text view was not found in the inflated
 * layout.
 */
package cn.fenvinor.simplifycolorprogram.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvinor.simplecolorprogram.R;
import cn.fenvinor.simplecolorprogram.edit.ClockArea;

/**
 * 时钟和日期ListView适配器
 *
 */
public class DayListViewAdapter extends BaseAdapter {

    Context mContext;
    String[] days;
    /**
     * -1 means no row has been picked, so only the saved dateStyle row is highlighted until
     * setPosition is called.
     */
    int position = -1;
    ClockArea mClockArea;

    public DayListViewAdapter(Context context, String[] days) {
        this.mContext = context;
        this.days = days;
    }

    public DayListViewAdapter(Context context, String[] days, ClockArea area) {
        this.mContext = context;
        this.days = days;
        mClockArea = area;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getCount() {
        return days.length;
    }

    @Override
    public Object getItem(int position) {
        return days[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).
                    inflate(R.layout.item_listview_day, null);
            viewHolder.ll_item_background = (LinearLayout) convertView.findViewById(R.id.ll_item_background);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_day);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Log.e("TP", "days的长度" + days.length);
        // This only logs, and the setText below still runs on the same view.
        if (viewHolder.tv == null) {
        	Log.e("TP", "iewHolder.tv控件为空");
        }
        viewHolder.tv.setText(days[position]);
        if (position == this.position) {
            viewHolder.ll_item_background.setBackgroundColor(Color.parseColor("#3399FE"));
        }else if (position == mClockArea.clock.dateStyle) {
            viewHolder.ll_item_background.setBackgroundColor(Color.parseColor("#3399FE"));
        }else {
            viewHolder.ll_item_background.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        return convertView;
    }

    class ViewHolder {
        LinearLayout ll_item_background;
        TextView tv;
    }
}
