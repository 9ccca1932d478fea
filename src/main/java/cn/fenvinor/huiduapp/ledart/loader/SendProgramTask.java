/*
 * Saves the first given full-color screen through ScreenManager on a background thread, then
 * reports whether it was saved to the listener on the UI thread; running is true from onPreExecute
 * until the result is handled.
 */
package cn.fenvinor.huiduapp.ledart.loader;

import android.os.AsyncTask;

import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.cache.ScreenManager;

import com.galtedex.fullcolorprogram.model.Screen;

public class SendProgramTask extends AsyncTask<Screen, String, Boolean> {
    private boolean running;

    /**
     * Held strongly and called only if it was set before the task ends.
     */
    private TaskFinishListener listener;

    @Override
    protected Boolean doInBackground(Screen... params) {
        return sendProgram(params);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        handleResult(aBoolean);
    }

    public void setListener(TaskFinishListener listener) {
        this.listener = listener;
    }

    protected Boolean sendProgram(Screen... params) {
        // With no screen given, the result is false and ScreenManager is not called.
        if (params == null || params.length == 0) {
            return false;
        }
        return ScreenManager.saveFullColorScreen(FenvinorApplication.getAppContext(), params[0]);
    }

    @Override
    protected void onPreExecute() {
        running = true;
    }

    protected void handleResult(Boolean suc) {
        running = false;
        if (listener != null) {
            listener.onTaskFinish(suc);
        }
    }
}
