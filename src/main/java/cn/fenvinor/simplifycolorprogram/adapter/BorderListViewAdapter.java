package cn.fenvinor.simplifycolorprogram.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
 * Lists border styles as scaled preview bitmaps with a size label, and highlights one selected
 * row. Each entry is a map whose "value" is a Bitmap and whose "height" is an Integer. getView
 * rescales the bitmap to a 64 dp wide thumbnail whose height is one third of the stored height in
 * dp, and labels the row with height / 6. The caller moves the highlight with setmSelecteIndex or
 * swaps the data with setmBorderStyleList, and neither setter refreshes the list.
 */
public class BorderListViewAdapter extends BaseAdapter {
    Context mContext;
    List<Map<String, Object>> mBorderStyleList;
    /**
     * Pixels per dp, used to turn the thumbnail size into pixels.
     */
    private float mScreenScale;
    /**
     * The highlighted row. It stays 0 with the two-argument constructor, so the first row starts
     * highlighted.
     */
    int mSelecteIndex;

    public BorderListViewAdapter(Context context, List<Map<String, Object>> mBorderStyleList) {
        this.mContext = context;
        this.mBorderStyleList = mBorderStyleList;
        mScreenScale = context.getResources().getDisplayMetrics().density;
    }

    public BorderListViewAdapter(Context context, List<Map<String, Object>> mBorderStyleList, int selectedIndex) {
        this.mContext = context;
        this.mBorderStyleList = mBorderStyleList;
        mScreenScale = context.getResources().getDisplayMetrics().density;
        mSelecteIndex = selectedIndex;
    }

    public void setmSelecteIndex(int position) {
        this.mSelecteIndex = position;
    }

    @Override
    public int getCount() {
        return mBorderStyleList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBorderStyleList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).
                    inflate(R.layout.item_listview_borderstyle, null);
            holder.img = (ImageView) convertView.findViewById(R.id.img_border);
            holder.txt = (TextView) convertView.findViewById(R.id.txt_border);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        Map<String, Object> mapArea = (Map<String, Object>) getItem(position);
        // The entry must have "filename" and "path" keys, because calling toString on a missing
        // value throws NullPointerException.
        mapArea.get("filename").toString();
        mapArea.get("path").toString();
        Bitmap bmpBorder = (Bitmap) mapArea.get("value");
        int height = (Integer) mapArea.get("height");
        // Example with density 2.0 and height 20: the width is 64*2+0.5, cut to 128 px. The height
        // is 20/3 = 6 by integer division, then 6*2+0.5, cut to 12 px. The label shows 20/6 = 3.
        bmpBorder = Bitmap.createScaledBitmap(bmpBorder, (int) (64 * mScreenScale + 0.5),
                (int) (height / 3 * mScreenScale + 0.5), true);
        holder.txt.setText(String.valueOf(height / 6));
        holder.img.setImageBitmap(bmpBorder);
        // Both branches set the background and text color, because a recycled row keeps whatever
        // styling it was last given.
        if (mSelecteIndex == position) {
            convertView.setBackgroundColor(Color.parseColor("#3399ff"));
            holder.txt.setTextColor(Color.parseColor("#ffffff"));
        } else {
            convertView.setBackgroundResource(R.drawable.listview_selector);
            holder.txt.setTextColor(Color.parseColor("#333333"));
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView img;
        TextView txt;
    }

    /**
     * Replaces the data without notifying the list, so call notifyDataSetChanged afterward.
     */
    public void setmBorderStyleList(List<Map<String, Object>> mBorderStyleList) {
        this.mBorderStyleList = mBorderStyleList;
    }
}
