/*
 * Shows card configurations as rows with a name, a description that depends on the card type, and
 * a width*height size, and keeps one entry checked. setCardConfigs replaces the list and checks
 * the first entry. A row tap goes through dispatchItemClick to selectItem, which moves the check
 * mark to the tapped index, redraws every row and hands that config to the registered listener.
 * The checked flag lives on the CardConfig objects themselves, so the objects passed in are the
 * ones that get changed.
 */
package cn.fenvinor.huiduapp.ledart.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

import com.fenvinor.applibs.common.model.CardConfig;
import cn.fenvinor.huiduapp.ledart.util.CardUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SendProgramAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	public static final class CardViewHolder extends RecyclerView.ViewHolder {
		public CardViewHolder(View itemView) {
			super(itemView);
		}
	}

	private Context context;
	/**
	 * Backing list owned by the adapter; setCardConfigs copies the given elements into it rather
	 * than keeping the caller's list.
	 */
	private ArrayList<CardConfig> cardList;

	public SendProgramAdapter(Context mContext) {
		this.context = mContext;
		this.cardList = new ArrayList<CardConfig>();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_send_program_dialog, parent, false);
		return new CardViewHolder(view);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		CardConfig config = this.cardList.get(position);
		View itemView = holder.itemView;
		TextView nameView = (TextView) itemView.findViewById(R.id.tv_screen_name);
		nameView.setText(config.getCardName());
		// Type 0 shows the model name plus a gray-mode label resolved through CardUtils; any other
		// type shows the card id and blanks the second line so a recycled row does not keep an
		// earlier label.
		if (config.getCardType() == 0) {
			((TextView) itemView.findViewById(R.id.tv_color)).setTextColor(Color.parseColor("#999999"));
			TextView textView = (TextView) itemView.findViewById(R.id.tv_color);
			textView.setText(config.getModelName());
			textView = (TextView) itemView.findViewById(R.id.tv_color_deep);
			textView.setText(this.context.getString(CardUtils.grayModeStringRes(config.getGrayMode())));
		} else {
			((TextView) itemView.findViewById(R.id.tv_color)).setTextColor(Color.parseColor("#999999"));
			TextView colorView = (TextView) itemView.findViewById(R.id.tv_color);
			colorView.setText(config.getCardId());
			((TextView) itemView.findViewById(R.id.tv_color_deep)).setText("");
		}

		// String.valueOf makes this string concatenation, so the char is appended as text rather
		// than added as a number: width 64 and height 32 give "64*32".
		String sizeText = String.valueOf(config.getWidth()) + '*' + config.getHeight();
		TextView sizeView = (TextView) itemView.findViewById(R.id.tv_screen_size);
		sizeView.setText(sizeText);
		// The listener captures the bind-time position, so a tap selects the index this row had
		// when it was last bound.
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				SendProgramAdapter.dispatchItemClick(SendProgramAdapter.this, position);
			}
		});
	}

	public static final void dispatchItemClick(SendProgramAdapter adapter, int position) {
		adapter.selectItem(position);
	}

	/**
	 * Replaces the contents, clears the checked flag on every entry and then checks index 0, so
	 * after a load the first card is selected; an empty input leaves nothing checked.
	 */
	public final void setCardConfigs(List<? extends CardConfig> cardConfigs) {
		this.cardList.clear();
		this.cardList.addAll(cardConfigs);
		if (this.cardList.size() > 0) {

			CardConfig bean;
			boolean checked = false;

			// The update clause runs after each body, so bean already holds the element just read
			// when setChecked(false) is applied to it.
			for (Iterator iterator = this.cardList.iterator(); iterator.hasNext(); bean.setChecked(checked)) {
				bean = (CardConfig) iterator.next();
			}

			this.cardList.get(0).setChecked(true);
		}

	}

	private OnItemClickListener onItemClickListener;

	public final void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * Sets checked only on the entry whose index equals position and clears all others;
	 * notifyDataSetChanged redraws every row before the listener receives the config at that
	 * index.
	 */
	private void selectItem(int position) {
		if (this.cardList.size() > 0) {
			int i = 0;
			for (int size = this.cardList.size(); i < size; ++i) {
				this.cardList.get(i).setChecked(i == position);
			}
		}

		this.notifyDataSetChanged();
		if (this.onItemClickListener!=null){
			onItemClickListener.onItemClick(cardList.get(position));
		}
	}

	@Override
	public int getItemCount() {
		return this.cardList.size();
	}

	public interface OnItemClickListener {
		void onItemClick(CardConfig cardConfig);
	}
}
