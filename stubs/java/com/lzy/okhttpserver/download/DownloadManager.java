// Stand-in for lzy okhttpserver's download queue (see DownloadInfo): each task downloads its
// request into the target folder on its own thread and reports to its listener.
package com.lzy.okhttpserver.download;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okhttpserver.download.db.DownloadDBManager;
import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttputils.request.BaseRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

public class DownloadManager {
    private static DownloadManager instance;
    private final List<DownloadInfo> tasks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String targetFolder;

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public void setTargetFolder(String targetFolder) {
        this.targetFolder = targetFolder;
    }

    public synchronized List<DownloadInfo> getAllTask() {
        return new ArrayList<>(tasks);
    }

    /**
     * Removing a task here leaves its running download thread going, unlike lzy okhttpserver,
     * which pauses the task before dropping it.
     */
    public synchronized void removeTask(String taskKey, boolean deleteFile) {
        for (int i = tasks.size() - 1; i >= 0; i--) {
            DownloadInfo info = tasks.get(i);
            if (info.getTaskKey().equals(taskKey)) {
                tasks.remove(i);
                if (deleteFile) {
                    new File(info.getTargetPath()).delete();
                }
            }
        }
        DownloadDBManager.INSTANCE.delete(taskKey);
    }

    /**
     * A repeated task key adds a second entry and starts a second download in this stub, where
     * okhttpserver reuses the task it already holds.
     */
    public synchronized void addTask(String fileName, String taskKey, final BaseRequest request,
                                     final DownloadListener listener) {
        final DownloadInfo info = new DownloadInfo();
        info.setTaskKey(taskKey);
        info.setTargetPath(new File(targetFolder, fileName).getAbsolutePath());
        info.setState(DownloadInfo.WAITING);
        tasks.add(info);
        DownloadDBManager.INSTANCE.replace(info);
        // Each task gets its own thread at once, with no cap on how many run together, unlike
        // okhttpserver's pool of download threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(info, request, listener);
            }
        }).start();
    }

    private void download(final DownloadInfo info, BaseRequest request, final DownloadListener listener) {
        File target = new File(info.getTargetPath());
        try (Response response = request.getCall().execute()) {
            if (!response.isSuccessful()) {
                throw new java.io.IOException("HTTP " + response.code());
            }
            long total = response.body().contentLength();
            long done = 0;
            target.getParentFile().mkdirs();
            info.setState(DownloadInfo.DOWNLOADING);
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    info.setProgress(total > 0 ? (float) done / total : 0f);
                    post(listener, info, 0, null);
                }
            }
            info.setProgress(1f);
            info.setState(DownloadInfo.FINISH);
            DownloadDBManager.INSTANCE.replace(info);
            post(listener, info, 1, null);
        } catch (Exception e) {
            // A failed download loses its partial file here, so it starts over from zero, where
            // okhttpserver keeps the file and resumes.
            target.delete();
            info.setState(DownloadInfo.ERROR);
            DownloadDBManager.INSTANCE.replace(info);
            post(listener, info, 2, e);
        }
    }

    private void post(final DownloadListener listener, final DownloadInfo info, final int kind, final Exception e) {
        if (listener == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (kind == 0) {
                    listener.onProgress(info);
                } else if (kind == 1) {
                    listener.onFinish(info);
                } else {
                    listener.onError(info, e.getMessage(), e);
                }
            }
        });
    }
}
