package cn.fenvinor.huiduapp.ledart.task;

import cn.fenvinor.huiduapp.ledart.loader.BackgroundTask;

/**
 * The older name of BackgroundTask, whose subclasses put their work in doInBackground: it runs
 * on BackgroundTask's worker pool with the params given to execute/executeWith.
 */
public abstract class SimpleAsyncTask<Params> extends BackgroundTask<Params> {
    @Override
    public void onResult(Params params) {
        doInBackground(params);
    }

    public abstract void doInBackground(Params params);
}
