/*
 * Lists every BorderEffect constant as a text row for a ListView-style widget, highlighting the
 * row whose effect equals the one currently held by the BorderLayout given to the constructor. The
 * highlight is read from that layout on each getView, so the list only has to be redrawn to follow
 * a change.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

import com.galtedex.fullcolorprogram.constant.BorderEffect;
import com.galtedex.fullcolorprogram.view.widget.BorderLayout;

public class BorderEffectAdapter extends BaseAdapter {
	
	private Context context;
	private BorderEffect[] effects;
	private BorderLayout borderLayout;
	
	public BorderEffectAdapter(Context context,BorderLayout lay) {
		this.context = context;
		borderLayout = lay;
		// values() keeps declaration order, so a row's position equals its constant's ordinal.
		effects = BorderEffect.values();
	}
	
	@Override
	public int getCount() {
		if (effects == null) {
			return 0;
		} else {
			return effects.length;
		}
	}

	@Override
	public Object getItem(int position) {
		return getEffect(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView nameView = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_simple, null);
			nameView = (TextView) convertView.findViewById(R.id.textView);
			// The TextView is stored as the row's tag so recycled rows skip the lookup.
			convertView.setTag(nameView);
		} else {
			nameView = (TextView) convertView.getTag();
		}
		
		BorderEffect effect = getEffect(position);
		if (effect != null) {
			nameView.setText(effect.getLabelRes());
		}
		// Identity comparison suffices because each enum constant is a single instance.
		if (borderLayout.getBorderEffect() == effect) {
			convertView.setBackgroundResource(R.color.listview_focused);
		} else {
			convertView.setBackgroundResource(R.drawable.listview_selector);
		}
		return convertView;
	}

	public BorderEffect getEffect(int position ) {
		if (effects == null) {
			return null;
		} else {
			// Position is not range-checked; anything outside 0 to length - 1 throws.
			return effects[position];
		}
	}
}
