/*
 * Sends one program from the current screen to matched LED cards, or exports it. initData copies
 * the screen keeping only the program named by the "programId" argument, then starts
 * MatchCardsTask, which reports cards through handler (what 1). Choosing a card loads or creates
 * its DeviceLock record to get the password, then runs a ProgramExportRunnable on its own thread.
 * That runnable reports packaging failures (what 15439) and progress (what 100) through the same
 * handler, so every UI update passes through handleMessage. sendingIds keeps back navigation
 * disabled until every send in flight has ended.
 */
package cn.fenvinor.huiduapp.fullcolor.program;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.program.adapter.CardSendAdapter;
import cn.fenvinor.huiduapp.ledart.entity.model.CardForSendModel;
import cn.fenvinor.huiduapp.ledart.loader.ExportProgramTask;
import cn.fenvinor.huiduapp.ledart.loader.MatchCardsTask;
import cn.fenvinor.huiduapp.ledart.loader.ProgramExportRunnable;
import cn.fenvinor.huiduapp.ledart.ui.dialog.DeviceLockPwdDialog;
import cn.fenvinor.huiduapp.ledart.ui.dialog.DeviceLockedDialog;
import cn.fenvinor.huiduapp.ledart.util.ErrorMessages;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;
import cn.fenvinor.huiduapp.ledart.util.WeakCallbackHandler;
import cn.fenvinor.view.RotateImageView;

