/*
 * Base for background jobs that compute a result in doWork and deliver it to a Handler as a
 * Message, with the given what code and the result in obj.
 */
package cn.fenvinor.huiduapp.ledart.loader;

import android.os.Handler;
import android.os.Message;

public abstract class HandlerWorker<Params, Result> extends BackgroundTask<Params> {

    protected Handler handler;
    protected int messageWhat;

    public HandlerWorker(Handler handler, int messageWhat) {
        this.handler = handler;
        this.messageWhat = messageWhat;
    }

    @Override
    public final void onResult(Params params) {
        Result result = doWork(params);
        // A result that finishes after cancellation is dropped instead of posted.
        if (!isCancelled()) {
            sendResult(result);
        }
    }

    protected abstract Result doWork(Params params);

    protected void sendResult(Result result) {
        if (handler != null) {
            Message message = Message.obtain();
            message.what = messageWhat;
            message.obj = result;
            handler.sendMessage(message);
        }
    }
}
