/*
 * Applies ProgramOperator's list operations to one single-color Screen held in memory: creating,
 * removing and reordering its programs by uuid, saving it, and sending a chosen subset to a
 * controller. The create, remove and reorder methods skip their work when the screen or the id is
 * null. Sending copies the screen with only the selected programs and runs SendProgramTask2 on a
 * new thread. SendResultHandler turns that task's messages into calls on the caller's
 * SendCallback.
 */
package cn.fenvinor.huiduapp.ledart.cache;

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

/**
 * Controller of program list.
 */
public class ProgramListPresenter extends ProgramOperator {
    /**
     * Current editing screen object.
     */
    private Screen screen;

    /**
     * Presenter constructor.
     *
     * @param context Context object.
     * @param sc      Screen object be controlled.
     */
    public ProgramListPresenter(Context context, Screen sc) {
        super(context);
        screen = sc;
    }

    @Override
    public ProgramItem createDefaultProgram() {
        // Without a screen no program can be created, so the caller gets null instead of an item.
        if (screen == null) {
            return null;
        }

        Program prg = screen.createDefaultProgram(context);
        // The program is added to the screen before the item is built, so the returned item
        // describes a child that already exists. Its name and id come from the program's name and
        // uuid.
        screen.addChild(prg);
        ProgramItem item = new ProgramItem();
        item.name = prg.name;
        item.id = prg.uuid;
        return item;
    }

    @Override
    public void removeProgram(String programId) {
        if (screen == null || programId == null) {
            return;
        }

        // Linear search by uuid. Only the first match is removed, and an unknown id leaves the
        // screen unchanged.
        for (int i = 0; i < screen.childCount(); i++) {
            Program prgItem = screen.getChild(i);
            if (programId.equals(prgItem.uuid)) {
                screen.removeChild(prgItem);
                break;
            }
        }
    }

    @Override
    public void bringDown(String programId) {
        if (screen == null || programId == null) {
            return;
        }

        // -1 means no program with this uuid was found.
        int idx = -1;
        for (int i = 0; i < screen.childCount(); i++) {
            Program prgItem = screen.getChild(i);
            if (programId.equals(prgItem.uuid)) {
                idx = i;
                break;
            }
        }
        // Moving down means swapping with the previous index, and index 0 has none. Example: with
        // three programs, bringDown on the one at idx 2 calls swapChild(2, 1).
        if (idx != -1 && idx != 0) {
            screen.swapChild(idx, idx - 1);
        }
    }

    @Override
    public void bringUp(String programId) {
        if (screen == null || programId == null) {
            return;
        }

        int idx = -1;
        for (int i = 0; i < screen.childCount(); i++) {
            Program prgItem = screen.getChild(i);
            if (programId.equals(prgItem.uuid)) {
                idx = i;
                break;
            }
        }
        // Mirror of bringDown: the last index has no next neighbor. With three programs, idx 2 is
        // skipped and idx 0 calls swapChild(0, 1).
        if (idx != -1 && idx != screen.childCount() - 1) {
            screen.swapChild(idx, idx + 1);
        }
    }

    @Override
    public boolean saveScreen() {
        return ScreenManager.saveSingleColorScreen(context, screen);
    }

    @Override
    public boolean matchesCard(CardConfig config) {
        // Matches only cards whose type is 0 and whose online value is exactly the string "true".
        // A null online value compares false instead of throwing.
        return config.getCardType() == 0 && "true".equals(config.getIsOnline());
    }

    @Override
    public void sendProgram(String cardId, List<String> programIds,
                            SendCallback resultHandle) {
        // Precondition: screen and programIds must be non-null, because both are dereferenced
        // directly. The ids become an array for copyWithPrograms.
        Screen sc = screen.copyWithPrograms(programIds.toArray(new String[programIds.size()]));
        // The Handler is built with no Looper argument, so it binds to the calling thread's Looper
        // and callbacks arrive on that thread.
        SendResultHandler hd = new SendResultHandler(context, resultHandle);
        SendProgramTask2 sendTask = new SendProgramTask2(context, hd);
        sendTask.setScreen(sc);
        sendTask.setCardId(cardId);
        // The send runs on its own named thread so the caller is not blocked, and no reference to
        // the thread is kept.
        Thread th = new Thread(sendTask);
        th.setName("SCSendProgramThread");
        th.start();
    }

    /**
     * Handler of sending result.
     */
    private static class SendResultHandler extends Handler {
        /**
         * Callback for receiving sending status.
         */
        private SendCallback callback;

        /**
         * Context object.
         */
        private WeakReference<Context> contextRef;

        /**
         * Handler constructor.
         *
         * @param context  Context object.
         * @param callback Callback for sending status receiver.
         */
        public SendResultHandler(Context context, SendCallback callback) {
            this.callback = callback;
            // The weak reference lets the context be collected while a send is still running.
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // This may be null once the context is collected; then no error text is looked up.
            Context context = contextRef.get();
            // arg1 carries the status: -1 is failure, 100 or more is completion, and anything else
            // passes through as progress. Example: arg1 = 42 gives onStatus(42, null), and arg1 =
            // 100 gives onStatus(1000, null).
            if (msg.arg1 == -1) {
                String errMsg = "";
                // A ResultMsg needs the context to resolve its text, while a String is used as is.
                // Any other obj, or a ResultMsg once the context is gone, leaves the message
                // empty.
                if (msg.obj instanceof ResultMsg && context != null) {
                    errMsg = ((ResultMsg) msg.obj).getErrorMessage(context);
                } else if (msg.obj instanceof String) {
                    errMsg = (String) msg.obj;
                }
                callback.onStatus(-1, errMsg);
            } else if (msg.arg1 >= 100) {
                // progress of 100 or more is reported as finished
                callback.onStatus(1000, (String) null);
            } else {
                callback.onStatus(msg.arg1, (String) null);
            }
        }
    }
}
