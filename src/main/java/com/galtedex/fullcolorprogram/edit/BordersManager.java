/*
 * Loads border images from the app's assets into three cached lists, one per border family (m, p
 * and t). getInstance creates one shared instance on its first call. On every call it then
 * refreshes the weak context reference and reloads any list that is still null or empty. Each list
 * entry is a map for one decoded image: its file name, asset folder, bitmap, one sixth of its
 * pixel width and height, and its resource location.
 */
package com.galtedex.fullcolorprogram.edit;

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

public class BordersManager {
	private static BordersManager manager = null;

	/**
	 * Held weakly so the manager does not keep the context from being collected; once it has been
	 * collected, loadBorders and getBordersByNames return null.
	 */
	private WeakReference<Context> mContext;

	private BordersManager() {
	}

	/**
	 * Read by callers after getInstance returns; a list is null if the context was gone when
	 * loading, and empty if none of the probed files exist.
	 */
	public List<Map<String, Object>> borders_m, borders_p, borders_t;

	/**
	 * Repeats the context update and all three loads on every call; a list that is already filled
	 * is skipped, so later calls cost only the checks.
	 */
	public static BordersManager getInstance(Context context) {
		if (manager == null) {
			manager = new BordersManager();
		}
		manager.setContext(context);
		manager.getMBorders();
		manager.getPBorders();
		manager.getTBorders();
		return manager;
	}

	private void setContext(Context context) {
		// Replaces the reference only when none exists yet or a different context is passed, so
		// repeat calls with the same context keep the existing wrapper.
		if (mContext == null || context != mContext.get()) {
			mContext = new WeakReference<Context>(context);
		}
	}

	private void getMBorders() {
		// Null or empty lists are loaded again on the next getInstance call; if loading throws,
		// the exception is dropped and the old value stays.
		if (borders_m == null || borders_m.size() <= 0) {
			try {
				borders_m = loadBorders(DIRECTORY.M);
			} catch (IOException e) {
			}
		}
	}

	private void getPBorders() {
		if (borders_p == null || borders_p.size() <= 0) {
			try {
				borders_p = loadBorders(DIRECTORY.P);
			} catch (IOException e) {
			}
		}
	}

	private void getTBorders() {
		if (borders_t == null || borders_t.size() <= 0) {
			try {
				borders_t = loadBorders(DIRECTORY.T);
			} catch (IOException e) {
			}
		}
	}

	private List<Map<String, Object>> loadBorders(DIRECTORY dir) throws IOException {
		String borderPath;
		if (mContext.get() == null) {
			return null;
		}
		mContext.get().getAssets();
		// Maps each family to its asset folder and file-name prefix, for example P to fcborders/p
		// with prefix P.
		switch (dir) {
		case M:
			borderPath = "fcborders/m";
			return getBordersByNames(borderPath, "M");
		case P:
			borderPath = "fcborders/p";
			return getBordersByNames(borderPath, "P");
		case T:
			borderPath = "fcborders/t";
			return getBordersByNames(borderPath, "T");
		}
		return null;
	}

	private List<Map<String, Object>> getBordersByNames(String path,
			String classify) {
		if (mContext.get() == null) {
			return null;
		}
		InputStream is = null;
		Bitmap img;
		String fileName;
		List<Map<String, Object>> borders = new ArrayList<Map<String, Object>>();
		Map<String, Object> item;
		// Probes a fixed grid of names: i from 1 to 8 and j from 0 to 29, giving 240 candidates
		// per folder. Missing files are skipped, so the list keeps only the files present, ordered
		// by i and then by j.
		for (int i = 1; i < 9; i++) {
			for (int j = 0; j < 30; j++) {
				item = new HashMap<String, Object>();
				// Example: classify P, i 2 and j 5 give P2_5.png, which is opened as
				// fcborders/p/P2_5.png.
				fileName = classify + i + "_" + j + ".png";
				try {
					is = mContext.get().getAssets().open(path + "/" + fileName);
					img = BitmapFactory.decodeStream(is);
					item.put("filename", fileName);
					item.put("path", path);
					item.put("value", img);
					// Integer division: a 600 by 12 image is stored as width 100 and height 2.
					item.put("width", img.getWidth() / 6);
					item.put("height", img.getHeight() / 6);
					item.put("resource", Border.BORDER_RESOURCE.ASSETS);
					borders.add(item);
				} catch (IOException e) {
					// 缺失的文件直接跳过
					if (!(e instanceof FileNotFoundException))
						e.printStackTrace();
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
		return borders;
	}

	private enum DIRECTORY {
		M, P, T
	}

}
