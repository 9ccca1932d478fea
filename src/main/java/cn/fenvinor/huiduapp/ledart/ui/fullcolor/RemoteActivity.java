/*
 * Turns the buttons of a remote-control screen into key codes sent to a full-color card, and
 * manages the card's lock password around those sends. A click that passes the online and busy
 * checks records its view, vibrates, and hands one Runnable to a single-thread executor. Each
 * Runnable sends a RemoteCommand ordinal as a string, together with the current password. The
 * reply arrives in responseHandler, which clears busy, closes the remote session on failure and
 * shows the matching dialog or toast. A password entered in the dialog updates the lock record and
 * replays the last click, so the refused key is sent again.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.ui.base.BaseSettingActivity;
import cn.fenvinor.huiduapp.ledart.ui.dialog.DeviceLockPwdDialog;
import cn.fenvinor.huiduapp.ledart.ui.dialog.DeviceLockedDialog;
import cn.fenvinor.huiduapp.ledart.util.CardUtils;
import cn.fenvinor.huiduapp.ledart.util.ErrorMessages;

import com.fenvinor.applibs.appextern.DeviceConnection;
import com.fenvinor.applibs.config.FullColorDeviceService;
import com.fenvinor.applibs.devicelock.DeviceLock;
import com.fenvinor.applibs.devicelock.DeviceLockDbManager;
import com.fenvinor.applibs.entity.enumeration.CardType;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.entity.model.fullcolor.LightInfo;
import com.google.gson.Gson;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity implements the remote functions.
 */

