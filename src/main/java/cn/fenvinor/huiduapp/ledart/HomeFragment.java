/*
 * Drives the home screen. It takes card lists from EventBus or from the card list dialog, keeps
 * only online cards, picks a selected card and fills the device info panel from it. The selection
 * is restored from an id saved in shared preferences and written back on each change. The
 * single-color or full-color detail fragment that matches the card's type is shown as a child and
 * reads the card back through CardProvider. While the fragment is started and visible, a handler
 * loop requests screen info for the selected card, shows capacity and play state, and schedules
 * the next request nine seconds after each reply or failure.
 */
package cn.fenvinor.huiduapp.ledart;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.entity.holder.CardConfigHolder;
import cn.fenvinor.huiduapp.ledart.entity.model.DeviceListFilter;
import cn.fenvinor.huiduapp.ledart.ui.CardListFragment;
import cn.fenvinor.huiduapp.ledart.ui.DeviceListActivity;
import cn.fenvinor.huiduapp.ledart.ui.EditCardNameDialog;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseFragment;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.FullDetailFragment;
import cn.fenvinor.huiduapp.ledart.ui.singlecolor.SingleDetailFragment;
import cn.fenvinor.huiduapp.ledart.util.CardUtils;
import cn.fenvinor.huiduapp.ledart.util.SharedState;
import cn.fenvinor.huiduapp.ledart.util.WifiConfigUtil;

import com.fenvinor.applibs.config.FullColorDeviceService;
import com.fenvinor.applibs.appextern.DeviceConnection;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.ViewBlurHelper;
import com.fenvinor.applibs.common.util.EnumHelper;
import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.ScreenInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the CardProvider for both detail fragments and as listener for the card list and name
 * dialogs, so their callbacks reach this fragment's selection logic.
 */
public class HomeFragment extends BaseFragment implements CardProvider, CardListFragment.CardListListener, EditCardNameDialog.NameSaveListener {
    /**
     * State text colors: white for normal play, red for screen off, yellow for every other state.
     */
    private static final int WHITE_COLOR = Color.parseColor("#ffffff");
    private static final int RED_COLOR = Color.parseColor("#ff0000");
    private static final int YELLOW_COLOR = Color.parseColor("#ffff00");

    private TextView deviceListLabel;
    private ImageView deviceListImg;
    private TextView findDeviceLabel;
    private ImageView findDeviceImg;

    private TextView deviceModeText;
    private TextView deviceNameText;
    private TextView deviceSerialNum;
    private TextView deviceIpTitle;
    private TextView deviceIpText;
    private TextView screenSizeText;
    private TextView deviceStateText;
    private TextView firmwareVersionText;

    private LinearLayout currentCardView;
    private LinearLayout emptyLayout;
    /**
     * Holds online cards only; it is rebuilt on each update, and index 0 is the fallback
     * selection.
     */
    private List<CardConfig> cardList = new ArrayList<>();
    private WifiManager wifiManager;
    /**
     * Selected card, or null while no online card exists; child fragments read it through
     * getCurrentCard.
     */
    private CardConfig currentCard;
    /**
     * Loaded from preferences and used to restore the same card when nothing is selected yet.
     */
    private String currentCardId;
    private SharedPreferences preferences;
    /**
     * Non-null only while the card list dialog is open, so list and selection updates can be
     * pushed to it.
     */
    private CardListFragment deviceListDialog;
    private EditCardNameDialog editCardNameDialog;
    private FullDetailFragment fullColorFragment;
    private SingleDetailFragment singleColorFragment;
    private FragmentManager childFragmentManager;
    private Handler handler;
    /**
     * Type of the child fragment now shown; -1 means none, and switchFragmentByType does nothing
     * when the type is unchanged.
     */
    private int cardType = -1;
    /**
     * Set from setUserVisibleHint; the refresh loop runs only when this is true and refreshState
     * is 1.
     */
    private boolean isPageVisible;
    private int refreshState = 0;  //0==未刷新    1==正在刷新   2==刷新停止

