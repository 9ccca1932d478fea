/*
 * Exports a full-color screen program into the app's export directory as an AsyncTask.
 * onPreExecute empties or creates that directory on the UI thread. doInBackground runs
 * ProgramExporter in export mode and asks the media scanner to index the output. onPostExecute
 * sends a scanner-finished local broadcast and tells the listener whether the export worked. Only
 * the first Screen passed to execute is used, and every context comes from the application.
 */
package cn.fenvinor.huiduapp.ledart.loader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import cn.fenvinor.huiduapp.fullcolor.exporter.ProgramExporter;
import cn.fenvinor.huiduapp.ledart.FenvinorApplication;

import com.galtedex.fullcolorprogram.model.Screen;
import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.file.MediaScanHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 导出全彩节目
 */
public class ExportProgramTask extends AsyncTask<Screen, Integer, Boolean> {

    private File exportDir;
    /**
     * Held weakly so a pending export does not keep the listener alive; the listener may be gone
     * by the time the task ends.
     */
    private WeakReference<ExportListener> listenerRef;

    private HashMap<String, String> exportedFiles;

    @Override
    protected Boolean doInBackground(Screen... screens) {
        return exportProgram(screens);
    }

    @Override
    protected void onPostExecute(Boolean suc) {
        notifyFinished(suc);
    }

    @Override
    protected void onPreExecute() {
        String savePath = FileHelper.getExportDirPath(getContext());
        // With no export path, exportDir stays null and the export reports false.
        if (savePath != null) {
            exportDir = new File(savePath);
            if (exportDir.exists()) {
                // An existing directory is emptied through FileHelper, and a missing one is
                // created.
                FileHelper.deleteFolderFiles(savePath);
            } else {
                exportDir.mkdirs();
            }
        }
    }

    public void setListener(ExportListener listener) {
        this.listenerRef = new WeakReference<>(listener);
    }

    protected Boolean exportProgram(Screen... screens) {
        try {
            // An empty screens array throws here and is caught below, giving false.
            Screen screen = screens[0];

            // The exists check also catches a mkdirs call that failed.
            if (exportDir != null && exportDir.exists()) {
                new MediaScanHelper(getContext(), exportDir.getAbsolutePath(), "*/*").connect();

                ProgramExporter exporter = new ProgramExporter(getContext());
                exporter.setExportMode(true);

                File export = exporter.export(screen, exportDir, screen.getCardModel());
                exportedFiles = exporter.getFileMap();

                if (export != null && export.exists()) {
                    new MediaScanHelper(getContext(), export.getAbsolutePath(), "application/xml").connect();

                    // The mounted broadcast goes through LocalBroadcastManager, so only receivers
                    // registered in this process get it.
                    Intent mediaMountedIntent = new Intent(Intent.ACTION_MEDIA_MOUNTED,
                            Uri.parse("file://" + exportDir.getAbsolutePath()));
                    LocalBroadcastManager.getInstance(getContext()).sendBroadcast(mediaMountedIntent);
                    // Holds the worker for one second before reporting success.
                    SystemClock.sleep(1000L);
                    return true;
                }

                Log.w("ExportProgramTask", "export program failed!");

            } else {
                Log.d("ExportProgramTask", "cannot make export dir!");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    protected void notifyFinished(Boolean suc) {
        // Sent on success and on failure alike, whenever an export directory was set.
        if (exportDir != null) {
            Intent broadcastIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_FINISHED,
                    Uri.parse("file://" + exportDir.getAbsolutePath()));
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(broadcastIntent);
        }

        if (listenerRef != null) {
            ExportListener l = listenerRef.get();
            if (l != null) {
                l.onFinished(suc);
            }
        }
    }

    private Context getContext() {
        return FenvinorApplication.getAppContext();
    }

    public interface ExportListener {
        void onFinished(boolean suc);
    }
}
