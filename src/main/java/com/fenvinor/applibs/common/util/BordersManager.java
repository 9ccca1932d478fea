/*
 * Loads every image under the asset folders borders/m, borders/p and borders/t into three public
 * static lists, one map per image. Each map holds the decoded Bitmap with its file name, folder,
 * full asset path, width and height. getInstance() fills any list that is still null or empty and
 * returns the one shared instance, so the static lists act as a process-wide cache. Loading
 * decodes all the images on the calling thread.
 */
package com.fenvinor.applibs.common.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class BordersManager {
    private enum DIRECTORY {
        M, P, T;
    }

    public static List<Map<String, Object>> borders_m;
    public static List<Map<String, Object>> borders_p;
    public static List<Map<String, Object>> borders_t;

    private static final BordersManager manager = new BordersManager();

    private BordersManager(){}

    /**
     * Each call checks all three lists again, but only a list that is still null or empty is
     * reloaded, so later calls are cheap once loading has succeeded.
     */
    public static BordersManager getInstance(Context context) {
        getMBorders(context);
        getPBorders(context);
        getTBorders(context);
        return manager;
    }

    private static void getMBorders(Context context) {
        // An IOException is swallowed and the list keeps its old value, so the load is retried on
        // the next getInstance() call.
        if(borders_m==null || borders_m.size()<=0) {
            try {
                borders_m = loadBorders(DIRECTORY.M, context);
            } catch (IOException e) {
            }
        }
    }

    private static void getPBorders(Context context) {
        if(borders_p==null || borders_p.size()<=0) {
            try {
                borders_p = loadBorders(DIRECTORY.P, context);
            } catch (IOException e) {
            }
        }
    }

    private static void getTBorders(Context context) {
        if(borders_t==null || borders_t.size()<=0) {
            try {
                borders_t = loadBorders(DIRECTORY.T, context);
            } catch (IOException e) {
            }
        }
    }

    /**
     * The three cases differ only in the sub-folder name; a null listing gives a null result
     * rather than an empty list.
     */
    private static List<Map<String, Object>> loadBorders(DIRECTORY dir, Context context) throws IOException {
        List<Map<String, Object>> borders = null;
        AssetManager assetManager = context.getAssets();
        String[] fileNames = null;

        switch (dir) {
            case M:
                String _path_m = "borders"+ File.separator+"m";
                fileNames = assetManager.list(_path_m);
                borders = getBordersByNames(_path_m,fileNames,context);
                break;
            case P:
                String _path_p = "borders"+File.separator+"p";
                fileNames = assetManager.list(_path_p);
                borders = getBordersByNames(_path_p,fileNames,context);
                break;
            case T:
                String _path_t = "borders"+File.separator+"t";
                fileNames = assetManager.list(_path_t);
                borders = getBordersByNames(_path_t,fileNames,context);
                break;
        }

        return borders;
    }

    /**
     * Builds one map per listed file. For example, path "borders/m" and name "a.png" give the
     * fullPath "borders/m/a.png", and width and height are stored as boxed Integers taken from the
     * decoded bitmap.
     */
    private static List<Map<String, Object>> getBordersByNames(String path, String[] names,Context context) throws IOException {
        List<Map<String, Object>> borders = null;
        if (names != null) {
            borders = new ArrayList<>();
            for (String fileName : names) {
                Map<String, Object> border = new HashMap<>();
                InputStream inputStream = context.getAssets().open(path+"/"+fileName);
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

                border.put("filename",fileName);
                border.put("path",path);
                border.put("value",bitmap);
                border.put("width",bitmap.getWidth());
                border.put("height",bitmap.getHeight());
                border.put("fullPath", path+"/"+fileName);
                borders.add(border);

                // Closes each asset stream after its bitmap has been decoded, before the next file
                // is opened.
                inputStream.close();
            }
        }
            return borders;
    }
}
