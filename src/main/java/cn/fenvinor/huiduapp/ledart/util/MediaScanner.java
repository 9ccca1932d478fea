package cn.fenvinor.huiduapp.ledart.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Paths of the phone's images and videos from the media store, newest first. Files that are gone
 * or empty are left out, and each path appears once.
 */
public class MediaScanner {

    public static List<String> getImagePaths(Context context) {
        return query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    public static List<String> getVideoPaths(Context context) {
        return query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
    }

    private static List<String> query(Context context, Uri uri) {
        List<String> paths = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                null, null, MediaStore.MediaColumns._ID + " DESC");
        if (cursor == null) {
            return paths;
        }
        try {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).length() > 0 && !paths.contains(path)) {
                    paths.add(path);
                }
            }
        } finally {
            cursor.close();
        }
        return paths;
    }
}
