/*
 * Lists time zones as two-line rows, built from maps that hold "name" and "subname" values. A row
 * is highlighted when setPosition picked it, or when a clock area is present and the row's index
 * equals clock.clockTimeZone.timeZoneId. Because getView checks mClockArea for null, the
 * two-argument constructor works and highlights only the picked row.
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

import java.util.List;
import java.util.Map;

/**
 * 时钟和日期ListView适配器
 *
 */
public class TimeZoomListViewAdapter extends BaseAdapter {

    Context mContext;
    List<Map<String, Object>> timeZoomList;
    ClockArea mClockArea;
    /**
     * -1 means no row has been picked yet.
     */
    int position = -1;

    public TimeZoomListViewAdapter(Context context, List<Map<String, Object>> effectsList) {
        this.mContext = context;
        this.timeZoomList = effectsList;
    }

    /**
     * With a clock area, its stored time zone row is highlighted too.
     */
    public TimeZoomListViewAdapter(Context context, List<Map<String, Object>> effectList, ClockArea area) {
        this.mContext = context;
        this.timeZoomList = effectList;
        this.mClockArea = area;
    }

    /**
     * Stores the picked row only. Call notifyDataSetChanged for the highlight to move.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getCount() {
        return timeZoomList.size();
    }

    @Override
    public Object getItem(int position) {
        return timeZoomList.get(position);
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
                    inflate(R.layout.item_listview_time_zone, null);
            viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.ll_item_background);
            viewHolder.toptext = (TextView) convertView.findViewById(R.id.tv_top);
            viewHolder.bottext = (TextView) convertView.findViewById(R.id.tv_bot);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each map needs non-null "name" and "subname" values, or the toString calls below throw.
        Map<String, Object> map = (Map<String, Object>) getItem(position);
        viewHolder.toptext.setText(map.get("name").toString());
        viewHolder.bottext.setText(map.get("subname").toString());
        if (position == this.position) {
            viewHolder.linearLayout.setBackgroundColor(Color.parseColor("#3399FE"));
        } else if (mClockArea != null && position == mClockArea.clock.clockTimeZone.timeZoneId) {
            viewHolder.linearLayout.setBackgroundColor(Color.parseColor("#3399FE"));
        }else {
            // The plain background is set explicitly so a recycled row drops an earlier highlight.
            viewHolder.linearLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        return convertView;
    }

    class ViewHolder {
        LinearLayout linearLayout;
        TextView toptext, bottext;
    }
}
