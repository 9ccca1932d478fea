/*
 * Lists the controller cards that can receive a single-color program and sends the program file to
 * each one, showing per-card progress, errors and completion. init stores the screen, default card
 * and context, then initData loads the card rows and creates the program file on a background
 * thread. When that work finishes, the handler builds the layout, attaches the view to the
 * activity and calls sendProgram. sendProgram sends to the default card after the first layout and
 * then starts a timer that periodically merges newly found cards into the list. Each row is a
 * string-keyed map in mList that the loader, refresh timer, handler, adapter and click listeners
 * all read and change. Send results arrive as handler messages and move the row's send_status
 * between ready, sending, success and error.
 */
package cn.fenvinor.simplifycolorprogram.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvinor.simplecolorprogram.R;
import cn.fenvinor.simplecolorprogram.edit.SingleColorScreen;
import cn.fenvinor.simplifycolorprogram.SimplifyColorProgramSendActivity;
import cn.fenvinor.view.FilterMenuDialog;

import com.fenvinor.applibs.common.CardFileHelper;
import com.fenvinor.applibs.common.util.CardListHelper;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.SystemBarHelper;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.entity.enumeration.ResultCode;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.simplecolor.SimpleColorCard;
import com.fenvinor.applibs.service.IPrograms;
import com.fenvinor.applibs.service.ServiceManager;
import com.fenvinor.applibs.transmit.simpleColor.ErrorMessageHelper;
import com.fenvinor.applibs.entity.enumeration.ReplyState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 单色屏节目发送界面
 *
 */
public class SimplifyProgramSendView extends LinearLayout {
    /**
     * Screen being sent; its screenWidth, screenHeight, colorLevel and grayLevel decide which
     * cards are listed or may be sent to.
     */
    private SingleColorScreen mScreen;
    private TextView mReSendButton;
    private TextView mErrorMessageView;
    private LinearLayout mErrorMessageGroup;
    private LinearLayout linear_no_card;
    /**
     * Display density from init, used to turn the 20dp offset of the error popup into pixels.
     */
    private float mScale;
    private Context mContext;
    /**
     * One map per listed card with keys card_id, card_type, card_name, card_ip, is_usb,
     * card_online, send_status, error_msg and progress; a row's index here is the position used by
     * the adapter, the listeners and the handler.
     */
    private List<Map<String, Object>> mList;
    /**
     * Program file path from the activity's createProgramFile; null or empty makes programSend try
     * to create it again.
     */
    private String mProgramFile;
    private BaseAdapter mAdapter;
    private ListView mSingleColorCardList;
    /**
     * Created in initData; the loader thread, the send threads and the timers post to it, so row
     * changes made by handleMessage and all view updates run on its looper.
     */
    private Handler mHandler;
    private View mContentView;
    private View mTitle;
    /**
     * Card chosen before this screen opened; may be null, otherwise it takes the first row and is
     * sent to automatically when online.
     */
    private SimpleColorCard mCard;

    /**
     * Set to this in init; sendDefaultCard reaches the view tree observer through it.
     */
    private SimplifyProgramSendView mProgramSendView;
    /**
     * Custom message codes for mHandler; each must differ from
     * ResultCode.SimpleColorSendProgram.ordinal(), which handleMessage checks first.
     */
    private static final int SEND_SUCCESS = 74565;
    private static final int UPDATE_CARD_LIST = 1193046;
    private static final int INIT_DATA_COMPLETE = 1193047;
    /**
     * Milliseconds between card list refreshes.
     */
    private static final int REFRESH_INTERVAL = 5000;
    /**
     * Milliseconds before the first refresh runs.
     */
    private static final int REFRESH_START = 2000;
    /**
     * Refresh timer from refreshCardList; onDetachedFromWindow cancels it and sets it to null.
     */
    public Timer mTimer;


    /**
     * Builds an empty view; init must be called before the view is used, because it creates mList
     * and mHandler.
     */
    public SimplifyProgramSendView(Context context) {
        super(context);

    }

