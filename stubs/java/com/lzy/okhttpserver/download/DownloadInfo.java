// Stand-in for lzy okhttpserver (no registry serves it): the state of one download task.
package com.lzy.okhttpserver.download;

/**
 * Keeps only the task key, target path, state and progress, while the library's download info also
 * holds the URL, lengths and speed.
 */
public class DownloadInfo {
    public static final int NONE = 0;
    public static final int WAITING = 1;
    public static final int DOWNLOADING = 2;
    public static final int PAUSE = 3;
    public static final int FINISH = 4;
    public static final int ERROR = 5;

    private String taskKey;
    private String targetPath;
    private int state;
    private float progress;

    public String getTaskKey() {
        return taskKey;
    }

    public void setTaskKey(String taskKey) {
        this.taskKey = taskKey;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** From 0 to 1. */
    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
