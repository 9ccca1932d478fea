/*
 * Turns text and bitmaps into PNG files and decodes downsampled images. generateFile draws a
 * string onto a bitmap sized from the paint, and the static saveBitmap then compresses it, names
 * it by the MD5 hex of the PNG bytes plus a shared counter, and writes it into the folder.
 */
package com.galtedex.fullcolorprogram.util;

import com.galtedex.fullcolorprogram.text.ClockFormats;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PictureUtils {
    private static final String TAG = PictureUtils.class.getSimpleName();
    /**
     * Appended to each generated file name and advanced after each successful write, so the same
     * image saved twice gets two names; shared by all callers.
     */
    public static int index = 0;

    public static File generateFile(String str, Paint mPaint, File folder) {
        return generateFile(str, mPaint, folder, 0);
    }

    /**
     * As above, on a bitmap filled with backgroundColor first (0 leaves it transparent; C and D
     * cards get an opaque near-black).
     */
    public static File generateFile(String str, Paint mPaint, File folder, int backgroundColor) {
        Rect mBounds = new Rect();
        float textWidth = mPaint.measureText(str);
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float ascent = mPaint.getTextSize();
        // Width adds one before truncating, e.g. a measured 99.4 gives 100; height is the text
        // size truncated, e.g. 24.
        Bitmap mBitmap = Bitmap.createBitmap((int) (textWidth+1), (int)ascent, Bitmap.Config.ARGB_8888);
        mBitmap.eraseColor(backgroundColor);
        Canvas canvas = new Canvas(mBitmap);
        mPaint.getTextBounds(str, 0, str.length(), mBounds);
        // Centres the glyph bounds vertically: with size 24, top -17 and bottom 5, cury is 22/2-5
        // = 6, so the baseline sits at row 18 and the glyphs span rows 1 to 23.
        canvas.translate(0, ascent / 2);
        float cury = (mBounds.bottom - mBounds.top) / 2  - mBounds.bottom;
        canvas.drawText(str, 0, cury, mPaint);
        return saveBitmap(mBitmap, folder);
    }

    /**
     * 获取位图的MD5，并生成新的文件名要求
     * @param mBitmap
     * @param folder 保存的文件夹
     * @return
     */
    public static File saveBitmap(Bitmap mBitmap, File folder){
        File file = null;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Compressed once into memory so the hash covers exactly the bytes later written to the
        // file.
        mBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        byte[] newArray = output.toByteArray();
        String bitName = ClockFormats.md5Hex(newArray);
        file = new File(folder, bitName+"_"+index+".png");
        try {
            file.createNewFile();
            FileOutputStream fOut = new FileOutputStream(file);
            try {
                output.writeTo(fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
            output.close();
            index ++;
        } catch (IOException e) {
            Log.i(TAG, e.toString());
        }
        return file;
    }

    /**
     * 把src图像绘制到目标尺寸为dstwidth*dstheight的图像上
     * @param srcBitmap
     * @param file 保存的文件
     * @param dstwidth
     * @param dstheight
     * @param isKeepAs 是否保持尺寸
     * @return
     */
    public File saveBitmap(Bitmap srcBitmap, File file,
                                 int dstwidth, int dstheight, boolean isKeepAs){
        if(srcBitmap == null || file == null){
        }else{
            Bitmap bmp = Bitmap.createBitmap(dstwidth, dstheight,Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bmp);
            int left=0;
            int top=0;
            if(isKeepAs){
                // Centres without scaling, e.g. a 120x80 source on 200x100 gives left 40 and top
                // 10; a larger source gets negative offsets and is cropped on both sides.
                left = (dstwidth - srcBitmap.getWidth())/2;
                top = (dstheight - srcBitmap.getHeight())/2;
            }
            canvas.drawBitmap(srcBitmap, left, top, new Paint());
            canvas.save(Canvas.ALL_SAVE_FLAG);
            canvas.restore();
            FileOutputStream fos =null;
            try {
                fos = new FileOutputStream(file);
                boolean written = bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                // Cleared after closing so the finally block does not close it a second time.
                fos = null;
                if (written) {
                    return file;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        // Reached for null input, an exception, or a compress that reports failure.
        return null;
    }


    /**
     * 获得图片的缩略图
     * @param imagePath
     * @param width
     * @param height
     * @return
     */
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // 获取这个图片的宽和高，注意此处的bitmap为null
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        Log.i(TAG,"getImageThumbnail 1 bitmap:"+bitmap+"--imagePath:"+imagePath);

        // Reset so the second decode returns pixels; outWidth and outHeight keep the values from
        // the bounds pass.
        options.inJustDecodeBounds = false;
        int h = options.outHeight;
        int w = options.outWidth;
        // Width and height must be positive or the division throws. Taking the smaller ratio keeps
        // both sides at or above the target: 4000x3000 into 400x400 gives 10 and 7, so 7, which
        // the decoder rounds down to 4.
        int beWidth = w / width;
        int beHeight = h / height;
        int be = 1;
        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        return bitmap;
    }
}
