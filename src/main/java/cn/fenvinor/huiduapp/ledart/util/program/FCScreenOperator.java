/*
 * Edits the program list of one full-color screen in memory and sends a chosen subset of its
 * programs to a device. The Screen is the object FCScreenGlobalList caches, so later lookups see
 * edits, but they reach disk only when saveChangesNow runs, directly or through IScreenOperator's
 * debounced saveChanges. Sending copies the screen with just the given program ids and runs
 * FCSendProgramTask on a new thread. The task's Handler messages are turned into
 * SendProgramCallback calls on the thread that called sendToDevice.
 */
package cn.fenvinor.huiduapp.ledart.util.program;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.task.FCSendProgramTask;
import cn.fenvinor.huiduapp.ledart.util.GetShowResult;

import com.galtedex.fullcolorprogram.xml.project.Program;
import com.galtedex.fullcolorprogram.xml.project.Screen;
import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.transmit.fullColor.TcpTrans.HTcpClient;

import java.lang.ref.WeakReference;
import java.util.List;

public class FCScreenOperator extends IScreenOperator {
    /**
     * May be null when neither the cache nor a file holds the id; the edit methods then do nothing
     * and createProgram returns null.
     */
    private Screen mScreen;

    public FCScreenOperator(Context context, Screen screen) {
        super(context);
        mScreen = screen;
    }

    @Override
    public ProgramConfig createProgram() {
        ProgramConfig programInfo = null;
        if (mScreen != null) {
            // The new program is added to the screen, and the returned ProgramConfig copies its
            // name and id for the caller.
            Program program = mScreen.createDefaultProgram(mContext);
            mScreen.addChild(program);
            programInfo = new ProgramConfig();
            programInfo.name = program.getName();
            programInfo.uuid = program.getId();
        }
        return programInfo;
    }

    @Override
    public void deleteProgram(String programId) {
        if (mScreen != null && !TextUtils.isEmpty(programId)) {
            // Only the first child whose id matches is removed; a null or empty id is ignored.
            for (int i = 0; i < mScreen.getChildCount(); i++) {
                Program program = (Program) mScreen.getChildAt(i);
                if (programId.equals(program.getId())) {
                    mScreen.removeNode(program);
                    return;
                }
            }
        }
    }

    @Override
    public void moveUpProgram(String programId) {
        if (mScreen != null && !TextUtils.isEmpty(programId)) {
            for (int i = 0; i < mScreen.getChildCount(); i++) {
                Program program = (Program) mScreen.getChildAt(i);
                if (programId.equals(program.getId())) {
                    // The first matching child is handed to the screen's bringDown, which does the
                    // actual reordering; moveDownProgram below uses bringUp the same way.
                    mScreen.bringDown(program);
                    return;
                }
            }
        }
    }

    @Override
    public void moveDownProgram(String programId) {
        if (mScreen != null && !TextUtils.isEmpty(programId)) {
            for (int i = 0; i < mScreen.getChildCount(); i++) {
                Program program = (Program) mScreen.getChildAt(i);
                if (programId.equals(program.getId())) {
                    mScreen.bringUp(program);
                    return;
                }
            }
        }
    }

    @Override
    public boolean saveChangesNow() {
        return ProgramManager.saveFCScreen(mContext, mScreen);
    }

    @Override
    public boolean isCardMatch(CardConfig card) {
        boolean match = false;
        // A card matches only when its type is nonzero, its online flag is exactly the string
        // "true", and its width, height and model name equal the screen's; e.g. a 128x64 card does
        // not match a 128x32 screen.
        if (mScreen != null && card.getCardType() != 0 && "true".equals(card.getIsOnline())) {
            match = (
                    card.getWidth() == mScreen.getWidth() &&
                            card.getHeight() == mScreen.getHeight() &&
                            card.getModelName().equals(mScreen.getCardModel())
            );
        }
        return match;
    }

    @Override
    public void sendToDevice(String cardId, List<String> programIds, SendProgramCallback callback) {
        // The worker thread gets this copy, limited to the given program ids, rather than the
        // mScreen being edited.
        Screen screen = mScreen.copyWithPrograms(programIds.toArray(new String[programIds.size()]));
        // The handler binds to the calling thread's Looper, so sendToDevice must run on a thread
        // that has one, and the callback is invoked there.
        ResultHandler handler = new ResultHandler(mContext, callback);
        FCSendProgramTask task = new FCSendProgramTask(mContext, handler);
        task.setScreen(screen);
        task.setCardId(cardId);
        Thread thread = new Thread(task);
        thread.setName("FCSendProgramThread");
        thread.start();
    }

    /**
     * Holds the Context weakly so a running send does not keep it alive; once it is gone, error
     * texts are dropped but progress still reaches the callback.
     */
    private static class ResultHandler extends Handler {
        private WeakReference<Context> mContext;
        private SendProgramCallback mSendProgramCallback;

        public ResultHandler(Context context, SendProgramCallback callback) {
            mSendProgramCallback = callback;
            mContext = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = mContext.get();
            // Packing the program files failed; arg1 holds the reason
            if (msg.what == 15439) {
                if (context == null) {
                    return;
                }
                String errorMessage;
                // arg1 values 3, 4 and 5 select the text-too-large, picture-too-large and
                // empty-program strings; any other value falls back to the generic packing failure
                // text.
                switch (msg.arg1) {
                    case 3:
                        errorMessage = context.getString(R.string.error_text_too_large);
                        break;
                    case 4:
                        errorMessage = context.getString(R.string.error_picture_too_large);
                        break;
                    case 5:
                        errorMessage = context.getString(R.string.error_send_empty_program);
                        break;
                    default:
                        errorMessage = context.getString(R.string.packet_program_files_fail);
                        break;
                }
                mSendProgramCallback.onSendProgram(-1, errorMessage);
            } else if (msg.what == 100) {
                // For this message, arg2 carries the state: -1 or below is an error with its code
                // in arg1, 1 to 99 is a progress percent, and 1000 or more is reported as 1000; 0
                // and 100 to 999 produce no callback.
                if (msg.arg2 <= -1) {
                    if (context == null) {
                        return;
                    }
                    // The raw arg1 is mapped to a client error code, then to readable text for the
                    // callback.
                    HTcpClient.HErrorCode resultCode = GetShowResult.getErrorCode(msg.arg1);
                    String errorMessage = GetShowResult.getFCShowResult(context, resultCode);
                    mSendProgramCallback.onSendProgram(-1, errorMessage);
                } else if (msg.arg2 > 0 && msg.arg2 < 100) {
                    int percent = msg.arg2;
                    mSendProgramCallback.onSendProgram(percent, null);
                } else if (msg.arg2 >= 1000) {
                    // Any arg2 of 1000 or more collapses to exactly 1000, the same value
                    // SCScreenOperator sends for its top range.
                    mSendProgramCallback.onSendProgram(1000, null);
                }
            }
        }
    }
}
