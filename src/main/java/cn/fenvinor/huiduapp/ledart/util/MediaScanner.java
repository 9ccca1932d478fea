/*
 * Queries MediaStore for the file-path column of images or videos on shared storage; getImagePaths
 * and getVideoPaths differ only in the table and column names they pass to query, which returns a
 * new list.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * The file paths of the pictures and videos on the phone (MediaStore), newest first.
 */
public class MediaScanner {

    public static List<String> getImagePaths(Context context) {
        return query(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID);
    }

    public static List<String> getVideoPaths(Context context) {
        return query(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID);
    }

    private static List<String> query(Context context, Uri uri, String dataColumn, String idColumn) {
        List<String> paths = new ArrayList<>();
        // Only the path column is fetched, so it is always column 0 below; ordering by descending
        // _ID lists the most recently added rows first.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{dataColumn}, null, null, idColumn + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows without a path are skipped, and a repeated path is kept only at its first,
                // newest place.
                if (path != null && !paths.contains(path)) {
                    paths.add(path);
                }
            }
        }
        return paths;
    }
}
