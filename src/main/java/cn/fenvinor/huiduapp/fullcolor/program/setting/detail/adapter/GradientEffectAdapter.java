/*
 * Shows the TextScrollEffect constants passed to the constructor as rows with a label and an icon
 * for a ListView-style widget. setSelectedEffect stores the constant to highlight, and getView
 * marks the matching row by identity while resetting all others. Only the row at position 0 shows
 * its icon, whichever effect it holds.
 */
package cn.fenvinor.huiduapp.fullcolor.program.setting.detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

import com.galtedex.fullcolorprogram.constant.TextScrollEffect;

public class GradientEffectAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Stays null until setSelectedEffect is called, leaving every row unhighlighted.
	 */
	private TextScrollEffect selectedEffect ;
	TextScrollEffect[] effects;
	
	public GradientEffectAdapter(Context context,TextScrollEffect[]list) {
		this.effects = list;
		this.context = context;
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
		EffectViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_effect, null);
			holder = new EffectViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.textView);
			holder.iconView = (ImageView) convertView.findViewById(R.id.imageView);
			// Child views are cached in the row's tag so a recycled row reuses them.
			convertView.setTag(holder);
		} else {
			holder = (EffectViewHolder) convertView.getTag();
		}
		TextScrollEffect effect = getEffect(position);
		// Unlike getEffect, this line has no null path, so getView needs a non-null array and
		// non-null entries.
		holder.nameView.setText(effect.getLabelRes());
		if (selectedEffect == effect) {
			convertView
					.setBackgroundResource(R.color.listview_focused);
		} else {
			convertView
					.setBackgroundResource(R.drawable.listview_selector);
		}
		// Visibility is set on every bind, so a recycled first row cannot leave its icon on a
		// later one.
		if (position == 0) {
			holder.iconView.setVisibility(View.VISIBLE);
		} else {
			holder.iconView.setVisibility(View.GONE);
		}
		return convertView;
	}

	public TextScrollEffect getEffect(int position) {
		if (effects == null) {
			return null;
		} else {
			// An out-of-range position throws instead of returning null.
			return effects[position];
		}
	}

	/**
	 * Only the stored value changes; the caller must redraw the list for the highlight to move.
	 */
	public void setSelectedEffect(TextScrollEffect effect) {
		this.selectedEffect = effect;
	}

	class EffectViewHolder {
		TextView nameView;
		ImageView iconView;
	}
}
