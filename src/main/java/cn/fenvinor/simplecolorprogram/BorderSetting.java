/*
 * Builds a decorative frame around a bitmap by tiling a small border image along each side.
 * getBorderBitmap decodes the border tile from assets and shrinks it to one sixth.
 * getLandBorderBitmap tiles it across to form the top and bottom strips, and
 * getParallelBorderBitmap rotates it and tiles it down to form the left and right strips. Both
 * strip methods clear triangles of pixels at the ends so neighbouring sides meet on diagonals.
 * getBitmap draws the four strips into a new width-by-height bitmap and then the content inset by
 * the tile height.
 */
package cn.fenvinor.simplecolorprogram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import cn.fenvinor.simplecolorprogram.edit.Border;

import java.io.IOException;
import java.io.InputStream;

public class BorderSetting {

	/**
	 * @param border
	 *            边框对象
	 * @param contentBitmap
	 *            内容bitmap
	 * @param width
	 *            边框及内容总宽度
	 * @param height
	 *            边框及内容总高度
	 * @return 无边框时返回内容bitmap
	 */
	public static Bitmap getBitmap(Bitmap border,Bitmap contentBitmap,int width,int height) {
		// With no border the content bitmap itself is returned unchanged, even if it is null.
		Bitmap resultBitmap = contentBitmap;
		if (border != null) {
			// Tile height is the frame thickness: the unrotated top and bottom strips are this
			// tall, and the 90/270-degree side strips end up this wide.
			int borderHeight = border.getHeight();
			// 创建一个bitmap
			resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// 创建一个以bitmap为画布的canvas
			Canvas canvas = new Canvas(resultBitmap);
			// paint
			Paint paint = new Paint();
			
			// DST_OVER puts each later drawing underneath what is already on the canvas, so the
			// top strip stays above the others at the corners and the content, drawn last, sits
			// behind all four strips.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER)); 
			// 画上边线
			Bitmap topBitmap = BorderSetting.getLandBorderBitmap(border, 0, true, width, paint);
			canvas.drawBitmap(topBitmap, 0, 0, paint);
			// 画右边线
			Bitmap rightBitmap = BorderSetting.getParallelBorderBitmap(border, 90, false, height, paint);
			// Right-aligned: a 10 px thick frame on a 300 px wide result puts this strip at x =
			// 290.
			canvas.drawBitmap(rightBitmap, width - borderHeight, 0, paint);
			// 画下边线
			Bitmap bottomBitmap = BorderSetting.getLandBorderBitmap(border, 180, false, width, paint);
			// Same offset rule vertically: the bottom strip starts borderHeight pixels above the
			// bottom edge.
			canvas.drawBitmap(bottomBitmap, 0, height - borderHeight, paint);
			// 画左边线
			Bitmap leftBitmap = BorderSetting.getParallelBorderBitmap(border, 270, true, height, paint);
			canvas.drawBitmap(leftBitmap, 0, 0, paint);
			// 画内容bitmap
			if (contentBitmap != null) {
				// The content is drawn unscaled at (borderHeight, borderHeight), so the caller
				// chooses width and height to fit content plus two frame thicknesses.
				contentBitmap = contentBitmap.copy(Bitmap.Config.ARGB_8888, true);
				canvas.drawBitmap(contentBitmap, borderHeight, borderHeight, paint);
			}
		}

		return resultBitmap;
	}

