/*
 * Lets the user rename a card in a small dialog and sends the new name by one of two routes,
 * chosen by the CardType argument. Type 0 runs SaveTask, an AsyncTask that calls
 * CardSettings.setCardName off the main thread. Other types go through the FullColorDeviceService
 * that onCreate sets up only for type 1, and it reports back through SaveHandler into
 * handleResult. On that route a DeviceLock record loaded per card id supplies a remembered
 * password; when the device asks for one, DeviceLockPwdDialog collects it and submitName runs
 * again. While a send is running the form is hidden, a progress image spins and the dialog cannot
 * be cancelled.
 */
package cn.fenvinor.huiduapp.ledart.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.ui.dialog.DeviceLockPwdDialog;
import cn.fenvinor.huiduapp.ledart.util.ErrorMessages;
import cn.fenvinor.huiduapp.ledart.util.ToastUtil;
import cn.fenvinor.view.RotateImageView;

import com.fenvinor.applibs.appextern.DeviceConnection;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.common.file.KeyboardUtils;
import com.fenvinor.applibs.config.FullColorDeviceService;
import com.fenvinor.applibs.devicelock.DeviceLock;
import com.fenvinor.applibs.devicelock.DeviceLockDbManager;
import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.model.ResultMsg;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.transmit.CardSettings;

import java.lang.ref.WeakReference;

public class EditCardNameDialog extends DialogFragment {

    /**
     * Name passed in as CardName; submitName compares the edited text with it to decide whether
     * anything needs sending.
     */
    private String originalName = "";
    /**
     * Same argument value, used only to prefill the input.
     */
    private String initialName = "";

    private String cardId = "";
    /**
     * 0 sends through nameUpdater and 1 also creates cardSender in onCreate; any other value
     * leaves cardSender null, so a changed name is never sent.
     */
    private int cardType;
    private CardSettings nameUpdater;

    private EditText nameInput;
    private ViewGroup contentLayout;
    private ViewGroup progressLayout;
    private RotateImageView progressImage;
    private Button saveButton;

    private SaveHandler saveHandler;
    private FullColorDeviceService cardSender;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        nameUpdater = new CardSettings();

        Bundle bundle = getArguments();
        if (bundle != null) {
            cardId = bundle.getString("CardId", "");
            originalName = bundle.getString("CardName", "");
            initialName = bundle.getString("CardName", "");
            // getInt returns 0 when CardType is absent, which selects the SaveTask route.
            cardType =  bundle.getInt("CardType");
            try {
                // Any failure here, such as the card not being a FullColorCard, is only printed
                // and leaves cardSender null.
                if(!TextUtils.isEmpty(cardId) && cardType == 1) {
                    FullColorCard card = (FullColorCard) CardManager.getInstance().getCard(cardId);
                    cardSender = new FullColorDeviceService(card,getContext());
                    //加载设备锁
                    lockStore = new DeviceLockDbManager();
                    loadLockInfo(cardId);
                }
            } catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        final Window window = getDialog().getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        return inflater.inflate(R.layout.fragment_edit_card_name, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentLayout = (ViewGroup) view.findViewById(R.id.ll_content);
        progressLayout = (ViewGroup) view.findViewById(R.id.ll_progress);
        progressImage = (RotateImageView) view.findViewById(R.id.img_progress);

        nameInput = (EditText) view.findViewById(R.id.edit_card_name);
        saveButton = (Button) view.findViewById(R.id.btn_send_card_name);

        // The cursor goes to the end of the prefilled name and the field takes focus, so typing
        // appends to it.
        nameInput.setText(initialName);
        nameInput.setSelection(nameInput.getText().length());
        nameInput.requestFocus();

        saveButton.setOnClickListener(this::onSendClicked);
    }

    private void onSendClicked(View view) {
        submitName();
    }

    private void submitName() {
        // Empty text and whitespace-only text get different messages; the trimmed check runs only
        // after the plain one passes, and the name sent is the untrimmed text.
        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            ToastUtil.showIfEnabled(this.getString(R.string.card_name_not_null), Toast.LENGTH_SHORT);
            return;
        }
        if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            ToastUtil.showIfEnabled(this.getString(R.string.card_name_illegal), Toast.LENGTH_SHORT);
            return;
        }
        KeyboardUtils.hideSoftInput(this.getContext(), nameInput);

