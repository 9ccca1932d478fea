/*
 * Draws short strings as single-colour ARGB bitmaps from bitmap fonts stored as assets, one file
 * per size from 9 to 36. getFontBitmap loads the whole font file, reads glyph widths and height
 * from its header, measures the string, then passes to getFontBitmaps, which strips the header and
 * sets pixels one by one. Glyphs sit side by side in one wide 1-bit strip: first the 67 digits,
 * signs and Latin letters of FONT_SOURCE, then the Chinese characters, each group sharing one
 * width.
 */
package cn.fenvinor.simplecolorprogram.edit;

import android.content.Context;
import android.graphics.Bitmap;

import cn.fenvinor.simplecolorprogram.Utils;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FontsLibrary {
	/**
	 * Glyph order in the font file: a character's position here is its glyph number, and positions
	 * 67 and up are the wide Chinese glyphs.
	 */
	private static final String FONT_SOURCE = "0123456789/:,-.abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ年月日时分秒時星期天一二三四五六";
	private static final int FONT_NUM_EN_COUNT = 67;  // 字库中数字和英文的个数
	private Context mContext;

	public FontsLibrary(Context context) {
		mContext = context;
	}


    public Bitmap getFontBitmap(String src, int fontSize, int fontColor) {
        Bitmap bitmap = null;
        // Returns null for empty text, a size outside 9–36 or a zero measured width. The bitmap is
        // exactly as wide as the text, so no centering offset applies.
        if (src != null && !"".equals(src) && fontSize >= 9 && fontSize <= 36) {
            byte[] resourceDatas = getResourceDatas(fontSize);
            int singleWidth = getSingleWidth(resourceDatas);
            int chinessWidth = getChinessWidth(resourceDatas);
            int height = getHeight(resourceDatas);
            int bitmapWidth = getBitmapWidth(src, singleWidth, chinessWidth);
            if (bitmapWidth > 0) {
                List<Bitmap> bitmaps = getFontBitmaps(new String[]{src}, resourceDatas,
                        bitmapWidth, singleWidth, chinessWidth, height, fontColor);
                if (bitmaps != null && bitmaps.size() > 0) {
                    bitmap = bitmaps.get(0);
                }
            }
        }
        return bitmap;
    }

	/**
	 * 创建对应文字内容的bitmap列表
	 * @param src 要显示的文字
	 * @param resourceDatas 资源的字节数组
	 * @param bitmapWidth bitmap的宽度
	 * @param singleWidth 字库中单个英文或数字所占的宽度
	 * @param chinessWidth 字库中单个汉字所占的宽度
	 * @param height 字库中字符的高度
	 * @return bitmaps
	 */
	public List<Bitmap> getFontBitmaps(String[] src, byte[] resourceDatas, int bitmapWidth,
									   int singleWidth, int chinessWidth, int height, int fontColor) {
		int totalWidth = getTotalWidth(resourceDatas);
		byte[] resultDatas = getResultDatas(resourceDatas);
		return getBitmaps(src, resultDatas, totalWidth, bitmapWidth,
				height, singleWidth, chinessWidth, fontColor);
	}

	/**
	 * 获取字库中单个数字或英文的宽度
	 * @param resourceDatas
	 * @return
	 */
	public int getSingleWidth( byte[] resourceDatas) {
		// Only the first entry of the width table is read, so every digit, sign and Latin letter
		// uses this one width.
		return getFontsWidth(resourceDatas,0);
	}

	/**
	 * 获取字库中单个汉字的宽度
	 * @param resourceDatas
	 * @return
	 */
	public int getChinessWidth(byte[] resourceDatas) {
		// Entry 67 is the first Chinese glyph, and its width stands for all Chinese glyphs.
		return getFontsWidth(resourceDatas, FONT_NUM_EN_COUNT);
	}

	/**
	 * 获取字库中字符的高度
	 * @param resourceDatas
	 * @return
	 */
	public int getHeight(byte[] resourceDatas) {
		return Utils.byteArrayToInt(resourceDatas, 8, 1);
	}

	/**
	 * 加载资源文件
	 * @param fontSize
	 * @return
	 */
	public byte[] getResourceDatas(int fontSize) {
		byte[] datas = null;
		try {
			// Sizes outside 9–36 fall back to the size-12 file. The whole file is read into memory
			// in 1024-byte chunks, and null is returned after an IO error.
			if (fontSize < 9 || fontSize > 36) {
				fontSize = 12;
			}
			InputStream is = mContext.getAssets().open("clock_fonts/font" + String.valueOf(fontSize) + ".bhf");
			if (is != null) {
				byte[] byteBuffer = new byte[1024];
				ByteArrayOutputStream bs = new ByteArrayOutputStream();
				int len = 0;
				while ((len = is.read(byteBuffer)) != -1) {
					bs.write(byteBuffer, 0, len);
				}
				datas = bs.toByteArray();
				is.close();
				bs.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return datas;
	}

	/**
	 * 字库点阵数据每行的总宽度
	 * @param resourceDatas
	 * @return
	 */
	private int getTotalWidth(byte[] resourceDatas) {
		// Number of bits in one row of the glyph strip, taken from header bytes 6–7 through
		// Utils.getIntFromSmallOrder.
		return Utils.getIntFromSmallOrder(Utils.byteArrayToInt(resourceDatas, 6, 2), true);
	}


	/**
	 * 字库中字符的总数
	 * @param resourceDatas
	 * @return
	 */
	private int getTotalFonts(byte[] resourceDatas) {
		return Utils.getIntFromSmallOrder(Utils.byteArrayToInt(resourceDatas, 9, 2), true);
	}

	/**
	 * 根据索引（0：英文/数字，FONT_NUM_EN_COUNT，中文）得到相应的宽度
	 * @param resourceDatas
	 * @param start
	 * @return
	 */
	private int getFontsWidth(byte[] resourceDatas, int start) {
		int totalFonts = getTotalFonts(resourceDatas);
		// The width table starts at byte 11 with one byte per glyph. Its length is the glyph count
		// from bytes 9–10.
		byte[] widthDatas = Utils.getNewByteArray( resourceDatas, 11, totalFonts);
		return Utils.byteArrayToInt(widthDatas, start, 1);
	}


	/**
	 * 得到字库中用来绘制字符的数据
	 * @param resourceDatas
	 * @return
	 */
	private byte[] getResultDatas(byte[] resourceDatas) {
		int totalFonts = getTotalFonts(resourceDatas);
		// Pixel data starts right after the width table and ends one byte before the end of the
		// file, so the last byte is left out.
		return Utils.getNewByteArray(resourceDatas,11 + totalFonts, resourceDatas.length - (11 + totalFonts) - 1);
	}


	/**
	 * 得到字符串对应的bitmap列表
	 * @param src
	 * @param resultDatas
	 * @param totalWidth
	 * @param width 图片的宽
	 * @param height
	 * @param singleWidth
	 * @param chineseWidth
	 * @return
	 */
	private List<Bitmap> getBitmaps(String[] src, byte[] resultDatas, int totalWidth, int width, int height,
						   int singleWidth, int chineseWidth, int fontColor) {
		List<Bitmap> bitmaps = new ArrayList<Bitmap>();
		for (String str:src) {
			Bitmap resultBitmap = getResultBitmap(resultDatas, str, totalWidth, width, height, singleWidth, chineseWidth, fontColor);
			bitmaps.add(resultBitmap);
		}
		return bitmaps;
	}

	/**
	 * 生成bitmap
	 * @param resultDatas
	 * @param charString
	 * @param totalWidth
	 * @param width
	 * @param height
	 * @param singleWidth
	 * @param chineseWidth
	 * @return
	 */
	private Bitmap getResultBitmap(byte[] resultDatas, String charString, int totalWidth, int width,
								   int height, int singleWidth, int chineseWidth, int fontColor) {
		Bitmap resultBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		int bmpX  = 0, bmpY = 0;
		int bitmapWidth = getBitmapWidth(charString, singleWidth, chineseWidth);
		// Centers the text when the bitmap is wider. For example, width 100 and text width 60 give
		// a start x of 20. Rows always start at y 0.
		if (width > bitmapWidth) {
			bmpX += (width - bitmapWidth) / 2;
		}

		for (char aChar : charString.toCharArray()) {
			int index = FONT_SOURCE.indexOf(aChar);
			// Characters not in FONT_SOURCE draw nothing but still advance by singleWidth, the
			// same way getBitmapWidth measures them.
			if (index < 0) {
				bmpX += singleWidth;
				continue;
			}
			bmpX = drawChar(resultBitmap, bmpX, bmpY, resultDatas, index, totalWidth, height, singleWidth, chineseWidth, fontColor);
		}
		return resultBitmap;
	}

	/**
	 * 在指定的bitmap上绘制文字数据，返回下一个字符的起始绘制点x
	 * @param bmp
	 * @param bmpX
	 * @param bmpY
	 * @param bitmapDatas
	 * @param index
	 * @param totalWidth
	 * @param height
	 * @param singleWidth
	 * @param chineseWidth
	 * @return
	 */
	private int drawChar(Bitmap bmp, int bmpX, int bmpY, byte[] bitmapDatas, int index, int totalWidth,
						 int height, int singleWidth, int chineseWidth, int fontColor) {
		int realIndex = 0;
		int width = 0;
		// Finds the glyph's bit offset within a strip row. Narrow glyphs are packed at singleWidth
		// each, and Chinese ones come after all 67 of them: with widths 6 and 12, index 68 starts
		// at 6*67+12 = 414.
		if (index < FONT_NUM_EN_COUNT) {
			realIndex = singleWidth * index;
			width = singleWidth;
		} else {
			realIndex = singleWidth * FONT_NUM_EN_COUNT + (index - FONT_NUM_EN_COUNT) * chineseWidth;
			width = chineseWidth;
		}
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Bits are read most significant first. With totalWidth 800, row 1 and x 3 of
				// glyph index 2 (offset 12) give pos 815, which is byte 101 with mask 1. Pixels
				// past the right edge are skipped, and unset bits are left as created. There is no
				// bottom check, so the bitmap must be at least height rows tall.
				int pos = totalWidth * y + x + realIndex;
				if ((bitmapDatas[pos / 8] & 1 << (8 - pos % 8 - 1)) > 0 && bmpX + x < bmp.getWidth()) {
					bmp.setPixel(bmpX + x, bmpY + y, fontColor);
				}
			}
		}
		return bmpX = bmpX + width;
	}


    /**
     * 获取字符串对应的bitmap的宽度
     * @param charString
     * @param singleWidth
     * @param chineseWidth
     * @return
     */
    private int getBitmapWidth(String charString, int singleWidth, int chineseWidth) {
        int bitmapWidth = 0;
        // Each character adds singleWidth unless it is a Chinese glyph, so unknown characters
        // count as narrow.
        for (char aChar : charString.toCharArray()) {
            int index = FONT_SOURCE.indexOf(aChar);
            if (index < 0) {
                bitmapWidth += singleWidth;
            } else if (index < FONT_NUM_EN_COUNT) {
                bitmapWidth += singleWidth;
            } else {
                bitmapWidth += chineseWidth;
            }
        }
        return bitmapWidth;
    }
}
