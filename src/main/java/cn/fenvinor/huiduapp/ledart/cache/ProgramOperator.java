/*
 * Base for per-screen program editors: subclasses supply editing, card matching and sending.
 * scheduleCheck debounces saving, so bursts of edits lead to a single saveScreen call 500 ms after
 * the last one. The handler is created in the constructor, so an operator must be built on a
 * thread with a Looper, and saves run on that thread.
 */
package cn.fenvinor.huiduapp.ledart.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvinor.applibs.appextern.DeviceConnection;
import com.fenvinor.applibs.common.model.CardConfig;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class ProgramOperator {

    protected Context context;
    /**
     * Bound to the constructing thread's Looper; it handles only the save message.
     */
    protected Handler handler;

    public ProgramOperator(Context context) {
        this.context = context;
        this.handler = new CheckHandler(this);
    }

    public abstract ProgramItem createDefaultProgram();

    public abstract void removeProgram(String programId);

    public abstract void bringDown(String programId);

    public abstract void bringUp(String programId);

    public abstract boolean matchesCard(CardConfig config);

    public abstract void sendProgram(String cardId, List<String> programIds, SendCallback callback);

    public final void scheduleCheck() {
        // Dropping the pending message restarts the delay; calls at 0 ms and 300 ms give one save
        // at about 800 ms.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 500);
    }

    protected abstract boolean saveScreen();

    private static class CheckHandler extends Handler {
        /**
         * Held weakly so a queued save does not keep a discarded operator alive; the save is
         * skipped once it is collected.
         */
        private WeakReference<ProgramOperator> operatorRef;

        private CheckHandler(ProgramOperator operator) {
            operatorRef = new WeakReference<>(operator);
        }

        @Override
        public void handleMessage(Message msg) {
            ProgramOperator operator = operatorRef.get();
            if (operator != null) {
                operator.saveScreen();
            }
        }
    }

    /**
     * Receives send progress; in the shown code, -1 as percent marks a failure and 1000 marks
     * completion.
     */
    public interface SendCallback {
        void onStatus(int percent, String info);
        void onErrorInfo(int percent, DeviceConnection.ConnectionStatus errorCode);
    }
}
