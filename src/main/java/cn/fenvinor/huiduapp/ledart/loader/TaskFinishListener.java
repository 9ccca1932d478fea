/*
 * Callback that reports whether a task finished successfully.
 */
package cn.fenvinor.huiduapp.ledart.loader;

public interface TaskFinishListener {
    void onTaskFinish(boolean suc);
}
