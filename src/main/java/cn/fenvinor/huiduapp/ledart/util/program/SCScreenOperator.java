/*
 * Edits the programs of one single-color screen in memory and sends a chosen subset of them to a
 * device. The screen is the instance SCScreenGlobalList caches, so edits reach disk only through
 * saveChangesNow or the debounced saveChanges. Sending runs SendProgramTask2 on a new thread with
 * a copy holding only the chosen programs. Its Handler messages become SendProgramCallback calls.
 */
package cn.fenvinor.huiduapp.ledart.util.program;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.fenvinor.huiduapp.ledart.loader.SendProgramTask2;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;

import com.fenvinor.applibs.common.model.CardConfig;
import com.fenvinor.applibs.entity.model.ResultMsg;

import java.lang.ref.WeakReference;
import java.util.List;

public class SCScreenOperator extends IScreenOperator {
    private Screen mScreen;

    public SCScreenOperator(Context context, Screen screen) {
        super(context);
        mScreen = screen;
    }

    @Override
    public ProgramConfig createProgram() {
        ProgramConfig programInfo = null;
        if (mScreen != null) {
            Program program = mScreen.createDefaultProgram(mContext);
            mScreen.addChild(program);
            programInfo = new ProgramConfig();
            programInfo.name = program.name;
            programInfo.uuid = program.uuid;
        }
        return programInfo;
    }

    @Override
    public void deleteProgram(String programId) {
        // Only the first child with this uuid is removed.
        if (mScreen != null && programId != null) {
            for (int i = 0; i < mScreen.childCount(); i++) {
                Program program = mScreen.getChild(i);
                if (programId.equals(program.uuid)) {
                    mScreen.removeChild(program);
                    return;
                }
            }
        }
    }

    @Override
    public void moveUpProgram(String programId) {
        if (mScreen != null && programId != null) {
            int index = -1;
            for (int i = 0; i < mScreen.childCount(); i++) {
                Program program = mScreen.getChild(i);
                if (programId.equals(program.uuid)) {
                    index = i;
                    break;
                }
            }

            // Moving up the first program, or an id that is not found, does nothing; e.g. moving C
            // in [A, B, C] finds index 2, swaps it with 1 and gives [A, C, B].
            if (index != -1 && index != 0) {
                mScreen.swapChild(index, index - 1);
            }
        }
    }

    @Override
    public void moveDownProgram(String programId) {
        if (mScreen != null && programId != null) {
            int index = -1;
            for (int i = 0; i < mScreen.childCount(); i++) {
                Program program = mScreen.getChild(i);
                if (programId.equals(program.uuid)) {
                    index = i;
                    break;
                }
            }

            // Moving down the last program does nothing; e.g. moving A in [A, B, C] gives [B, A,
            // C].
            if (index != -1 && index != mScreen.childCount() - 1) {
                mScreen.swapChild(index, index + 1);
            }
        }
    }

    @Override
    public boolean saveChangesNow() {
        return ProgramManager.saveSCScreen(mContext, mScreen);
    }

    @Override
    public boolean isCardMatch(CardConfig card) {
        // Any online single-color card matches; size is not compared, unlike the full-color check.
        return (card.getCardType() == 0 && "true".equals(card.getIsOnline()));
    }

    @Override
    public void sendToDevice(String cardId, List<String> programIds, SendProgramCallback callback) {
        // The worker gets this copy, limited to the given program uuids, rather than mScreen.
        Screen screen = mScreen.copyWithPrograms(programIds.toArray(new String[programIds.size()]));
        // The handler is built on the calling thread, which needs a Looper, and the callback runs
        // there.
        ResultHandler handler = new ResultHandler(mContext, callback);
        SendProgramTask2 task = new SendProgramTask2(mContext, handler);
        task.setScreen(screen);
        task.setCardId(cardId);
        Thread thread = new Thread(task);
        thread.setName("SCSendProgramThread");
        thread.start();
    }

    private static class ResultHandler extends Handler {
        private WeakReference<Context> mContext;
        private SendProgramCallback mCallback;

        public ResultHandler(Context context, SendProgramCallback callback) {
            mCallback = callback;
            mContext = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = mContext.get();
            // Only arg1 is read, whatever msg.what is: -1 is an error, 100 or more is reported as
            // 1000, and anything else, including 0, passes through as the percent.
            if (msg.arg1 == -1) {
                // The error text comes from a ResultMsg while the Context is still alive, or from
                // a String obj; otherwise the callback gets an empty string.
                String errorMessage = "";
                if (msg.obj instanceof ResultMsg && context != null) {
                    errorMessage = ((ResultMsg) msg.obj).getErrorMessage(context);
                } else if (msg.obj instanceof String) {
                    errorMessage = (String)msg.obj;
                }
                mCallback.onSendProgram(-1, errorMessage);
            } else if (msg.arg1 >= 100) {
                mCallback.onSendProgram(1000, null);
            } else {
                mCallback.onSendProgram(msg.arg1, null);
            }
        }
    }
}
