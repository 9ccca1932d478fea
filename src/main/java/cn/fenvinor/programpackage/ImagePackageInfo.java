/*
 * Builds the byte sequence for one image item of a program: a fixed header, an effect block, and
 * the image converted to bit-plane data. The image is decoded, scaled to the stored width and
 * height, and handed to ProgramBitmapHelper with the stored gray level, color level, x position
 * and area width. The horizontal move effects use the column-ordered conversion and every other
 * effect the row-ordered one. The data offset field is first written as zeros and patched once the
 * header length is known.
 */
package cn.fenvinor.programpackage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.WindowManager;

import cn.fenvinor.simplecolorprogram.Utils;
import cn.fenvinor.simplecolorprogram.edit.Image;

import com.fenvinor.applibs.common.util.ImageCompress;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>function:</b> 单图 base information object
 */
public class ImagePackageInfo {
    /**
     * Target pixel size of the image; the source is stretched to exactly these dimensions.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Only the row-ordered conversion uses this x position to shift and pad the image.
     */
    private int mXPos;
    private int mColorLevel;
    private int mGrayLevel;
    private int mAreaWidth;

    public ImagePackageInfo(int width, int height, int xpos, int colorLevel, int grayLevel,
                            int areaWidth) {
        mWidth = width;
        mHeight = height;
        mXPos = xpos;
        mColorLevel = colorLevel;
        mGrayLevel = grayLevel;
        mAreaWidth = areaWidth;
    }

    /**
     * 图片发送节目参数
     *
     * @param image 一个图片节目项
     */
    public List<Byte> getImageContentParams(final Context context, Image image) {
        List<Byte> contentParams = new ArrayList<>();

        // content head length
        byte[] contentHeadLength = Utils.intToByteArray(ProgramPackageParams.SC_AREA_CONTENT_HEAD_LENGTH, 2);
        for (byte b : contentHeadLength) {
            contentParams.add(b);
        }

        // display mode
        contentParams.add((byte) 0x30);

        // image count
        byte[] reserved_1 = Utils.intToByteArray(1, 2);
        for (byte b : reserved_1) {
            contentParams.add(b);
        }

        // display region number
        contentParams.add((byte) 0x00);

        // encryption flag
        contentParams.add((byte) 0x00);

        // check data flag
        contentParams.add((byte) 0x00);

        // packet type
        contentParams.add((byte) 0x01);

        // Converted before the header continues because the data length field needs
        // imageData.length.
        Bitmap bitmap = getResultBitmap(context, image, mWidth, mHeight);
        ProgramBitmapHelper bitmapHelper = new ProgramBitmapHelper();
        byte[] imageData;
        // effects 202 and 203 need vertically arranged data
        if ((image.effects.singleEffects == ProgramPackageParams.SC_MOVE_LEFT)
                || (image.effects.singleEffects == ProgramPackageParams.SC_MOVE_RIGHT)) {
            // 32 is the alignment unit: the column-ordered data pads the height, the row-ordered
            // data pads the width, to a multiple of it.
            imageData = bitmapHelper.reDrawVImage(bitmap, mGrayLevel, mColorLevel, 32, mAreaWidth);
        } else {
            imageData = bitmapHelper.reDrawImage(bitmap, mGrayLevel, mColorLevel, mXPos, 32,
                    mAreaWidth);
        }

        // region id --> FF FF
        contentParams.add((byte) 0xFF);
        contentParams.add((byte) 0xFF);

        // data length
        byte[] dataLength = Utils.intToByteArray(imageData.length, 4);
        for (int i = 0; i < dataLength.length; i++) {
            contentParams.add(dataLength[i]);
        }

        // data offset placeholder, filled in below
        int offsetLocation = contentParams.size();
        // offsetLocation is 15 here: 9 bytes of head fields, 2 of region id and 4 of data length
        // come before it.
        for (int i = 0; i < 4; i++) {
            contentParams.add((byte) 0x00);
        }

        contentParams
                .add(Utils.intToByteArray(image.effects.singleEffects, 1)[0]);

        // 1 when the item clears the display, 201 otherwise.
        contentParams.add(Utils.intToByteArray(image.effects.isClear ? 1 : 201, 1)[0]);

        byte[] speeds = Utils.intToByteArray(image.effects.speed, 2);
        for (byte b : speeds) {
            contentParams.add(b);
        }

        contentParams.add(Utils.intToByteArray(image.effects.stopSecond, 1)[0]);

        // The interval field is always written as zero.
        byte[] intervals = Utils.intToByteArray(0, 2);
        for (byte b : intervals) {
            contentParams.add(b);
        }

        // set now location as data offset
        byte[] dataOffset = Utils.intToByteArray(contentParams.size(), 4);
        // contentParams.size() is 26 at this point: the 15 bytes above plus 4 offset, 1 effect, 1
        // clear, 2 speed, 1 stop and 2 interval bytes, so the image data starts at index 26.
        for (int i = 0; i < dataOffset.length; i++) {
            contentParams.set(i + offsetLocation, dataOffset[i]);
        }

        for (byte imageByte : imageData) {
            contentParams.add(imageByte);
        }

        return contentParams;
    }

    /**
     * Return the image of the item scaled to the given size
     *
     * @return Bitmap Object
     */
    private Bitmap getResultBitmap(final Context context, Image image, int width, int height) {
        // The screen size is passed as the decode limits before the result is scaled to the target
        // size.
        Rect windowRect = getWindowRect(context);
        ImageCompress imageCompress = new ImageCompress();
        ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
        options.filePath = image.imagePath;
        options.uriPath = image.imageUriPath;
        options.maxWidth = windowRect.width();
        options.maxHeight = windowRect.height();
        // createScaledBitmap with an explicit width and height does not keep the aspect ratio; the
        // filter flag smooths the resize.
        Bitmap sourceBitmap = Bitmap.createScaledBitmap(imageCompress.compressFromUri(context,
                options), width, height, true);
        return sourceBitmap;
    }

    private Rect getWindowRect(final Context context) {
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException.
        WindowManager wm = ((Activity) context).getWindowManager();
        Rect windowSize = new Rect(0, 0, 0, 0);
        wm.getDefaultDisplay().getRectSize(windowSize);
        return windowSize;
    }
}
