/*
 * Binds a list of card configuration records to device list rows, one row per record. setData
 * fills the adapter's own list with the caller's elements, and getView reuses each row's
 * ViewHolder through the view tag. getView then fills the model label, name, size, connection
 * icons and a color-coded model badge. The model label falls back from the stored model name to a
 * lookup by card type and model id. The connection icons depend on the online flag and on whether
 * the IP is 0.0.0.0.
 */
package cn.fenvinor.huiduapp.common;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.util.MyCardFragmentHelper;

import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.common.util.EnumHelper;
import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;

import java.util.ArrayList;
import java.util.List;

/**
 * 大屏幕Adapter
 */
public class CardListAdapter extends BaseAdapter {
	private Context mContext;
	private List<CardConfig> list;

	public CardListAdapter(Context context) {
		this.mContext = context;
		list = new ArrayList<CardConfig>();
	}

	/**
	 * Clears before adding, so each call replaces all rows instead of appending; the caller's list
	 * object itself is not kept.
	 */
	public void setData(List<CardConfig> list) {
		this.list.clear();
		this.list.addAll(list);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are the positions, so they change whenever setData replaces or reorders the
		// rows.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run once per inflated row.
		if (convertView != null) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.device_list_item, null);
			holder.model = (TextView) convertView.findViewById(R.id.txt_type);
			holder.webCloud = (ImageView) convertView.findViewById(R.id.device_list_item_web_cloud);
			holder.name = (TextView) convertView.findViewById(R.id.txt_name);
			holder.switchState = (ImageView) convertView.findViewById(R.id.switchState);
			holder.runState = (ImageView) convertView.findViewById(R.id.img_state);
			holder.mwidth = (TextView) convertView.findViewById(R.id.txt_width);
			holder.mheight = (TextView) convertView.findViewById(R.id.txt_height);
			holder.logintime = (TextView) convertView.findViewById(R.id.SatarTxtTime);
			holder.quancai_model_textview = (TextView) convertView.findViewById(R.id.quancai_model_textview);
			convertView.setTag(holder);
		}
		// Rows are recycled, so each branch below sets visibility again for the views that some
		// record changes; the web cloud icon is hidden for all rows.
		holder.webCloud.setVisibility(View.GONE);
		CardConfig dev = (CardConfig) getItem(position);
		/**
		 * 卡型号
		 */
		holder.model.setText("HD-?");
		CardType cardType;
		// An empty or missing model name falls through to a lookup of the card model by card type
		// and model id; when that lookup yields no name, the label stays HD-?.
		if (dev != null && dev.getModelName() != null && dev.getModelName().length() > 0) {
			holder.model.setText(dev.getModelName());
		} else {
			int modelId = dev.getModelId();
			cardType = EnumHelper.valueOf(CardType.class, dev.getCardType());
			CardModel model = CardModel.get(cardType, modelId);
			String s = (model == null || model.getName() == null || model.getName().length() <= 0) ? "HD-?"
					: model.getName();
			holder.model.setText(s);
		}
		/**
		 * 名字
		 */
		holder.name.setText(dev.getCardName());
		/**
		 * 全彩 单双
		 */
		cardType = EnumHelper.valueOf(CardType.class, dev.getCardType());
		// Comparing against the literal keeps a null online flag as offline.
		boolean isOnline = "true".equals(dev.getIsOnline());
		String ip = dev.getIp();
		if (isOnline) {
			if ("0.0.0.0".equals(ip)) {
				holder.runState.setVisibility(View.VISIBLE);
				holder.runState.setImageResource(R.drawable.device_usb);
				holder.quancai_model_textview.setVisibility(View.GONE);
				holder.switchState.setImageResource(R.drawable.oval_img_device_run_state_gray);
				holder.switchState.setVisibility(View.VISIBLE);
			} else {

				if (CardType.SIMPLE_COLOR == cardType) {
					holder.quancai_model_textview.setVisibility(View.GONE);
					holder.quancai_model_textview.setText("");
				} else {
					holder.quancai_model_textview.setVisibility(View.VISIBLE);
					// Non-simple-color cards show their card id with the two-character sequence
					// backslash-n removed and surrounding whitespace trimmed.
					holder.quancai_model_textview.setText(dev.getCardId().replace("\\n", "").trim());
				}

				// Only online cards with a real IP take the switch icon from MyCardFragmentHelper
				// for their run state; the other cases use the gray oval.
				holder.switchState.setImageResource(MyCardFragmentHelper.getScreenStatus(dev.getRunState(), holder.switchState));
				holder.switchState.setVisibility(View.VISIBLE);
				holder.runState.setVisibility(View.VISIBLE);
				holder.runState.setImageResource(R.drawable.link);
			}
			holder.logintime.setVisibility(View.GONE);
		} else {
			if ("0.0.0.0".equals(ip)) {
				holder.runState.setImageResource(R.drawable.device_usb);
				holder.runState.setVisibility(View.VISIBLE);
				holder.logintime.setVisibility(View.GONE);
				holder.quancai_model_textview.setVisibility(View.GONE);
				holder.quancai_model_textview.setText("");
			} else {

				if (CardType.SIMPLE_COLOR == cardType) {
					holder.quancai_model_textview.setVisibility(View.GONE);
					holder.quancai_model_textview.setText("");
				} else {
					holder.quancai_model_textview.setVisibility(View.VISIBLE);
					holder.quancai_model_textview.setText(dev.getCardId().replace("\\n", "").trim());
				}
				holder.runState.setVisibility(View.GONE);
				// Offline cards with a real IP hide the link icon and show their last update time
				// instead.
				holder.logintime.setText(MyCardFragmentHelper.DateTimeShow_2(dev.getUpdateTime()));
				holder.logintime.setVisibility(View.VISIBLE);
			}
			holder.switchState.setImageResource(R.drawable.oval_img_device_run_state_gray);
			holder.switchState.setVisibility(View.VISIBLE);
		}
		/**
		 * 宽
		 */
		holder.mwidth.setText("" + dev.getWidth());
		/**
		 * 高
		 */
		holder.mheight.setText("" + dev.getHeight());
		/**
		 * icon
		 */
		if (CardType.SIMPLE_COLOR != cardType) {
			holder.model.setBackgroundResource(R.drawable.device_full_color);
			holder.model.setTextColor(Color.parseColor("#3399ff"));
		} else if (SimpleColorCard.ColorMode.SINGLE == dev.getColorMode()) {
			holder.model.setBackgroundResource(R.drawable.device_single_color);
			holder.model.setTextColor(Color.parseColor("#ff3300"));
		} else if (SimpleColorCard.ColorMode.DOUBLE == dev.getColorMode()) {
			holder.model.setBackgroundResource(R.drawable.device_dual_color);
			holder.model.setTextColor(Color.parseColor("#cccc00"));
		} else if (SimpleColorCard.ColorMode.RGB == dev.getColorMode()) {
			holder.model.setBackgroundResource(R.drawable.device_full_color);
			holder.model.setTextColor(Color.parseColor("#3399ff"));
		}


		return convertView;
	}

	/**
	 * Holds a row's child views so getView can refill a recycled row without searching its view
	 * tree.
	 */
	static class ViewHolder {
		TextView model, name, mwidth, mheight, logintime, quancai_model_textview;
		ImageView runState, switchState, webCloud;
	}
}
