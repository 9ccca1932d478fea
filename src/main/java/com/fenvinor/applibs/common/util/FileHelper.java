package com.fenvinor.applibs.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvinor.applibs.entity.Card;
import com.fenvinor.applibs.entity.enumeration.CardType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Paths of the app's files on the phone, and reading and writing them.
 */
public class FileHelper {
    private static final String TAG = "FileHelper";

    /** The per-card setting files that a card's screens read and write. */
    public enum ConfigType {
        Luminance,
        Switch,
        ScreenSettings
    }

    /** The app's own folder on the external storage, or its internal files folder without one. */
    public static String getExternalFilesDir(Context context, String type) {
        File dir = context.getExternalFilesDir(type);
        return mkdirs(dir != null ? dir : new File(context.getFilesDir(), type == null ? "" : type));
    }

    public static String getExternalCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        return mkdirs(dir != null ? dir : context.getCacheDir());
    }

    /** The folder of the card files and the card list. */
    public static String getCardDirPath(Context context) {
        return mkdirs(new File(getExternalFilesDir(context, null), "cards"));
    }

    /** The JSON file that keeps one card's parameters (CardFileHelper). */
    public static String getCardPath(Context context, String cardId) {
        return new File(getCardDirPath(context), cardId + ".json").getAbsolutePath();
    }

    /** The list of the cards known on this phone. */
    public static String getCardListFilePath(Context context) {
        return new File(getCardDirPath(context), "cardlist.json").getAbsolutePath();
    }

    /** One card's setting file of the given kind. */
    public static String getConfigFilePath(Context context, Card card, ConfigType type) {
        File dir = new File(getCardDirPath(context), card.getCardId());
        return new File(mkdirs(dir), type.name()).getAbsolutePath();
    }

    /** The folder of a card's thrown pictures and their config.boo. */
    public static String getThrowRootPath(Context context, String cardId) {
        return mkdirs(new File(getExternalCacheDir(context), "throw" + File.separator + cardId));
    }

    /** The config.boo that shows a thrown picture on a full-colour card. */
    public static String getThrowPath(Context context, String cardId) {
        return new File(getThrowRootPath(context, cardId), "config.boo").getAbsolutePath();
    }

    public static String getThrowTempFile(Context context, String cardId, String name, String extension) {
        return new File(getThrowRootPath(context, cardId), name + "." + extension).getAbsolutePath();
    }

    /**
     * The name pattern of a card's camera (RTSP) program files: the senders put "play" and "stop"
     * in place of "config".
     */
    public static String getRTSPPath(Context context, String cardId) {
        return new File(mkdirs(new File(getExternalCacheDir(context), "rtsp" + File.separator + cardId)), "config.xml")
                .getAbsolutePath();
    }

    /** The packed program that is sent to a card. */
    public static String getLocalSendFilePath(Context context, String cardId) {
        return new File(mkdirs(new File(getExternalCacheDir(context), "send")), cardId).getAbsolutePath();
    }

    /** Where programs are exported for a USB disk. */
    public static String getExportDirPath(Context context) {
        return mkdirs(new File(getExternalFilesDir(context, null), "export"));
    }

    public static String getProgramDirPath(Context context) {
        return mkdirs(new File(getExternalFilesDir(context, null), "programs"));
    }

    /** The programs of one card. */
    public static String getProgramDriPath(Context context, String cardId) {
        return mkdirs(new File(getProgramDirPath(context), cardId));
    }

    /** The hardware (FPGA) setting file that the single-colour hardware screens create. */
    public static String getSCFPGAFile(Context context) {
        return new File(mkdirs(new File(getExternalFilesDir(context, null), "hardware")), "fpga.bin").getAbsolutePath();
    }

    /** The text of a UTF-8 file, or null when it cannot be read. */
    public static String ReadFile(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.w(TAG, "ReadFile: " + filePath + ": " + e);
            return null;
        }
    }

    public static boolean fileIsExist(String filePath) {
        return filePath != null && new File(filePath).exists();
    }

    public static boolean deleteFile(String filePath) {
        return filePath != null && new File(filePath).delete();
    }

    /** Deletes everything inside the folder and keeps the folder. */
    public static void deleteFolderFiles(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteFolderFiles(file.getAbsolutePath());
                }
                file.delete();
            }
        }
    }

    /** The paths of the files directly in the folder. */
    public static List<String> listFiles(String dirPath) {
        List<String> paths = new ArrayList<>();
        File[] files = new File(dirPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    /** Copies the file into the folder under the name; returns the copy, or null on failure. */
    public static File copyFile(File source, String dirPath, String fileName) {
        File target = new File(mkdirs(new File(dirPath)), fileName);
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return target;
        } catch (Exception e) {
            Log.e(TAG, "copyFile: " + source, e);
            return null;
        }
    }

    /** The bytes in the app's cache folders, internal and external. */
    public static long getCacheSize(Context context) {
        long size = sizeOf(context.getCacheDir());
        if (context.getExternalCacheDir() != null) {
            size += sizeOf(context.getExternalCacheDir());
        }
        return size;
    }

    /**
     * Empties the app's cache folders on a new thread, then sends the handler message 8 with arg1
     * 100.
     */
    public static void clearCache(final Handler handler, final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                deleteFolderFiles(context.getCacheDir().getAbsolutePath());
                if (context.getExternalCacheDir() != null) {
                    deleteFolderFiles(context.getExternalCacheDir().getAbsolutePath());
                }
                Message message = handler.obtainMessage(8);
                message.arg1 = 100;
                handler.sendMessage(message);
            }
        }).start();
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /** The downloaded card model list of one family, beside the bundled asset of the same name. */
    public static String getCardModelListFilePath(Context context, CardType cardType) {
        String name = cardType == CardType.SIMPLE_COLOR ? "simple_color_models.json" : "full_color_models.json";
        return new File(getExternalFilesDir(context, null), name).getAbsolutePath();
    }

    /** The folder of downloaded fonts and their FontsSetting.json. */
    public static String getFontLibraryFilePath(Context context) {
        return mkdirs(new File(getExternalFilesDir(context, null), "fonts"));
    }

    /** Writes the text as UTF-8, replacing the file; false when it cannot be written. */
    public static boolean writeData(String content, String filePath) {
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write(content);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "writeData: " + filePath, e);
            return false;
        }
    }

    private static String mkdirs(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