    /**
     * 初始化参数
     *
     * @param context
     * @param screen
     * @param card
     */
    public void init(Context context, SingleColorScreen screen, SimpleColorCard card) {
        this.mContext = context;
        this.mScreen = screen;
        this.mCard = card;
        // The density scales dp offsets; for example, 2.0 turns the popup's 20dp into 40px.
        this.mScale = context.getResources().getDisplayMetrics().density;
        this.mProgramSendView = this;
        // Runs last so the loader thread sees mContext, mScreen and mCard already set.
        initData();
    }

    /**
     * Replaces any children with the inflated layout, sized to fill the parent; only the
     * INIT_DATA_COMPLETE message calls it.
     */
    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mContentView = inflater.inflate(R.layout.simplify_program_send_view, null);
        mContentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mContentView);
        mErrorMessageView = (TextView) mContentView.findViewById(R.id.errorMessage);
        mReSendButton = (TextView) mContentView.findViewById(R.id.reSend);
        mErrorMessageGroup = (LinearLayout) mContentView.findViewById(R.id.errorMessageGroup);
        // Draws the error popup above the card list, which shares its parent.
        mErrorMessageGroup.bringToFront();
        mSingleColorCardList = (ListView) mContentView.findViewById(R.id.singleColorCardList);
        linear_no_card = ((LinearLayout) mContentView.findViewById(R.id.linear_no_card));
        mContentView.findViewById(R.id.btn_go_back).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The back button closes the activity only while no row is in SENDING.
                if (getProgramSendStatus()) {
                    ((SimplifyColorProgramSendActivity) mContext).finish();
                }

            }
        });
        // Logo and title are pushed down by half the status bar height; for example, a 48px bar
        // gives each a 24px top margin.
        int statusHeight = SystemBarHelper
                .getStatusBarHeight((SimplifyColorProgramSendActivity) mContext);
        ImageView logo = (ImageView) mContentView.findViewById(R.id.programs_img_left);
        // Inside a LinearLayout subclass, LayoutParams means LinearLayout.LayoutParams, so this
        // cast needs the logo's parent in the layout to be a LinearLayout; the title below needs a
        // FrameLayout parent.
        LayoutParams logoParams = (LayoutParams) logo.getLayoutParams();
        logoParams.topMargin = statusHeight / 2;
        logo.setLayoutParams(logoParams);

        TextView title = (TextView) mContentView.findViewById(R.id.programs_txt_local);
        FrameLayout.LayoutParams titleParams = (FrameLayout.LayoutParams) title.getLayoutParams();
        titleParams.topMargin = statusHeight / 2;
        title.setLayoutParams(titleParams);
    }

    /**
     * Data loading and file creation run off the UI thread; view building waits for the
     * INIT_DATA_COMPLETE message.
     */
    private void initData() {
        new Thread() {
            public void run() {
                super.run();
                loadData();
                // The activity builds the program file here, and programSend reuses it for every
                // card.
                mProgramFile = ((SimplifyColorProgramSendActivity) mContext).createProgramFile();
                // Tells the handler that mList and mProgramFile are ready to display.
                mHandler.sendEmptyMessage(INIT_DATA_COMPLETE);
            }

        }.start();

        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                // Progress messages from IPrograms.sendProgram: arg1 of -1 or less is an error
                // with a ResultMsg in obj, 100 or more is done with the card id in obj, and
                // anything else is a percentage; for example, arg1 = 42 shows "42%".
                if (msg.what == ResultCode.SimpleColorSendProgram.ordinal()) {
                    // Rows are found by card_id; if no row matches, position stays 0 and the first
                    // row is updated.
                    int position = 0;

                    if (msg.arg1 <= -1) {
                        String cardId = ((ResultMsg) msg.obj).getCardId();
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).get("card_id").toString().equals(cardId)) {
                                position = i;
                                break;
                            }
                        }
                        ReplyState replystate = ((ResultMsg) msg.obj).getReplyState();
                        // The error text comes from the reply state; updateProcess stores it as
                        // error_msg and sets SEND_ERROR.
                        updateProcess(position, ErrorMessageHelper.getStateString(replystate, mContext), true, false);
                    } else if (msg.arg1 >= 100) {
                        String cardId = msg.obj.toString();
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).get("card_id").toString().equals(cardId)) {
                                position = i;
                                break;
                            }
                        }
                        // ok=true makes updateProcess post SEND_SUCCESS for this row after 300 ms.
                        updateProcess(position, "100%", false, true);
                    } else {
                        String cardId = msg.obj.toString();
                        for (int i = 0; i < mList.size(); i++) {
                            if (mList.get(i).get("card_id").toString().equals(cardId)) {
                                position = i;
                                break;
                            }
                        }
                        updateProcess(position, String.valueOf(msg.arg1) + "%", false, false);
                    }
                    notifyList();
                } else if (msg.what == SEND_SUCCESS) {
                    // obj is the row index that updateProcess boxed into the message.
                    updateSendOk((Integer) msg.obj);
                    notifyList();
                } else if (msg.what == UPDATE_CARD_LIST) {
                    // A card that the refresh found after loading comes as obj; its row is added
                    // here.
                    if (msg.obj != null) {
                        mList.add((Map<String, Object>) msg.obj);
                    }
                    // The refresh also sends an empty UPDATE_CARD_LIST after each pass, so rows
                    // changed in place are redrawn too.
                    notifyList();
                } else if (msg.what == INIT_DATA_COMPLETE) {
                    // The layout must exist before the view is attached and before sendProgram,
                    // which uses mSingleColorCardList.
                    initView();
                    ((SimplifyColorProgramSendActivity) mContext).getLiearContent().addView(SimplifyProgramSendView.this);
                    sendProgram();
                }
                // Every message falls through to the base Handler after being handled here.
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Needs initView to have run; it binds the adapter before sendDefaultCard so the first send
     * can redraw the list.
     */
    public void sendProgram() {
        mAdapter = new SingleColorCardsAdapter();
        mSingleColorCardList.setAdapter(mAdapter);
        notifyList();
        sendDefaultCard();
    }

    /**
     * Shows the list when it has rows, otherwise the empty-card placeholder; the adapter is
     * refreshed only if it exists.
     */
    private void notifyList() {
        if (mList != null && mList.size() > 0) {
            mSingleColorCardList.setVisibility(View.VISIBLE);
            linear_no_card.setVisibility(View.GONE);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        } else {
            mSingleColorCardList.setVisibility(View.GONE);
            linear_no_card.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on the loader thread; the default card's row comes first and is added even if its
     * screen does not match or it has no network address.
     */
    private void loadData() {
        mList = new ArrayList<Map<String, Object>>();
        List<Card> cards = CardListHelper.getCardList(mContext);
        Map<String, Object> map;
        if (null != mCard) {
            map = new HashMap<String, Object>();
            map.put("card_id", mCard.getCardId());
            CardModel model = mCard.getModel();
            // Shown as the type when the card has no model or the model name is null or empty.
            String type = "HD-?";
            if (null != model && null != model.getName() && !"".equals(model.getName())) {
                type = model.getName();
            }
            map.put("card_type", type);
            map.put("card_name", mCard.getName());
            map.put("card_ip", mCard.getNetParams().getIpAddress());
            if ("0.0.0.0".equals(mCard.getNetParams().getIpAddress())) {
                map.put("is_usb", true);
                map.put("card_online", false);
            } else {
                map.put("is_usb", false);
                map.put("card_online", mCard.isOnline());
            }
            // A new row starts ready, and progress holds the send button's label, which
            // programSend compares against before sending.
            map.put("send_status", SendStatus.SEND_READY);
            map.put("error_msg", "");
            map.put("progress", mContext.getResources().getString(R.string.program_send_button));
            mList.add(map);
        }

        for (Card card : cards) {
            if (card.getType() == CardType.SIMPLE_COLOR) {
                SimpleColorCard sernoCard = (SimpleColorCard) card;
                // Only network cards whose screen settings match are listed, and the default card
                // is skipped here because it already has the first row.
                if (isScreenParamsMatch(sernoCard) && !"0.0.0.0".equals(sernoCard.getNetParams().getIpAddress())) {
                    if (mCard != null && sernoCard.getCardId().equals(mCard.getCardId())) {
                        continue;
                    }
                    map = new HashMap<String, Object>();
                    map.put("card_id", card.getCardId());
                    CardModel model = card.getModel();
                    String type = "HD-?";
                    if (null != model && null != model.getName() && !"".equals(model.getName())) {
                        type = model.getName();
                    }
                    map.put("card_type", type);
                    map.put("card_name", card.getName());
                    map.put("card_ip", card.getNetParams().getIpAddress());
                    if ("0.0.0.0".equals(sernoCard.getNetParams().getIpAddress())) {
                        map.put("is_usb", true);
                        map.put("card_online", false);
                    } else {
                        map.put("is_usb", false);
                        map.put("card_online", card.isOnline());
                    }
                    map.put("send_status", SendStatus.SEND_READY);
                    map.put("error_msg", "");
                    map.put("progress", mContext.getResources().getString(R.string.program_send_button));
                    mList.add(map);
                }
            }
        }
    }

    /**
     * Starts a send only when the row's progress still equals the send button label, so taps while
     * a percentage is shown do nothing. The card is looked up again by id to check its current
     * online state and screen settings. A failed check puts the row in error. Otherwise the row
     * shows "0%", and a background thread hands the card, mHandler and the file to IPrograms.
     */
    private void programSend(final int position) {
        String processValue = getProcessValue(position);
        if (mContext.getResources().getString(R.string.program_send_button).equals(processValue)) {
            Map<String, Object> map = mList.get(position);
            CardManager manager = CardManager.getInstance();
            final SimpleColorCard card = (SimpleColorCard) manager.getCard(map.get("card_id").toString());
            if (!card.isOnline()) {
                updateProcess(position, mContext.getResources().getString(R.string.could_not_send_device_offline), true,
                        false);
            } else if (!isScreenParamsMatch(card)) {
                updateProcess(position,
                        mContext.getResources().getString(R.string.could_not_send_screen_params_not_match), true, false);
            } else {
                updateProcess(position, "0%", false, false);
                // If file creation failed in initData, it is tried again here on the calling
                // thread.
                if (mProgramFile == null || "".equals(mProgramFile)) {
                    mProgramFile = ((SimplifyColorProgramSendActivity) mContext).createProgramFile();
                }
                if (mProgramFile != null && !"".equals(mProgramFile)) {
                    new Thread() {
                        public void run() {
                            IPrograms programs = ServiceManager.getInstance().GetProgram();
                            programs.sendProgram(card, mHandler, mProgramFile);
                        }
                    }.start();
                } else {
                    // Progress already reads "0%" at this point, so the row cannot be sent again
                    // until resetSendButton restores the label, as the popup's resend button does.
                    updateProcess(position, mContext.getResources().getString(R.string.file_create_fail), true, false);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Waits for the first global layout, removes the listener so the body runs once, then hides
     * the activity's progress view.
     */
    private void sendDefaultCard() {
        ViewTreeObserver observer = mProgramSendView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mProgramSendView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                if (mContext instanceof SimplifyColorProgramSendActivity) {
                    ((SimplifyColorProgramSendActivity) mContext).hideProgressView();
                }
                // An offline default card is not sent to, but the refresh below still starts.
                if (null != mCard && mCard.isOnline()) {
                    // Finds the default card's row by id rather than assuming it is row 0.
                    for (int i = 0; i < mList.size(); i++) {
                        Map<String, Object> map = mList.get(i);
                        if (mCard.getCardId().equals(map.get("card_id").toString())) {
                            programSend(i);
                            break;
                        }
                    }
                }
                // The refresh timer starts only after this first layout pass.
                refreshCardList();
            }
        });
    }

    /**
     * Runs on a daemon timer thread, first after 2000 ms and then every 5000 ms, for example at 2
     * s, 7 s and 12 s. Each matching network card either gets a new row, which is posted to the
     * handler to be appended, or updates its existing row in place. If the card list is null or
     * empty, nothing is posted in that pass.
     */
    private void refreshCardList() {

        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() {
            public void run() {
                List<Card> cards = CardListHelper.getCardList(mContext);
                if (cards != null && cards.size() > 0) {
                    for (Card card : cards) {
                        if (card.getType() == CardType.SIMPLE_COLOR) {
                            SimpleColorCard sernoCard = (SimpleColorCard) card;
                            if (isScreenParamsMatch(sernoCard) && !"0.0.0.0".equals(sernoCard.getNetParams().getIpAddress())) {
                                int index = -1;
                                if (mList == null) {
                                    mList = new ArrayList<Map<String, Object>>();
                                }
                                // No break, so if a card id appears twice the last matching row is
                                // used.
                                for (int i = 0; i < mList.size(); i++) {
                                    if (mList.get(i).get("card_id").toString().equals(sernoCard.getCardId())) {
                                        index = i;
                                    }
                                }
                                Map<String, Object> map = null;
                                if (index == -1) {
                                    map = new HashMap<String, Object>();
                                    map.put("progress",
                                            mContext.getResources().getString(R.string.program_send_button));
                                    map.put("send_status", SendStatus.SEND_READY);
                                    map.put("error_msg", "");
                                    map.put("is_usb", false);
                                    map.put("card_online", card.isOnline());

                                } else {
                                    map = mList.get(index);
                                    SendStatus send = (SendStatus) map.get("send_status");
                                    // Only rows still in SEND_READY get their connection flags and
                                    // button label refreshed; rows that are sending, sent or in
                                    // error keep theirs.
                                    if (send == SendStatus.SEND_READY) {
                                        if ("0.0.0.0".equals(sernoCard.getNetParams().getIpAddress())) {
                                            map.put("is_usb", true);
                                            map.put("card_online", false);
                                            map.put("error_msg", "");
                                        } else {
                                            map.put("is_usb", false);
                                            map.put("card_online", card.isOnline());
                                        }
                                        map.put("progress",
                                                mContext.getResources().getString(R.string.program_send_button));
                                    }
                                }
                                // Id, type, name and IP are written on both new and existing rows,
                                // whatever the send status.
                                map.put("card_id", card.getCardId());

                                CardModel model = card.getModel();
                                String type = "HD-?";
                                if (null != model && null != model.getName() && !"".equals(model.getName())) {
                                    type = model.getName();
                                }
                                map.put("card_type", type);
                                map.put("card_name", card.getName());
                                map.put("card_ip", card.getNetParams().getIpAddress());
                                if (index == -1) {
                                    // A new row goes to the handler as obj and is added to mList
                                    // there, not on this thread.
                                    mHandler.obtainMessage(UPDATE_CARD_LIST, map).sendToTarget();
                                }
                            }
                        }
                    }
                    // One redraw request after each pass over the cards.
                    mHandler.sendEmptyMessage(UPDATE_CARD_LIST);
                }
            }

        }, REFRESH_START, REFRESH_INTERVAL);
    }

    /**
     * Returns the row's progress text, or "" when the row map is null; an index outside mList
     * throws.
     */
    private String getProcessValue(int itemIndex) {
        String result = "";
        Map<String, Object> map = mList.get(itemIndex);
        if (map != null) {
            result = map.get("progress").toString();
        }

        return result;
    }

    /**
     * With error=true, it sets SEND_ERROR and error_msg but leaves progress unchanged; otherwise
     * it sets SENDING and the progress text. With ok=true, a one-shot timer posts SEND_SUCCESS for
     * the row 300 ms later, so "100%" stays visible briefly. It does not redraw; callers call
     * notifyList or notifyDataSetChanged.
     */
    private void updateProcess(final int itemIndex, String value, boolean error, boolean ok) {
        Map<String, Object> map = mList.get(itemIndex);
        if (map != null) {
            if (error) {
                map.put("send_status", SendStatus.SEND_ERROR);
                map.put("error_msg", value);
            } else {
                map.put("send_status", SendStatus.SENDING);
                map.put("progress", value);
            }
            if (ok) {
                // Each completion gets its own daemon timer, which cancels itself after posting.
                final Timer timer = new Timer(true);
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = SEND_SUCCESS;
                        message.obj = itemIndex;
                        mHandler.sendMessage(message);
                        if (timer != null) {
                            timer.cancel();
                        }
                    }
                }, 300);
            }

        }
    }

    /**
     * Marks the row sent, puts the send label back into progress, clears the error and records the
     * program on the card.
     */
    private void updateSendOk(int itemIndex) {
        Map<String, Object> map = mList.get(itemIndex);
        if (map != null) {
            map.put("send_status", SendStatus.SEND_SUCCESS);
            map.put("progress", mContext.getResources().getString(R.string.program_send_button));
            map.put("error_msg", "");
            String cardId = map.get("card_id").toString();
            boundCard(cardId);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the row to ready with the send label, clears and hides the error popup, and redraws.
     */
    private void resetSendButton(int flag) {
        Map<String, Object> map = mList.get(flag);
        if (map != null) {
            map.put("send_status", SendStatus.SEND_READY);
            map.put("progress", mContext.getResources().getString(R.string.program_send_button));
            map.put("error_msg", "");
        }
        mErrorMessageView.setText("");
        mErrorMessageGroup.setVisibility(View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Returns the row's stored error text, or "" when the row map is null.
     */
    private String getErrorMessage(int flag) {
        String result = "";
        Map<String, Object> map = mList.get(flag);
        if (map != null) {
            result = map.get("error_msg").toString();
        }

        return result;
    }

    /**
     * True if any row is currently in SENDING.
     */
    private boolean hasSendStatus() {
        boolean result = false;
        for (Map<String, Object> map : mList) {
            if ((SendStatus) map.get("send_status") == SendStatus.SENDING) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 比较控制卡与屏幕的宽、高、颜色和灰度参数是否一致
     *
     * @param card
     * @return
     */
    private boolean isScreenParamsMatch(SimpleColorCard card) {
        // All four values must be equal; a card that differs in any one of them is neither listed
        // nor sent to.
        return (card.getSize().getWidth() == mScreen.screenWidth) && (card.getSize().getHeight() == mScreen.screenHeight)
                && (card.getColorModeValue() == mScreen.colorLevel) && (card.getGrayModeValue() == mScreen.grayLevel);
    }

    /**
     * Stores the activity's programUUID as the program id on the CardManager's card object, then
     * writes that card's info file at its card path.
     */
    private void boundCard(String cardId) {
        CardManager manager = CardManager.getInstance();
        SimpleColorCard card = (SimpleColorCard) manager.getCard(cardId);
        String id = ((SimplifyColorProgramSendActivity) mContext).programUUID;
        card.setProgramId(id);

        CardFileHelper cardFileHelper = new CardFileHelper();
        cardFileHelper.createOrUpdateCardInfo(FileHelper.getCardPath(mContext, cardId), card);
    }

    /**
     * Stops the periodic refresh; attaching the view again does not restart it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 获取当前发送节目状态
     *
     * @return true,可关闭Activity。false.不可关闭
     */
    public boolean getProgramSendStatus() {
        // Same test as hasSendStatus, but inverted: true means no row is sending and the activity
        // may close.
        for (Map<String, Object> map : mList) {
            if (map.get("send_status") == SendStatus.SENDING) {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads mList directly, so a row change shows once notifyDataSetChanged runs; the item id is
     * the position.
     */
    private class SingleColorCardsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holder;
            // Recycles row views through a HolderView stored in the view's tag, inflating only
            // when no view is passed in.
            if (convertView == null) {
                holder = new HolderView();
                LayoutInflater inflater = LayoutInflater.from(mContext);
                convertView = inflater.inflate(R.layout.simplify_single_color_card_item, null);
                holder.mCardIp = (TextView) convertView.findViewById(R.id.cardIp);
                holder.mCardName = (TextView) convertView.findViewById(R.id.cardName);
                holder.mCardType = (TextView) convertView.findViewById(R.id.txt_type);
                holder.mSendProcess = (TextView) convertView.findViewById(R.id.send);
                holder.mUnLine = (ImageView) convertView.findViewById(R.id.unline);
                holder.mWarning = (ImageView) convertView.findViewById(R.id.waring);
                holder.mSendOk = (ImageView) convertView.findViewById(R.id.send_ok);
                holder.mUSB = (TextView) convertView.findViewById(R.id.txt_usb);
                convertView.setTag(holder);
            } else {
                holder = (HolderView) convertView.getTag();
            }
            Map<String, Object> map = (Map<String, Object>) getItem(position);
            if ((Boolean) map.get("is_usb")) {
                holder.mCardIp.setText(mContext.getResources().getString(R.string.loadingusb));
            } else {
                holder.mCardIp.setText(map.get("card_ip").toString());
            }
            holder.mCardName.setText(map.get("card_name").toString());
            holder.mCardType.setText(map.get("card_type").toString());
            // Listeners are created again on each bind with the current position, so a recycled
            // view acts on the row it now shows.
            holder.mSendProcess.setOnClickListener(new OnProgramSendClickListener(position));
            holder.mWarning.setOnClickListener(new OnErrorButtonClickListener(position));
            holder.mSendOk.setOnClickListener(new OnSendOkClickListener(position));
            // USB rows show only the USB label and have no send, warning or done controls.
            if ((Boolean) map.get("is_usb")) {
                holder.mUnLine.setVisibility(View.GONE);
                holder.mUSB.setVisibility(View.VISIBLE);
                holder.mSendProcess.setVisibility(View.GONE);
                holder.mWarning.setVisibility(View.GONE);
                holder.mSendOk.setVisibility(View.GONE);
            } else {
                holder.mUSB.setVisibility(View.GONE);
                SendStatus status = (SendStatus) map.get("send_status");
                // A ready row shows the send button if online and the offline icon if not.
                if (status == SendStatus.SEND_READY) {
                    holder.mSendProcess.setText(map.get("progress").toString());
                    if ((Boolean) map.get("card_online")) {
                        holder.mSendProcess.setVisibility(View.VISIBLE);
                        holder.mWarning.setVisibility(View.GONE);
                        holder.mUnLine.setVisibility(View.GONE);
                        holder.mSendOk.setVisibility(View.GONE);
                    } else {
                        holder.mUnLine.setVisibility(View.VISIBLE);
                        holder.mSendProcess.setVisibility(View.GONE);
                        holder.mWarning.setVisibility(View.GONE);
                        holder.mSendOk.setVisibility(View.GONE);
                    }
                } else if (status == SendStatus.SENDING) {
                    // While sending, the same send view shows the percentage text instead of the
                    // label.
                    holder.mSendProcess.setVisibility(View.VISIBLE);
                    holder.mSendProcess.setText(map.get("progress").toString());
                    holder.mWarning.setVisibility(View.GONE);
                    holder.mUnLine.setVisibility(View.GONE);
                    holder.mSendOk.setVisibility(View.GONE);
                } else if (status == SendStatus.SEND_SUCCESS) {
                    // A sent row shows the done icon, which returns the row to ready when tapped.
                    holder.mSendProcess.setVisibility(View.GONE);
                    holder.mSendProcess.setText(map.get("progress").toString());
                    holder.mWarning.setVisibility(View.GONE);
                    holder.mUnLine.setVisibility(View.GONE);
                    holder.mSendOk.setVisibility(View.VISIBLE);
                } else if (status == SendStatus.SEND_ERROR) {
                    // An error row shows the warning icon, which opens the error popup.
                    holder.mSendProcess.setVisibility(View.GONE);
                    holder.mWarning.setVisibility(View.VISIBLE);
                    holder.mUnLine.setVisibility(View.GONE);
                    holder.mSendOk.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    /**
     * Sends to the row whose position it was created with.
     */
    private class OnProgramSendClickListener implements OnClickListener {
        private int mPosition;

        public OnProgramSendClickListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            programSend(mPosition);
        }
    }

    /**
     * Opens the error popup over the tapped warning icon and points its resend button at this row.
     */
    private class OnErrorButtonClickListener implements OnClickListener {
        private int mPosition;

        public OnErrorButtonClickListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            Map<String, Object> map = mList.get(mPosition);
            final String message = getErrorMessage(mPosition);
            mErrorMessageView.setText(message);
            int[] input = new int[2];
            v.getLocationInWindow(input);
            // Measures with unspecified size so the popup's natural width and height are known
            // before it is placed.
            mErrorMessageGroup.measure(0, 0);
            int width = mErrorMessageGroup.getMeasuredWidth();
            int height = mErrorMessageGroup.getMeasuredHeight();

            ViewGroup.MarginLayoutParams loutParams = (ViewGroup.MarginLayoutParams) mErrorMessageGroup.getLayoutParams();
            // Example: icon at x=600 and 40px wide, popup 300px wide, density 2: 600 - 300 + 40 +
            // 20 = 360.
            loutParams.leftMargin = input[0] - width + (int) (mScale * 20 + 0.5) + v.getWidth() / 2;
            // Puts the popup's bottom edge at the icon's top; for example, icon y=800 and popup
            // height 120 give a margin of 680.
            loutParams.topMargin = input[1] - height;
            mErrorMessageGroup.setLayoutParams(loutParams);
            mErrorMessageGroup.setVisibility(View.VISIBLE);

            // The resend listener is replaced each time the popup opens, so it always acts on the
            // last row opened.
            mReSendButton.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The reset has to come first: it restores the send label that programSend's
                    // check needs.
                    resetSendButton(mPosition);
                    programSend(mPosition);
                }
            });

            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Tapping the done icon returns the row to ready; the visible child is switched at once, and
     * notifyList redraws the rest.
     */
    private class OnSendOkClickListener implements OnClickListener {
        private int mPosition;

        public OnSendOkClickListener(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            final int first = mSingleColorCardList.getFirstVisiblePosition();
            // Only a row at or after the first visible position is mapped to a child view, at
            // offset position minus first.
            if (mPosition - first >= 0) {
                View itemView = mSingleColorCardList.getChildAt(mPosition - first);
                HolderView holder = (HolderView) itemView.getTag();
                holder.mSendProcess = (TextView) itemView.findViewById(R.id.send);
                holder.mSendOk = (ImageView) itemView.findViewById(R.id.send_ok);
                holder.mSendProcess.setVisibility(View.VISIBLE);
                holder.mSendOk.setVisibility(View.GONE);
            }

            Map<String, Object> map = mList.get(mPosition);
            if (map != null) {
                // updateSendOk has already restored the label in progress, so the row shows the
                // send button again.
                map.put("send_status", SendStatus.SEND_READY);
            }
            notifyList();
        }
    }

    /**
     * Before the filter dialog closes, it hides the error popup if it is showing and clears its
     * text.
     */
    private class OnDialogBeforeCancel implements FilterMenuDialog.OnBeforeDialogDismissListener {

        public void onBeforeDialogDismiss() {
            if (mErrorMessageGroup.getVisibility() == View.VISIBLE) {
                mErrorMessageView.setText("");
                mErrorMessageGroup.setVisibility(View.GONE);
            } else {
                if (hasSendStatus()) {
                } else {

                }

            }
        }
    }

    /**
     * Caches one row's views so getView does not look them up again on reuse.
     */
    private static class HolderView {
        public TextView mCardIp;
        public TextView mCardName;
        public TextView mCardType;
        public TextView mSendProcess;
        public TextView mUSB;
        public ImageView mWarning;
        public ImageView mUnLine;
        public ImageView mSendOk;
    }

    /**
     * A row goes from ready to sending, then to success or error; success returns to ready through
     * the done icon, and error through resend.
     */
    enum SendStatus {
        SEND_READY, SENDING, SEND_SUCCESS, SEND_ERROR
    }

}
