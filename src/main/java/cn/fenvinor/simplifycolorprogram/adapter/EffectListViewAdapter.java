/*
 * Lists effect names with an optional marker icon and a single highlighted row. Each entry is a
 * map whose "name" value is shown as text. Rows whose index appears in mStarItems show the
 * img_select icon. The selection is kept in mSelecteIndex, set at construction or through
 * setmSelecteIndex, and drawn as a solid fill with white text.
 */
package cn.fenvinor.simplifycolorprogram.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.simplecolorprogram.R;

import java.util.List;
import java.util.Map;

/**
 * 静态文本
 */
public class EffectListViewAdapter extends BaseAdapter {
    Context mContext;
    List<Map<String, Object>> mEffectsList;
    /**
     * Row indexes that show the marker icon. A null or empty array shows none.
     */
    int[] mStarItems;
    /**
     * Stays 0 with the three-argument constructor, so the first row starts selected.
     */
    int mSelecteIndex;

    public EffectListViewAdapter(Context context, List<Map<String, Object>> effectsList, int[] starItems) {
        this.mContext = context;
        this.mEffectsList = effectsList;
        this.mStarItems = starItems;
    }

    public EffectListViewAdapter(Context context, List<Map<String, Object>> effectsList, int[] starItems, int selectIndex) {
        this.mContext = context;
        this.mEffectsList = effectsList;
        this.mStarItems = starItems;
        this.mSelecteIndex = selectIndex;
    }

    @Override
    public int getCount() {
        return mEffectsList.size();
    }

    @Override
    public Object getItem(int position) {
        return mEffectsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setmSelecteIndex(int position) {
        this.mSelecteIndex = position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).
                    inflate(R.layout.item_listview_select, null);
            holder.textView = (TextView) convertView.findViewById(R.id.tv_effect);
            holder.imageView = (ImageView) convertView.findViewById(R.id.img_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Map<String, Object> map = (Map<String, Object>) getItem(position);
        holder.textView.setText(map.get("name").toString());
        // Hidden first so that a recycled row which showed the icon is reset before the lookup
        // below.
        holder.imageView.setVisibility(View.GONE);
        if (mStarItems != null && mStarItems.length > 0) {
            // Linear scan that stops at the first match. For example, starItems {0, 3} makes rows
            // 0 and 3 show the icon.
            for (int i = 0; i < mStarItems.length; i++) {
                if (position == mStarItems[i]) {
                    holder.imageView.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
        // The other branch goes back to the selector drawable and dark text, so a recycled row
        // loses any earlier highlight.
        if (mSelecteIndex == position) {
            convertView.setBackgroundColor(Color.parseColor("#3399ff"));
            holder.textView.setTextColor(Color.parseColor("#ffffff"));
        } else {
            convertView.setBackgroundResource(R.drawable.listview_selector);
            holder.textView.setTextColor(Color.parseColor("#333333"));
        }

        return convertView;
    }

    class ViewHolder {
        TextView textView;
        ImageView imageView;
    }
}
