/*
 * Keeps one in-memory list of loaded screens of type T and maps each screen to an XML file named
 * by its id in a folder under the app's external files directory. Subclasses supply parsing,
 * writing, the id, the folder name and a ScreenConfig summary; this class handles caching, paths
 * and cleanup. Loads check the cache first, so the object that loadScreen hands out, and that an
 * operator edits, stays the one returned later, and saveScreen writes that object back. Cache
 * access is synchronized on the instance; file reads and writes are not.
 */
package cn.fenvinor.huiduapp.ledart.util.program;

import android.content.Context;

import com.fenvinor.applibs.common.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class IScreenGlobalList<T> {
    /**
     * Entries are matched by id through getScreenId and stay until deleteScreenCache removes them.
     */
    private final List<T> mScreenList = new ArrayList<>();

    public List<ScreenConfig> loadScreenList(Context context) {
        ArrayList<ScreenConfig> screenList = new ArrayList<>();

        String screenDirPath = getScreenFileDir(context);
        if (screenDirPath != null) {
            List<String> files = FileHelper.listFiles(screenDirPath);
            for (int i = 0; i < files.size(); i++) {
                String filePath = files.get(i);
                // 先读取全屏信息，然后与缓存对比。
                T screen = loadScreenFromFile(filePath);
                // A file the loader cannot turn into a screen is skipped and left on disk.
                if (screen == null) {
                    continue;
                }
                // If the id is already cached, the cached object wins, so unsaved in-memory edits
                // show in the list rather than the file's contents.
                T existScreen = getScreenCache(getScreenId(screen));
                if (existScreen != null) {
                    screen = existScreen;
                } else {
                    addScreenCache(screen);
                }
                ScreenConfig info = getScreenConfig(screen);
                // A null summary means the screen failed the subclass's check, so its file is
                // deleted and it leaves the cache.
                if (info == null) {
                    FileHelper.deleteFile(filePath);
                    deleteScreenCache(getScreenId(screen));
                } else {
                    screenList.add(info);
                }
            }
        }
        return screenList;
    }

    /**
     * Returns null when the id is neither cached nor loadable from its file.
     */
    public T loadScreen(Context context, String screenId) {
        T screen = getScreenCache(screenId);
        if (screen == null) {
            String screenFilePath = getScreenFilePath(context, screenId);
            screen = loadScreenFromFile(screenFilePath);
            if (screen != null) {
                addScreenCache(screen);
            }
        }
        return screen;
    }

    public boolean saveScreen(Context context, T screen) {
        boolean success = false;
        // Null arguments, or any exception while building the path or writing, give false instead
        // of throwing.
        if (context != null && screen != null) {
            try {
                String screenFilePath = getScreenFilePath(context, getScreenId(screen));
                success = saveScreenToFile(screenFilePath, screen);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return success;
    }

    /**
     * The file is removed first, then every cached entry with this id.
     */
    public void deleteScreen(Context context, String screenId) {
        String screenFilePath = getScreenFilePath(context, screenId);
        FileHelper.deleteFile(screenFilePath);
        deleteScreenCache(screenId);
    }

    protected abstract T loadScreenFromFile(String filePath);

    protected abstract boolean saveScreenToFile(String filePath, T node);

    protected abstract String getScreenId(T screen);

    protected abstract ScreenConfig getScreenConfig(T screen);

    protected abstract String getScreenFileDirName();

    protected synchronized T getScreenCache(String screenId) {
        T node = null;
        if (screenId != null) {
            for (int i = 0; i < mScreenList.size(); i++) {
                T temp = mScreenList.get(i);
                if (screenId.equals(getScreenId(temp))) {
                    node = temp;
                    break;
                }
            }
        }
        return node;
    }

    protected synchronized void addScreenCache(T screen) {
        mScreenList.add(screen);
    }

    protected synchronized void deleteScreenCache(String screenId) {
        if (screenId != null) {
            for (int i = 0; i < mScreenList.size(); i++) {
                T node = mScreenList.get(i);
                if (screenId.equals(getScreenId(node))) {
                    mScreenList.remove(i);
                    // Stepping back after a removal makes the loop check the element that shifted
                    // into slot i, so every duplicate of the id is removed.
                    i--;
                }
            }
        }
    }

    protected String getScreenFilePath(Context context, String screenId) {
        String dirPath = getScreenFileDir(context);
        // e.g. the folder .../program/full_color and id abc give .../program/full_color/abc.xml.
        return  dirPath + "/" + screenId + ".xml";
    }

    protected String getScreenFileDir(Context context) {
        String path = null;
        try {
            File sdcard = context.getExternalFilesDir(null);
            File programDir = new File(sdcard, getScreenFileDirName());
            // The folder is created on first use; null is returned when it can neither be found
            // nor created, or when an exception occurs.
            if (programDir.exists() || programDir.mkdirs()) {
                path = programDir.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }
}
