/*
 * RecyclerView adapter that lists card configurations with single selection, keeping the selection
 * as a card id string that setDatas, row binding and the row tap listener all read and write.
 * setDatas copies the new list and re-resolves the selected id, falling back to the first row,
 * then tells the delegate. onBindViewHolder fills each row and marks the row whose id matches.
 * Tapping a row's check area stores its id, redraws every row and tells the delegate.
 * setSelectedCard should be called before setDatas for the wanted card to be kept.
 */
package cn.fenvinor.huiduapp.ledart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.listener.ClickProxy;
import cn.fenvinor.huiduapp.ledart.util.CardUtil;

import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.common.util.EnumHelper;
import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.enumeration.CardType;

import java.util.ArrayList;
import java.util.List;

public class CardListViewAdapter extends RecyclerView.Adapter<CardListViewAdapter.CardListViewHolder> {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    /**
     * Owned copy of the rows; setDatas refills this list instead of keeping the caller's list.
     */
    private List<CardConfig> mDatas;
    /**
     * Selected card id, matched with equals against getCardId; null means nothing is selected.
     */
    private String mSelectedCard; //<选中的控制卡
    private CardListViewDelegate mCardListViewDelegate;

    public CardListViewAdapter(Context context) {
        mContext = context;
        mDatas = new ArrayList<>();
        mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * A null argument leaves the list empty, so the selection becomes null and the delegate gets
     * null.
     */
    public void setDatas(List<CardConfig> datas) {
        mDatas.clear();
        if (datas != null) {
            mDatas.addAll(datas);
        }

        checkSelectedCard();
    }

    public boolean isEmpty() {
        return mDatas == null || mDatas.isEmpty();
    }

    /**
     * Keeps the stored id if it is still in the list, else picks the first row. Example: selected
     * "B", new list [A, C], so "B" is not found and A becomes selected. The delegate is notified
     * on every call, even when the selection did not change.
     */
    private void checkSelectedCard() {
        CardConfig selectCardConfig = null;
        if (mSelectedCard != null) {
            for (int i = 0; i < mDatas.size(); i++) {
                CardConfig cardConfig = mDatas.get(i);
                if (mSelectedCard.equals(cardConfig.getCardId())) {
                    selectCardConfig = cardConfig;
                    break;
                }
            }
        }

        //< 由于当前列表为单选，所以当列表数据改变后，需要主动改变选中项
        if (selectCardConfig == null) {
            if (!mDatas.isEmpty()) {//< 如果列表不为空，选列表第一项
                selectCardConfig = mDatas.get(0);
                mSelectedCard = selectCardConfig.getCardId();
            } else {
                mSelectedCard = null;
            }
        }

        //通知代理选中卡片改变
        if (mCardListViewDelegate != null) {
            mCardListViewDelegate.onSelectedCardChanged(selectCardConfig);
        }
    }

    /**
     * Only stores the id, with no redraw or delegate call; it shows at the next bind or is checked
     * at the next setDatas.
     */
    public void setSelectedCard(String selectedCard) {
        this.mSelectedCard = selectedCard;
    }

    /**
     * Returns the first row whose id is equal, or -1 for a null or empty id or one not in the
     * list.
     */
    public int getIndexOfCard(String cardId) {
        if (cardId != null && cardId.length() > 0) {
            for (int i = 0; i < mDatas.size(); i++) {
                CardConfig cardConfig = mDatas.get(i);
                if (cardId.equals(cardConfig.getCardId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public CardListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardListViewHolder(mLayoutInflater.inflate(R.layout.item_card_list_view, parent, false));
    }

    @Override
    public void onBindViewHolder(CardListViewHolder holder, int position) {

        final CardConfig cardConfig = mDatas.get(position);

        // set model id
        holder.mModelId.setText("HD-?");

        // A non-empty model name wins; otherwise the name is looked up from the card type ordinal
        // and model id through CardModel, and "HD-?" is shown if that gives no usable name.
        if (cardConfig != null && cardConfig.getModelName() != null && cardConfig.getModelName().length() > 0) {
            holder.mModelId.setText(cardConfig.getModelName());
        } else {
            int modelId = cardConfig.getModelId();
            CardType cardType = EnumHelper.valueOf(CardType.class, cardConfig.getCardType());
            CardModel cardModel = CardModel.get(cardType, modelId);
            holder.mModelId.setText((cardModel != null && cardModel.getName() != null && cardModel.getName().length() > 0) ? cardModel.getName() : "HD-?");
        }

        // Post-processes whichever text was set, so "A3PLUS" is shown as "A3+".
        String temp = holder.mModelId.getText().toString();
        if (temp.contains("PLUS")) {
            String replace = temp.replace("PLUS", "+");
            holder.mModelId.setText(replace);
        }

        // set card name
        holder.mCardName.setText(cardConfig.getCardName());

        // Simple color cards show color and gray mode in place of the id; CardUtil returns -1 when
        // it has no string resource, which is shown as "--".
        if (cardConfig.getCardType() == CardType.SIMPLE_COLOR.ordinal()) {
            holder.mCardId.setVisibility(View.GONE);

            holder.mCardColorMode.setVisibility(View.VISIBLE);
            holder.mCardGrayMode.setVisibility(View.VISIBLE);

            int colorMode = CardUtil.getLoadColor(cardConfig.getColorMode());
            int grayMode = CardUtil.getLoadGray(cardConfig.getGrayMode());

            holder.mCardColorMode.setText(colorMode == -1 ? "--" : mContext.getString(colorMode));
            holder.mCardGrayMode.setText(grayMode == -1 ? "--" : mContext.getString(grayMode));
        } else {
            holder.mCardId.setVisibility(View.VISIBLE);
            holder.mCardColorMode.setVisibility(View.GONE);
            holder.mCardGrayMode.setVisibility(View.GONE);

            //< 去掉卡id中的换行符标记
            String cardMac = cardConfig.getCardId().replace("\\n", "").trim();

            // The replace removes the two literal characters backslash and n, not a real line
            // break, and trim then strips surrounding whitespace.
            holder.mCardId.setText(cardMac);
        }

        // set card size
        int width = cardConfig.getWidth();
        int height = cardConfig.getHeight();
        // Shown as width*height, for example 128 and 64 give "128*64".
        holder.mCardSize.setText(width + "*" + height);

        // set card state
        holder.mRunningState.setBackgroundResource(CardUtil.getScreenStatus(cardConfig.getRunState()));

        // set edit name
        holder.mEditCardName.setOnClickListener(new ClickProxy(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delegate is read at click time, so one set after binding still receives the
                // click.
                if (mCardListViewDelegate != null) {
                    mCardListViewDelegate.onEditCardItemClick(cardConfig.getCardId(), cardConfig.getCardName(), cardConfig.getCardType());
                }
            }
        }));

        // set check state
        if (mSelectedCard != null && mSelectedCard.equals(cardConfig.getCardId())) {
            // Only the matching row gets the checked icon and every other row is reset, which
            // keeps recycled views from showing a stale check.
            holder.mImgCheckState.setImageResource(R.drawable.device_list_checked);
        } else {
            holder.mImgCheckState.setImageResource(R.drawable.device_list_unchecked);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void setCardListViewDelegate(CardListViewDelegate cardListViewDelegate) {
        this.mCardListViewDelegate = cardListViewDelegate;
    }

    /**
     * Inner class so the tap listener can change the adapter's selection and call
     * notifyDataSetChanged.
     */
    class CardListViewHolder extends RecyclerView.ViewHolder {
        // model id
        private TextView mModelId; //< 型号
        //< card name
        private TextView mCardName; //< 卡名
        //< card id
        private TextView mCardId; //< 卡id

        private TextView mCardSize; //< 卡分辨率
        // color
        private TextView mCardColorMode;
        // gray
        private TextView mCardGrayMode;
        // running state
        private View mRunningState;
        //<编辑卡名
        private View mEditCardName;
        // check button
        private ImageView mImgCheckState; //< 选中状态
        private View mBtnCheckState; //<选中域

        public CardListViewHolder(View itemView) {
            super(itemView);
            mModelId = (TextView) itemView.findViewById(R.id.tv_model_id);
            mCardName = (TextView) itemView.findViewById(R.id.tv_card_name);
            mCardId = (TextView) itemView.findViewById(R.id.tv_card_id);
            mCardSize = (TextView) itemView.findViewById(R.id.tv_card_size);
            mCardColorMode = (TextView) itemView.findViewById(R.id.tv_card_color_mode);
            mCardGrayMode = (TextView) itemView.findViewById(R.id.tv_card_gray_mode);
            mRunningState = itemView.findViewById(R.id.v_running_state);
            mEditCardName = itemView.findViewById(R.id.img_edit_card_name);
            mImgCheckState = (ImageView) itemView.findViewById(R.id.img_check_state);
            mBtnCheckState = itemView.findViewById(R.id.btn_check_state);
            mBtnCheckState.setOnClickListener(view -> {
                // getAdapterPosition can be -1 while a layout update is pending, hence the bounds
                // check before reading the list.
                int position = this.getAdapterPosition();

                if (position >= 0 && position < mDatas.size()) {
                    CardConfig cardConfig = mDatas.get(position);
                    String selectedCard = cardConfig.getCardId();
                    // After this, notifyDataSetChanged rebinds all rows so the previously selected
                    // row loses its check. Tapping the already selected row still notifies the
                    // delegate.
                    mSelectedCard = selectedCard;
                    //<更新列表
                    notifyDataSetChanged();
                    //< 刷新状态
                    if (mCardListViewDelegate != null) {
                        mCardListViewDelegate.onSelectedCardChanged(cardConfig);
                    }
                } else {
                    Log.d("Dev", "CardListViewHolder:: index out of bounds: " + position);
                }
            });
        }
    }

    /**
     * Receiver for selection changes and edit requests; every call site checks it for null, so it
     * may be left unset.
     */
    public interface CardListViewDelegate {
        //<选中项改变
        void onSelectedCardChanged(CardConfig cardConfig);

        //<卡名编辑
        void onEditCardItemClick(String cardId, String name, int type);
    }
}
