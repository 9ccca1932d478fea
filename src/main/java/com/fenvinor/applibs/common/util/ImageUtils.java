package com.fenvinor.applibs.common.util;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Size and MIME type of a picture, read from its header without decoding the pixels.
 */
public class ImageUtils {

    public static class ImageInfo {
        public int width;
        public int height;
        public String mimeType;
    }

    /** The picture file's info, or null when the path is null or no picture. */
    public static ImageInfo getImageInfo(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = boundsOptions();
        BitmapFactory.decodeFile(path, options);
        return toInfo(options);
    }

    /** The info of the picture at the http address, or null when it cannot be read. */
    public static ImageInfo getNetImageInfo(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            BitmapFactory.Options options = boundsOptions();
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            return toInfo(options);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static BitmapFactory.Options boundsOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        return options;
    }

    private static ImageInfo toInfo(BitmapFactory.Options options) {
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        ImageInfo info = new ImageInfo();
        info.width = options.outWidth;
        info.height = options.outHeight;
        info.mimeType = options.outMimeType;
        return info;
    }
}
