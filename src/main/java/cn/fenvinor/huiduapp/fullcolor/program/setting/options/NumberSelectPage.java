/*
 * Lets the user pick one integer from an inclusive range shown as a list, and returns the chosen
 * number as the page result. onEnter takes min, max and current as three Integers, clamps current
 * into the range, installs a fresh adapter and scrolls to the current row. The adapter derives
 * every row from minValue plus position and highlights the current row.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.options;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.setting.ChildSettingPage;

public class NumberSelectPage extends ChildSettingPage implements
        AdapterView.OnItemClickListener, View.OnTouchListener {
    private Context mContext;
    private ListView mListView;

    private int minValue;
    private int maxValue;
    private int currentValue;

    @Override
    public View createView(Context context, ViewGroup container) {
        mContext = context;
        View v = LayoutInflater.from(context).inflate(
                R.layout.view_clock_font_interval, null);
        setContentView(v);

        mListView = (ListView) v.findViewById(R.id.font_interval_listview);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        return super.createView(context, container);
    }

    @Override
    public void onEnter(Object... params) {
        // With any other argument count, the values from the previous entry are kept. On first
        // entry all three fields are 0, which gives a one-row list showing 0.
        if (params != null && params.length == 3) {
            minValue = (Integer) params[0];
            maxValue = (Integer) params[1];
            currentValue = (Integer) params[2];
        }

        // Clamp example: min 1, max 10 and current 15 give 10, and the list scrolls to row 9.
        if (currentValue > maxValue)
            currentValue = maxValue;
        else if (currentValue < minValue)
            currentValue = minValue;

        mListView.setAdapter(new FontAdapter());
        mListView.setOnItemClickListener(this);
        mListView.setOnTouchListener(this);
        mListView.setSelection(currentValue - minValue);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Converts the row back to its value: min 1 and row 3 return 4.
        setResultArgs(minValue + position);
        pop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes multi-pointer touches, so two-finger gestures do nothing to the
        // list.
        return event.getPointerCount() >= 2;
    }

    class FontAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The range is inclusive: 1 to 10 gives 10 rows.
            return maxValue - minValue + 1;
        }

        @Override
        public String getItem(int position) {
            return String.valueOf(minValue + position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_simple_center, null);
                textView = (TextView) convertView.findViewById(R.id.textView);
                // The TextView is cached in the tag, so recycled rows skip findViewById.
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }

            // Only the row for currentValue gets the focused color. Every other row gets the
            // normal selector, which has to be set again because rows are recycled.
            if (currentValue - minValue == position)
                convertView.setBackgroundResource(R.color.listview_focused);
            else
                convertView
                        .setBackgroundResource(R.drawable.listview_selector);

            String str = getItem(position);
            if (str != null)
                textView.setText(str);
            return convertView;
        }
    }
}
