/*
 * Base for tasks that compute a result in the background and post it to a Handler under a fixed
 * message code. Subclasses implement only handleTask.
 */
package cn.fenvinor.huiduapp.ledart.task;

import android.os.Handler;
import android.os.Message;

/**
 * 继承自SimpleAsyncTask，处理完成后通过Handler发送消息给UI线程
 */
public abstract class HandlerAsyncTask<Params, Result> extends SimpleAsyncTask<Params> {
    protected Handler mHandler;
    protected int mMsgCode;

    public HandlerAsyncTask(Handler handler, int msgCode) {
        this.mHandler = handler;
        this.mMsgCode = msgCode;
    }

    @Override
    public final void doInBackground(Params params) {
        // The result is posted only when isCancelled() returns false after handleTask finishes, so
        // a task cancelled while it runs sends nothing.
        Result result = handleTask(params);
        // 后台执行完且是否中断
        if (!isCancelled()) {
            deliverResult(result);
        }
    }

    /**
     * 发送子线程执行的结果
     */
    protected void deliverResult(Result result) {
        // With a null Handler the result is dropped without any message.
        if (null != mHandler) {
            Message msg = Message.obtain();
            msg.what = mMsgCode;
            msg.obj = result;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 后台线程执行任务
     */
    protected abstract Result handleTask(Params params);
}
