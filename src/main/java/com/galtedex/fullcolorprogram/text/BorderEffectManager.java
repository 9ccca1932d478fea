/*
 * Loads border-effect images from the app's assets and keeps them in one shared instance.
 * getInstance first refreshes a weak reference to the caller's Context and then fills each of the
 * three lists, but only if that list is null or empty, so a later call retries any list that came
 * back null or empty. Each list holds one map per decoded PNG, found by probing a fixed grid of
 * file names under a folder for that border kind.
 */
package com.galtedex.fullcolorprogram.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 边框效果管理器
 */
public class BorderEffectManager {

    /**
     * Created lazily on the first getInstance call and shared by every caller after that.
     */
    private static BorderEffectManager instance;
    /**
     * Held weakly so the shared instance does not keep a Context alive; once it is collected,
     * loading returns null until a later call supplies a live one.
     */
    private WeakReference<Context> contextRef;

    /**
     * Each entry map uses the keys filename, path, value (the Bitmap), width, height and resource,
     * filled in by loadFromAssets.
     */
    public List<Map<String, Object>> mBorders;
    public List<Map<String, Object>> pBorders;
    public List<Map<String, Object>> tBorders;

    private BorderEffectManager() {

    }

    public static BorderEffectManager getInstance(Context context) {
        if (instance == null) {
            instance = new BorderEffectManager();
        }
        // The context must be stored before the loads run, because loadBorders and loadFromAssets
        // read contextRef.
        instance.updateContext(context);
        instance.loadMBorders();
        instance.loadPBorders();
        instance.loadTBorders();
        return instance;
    }

    private void updateContext(Context context) {
        // The reference is replaced only when none was set yet or a different Context arrives.
        if (contextRef == null || context != contextRef.get()) {
            contextRef = new WeakReference<Context>(context);
        }
    }

    private void loadMBorders() {
        // An empty list counts as not loaded, so an earlier load that found nothing is attempted
        // again.
        if (mBorders == null || mBorders.size() <= 0) {
            mBorders = loadBorders(BorderType.M);
        }
    }

    private void loadPBorders() {
        if (pBorders == null || pBorders.size() <= 0) {
            pBorders = loadBorders(BorderType.P);
        }
    }

    private void loadTBorders() {
        if (tBorders == null || tBorders.size() <= 0) {
            tBorders = loadBorders(BorderType.T);
        }
    }

    private List<Map<String, Object>> loadBorders(BorderType type) {
        if (contextRef.get() == null) return null;
        List<Map<String, Object>> mapList = null;
        switch (type) {
            case P:
                mapList = loadFromAssets("fcborders/p", "P");
                break;
            case M:
                mapList = loadFromAssets("fcborders/m", "M");
                break;
            case T:
                mapList = loadFromAssets("fcborders/t", "T");
                break;
        }
        return mapList;
    }

    private List<Map<String, Object>> loadFromAssets(String path, String prefix) {
        if (contextRef.get() == null) return null;
        List<Map<String, Object>> mapList = new ArrayList<Map<String, Object>>();
        // Probes prefix + i + "_" + j + ".png" for i 1..8 and j 0..29, 240 names in all; for
        // example path fcborders/m with prefix M opens fcborders/m/M1_0.png first. List order
        // follows i, then j, and gaps in the numbering are allowed.
        for (int i = 1; i < 9; i++) {
            for (int j = 0; j < 30; j++) {
                Map<String, Object> map = new HashMap<String, Object>();
                String fileName = prefix + i + "_" + j + ".png";
                InputStream is = null;
                try {
                    is = contextRef.get().getAssets().open(path + "/" + fileName);
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    map.put("filename", fileName);
                    map.put("path", path);
                    map.put("value", bitmap);
                    // Stored width and height are one sixth of the decoded size, using integer
                    // division: a 125x60 image gives 20 and 10.
                    map.put("width", bitmap.getWidth() / 6);
                    map.put("height", bitmap.getHeight() / 6);
                    map.put("resource", Source.ASSETS);
                    mapList.add(map);
                } catch (IOException e) {
                    // A missing name throws FileNotFoundException, which is skipped silently
                    // because most of the grid may not exist; other I/O errors are printed.
                    if (!(e instanceof FileNotFoundException)) {
                        e.printStackTrace();
                    }
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return mapList;
    }

    /**
     * 边框效果资源类型
     */
    private static enum BorderType {
        M, P, T;
    }

    /**
     * Tags where an entry's image came from; loadFromAssets only sets ASSETS.
     */
    public static enum Source {
        ASSETS, SDCARD;
    }
}