import com.galtedex.fullcolorprogram.model.Screen;
import com.fenvinor.applibs.appextern.DeviceConnection;
import com.fenvinor.applibs.devicelock.DeviceLock;
import com.fenvinor.applibs.devicelock.DeviceLockDbManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SendProgramFragment extends BaseProgramFragment implements Handler.Callback, ExportProgramTask.ExportListener {

    private View operationBar;
    private View cardListView;
    private RecyclerView recyclerView;
    private View emptyListView;
    private View progressLayout;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Finds the cards to send to and posts the result to handler as what 1.
     */
    private MatchCardsTask sendManager;
    private DeviceLockDbManager programStore;
    /**
     * Record for the card last passed to loadRecord; loadRecord, saveRecord and startSendThread
     * all share it.
     */
    private DeviceLock programRecord;
    private CardSendAdapter cardAdapter;
    private Screen program;
    /**
     * Card ids whose send has started and not yet ended; page leaving and the back button wait on
     * it.
     */
    private List<String> sendingIds;
    /**
     * Set when the card list is opened before matching has finished, so a single matched card is
     * sent to as soon as it arrives.
     */
    private boolean pendingOpen;
    private boolean loaded;
    private Handler handler;
    /**
     * Password for the next send, set by loadRecord or by the password dialog.
     */
    private String customPassword = "";
    /**
     * The only card from the last match, saved until the user opens the list.
     */
    private String pendingCardId;
    /**
     * Both maps are keyed by card id and overwritten on each send, so a result uses what its own
     * send used even after programRecord has moved on to another card.
     */
    private final Map<String, DeviceLock> sendRecords = new HashMap<>();
    private final Map<String, String> sendPasswords = new HashMap<>();

    private TextView progressText;

    private RotateImageView rotateProgress;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fc_send_program, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        initData();
    }

    private void bindViews(View rootView) {
        cardListView = rootView.findViewById(R.id.ll_card_list);
        operationBar = rootView.findViewById(R.id.fl_operation);
        progressLayout = rootView.findViewById(R.id.ll_progress);
        emptyListView = rootView.findViewById(R.id.ll_empty_list);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        recyclerView = rootView.findViewById(R.id.rv_card_list);

        progressText = rootView.findViewById(R.id.tv_progress);
        rotateProgress = rootView.findViewById(R.id.progress_bar);

        // Tapping the panel background leaves the page, unless a send is still in progress.
        rootView.setOnClickListener(view -> onPanelClick(view));
        rootView.findViewById(R.id.btn_send).setOnClickListener(view -> onBackClick(view));
        rootView.findViewById(R.id.btn_export).setOnClickListener(view -> onExportClick(view));
        View fuzzyLayer = rootView.findViewById(R.id.fuzzy_view);
        programActivity.fuzzyView(fuzzyLayer);

        setupList();
    }

    private void onPanelClick(View view) {
        loadCardList();
    }

    private void onBackClick(View view) {
        showCardList();
    }

    private void onExportClick(View view) {
        exportPrograms();
    }

    private void setupList() {
        // Pull to refresh reruns card matching unless a match is already pending.
        refreshLayout.setOnRefreshListener(() -> startSending());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        cardAdapter = new CardSendAdapter();
        cardAdapter.setListener(model -> onCardSelected(model));
        recyclerView.setAdapter(cardAdapter);
        // No item animator, so frequent progress updates redraw rows without animating.
        recyclerView.setItemAnimator(null);
    }

    private void onCardSelected(CardForSendModel model) {
        sendCard(model.getCardId());
    }

    private void initData() {
        // Created on the main thread, so messages from worker threads are handled there.
        handler = new WeakCallbackHandler(this);
        sendManager = new MatchCardsTask(handler, 1);
        sendingIds = new ArrayList<>();
        programStore = new DeviceLockDbManager();
        pendingOpen = false;
        loaded = false;
        Bundle args = getArguments();
        // Without arguments neither program nor card matching is set up.
        if (args == null) return;
        String programId = args.getString("programId");
        program = programActivity.getScreen().copyWithPrograms(programId);
        startSending();
    }

    private void startSending() {
        // Skips a new match while one is still pending, so refreshes cannot stack.
        if (!sendManager.hasPendingTasks()) {
            sendManager.executeWith(program);
        }
    }

    private void loadCardList() {
        if (sendingIds.size() > 0) {
            return;
        }
        programActivity.switchPage(0);
    }

    private void showCardList() {
        operationBar.setVisibility(View.GONE);
        cardListView.setVisibility(View.VISIBLE);
        // Once cards have loaded, a remembered lone card is sent at once; before that, pendingOpen
        // lets onCardsLoaded do it.
        if (loaded) {
            if (pendingCardId != null) {
                sendCard(pendingCardId);
            }
        } else {
            pendingOpen = true;
        }
    }

    private void exportPrograms() {
        operationBar.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        progressText.setText(getResources().getString(R.string.program_exporting));
        rotateProgress.setAnimating(true);
        // Input dispatch stays off until onFinished turns it back on.
        programActivity.setDispatchEventEnable(false, false);
        ExportProgramTask exportTask = new ExportProgramTask();
        exportTask.setListener(this);
        exportTask.execute(program);
    }

    @Override
    public void onFinished(boolean success) {
        Log.d("FcSendProgramFragment", "onExportFinish::" + success);
        if (success) {
            ToastUtil.showIfEnabled(getResources().getString(R.string.file_import_success));
        } else {
            ToastUtil.showIfEnabled(getResources().getString(R.string.file_import_fail));
        }
        // Restores input and the operation bar whether or not the export succeeded.
        programActivity.setDispatchEventEnable(true, true);
        operationBar.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        rotateProgress.setAnimating(false);
    }

    private void onCardsLoaded(MatchCardsTask.MatchedCards result) {
        refreshLayout.setRefreshing(false);
        List<CardForSendModel> cardList = result.getCards();
        // A null or empty list shows the empty view and leaves the adapter as it was.
        if (cardList != null && cardList.size() > 0) {
            cardAdapter.updateCards(cardList);
            recyclerView.setVisibility(View.VISIBLE);
            emptyListView.setVisibility(View.GONE);
            // Only a single match is handled automatically: it is sent now if the list is already
            // open, and otherwise stored in pendingCardId.
            if (cardList.size() == 1) {
                if (pendingOpen) {
                    sendCard(cardList.get(0).getCardId());
                } else {
                    pendingCardId = cardList.get(0).getCardId();
                }
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyListView.setVisibility(View.VISIBLE);
        }
        loaded = true;
        // Cleared after every load, so a later refresh does not auto-send unless the list is
        // opened again.
        pendingOpen = false;
    }

    private void loadRecord(String cardId) {
        DeviceLock record = programStore.findByCardId(cardId);
        if (record != null) {
            programRecord = record;
            // A remembered password (flag 1) is reused; otherwise the send goes out with an empty
            // password.
            if (record.getRememberLockPassword() == 1) {
                customPassword = record.getDeviceLockPassword();
            } else {
                customPassword = "";
            }
        } else {
            // The new record is only held here and is written to the store when saveRecord or a
            // successful send saves it.
            programRecord = new DeviceLock();
            programRecord.setRememberLockPassword(1); // default value
            programRecord.setCardId(cardId);
        }
    }

    private void sendCard(String cardId) {
        // Must run before startSendThread, which reads programRecord and customPassword.
        loadRecord(cardId);
        startSendThread(cardId);
    }

    private void saveRecord() {
        if (programRecord != null) {
            programStore.saveDeviceLock(programRecord);
        }
    }

    private void startSendThread(String cardId) {
        // Resets the row to 0 before the thread reports any progress.
        cardAdapter.updateProgress(cardId, 0);
        ProgramExportRunnable runnable = new ProgramExportRunnable(getContext(), handler);
        runnable.setScreen(program);
        runnable.setCardId(cardId);
        runnable.setRemark(customPassword);
        sendRecords.put(cardId, programRecord);
        sendPasswords.put(cardId, customPassword);
        // Each send gets its own thread, so several cards can be in flight at once.
        Thread thread = new Thread(runnable);
        thread.setName("FCSendProgramThread");
        thread.start();
        // The check keeps a resend to the same card from adding it twice.
        if (!sendingIds.contains(cardId)) {
            sendingIds.add(cardId);
        }
        programActivity.setBackEnabled(false);
    }

    private void markSendDone(String cardId) {
        sendingIds.remove(cardId);
        // With two cards sending, the first to finish leaves back disabled; it is enabled again
        // only when the last one ends.
        if (sendingIds.isEmpty()) {
            programActivity.setBackEnabled(true);
        }
    }

    private void onPackageFailed(Message msg) {
        Log.d("FcSendProgramFragment", "onPackageProgramFailed::");
        int errCode = msg.arg1;
        String errMsg;
        // The error code arrives in arg1 and the card id in obj, unlike progress messages, which
        // carry the id in their data bundle.
        if (errCode == 3) {
            errMsg = getString(R.string.error_text_too_large);
        } else if (errCode == 7) {
            errMsg = getString(R.string.error_not_exist_image);
        } else if (errCode == 4) {
            errMsg = getString(R.string.error_picture_too_large);
        } else if (errCode == 5) {
            errMsg = getString(R.string.error_send_empty_program);
        } else if (errCode == 6) {
            errMsg = getString(R.string.video_size_out_of_limit);
        } else {
            errMsg = getString(R.string.packet_program_files_fail);
        }
        String cardId = (String) msg.obj;
        cardAdapter.markError(cardId, errMsg);
        markSendDone(cardId);
    }

    private void onSendProgress(Message msg) {
        Log.d("FcSendProgramFragment", "onSendProgressUpdated:: progress: " + msg.arg2);
        String cardId = msg.getData().getString("cardId");
        // arg2 below 0 is an error whose code is in arg1, 0 to 100 is a progress percentage, and
        // anything above 100 (for example 101) means the send succeeded.
        if (msg.arg2 < 0) {
            DeviceConnection.ConnectionStatus status = ErrorMessages.toConnectionStatus(msg.arg1);
            String errMsg = ErrorMessages.getMessage(getContext(), status);
            cardAdapter.markError(cardId, errMsg);
            // A locked device opens the locked dialog, and missing or wrong passwords open the
            // password dialog; every error still ends the send below.
            if (status == DeviceConnection.ConnectionStatus.deviceLocked) {
                showDeviceLockedDialog(cardId);
            } else if (status == DeviceConnection.ConnectionStatus.passwordNotSet) {
                showPasswordDialog(cardId);
            } else if (status == DeviceConnection.ConnectionStatus.passwordWrong) {
                ToastUtil.showIfEnabled(getResources().getString(R.string.wifi_setting_error_password));
                showPasswordDialog(cardId);
            }
            markSendDone(cardId);
        } else if (msg.arg2 <= 100) {
            int progress = msg.arg2;
            cardAdapter.updateProgress(cardId, progress);
        } else {
            // The password is written to the record only after a successful send, only if it is
            // non-empty and only when remembering is 1.
            String sentPassword = sendPasswords.get(cardId);
            DeviceLock sentRecord = sendRecords.get(cardId);
            if (!TextUtils.isEmpty(sentPassword) && sentRecord != null
                    && sentRecord.getRememberLockPassword() == 1) {
                sentRecord.setDeviceLockPassword(sentPassword);
                programStore.saveDeviceLock(sentRecord);
            }
            cardAdapter.markSendOk(cardId);
            markSendDone(cardId);
        }
    }

    private void showDeviceLockedDialog(String cardId) {
        FragmentManager manager = getFragmentManager();
        // A null manager means the fragment is detached, and no dialog is shown.
        if (manager == null) return;
        DeviceLockedDialog dialog = DeviceLockedDialog.newInstance(cardId);
        dialog.show(manager, "DeviceLockedDialog");
    }

    private void showPasswordDialog(String cardId) {
        FragmentManager manager = getFragmentManager();
        if (manager == null) return;
        DeviceLockPwdDialog dialog = DeviceLockPwdDialog.newInstance(cardId);
        dialog.setListener((password, remember) -> onPasswordEntered(cardId, password, remember));
        dialog.show(manager, "DeviceLockedPwdDialog");
    }

    private void onPasswordEntered(String cardId, String password, Boolean remember) {
        // Reloads the card's record, stores the remember choice, and resends with the typed
        // password.
        loadRecord(cardId);
        programRecord.setRememberLockPassword(remember ? 1 : 0);
        customPassword = password;
        saveRecord();
        startSendThread(cardId);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                if (msg.obj instanceof MatchCardsTask.MatchedCards) {
                    onCardsLoaded((MatchCardsTask.MatchedCards) msg.obj);
                }
                break;
            case 15439:
                onPackageFailed(msg);
                break;
            case 100:
                onSendProgress(msg);
                break;
        }
        // Every message is reported as handled; any other what value is ignored.
        return true;
    }

    @Override
    public int getPageType() {
        // Page type 4 identifies the send page.
        return 4;
    }
}