public class RemoteActivity extends BaseSettingActivity implements View.OnClickListener {
    /**
     * Set by startTask and cleared by responseHandler on any message, so only one key is in flight
     * at a time. Clicks made while it is set are ignored.
     */
    private boolean busy = false;
    private FullColorCard card;
    private Vibrator vibrator;
    private boolean screenOn;
    private FullColorDeviceService remoteSender;
    private ExecutorService executor;
    /**
     * The last view that passed onClick's online and busy checks; onPasswordEntered clicks it
     * again after a new password is entered.
     */
    private View lastClickedView;
    /**
     * Built without a Looper argument, so it runs on the thread that constructs the activity, the
     * main thread, where dialogs and toasts may be shown. A message whose what is not the
     * RemoteControl code only clears busy.
     */
    private Handler responseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == DeviceConnection.codeOf(DeviceConnection.DeviceCommand.RemoteControl)) {
                DeviceConnection.ConnectionStatus status = ErrorMessages.toConnectionStatus(msg.arg1);
                // Any status other than a successful send closes the remote session before the
                // failure is reported.
                if (status != DeviceConnection.ConnectionStatus.appExternSendSuccess) {
                    remoteSender.closeRemote();

                    if (status == DeviceConnection.ConnectionStatus.deviceLocked) {
                        DeviceLockedDialog dialog = DeviceLockedDialog.newInstance(uuid);
                        dialog.show(getSupportFragmentManager(), "DeviceLockedDialog");
                    } else if (status == DeviceConnection.ConnectionStatus.passwordNotSet) {
                        showPasswordDialog(uuid);
                    } else if (status == DeviceConnection.ConnectionStatus.passwordWrong) {
                        CardUtils.showStatusToast(status, activity, card, false);
                        showPasswordDialog(uuid);
                    } else {
                        CardUtils.showStatusToast(status, activity, card, false);
                    }
                } else {
                    // After a successful send, a non-empty password is stored in the lock record
                    // and saved when the remember flag is 1.
                    if (!TextUtils.isEmpty(password) && currentRecord.getRememberLockPassword() == 1) {
                        currentRecord.setDeviceLockPassword(password);
                        saveRecord();
                    }
                }
            }
            busy = false;
            // Returning false lets the Handler's own handleMessage run too; it is not overridden
            // here.
            return false;
        }
    });

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // device must be a full-color card; any other type, or none, finishes the activity before
        // any views or data are set up.
        if (device != null && device.getType() == CardType.FULL_COLOR) {
            initViews();
            initData();
        } else {
            Log.w("RemoteActivity", "Card is null!");
            finish();
        }
    }

    private void initViews() {
        inflateContent(R.layout.activity_ledart_fc_remote);
        findViewById(R.id.remoteBtn).setOnClickListener(this);
        findViewById(R.id.btn_list_loop).setOnClickListener(this);
        findViewById(R.id.btn_single_loop).setOnClickListener(this);
        findViewById(R.id.btnBrightAdd).setOnClickListener(this);
        findViewById(R.id.btnBrightSubtract).setOnClickListener(this);
        findViewById(R.id.btnProgramPreview).setOnClickListener(this);
        findViewById(R.id.btnProgramNext).setOnClickListener(this);
        findViewById(R.id.remoteNumber0).setOnClickListener(this);
        findViewById(R.id.remoteNumber1).setOnClickListener(this);
        findViewById(R.id.remoteNumber2).setOnClickListener(this);
        findViewById(R.id.remoteNumber3).setOnClickListener(this);
        findViewById(R.id.remoteNumber4).setOnClickListener(this);
        findViewById(R.id.remoteNumber5).setOnClickListener(this);
        findViewById(R.id.remoteNumber6).setOnClickListener(this);
        findViewById(R.id.remoteNumber7).setOnClickListener(this);
        findViewById(R.id.remoteNumber8).setOnClickListener(this);
        findViewById(R.id.remoteNumber9).setOnClickListener(this);
        // The ten number keys and the other buttons share onClick. The OK key is hidden and gets
        // no listener.
        findViewById(R.id.remoteNumberOK).setVisibility(View.GONE);
    }

    private void initData() {
        // The cast relies on the type check done in onCreate.
        card = (FullColorCard) device;

        screenOn = card.getScreenParams().getScreenStatus();
        // One sender per activity, shared by every Runnable and closed on failure or in finish.
        remoteSender = new FullColorDeviceService(card, RemoteActivity.this);
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        // The store must exist before loadRecord, which queries it straight away.
        recordStore = new DeviceLockDbManager();
        // Lock records are keyed by uuid, which is also passed to the lock and password dialogs.
        loadRecord(uuid);
    }

    /** Automatic brightness, as the brightness screen last set it on this card (its local copy). */
    private boolean isAutoBrightness() {
        // When the parse yields null, brightness counts as manual and the brightness keys are
        // allowed.
        LightInfo info = new Gson().fromJson(FileHelper.ReadFile(BrightnessActivity.getLocalFilePath(this, card)), LightInfo.class);
        return info != null && info.getMode() == LightInfo.LightInfoMode.kSensor;
    }

    private void saveRecord() {
        if (currentRecord != null) {
            recordStore.saveDeviceLock(currentRecord);
        }
    }

    private DeviceLockDbManager recordStore;
    private DeviceLock currentRecord;
    /**
     * The password sent with every key. It stays null until a stored record with remember 1 or the
     * dialog supplies one, and it is empty when a stored record does not remember.
     */
    private String password;
    /**
     * A stored record supplies the password only when its remember flag is 1; otherwise the
     * password is empty. With no stored record, a new one is made with remember set to 1 and this
     * card id. It is written only when saveRecord runs.
     */
    private void loadRecord(String cardId) {
        DeviceLock record = recordStore.findByCardId(cardId);
        if (record != null) {
            currentRecord = record;

            if (currentRecord.getRememberLockPassword() == 1) {
                password = currentRecord.getDeviceLockPassword();
            } else {
                password = "";
            }
        } else {
            currentRecord = new DeviceLock();
            currentRecord.setRememberLockPassword(1);
            currentRecord.setCardId(cardId);
        }
    }

    private void showPasswordDialog(String uuid) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            DeviceLockPwdDialog dialog = DeviceLockPwdDialog.newInstance(uuid);
            dialog.setListener(this::onPasswordEntered);
            dialog.show(fm, "DeviceLockedPwdDialog");
        }
    }
    /**
     * Stores the remember choice as 1 or 0 and saves the record before resending. The password
     * itself goes into the record only after a later successful send, in responseHandler.
     */
    private void onPasswordEntered(String pwd, Boolean remember) {
        currentRecord.setRememberLockPassword(remember?1:0);
        password = pwd;
        saveRecord();
        if (lastClickedView != null) {
            // The replay goes through all of onClick's checks, so it is dropped if the card has
            // gone offline or a send is still running.
            onClick(lastClickedView);
        }
    }

    @Override
    public void onClick(View v) {
        if ("0.0.0.0".equals(card.getNetParams().getIpAddress())) {
            Toast.makeText(activity, getResources().getString(R.string.device_isNotOnline), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!card.isOnline()) {
            Toast.makeText(activity, getResources().getString(R.string.device_isNotOnline), Toast.LENGTH_SHORT).show();
            return;
        }
        if (busy) {
            Log.d("RemoteActivity", "onClick::task is running!");
            return;
        }

        // Set before the switch, so even a brightness key refused in auto mode, or an unknown id,
        // becomes the view that a password replay repeats.
        lastClickedView = v;
        // Pattern {0, 100} means no delay and then 100 ms of vibration; -1 means it does not
        // repeat.
        vibrator.vibrate(new long[]{0, 100}, -1);
        switch (v.getId()) {
            case R.id.remoteBtn:
                startTask(sendPowerOnOff);
                break;
            case R.id.btn_list_loop:
                startTask(sendProgramListLoop);
                break;
            case R.id.btn_single_loop:
                startTask(sendProgramOneLoop);
                break;
            case R.id.btnProgramPreview:
                startTask(sendProgramPrevious);
                break;
            case R.id.btnProgramNext:
                startTask(sendProgramNext);
                break;
            case R.id.btnBrightSubtract:
                // In the sensor brightness mode the key is refused: no task starts and busy stays
                // false.
                if (isAutoBrightness()) {
                    Toast.makeText(activity, getResources().getString(R.string.remote_bright_info), Toast.LENGTH_SHORT).show();
                    return;
                }
                startTask(sendLuminanceDec);
                break;
            case R.id.btnBrightAdd:
                if (isAutoBrightness()) {
                    Toast.makeText(activity, getResources().getString(R.string.remote_bright_info), Toast.LENGTH_SHORT).show();
                    return;
                }
                startTask(sendLuminanceInc);
                break;
            case R.id.remoteNumber0:
                // The key code is the enum ordinal as a string. Number_0 is ordinal 8, so this
                // sends "8", and Number_9 sends "17".
                this.pendingKeyCode = String.valueOf(RemoteCommand.Number_0.ordinal());
                startTask(sendNumberKey);
                break;
            case R.id.remoteNumber1:
                this.pendingKeyCode = String.valueOf(RemoteCommand.Number_1.ordinal());
                startTask(sendNumberKey);
                break;
            case R.id.remoteNumber2:
                this.pendingKeyCode = String.valueOf(RemoteCommand.Number_2.ordinal());
                startTask(sendNumberKey);
                break;
            case R.id.remoteNumber3:
                this.pendingKeyCode = String.valueOf(RemoteCommand.Number_3.ordinal());
                startTask(sendNumberKey);
                break;
            case R.id.remoteNumber4:
                this.pendingKeyCode = String.valueOf(RemoteCommand.Number_4.ordinal());
                startTask(sendNumberKey);
                break;
            case R.id.remoteNumber5:
                this.pendingKeyCode = String.valueOf(RemoteCommand.Number_5.ordinal());
                startTask(sendNumberKey);
                break;
            case R.id.remoteNumber6:
                this.pendingKeyCode = String.valueOf(RemoteCommand.Number_6.ordinal());
                startTask(sendNumberKey);
                break;
            case R.id.remoteNumber7:
                this.pendingKeyCode = String.valueOf(RemoteCommand.Number_7.ordinal());
                startTask(sendNumberKey);
                break;
            case R.id.remoteNumber8:
                this.pendingKeyCode = String.valueOf(RemoteCommand.Number_8.ordinal());
                startTask(sendNumberKey);
                break;
            case R.id.remoteNumber9:
                this.pendingKeyCode = String.valueOf(RemoteCommand.Number_9.ordinal());
                startTask(sendNumberKey);
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // The session is closed only after super.finish and only for an online card. finish also
        // runs from onCreate when device is rejected, before remoteSender or card are set, which
        // is why both are null-checked.
        super.finish();
        if (remoteSender != null && card != null && card.isOnline()) {
            remoteSender.closeRemote();
        }
    }

    @Override
    protected CardType getCardType() {
        return CardType.FULL_COLOR;
    }

    @Override
    protected void onDestroy() {
        // shutdown accepts no new tasks but lets one already handed over run to its end.
        if (executor != null) {
            executor.shutdown();
        }
        super.onDestroy();
    }

    private void startTask(Runnable task) {
        // A shut-down executor is replaced by a fresh one. With a single thread, tasks run in the
        // order they were queued, though busy allows only one at a time.
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        // busy is set on the main thread before the task is queued, so a second tap cannot start
        // another send in between.
        busy = true;
        executor.execute(task);
    }

    /**
     * Written by onClick on the main thread before sendNumberKey is queued, and read on the
     * executor thread when it runs.
     */
    private String pendingKeyCode;
    /**
     * Sends whatever key pendingKeyCode holds when the task runs. Like the fixed-key Runnables
     * below, it reads password at that moment rather than when it was queued.
     */
    private Runnable sendNumberKey = new Runnable() {
        @Override
        public void run() {
            remoteSender.sendRemoteKey(pendingKeyCode, responseHandler, password);
        }
    };

    private Runnable sendPowerOnOff = new Runnable() {
        @Override
        public void run() {
            // PowerOnOff is ordinal 1, so this sends "1".
            remoteSender.sendRemoteKey(String.valueOf(RemoteCommand.PowerOnOff.ordinal()), responseHandler, password);
        }
    };

    private Runnable sendProgramOneLoop = new Runnable() {
        @Override
        public void run() {
            // ProgramOneLoop is ordinal 25, so this sends "25".
            remoteSender.sendRemoteKey(String.valueOf(RemoteCommand.ProgramOneLoop.ordinal()), responseHandler, password);
        }
    };

    private Runnable sendProgramListLoop = new Runnable() {
        @Override
        public void run() {
            // ProgramListLoop is ordinal 26, so this sends "26".
            remoteSender.sendRemoteKey(String.valueOf(RemoteCommand.ProgramListLoop.ordinal()), responseHandler, password);
        }
    };

    private Runnable sendProgramPrevious = new Runnable() {
        @Override
        public void run() {
            // ProgramPrevious is ordinal 3, so this sends "3".
            remoteSender.sendRemoteKey(String.valueOf(RemoteCommand.ProgramPrevious.ordinal()), responseHandler, password);
        }
    };

    private Runnable sendProgramNext = new Runnable() {
        @Override
        public void run() {
            // ProgramNext is ordinal 4, so this sends "4".
            remoteSender.sendRemoteKey(String.valueOf(RemoteCommand.ProgramNext.ordinal()), responseHandler, password);
        }
    };

    private Runnable sendLuminanceInc = new Runnable() {
        @Override
        public void run() {
            // LuminanceINC is ordinal 5, so this sends "5".
            remoteSender.sendRemoteKey(String.valueOf(RemoteCommand.LuminanceINC.ordinal()), responseHandler, password);
        }
    };

    private Runnable sendLuminanceDec = new Runnable() {
        @Override
        public void run() {
            // LuminanceDEC is ordinal 6, so this sends "6".
            remoteSender.sendRemoteKey(String.valueOf(RemoteCommand.LuminanceDEC.ordinal()), responseHandler, password);
        }
    };

    /**
     * The enum is for the physical keyboard of the full color screen.
     */
    private enum RemoteCommand {
        /**
         * Constant order is the wire format: each key is sent as its ordinal, counting from 0
         * here. Inserting, removing or reordering constants changes the code of every later key.
         */
        CK_Unknown,
        /**
         * Turn on or turn off the screen and the card.
         */
        PowerOnOff,
        /**
         * Turn to mute.
         */
        MuteOnOff,
        /**
         * Turn to the previous program.
         */
        ProgramPrevious,
        /**
         * Turn to the next program.
         */
        ProgramNext,
        /**
         * Get the luminance of screen increased.
         */
        LuminanceINC,
        /**
         * Get the luminance of screen decreased.
         */
        LuminanceDEC,
        /**
         * Play and stop program playing.
         */
        PlayAndStop,
        /**
         * Send the number 0 to the screen to switch the program number. That is the same as send the number 0 to the screen from its physical keyboard.
         */
        Number_0,
        /**
         * The same as above.
         */
        Number_1,
        /**
         * The same as above.
         */
        Number_2,
        /**
         * The same as above.
         */
        Number_3,
        /**
         * The same as above.
         */
        Number_4,
        /**
         * The same as above.
         */
        Number_5,
        /**
         * The same as above.
         */
        Number_6,
        /**
         * The same as above.
         */
        Number_7,
        /**
         * The same as above.
         */
        Number_8,
        /**
         * The same as above.
         */
        Number_9,
        /**
         * Empty through TSColorWhite, ordinals 18 to 24, have no button on this screen. They still
         * hold the positions that give ProgramOneLoop 25 and ProgramListLoop 26.
         */
        Empty,
        Reset,
        TestScreen,
        TSColorRed,
        TSColorGreen,
        TSColorBlue,
        TSColorWhite,
        /**
         * Send the command to run the single program loop.This is the same as you press the button of the the single program loop on the physical keyboard.
         */
        ProgramOneLoop,
        /**
         * Send the command to run the program list loop.This is the same as you press the button of the the program list loop on the physical keyboard.
         */
        ProgramListLoop
    }
}
