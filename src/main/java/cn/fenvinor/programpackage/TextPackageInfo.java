/*
 * Renders a text area into page bitmaps and serializes them as a content block: a head followed by
 * the pixel data of every page. ProgramBitmapHelper converts each bitmap. Left or right move
 * effects go through reDrawVImage, and all other effects go through reDrawImage with the x
 * position. The head holds a 4-byte data offset that stays zero until every other head field is
 * written, and is then patched to the head's final size.
 */
package cn.fenvinor.programpackage;

import android.graphics.Bitmap;
import android.graphics.Color;

import cn.fenvinor.richeditor.CharSequenceToBitmap;
import cn.fenvinor.simplecolorprogram.Utils;
import cn.fenvinor.simplecolorprogram.edit.TextArea;

import java.util.ArrayList;
import java.util.List;

/**
 * hds
 */
public class TextPackageInfo {
    /**
     * mWidth and mHeight size the rendered pages, mXPos is passed only to reDrawImage, and
     * mAreaWidth is passed to both converters.
     */
    private int mWidth;
    private int mHeight;
    private int mXPos;
    private int mColorLevel;
    private int mGrayLevel;
    private int mAreaWidth;

    public TextPackageInfo(int width, int height, int xPos, int colorLevel, int grayLevel, int areaWidth) {
        this.mWidth = width;
        this.mHeight = height;
        this.mXPos = xPos;
        this.mColorLevel = colorLevel;
        this.mGrayLevel = grayLevel;
        this.mAreaWidth = areaWidth;
    }

    /**
     * Builds the content bytes of a text area, or returns null if it has no text.
     */
    public List<Byte> getTextContentParams(TextArea textArea) {
        if (null == textArea || null == textArea.text || null == textArea.text.content) {
            // Callers must handle null, which is returned when the area, its text or the content
            // is missing.
            return null;
        }
        CharSequenceToBitmap charSequenceToBitmap = new CharSequenceToBitmap();
        charSequenceToBitmap.setBackgroundColor(Color.parseColor("#00000000"));
        boolean isVertical = false;
        byte[] data;
        // Effect code 204 is the only one that switches the renderer to vertical layout.
        if (textArea.text.effects.singleEffects == 204) {
            isVertical = true;
        }
        List<Bitmap> bitmaps = charSequenceToBitmap.getSingleColorBitmaps(textArea.text.content, textArea.text.typeface,
                mWidth, mHeight, textArea.singleLine, isVertical, textArea.verticalAlign, textArea.autoLine, textArea.lineCount, true);
        // The page count is the number of rendered bitmaps, written as 2 bytes.
        int pageSize = bitmaps.size();
        List<Byte> contentParams = new ArrayList<>();
        //content length
        byte[] contentLength = Utils.intToByteArray(ProgramPackageParams.SC_AREA_CONTENT_HEAD_LENGTH, 2);
        for (byte b: contentLength) {
            contentParams.add(b);
        }
        //content type
        contentParams.add((byte) ProgramPackageParams.SC_CONTENT_TYPE_TEXT);
        //write page
        byte[] pages = Utils.intToByteArray(pageSize, 2);
        for (byte b : pages) {
            contentParams.add(b);
        }
        //file length
        contentParams.add((byte) ProgramPackageParams.SC_PARAMS_NUMBER_0);
        //file separator
        contentParams.add((byte) ProgramPackageParams.SC_PARAMS_NUMBER_0);
        //file type
        contentParams.add((byte) ProgramPackageParams.SC_PARAMS_NUMBER_0);
        //file unicode
        contentParams.add((byte) ProgramPackageParams.SC_PARAMS_NUMBER_1);

        ProgramBitmapHelper programBitmapHelper = new ProgramBitmapHelper();
        List<Byte> contentBytes = new ArrayList<>();
        for (Bitmap bitmap : bitmaps) {
            if (textArea.text.effects.singleEffects == ProgramPackageParams.SC_MOVE_LEFT ||
                    textArea.text.effects.singleEffects == ProgramPackageParams.SC_MOVE_RIGHT) {
                data = programBitmapHelper.reDrawVImage(bitmap, mGrayLevel, mColorLevel, 32, mAreaWidth);
            } else {
                data = programBitmapHelper.reDrawImage(bitmap, mGrayLevel, mColorLevel, mXPos, 32, mAreaWidth);
            }
            for (Byte b: data) {
                contentBytes.add(b);
            }
        }
        // This is read after the loop, so it reflects the last bitmap converted. It is written
        // only for start-end effects, which makes the head 2 bytes longer.
        int validWidth = programBitmapHelper.getLastPageValidWidth();
        if (textArea.text.effects.isStartEnd) {
            byte[] width = Utils.intToByteArray(validWidth, 2);
            for (byte b: width) {
                contentParams.add(b);
            }
        }
        // The data length is the total converted byte count of all pages.
        int fileLength = contentBytes.size();
        byte[] fileLengthBytes = Utils.intToByteArray(fileLength, 4);
        for (byte b: fileLengthBytes) {
            contentParams.add(b);
        }
        //Position, filled in once the head is complete
        int fileOffset = contentParams.size();
        for (int i = 0; i < 4; i++) {
            contentParams.add((byte) ProgramPackageParams.SC_PARAMS_NUMBER_0);
        }
        //effect
        contentParams.add(Utils.intToByteArray(textArea.text.effects.singleEffects,1)[0]);
        //write clear flag
        contentParams.add(Utils.intToByteArray(textArea.text.effects.isClear?0x01:0xc9,1)[0]);
        //write speed
        byte[] speed = Utils.intToByteArray(textArea.text.effects.speed,2);
        for (byte b: speed) {
            contentParams.add(b);
        }
        //write stop seconds
        contentParams.add(Utils.intToByteArray(textArea.text.effects.stopSecond,1)[0]);
        //write Reserved
        byte[] reserved = Utils.intToByteArray(0,2);
        for (byte b: reserved) {
            contentParams.add(b);
        }
        //write file offset
        byte[] fileOffsetBytes = Utils.intToByteArray(contentParams.size(),4);
        for (int i = 0; i < 4; i++) {
            contentParams.set(i + fileOffset, fileOffsetBytes[i]);
        }
        contentParams.addAll(contentBytes);
        return contentParams;
    }
}
