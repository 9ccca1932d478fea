package com.fenvinor.applibs.common.util;

import android.content.Context;
import android.util.Log;

import com.fenvinor.applibs.entity.enumeration.CardType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Paths of the app's files on the phone, and reading and writing them.
 */
public class FileHelper {
    private static final String TAG = "FileHelper";

    /** The downloaded card model list of one family, beside the bundled asset of the same name. */
    public static String getCardModelListFilePath(Context context, CardType cardType) {
        String name = cardType == CardType.SIMPLE_COLOR ? "simple_color_models.json" : "full_color_models.json";
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }

    /** The folder of downloaded fonts and their FontsSetting.json. */
    public static String getFontLibraryFilePath(Context context) {
        return mkdirs(new File(context.getFilesDir(), "fonts"));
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
