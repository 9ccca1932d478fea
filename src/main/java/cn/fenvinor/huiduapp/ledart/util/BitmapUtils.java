/*
 * Static bitmap helpers for three jobs: rendering a string into a PNG file, shaping a bitmap, and
 * loading an image file with bounded memory. Both text renderers build a bitmap, pass it to
 * saveBitmapAsPng, and then recycle it, so callers keep only the returned File. The loaders go
 * through decodeSampled, which downsamples by powers of two and then rotates the result using
 * readExifRotation and rotateBitmap. decodeScaled stretches that result to an exact size, while
 * fitBitmapToSize letterboxes it using computeFitRect.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import com.galtedex.fullcolorprogram.text.ClockFormats;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils
{
    /**
     * 将指定的文本绘制成图片，并返回该文件。
     * 
     * @param text 需要绘制的文本。
     * @param paint 用来绘制文本的画笔。
     * @param directory 用来存储图片的目录。
     * @param bgcolor 文件的背景颜色。
     */
    public static File drawSpacedTextToFile(String text, Paint paint, File directory, int bgcolor)
    {
        Bitmap bitmap = null;
        // Null or empty text, or a zero text size, skips drawing and saves a blank 1x1 bitmap with
        // no background color, so a File is still returned.
        if(text != null && text.length() != 0 && paint.getTextSize() != 0)
        {
            // Every character gets a cell as wide as the widest single character; e.g. for "ab"
            // measuring 6 and 10 pixels, cells are 10 wide, the bitmap is 20 wide, and 'a' is
            // drawn at x = 2 to sit centered in its cell.
            float textWidth = 0;
            for(int i = 0; i < text.length(); i++)
            {
                float textItemWidth = paint.measureText(text.substring(i, i+1));
                if (textItemWidth > textWidth) {
                    textWidth = textItemWidth;
                }
            }
            // Both sides are rounded to the nearest pixel by adding 0.5 before truncating; the
            // height follows the text size alone.
            bitmap = Bitmap.createBitmap(
                    (int) (text.length() * textWidth + 0.5f),
                    (int)(paint.getTextSize() + 0.5f),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(bgcolor);
            for(int i = 0; i < text.length(); i++)
            {
                String item = text.substring(i, i+1);
                Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
                // Centers the ascent-to-descent box vertically using integer halves: for height
                // 20, ascent -16 and descent 4, baseline = 10 + 10 - 4 = 16, so the glyphs span 0
                // to 20.
                float baseline = (canvas.getHeight()/2 + (fontMetrics.descent - fontMetrics.ascent)/2 - fontMetrics.descent);
                canvas.drawText(item, textWidth * i + (textWidth - paint.measureText(item)) / 2, baseline, paint);
            }
        }
        else
        {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        File file = saveBitmapAsPng(bitmap, directory);
        // Recycling waits until after saving because the PNG encoding reads these pixels; the
        // bitmap must not be used afterwards.
        bitmap.recycle();
        return file;
    }


    /**
     * 将指定的文本绘制成图片，并返回该文件。
     * 
     * @param text 需要绘制的文本。
     * @param paint 用来绘制文本的画笔。
     * @param directory 用来存储图片的目录。
     * @param bgcolor 文件的背景颜色。
     */
    public static File drawTextToFile(String text, Paint paint, File directory, int bgcolor)
    {
        Bitmap bitmap = null;
        // Same empty-input rule and baseline as drawSpacedTextToFile, but the string is measured
        // and drawn as one run with the paint's own spacing.
        if(text != null && text.length() != 0 && paint.getTextSize() != 0)
        {
            bitmap = Bitmap.createBitmap(
                    (int) (paint.measureText(text) + 0.5f),
                    (int)(paint.getTextSize() + 0.5f),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(bgcolor);
            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            float baseline = (canvas.getHeight()/2 + (fontMetrics.descent - fontMetrics.ascent)/2 - fontMetrics.descent);
            canvas.drawText(text, 0, baseline, paint);
        }
        else
        {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        File file = saveBitmapAsPng(bitmap, directory);
        bitmap.recycle();
        return file;
    }

    /*
    将Bitmap保存为文件
     */
    public static File saveBitmapAsPng(Bitmap bitmap, File directory)
    {
        // The PNG is encoded into memory first because the file name is computed from its bytes;
        // the quality value has no effect for lossless PNG.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        String md5 = ClockFormats.md5Hex(baos.toByteArray());
        File file = new File(directory, md5+".png");
        FileOutputStream fos = null;
        try
        {
            // An existing file with that name is left untouched and returned as is. IO errors are
            // printed, a partly written file is deleted, and the File is returned anyway.
            if (file.createNewFile())
            {
                fos = new FileOutputStream(file);
                baos.writeTo(fos);
                fos.flush();
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
            file.delete();
        }
        finally
        {
            if(fos != null)
            {
                try
                {
                    fos.close();
                }
                catch(IOException e)
                {
                    e.printStackTrace();
                }
            }
            try
            {
                baos.close();
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
        }
        return file;
    }
    /*
    将位图裁剪为内切于原图的椭圆形，椭圆以外的部分透明
     */
    public static Bitmap toCircle(Bitmap bitmap)
    {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);


        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);

        // Clearing to transparent first leaves zero alpha outside the oval for SRC_IN to act on.
        canvas.drawARGB(0, 0, 0, 0);
        // Only this color's full alpha matters; its RGB is replaced when the source is composited
        // over it.
        paint.setColor(0xff424242);
        canvas.drawOval(rectF, paint);

        // SRC_IN keeps source pixels only where the oval already has alpha, so a square input
        // becomes a circle and the corners stay transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }

    /**
     * 解码图片文件并缩放到指定的宽高，失败时返回null。
     */
    public static Bitmap decodeScaled(String filePath, int desWidth, int desHeight)
    {
        // Decodes at no more than 1280*720 = 921600 pixels before scaling, which bounds memory for
        // large photos; the aspect ratio is not kept, and the result is stretched to desWidth x
        // desHeight.
        Bitmap bitmap = decodeSampled(filePath, 1280 * 720);
        Bitmap scaledBitmap = null;
        try
        {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap,
                    desWidth, desHeight,
                    true);
        }
        catch(Throwable e)
        {
            // Any Throwable from scaling, OutOfMemoryError included, is printed and null is
            // returned.
            e.printStackTrace();
        }
        return scaledBitmap;
    }
    /**
     * 将原始图片转换为带背景的图片，最终宽高必须是指定的大小。
     */
    public static Bitmap fitBitmapToSize(String filePath, int desWidth, int desHeight, int backgroundColor)
    {
        Bitmap bitmap = decodeSampled(filePath, 1280 * 720);//在内存中创建图片，内存不足时发生异常
        if (bitmap == null) return null;
        Bitmap output = null;
        try
        {
            output = Bitmap.createBitmap(desWidth, desHeight, Bitmap.Config.ARGB_8888);
        }
        catch(Throwable e)
        {
            e.printStackTrace ();
            return null;
        }
        // The background fills the bars left around the fitted image.
        output.eraseColor(backgroundColor);
        int bW = bitmap.getWidth();
        int bH = bitmap.getHeight();
        final Rect rectSrc = new Rect(0, 0, bW, bH);//源图片大小
        final RectF rectDes = computeFitRect(desWidth, desHeight, bW, bH);//图片按原始比例匹配到框中的位置

        Paint paint = new Paint();

        Canvas canvas = new Canvas(output);
        canvas.drawBitmap(bitmap, rectSrc, rectDes, paint);

        // The decoded bitmap is recycled once it has been drawn; only output reaches the caller.
        bitmap.recycle();
        return output;
    }

    /**
     * 计算图片的Rect，矩形以屏幕为参考，图片高宽比不变且在屏幕可视区域内沿着中心放置
     * @param screenWidth 屏幕宽度
     * @param screenHeight 屏幕高度
     * @param pictureWidth 图片宽度
     * @param pictureHeight 图片高度
     * @return 返回图片的位置。
     */
    private static RectF computeFitRect(float screenWidth, float screenHeight, float pictureWidth, float pictureHeight)
    {
        float pictureRatio = pictureWidth / pictureHeight;
        float fitWidth, fitHeight;
        // A screen wider than the picture fits by height, otherwise by width; e.g. screen 200x100
        // with a 400x400 picture gives ratio 1 < 2, so 100x100 at (50,0), while a 400x100 picture
        // gives 200x50 at (0,25).
        if(screenWidth / screenHeight > pictureRatio)
        {
            fitWidth = screenHeight * pictureRatio;
            fitHeight = screenHeight;
        }
        else
        {
            fitWidth = screenWidth;
            fitHeight = pictureHeight / pictureWidth * screenWidth;
        }
        float x = (screenWidth - fitWidth) / 2;
        float y = (screenHeight - fitHeight) / 2;
        return new RectF(x, y, x + fitWidth, y + fitHeight);
    }
    /**
     * 按采样率解码图片文件，使像素数不超过指定值，并按EXIF方向旋转。
     * @param filePath 图片文件路径
     * @param expectedPixels 期望的最大像素点数量
     * @return 返回解码后的Bitmap。
     */
    public static Bitmap decodeSampled(String filePath, int expectedPixels)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();//用来控制需要加载的Bitmap的规格
        options.inJustDecodeBounds = true;//后续加载的Bitmap不分配内存
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);//加载获取Bitmap的规格
        int sampledWidth = options.outWidth;//本身文件图片的规格
        int sampledHeight = options.outHeight;
        options.inSampleSize = 1;
        // Halves each side until the integer-divided pixel count fits: 4000x3000 against 921600
        // tries 12000000, then 2000x1500 = 3000000, then 1000x750 = 750000, so inSampleSize ends
        // at 4.
        while((sampledWidth / options.inSampleSize) * (sampledHeight / options.inSampleSize) > expectedPixels)
        {
            options.inSampleSize *= 2;
        }
        // The second decode reuses the same options with bounds-only turned off, so it returns the
        // downsampled pixels.
        options.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(filePath, options);
        // EXIF is read from the file rather than the bitmap, and only a nonzero angle makes a
        // rotated copy.
        int rotation = readExifRotation(filePath);
        if (rotation != 0) {
            bitmap = rotateBitmap(rotation, bitmap);
        }
        return bitmap;
    }

    /**
     * Maps only the three plain rotation tags to degrees; a missing tag, a normal, mirrored or
     * transposed orientation, or any exception while reading yields 0.
     */
    public static int readExifRotation(String filePath) {
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Rotates by rotate degrees with filtering; on OutOfMemoryError the unrotated input is
     * returned instead of null.
     */
    public static Bitmap rotateBitmap(int rotate, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        Bitmap result = null;
        try {
            result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                    true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        if (result == null) {
            return bitmap;
        } else {
            return result;
        }
    }

}
