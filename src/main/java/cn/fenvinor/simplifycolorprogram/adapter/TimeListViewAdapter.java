/*
 * Lists time-format names and paints a row blue when it matches the row picked through setPosition
 * or the clock area's stored timeStyle; other rows are painted white. Rows are reused through a
 * ViewHolder kept in each view's tag, so a recycled row only gets its text and background set
 * again.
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
 * 时间格式ListView适配器 (the time-format twin of DayListViewAdapter and WeekListViewAdapter).
 * Row index is compared with clock.timeStyle.
 */
public class TimeListViewAdapter extends BaseAdapter {

    Context mContext;
    String[] times;
    /**
     * -1 means no explicit pick, so only the stored time style is highlighted.
     */
    int position = -1;
    ClockArea mClockArea;

    public TimeListViewAdapter(Context context, String[] times, ClockArea area) {
        this.mContext = context;
        this.times = times;
        mClockArea = area;
    }

    /**
     * Only stores the index; the caller has to refresh the list before the new highlight shows.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getCount() {
        return times.length;
    }

    @Override
    public Object getItem(int position) {
        return times[position];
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listview_day, null);
            viewHolder.ll_item_background = (LinearLayout) convertView.findViewById(R.id.ll_item_background);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_day);
            convertView.setTag(viewHolder);
        } else {
            // A recycled row carries its holder in the tag, so findViewById runs only once per
            // inflated row.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.tv.setText(times[position]);
        // Two rows can be blue at once: with timeStyle 0 and a pick of 2, rows 0 and 2 both match
        // until the stored style changes. The else branch must reset white, or a recycled blue row
        // would keep its colour.
        if (position == this.position || position == mClockArea.clock.timeStyle) {
            viewHolder.ll_item_background.setBackgroundColor(Color.parseColor("#3399FE"));
        } else {
            viewHolder.ll_item_background.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        return convertView;
    }

    class ViewHolder {
        LinearLayout ll_item_background;
        TextView tv;
    }
}
