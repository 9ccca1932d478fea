/*
 * Downloads the font settings JSON and queues single font files through the shared okhttpserver
 * DownloadManager, reporting progress and failures as events on the default EventBus.
 * downloadFontConfig blocks the calling thread on one HTTP request with 10-second timeouts and
 * writes the response body to FontsSetting.json in the font library folder. configDownloadTask
 * points the shared manager at that same folder and clears the font's old task and every state-5
 * task. It then adds a new task keyed by the font path. When that task finishes, the font is
 * loaded into TypefaceManager by name; that callback posts no event.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.text.TextUtils;
import android.util.Log;

import cn.fenvinor.huiduapp.ledart.FenvinorApplication;

import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.data.DownloadHost;
import com.fenvinor.applibs.common.util.TypefaceManager;
import com.fenvinor.applibs.entity.model.FontDownloadEvent;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.request.BaseRequest;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class FontDownloadManager {
    private static final String DOWNLOAD_TAG = "FontDown";
    private static final String TAG = "FontDownloadManager";
    /**
     * Volatile so that, under the double-checked locking below, another thread never sees a
     * reference to a partly constructed instance.
     */
    private static volatile FontDownloadManager _instance;

    /**
     * Creates the instance lazily; the second null check inside the lock stops two racing threads
     * from each creating one.
     */
    public static FontDownloadManager getInstance() {
        if (_instance == null) {
            synchronized (FontDownloadManager.class) {
                if (_instance == null)
                    _instance = new FontDownloadManager();
            }
        }
        return _instance;
    }

    /**
     * Returns true only when the response is successful and its body is non-empty. Any exception
     * is caught and printed and yields false, including timeouts, a failed write, or the
     * platform's refusal to run network calls on the main thread.
     */
    public boolean downloadFontConfig() {
        try {
            String fontRootDir = FileHelper.getFontLibraryFilePath(FenvinorApplication.getApp());
            final File dstFile = new File(fontRootDir, "FontsSetting.json");
            String url = DownloadHost.resolve("https://fonts.example/font/FontsSetting.json");
            Request request = new Request.Builder().url(url).build();
            OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
            Response response = mOkHttpClient.newCall(request).execute();
            // The body is read before the status is checked, so an error page is read and then
            // discarded. An empty body counts as failure even with a 2xx status.
            String result = response.body().string();
            if (response.isSuccessful() && result.length() > 0) {
                FileHelper.writeData(result, dstFile.getAbsolutePath());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns silently on a null model, an empty font path or an empty library folder, so callers
     * get no event in those cases.
     */
    public void configDownloadTask(final FontTypefaceModel fontTypefaceModel) {
        if (fontTypefaceModel == null) return;
        String filePath = fontTypefaceModel.getFontPath();
        if (TextUtils.isEmpty(filePath)) return;
        String fontRootDir = FileHelper.getFontLibraryFilePath(FenvinorApplication.getApp());
        if (TextUtils.isEmpty(fontRootDir)) return;
        DownloadManager downloadManager = DownloadManager.getInstance();
        // The target folder is set on the process-wide manager, so it also applies to any task
        // added after this call.
        downloadManager.setTargetFolder(fontRootDir);
        String url = DownloadHost.resolve("https://fonts.example/font/" + filePath);
        BaseRequest baseRequest = OkHttpUtils.get(url).tag(DOWNLOAD_TAG);
        // Drops any earlier task with the same key before the loop and addTask, so each call
        // starts a fresh download for this font.
        downloadManager.removeTask(filePath, true);
        // 移除所有状态为 5 的任务
        for (int i = downloadManager.getAllTask().size() - 1; i >= 0; i--) {
            DownloadInfo downloadInfo = downloadManager.getAllTask().get(i);
            if (downloadInfo.getState() == 5) {
                downloadManager.removeTask(downloadInfo.getTaskKey(), true);
            }
        }
        // The path string is passed as both of the first two arguments; the first is the key that
        // removeTask matched above.
        downloadManager.addTask(filePath, filePath, baseRequest, new DownloadListener() {
            @Override
            public void onProgress(DownloadInfo downloadInfo) {
                FontDownloadEvent progressEvent = new FontDownloadEvent();
                // Progress events set both success and error to false, so subscribers must read
                // progress to tell them apart from other events.
                progressEvent.progress = downloadInfo.getProgress();
                progressEvent.success = false;
                progressEvent.error = false;
                progressEvent.model = fontTypefaceModel;
                EventBus.getDefault().post(progressEvent);
            }

            @Override
            public void onFinish(DownloadInfo downloadInfo) {
                TypefaceManager.getInstance(FenvinorApplication.getApp()).loadTypeface(FenvinorApplication.getApp(), fontTypefaceModel.getFontName());
            }

            @Override
            public void onError(DownloadInfo downloadInfo, String errmsg, Exception e) {
                Log.d(TAG, "onError: " + errmsg);
                // Error events carry the library's message in errMsg and leave progress unset.
                FontDownloadEvent event = new FontDownloadEvent();
                event.model = fontTypefaceModel;
                event.error = true;
                event.success = false;
                event.errMsg = errmsg;
                EventBus.getDefault().post(event);
            }
        });
    }
}