        // An unchanged name skips the device and reports success to the listener at once; for
        // example "A1" left as "A1" calls onNameSaved, while "A1 " is sent.
        if (!originalName.equals(nameInput.getText().toString())) {
            if (cardType == 0) {
                new EditCardNameDialog.SaveTask(EditCardNameDialog.this).execute();
            } else {
                // A missing cardSender ends the click silently, with no toast and the form still
                // shown.
                if(cardSender == null)
                    return;
                // A new handler for each send, bound to the looper of the thread calling
                // submitName and holding this dialog only weakly.
                saveHandler = new SaveHandler(EditCardNameDialog.this);
                // devicePassword is the remembered value, an empty string, the one typed into the
                // password dialog, or null when no lock record existed and none has been typed.
                cardSender.setCardName(nameInput.getText().toString(),saveHandler,0,devicePassword);
                // The form is swapped for the spinner after the request is issued; handleResult
                // swaps it back.
                setCancelable(false);
                contentLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                progressImage.setAnimating(true);
            }
        } else {
            if (listener != null) {
                listener.onNameSaved();
            }
        }
    }

    /**
     * Static and holding a WeakReference, so a running task does not keep the dialog; each step
     * returns early once the dialog is gone.
     */
    public static class SaveTask extends AsyncTask<Void, Void, ResultMsg> {

        private WeakReference<EditCardNameDialog> dialogRef;

        public SaveTask(EditCardNameDialog dialog) {
            dialogRef = new WeakReference<EditCardNameDialog>(dialog);
        }

        @Override
        protected void onPreExecute() {
            EditCardNameDialog dialog = dialogRef.get();
            if (dialog == null) {
                return;
            }

            dialog.setCancelable(false);
            dialog.contentLayout.setVisibility(View.GONE);
            dialog.progressLayout.setVisibility(View.VISIBLE);
            dialog.progressImage.setAnimating(true);
        }

        @Override
        protected ResultMsg doInBackground(Void... voids) {
            EditCardNameDialog dialog = dialogRef.get();
            if (dialog == null) {
                return null;
            }
            if (TextUtils.isEmpty(dialog.cardId)) {
                return null;
            }

            Card card = CardManager.getInstance().getCard(dialog.cardId);
            ResultMsg result = dialog.nameUpdater.setCardName(card, dialog.nameInput.getText().toString());
            // The 500 ms sleep after setCardName returns delays delivery of the result by that
            // long.
            SystemClock.sleep(500);
            return result;
        }

        @Override
        protected void onPostExecute(ResultMsg resultMsg) {
            EditCardNameDialog dialog = dialogRef.get();
            if (dialog == null) {
                return;
            }

            // Any result gets a toast from getErrorMessage. On success the spinner stays up and
            // the listener decides what follows, while on failure the form comes back. A null
            // result, from a lost dialog or an empty cardId, restores the form without a message.
            if (resultMsg != null) {
                ToastUtil.showIfEnabled(resultMsg.getErrorMessage(dialog.getContext()), Toast.LENGTH_SHORT);
                dialog.setCancelable(true);
                if (resultMsg.isSuccess()) {
                    if (dialog.listener != null) {
                        dialog.listener.onNameSaved();
                    }

                } else {
                    dialog.contentLayout.setVisibility(View.VISIBLE);
                    dialog.progressLayout.setVisibility(View.INVISIBLE);
                    dialog.progressImage.setAnimating(false);
                }
            } else {
                dialog.setCancelable(true);
                dialog.contentLayout.setVisibility(View.VISIBLE);
                dialog.progressLayout.setVisibility(View.INVISIBLE);
                dialog.progressImage.setAnimating(false);
            }
        }
    }


    /**
     * Writes the whole record, and does nothing when no record was loaded or created, as for type
     * 0 cards.
     */
    private void saveLockInfo() {
        if (lockInfo != null) {
            lockStore.saveDeviceLock(lockInfo);
        }
    }

    /**
     * An existing record supplies its password only when its remember flag is 1, otherwise an
     * empty string. With no record, a new one is built with remember set to 1 and this card id,
     * not stored until saveLockInfo, and devicePassword stays null.
     */
    private void loadLockInfo(String cardId) {
        DeviceLock lock = lockStore.findByCardId(cardId);
        if (lock != null) {
            lockInfo = lock;
            if (lock.getRememberLockPassword() == 1) {
                devicePassword = lock.getDeviceLockPassword();
            } else {
                devicePassword = "";
            }
        } else {
            lockInfo = new DeviceLock();
            lockInfo.setRememberLockPassword(1);
            lockInfo.setCardId(cardId);
        }
    }

    /**
     * Needs a FragmentManager; when none is available nothing is shown.
     */
    private void showPasswordDialog(String cardId) {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            DeviceLockPwdDialog dialog = DeviceLockPwdDialog.newInstance(cardId);
            dialog.setListener(this::onPasswordVerified);
            dialog.show(fm, "DeviceLockedPwdDialog");
        }
    }

    /**
     * Stores the remember choice and saves the record before retrying, so the flag persists even
     * if the retry fails. The password itself enters the record only after a successful send in
     * handleResult, and submitName resends the current text.
     */
    private void onPasswordVerified(String password,Boolean remember) {
        lockInfo.setRememberLockPassword(remember ? 1 : 0);
        devicePassword = password;
        saveLockInfo();
        submitName();
    }
    private void handleResult(Message msg) {
        // arg1 carries the connection status code. The password is stored only on success, only if
        // it is non-empty and only when remembering is 1.
        DeviceConnection.ConnectionStatus status = ErrorMessages.toConnectionStatus(msg.arg1);
        if (status == DeviceConnection.ConnectionStatus.success) {
            if(!TextUtils.isEmpty(devicePassword) && lockInfo.getRememberLockPassword() == 1){
                lockInfo.setDeviceLockPassword(devicePassword);
                saveLockInfo();
            }
            ToastUtil.showIfEnabled(getString(R.string.error_SUCCESS), Toast.LENGTH_SHORT);
            if (listener != null) {
                listener.onNameSaved();
            }

        } else if (status == DeviceConnection.ConnectionStatus.deviceLocked) {
            ToastUtil.showIfEnabled(ErrorMessages.getMessage(FenvinorApplication.getAppContext(),status), Toast.LENGTH_SHORT);
        }
        else if ((status == DeviceConnection.ConnectionStatus.passwordNotSet)) {
            showPasswordDialog(cardId);
        }
        else if(status == DeviceConnection.ConnectionStatus.passwordWrong){
            ToastUtil.showIfEnabled(ErrorMessages.getMessage(FenvinorApplication.getAppContext(),status), Toast.LENGTH_SHORT);
            showPasswordDialog(cardId);
        }else {
            ToastUtil.showIfEnabled(ErrorMessages.getMessage(FenvinorApplication.getAppContext(), status), Toast.LENGTH_SHORT);
        }

        // Runs for every status, success included, so the form returns even after onNameSaved;
        // SaveHandler has already made the dialog cancelable again.
        contentLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.INVISIBLE);
        progressImage.setAnimating(false);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Static with a weak reference, so a pending message does not keep the dialog; cancelability
     * is restored before handleResult reads the status.
     */
    public static class SaveHandler extends Handler {

        private WeakReference<EditCardNameDialog> dialogRef;

        public SaveHandler(EditCardNameDialog dialog) {
            dialogRef = new WeakReference<>(dialog);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            EditCardNameDialog dialog = dialogRef.get();
            if (dialog == null) {
                return;
            }
            dialog.setCancelable(true);
            dialog.handleResult(msg);
        }
    }

    /**
     * Set by the host; every success path calls onNameSaved on it when it is present.
     */
    private NameSaveListener listener;
    private DeviceLockDbManager lockStore;
    /**
     * Password passed with each FullColorDeviceService request.
     */
    private String devicePassword;
    private DeviceLock lockInfo;

    public void setListener(NameSaveListener listener) {
        this.listener = listener;
    }

    /**
     * The dialog never dismisses itself; the host reacts to onNameSaved.
     */
    public interface NameSaveListener {
        void onNameSaved();
    }


}
