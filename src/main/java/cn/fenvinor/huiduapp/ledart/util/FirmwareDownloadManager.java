/*
 * Process-wide singleton that runs each refresh and each version download on a new thread, then
 * posts the results to the listeners through a main-looper Handler. refresh downloads both XML
 * lists, parses them and saves them through a new FirmwareManager, keeping download state.
 * startDownload streams each file into the firmware folder and records its path. Only refresh
 * updates the shared progress field. A finished download also sends 100 through
 * onDownloadProgressUpdate so the lists reload. Listeners are always called on a copy of the list,
 * so one may remove itself during a callback.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.os.Handler;
import android.os.Looper;

import cn.fenvinor.huiduapp.ledart.FenvinorApplication;
import cn.fenvinor.huiduapp.ledart.entity.model.FirmwareModel;

import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.XmlDomUtils;
import com.fenvinor.applibs.data.DownloadHost;
import com.fenvinor.applibs.firmware.Firmware;
import com.fenvinor.applibs.firmware.FirmwareManager;
import com.fenvinor.applibs.firmware.FirmwareVersion;
import com.fenvinor.applibs.firmware.FirmwareXmlParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.w3c.dom.Document;

/**
 * Keeps the single-colour firmware list (FirmwareVersion.xml, FirmwareList.xml) and the firmware
 * files of the download server in FirmwareManager's database and the app's files. Progress goes to
 * the listeners on the main thread: 0..99 running, 100 done, -1 network error, -2 timeout,
 * -3 server error; 1000 means no refresh has run yet.
 */
public class FirmwareDownloadManager {

    /**
     * Each requested name is appended to this and passed through DownloadHost.resolve before use.
     */
    private static final String BASE_URL = "https://firmware.example/firmware/";
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile FirmwareDownloadManager instance;

    private final List<FirmwareManagerListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One client serves the list fetches and all file downloads. A 10-second connect or read
     * timeout surfaces as SocketTimeoutException, which becomes -2.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();
    private volatile int progress = 1000;

    public interface FirmwareManagerListener {
        void onDownloadProgressUpdate(int progress);

        void onItemDownloadProgressUpdate(int progress, String version);
    }

    public static FirmwareDownloadManager getInstance() {
        if (instance == null) {
            synchronized (FirmwareDownloadManager.class) {
                if (instance == null) {
                    instance = new FirmwareDownloadManager();
                }
            }
        }
        return instance;
    }