    @Override
    protected Object getLayoutId() {
        return R.layout.fragment_new_home;
    }

    @Override
    protected void initData() {
        wifiManager = (WifiManager) getHostActivity().getSystemService(Context.WIFI_SERVICE);
        preferences = appContext.getSharedPreferences("CurrentId", Context.MODE_PRIVATE);
        // Restores the saved selection from key ID in the CurrentId preferences file, which
        // saveCurrentCardId writes.
        currentCardId = preferences.getString("ID", "");
        // The null check keeps a single handler, so removeMessages in later calls reaches every
        // pending refresh message; it also receives screen info replies.
        if (handler == null)
            handler = new HomeHandler(this);
        // The guard avoids a double registration; onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void initViews(@Nullable Bundle savedInstanceState, @NonNull View view) {
        deviceListLabel = (TextView) view.findViewById(R.id.device_list_lab);
        deviceListImg = (ImageView) view.findViewById(R.id.device_list_img);
        findDeviceLabel = (TextView) view.findViewById(R.id.find_device_lab);
        findDeviceImg = (ImageView) view.findViewById(R.id.find_device_img);

        deviceModeText = (TextView) view.findViewById(R.id.device_mode_text);
        deviceNameText = (TextView) view.findViewById(R.id.device_name_text);
        deviceSerialNum = (TextView) view.findViewById(R.id.device_serial_num);
        deviceIpTitle = (TextView) view.findViewById(R.id.device_ip_title);
        deviceIpText = (TextView) view.findViewById(R.id.device_ip_text);
        screenSizeText = (TextView) view.findViewById(R.id.screen_size_text);
        deviceStateText = (TextView) view.findViewById(R.id.device_state_text);
        firmwareVersionText = (TextView) view.findViewById(R.id.firmware_version);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_wifi);
        currentCardView = (LinearLayout) view.findViewById(R.id.current_card_view);

