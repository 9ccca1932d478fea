/*
 * Caches the border images found in three asset folders, borders/m, borders/p and borders/t, in
 * public static lists shared by every caller. getInstance fills any of the three lists that is
 * still null or empty and returns the one shared instance, so later calls reuse what was already
 * decoded. Each list entry is a map holding the file name, folder, decoded bitmap, its width and
 * height, and the ASSETS source. The folder and file name use the same path layout as
 * BorderSetting.getBorderBitmap. A folder that fails to load keeps its previous null or empty
 * value, so the next getInstance call tries it again.
 */
package cn.fenvinor.simplecolorprogram;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.fenvinor.simplecolorprogram.edit.Border;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 边框管理类
 *
 */
public class BordersManager {
	private static final BordersManager manager = new BordersManager();
	/**
	 * One list per asset folder; these are static, so every caller sees the same lists, and they
	 * are null until loaded.
	 */
	public static List<Map<String, Object>> borders_m;
	public static List<Map<String, Object>> borders_p;
	public static List<Map<String, Object>> borders_t;
	private enum DIRECTORY {M,P,T};
	
	private BordersManager() {		
	}
	
	/**
	 * 获取边框管理实例
	 * @param context
	 * @return
	 */
	public static BordersManager getInstance(Context context) {
		// 加载3类边框资源
		getMBorders(context);
		// Each load is guarded separately, so one folder failing does not stop the other two from
		// loading.
		getPBorders(context);
		getTBorders(context);
		return manager;
	}
	
	private static void getMBorders(Context context) {
		// An empty list counts as not loaded, so an empty folder is listed again on every call.
		if (borders_m == null || borders_m.size() <= 0) {
			try {
				borders_m = loadBorders(DIRECTORY.M, context);
			} catch (IOException e) {
				
			}
		}
		
	}
	
	private static void getPBorders(Context context) {
		if (borders_p == null || borders_p.size() <= 0) {
			try {
				borders_p = loadBorders(DIRECTORY.P, context);
			} catch (IOException e) {
				
			}
		}
	}
	
	private static void getTBorders(Context context) {
		if (borders_t == null || borders_t.size() <= 0) {
			try {
				borders_t = loadBorders(DIRECTORY.T, context);
			} catch (IOException e) {
			}
		}
	}
	
	private static List<Map<String, Object>> loadBorders(DIRECTORY direction, Context context) throws IOException {
		List<Map<String, Object>> borders = null;
		// 加载assets内的资源
		AssetManager assetManager = context.getAssets();
		switch (direction) {
		case M:
			String mPath = "borders/m";
			// Lists the file names directly inside the folder; each one is then opened and decoded
			// as an image.
			String[] mList = assetManager.list(mPath);
			borders = getBordersByNames(mPath, mList, context);
			break;
		case P:
			String pPath = "borders/p";
			String[] pList = assetManager.list(pPath);
			borders = getBordersByNames(pPath, pList, context);
			break;
		case T:
			String tPath = "borders/t";
			String[] tList = assetManager.list(tPath);
			borders = getBordersByNames(tPath, tList, context);
			break;
		default:
			break;
		}
		
		return borders;
	}
	
	private static List<Map<String, Object>> getBordersByNames(String path, String[] names, Context context) throws IOException {
		List<Map<String, Object>> borders = null;
		// With a null name array the result is null, and the field stays unloaded.
		if (names != null) {
			borders = new ArrayList<Map<String,Object>>();
			for (String fileName : names) {
				Map<String, Object> item = new HashMap<String, Object>();
				// An IOException from any file escapes the loop, so the partly built list is lost
				// and the folder's field is not assigned.
				InputStream inputStream = context.getAssets().open(path + "/" + fileName);
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
				item.put("filename", fileName);
				item.put("path", path);
				// The full-size decoded bitmap is kept in memory here, unlike
				// BorderSetting.getBorderBitmap, which shrinks its result to one sixth.
				item.put("value", bitmap);
				item.put("width", bitmap.getWidth());
				item.put("height", bitmap.getHeight());
				item.put("resource", Border.BORDER_RESOURCE.ASSETS);
				// Entries follow the order in which AssetManager.list returned the names.
				borders.add(item);
				inputStream.close();
			}
		}
		return borders;
	}
	

}
