/*
 * Shows one row per map of the area-style list, with each map's "name" value as the row text and
 * the select image hidden. Rows are reused by the list view, so each call only rewrites the text.
 */
package cn.fenvinor.simplifycolorprogram.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fenvinor.simplecolorprogram.R;

import java.util.List;
import java.util.Map;

/**
 * 区域样式ListView适配器: one row per area style, each item map holding "name" and "value".
 */
public class AreaStyleListViewAdapter extends BaseAdapter {

    Context mContext;
    List<Map<String, Object>> mAreaList;

    public AreaStyleListViewAdapter(Context context, List<Map<String, Object>> areaList) {
        this.mContext = context;
        this.mAreaList = areaList;
    }

    @Override
    public int getCount() {
        // Throws a NullPointerException when the adapter was built with a null list.
        return mAreaList.size();
    }

    @Override
    public Object getItem(int position) {
        return mAreaList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated without a parent. The select image is hidden only when the row
            // is created; recycled rows keep that visibility.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_listview_select, null);
            convertView.findViewById(R.id.img_select).setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.tv_effect)).setText(mAreaList.get(position).get("name").toString());
        return convertView;
    }
}
