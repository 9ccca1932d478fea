/*
 * Lets the user send one program of the current screen to matching full-color cards, or export it
 * to the export directory. On view creation a Screen is derived for the given program id, and
 * GetCardListTask filters the known cards by that screen's width, height and optional model. The
 * Send button then runs GenerateXMLTask, which shows the send panel with one row per card. Each
 * row's send button starts a SendTask that builds or reuses the program XML (the static mfile) and
 * hands it to FcDeviceService, whose progress and result messages reach FcSendProgramHandler on
 * the main thread. Per-card state lives in the static list_send_entity map keyed by card id, which
 * the adapter, click listeners and handler all read and update, and touch_backkey derives from it
 * whether back presses and backdrop taps are allowed.
 */
package cn.fenvinor.huiduapp.fullcolor.program;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.FcProgramActivity;
import cn.fenvinor.huiduapp.fullcolor.utils.FcSendXmlHelper;
import cn.fenvinor.huiduapp.ledart.util.CardUtil;
import cn.fenvinor.huiduapp.ledart.util.GetShowResult;

import com.galtedex.fullcolorprogram.xml.project.Screen;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.LogHelper;
import com.fenvinor.applibs.common.util.MediaScannerWrapper;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.CardModel;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorSendProgramEntity;
import com.fenvinor.applibs.transmit.fullColor.FcDeviceService;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Fragment hosted by FcProgramActivity, since onAttach casts to it. The Send and Export buttons
 * are wired to onClick below, and while no send is running its root view acts as a backdrop whose
 * touches switch the activity to fragment 0.
 */
