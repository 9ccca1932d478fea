/*
 * Keeps screens of type T both in memory and as one file per id in a subdirectory of the app's
 * external files directory. Lookups check the in-memory list first, then read the file and add the
 * result. loadAll scans the whole directory, prefers already cached instances and deletes files
 * whose summary is invalid. Subclasses supply id, summary, file I/O and subdirectory. Access to
 * the list is synchronized on this, but file reads and writes are not.
 */
package cn.fenvinor.huiduapp.ledart.cache;

import android.content.Context;
import android.util.Log;

import com.fenvinor.applibs.common.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class ScreenCache<T> {

    /**
     * A list rather than a map, so every lookup is a linear scan by id.
     */
    private final List<T> items = new ArrayList<>();

    public List<ProgramInfo> loadAll(Context context) {
        List<ProgramInfo> programInfos = new ArrayList<>();
        String scapDirectory = getDirectory(context);
        // Null means the directory could not be found or created, so an empty list is returned.
        if (scapDirectory == null) {
            return programInfos;
        }

        List<String> allPaths = FileHelper.listFiles(scapDirectory);
        for (int i = 0; i < allPaths.size(); i++) {
            String path = allPaths.get(i);
            T screen = readFile(path);
            if (screen == null) {
                Log.w("IScreenGlobalList", "error load screen file: " + path);
            } else {
                // If this id is already cached, the cached instance is used and the one just read
                // is discarded, so the summary reflects in-memory edits not yet saved.
                T cachedScreen = findCached(getId(screen));
                if (cachedScreen != null) {
                    screen = cachedScreen;
                } else { // 缓存程序
                    addToCache(screen);
                }

                ProgramInfo info = toInfo(screen);
                // The eviction uses the screen's own id, not the file name.
                if (info == null) { // 节目无效，删除文件
                    FileHelper.deleteFile(path);
                    removeFromCache(getId(screen));
                } else {
                    programInfos.add(info);
                }
            }
        }

        return programInfos;
    }

    public T getScreen(Context context, String id) {
        // Returns the same cached instance on every call, so all callers share and edit one
        // object.
        T result = findCached(id);
        if (result != null) {
            return result;
        }
        // 没有则从文件加载
        String filePath = buildFilePath(context, id);
        result = readFile(filePath);
        if (result != null) {
            addToCache(result);
        }

        return result;
    }

    public boolean saveScreen(Context context, T screen) {
        if (context == null || screen == null) {
            return false;
        }
        try {
            // Any exception from building the path or writing is reported as false.
            String filePath = buildFilePath(context, getId(screen));
            return writeFile(filePath, screen);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void deleteScreen(Context context, String screenId) {
        String filePath = buildFilePath(context, screenId);
        // The file is deleted before the cache entry, and the entry is evicted even if no file
        // existed.
        FileHelper.deleteFile(filePath);
        removeFromCache(screenId);
    }

    protected T findCached(String id) {
        synchronized (this) {
            T foundScreen = null;
            if (id == null) {
                return null;
            }

            for (int i = 0; i < items.size(); i++) {
                T screen = items.get(i);
                if (id.equals(getId(screen))) {
                    foundScreen = screen;
                    break;
                }
            }

            return foundScreen;
        }
    }

    /**
     * No duplicate check; callers add only after findCached returned null.
     */
    protected synchronized void addToCache(T screen) {
        items.add(screen);
    }

    protected void removeFromCache(String id) {
        synchronized (this) {
            if (id == null) {
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                T screen = items.get(i);
                if (id.equals(getId(screen))) {
                    items.remove(i);
                    // Stepping back after a removal keeps the next element from being skipped, so
                    // every entry with this id is removed.
                    i--;
                }
            }
        }
    }

    protected abstract ProgramInfo toInfo(T screen);

    protected abstract String getId(T screen);

    protected abstract boolean writeFile(String filePath, T screen);

    protected abstract T readFile(String filePath);

    protected String buildFilePath(Context context, String id) {
        // For example, directory /x/program/full_color and id abc give
        // /x/program/full_color/abc.xml.
        return getDirectory(context) + "/" + id + ".xml";
    }

    protected abstract String getSubDirectory();

    protected String getDirectory(Context context) {
        String path = null;
        try {
            // The subdirectory string is resolved under the app's external files directory,
            // creating the folders on first use.
            File dir = new File(context.getExternalFilesDir(null), getSubDirectory());
            // 创建节目文件夹
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            path = dir.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return path;
    }
}
