/*
 * Builds one scrolling list with up to two sections. The first is a card title row followed by
 * card rows or an empty-state row; the second is a WLAN title row, optionally followed by WLAN
 * rows or an empty row. getItemCount lays out the sections and records where each starts in
 * cardsStart and wifiStart. getItemViewType and onBindViewHolder read those fields, so they depend
 * on getItemCount having run for the current state. The setters only store state and never notify,
 * so callers refresh the list after changing them. Taps in rows update shared fields such as
 * selectedCardId, wifiExpanded or the pending flags and pass the action to the
 * OnDeviceActionListener.
 */
package cn.fenvinor.huiduapp.ledart.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.model.HDWiFiInfo;
import cn.fenvinor.huiduapp.ledart.util.CardUtils;
import cn.fenvinor.view.RotateImageView;

import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.common.util.EmptyUtils;
import com.fenvinor.applibs.common.util.EnumHelper;
import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.enumeration.CardType;

import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private OnDeviceActionListener listener;
    private List<HDWiFiInfo> wifiList;
    /**
     * The adapter's own lists, refilled by setCards and setWifiList; a null argument leaves them
     * empty.
     */
    private List<CardConfig> cards;
    /**
     * Id of the highlighted card row; changed both by the setter and by tapping a card row.
     */
    private String selectedCardId;
    /**
     * This SSID is drawn highlighted and ignored when tapped, since it counts as already
     * connected.
     */
    private String connectedSsid;
    /**
     * When true the WLAN empty row shows a message and ignores taps; when false it offers to open
     * WLAN and forwards taps.
     */
    private boolean noWifiFound; // 没有找到可用的WIFI
    private boolean showCards = true; // 显示已连接设备列表
    private boolean showWifi = true; // 显示wifi列表
    /**
     * While true only the WLAN title row is counted, in its state 2; tapping that title sets this
     * false so the WLAN rows are counted. Hiding the card section also clears it.
     */
    private boolean wifiExpanded = true;
    /**
     * Adapter position of the first row after the card title: 1 when cards are shown and -1
     * otherwise, recomputed by each getItemCount call.
     */
    private int cardsStart;
    /**
     * Position of the first row after the WLAN title, or -1 when the WLAN section is hidden; the
     * title itself sits at wifiStart - 1.
     */
    private int wifiStart;
    /**
     * Passed to the card title row on bind so its spinner keeps animating after a list refresh
     * until a caller clears the flag; wifiPending does the same for the WLAN title.
     */
    private boolean searchPending = false;
    private boolean wifiPending = false;
    /**
     * Name prefixes from CardUtils; an SSID starting with any of them gets the logo icon.
     */
    private List<String> wifiPrefixes;

    public DeviceListAdapter(Context context) {
        this.context = context;
        cards = new ArrayList<>();
        wifiList = new ArrayList<>();
        wifiPrefixes = CardUtils.getAllCardNames();
    }

    public void setListener(OnDeviceActionListener listener) {
        this.listener = listener;
    }

    public void setCards(List<CardConfig> cards) {
        this.cards.clear();
        if (cards != null) {
            this.cards.addAll(cards);
        }
    }

    public void setSelectedCardId(String selectedCardId) {
        this.selectedCardId = selectedCardId;
    }

    public void setConnectedSsid(String connectedSsid) {
        this.connectedSsid = connectedSsid;
    }

    public void setNoWifiFound(boolean noWifiFound) {
        this.noWifiFound = noWifiFound;
    }

    public void setWifiList(List<HDWiFiInfo> wifiList) {
        this.wifiList.clear();
        if (wifiList != null) {
            this.wifiList.addAll(wifiList);
        }
    }

    public void setShowCards(boolean showCards) {
        this.showCards = showCards;
        // Without the card section, the WLAN list is forced into the state where its rows are
        // counted.
        if(!this.showCards) {
            this.wifiExpanded = false;
        }
    }

    public void setShowWifi(boolean showWifi) {
        this.showWifi = showWifi;
    }

    public void setSearchPending(boolean searchPending) {
        this.searchPending = searchPending;
    }

    public void setWifiPending(boolean wifiPending) {
        this.wifiPending = wifiPending;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Only the low four bits select the layout, and getItemViewType produces types 0 to 3. Any
        // other value is logged and yields a null holder.
        switch (viewType & 0xf) {
            case 0:
                holder = new EmptyViewHolder(inflater.inflate(R.layout.item_device_list_empty, parent, false));
                break;
            case 1:
                holder = new TitleViewHolder(inflater.inflate(R.layout.item_device_list_title, parent, false));
                break;
            case 2:
                holder = new CardViewHolder(inflater.inflate(R.layout.item_device_list_online, parent, false));
                break;
            case 3:
                holder = new WifiViewHolder(inflater.inflate(R.layout.item_device_list_wifi, parent, false));
                break;
            default:
                Log.d("DeviceListAdapter", "onCreateViewHolder::illegal view type: " + viewType);
                holder = null;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CardViewHolder) {
            CardViewHolder cardViewHolder = (CardViewHolder) holder;
            // Row position minus the section start gives the list index; for example, position 2
            // with cardsStart 1 binds cards[1].
            cardViewHolder.bindCard(cards.get(position - cardsStart));
        } else if (holder instanceof WifiViewHolder) {
            WifiViewHolder wifiViewHolder = (WifiViewHolder) holder;
            wifiViewHolder.bindWifi(wifiList.get(position - wifiStart));
        } else if (holder instanceof TitleViewHolder) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            // A title row is the card title when it sits just before cardsStart and the WLAN title
            // when it sits just before wifiStart; the WLAN title's state follows wifiExpanded.
            if (position == cardsStart - 1) {
                titleViewHolder.setState(0, searchPending);
            } else if (position == wifiStart - 1) {
                if (!wifiExpanded) {
                    titleViewHolder.setState(1, wifiPending);
                } else {
                    titleViewHolder.setState(2, false);
                }
            }
        } else if (holder instanceof EmptyViewHolder) {
            EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
            // An empty row takes the slot of the first item in its section.
            if (position == cardsStart) {
                emptyViewHolder.setState(0);
            } else if (position == wifiStart) {
                emptyViewHolder.setState(1);
            }
        }

        // Holders are recycled, so margins are reset on every bind. Only the first row gets a top
        // margin and only the last a bottom margin, each equal to the row's layout height. A list
        // of one row matches position 0 only.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
        if (position == 0) {
            lp.topMargin = lp.height;
            lp.bottomMargin = 0;
        } else if (position == getItemCount() - 1) {
            lp.topMargin = 0;
            lp.bottomMargin = lp.height;
        } else {
            lp.topMargin = 0;
            lp.bottomMargin = 0;
        }
        holder.itemView.setLayoutParams(lp);
    }

    @Override
    public int getItemViewType(int position) {
        // Reads cardsStart and wifiStart from the last getItemCount call. Example with both
        // sections, two cards and three networks listed: position 0 is the card title, 1 and 2 are
        // cards, 3 is the WLAN title and 4 to 6 are networks.
        if (showCards) {
            // 标题
            if (position == cardsStart - 1) {
                return 1;
            }

            // 被显示wifi压缩不可见了
            if (showWifi && (position < cardsStart || position >= wifiStart - 1)) {
                // 继续判断空
            } else {
                // 已连接卡列表
                if (cards.size() == 0) {
                    return 0; // empty
                } else {
                    return 2; // cards
                }
            }
        }

        // 下面为显示wifi列表的判断，包含可折叠的标题
        if (showWifi) {
            // 标题
            if (position == wifiStart - 1) {
                return 1;
            }

            // 被showCards在上方压缩不可见了
            if (showCards && position < wifiStart) {
                // 继续判断空
            } else {
                // wifi列表
                if (wifiList.size() == 0) {
                    return 0; // empty
                } else {
                    return 3; // wifi item
                }
            }
        }

        // Any position not claimed above falls back to the empty-row type.
        return 0;
    }

    @Override
    public int getItemCount() {
        // Worked count with both sections shown, 2 cards, wifiExpanded false and 3 networks: the
        // card title makes 1 and sets cardsStart to 1, the cards bring it to 3, the WLAN title
        // makes 4 and sets wifiStart to 4, and the networks bring it to 7.
        int count = 0;
        // 下面为显示已连接卡列表的判断
        if (showCards) {
            cardsStart = 1;
            count += 1;
            if (cards.size() == 0) {
                ++count;
            } else {
                count += cards.size();
            }
        } else {
            cardsStart = -1;
        }

        // 下面为显示wifi列表的判断
        if (showWifi) {
            // The pre-increment counts the WLAN title and makes wifiStart the position right after
            // it; with cards hidden that is 1.
            wifiStart = ++count;
            // While wifiExpanded is true, only the title is counted.
            if (!wifiExpanded) {
                if (wifiList.size() == 0) {
                    ++count;
                } else {
                    count += wifiList.size();
                }
            }
        } else {
            wifiStart = -1;
        }
        return count;
    }

    class CardViewHolder extends RecyclerView.ViewHolder {
        private View contentContainer;
        private TextView modelNameText;
        private TextView modelInterfaceText;
        private TextView cardNameText;
        private TextView cardIdText;
        private TextView cardSizeText;
        private TextView colorModeText;
        private TextView grayModeText;
        private View runStateView;
        /**
         * Card last bound to this holder; a tap selects it, and while it is null a tap does
         * nothing.
         */
        private CardConfig card;

        public CardViewHolder(View itemView) {
            super(itemView);
            bindView(itemView);
        }

        private void bindView(View view) {
            modelNameText = (TextView) view.findViewById(R.id.txt_model_name);
            modelInterfaceText = (TextView) view.findViewById(R.id.txt_model_interface_name);
            cardNameText = (TextView) view.findViewById(R.id.txt_card_name);
            cardIdText = (TextView) view.findViewById(R.id.txt_card_id);
            cardSizeText = (TextView) view.findViewById(R.id.txt_card_size);
            colorModeText = (TextView) view.findViewById(R.id.txt_card_color_mode);
            grayModeText = (TextView) view.findViewById(R.id.txt_card_gray_mode);
            runStateView = view.findViewById(R.id.v_running_state);
            contentContainer = view.findViewById(R.id.rl_content_container);
            view.setOnClickListener(v -> onItemClicked(v));
        }

        private void onItemClicked(View view) {
            selectCard();
        }

        private void selectCard() {
            if (card == null) {
                return;
            }
            selectedCardId = card.getCardId();
            // Rebinds all rows so the old highlight is cleared and the new one drawn.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onCardSelected(card);
            }
        }

        public void bindCard(CardConfig card) {
            this.card = card;

            String modelName = card.getModelName();
            // A missing model name falls back to a lookup by card type and model id, then to the
            // "HD-?" placeholder; "PLUS" is then shortened to "+".
            if (modelName == null || modelName.length() == 0) {
                int modelId = card.getModelId();
                CardType cardType = EnumHelper.valueOf(CardType.class, card.getCardType());
                CardModel cardModel = CardModel.get(cardType, modelId);
                if (cardModel != null) {
                    modelName = cardModel.getName();
                }
            }

            if (modelName == null || modelName.length() == 0) {
                modelName = "HD-?";
            }

            if (modelName.contains("PLUS")) {
                modelName = modelName.replace("PLUS", "+");
            }
            bindModelName(modelNameText, modelInterfaceText, modelName);

            String cardName = card.getCardName();
            if (cardName == null) {
                cardName = "Unknown";
            }
            cardNameText.setText(cardName);
            // 如果是简单彩屏，则显示色彩及灰度，不显示卡ID
            if (card.getCardType() == CardType.SIMPLE_COLOR.ordinal()) {
                cardIdText.setVisibility(View.GONE);

                colorModeText.setVisibility(View.VISIBLE);
                grayModeText.setVisibility(View.VISIBLE);
                int colorModeResId = CardUtils.colorModeStringRes(card.getColorMode());
                int grayModeResId = CardUtils.grayModeStringRes(card.getGrayMode());

                // A resource id of -1 from CardUtils means the mode is unknown and shows "--".
                colorModeText.setText(colorModeResId == -1 ? "--" : context.getString(colorModeResId));
                grayModeText.setText(grayModeResId == -1 ? "--" : context.getString(grayModeResId));
            } else { // 其他显示卡ID
                cardIdText.setVisibility(View.VISIBLE);
                colorModeText.setVisibility(View.GONE);
                grayModeText.setVisibility(View.GONE);

                String cardId = card.getCardId().trim();
                cardIdText.setText(cardId);
            }
            String wh = card.getWidth() + "*" + card.getHeight();
            cardSizeText.setText(wh);

            // A row is highlighted only when the ids match exactly; a null selectedCardId
            // highlights no row.
            boolean isSelected = selectedCardId != null && selectedCardId.equals(CardViewHolder.this.card.getCardId());
            if (isSelected) {
                contentContainer.setBackgroundResource(R.drawable.shape_selected_device_list_item_bg);
            } else {
                contentContainer.setBackgroundResource(R.drawable.shape_device_list_item_bg);
            }
            runStateView.setBackgroundResource(CardUtils.getRunStateIcon(card.getRunState()));
        }
    }

    class WifiViewHolder extends RecyclerView.ViewHolder {
        private View container;
        private TextView ssidText;
        private ImageView logoIcon;
        private ImageView levelIcon;
        private HDWiFiInfo wifi;

        public WifiViewHolder(View itemView) {
            super(itemView);
            bindView(itemView);
        }

        private void bindView(View view) {
            container = view.findViewById(R.id.fl_content_container);
            ssidText = (TextView) view.findViewById(R.id.txt_wifi_name);
            logoIcon = (ImageView) view.findViewById(R.id.img_fenvinor_wifi_logo);
            levelIcon = (ImageView) view.findViewById(R.id.img_wifi_level);
            view.setOnClickListener(v -> onItemClicked(v));
        }

        private void onItemClicked(View view) {
            connectToWifi();
        }

        private void connectToWifi() {
            if (wifi == null || wifi.getSSID() == null) {
                return;
            }
            // Tapping the network that is already connected only logs, so the listener is not
            // asked to connect again.
            if (connectedSsid != null && connectedSsid.equals(wifi.getSSID())) {
                Log.d("DeviceListAdapter", "already connected: " + wifi.getSSID());
                return;
            }
            if (listener != null) {
                listener.onWifiSelected(wifi);
            }
        }

        public void bindWifi(HDWiFiInfo wifi) {
            this.wifi = wifi;

            ssidText.setText(wifi.getSSID());
            levelIcon.setImageResource(getLevelIcon(wifi.getLevel()));

            // The connected network gets blue text and the selected background, and all others get
            // white text and the normal background. Both are reset on each bind because holders
            // are recycled.
            if (connectedSsid != null && connectedSsid.equals(wifi.getSSID())) {
                ssidText.setTextColor(0xFF0099FF);
                container.setBackgroundResource(R.drawable.shape_selected_device_list_item_bg);
            } else {
                ssidText.setTextColor(0xFFFFFFFF);
                container.setBackgroundResource(R.drawable.shape_device_list_item_bg);
            }
            // Hidden first, then shown if the trimmed SSID starts with any known card name prefix.
            logoIcon.setVisibility(View.GONE);
            for (String cardName : wifiPrefixes) {
                if (wifi.getSSID().trim().startsWith(cardName)) {
                    logoIcon.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        /**
         * Maps a signal level in dBm to five icons: 0 to -30 is level 4, down to -50 is level 3,
         * down to -70 is level 2 and down to -80 is level 1; for example, -45 gives level 3.
         * Anything below -80, and any positive value, gives level 0.
         */
        private int getLevelIcon(int wifiLevel) {
            if (wifiLevel <= 0 && wifiLevel >= -30) {
                return R.drawable.wifi_level4;
            } else if (wifiLevel < -30 && wifiLevel >= -50) {
                return R.drawable.wifi_level3;
            } else if (wifiLevel < -50 && wifiLevel >= -70) {
                return R.drawable.wifi_level2;
            } else if (wifiLevel < -70 && wifiLevel >= -80) {
                return R.drawable.wifi_level1;
            } else if (wifiLevel < -80 && wifiLevel >= -100) {
                return R.drawable.wifi_level0;
            }
            return R.drawable.wifi_level0;
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView titleText;
        private FrameLayout container;
        /**
         * Set only for the WLAN empty row when noWifiFound is false; all other empty rows ignore
         * taps.
         */
        private boolean clickable;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            bindView(itemView);
        }

        private void bindView(View view) {
            container = (FrameLayout) view.findViewById(R.id.ll_container);
            titleText = (TextView) view.findViewById(R.id.txt_title);
            view.setOnClickListener(this);
        }

        public void setState(int state) {
            // Reset on each bind, since the holder may be reused between the card and WLAN
            // sections.
            clickable = false;
            container.setVisibility(View.VISIBLE);
            if (state == 0) {
                titleText.setText(context.getString(R.string.not_been_searched_devices));
            } else if (state == 1) {
                if (noWifiFound) {
                    titleText.setText(context.getString(R.string.no_wifi_found));
                } else {
                    clickable = true;
                    titleText.setText(context.getString(R.string.open_wlan));
                }
            }
        }

        @Override
        public void onClick(View view) {
            if (!clickable) {
                return;
            }

            if (listener != null) {
                listener.onOpenWlanClicked();
            }
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private RotateImageView spinner;
        /**
         * 0 is the card title, 1 is the WLAN title with its rows counted, and 2 is the WLAN title
         * while its rows are not counted.
         */
        private int state;

        public TitleViewHolder(View itemView) {
            super(itemView);
            bindView(itemView);
        }

        private void bindView(View view) {
            titleText = (TextView) view.findViewById(R.id.txt_title);
            spinner = (RotateImageView) view.findViewById(R.id.img_spinner);
            view.findViewById(R.id.rl_action_container).setOnClickListener(v -> onActionClicked(v));
            view.setOnClickListener(v -> onTitleClicked(v));
        }

        private void onActionClicked(View view) {
            onTitleAction();
        }

        private void onTitleClicked(View view) {
            // Only a state 2 title reacts to a tap on its body, and only when the listener reports
            // that connecting is enabled. Clearing wifiExpanded makes the next layout count the
            // WLAN rows and bind this title in state 1.
            if (state != 2) {
                return;
            }

            if (listener == null || !listener.isConnectEnabled()) {
                return;
            }

            wifiExpanded = false;
            notifyDataSetChanged();
        }

        public void setState(int state, boolean spinning) {
            this.state = state;
            // The spinner follows the pending flag passed in, so a refresh keeps a running search
            // visibly spinning.
            spinner.setAnimating(spinning);
            if (state == 0) { // 请选择设备
                titleText.setText(context.getString(R.string.please_select_device));
                titleText.setTextColor(0xB2FFFFFF);
                spinner.setVisibility(View.VISIBLE);
            } else if (state == 1) { // 连接其它WLAN
                titleText.setText(context.getString(R.string.connect_to_another_wlan));
                titleText.setTextColor(0xB2FFFFFF);
                spinner.setVisibility(View.VISIBLE);
            } else if (state == 2) { // 点击此处连接新网络
                titleText.setText(context.getString(R.string.click_to_connect_new_wlan));
                titleText.setTextColor(0xFF3399FF);
                spinner.setVisibility(View.GONE);
            }
        }

        /**
         * Marks the matching section pending before calling the listener, so rebinds keep the
         * spinner animating; state 2 sets no flag. Callers clear the flags through
         * setSearchPending and setWifiPending.
         */
        private void onTitleAction() {
            if (state == 0) {
                setSearchPending(true);
            } else if (state == 1) {
                setWifiPending(true);
            }
            spinner.setAnimating(true);

            if (listener != null) {
                listener.onTitleAction(state);
            }
        }
    }

    /**
     * Splits the model name at hyphens: "AB-CD" shows "AB" with "CD" in the interface field, and a
     * name with more parts shows only the first two. A name of just "-" splits to an empty array,
     * so ret[0] throws and the catch shows the whole name.
     */
    private void bindModelName(TextView modelNameText, TextView modelInterfaceText, String modelName) {
        if (EmptyUtils.isEmpty(modelName)) {
            modelNameText.setText("--");
            modelInterfaceText.setVisibility(View.GONE);
            return;
        }

        if (modelName.equals("HD-?")) {
            modelNameText.setText(modelName);
            modelInterfaceText.setVisibility(View.GONE);
            return;
        }

        try {
            String ret[] = modelName.split("-");
            if (ret.length == 1) {
                modelNameText.setText(modelName);
                modelInterfaceText.setVisibility(View.GONE);
            } else {
                modelNameText.setText(ret[0]);
                modelInterfaceText.setText(ret[1]);
                modelInterfaceText.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            modelNameText.setText(modelName);
            modelInterfaceText.setVisibility(View.GONE);
        }
    }

    /**
     * isConnectEnabled gates expanding the WLAN title; the other methods receive taps and title
     * actions, with onTitleAction given the title state 0, 1 or 2.
     */
    public interface OnDeviceActionListener {
        void onTitleAction(int state);

        void onOpenWlanClicked();

        void onCardSelected(CardConfig card);

        void onWifiSelected(HDWiFiInfo wifiInfo);

        boolean isConnectEnabled();
    }
}
