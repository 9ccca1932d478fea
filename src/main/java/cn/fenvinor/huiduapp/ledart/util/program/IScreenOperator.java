/*
 * Defines the edit, save and send operations shared by the single-color and full-color screen
 * operators, and gives both a debounced save. saveChanges schedules saveChangesNow on mHandler,
 * and sendToDevice reports progress and errors through SendProgramCallback.
 */
package cn.fenvinor.huiduapp.ledart.util.program;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.fenvinor.applibs.common.model.CardConfig;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class IScreenOperator {
    protected Context mContext;
    protected Handler mHandler;

    public IScreenOperator(Context context) {
        mContext = context;
        // The handler binds to the constructing thread's Looper, so operators must be created on a
        // thread that has one.
        mHandler = new FutureHandler(this);
    }

    public abstract ProgramConfig createProgram();

    public abstract void deleteProgram(String programId);

    public abstract void moveUpProgram(String programId);

    public abstract void moveDownProgram(String programId);

    public final void saveChanges() {
        // Cancelling the pending message first collapses a burst of calls into one save 500 ms
        // after the last; e.g. calls at 0 and 300 ms save once, at 800 ms.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessageDelayed(0, 500);
    }

    protected abstract boolean saveChangesNow();

    public abstract boolean isCardMatch(CardConfig card);

    public abstract void sendToDevice(String cardId, List<String> programIds, SendProgramCallback callback);

    private static class FutureHandler extends Handler {
        /**
         * The weak reference lets an abandoned operator be collected; a pending save for it is
         * then skipped.
         */
        private WeakReference<IScreenOperator> mWeakReference;

        private FutureHandler(IScreenOperator operator) {
            mWeakReference = new WeakReference<>(operator);
        }

        @Override
        public void handleMessage(Message msg) {
            IScreenOperator operator = mWeakReference.get();
            if (operator != null) {
                operator.saveChangesNow();
            }
        }
    }

    public interface SendProgramCallback {
        void onSendProgram(int percent, String errorMessage);

    }
}
