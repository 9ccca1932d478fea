// Stand-in for lzy okhttpserver's task records (see DownloadInfo): kept in SharedPreferences, so
// that a finished download is still known as finished after a restart.
package com.lzy.okhttpserver.download.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttputils.OkHttpUtils;

public enum DownloadDBManager {
    INSTANCE;

    private SharedPreferences prefs() {
        return OkHttpUtils.getContext().getSharedPreferences("okhttpserver_downloads", Context.MODE_PRIVATE);
    }

    public DownloadInfo get(String taskKey) {
        String record = prefs().getString(taskKey, null);
        if (record == null) {
            return null;
        }
        int split = record.indexOf('|');
        DownloadInfo info = new DownloadInfo();
        info.setTaskKey(taskKey);
        info.setState(Integer.parseInt(record.substring(0, split)));
        info.setTargetPath(record.substring(split + 1));
        // Progress is not stored in this stub, so any unfinished task reads back at 0, unlike
        // okhttpserver, whose database row keeps the downloaded length.
        info.setProgress(info.getState() == DownloadInfo.FINISH ? 1f : 0f);
        return info;
    }

    public void replace(DownloadInfo info) {
        prefs().edit().putString(info.getTaskKey(), info.getState() + "|" + info.getTargetPath()).apply();
    }

    public void delete(String taskKey) {
        prefs().edit().remove(taskKey).apply();
    }
}