        // The find-device and Wi-Fi buttons both lead to openWifiSettings.
        view.findViewById(R.id.device_list_layout).setOnClickListener(v -> onDeviceListClick(v));
        view.findViewById(R.id.find_device_layout).setOnClickListener(v -> onFindDeviceClick(v));
        view.findViewById(R.id.btn_wifi).setOnClickListener(v -> onWifiClick(v));
        view.findViewById(R.id.img_edit_card_name).setOnClickListener(v -> onEditCardNameClick(v));
    }

    private void onDeviceListClick(View view) {
        showDeviceList();
    }

    private void onFindDeviceClick(View view) {
        openWifiSettings();
    }

    private void onWifiClick(View view) {
        openWifiSettings();
    }

    private void onEditCardNameClick(View view) {
        showEditCardName();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String lang = LangHelper.getLanguage(appContext);
        // Chinese and tw languages show the text labels, others show the icons; INVISIBLE keeps
        // the hidden view's space so the layout does not shift.
        if (lang.equals("zh") || lang.equals("tw")) {
            findDeviceLabel.setVisibility(View.VISIBLE);
            findDeviceImg.setVisibility(View.INVISIBLE);
            deviceListLabel.setVisibility(View.VISIBLE);
            deviceListImg.setVisibility(View.INVISIBLE);
        } else {
            findDeviceLabel.setVisibility(View.INVISIBLE);
            findDeviceImg.setVisibility(View.VISIBLE);
            deviceListLabel.setVisibility(View.INVISIBLE);
            deviceListImg.setVisibility(View.VISIBLE);
        }

        // updateEmptyState may call switchFragment, which needs the child manager and detail
        // fragments set up here.
        initFragments();
        updateEmptyState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.d("HomeVersionFragment", "setUserVisibleHint::" + isVisibleToUser);
        isPageVisible = isVisibleToUser;
        // Visibility starts or stops the loop only while started; before onStart and after onStop
        // the lifecycle callbacks control it.
        if (refreshState == 1) {
            if (isVisibleToUser)
                refreshScreenInfoDelay(500);
            else stopRefreshScreenInfo();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("HomeVersionFragment", "onStart::");
        // Marked active before scheduling, because refreshScreenInfoDelay ignores requests unless
        // refreshState is 1.
        refreshState = 1;
        refreshScreenInfoDelay(500);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("HomeVersionFragment", "onStop::");
        refreshState = 2;
        stopRefreshScreenInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    private void initFragments() {
        // Existing instances are reused, so each detail fragment is created once and reads the
        // selection through this provider.
        if (fullColorFragment == null) {
            fullColorFragment = new FullDetailFragment();
            fullColorFragment.setCardProvider(this);
        }

        if (singleColorFragment == null) {
            singleColorFragment = new SingleDetailFragment();
            singleColorFragment.setCardProvider(this);
        }

        if (childFragmentManager == null)
            childFragmentManager = getChildFragmentManager();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(CardConfigHolder holder) {
        updateCardList(holder.getCards());
    }

    /**
     * The serial and IP rows are reused by type: a simple-color card shows gray mode and color
     * mode there, other cards show the card id and a capacity placeholder that loadScreenInfo
     * replaces.
     */
    private void updateCardInfo() {
        if (currentCard.getCardType() == CardType.SIMPLE_COLOR.ordinal()) {
            deviceModeText.setBackgroundResource(R.drawable.bg_rectangle_corner_ff9900);
            int colorModeResId = CardUtils.colorModeStringRes(currentCard.getColorMode());
            int grayColorResId = CardUtils.grayModeStringRes(currentCard.getGrayMode());
            // A resource id of -1 means no string exists for the mode, so -- is shown.
            String color = colorModeResId == -1 ? "--" : getString(colorModeResId);
            String gray = grayColorResId == -1 ? "--" : getString(grayColorResId);
            deviceSerialNum.setText(gray);
            deviceIpTitle.setText(getString(R.string.color));
            deviceIpText.setText(color);
        } else {
            deviceModeText.setBackgroundResource(R.drawable.bg_rectangle_corner_0099ff);
            // The Java pattern is a backslash followed by n, so literal backslash-n sequences are
            // removed, not newline characters.
            deviceSerialNum.setText(currentCard.getCardId().replace("\\n", "").trim());
            deviceIpTitle.setText(getString(R.string.capacity));
            deviceIpText.setText("-- / --");
        }

        // Fallback order: the card's own model name, then the CardModel table looked up by type
        // and model id, then HD-?.
        deviceModeText.setText("HD-?");

        if (currentCard != null && currentCard.getModelName() != null && currentCard.getModelName().length() > 0) {
            deviceModeText.setText(currentCard.getModelName());
        } else {
            int modelId = currentCard.getModelId();
            CardModel model = CardModel.get(EnumHelper.valueOf(CardType.class, currentCard.getCardType()), modelId);
            String modelName = "HD-?";
            if (model != null && model.getName() != null && model.getName().length() > 0) {
                modelName = model.getName();
            }
            deviceModeText.setText(modelName);
        }
        // Every PLUS in the shown name becomes +, e.g. X PLUS becomes X +.
        String modelStr = deviceModeText.getText().toString();
        if (modelStr.contains("PLUS"))
            modelStr = modelStr.replace("PLUS", "+");
        deviceModeText.setText(modelStr);

        deviceNameText.setText(currentCard.getCardName());

        String w = currentCard.getWidth() + " x " + currentCard.getHeight();
        screenSizeText.setText(w);

        // Run state 1 shows normal play in white and 2 shows screen off in red; any other value
        // shows abnormal in yellow until onScreenInfoLoaded overwrites it with live state.
        if (currentCard.getRunState() == 1) {
            deviceStateText.setText(getString(R.string.normal_play));
            deviceStateText.setTextColor(WHITE_COLOR);
        } else if (currentCard.getRunState() == 2) {
            deviceStateText.setText(getString(R.string.off_screen));
            deviceStateText.setTextColor(RED_COLOR);
        } else {
            deviceStateText.setText(getString(R.string.abnormal));
            deviceStateText.setTextColor(YELLOW_COLOR);
        }

        firmwareVersionText.setText(currentCard.getFirmwareVersion());
        // Starts a screen info request at once instead of waiting for the next timer tick.
        loadScreenInfo();
    }

    /**
     * Removing pending message 1 first keeps at most one refresh queued, so repeated calls just
     * push it back to the new delay. Only cards with type value 1 are refreshed, and only while
     * started and visible.
     */
    private void refreshScreenInfoDelay(int time) {
        Log.d("HomeVersionFragment", "refreshScreenInfoDelay: ");
        if (currentCard == null || currentCard.getCardType() != 1) return;
        if (refreshState == 1 && isPageVisible) {
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, time);
        } else {
            Log.d("HomeVersionFragment", "refreshScreenInfoDelay:: this page is invisible, ignore refresh.");
        }
    }

    private void stopRefreshScreenInfo() {
        Log.d("HomeVersionFragment", "stopRefreshScreenInfo: ");
        handler.removeMessages(1);
    }

    /**
     * 显示容量、剩余空间等信息
     */
    private void loadScreenInfo() {
        Log.d("HomeVersionFragment", "loadScreenInfo::");
        if (currentCard == null || currentCard.getCardType() != 1) return;
        // Looks up the live Card by id; only a FullColorCard carries space figures and can be
        // asked for screen info.
        Card card = CardManager.getInstance().getCard((currentCard.getCardId()));
        if (card instanceof FullColorCard) {
            FullColorCard fullColorCard = (FullColorCard) card;
            long space = fullColorCard.getAvailableSpace();
            long total = fullColorCard.getTotalSpace();
            // Cached figures are shown only if one of them is nonzero, so 0 and 0 before the first
            // reply leave the -- / -- placeholder.
            if (total != 0 || space != 0)
                showSpaceInfo(space, total);
            // The reply is posted to handler as message 2, and HomeHandler passes it to
            // onScreenInfoLoaded or reschedules on failure.
            new FullColorDeviceService(fullColorCard, getContext()).requestScreenInfo(handler, 2);
        }
    }

    private void onScreenInfoLoaded(ScreenInfo screenInfo, String cardId) {
        Log.d("HomeVersionFragment", "onScreenInfoLoaded::" + cardId);
        // The next refresh is scheduled before the id check, so the loop keeps running even when
        // this reply belongs to a card that is no longer selected.
        refreshScreenInfoDelay(9000);
        // Replies arrive asynchronously, so one for a previously selected card is dropped instead
        // of being shown for the current one.
        if (cardId == null || currentCard == null || !cardId.equals(currentCard.getCardId())) {
            Log.d("HomeVersionFragment", "onScreenInfoLoaded:: selected card is changed.");
            return;
        }
        long total = screenInfo.getTotal();
        long available = screenInfo.getSpace();
        showSpaceInfo(available, total);

        int index = screenInfo.getIndex();
        int status = screenInfo.getStatus();
        // Playing needs a nonnegative index with status 1, 2 or 4, e.g. index 0 and status 2 gives
        // normal play in white.
        if (index >= 0 && (status == 1 || status == 2 || status == 4)) {
            deviceStateText.setText(R.string.normal_play);
            deviceStateText.setTextColor(WHITE_COLOR);
        } else {
            // Screen off in red for index -4 or status 6 or 3, e.g. index -1 with status 3 fails
            // the first test and lands here.
            if (index == -4 || status == 6 || status == 3) {
                deviceStateText.setText(R.string.off_screen);
                deviceStateText.setTextColor(RED_COLOR);
            } else {
                // Remaining states are yellow and are checked in order, first match wins: index -2
                // or status 11, then index -3, then single status codes, e.g. index -3 with status
                // 5 gives pause play.
                if (index == -2 || status == 11) {
                    deviceStateText.setText(R.string.no_program);
                } else if (index == -3) {
                    deviceStateText.setText(R.string.pause_play);
                } else if (status == 7) {
                    deviceStateText.setText(R.string.probation_end);
                } else if (status == 8 || status == 9) {
                    deviceStateText.setText(getString(R.string.error_cardNotMatch));
                } else if (status == 10) {
                    deviceStateText.setText(R.string.sync_mode);
                } else if (status == 5000) {
                    deviceStateText.setText(getString(R.string.device_isNotOnline));
                } else if (status == 13) {
                    deviceStateText.setText(R.string.device_locked);
                } else if (status == 4) {
                    deviceStateText.setText(R.string.play_u_disk_video);
                } else {
                    deviceStateText.setText(R.string.stop_play);
                }
                deviceStateText.setTextColor(YELLOW_COLOR);
            }
        }
    }

    private void showSpaceInfo(long space, long total) {
        // First argument is available space, e.g. space 1536 and total 2048 give 1.50KB / 2.00KB.
        String info = formatSize(space) + " / " + formatSize(total);
        SpannableString end = new SpannableString(info);
        // Text from the slash to the end is drawn in translucent white so the total looks dimmer;
        // formatSize never emits a slash, so indexOf finds the separator.
        end.setSpan(new ForegroundColorSpan(Color.parseColor("#66ffffff")), info.indexOf("/"), end.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        deviceIpText.setText(end);
    }

    /**
     * Picks the largest unit strictly below the value, with two decimals in US locale so the
     * decimal mark is a dot; exactly 1048576 gives 1024.00KB and 500 gives 500B.
     */
    private String formatSize(long space) {
        if (space > 1073741824) {
            float v = space / 1024f / 1024f / 1024f;
            return String.format(Locale.US, "%.2fGB", v);
        } else if (space > 1048576) {
            float v = space / 1024f / 1024f;
            return String.format(Locale.US, "%.2fMB", v);
        } else if (space > 1024) {
            float v = space / 1024f;
            return String.format(Locale.US, "%.2fKB", v);
        }
        return space + "B";
    }

    /**
     * Replaces the list contents instead of merging them.
     */
    private void updateCardList(List<CardConfig> cards) {
        if (cardList == null) {
            cardList = Collections.synchronizedList(new ArrayList<CardConfig>());
        } else {
            cardList.clear();
        }

        for (CardConfig card : cards) {
            // Keeps only cards whose online flag is the string true; comparing from the literal
            // side also handles a null flag.
            if ("true".equals(card.getIsOnline()))
                cardList.add(card);
        }
        updateEmptyState();
    }

    private void updateEmptyState() {
        // With no online card the selection is cleared and type -1 hides the child fragments
        // unless -1 is already current; an open dialog also gets the empty list.
        if (cardList.isEmpty()) {
            currentCardView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            currentCard = null;
            switchFragmentByType(-1);
            if (deviceListDialog != null) {
                deviceListDialog.setCards(cardList);
            }
        } else {
            currentCardView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
            checkSelectedCard();
        }
    }

    /**
     * Keeps the selection stable across updates. With a current card it finds the same id and
     * redraws only if isCardChanged reports a shown difference, otherwise keeping the old object.
     * With no current card it restores the saved id, and if nothing matches, the first online card
     * is selected.
     */
    private void checkSelectedCard() {
        CardConfig selected = null;
        for (int i = 0; i < cardList.size(); i++) {
            CardConfig item = cardList.get(i);
            if (currentCard != null) {
                if (currentCard.getCardId().equals(item.getCardId())) {
                    selected = item;
                    if (isCardChanged(item)) {
                        currentCard = item;
                        selectCard();
                    }
                    break;
                }
            } else if (currentCardId.equals(item.getCardId())) {
                selected = item;
                currentCard = selected;
                selectCard();
                break;
            }
        }

        if (selected == null) {
            currentCard = cardList.get(0);
            selectCard();
        }
        // An open dialog receives the final selection and the list on every update.
        if (deviceListDialog != null) {
            Log.d("HomeVersionFragment", "checkSelectedCard: +++当前在线的卡" + cardList.size());
            deviceListDialog.onCardIdChanged(currentCard);
            deviceListDialog.setCards(cardList);
        }
    }

    private void selectCard() {
        // Fills the panel, shows the detail fragment for the card's type, then records its id for
        // later restores.
        updateCardInfo();
        switchFragmentByType(currentCard.getCardType());
        saveCurrentCardId(currentCard.getCardId());
    }

    /**
     * Compares only fields the panel shows; the id is skipped because the caller matched on it,
     * and color and gray modes count only for simple-color cards.
     */
    private boolean isCardChanged(CardConfig card) {
        if (!currentCard.getCardName().equals(card.getCardName()))
            return true;

        if (currentCard.getWidth() != card.getWidth()
                || currentCard.getHeight() != card.getHeight()
                || currentCard.getRunState() != card.getRunState())
            return true;

        if (!currentCard.getFirmwareVersion().equals(card.getFirmwareVersion()))
            return true;

        if (currentCard.getCardType() == CardType.SIMPLE_COLOR.ordinal()) {
            return currentCard.getColorMode().getIntValue() != card.getColorMode().getIntValue()
                    || currentCard.getGrayMode().getIntValue() != card.getGrayMode().getIntValue();
        }

        return false;
    }

    private void saveCurrentCardId(String cardId) {
        // The shared card id is set even when persisting is skipped below.
        SharedState.currentCardId = cardId;
        // Persisting is skipped when nothing is selected or preferences are not loaded yet; apply
        // writes asynchronously.
        if (currentCard == null || preferences == null)
            return;
        currentCardId = cardId;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ID", currentCardId);
        editor.apply();
    }

    private void switchFragmentByType(int cardType) {
        // Checking the cached type avoids a fragment transaction on every update for the same kind
        // of card.
        if (cardType != this.cardType) {
            this.cardType = cardType;
            // Simple-color cards get the single-color fragment and full-color cards the full-color
            // one; any other type hides every child.
            if (cardType == CardType.SIMPLE_COLOR.ordinal()) {
                switchFragment(singleColorFragment);
            } else if (cardType == CardType.FULL_COLOR.ordinal()) {
                switchFragment(fullColorFragment);
            } else {
                switchFragment(null);
            }
        }
    }

    @Override
    public void onNameSaved() {
        // Dismisses and drops the dialog so the next edit builds a new one with current arguments.
        if (editCardNameDialog != null) {
            editCardNameDialog.dismiss();
            editCardNameDialog = null;
        }
    }

    private void showEditCardName() {
        if (currentCard == null)
            return;
        // The dialog gets the selected card's id, name and type under keys CardId, CardName and
        // CardType.
        Bundle bundle = new Bundle();
        bundle.putString("CardId", currentCard.getCardId());
        bundle.putString("CardName", currentCard.getCardName());
        bundle.putInt("CardType", currentCard.getCardType());
        editCardNameDialog = new EditCardNameDialog();
        editCardNameDialog.setArguments(bundle);
        editCardNameDialog.setListener(this);
        editCardNameDialog.show(getChildFragmentManager(), "editCardName");
    }

    private void showDeviceList() {
        // A new dialog is built on each open; while referenced, checkSelectedCard and
        // updateEmptyState push updates to it until onClose clears it.
        deviceListDialog = new CardListFragment();
        deviceListDialog.setListener(this);
        if (currentCard != null)
            deviceListDialog.onCardIdChanged(currentCard);
        deviceListDialog.show(getChildFragmentManager(), "deviceList");
    }

    private void openWifiSettings() {
        // With Wi-Fi ready, the system Wi-Fi settings open when WifiConfigUtil.isAlwaysConnectWifi
        // is true, otherwise the device list opens with showWifi set; without Wi-Fi the settings
        // open.
        if (CardUtils.isWifiReady(wifiManager, appContext)) {
            if (WifiConfigUtil.isAlwaysConnectWifi(getHostActivity()))
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            else
                openDeviceList(0, true);
        } else {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        }
    }

    public void openDeviceList(int type, boolean showWifi) {
        // Lists only online devices of the given type; showDevice false is added only when
        // showWifi is set, and a blurred snapshot of this page goes along as BlurImage.
        DeviceListFilter filter = new DeviceListFilter();
        filter.setDeviceType(type);
        filter.setOnline(true);
        Intent intent = new Intent(getContext(), DeviceListActivity.class);
        intent.putExtra("source", "Home");
        intent.putExtra("filter", filter);
        if (showWifi)
            intent.putExtra("showDevice", false);
        // A null id is sent when nothing is selected.
        intent.putExtra("cardId", currentCard != null ? currentCard.getCardId() : null);
        intent.putExtra("BlurImage", getBlurBitmap());
        startActivityForResult(intent, 1);
        // Replaces the default activity transition with a fade; the request code used is 1.
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public CardConfig getCurrentCard() {
        // Returns null while no online card exists.
        return currentCard;
    }

    private Bitmap getBlurBitmap() {
        return ViewBlurHelper.getBlurredBitmap(rootView);
    }

    private void switchFragment(Fragment fragment) {
        // Hides every fragment in the child manager, then adds the target under its class name if
        // it is not attached yet and shows it; a null target leaves all of them hidden.
        FragmentTransaction transaction = childFragmentManager.beginTransaction();
        boolean needAdd = true;
        for (Fragment f : childFragmentManager.getFragments()) {
            if (f == fragment) {
                needAdd = false;
            }
            transaction.hide(f);
        }

        if (fragment != null) {
            if (needAdd)
                transaction.add(R.id.ll_content, fragment, fragment.getClass().getName());
            transaction.show(fragment);
        }
        // Allowing state loss lets the switch run from event callbacks after state is saved
        // without throwing, though such a change may not be restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onCardsLoaded(ArrayList<CardConfig> cards) {
        // Cards loaded by the dialog go through the same online filter and selection path as
        // EventBus updates.
        updateCardList((List<CardConfig>) cards);
    }

    @Override
    public void onCardSelected(CardConfig card) {
        // An explicit pick skips isCardChanged, so the panel is always redrawn and the id saved.
        currentCard = card;
        selectCard();
    }

    @Override
    public void onConfirm() {
        openWifiSettings();
    }

    @Override
    public void onClose() {
        // Clearing the reference stops later list updates from being pushed to a closed dialog.
        if (deviceListDialog != null) {
            deviceListDialog.dismiss();
            deviceListDialog = null;
        }
    }

    /**
     * Holds the fragment weakly so queued delayed messages do not keep it alive; messages that
     * arrive after it is collected are dropped.
     */
    private static class HomeHandler extends Handler {
        private WeakReference<HomeFragment> fragmentRef;

        public HomeHandler(HomeFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HomeFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;

            switch (msg.what) {
                // Message 1 is the timer tick scheduled by refreshScreenInfoDelay.
                case 1:
                    fragment.loadScreenInfo();
                    break;
                case 2:
                    // Message 2 is the screen info reply: arg1 is checked against the success
                    // ordinal, and the card id comes from the message's data bundle.
                    if (msg.arg1 == DeviceConnection.ConnectionStatus.success.ordinal() && msg.obj instanceof ScreenInfo) {
                        String cardId = msg.getData().getString("cardId");
                        fragment.onScreenInfoLoaded((ScreenInfo) msg.obj, cardId);
                    } else {
                        Log.d("HomeVersionFragment", "load screen info failed: " + msg.arg1);
                        // A failed request retries after the same nine seconds, so one failure
                        // does not end the loop.
                        fragment.refreshScreenInfoDelay(9000);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
