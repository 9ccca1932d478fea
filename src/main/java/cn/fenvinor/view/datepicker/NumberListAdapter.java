/*
 * Supplies an endless list of centred text rows that cycle through the integers from mStart to
 * mEnd, for a scrolling number picker. getCount reports Integer.MAX_VALUE so scrolling never
 * reaches an end, and getItem wraps each position back into the range. setData must run first with
 * end not below start, since an empty count would divide by zero.
 */
package cn.fenvinor.view.datepicker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class NumberListAdapter extends BaseAdapter{

    private Context mContext;

    private int mStart;
    private int mEnd;

    private int mItemHeight;

    public NumberListAdapter(Context context) {
        mContext = context;
    }

    public void setData(int start, int end) {
        mStart = start;
        mEnd = end;
    }

    public void setItemHeight(int height) {
        mItemHeight = height;
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public Integer getItem(int position) {
        int listCount = mEnd - mStart + 1;
        // Wraps the position, e.g. start 1, end 12 gives a count of 12, so position 13 maps to
        // index 1 and value 2.
        int index = position % (listCount);
        return mStart + index;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = new TextView(mContext);
        textView.setGravity(Gravity.CENTER);
        textView.setMinimumHeight(mItemHeight);
        textView.setTextColor(0xff333333);
        textView.setTextSize(16f);
        int value = getItem(position);
        if (value >= mStart && value <= mEnd) {
            // Pads to two digits, so 5 shows as "05".
            textView.setText(String.format("%02d", value));
        } else {
            textView.setText("");
        }
        return textView;
    }
}