    public void addListener(FirmwareManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(FirmwareManagerListener listener) {
        listeners.remove(listener);
    }

    public int getProgress() {
        return progress;
    }

    /** Fetches the version and firmware lists into the database; a running refresh is not repeated. */
    public synchronized void refresh() {
        // While a refresh runs, progress stays 0, so a second call returns at once. Once it ends
        // with 100 or a negative code, the next call starts a new refresh. synchronized makes this
        // check and the set below one step.
        if (progress >= 0 && progress < 100) {
            return;
        }
        // Set before the thread starts, so a caller arriving right after already sees a refresh
        // running.
        progress = 0;
        new Thread(() -> {
            int result;
            try {
                // Both lists are fetched and parsed before anything is saved, so a failure in
                // either one leaves the database unchanged. A null document becomes an
                // IOException, which maps to -1.
                Document versions = XmlDomUtils.loadFromString(fetchText("FirmwareVersion.xml"));
                Document firmwares = XmlDomUtils.loadFromString(fetchText("FirmwareList.xml"));
                if (versions == null || firmwares == null) {
                    throw new IOException("bad firmware list");
                }
                FirmwareManager manager = new FirmwareManager();
                for (FirmwareVersion version : FirmwareXmlParser.parseVersions(versions)) {
                    manager.saveVersion(version);
                }
                for (Firmware firmware : FirmwareXmlParser.parseFirmwares(firmwares)) {
                    // Must run before saveFirmware, while the old rows are still those in the
                    // database.
                    keepDownloadState(manager, firmware);
                    manager.saveFirmware(firmware);
                }
                result = 100;
            } catch (Exception e) {
                result = errorCode(e);
            }
            // Written before the post, so getProgress already matches the value the listeners
            // receive.
            progress = result;
            final int value = result;
            mainHandler.post(() -> {
                for (FirmwareManagerListener l : new ArrayList<>(listeners)) {
                    l.onDownloadProgressUpdate(value);
                }
            });
        }).start();
    }

    /** A file already downloaded keeps its path and state when the list is fetched again. */
    private void keepDownloadState(FirmwareManager manager, Firmware firmware) {
        // The state carries over only for the same version name and file name, a finished
        // download, and a file still on disk. Otherwise the new row keeps whatever the parsed list
        // gave it.
        for (Firmware old : manager.findFirmwaresByVersionName(firmware.getVersionName())) {
            if (firmware.getFileName().equals(old.getFileName()) && old.getDownloadState() == 100
                    && old.getFilePath() != null && new File(old.getFilePath()).exists()) {
                firmware.setFilePath(old.getFilePath());
                firmware.setDownloadState(100);
            }
        }
    }

    /** Downloads every file of the version; the row's progress is reported under its version name. */
    public void startDownload(FirmwareModel model, String version) {
        // The list is copied on the calling thread before the worker starts.
        final List<Firmware> files = new ArrayList<>(model.list);
        new Thread(() -> {
            FirmwareManager manager = new FirmwareManager();
            File dir = new File(FileHelper.getExternalFilesDir(FenvinorApplication.getAppContext(), "firmware"));
            dir.mkdirs();
            // Stays 100 only if every file was downloaded; an empty list reports 100 at once.
            int result = 100;
            try {
                for (int i = 0; i < files.size(); i++) {
                    Firmware firmware = files.get(i);
                    File target = new File(dir, firmware.getFileName());
                    download(firmware.getFileName(), target);
                    firmware.setFilePath(target.getAbsolutePath());
                    firmware.setDownloadState(100);
                    // Each file is saved as soon as it is written, so files finished before a
                    // failure stay recorded.
                    manager.saveFirmware(firmware);
                    // With 4 files this posts 25, 50 and 75 after the first three. The last file's
                    // 100 comes from result, so a single file posts nothing here.
                    if (i + 1 < files.size()) {
                        postItem((i + 1) * 100 / files.size(), version);
                    }
                }
            } catch (Exception e) {
                // Files after the one that failed are not attempted.
                result = errorCode(e);
            }
            postItem(result, version);
            if (result == 100) {
                // the rows are read again from the database, now with the files' paths
                mainHandler.post(() -> {
                    for (FirmwareManagerListener l : new ArrayList<>(listeners)) {
                        l.onDownloadProgressUpdate(100);
                    }
                });
            }
        }).start();
    }

    private void postItem(int value, String version) {
        mainHandler.post(() -> {
            for (FirmwareManagerListener l : new ArrayList<>(listeners)) {
                l.onItemDownloadProgressUpdate(value, version);
            }
        });
    }

    private Response get(String name) throws IOException {
        Request request = new Request.Builder().url(DownloadHost.resolve(BASE_URL + name)).build();
        Response response = client.newCall(request).execute();
        // A non-2xx reply is closed and becomes ServerException, which maps to -3.
        if (!response.isSuccessful()) {
            response.close();
            throw new ServerException();
        }
        return response;
    }

    private String fetchText(String name) throws IOException {
        try (Response response = get(name)) {
            // string() reads the whole body; try-with-resources then closes the response.
            return response.body().string();
        }
    }

    private void download(String name, File target) throws IOException {
        // Resources close in reverse order. FileOutputStream replaces any existing file with that
        // name.
        try (Response response = get(name); InputStream in = response.body().byteStream();
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * The order matters, because SocketTimeoutException and ServerException are both IOExceptions.
     * For example, a timeout gives -2, an HTTP 404 gives -3, a refused connection gives -1, and a
     * runtime exception from parsing gives -3.
     */
    private static int errorCode(Exception e) {
        if (e instanceof SocketTimeoutException) return -2;
        if (e instanceof ServerException) return -3;
        return e instanceof IOException ? -1 : -3;
    }

    /**
     * Marks an unsuccessful HTTP status so that errorCode can tell it apart from other
     * IOExceptions.
     */
    private static class ServerException extends IOException {
    }
}