	/**
	 * 获取水平边线方向的边框bitmap
	 * @param border 边框对象 bitmap
	 * @param rotateDegree 旋转角度, 0 不旋转
	 * @param isTopBorder 上边线水平边线为true,反之为false
	 * @param length 边线总长度
	 * @param pixelPaint
	 * @return 以长宽为基准的边线Bitmap对象
	 */
	public static Bitmap getLandBorderBitmap(Bitmap border, int rotateDegree,
			boolean isTopBorder, int length, Paint pixelPaint) {
		// Stays null when border is null.
		Bitmap resultBitmap = null;

		if (border != null) {
			// 拷贝一个新的副本，避免下面的操作影响到原有bitmap
			Bitmap mBitmap = border.copy(Bitmap.Config.ARGB_8888, true);
			// 如果需要旋转的话,调整副本bitmap的方向
			if (rotateDegree > 0) {
				Matrix matrix = new Matrix();
				// Rotates about the tile centre; 180 degrees keeps the tile's width and height,
				// which is what the bottom strip uses.
				matrix.setRotate(rotateDegree, mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f);
				// 需要重新新建一个bitmap来装载旋转后的图片
				mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
			}
			// 边线方向的
			int landBorderlength = mBitmap.getWidth();
			// Tiling steps along the tile's width; the strip is as tall as the tile.
			int landBorderwidth = mBitmap.getHeight();

			// E.g. length 250 with a 60 px tile gives 4 whole tiles (240 px) plus a 10 px
			// remainder, so the strip is exactly length wide; createBitmap rejects a zero length.
			int landBorderFillCount = length / landBorderlength;
			int landBorderRemainder = length % landBorderlength;
			// 创建一个bitmap来装载边线长度
			resultBitmap = Bitmap.createBitmap(landBorderFillCount 
					* landBorderlength + landBorderRemainder, landBorderwidth,
					Bitmap.Config.ARGB_8888);
			Canvas landBorderCanvas = new Canvas(resultBitmap);

			// add land border part
			for (int i = 0; i < landBorderFillCount; i++) {
				landBorderCanvas.drawBitmap(mBitmap, i * landBorderlength, 0,
						pixelPaint);
			}
			if (landBorderRemainder != 0) {
				// The partial piece is the leftmost landBorderRemainder columns of the tile.
				Bitmap landBorderPartBitmap = Bitmap.createBitmap(
						mBitmap, 0, 0, landBorderRemainder, landBorderwidth);
				landBorderCanvas.drawBitmap(landBorderPartBitmap,
						landBorderFillCount * landBorderlength, 0, pixelPaint);
			}

			// 如果不是上边线，清除右端的斜角部分
			if (!isTopBorder) {
				// Works on the right-hand square whose side equals the strip height.
				int width = resultBitmap.getWidth();
				int height = resultBitmap.getHeight();
				for (int rowNo = 0; rowNo < height; rowNo++) {
					for (int colNo = width - height; colNo < width; colNo++) {
						// Clears pixels above the diagonal: with height 10 and width 250, row 0
						// clears columns 241 to 249, and row 9 clears none.
						if (colNo > width - height + rowNo) {
							resultBitmap.setPixel(colNo, rowNo, 0);
						}
					}
				}
			}
		}

		// Null only when border is null; otherwise a strip exactly length pixels wide.
		return resultBitmap;
	}

