/*
 * Shows a scrolling list of consecutive integers from a minimum to a maximum so the user can pick
 * one clock font interval value. onEnter takes the range and the current value, clamps the value
 * into the range, installs an adapter whose row position is the value minus the minimum, and
 * scrolls to the current row. Tapping a row returns position plus minimum as the result and closes
 * the page, while the adapter highlights the row of the current value.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.detail;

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

/**
 * 时钟字号间隔
 */
public class ClockFontIntervalPage extends ChildSettingPage implements View.OnTouchListener, AdapterView.OnItemClickListener {


    private ListView listView;
    private int min;
    private int max;
    /**
     * Current value. onEnter keeps it within [min, max], so selected - min is always a valid row
     * position.
     */
    private int selected;
    private Context context;

    @Override
    public View createView(Context context, ViewGroup parent) {
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.view_clock_font_interval, null);
        setContentView(view);
        listView = (ListView) view.findViewById(R.id.font_interval_listview);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        return super.createView(context, parent);
    }

    @Override
    public void onEnter(Object... args) {
        // Only a three-element argument array replaces the range and the value. Otherwise the
        // previous fields, initially zero, stay in use.
        if (args != null && args.length == 3) {
            min = (Integer) args[0];
            max = (Integer) args[1];
            selected = (Integer) args[2];
        }

        // Clamping example: with min 1 and max 10, a selected value of 12 becomes 10, which is row
        // 9.
        if (selected > max) {
            selected = max;
        } else if (selected < min) {
            selected = min;
        }

        listView.setAdapter(new IntervalAdapter());
        listView.setOnItemClickListener(this);
        listView.setOnTouchListener(this);
        listView.setSelection(selected - min);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Turns the row back into a value: with min 5, row 3 returns 8.
        setResultArgs(position + min);
        pop();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for two or more pointers consumes multi-finger touches, so the list
        // ignores them. Single-finger events still reach the list.
        return event.getPointerCount() >= 2;
    }


    class IntervalAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The range is inclusive: min 1 and max 10 give 10 rows, and equal bounds give one
            // row.
            return max - min + 1;
        }

        @Override
        public Object getItem(int position) {
            return labelAt(position);
        }

        public String labelAt(int position) {
            return String.valueOf(min + position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            TextView textView = null;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_simple_center, null);
                textView = (TextView) view.findViewById(R.id.textView);
                view.setTag(textView);
            } else {
                textView = (TextView) view.getTag();
            }

            // Views are recycled, so every row not matching the current value must be reset to the
            // normal selector background.
            if (selected - min == position) {
                view.setBackgroundResource(R.color.listview_focused);
            } else {
                view.setBackgroundResource(R.drawable.listview_selector);
            }

            String time = labelAt(position);
            if (time != null) {
                textView.setText(time);
            }
            return view;
        }
    }
}
