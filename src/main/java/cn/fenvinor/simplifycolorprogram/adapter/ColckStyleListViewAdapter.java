/*
 * Lists clock style names and highlights rows from two sources: the row last picked through
 * setPosition, and the style index stored in the clock area's clock.clockStyle. Each entry is a
 * map whose "name" value is shown as text. getView reads the clock area for every row that is not
 * the picked one, so the adapter needs the clock area supplied by the three-argument constructor.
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
public class ColckStyleListViewAdapter extends BaseAdapter {

    Context mContext;
    /**
     * -1 means nothing has been picked, so no row matches it until setPosition is called.
     */
    int position = -1;
    List<Map<String, Object>> colckStyleList;
    ClockArea mClockArea;

    public ColckStyleListViewAdapter(Context context, List<Map<String, Object>> effectsList) {
        this.mContext = context;
        this.colckStyleList = effectsList;
    }

    public ColckStyleListViewAdapter(Context context, List<Map<String, Object>> effectsList, ClockArea area) {
        this.mContext = context;
        this.colckStyleList = effectsList;
        this.mClockArea = area;
    }

    /**
     * Stores the picked row only. The list redraws after notifyDataSetChanged.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getCount() {
        return colckStyleList.size();
    }

    @Override
    public Object getItem(int position) {
        return colckStyleList.get(position);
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
                    inflate(R.layout.item_listview_coclk_style, null);
            viewHolder.ll_item_background = (LinearLayout) convertView.findViewById(R.id.ll_item_background);
            viewHolder.tv = (TextView) convertView.findViewById(R.id.tv_colck_style);
            convertView.setTag(viewHolder);
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = (Map<String, Object>)getItem(position);
        viewHolder.tv.setText(map.get("name").toString());
        // The picked row and the saved clockStyle row are both highlighted, so two rows show the
        // highlight when the two indexes differ.
        if (position == this.position) {
            viewHolder.ll_item_background.setBackgroundColor(Color.parseColor("#3399FE"));
        } else if (position == mClockArea.clock.clockStyle) {
            viewHolder.ll_item_background.setBackgroundColor(Color.parseColor("#3399FE"));
        }else {
            // Recycled rows are reset to the plain background so an old highlight does not carry
            // over.
            viewHolder.ll_item_background.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
        return convertView;
    }

    class ViewHolder {
        LinearLayout ll_item_background;
        TextView tv;
    }
}
