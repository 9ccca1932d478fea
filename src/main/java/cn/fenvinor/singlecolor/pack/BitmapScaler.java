/*
 * Loads an image file and redraws it onto a new ARGB_8888 bitmap of the requested size,
 * subsampling large files while decoding; it can also rotate a bitmap or create a fully
 * transparent one. loadBitmap decodes the file and passes the result to scaleBitmap. All methods
 * are static and share no state. Decode and allocation failures are caught and returned as null,
 * except in rotateBitmap.
 */
package cn.fenvinor.singlecolor.pack;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

/**
 * Bitmap 读取，缩放等操作
 */

public class BitmapScaler {
	
	/**
	 * 读取图片并将其缩放到指定大小
	 * @param src 图片路径
	 * @param dstWidth 目的宽度
	 * @param dstHeight 目的高度
	 */
	public static Bitmap loadBitmap(final String src, final int dstWidth, final int dstHeight){
		// A null path or a non-positive target size returns null before the file is touched.
		if (src == null || dstWidth <= 0 || dstHeight <= 0) {
			return null;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only the image dimensions, so inSampleSize can be chosen without
		// allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(src, options);
		int maxlen = Math.max(options.outWidth, options.outHeight);
		// Integer division: a 2000x1500 image gives 2000/600 = 3 and decodes at about 667x500. A
		// longest side of 601 to 1199 gives 1, which means no subsampling.
		if(maxlen > 600) options.inSampleSize = maxlen / 600;

		options.inJustDecodeBounds = false;
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(src, options);
		} catch (Throwable t) {
			t.printStackTrace();
		}

		if(bitmap == null){
			Log.w("BitmapUtils", "loadBitmap::image not exist!");
			return null;
		}

		return BitmapScaler.scaleBitmap(bitmap, dstWidth, dstHeight);
	}
	
	
	/**
	 * 对图片做缩放操作
	 * @param bitmap 图片
	 * @param dstWidth 目标宽度
	 * @param dstHeight 目标高度
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight){
		// The whole source rectangle is mapped onto the whole target rectangle, so the image is
		// stretched and its aspect ratio is not kept.
		Rect rect1 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		Rect rect2 = new Rect(0, 0, dstWidth, dstHeight);
		
		Bitmap result = null;
		try {
			result = Bitmap.createBitmap(rect2.width(), rect2.height(),
					Bitmap.Config.ARGB_8888);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		if (result == null) {
			return null;
		}
		
		Canvas canvas = new Canvas(result);
		// Bitmap filtering smooths the stretched pixels instead of picking the nearest pixel.
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bitmap, rect1, rect2, paint);
		return result;
	}
	
	
	/**
	 * 旋转图片
	 * @param bitmap 图片
	 * @param angle 角度（顺时针）
	 */
	public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
		Matrix m = new Matrix();
		m.reset();
		// createBitmap with a matrix sizes its output to the rotated bounds, so a 90 degree turn
		// swaps width and height.
		m.setRotate(angle);
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), m, true);
		return result;
	}
	
	
	/**
	 * 空图片（全透明）
	 */
	public static Bitmap createBlankBitmap(int width, int height) {
		Bitmap result = null;
		try {
			result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return result;
	}

}
