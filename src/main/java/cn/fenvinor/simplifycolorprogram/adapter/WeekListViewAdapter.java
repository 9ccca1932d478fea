/*
 * Lists week-day formats from a string array. It highlights the row picked through setPosition and
 * the row at the clock area's clock.weekStyle index. Row text comes straight from weeks[position].
 * getItem and getItemId return null and 0 instead of values for each row.
 */
package cn.fenvinor.simplifycolorprogram.adapter;

import android.content.Context;
import android.graphics.Color;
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
public class WeekListViewAdapter extends BaseAdapter {

    Context mContext;
    String[] weeks;
    /**
     * -1 means nothing has been picked, so at first only the saved weekStyle row is highlighted.
     */
    int position = -1;
    ClockArea mClockArea;

    /**
     * Leaves mClockArea null, yet getView reads it for every row that is not the picked one.
     */
    public WeekListViewAdapter(Context context, String[] days) {
        this.mContext = context;
        this.weeks = days;
    }

    public WeekListViewAdapter(Context context, String[] days, ClockArea clockArea) {
        this.mContext = context;
        this.weeks = days;
        mClockArea = clockArea;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getCount() {
        return weeks.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).
                    inflate(R.layout.item_listview_week, null);
            viewHolder.ll_item_background = (LinearLayout) convertView.findViewById(R.id.ll_item_background);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_week);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The text is read from the array by position, because getItem does not return the row's
        // value.
        viewHolder.tv.setText(weeks[position]);
        if (position == this.position) {
            viewHolder.ll_item_background.setBackgroundColor(Color.parseColor("#3399FE"));
        }else if (position == mClockArea.clock.weekStyle) {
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
