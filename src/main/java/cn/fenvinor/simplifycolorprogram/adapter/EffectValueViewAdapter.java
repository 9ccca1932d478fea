/*
 * Shows a list of integer values as text, one per row, in the same item_listview_select layout
 * that EffectListViewAdapter uses. Rows whose index is in mStarItems show the img_select marker.
 * The row at mSelecteIndex gets a solid fill and white text. The selection comes from the
 * constructor or setmSelecteIndex, and the list must be refreshed by its owner.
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

/**
 * 亮度与速度调整Adapter
 */

public class EffectValueViewAdapter extends BaseAdapter {
    Context mContext;
    List<Integer> effectValueList;
    /**
     * Stays 0 with the three-argument constructor.
     */
    int mSelecteIndex;
    /**
     * Row indexes that get the marker. A null or empty array means no row shows it.
     */
    int[] mStarItems;

    public EffectValueViewAdapter(Context mContext, List<Integer> list, int[] starItems) {
        this.mContext = mContext;
        this.effectValueList = list;
        this.mStarItems = starItems;
    }

    public EffectValueViewAdapter(Context mContext, List<Integer> list, int[] starItems, int selectedIndex) {
        this.mContext = mContext;
        this.effectValueList = list;
        this.mStarItems = starItems;
        this.mSelecteIndex = selectedIndex;
    }

    public void setmSelecteIndex(int position) {
        this.mSelecteIndex = position;
    }

    @Override
    public int getCount() {
        return effectValueList.size();
    }

    @Override
    public Object getItem(int position) {
        return effectValueList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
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
        Integer value = effectValueList.get(position);
        // Unboxing a null entry throws here, so the list must not contain nulls. A value of 8 is
        // shown as "8".
        holder.textView.setText(String.valueOf(value.intValue()));
        // Reset before the lookup so a recycled row does not keep a marker that was shown for
        // another position.
        holder.imageView.setVisibility(View.GONE);
        if (mStarItems != null && mStarItems.length > 0) {
            // For example, starItems {2} with position 2 makes the icon visible, and the loop
            // breaks on that match.
            for (int i = 0; i < mStarItems.length; i++) {
                if (position == mStarItems[i]) {
                    holder.imageView.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }
        // Styling is set in both branches because rows are recycled between positions.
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
