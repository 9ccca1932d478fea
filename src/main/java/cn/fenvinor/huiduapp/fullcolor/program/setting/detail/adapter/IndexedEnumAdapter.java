/*
 * Lists every SpeedLevel constant as a numbered row for a ListView-style widget and highlights the
 * one given to setSelected. The selection lives only in this adapter: setSelected stores it,
 * getView compares each row against it, and getSelected hands it back to the caller.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

import com.galtedex.fullcolorprogram.constant.SpeedLevel;

public class IndexedEnumAdapter extends BaseAdapter {

	SpeedLevel[] values;
	/**
	 * Null until setSelected is called, in which case no row is highlighted.
	 */
	private SpeedLevel selectedValue;
	Context context;

	public IndexedEnumAdapter(Context ctx) {
		values = SpeedLevel.values();
		this.context = ctx;
	}

	@Override
	public int getCount() {
		if (values == null) {
			return 0;
		} else {
			return values.length;
		}
	}

	@Override
	public Object getItem(int position) {
		return getValue(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_simple, null);
			textView = (TextView) convertView.findViewById(R.id.textView);
			// The TextView is cached as the row's tag so recycled rows skip the lookup.
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}
		SpeedLevel value = getValue(position);
		// The label is the ordinal plus one, e.g. ordinal 0 shows "1" and ordinal 2 shows "3"; the
		// constant's name is never shown.
		textView.setText(String.valueOf(value.ordinal() + 1));
		if (value == selectedValue) {
			convertView.setBackgroundResource(R.color.listview_focused);
		} else {
			convertView.setBackgroundResource(R.drawable.listview_selector);
		}
		return convertView;
	}

	public SpeedLevel getValue(int position) {
		if (values == null) {
			return null;
		} else {
			// Positions follow declaration order from values(); an out-of-range position throws.
			return values[position];
		}
	}

	public SpeedLevel getSelected() {
		return selectedValue;
	}

	public void setSelected(SpeedLevel value) {
		this.selectedValue = value;
	}

}
