/*
 * Supplies an endless list of two-digit number rows: getCount claims Integer.MAX_VALUE rows, and
 * getValueAt wraps any position into [minValue, maxValue] by modulo. setRange and setItemHeight
 * should be called before the list draws rows, since getView reads both each time.
 */
package cn.fenvinor.view.datepicker;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 循环数字列表适配器
 */
public class WheelNumberAdapter extends BaseAdapter {

    private Context context;
    private int itemHeight;
    /**
     * Inclusive range bounds; both stay 0 until setRange, which makes every row 0.
     */
    private int minValue;
    private int maxValue;

    public WheelNumberAdapter(Context context) {
        this.context = context;
    }

    /**
     * Visible rows redraw only after notifyDataSetChanged, as DatePickerView calls after changing
     * the day range.
     */
    public void setRange(int min, int max) {
        minValue = min;
        maxValue = max;
    }

    public void setItemHeight(int height) {
        itemHeight = height;
    }

    /**
     * 获取指定索引对应的数值
     */
    public Integer getValueAt(int position) {
        // Wraps by the range size: for 1..12, position 13 gives 1 + 13 % 12 = 2; for 0..59,
        // position 61 gives 1.
        return minValue + (position % (maxValue - minValue + 1));
    }

    @Override
    public Object getItem(int position) {
        return getValueAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        //返回一个非常大的常数来实现无限循环
        return Integer.MAX_VALUE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new TextView is built on every call: centred, at least itemHeight tall, with 16 sp
        // dark grey text.
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setMinimumHeight(itemHeight);
        textView.setTextColor(0xFF333333);
        textView.setTextSize(16);
        int value = getValueAt(position);
        if (value < minValue || value > maxValue) {
            //数据不合法时，挖空对应行
            textView.setText("");
        } else {
            String format =
                    String.format("%02d", getValueAt(position));
            textView.setText(format);
        }
        return textView;
    }

}