public class FcSendFragment extends BaseProgramFragment implements
        View.OnClickListener {

    /**
     * Delay before the first card-list refresh tick and the period between ticks, both in
     * milliseconds, as passed to Timer.schedule in refreshCardList.
     */
    private static final int REFRESH_START = 2000;
    private static final int REFRESH_INTERVAL = 5000;
    /**
     * What code handed to FcDeviceService.sendProgram; FcSendProgramHandler treats messages with
     * this what as transfer progress or results.
     */
    private static final int MSG_CODE_SEND_PROGRAM = 104;
    /**
     * Generated send XML. It is static so the file built by GenerateXMLTask is still visible to
     * SendTask instances, and SendTask transmits it only when it exists with a non-zero length.
     */
    private static File mfile;
    private LinearLayout fc_program_send_relativelayout;
    private Screen mScreen;
    private View mProgressLayout;
    private View mOperationLayout;
    private TextView progressText;
    private List<Card> card_List;
    private View view;
    private WifiManager wifiManager;
    private FrameLayout dialogCancel;
    /**
     * Address a card reports when it is reached over USB; such rows show the USB label instead of
     * a send button and hide the card id.
     */
    private final String usbIPAddress = "0.0.0.0";
    /**
     * Names of files that must travel with the XML, taken from FcSendXmlHelper after generation
     * and passed to sendProgram; it is replaced by a new empty map before each generate or export
     * run.
     */
    private HashMap<String, String> fileInfoList;
    private Context mContext;
    private ListView fullColorCardListView;
    private String mCardModel;
    private LinearLayout mErrorMessageGroup;
    private TextView mReSendButton;
    /**
     * Screen density, used to turn the 20 dp offset of the error popup into pixels.
     */
    private float mScale;
    private TextView errorMessage;
    private Handler mApiHandler;
    /**
     * Lets the first online row auto-send once in uuid mode. getView clears it, and pause, detach,
     * view destruction and a backdrop click set it back to true.
     */
    private static boolean isFirst=true;
    private GetCardListTask mGetCardListTask;
    /**
     * Send state per card id, including the row view. It is static so the static
     * FcSendProgramHandler can reach it; getView creates the entries, and the listeners and
     * handler look them up by the id shown in the row.
     */
    private static HashMap<String, FullColorSendProgramEntity> list_send_entity;
    private SendProgramAdapter mSendProgramAdapter;
    private int mHeight;
    private int mWidth;
    /**
     * Card id of the last send message that carried one. Progress and completion messages are
     * applied to this card, so it stays set between messages.
     */
    private static String handle_cardId;
    /**
     * RefreshHandler message code that copies card_List into the adapter again.
     */
    private static final int UPDATE_CARD_LIST = 0x00123456;
    public Timer mTimer;
    private RefreshHandler mRefreshHandler;
    /**
     * True while a transfer is treated as running; the root touch listener then stops switching
     * fragments. SendTask and touch_backkey set it.
     */
    private static boolean isTouch_sending = false;
    /**
     * Entity whose error popup is open; the re-send button clears its error flag.
     */
    private FullColorSendProgramEntity fc_error_entity = null;
    private FcProgramActivity fc_activity = null;
    /**
     * When non-empty, GenerateXMLTask builds the XML once for the activity's card and the first
     * online row starts sending on its own. When empty, each SendTask builds XML for its own card.
     */
    private String uuid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the backdrop, buttons, list and handlers, derives the Screen to send, and starts
     * loading matching cards in the background. The arguments must hold "programId"; "cardModel"
     * may be absent, in which case cards of any model match.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_fc_send, container, false);
        View fuzzFull = view.findViewById(R.id.fuzzy_view);
        programActivity.fuzzyView(fuzzFull);

        // A click on the backdrop resets the auto-send gate and returns to fragment 0.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                isFirst = true;
                programActivity.switchFragment(0);
            }
        });
        // 屏蔽长按事件
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View paramView) {
                return true;
            }
        });

        // 屏蔽滑动事件
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
                if (!isTouch_sending) {
                    programActivity.switchFragment(0);
                } else if (paramMotionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    view.setClickable(false);
                }
                return true;
            }
        });

        mProgressLayout = view.findViewById(R.id.progress);
        mOperationLayout = view.findViewById(R.id.operation);
        progressText = (TextView) view.findViewById(R.id.txtSendExport);
        fc_program_send_relativelayout = (LinearLayout) view
                .findViewById(R.id.fc_program_send_relativelayout);
        dialogCancel = (FrameLayout) view.findViewById(R.id.dialogCancel);
        view.findViewById(R.id.export).setOnClickListener(this);
        view.findViewById(R.id.send).setOnClickListener(this);

        LocalBroadcastManager lbm = LocalBroadcastManager
                .getInstance(getActivity().getBaseContext());
        // This is a local broadcast, so only receivers registered with this app's
        // LocalBroadcastManager see the export directory as mounted.
        lbm.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
                .parse("file://" + FileHelper.getExportDirPath(getActivity()))));
        wifiManager = (WifiManager) getActivity().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        mContext = getActivity();
        fullColorCardListView = (ListView) view.findViewById(R.id.fullColorCardList);
        fullColorCardListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mErrorMessageGroup = (LinearLayout) view.findViewById(R.id.errorMessageGroup);
        mReSendButton = (TextView) view.findViewById(R.id.reSend);
        errorMessage = (TextView) view.findViewById(R.id.errorMessage);

        mScale = getActivity().getResources().getDisplayMetrics().density;
        // Raises the error popup above its siblings so it draws over the card list when shown.
        mErrorMessageGroup.bringToFront();

        // Both handlers are created here on the main thread, so messages posted from background
        // tasks and the timer are handled on the UI thread, where views may be touched.
        mApiHandler = new FcSendProgramHandler(this);
        mRefreshHandler = new RefreshHandler();
        Bundle bundle = getArguments();

        String programId = bundle.getString("programId");
        // The Screen kept for sending and export comes from the activity's screen through
        // copyWithPrograms with the given program id; its width and height become the card filter.
        mScreen = programActivity.getScreen().copyWithPrograms(programId);

        mWidth = mScreen.getWidth();
        mHeight = mScreen.getHeight();

        mCardModel = bundle.getString("cardModel");
        // A new map is assigned on each view creation, dropping entries left from an earlier view.
        list_send_entity = new HashMap<>();
        mSendProgramAdapter = new SendProgramAdapter();
        fullColorCardListView.setAdapter(mSendProgramAdapter);
        // Loading runs in the background; a Send tap before it finishes is deferred through
        // showCardListWhenAvailable.
        mGetCardListTask = new GetCardListTask(this);
        mGetCardListTask.execute();
        return view;
    }

    /**
     * Receives the matched cards on the main thread from GetCardListTask. The adapter copies the
     * list into its own, and if Send was tapped while loading, that deferred request is consumed
     * once here and continued through showSendView.
     */
    private void setCardList(List<Card> list) {
        card_List = list;
        if (mSendProgramAdapter != null) {
            mSendProgramAdapter.setData(card_List);
            mSendProgramAdapter.notifyDataSetChanged();
        }
        if (showCardListWhenAvailable) {
            showCardListWhenAvailable = false;
            mProgressLayout.setVisibility(View.GONE);
            showSendView();
        }
    }

    /**
     * Model name for export. The activity's card is preferred, else the first matched card; the
     * result is null when neither exists or the card has no model. The cast assumes matched cards
     * are FullColorCard.
     */
    private String getExportCardModel() {
        FullColorCard card = programActivity.getCard();
        if (card == null && card_List != null && card_List.size() > 0) {
            card = (FullColorCard) card_List.get(0);
        }
        if (card != null) {
            CardModel model = card.getModel();
            if (model != null) {
                return model.getName();
            }
        }
        return null;
    }

    /**
     * Main-thread handler for both the timer's list refresh and the placing of the error popup
     * next to a tapped warning icon.
     */
    private class RefreshHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == UPDATE_CARD_LIST) {
                mSendProgramAdapter.setData(card_List);
                mSendProgramAdapter.notifyDataSetChanged();
            }
            // Any message carrying an object is treated as the popup's anchor view, whatever its
            // what; the error listener sends such messages with what 0.
            if (msg.obj != null) {
                View v = (View) msg.obj;
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                // Measuring with 0, an UNSPECIFIED spec, yields the popup's own wrap size before
                // it is placed.
                mErrorMessageGroup.measure(0, 0);
                int errorMessageGroupWidth = mErrorMessageGroup.getMeasuredWidth();
                int errorMessageGroupHeight = mErrorMessageGroup.getMeasuredHeight();
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mErrorMessageGroup.getLayoutParams();
                // The popup's right edge lands 20 dp right of the anchor's center. Example: anchor
                // at x 300 and 40 px wide, popup 200 px wide, density 2: 300 - 200 + (int) 40.5 +
                // 20 = 160.
                params.leftMargin = location[0]
                        - errorMessageGroupWidth
                        + (int) (20 * mScale + 0.5) + v.getWidth() / 2;
                // The popup's bottom lines up with the anchor's top, since the margin is the
                // anchor's y minus the popup height.
                params.topMargin = location[1] - (errorMessageGroupHeight);
                mErrorMessageGroup.setLayoutParams(params);
                mErrorMessageGroup.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Starts a daemon timer that asks RefreshHandler to rebind the adapter 2 s after the call and
     * every 5 s after that. Each call creates a new Timer, and mTimer keeps only the latest one
     * for cancellation.
     */
    private void refreshCardList() {
        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                // The obtained message only supplies its what; sendEmptyMessage posts a separate
                // message with that code from the timer thread.
                Message msg = Message.obtain(); // 实例化消息对象
                msg.what = UPDATE_CARD_LIST;
                mRefreshHandler.sendEmptyMessage(msg.what);
            }
        }, REFRESH_START, REFRESH_INTERVAL);
    }

    /**
     * Recomputes back-key and backdrop behavior from the send state map. Each entry overwrites the
     * flags, so the outcome follows whichever entry the HashMap iterator returns last, and an
     * empty map leaves them unchanged.
     */
    public void touch_backkey() {
        Iterator<Map.Entry<String, FullColorSendProgramEntity>> iterator = list_send_entity
                .entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, FullColorSendProgramEntity> entry = iterator.next();
            FullColorSendProgramEntity fc_send_entity = entry.getValue();
            if (fc_send_entity.isSending()) {
                fc_activity.backKeyHandle(false);
                view.setClickable(false);
                isTouch_sending = true;
            } else {
                fc_activity.backKeyHandle(true);
                view.setClickable(true);
                isTouch_sending = false;
            }
        }
    }

    /**
     * Sends the program to one card off the main thread; results go to mApiHandler, not to
     * onPostExecute.
     */
    private class SendTask extends
            AsyncTask<FullColorSendProgramEntity, Void, Void> {
        FullColorSendProgramEntity fc_sendProgramEntity;

        /**
         * Runs on the main thread before the transfer and disables the back key and backdrop until
         * touch_backkey or the handler's catch block enables them again.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fc_activity.backKeyHandle(false);
            view.setClickable(false);
            isTouch_sending = true;
        }

        @Override
        protected Void doInBackground(FullColorSendProgramEntity... entity) {
            fc_sendProgramEntity = entity[0];
            int xmlState = 0;
            // Without a uuid, the XML is built here per card, at that card's local send path and
            // for its model, and the helper's error code is kept for the failure message.
            if (TextUtils.isEmpty(uuid)) {
                FullColorCard card = fc_sendProgramEntity.getmFullColorCard();
                String filePath = FileHelper.getLocalSendFilePath(
                        getActivity(), fc_sendProgramEntity.getCardId());
                String cardModelName = null;
                if (card != null && card.getModel() != null) {
                    cardModelName = card.getModel().getName();
                }
                FcSendXmlHelper sendXmlHelper = new FcSendXmlHelper(
                        getActivity()
                                .getApplicationContext());
                sendXmlHelper.setExportMode(false);
                mfile = sendXmlHelper.generateXML(
                        mScreen, new File(filePath),
                        cardModelName);
                fileInfoList = sendXmlHelper.getFileInfoList();
                xmlState = sendXmlHelper.getErrorCode();
            }

            // File.length returns 0 for a missing file, so a null file and an absent or empty one
            // both take the failure branch.
            if (mfile != null && mfile.length() > 0) {
                // 发送节目信息
                FcDeviceService service = new FcDeviceService(fc_sendProgramEntity.getmFullColorCard(),getContext());
                // FcDeviceService reports progress and results through mApiHandler with what
                // MSG_CODE_SEND_PROGRAM.
                service.sendProgram(mApiHandler, MSG_CODE_SEND_PROGRAM, mfile.getAbsolutePath(), fileInfoList);
            } else {
                // Local failure message: obj is the card id and arg1 the XML error code, which
                // FcSendProgramHandler maps to text too large (3), picture too large (4) or a
                // packaging failure for anything else. With a uuid, xmlState stays 0, so the
                // packaging message is used.
                Message message = Message.obtain();
                message.what = 0x3C4F;
                message.obj = fc_sendProgramEntity.getCardId();
                message.arg1 = xmlState;
                mApiHandler.sendMessage(message);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * The host must be FcProgramActivity, or the cast throws ClassCastException.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        fc_activity = (FcProgramActivity) activity;

    }

    /**
     * Re-arms the one-time auto-send for when rows are bound again.
     */
    @Override
    public void onPause() {
        super.onPause();
        isFirst = true;
    }

    /**
     * Clears the matched cards and per-card state and stops the refresh timer. The adapter keeps
     * its own copy of the cards, so its rows are not emptied by this.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (card_List != null) {
            card_List.clear();
        }
        isFirst = true;
        if (list_send_entity != null) {
            list_send_entity.clear();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Entities hold row views of the destroyed view, so the onDetach cleanup runs here too;
     * running it twice is harmless because clear and Timer.cancel can both repeat.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (card_List != null) {
            card_List.clear();
        }
        isFirst = true;
        if (list_send_entity != null) {
            list_send_entity.clear();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Checks only that Wi-Fi is switched on, not that a network is connected; otherwise it shows a
     * toast and returns false.
     */
    private boolean checkNet() {
        if (!wifiManager.isWifiEnabled()) {
            Toast.makeText(programActivity,
                    R.string.could_not_send_wifi_disabled, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Set when Send is tapped while cards are loading; setCardList clears it and continues.
     */
    private boolean showCardListWhenAvailable;

    /**
     * Send waits for the running card query or opens the send view; Export builds XML into the
     * export directory on a background task.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send:
                if (mGetCardListTask != null && mGetCardListTask.isRunning()) {
                    showCardListWhenAvailable = true;
                    progressText.setText(R.string.getting_matched_card_list);
                    mProgressLayout.setVisibility(View.VISIBLE);
                } else {
                    showSendView();
                }
                break;
            case R.id.export:
                fileInfoList = new HashMap<>();
                new ExportTask().execute(mScreen);
                break;
        }
    }

    /**
     * With no matched cards, a toast is shown and the operation buttons come back with input
     * dispatch re-enabled. Otherwise, once Wi-Fi is on, GenerateXMLTask runs and then shows the
     * send panel.
     */
    private void showSendView() {
        if (card_List == null || card_List.size() == 0) {
            Toast.makeText(mContext, getString(R.string.not_associated_apparatus), Toast.LENGTH_SHORT).show();
            mProgressLayout.setVisibility(View.GONE);
            mOperationLayout.setVisibility(View.VISIBLE);
            programActivity.setDispatchEventEnable(true, true);
        } else {
            if (checkNet()) {
                fileInfoList = new HashMap<>();
                new GenerateXMLTask(this).execute(mScreen);
            }
        }
    }

    /**
     * Static, with a weak reference, so a pending task does not hold the fragment; every callback
     * fetches it again and does nothing once it is gone or detached.
     */
    private static class GenerateXMLTask extends
            AsyncTask<Screen, Void, File> {
        private WeakReference<FcSendFragment> mWeakReference;

        private GenerateXMLTask(FcSendFragment fa) {
            mWeakReference = new WeakReference<>(fa);
        }

        /**
         * Shows the progress text and blocks input dispatch until onPostExecute re-enables it.
         */
        @Override
        protected void onPreExecute() {
            FcSendFragment fragment = mWeakReference.get();
            if (fragment == null || fragment.isDetached()) {
                return;
            }
            fragment.mProgressLayout.setVisibility(View.VISIBLE);
            fragment.mOperationLayout.setVisibility(View.GONE);
            fragment.progressText.setText(fragment
                    .getString(R.string.program_send_generatexml));
            fragment.programActivity.setDispatchEventEnable(false, false);
        }

        /**
         * In uuid mode, builds the XML for the activity's card, which must be non-null. Otherwise
         * it returns whatever mfile currently holds and leaves per-card generation to SendTask.
         */
        @Override
        protected File doInBackground(Screen... params) {
            FcSendFragment fragment = mWeakReference.get();
            if (fragment == null || fragment.isDetached()) {
                return mfile;
            }
            Screen screen = params[0];
            if (!TextUtils.isEmpty(fragment.uuid)) {
                FullColorCard card = fragment.programActivity.getCard();
                String filePath = FileHelper.getLocalSendFilePath(
                        fragment.getActivity(), card.getCardId());
                String cardModelName = null;
                if (card.getModel() != null) {
                    cardModelName = card.getModel().getName();
                }
                FcSendXmlHelper sendXmlHelper = new FcSendXmlHelper(
                        fragment.getActivity()
                                .getApplicationContext());
                sendXmlHelper.setExportMode(false);
                mfile = sendXmlHelper.generateXML(
                        screen, new File(filePath),
                        cardModelName);
                fragment.fileInfoList = sendXmlHelper
                        .getFileInfoList();// 需要发送的文件名列表

            }
            return mfile;
        }

        @Override
        protected void onPostExecute(File file) {
            FcSendFragment fragment = mWeakReference.get();
            if (fragment == null || fragment.isDetached()) {
                return;
            }
            // A missing file counts as failure only in uuid mode; without a uuid there is nothing
            // to check yet and the panel opens.
            if (!TextUtils.isEmpty(fragment.uuid)) {
                if (file == null || !file.exists()) {
                    // Show error
                    Toast.makeText(
                            fragment.getActivity(),
                            fragment.getString(R.string.packet_program_files_fail),
                            Toast.LENGTH_SHORT).show();
                    fragment.mProgressLayout.setVisibility(View.GONE);
                    fragment.mOperationLayout.setVisibility(View.VISIBLE);
                    fragment.programActivity.setDispatchEventEnable(true, true);
                    return;
                }
            }
            // Success path: hides the cancel area, re-enables input and shows the send panel
            // layout.
            fragment.dialogCancel.setVisibility(View.GONE);
            fragment.programActivity.setDispatchEventEnable(true, true);
            fragment.fc_program_send_relativelayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exports the program to the export directory; a true result means the XML file was produced.
     */
    private class ExportTask extends
            AsyncTask<Screen, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressLayout.setVisibility(View.VISIBLE);
            mOperationLayout.setVisibility(View.GONE);
            progressText.setText(getActivity().getResources().getString(
                    R.string.program_exporting));
            programActivity.setDispatchEventEnable(false, false);
        }

        @Override
        protected Boolean doInBackground(Screen... screens) {
            try {
                Screen screen = screens[0];
                String path = FileHelper
                        .getExportDirPath(getActivity());// 得到U盘根目录
                boolean isOk = true;
                // No export path means there is no target, so the result is false.
                if (path == null || "".equals(path)) {
                    isOk = false;
                    Toast.makeText(
                            getActivity(),
                            getResources().getString(R.string.usb_not_found),
                            Toast.LENGTH_SHORT).show();
                } else {
                    File exportDir = new File(path);
                    // Existing export files are deleted first, so an earlier export does not
                    // remain beside the new one.
                    if (exportDir.exists()) {
                        FileHelper
                                .deleteExportFiles(
                                        getActivity().getBaseContext(), FileHelper
                                                .getExportDirPath(getActivity()
                                                        .getBaseContext()));
                    }
                    // Existence is checked again after the delete step; a missing directory is
                    // created, and an existing one is media-scanned.
                    if (!exportDir.exists()) {
                        isOk = exportDir.mkdirs();
                    } else {
                        isOk = true;
                        MediaScannerWrapper mMediaScannerWrapper = new MediaScannerWrapper(
                                getActivity(), exportDir.getAbsolutePath(),
                                "*/*");
                        mMediaScannerWrapper.scan();
                    }
                    if (isOk) {
                        // Generation in export mode writes into the directory itself, using the
                        // model from getExportCardModel, which may be null.
                        FcSendXmlHelper sendXmlHelper = new FcSendXmlHelper(
                                getActivity().getApplicationContext());
                        sendXmlHelper.setExportMode(true);
                        File file = sendXmlHelper.generateXML(
                                screen, exportDir, getExportCardModel());

                        // 获取所有要导出的文件列表：hash map
                        fileInfoList = sendXmlHelper
                                .getFileInfoList();
                        // Success requires the file to exist; it is then scanned as
                        // application/xml, and the export directory is announced as mounted to
                        // local receivers.
                        if (file != null && file.exists()) {
                            MediaScannerWrapper mMediaScannerWrapper = new MediaScannerWrapper(
                                    getActivity(), file.getAbsolutePath(),
                                    "application/xml");
                            mMediaScannerWrapper.scan();
                            LocalBroadcastManager lbm = LocalBroadcastManager
                                    .getInstance(getActivity()
                                            .getApplicationContext());
                            lbm.sendBroadcast(new Intent(
                                    Intent.ACTION_MEDIA_MOUNTED, Uri
                                    .parse("file://"
                                            + FileHelper
                                            .getExportDirPath(getActivity()
                                                    .getBaseContext()))));
                        } else {
                            isOk = false;
                        }
                    }
                }
                return isOk;
            } catch (Exception ex) {
                // Any failure, including one from the helpers, is logged and reported as false.
                LogHelper.WriteLog(getActivity().getBaseContext(), ex);
                Log.d("Fenvinor-TAG-Export", String.valueOf(ex.getMessage()));
                return false;
            }
        }

        /**
         * Shows success or failure, announces the scan as finished to local receivers, and
         * restores the operation buttons and input.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                Toast.makeText(
                        getActivity(),
                        getResources().getString(R.string.file_import_success),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.file_import_fail),
                        Toast.LENGTH_SHORT).show();
            }
            LocalBroadcastManager lbm = LocalBroadcastManager
                    .getInstance(getActivity().getApplicationContext());
            lbm.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED,
                    Uri.parse("file://"
                            + FileHelper.getExportDirPath(getActivity()
                            .getBaseContext()))));
            mProgressLayout.setVisibility(View.GONE);
            mOperationLayout.setVisibility(View.VISIBLE);
            programActivity.setDispatchEventEnable(true, true);
        }

    }

    /**
     * Card list adapter. Rows are kept in list_send_entity rather than recycled, so each card's
     * progress and icons survive list refreshes.
     */
    private class SendProgramAdapter extends BaseAdapter {
        private List<Card> mList = new ArrayList<>();

        /**
         * Copies into the adapter's own list, so later clearing of the caller's list leaves the
         * rows in place.
         */
        public void setData(List<Card> list) {
            mList.clear();
            mList.addAll(list);
        }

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

        /**
         * Ignores convertView. A card that already has an entity with a view gets that same view
         * back; otherwise a fresh row is inflated, bound and registered.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            Card card = mList.get(position);

            FullColorSendProgramEntity entity = list_send_entity.get(card
                    .getCardId());
            if (entity != null && entity.getView() != null) {
                view = entity.getView();
            } else {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.full_color_card_item, null);
                ViewHolder holder = new ViewHolder();
                holder.txt_type = (TextView) view.findViewById(R.id.txt_type);
                holder.cardName = (TextView) view.findViewById(R.id.cardName);
                holder.cardModel = (TextView) view.findViewById(R.id.cardModel);
                holder.cardIp = (TextView) view.findViewById(R.id.cardIp);
                holder.send = (TextView) view.findViewById(R.id.send);
                holder.send_ok = (ImageView) view.findViewById(R.id.send_ok);
                holder.unline = (ImageView) view.findViewById(R.id.unline);
                holder.waring = (ImageView) view.findViewById(R.id.waring);
                holder.txt_usb = (TextView) view.findViewById(R.id.txt_usb);
                view.setTag(holder);

                FullColorCard mFullColorCard = (FullColorCard) card;
                CardModel cardModel = card.getModel();
                // Label shown when the card has no model or an empty model name.
                String show_CardModel = "HD-?";
                if (cardModel != null && cardModel.getName() != null
                        && cardModel.getName().length() != 0) {
                    show_CardModel = cardModel.getName();
                }
                // Checks the default visibilities of the freshly inflated layout. If the tick or
                // the warning is visible, or the send button shows any text other than the send
                // label, the row is returned unbound and with no entity.
                if(holder.send_ok.getVisibility()==View.VISIBLE||holder.waring.getVisibility()==View.VISIBLE||(holder.send.getVisibility()==View.VISIBLE&&!holder.send.getText().equals(getString(R.string.program_send_button)))){
                    return view;
                }
                if (card.getNetParams().getIpAddress().equals(usbIPAddress)) {
                    isVisbility(view, holder, R.id.txt_usb);
                    holder.cardIp.setText(usbIPAddress);
                } else {
                    holder.cardIp.setText(card.getNetParams().getIpAddress());
                    if (!card.isOnline()) {
                        isVisbility(view, holder, R.id.unline);
                    } else {
                        isVisbility(view, holder, R.id.send);
                    }
                }
                holder.txt_type.setText(show_CardModel);
                holder.cardName.setText(card.getName());
                // The card id goes into the cardModel field, and the click listeners read it back
                // from there as the map key, so it is set even when hidden for USB.
                holder.cardModel.setText(card.getCardId());
                if(usbIPAddress.equals(card.getNetParams().getIpAddress())){
                    holder.cardModel.setVisibility(View.GONE);// usb发送时，不显示cardId,即不显示card_model的值
                }else{
                    holder.cardModel.setVisibility(View.VISIBLE);
                }
                // The listeners capture only the position and look up the row view when clicked.
                holder.send.setOnClickListener(new OnSendClickListener(position));
                holder.send_ok.setOnClickListener(new OnSendOkClickListener(position));
                holder.waring.setOnClickListener(new OnSendErrorClickListenr(position));
                if (!TextUtils.isEmpty(uuid)) {
                    // Example in uuid mode: row 0, online, with isFirst true, starts sending at
                    // once and shows 0%. Row 0 offline, or any row once isFirst is false, is only
                    // registered.
                    if (position == 0 && card.isOnline() && isFirst) {
                        isFirst = false;
                        FullColorSendProgramEntity fc_send_entity = new FullColorSendProgramEntity(
                                card.getCardId(), view, true, false,
                                mFullColorCard);
                        list_send_entity.put(card.getCardId(), fc_send_entity);
                        holder.send.setText(String.valueOf(0) + "%");
                        new SendTask().execute(fc_send_entity);
                    } else {
                        FullColorSendProgramEntity fc_send_entity = new FullColorSendProgramEntity(
                                card.getCardId(), view, false, false,
                                mFullColorCard);
                        list_send_entity.put(card.getCardId(), fc_send_entity);
                    }
                } else {
                    FullColorSendProgramEntity fc_send_entity = new FullColorSendProgramEntity(
                            card.getCardId(), view, false, false, mFullColorCard);
                    list_send_entity.put(card.getCardId(), fc_send_entity);
                }
            }
            return view;
        }
    }

    /**
     * Row widgets, found once per inflated row and stored as the view tag; the listeners and
     * handler get them back through getTag.
     */
    private class ViewHolder {
        TextView cardName;
        TextView cardModel;
        TextView cardIp;
        TextView send;
        ImageView send_ok;
        ImageView unline;
        ImageView waring;
        TextView txt_type;
        TextView txt_usb;

    }

    /**
     * Starts a send from a row's button.
     */
    private class OnSendClickListener implements View.OnClickListener {
        private int position;
        private View view;
        private ViewHolder holder;

        public OnSendClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Converts the adapter position to a child index among the visible rows. Example:
            // first visible 3 and position 5 give child 2; a row scrolled above the top gives a
            // negative index and is skipped.
            int firstVisbalePosition = fullColorCardListView
                    .getFirstVisiblePosition();
            // 仅处理当前可见的列表项
            if (position-firstVisbalePosition>=0){
                view = (View) fullColorCardListView.getChildAt(position
                        - firstVisbalePosition);
                holder = (ViewHolder) view.getTag();
                String send_str = holder.send.getText().toString().trim();
                // Acts only while the button shows the send label, so taps on a running percentage
                // do nothing.
                if (send_str.equals(getString(R.string.program_send_button))) {
                    String cardid = holder.cardModel.getText().toString();
                    FullColorSendProgramEntity fc_send_entity = list_send_entity
                            .get(cardid);
                    fc_send_entity.setSending(true);
                    fc_send_entity.setView(view);
                    holder.send.setText(String.valueOf(0) + "%");
                    new SendTask().execute(fc_send_entity);
                }
            }

        }
    }

    /**
     * Tapping the success tick turns the row back into a ready send button.
     */
    private class OnSendOkClickListener implements View.OnClickListener {
        private int position;
        private View view;
        private ViewHolder holder;

        public OnSendOkClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int firstVisbalePosition = fullColorCardListView
                    .getFirstVisiblePosition();
            if (position-firstVisbalePosition>=0){
                view = (View) fullColorCardListView.getChildAt(position
                        - firstVisbalePosition);
                holder = (ViewHolder) view.getTag();
                String oldCardId = holder.cardModel.getText().toString();
                FullColorSendProgramEntity oldfcsEntity = list_send_entity
                        .get(oldCardId);
                oldfcsEntity.setSending(false);
                // Dropping the view means the next getView for this card inflates and binds a
                // fresh row instead of reusing this one.
                oldfcsEntity.setView(null);
                holder.send.setText(getString(R.string.program_send_button));
                isVisbility(view, holder, R.id.send);
            }

        }
    }

    /**
     * Opens the error popup for a row's warning icon and wires its re-send button.
     */
    private class OnSendErrorClickListenr implements View.OnClickListener {
        private int position;
        private View view;
        private ViewHolder holder;

        public OnSendErrorClickListenr(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            int firstVisbalePosition = fullColorCardListView
                    .getFirstVisiblePosition();
            if (position-firstVisbalePosition>=0){
                view = (View) fullColorCardListView.getChildAt(position
                        - firstVisbalePosition);
                holder = (ViewHolder) view.getTag();
                String cardId = holder.cardModel.getText().toString();
                // The tapped icon travels as obj so RefreshHandler can place the popup next to it.
                Message msg = Message.obtain();
                msg.obj = v;
                mRefreshHandler.sendMessage(msg);
                fc_error_entity = list_send_entity.get(cardId);
                fc_error_entity.setSending(false);
                errorMessage.setText(fc_error_entity.getErrorMsg());
                // A new listener replaces the previous one on each tap; it clears the error, hides
                // the popup and shows the send button again on the row captured here.
                mReSendButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fc_error_entity != null) {
                            fc_error_entity.setError(false);
                        }
                        mErrorMessageGroup.setVisibility(View.GONE);
                        isVisbility(view, holder, R.id.send);

                    }
                });
            }

        }
    }

    /**
     * Static handler with a weak reference, so queued transfer messages do not hold the fragment;
     * messages that arrive after it is gone are dropped.
     */
    private static class FcSendProgramHandler extends Handler {
        WeakReference<FcSendFragment> mWeakReference;

        public FcSendProgramHandler(FcSendFragment fc) {
            mWeakReference = new WeakReference<>(fc);
        }

        @Override
        public void handleMessage(Message msg) {
            FcSendFragment fcSendFragment = mWeakReference.get();
            if (fcSendFragment == null) {
                return;
            }
            // Local XML failure posted by SendTask: the card's entity is marked failed with a
            // readable message, and its row shows the warning icon.
            if (msg.what == 0x3C4F && msg.obj != null
                    && msg.obj instanceof String) {
                String cardId = (String) msg.obj;
                String errorMsg;
                if (msg.arg1 == 3) {
                    errorMsg = fcSendFragment
                            .getString(R.string.error_text_too_large);
                } else if (msg.arg1 == 4) {
                    errorMsg = fcSendFragment
                            .getString(R.string.error_picture_too_large);
                } else {
                    errorMsg = fcSendFragment
                            .getString(R.string.packet_program_files_fail);
                }
                FullColorSendProgramEntity programEntity = list_send_entity
                        .get(cardId);
                programEntity.setErrorMsg(errorMsg);
                programEntity.setError(true);
                programEntity.setSending(false);
                fcSendFragment.isVisbility(programEntity.getView(),
                        (ViewHolder) programEntity.getView().getTag(),
                        R.id.waring);
                fcSendFragment.touch_backkey();
                return;
            }

            try {
                // Transfer status is in arg2: -1 or lower is an error with its code in arg1, 1 to
                // 99 is a percentage, and 1000 or more is completion. Values 0 and 100 to 999
                // cause no change.
                if (msg.what == MSG_CODE_SEND_PROGRAM) {
                    String resultCardId = null;
                    Bundle bundle = msg.getData();
                    // Messages without a card id keep the previous handle_cardId, so their status
                    // is applied to the last card named.
                    if (!TextUtils.isEmpty(bundle.getString("cardId"))) {
                        resultCardId = bundle.getString("cardId");
                        handle_cardId = resultCardId;
                    }
                    if (msg.arg2 <= -1) {// Error
                        HTcpClient.HErrorCode errorCode = GetShowResult
                                .getErrorCode(msg.arg1);
                        String msgString = null;
                        if (fcSendFragment.programActivity != null) {
                            msgString = CardUtil.getErrorMsgResult(errorCode,
                                    fcSendFragment.mContext, list_send_entity
                                            .get(handle_cardId)
                                            .getmFullColorCard());
                            if (!TextUtils.isEmpty(msgString)) {
                                // The result string is split on ';' into a card id and a text.
                                // Example: "A1;Timeout" stores "Timeout" as A1's error and shows
                                // A1's warning icon.
                                String[] data = msgString.split(";");
                                list_send_entity.get(data[0]).setErrorMsg(
                                        data[1]);
                                list_send_entity.get(data[0]).setError(true);
                                list_send_entity.get(data[0]).setSending(false);
                                fcSendFragment.isVisbility(list_send_entity
                                                .get(data[0]).getView(),
                                        (ViewHolder) list_send_entity
                                                .get(data[0]).getView()
                                                .getTag(), R.id.waring);
                            }
                        }
                        fcSendFragment.touch_backkey();
                        return;
                    } else if (msg.arg2 > 0 && msg.arg2 < 100) {
                        int value = msg.arg2;
                        FullColorSendProgramEntity fc_send_entity = list_send_entity
                                .get(handle_cardId);
                        if (fc_send_entity != null) {
                            ViewHolder holder1 = (ViewHolder) fc_send_entity
                                    .getView().getTag();
                            holder1.send.setText(value + "%");
                        }

                        return;
                    } else if (msg.arg2 >= 1000) {
                        FullColorSendProgramEntity fc_send_entity = list_send_entity
                                .get(handle_cardId);
                        if (fc_send_entity != null) {
                            fc_send_entity.setSending(false);
                            fcSendFragment.isVisbility(
                                    fc_send_entity.getView(),
                                    (ViewHolder) fc_send_entity.getView()
                                            .getTag(), R.id.send_ok);
                            fcSendFragment.touch_backkey();
                        }
                        return;
                    }

                }
            } catch (Exception e) {
                // Any exception while handling, such as a missing entity or row view, ends the
                // send state of the current card and re-enables the back key and backdrop.
                if (list_send_entity != null && list_send_entity.get(handle_cardId) != null) {
                    list_send_entity.get(handle_cardId).setSending(false);
                    fcSendFragment.touch_backkey();
                }
                fcSendFragment.fc_activity.backKeyHandle(true);
                fcSendFragment.view.setClickable(true);
            }

        }
    }

    /**
     * 根据不同的View状态进行显示判断 根据msg的消息判断，不同的状态使用不同的图标展示
     */
    private void isVisbility(View view, ViewHolder holder, int id) {
        // For a known id, exactly one of the five row widgets stays visible; an unknown id hides
        // all of them.
        switch (id) {
            case R.id.send:
                holder.send.setVisibility(View.VISIBLE);
                holder.send_ok.setVisibility(View.GONE);
                holder.unline.setVisibility(View.GONE);
                holder.waring.setVisibility(View.GONE);
                holder.txt_usb.setVisibility(View.GONE);
                // The label is reset because OnSendClickListener compares against this text before
                // it starts a send.
                holder.send.setText(getString(R.string.program_send_button));
                break;
            case R.id.send_ok:
                holder.send.setVisibility(View.GONE);
                holder.send_ok.setVisibility(View.VISIBLE);
                holder.unline.setVisibility(View.GONE);
                holder.waring.setVisibility(View.GONE);
                holder.txt_usb.setVisibility(View.GONE);
                break;
            case R.id.unline:
                holder.send.setVisibility(View.GONE);
                holder.send_ok.setVisibility(View.GONE);
                holder.unline.setVisibility(View.VISIBLE);
                holder.waring.setVisibility(View.GONE);
                holder.txt_usb.setVisibility(View.GONE);
                break;
            case R.id.waring:
                holder.send.setVisibility(View.GONE);
                holder.send_ok.setVisibility(View.GONE);
                holder.unline.setVisibility(View.GONE);
                holder.waring.setVisibility(View.VISIBLE);
                holder.txt_usb.setVisibility(View.GONE);
                break;
            case R.id.txt_usb:
                holder.send.setVisibility(View.GONE);
                holder.send_ok.setVisibility(View.GONE);
                holder.unline.setVisibility(View.GONE);
                holder.waring.setVisibility(View.GONE);
                holder.txt_usb.setVisibility(View.VISIBLE);
                break;
            default:
                holder.send.setVisibility(View.GONE);
                holder.send_ok.setVisibility(View.GONE);
                holder.unline.setVisibility(View.GONE);
                holder.waring.setVisibility(View.GONE);
                holder.txt_usb.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public int getFragmentTag() {
        return 4;
    }

    /**
     * Matches cards against the screen in the background; it is static with a weak reference so it
     * does not hold the fragment.
     */
    private static class GetCardListTask extends AsyncTask<Object, Object, List<Card>> {

        private WeakReference<FcSendFragment> mWeakReference;
        /**
         * True from onPreExecute until onPostExecute, both on the main thread; onClick reads it to
         * decide whether to wait.
         */
        private boolean mRunning;

        public GetCardListTask(FcSendFragment fragment) {
            mWeakReference = new WeakReference<>(fragment);
        }

        public boolean isRunning() {
            return mRunning;
        }

        @Override
        protected void onPreExecute() {
            mRunning = true;
        }

        @Override
        protected List<Card> doInBackground(Object... params) {
            FcSendFragment fragment = mWeakReference.get();
            if (fragment == null) {
                return null;
            }
            // Width, height and model are set in onCreateView before execute, so they are ready
            // when this runs.
            return getMatchedCards(fragment.mWidth, fragment.mHeight, fragment.mCardModel);
        }

        @Override
        protected void onPostExecute(List<Card> list) {
            mRunning = false;
            FcSendFragment fragment = mWeakReference.get();
            if (fragment != null) {
                fragment.setCardList(list);
            }
        }

        private List<Card> getMatchedCards(int width, int height, String cardModel) {
            // A copy of the manager's list is iterated, so changes to that list during the loop do
            // not affect this pass.
            ArrayList<Card> cardList = new ArrayList<>(CardManager.getInstance().getCardList());
            ArrayList<Card> matchedCards = new ArrayList<>();
            Card card;
            String cardModelName;
            CardModel model;
            for (int i = 0; i < cardList.size(); i++) {
                card = cardList.get(i);
                cardModelName = "";
                model = card.getModel();
                if (model != null) {
                    cardModelName = model.getName();
                } else {
                    Log.w("Ling", "getMatchedCards:: card model is null: " + card.getCardId());
                }
                // A card matches when no model filter is given or the names are equal, and its
                // width and height are both exact. Example with filter "M1" and a 128x64 screen: a
                // 128x64 M1 card matches, a 128x32 one does not, and a card with no model (name
                // "") matches only when the filter is empty.
                if ((TextUtils.isEmpty(cardModel) || cardModel.equals(cardModelName))
                        && width == card.getSize().getWidth() && height == card.getSize().getHeight()) {
                    matchedCards.add(card);
                }
            }
            return matchedCards;
        }
    }
}