	/**
	 * 获取垂直边线方向的边框bitmap
	 * @param border 边框对象bitmap
	 * @param rotateDegree 旋转角度, 0不旋转
	 * @param isLeftBorder 是否为左边线
	 * @param length 边线总长度
	 * @param pixelPaint
	 * @return 以长宽为基准的边线Bitmap对象
	 */
	public static Bitmap getParallelBorderBitmap(Bitmap border, int rotateDegree, boolean isLeftBorder, int length, Paint pixelPaint) {
		// Stays null when border is null.
		Bitmap resultBitmap = null;
		if (border != null) {
			// 拷贝新的副本，避免对原有bitmap产生影响
			Bitmap mBitmap = border.copy(Bitmap.Config.ARGB_8888, true);
			// 如果需要旋转的话,调整副本bitmap的方向
			if (rotateDegree > 0) {
				Matrix matrix = new Matrix();
				matrix.setRotate(rotateDegree, mBitmap.getWidth() / 2f,
						mBitmap.getHeight() / 2f);
				// After a 90 or 270 degree turn, the rotated tile's width is the original tile
				// height and its height is the original tile width.
				mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, 
						mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
			}
			// 边线方向的
			int landBorderlength = mBitmap.getWidth();
			int landBorderwidth = mBitmap.getHeight();

			// Tiles downward in steps of the rotated tile height, so the strip is exactly length
			// tall, e.g. length 300 with a 60 px step gives 5 whole tiles and no remainder.
			int landBorderFillCount = length / landBorderwidth;
			int landBorderRemainder = length % landBorderwidth;
			// 创建一个bitmap来装载边线长度
			resultBitmap = Bitmap.createBitmap(landBorderlength, landBorderFillCount
					* landBorderwidth + landBorderRemainder, Bitmap.Config.ARGB_8888);
			Canvas landBorderCanvas = new Canvas(resultBitmap);

			// add land border part
			for (int i = 0; i < landBorderFillCount; i++) {
				landBorderCanvas.drawBitmap(mBitmap, 0, i * landBorderwidth,
						pixelPaint);
			}
			if (landBorderRemainder != 0) {
				// The partial piece is the top landBorderRemainder rows of the tile.
				Bitmap landBorderPartBitmap = Bitmap.createBitmap(mBitmap, 0, 0,
						landBorderlength, landBorderRemainder);
				landBorderCanvas.drawBitmap(landBorderPartBitmap, 0,
						landBorderFillCount * landBorderwidth, pixelPaint);
			}

			// width is the strip thickness, so the corner regions below are width-by-width squares
			// at the ends.
			int width = resultBitmap.getWidth();
			int height = resultBitmap.getHeight();
			if (isLeftBorder) {// 左边纵向边线,反向对称处理
				// Top square: clears pixels right of the diagonal, e.g. with width 10, row 0
				// clears columns 1 to 9.
				for (int rowNo = 0; rowNo < width; rowNo++) {
					for (int colNo = 0; colNo < width; colNo++) {
						// 上半部分斜角
						if (colNo > rowNo) {
							resultBitmap.setPixel(colNo, rowNo, 0);
						}
					}
				}

				for (int rowNo = height-width; rowNo < height; rowNo++) {
					for (int colNo = 0; colNo < width; colNo++) {
						// 下半部分
						if (colNo+rowNo > width-1+height-width) {
							resultBitmap.setPixel(colNo, rowNo, 0);
						}
					}
				}
			} else {// 右边线,反向不对称处理
				// The right strip has only its top square trimmed, and on the other side of the
				// diagonal from the left strip; its bottom end is left whole.
				for (int rowNo = 0; rowNo < width; rowNo++) {
					for (int colNo = 0; colNo < width; colNo++) {
						// 上半部分斜角
						if (colNo < width-rowNo-1) {
							// E.g. with width 10, row 0 clears columns 0 to 8 and row 9 clears
							// none.
							resultBitmap.setPixel(colNo, rowNo, 0);
						}
					}
				}
			}
		}
		return resultBitmap;
	}

	/**
	 * 获取边框对象
	 * @param context
	 * @param border 边框静态对象
	 * @return
	 */
	public static Bitmap getBorderBitmap(Context context, Border border) {
		// Stays null for any source other than ASSETS, when opening the asset throws IOException,
		// or when the data does not decode.
		Bitmap bitmap = null;
		// The asset path joins the Border's path and fileName with a slash, the same layout
		// BordersManager stores for each entry.
		String fullFileName = border.path + "/" + border.fileName;
		switch (border.resource) {
		case ASSETS:
			try {
				InputStream inputStream = context.getAssets().open(fullFileName);
				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			} catch (IOException exception) {

			}
			break;
		default:
			break;
		}
		// 6倍缩小图片
		if (bitmap != null) {
			// Integer division: a 600 x 60 asset becomes 100 x 10.
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 6, bitmap.getHeight() / 6, true);
		}
		return bitmap;
	}

	/**
	 * 获取边框对象
	 * @param context
	 * @param resource 路径来源
	 * @param borderPath 边框路径
	 * @param fileNmae 文件名称
	 * @return
	 */
	public static Bitmap getBorderBitmap(Context context, Border.BORDER_RESOURCE resource, String borderPath, String fileNmae) {
		// Works like the Border overload, but the source, folder and file name are passed
		// separately.
		Bitmap bitmap = null;
		String fullFileName = borderPath + "/" + fileNmae;
		switch (resource) {
		case ASSETS:
			try {
				InputStream inputStream = context.getAssets().open(fullFileName);
				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			} catch (IOException exception) {

			}
			break;
		default:
			break;
		}
		// 6倍缩小图片
		if (bitmap != null) {
			// Same one-sixth shrink as the Border overload, so both give tiles of the same size.
			bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 6, bitmap.getHeight() / 6, true);
		}
		return bitmap;
	}

}
