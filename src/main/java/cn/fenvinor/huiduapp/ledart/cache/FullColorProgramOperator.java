/*
 * Adapts ProgramOperator to a full-color Screen. Create, remove and reorder act directly on the
 * held screen's children, matched by program id. Saving goes through ScreenManager into the
 * full-color cache. Sending passes the screen returned by copyWithPrograms for the chosen ids to
 * an export runnable on a new thread. Progress and errors come back as Handler messages on the
 * thread that started the send, and SendHandler turns them into SendCallback calls.
 */
package cn.fenvinor.huiduapp.ledart.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.loader.ProgramExportRunnable;
import cn.fenvinor.huiduapp.ledart.util.ErrorMessages;

import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Screen;
import com.fenvinor.applibs.appextern.DeviceConnection;
import com.fenvinor.applibs.common.model.CardConfig;

import java.lang.ref.WeakReference;
import java.util.List;

public class FullColorProgramOperator extends ProgramOperator {

    /**
     * May be null, in which case every editing method returns early, matchesCard returns false and
     * createDefaultProgram returns null.
     */
    private Screen screen;

    public FullColorProgramOperator(Context context, Screen screen) {
        super(context);
        this.screen = screen;
    }

    @Override
    public ProgramItem createDefaultProgram() {
        if (screen == null) {
            return null;
        }
        // The new program is added to the screen but not saved here; the returned item only
        // carries its name and id, with checked left false.
        Program program = screen.createDefaultProgram(context);
        screen.addChild(program);
        ProgramItem programItem = new ProgramItem();
        programItem.name = program.getName();
        programItem.id = program.getId();
        return programItem;
    }

    @Override
    public void removeProgram(String programId) {
        if (screen == null || TextUtils.isEmpty(programId)) {
            return;
        }
        // Linear scan by id; only the first child with a matching id is removed, and the break
        // stops iteration right after the list changes.
        for (int i = 0; i < screen.getChildCount(); i++) {
            Program child = (Program) screen.getChildAt(i);
            if (programId.equals(child.getId())) {
                screen.removeNode(child);
                break;
            }
        }
    }

    @Override
    public void bringDown(String programId) {
        if (screen == null || TextUtils.isEmpty(programId)) {
            return;
        }
        for (int i = 0; i < screen.getChildCount(); i++) {
            Program child = (Program) screen.getChildAt(i);
            if (programId.equals(child.getId())) {
                // Delegates the move to the screen; only the first child with a matching id is
                // moved.
                screen.bringDown(child);
                break;
            }
        }
    }

    @Override
    public void bringUp(String programId) {
        if (screen == null || TextUtils.isEmpty(programId)) {
            return;
        }
        for (int i = 0; i < screen.getChildCount(); i++) {
            Program child = (Program) screen.getChildAt(i);
            if (programId.equals(child.getId())) {
                screen.bringUp(child);
                break;
            }
        }
    }

    @Override
    public boolean saveScreen() {
        return ScreenManager.saveFullColorScreen(context, screen);
    }

    @Override
    public boolean matchesCard(CardConfig config) {
        if (screen == null) {
            return false;
        }

        // Cards with type 0 are rejected, and online status must be exactly the string "true", so
        // null or any other text fails.
        if (config.getCardType() == 0 || !"true".equals(config.getIsOnline())) {
            return false;
        }
        // Width and height must match the screen exactly; for example a 128x64 card does not match
        // a 128x32 screen.
        if (config.getWidth() != this.screen.getWidth() || config.getHeight() != this.screen.getHeight()) {
            return false;
        }
        if (!config.getModelName().equals(this.screen.getCardModel())) {
            return false;
        }

        return true;
    }

    @Override
    public void sendProgram(String cardId, List<String> programIds, SendCallback callback) {
        // Sends with a null tag, so the export gets a null remark.
        sendProgramWithTag(cardId, programIds, callback, null);
    }

    public void sendProgramWithTag(String cardId, List<String> programIds, SendCallback callback, String tag) {
        // The export works on the screen returned for the listed ids, not on the held screen
        // itself.
        Screen tempScreen = screen.copyWithPrograms(programIds.toArray(new String[programIds.size()]));
        // A fresh handler per send, bound to the calling thread's Looper, so that thread must have
        // one.
        Handler handler = new SendHandler(context, callback);
        ProgramExportRunnable export = new ProgramExportRunnable(context, handler);
        export.setScreen(tempScreen);
        export.setCardId(cardId);
        export.setRemark(tag);
        // No reference to the thread is kept, so a started send cannot be stopped from here.
        Thread thread = new Thread(export);
        thread.setName("FCSendProgramThread");
        thread.start();
    }

    /**
     * Static class with a weak context so pending messages do not keep the context alive after the
     * sender goes away.
     */
    private static class SendHandler extends Handler {
        private WeakReference<Context> contextRef;
        private SendCallback callback;

        public SendHandler(Context context, SendCallback callback) {
            this.callback = callback;
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = contextRef.get();
            // 导出发生错误
            if (msg.what == 15439) {
                // If the context was collected, the failure is still reported, with null info,
                // because no string can be resolved.
                if (context == null) {
                    callback.onStatus(-1, null);
                    return;
                }
                // arg1 selects the message; for example 3 gives error_text_too_large, while a code
                // with no branch keeps the generic packet failure text.
                int exportResult = msg.arg1;
                String info = context.getString(R.string.packet_program_files_fail);
                if (exportResult == 3) {
                    info = context.getString(R.string.error_text_too_large);
                } else if (exportResult == 7) {
                    info = context.getString(R.string.error_not_exist_image);
                } else if (exportResult == 4) {
                    info = context.getString(R.string.error_picture_too_large);
                } else if (exportResult == 5) {
                    info = context.getString(R.string.error_send_empty_program);
                }
                else if (exportResult == 6) {
                    info = context.getString(R.string.video_size_out_of_limit);
                }
                callback.onStatus(-1, info);
            }
            // 进度回调
            else if (msg.what == 100) {
                // arg2 <= -1 is an error whose arg1 is converted to a connection status; 1..99 is
                // forwarded as a percent; 1000 or more is reported as exactly 1000; 0 and 100..999
                // produce no callback.
                if (msg.arg2 <= -1) {
                    DeviceConnection.ConnectionStatus status = ErrorMessages.toConnectionStatus(msg.arg1);
                    callback.onErrorInfo(-1, status);
                } else if (msg.arg2 > 0 && msg.arg2 < 100) {
                    int percent = msg.arg2;
                    callback.onStatus(percent, null);
                } else if (msg.arg2 >= 1000) {
                    callback.onStatus(1000, null);
                }
            }
        }
    }
}
