package cn.fenvinor.huiduapp.ledart.task;

/**
 * Params is the single argument each run receives.
 */
public interface IAsyncTask<Params> {
    /**
     * Invoked on a background thread.
     */
    void doInBackground(Params params);
}
