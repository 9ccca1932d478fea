/*
 * Turns a SingleColorScreen into a nested binary package and writes it to a timestamped .hds file
 * in the app's external cache. createProgramFile writes the screen header and the program offset
 * table. ProgramParams writes each program with its area offset table, ProgramAreaParams writes
 * each area with its content offsets, background and border, and AreaContentParams writes the
 * text, image or clock content. Offset and length fields are either gathered in side lists or
 * reserved as zero bytes, then filled in once the sizes of the later parts are known; most offsets
 * count from the start of the block that holds the table. Bitmaps become bit-plane data through
 * reDrawImage (row order) or reDrawVImage (column order), and either call leaves a valid width in
 * mLastPageValidWidth for the caller to read straight away. mColorLevel and mGrayLevel are copied
 * from the screen at the start of createProgramFile and are read by all the builders during that
 * call.
 */
package cn.fenvinor.simplecolorprogram.edit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.AlignmentSpan;
import android.view.WindowManager;

import cn.fenvinor.richeditor.CharSequenceToBitmap;
import cn.fenvinor.richeditor.TypefaceManager;
import cn.fenvinor.simplecolorprogram.Utils;

import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.ImageCompress;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ProgramPackage {

    /**
     * Padding step, in pixels, for area content, borders and dials: reDrawImage pads row widths to
     * a multiple of it and reDrawVImage pads column heights, so a 50-pixel-wide image is encoded
     * as 64 pixels.
     */
    private static final int MIN_PIXEL = 32;
    /**
     * Smaller padding step for clock glyphs, so each glyph row is padded only to a whole byte of 8
     * pixels.
     */
    private static final int MIN_PIXEL_CLOCK = 8;

    /**
     * Size of the screen header that comes before the program offset table: two marker bytes, this
     * length byte and the two-byte program count, 2 + 1 + 2 = 5.
     */
    private static final int SCREEN_HEAD_LENGTH = 5;
    /**
     * Program and area headers start with the same first marker byte, followed by a different
     * second byte.
     */
    private static final int SCREEN_HEAD_FIRST = 0X48;
    private static final int SCREEN_HEAD_SECOND = 0X43;

    /**
     * PROGRAM_OFFSET_LENGTH is the width of each program offset entry and is also used for the
     * four-byte start and end date fields in the program header.
     */
    private static final int PROGRAM_COUNT_LENGTH = 2;
    private static final int PROGRAM_OFFSET_LENGTH = 4;

    /**
     * Byte buffer for the whole file, rebuilt on each createProgramFile call; while program
     * offsets are computed it holds only the 5 header bytes.
     */
    private List<Byte> params;

    /**
     * Must be an Activity when the constructor runs; it is also used for the cache directory,
     * image decoding, the typeface lookup and the clock font resources.
     */
    private Context mContext;

    /**
     * Number of bit planes per colour channel, passed to the converters as the gray level;
     * getColor returns only 0xFF000000 unless it is between 1 and 8.
     */
    private int mGrayLevel;

    /**
     * Selects the encoded channels as the converter switches show: 0 red only, 1 red and green, 2
     * red, green and blue.
     */
    private int mColorLevel;

    /**
     * The display size read once in the constructor; it is used only as the maximum decode size
     * for images before they are scaled to their content box.
     */
    private int mWindowWidth;

    private int mWindowHeight;

    /**
     * The context is cast to Activity to reach its WindowManager, so an application or service
     * context throws ClassCastException here.
     */
    public ProgramPackage(Context context) {
        mContext = context;
        WindowManager wm = ((Activity) mContext).getWindowManager();
        mWindowWidth = wm.getDefaultDisplay().getWidth();
        mWindowHeight = wm.getDefaultDisplay().getHeight();
    }

    /**
     * Returns the path of the written file. It returns an empty string when the screen is null or
     * has no programs, and also when opening or writing the file throws, because those exceptions
     * are caught and ignored.
     */
    public String createProgramFile(SingleColorScreen screen) {
        String filePath = "";

        if (screen == null || screen.programs == null || screen.programs.size() < 1) {
            return filePath;
        }

        // Counts only programs with at least one area. The writing loop below repeats the same
        // test, so the count field and the offset table hold the same number of entries.
        int pCount = 0;
        for (Program p : screen.programs) {
            if (p == null || p.programAreas == null || p.programAreas.size() < 1) {
                continue;
            } else {
                pCount++;
            }
        }

        mColorLevel = screen.colorLevel;
        mGrayLevel = screen.grayLevel;

        params = new ArrayList<Byte>();
        params.add((byte) SCREEN_HEAD_FIRST);
        params.add((byte) SCREEN_HEAD_SECOND);
        params.add((byte) SCREEN_HEAD_LENGTH);

        byte[] programCount = Utils.intToByteArray(pCount, PROGRAM_COUNT_LENGTH);
        for (byte b : programCount) {
            params.add(b);
        }

        // Program offsets are positions from the start of the file. The running size starts past
        // the offset table, so the first program sits at 5 + 4 × pCount; with two programs of 100
        // and 80 bytes, the table holds 13 and 113.
        int programOffsetSize = 0;
        programOffsetSize = pCount * PROGRAM_OFFSET_LENGTH;
        // Offsets and bodies are kept in separate lists because each offset depends on the sizes
        // of the bodies before it, while the file puts all offsets ahead of all bodies.
        List<Byte> programOffset = new ArrayList<Byte>();
        List<Byte> programBytes = new ArrayList<Byte>();

        for (int i = 0; i < screen.programs.size(); i++) {
            if (screen.programs.get(i) == null || screen.programs.get(i).programAreas == null
                    || screen.programs.get(i).programAreas.size() < 1) {
                continue;
            } else {
                // Here params still means the field, which holds the 5 header bytes. The local
                // byte array named params declared below hides the field only for the rest of this
                // block.
                byte[] programOffsetValue = Utils.intToByteArray(params.size() + programOffsetSize,
                        PROGRAM_OFFSET_LENGTH);
                for (byte b : programOffsetValue) {
                    programOffset.add(b);
                }

                // A new ProgramParams is made for each program. It reads mColorLevel and
                // mGrayLevel, so those must be set, as they are above, before this loop runs.
                ProgramParams programParams = new ProgramParams();

                byte[] params = programParams.getProgramParams(screen.programs.get(i));
                for (byte b : params) {
                    programBytes.add(b);
                }
                // Adding this body's length moves the next program's offset just past it.
                programOffsetSize += params.length;
            }
        }

        for (Byte b : programOffset) {
            params.add(b);
        }

        for (Byte b : programBytes) {
            params.add(b);
        }

        // params is never null here and holds at least the five header bytes, so when every
        // program was skipped, a header-only file with a zero count is still written.
        if (params != null && params.size() > 0) {
            byte[] parameter = arrayListToBytes(params);
            // The file name is the current time formatted as yyyyMMddHHmmss. Two calls within the
            // same second produce the same path, so the earlier file is deleted and overwritten by
            // the steps below.
            String Name = Utils.getFormatDate("yyyyMMddHHmmss", new Date()) + ".hds";
            // Files go in a programs folder under the external cache directory that FileHelper
            // returns; Utils.checkFileExist is called on that folder before the file is opened.
            String savePath = FileHelper.getExternalCacheDir(mContext) + "/programs";
            Utils.checkFileExist(savePath);
            savePath += "/" + Name;
            File fileSave = new File(savePath);
            if (fileSave.exists()) {
                fileSave.delete();
            }
            FileOutputStream fileOutputStream = null;
            // filePath is set only after write and close both succeed, so a FileNotFoundException
            // or IOException leaves the method returning the empty string.
            try {
                fileOutputStream = new FileOutputStream(fileSave);
                fileOutputStream.write(parameter);
                fileOutputStream.close();
                filePath = fileSave.getPath();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                // Closing again in finally covers the case where write throws before the first
                // close; closing an already closed FileOutputStream a second time has no effect.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return filePath;
    }

    /**
     * Builds one program block: a 26-byte header, the program border or a single zero byte, an
     * area offset table and then the area bodies, using the outer class's colour and gray levels.
     */
    private class ProgramParams {

        /**
         * Matches the header bytes written below: 2 marker + 2 length + 1 area count + 1 + 3 + 3 +
         * 1 + 3 + 1 + 1 + 4 start date + 4 end date = 26.
         */
        private static final int PROGRAM_HEAD_LENGTH = 26;
        private static final int PROGRAM_HEAD_LENGTH_LENGTH = 2;

        private static final int PROGRAM_HEAD_FIRST = 0X48;
        private static final int PROGRAM_HEAD_SECOND = 0X50;
        private static final int AREA_OFFSET_LENGTH = 4;

        private List<Byte> programParamList;

        /**
         * The list is created anew on each call, so nothing carries over between programs even if
         * one instance were reused.
         */
        public byte[] getProgramParams(Program program) {
            programParamList = new ArrayList<Byte>();
            programParamList.add((byte) PROGRAM_HEAD_FIRST);
            programParamList.add((byte) PROGRAM_HEAD_SECOND);

            byte[] headLengths = Utils.intToByteArray(PROGRAM_HEAD_LENGTH,
                    PROGRAM_HEAD_LENGTH_LENGTH);
            for (byte b : headLengths) {
                programParamList.add(b);
            }

            // Only areas not marked isCovered are written. The count byte and the offset table
            // both use this filtered list, so covered areas leave no gap in the table.
            List<ProgramArea> programAreas = getUseProgramAreas(program);
            byte[] areaCounts = Utils.intToByteArray(programAreas.size(), 1);
            programParamList.add(areaCounts[0]);

            // These zero bytes, the three-byte 86399 and 600 fields, the 127 byte and the zero
            // after it are the same for every program; only the area count, the dates and the
            // border section differ between programs.
            programParamList.add((byte) 0);

            for (int i = 0; i < 3; i++) {
                programParamList.add((byte) 0);
            }

            // 86400 − 1 = 86399, the last second of a day, written in three bytes.
            int timeTotal = 86400 - 1;
            byte[] timeTotalSeconds = Utils.intToByteArray(timeTotal, 3);
            for (byte b : timeTotalSeconds) {
                programParamList.add(b);
            }

            programParamList.add((byte) 0);

            int timeStatic = 600;
            byte[] timeStaticSeconds = Utils.intToByteArray(timeStatic, 3);
            for (byte b : timeStaticSeconds) {
                programParamList.add(b);
            }

            programParamList.add((byte) 127);

            programParamList.add((byte) 0);

            // The start date is the Date that Utils.getSimpleDate returns for the current date and
            // the yyyy-MM-dd pattern. It is written as whole seconds since the epoch, cast to int,
            // in four bytes.
            Date dateStart = Utils.getSimpleDate("yyyy-MM-dd", new Date());
            byte[] dateStartTotalSecond = Utils.intToByteArray((int) (dateStart.getTime() / 1000),
                    PROGRAM_OFFSET_LENGTH);
            for (byte b : dateStartTotalSecond) {
                programParamList.add(b);
            }

            // The end is 8 × 86400 − 1 = 691199 seconds after the start, which is the last second
            // of the eighth day counting from the start date.
            byte[] dateEndTotalSecond = Utils.intToByteArray(
                    (int) (dateStart.getTime() / 1000) + 86400 * 8 - 1, PROGRAM_OFFSET_LENGTH);
            for (byte b : dateEndTotalSecond) {
                programParamList.add(b);
            }

            // If showBorder is set but there is no border bitmap, getBorderParams returns an empty
            // list, so in that case neither border bytes nor the zero placeholder are written.
            if (program.border.showBorder) {
                BorderParams borderParams = new BorderParams();
                List<Byte> borders = borderParams.getBorderParams(program.border, mColorLevel,
                        mGrayLevel);
                for (byte b : borders) {
                    programParamList.add(b);
                }
            } else {
                programParamList.add((byte) 0);
            }

            // Area offsets count from the start of this program block. programParamList.size()
            // already includes the header and the border section, and areaOffsetSize starts past
            // the table: with a 26-byte header, a one-byte border slot and two areas, the first
            // area sits at 27 + 8 = 35.
            int areaOffsetSize = 0;
            areaOffsetSize = programAreas.size() * AREA_OFFSET_LENGTH;

            List<Byte> areaOffsetBytes = new ArrayList<Byte>();
            List<Byte> areaContentBytes = new ArrayList<Byte>();

            // One ProgramAreaParams serves all areas of the program, because getAreaParams creates
            // its list anew on each call.
            ProgramAreaParams programAreaParams = new ProgramAreaParams(mColorLevel, mGrayLevel);

            for (int i = 0; i < programAreas.size(); i++) {

                byte[] areaOffset = Utils.intToByteArray(programParamList.size() + areaOffsetSize,
                        AREA_OFFSET_LENGTH);
                for (byte b : areaOffset) {
                    areaOffsetBytes.add(b);
                }

                byte[] areas = programAreaParams.getAreaParams(programAreas.get(i));

                for (byte b : areas) {
                    areaContentBytes.add(b);
                }
                areaOffsetSize += areas.length;
            }

            for (Byte b : areaOffsetBytes) {
                programParamList.add(b);
            }

            for (Byte b : areaContentBytes) {
                programParamList.add(b);
            }

            return arrayListToBytes(programParamList);
        }

        /**
         * Returns a new list that keeps the program's area order; a null program or a null area
         * list gives an empty list.
         */
        private List<ProgramArea> getUseProgramAreas(Program program) {

            List<ProgramArea> newAreas = new ArrayList<ProgramArea>();

            if (program == null || program.programAreas == null) {
                return newAreas;
            }

            for (ProgramArea area : program.programAreas) {
                if (!area.isCovered) {
                    newAreas.add(area);
                }
            }
            return newAreas;
        }
    }

    /**
     * Builds one area block: a 25-byte header, the content offset table, then the background and
     * border sections, then the content bodies. The positions of the background and border
     * sections are written into header bytes 17 and 21, and all offsets inside the block count
     * from its first byte.
     */
    private class ProgramAreaParams {

        /**
         * 25 = 2 marker + 2 length + 2 X + 2 Y + 2 width + 2 height + 2 content count + 3 zero
         * bytes + 4 background offset + 4 border offset.
         */
        private static final int AREA_HEAD_LENGTH = 25;
        private static final int AREA_HEAD_LENGTH_LENGTH = 2;
        private static final int AREA_HEAD_FIRST = 0X48;
        private static final int AREA_HEAD_SECOND = 0X41;
        private static final int CONTENT_OFFSET_LENGTH = 4;

        /**
         * Header positions of the two four-byte offset slots: 17 comes right after the first 17
         * fixed bytes, and 21 comes right after the background slot.
         */
        private static final int BACKGROUND_OFFSET_OFFSET = 17;
        private static final int BORDER_OFFSET_OFFSET = 21;
        private static final int BORDER_BACKGROUND_LENGTH = 4;

        private List<Byte> areaParams;
        private int colorLevel;
        private int grayLevel;

        public ProgramAreaParams(int colorLevel, int grayLevel) {
            this.colorLevel = colorLevel;
            this.grayLevel = grayLevel;
        }

        public byte[] getAreaParams(ProgramArea programArea) {
            areaParams = new ArrayList<Byte>();

            areaParams.add((byte) AREA_HEAD_FIRST);
            areaParams.add((byte) AREA_HEAD_SECOND);

            // AREA_HEAD_LENGTH_LENGTH also serves as the two-byte width of the X, Y, width, height
            // and content count fields below.
            byte[] headLength = Utils.intToByteArray(AREA_HEAD_LENGTH, AREA_HEAD_LENGTH_LENGTH);
            for (byte b : headLength) {
                areaParams.add(b);
            }

            // Position and size are written as the area has them. Only the content box computed
            // below is inset by the border.
            int posX = programArea.initX;
            byte[] areaX = Utils.intToByteArray(posX, AREA_HEAD_LENGTH_LENGTH);
            for (byte b : areaX) {
                areaParams.add(b);
            }

            int posY = programArea.initY;
            byte[] areaY = Utils.intToByteArray(posY, AREA_HEAD_LENGTH_LENGTH);
            for (byte b : areaY) {
                areaParams.add(b);
            }

            int areaWidth = programArea.width;
            int areaHeight = programArea.height;
            byte[] areaW = Utils.intToByteArray(areaWidth, AREA_HEAD_LENGTH_LENGTH);
            for (byte b : areaW) {
                areaParams.add(b);
            }
            byte[] areaH = Utils.intToByteArray(areaHeight, AREA_HEAD_LENGTH_LENGTH);
            for (byte b : areaH) {
                areaParams.add(b);
            }

            int contentWidth = 0;
            int contentHeight = 0;
            int contentPosX = 0;

            // The border bitmap's height is used as the border thickness and removed from both
            // sides. An area 64 × 32 at x 10 with a 4-pixel border gives content 56 × 24 at x 14;
            // only X is shifted, because no content Y is carried.
            if (programArea.border.showBorder) {
                contentWidth = areaWidth - programArea.border.borderBitmap.getHeight() * 2;
                contentHeight = areaHeight - programArea.border.borderBitmap.getHeight() * 2;
                contentPosX = posX + programArea.border.borderBitmap.getHeight();
            } else {
                contentWidth = areaWidth;
                contentHeight = areaHeight;
                contentPosX = posX;
            }

            // A negative size, which happens when the border is thicker than half the area,
            // becomes 16 wide or 8 high; a size of zero is kept.
            if (contentWidth < 0) {
                contentWidth = 16;
            }

            if (contentHeight < 0) {
                contentHeight = 8;
            }

            // area types: 0 image, 1 text, 2 clock
            int areaContentCount = 0;
            // Image areas get one content entry per image, while text and clock areas get one. A
            // type that matches none of the three keeps a count of zero, so its offset table and
            // content stay empty.
            if (programArea.type == ProgramArea.AREA_TYPE_IMAGE) {
                ImageArea imageArea = (ImageArea) programArea;
                areaContentCount = imageArea.images.size();
            } else if (programArea.type == ProgramArea.AREA_TYPE_TEXT) {
                areaContentCount = 1;
            } else if (programArea.type == ProgramArea.AREA_TYPE_CLOCK) {
                areaContentCount = 1;
            }

            byte[] areaContentCountbyte = Utils
                    .intToByteArray(areaContentCount, AREA_HEAD_LENGTH_LENGTH);

            for (byte b : areaContentCountbyte) {
                areaParams.add(b);
            }

            // Three reserved zero bytes come first. The background and border offset slots that
            // follow stay zero unless those sections are written below.
            areaParams.add((byte) 0);
            areaParams.add((byte) 0);
            areaParams.add((byte) 0);

            for (int i = 0; i < BORDER_BACKGROUND_LENGTH; i++) {
                areaParams.add((byte) 0);
            }

            for (int i = 0; i < BORDER_BACKGROUND_LENGTH; i++) {
                areaParams.add((byte) 0);
            }

            // The background and border sections are built before any content so that their sizes
            // can be included in the content offsets. Each one stays an empty list when its flag
            // is off.
            List<Byte> borders = new ArrayList<Byte>();
            if (programArea.border.showBorder) {
                BorderParams borderParams = new BorderParams();
                borders = borderParams.getBorderParams(programArea.border, colorLevel, grayLevel);
            }

            List<Byte> backgrounds = new ArrayList<Byte>();
            if (programArea.background.showBackground) {
                BackgroundParams backgroundParams = new BackgroundParams();
                backgrounds = backgroundParams.getBackgroundParams(programArea.background);
            }

            // Content starts after the header, the offset table, the background and the border, in
            // that order, which is also the order they are appended below. With one image, no
            // background and an 18-byte border, the content offset is 25 + 4 + 18 = 47.
            int contentOffsetSize = areaContentCount * CONTENT_OFFSET_LENGTH + borders.size()
                    + backgrounds.size();

            List<Byte> contentOffsetBytes = new ArrayList<Byte>();
            List<Byte> contentParamBytes = new ArrayList<Byte>();

            // One AreaContentParams serves the whole area; each of its content methods rebuilds
            // the shared contentParams list.
            AreaContentParams areaContentParams = new AreaContentParams();
            if (programArea.type == ProgramArea.AREA_TYPE_IMAGE) {
                ImageArea imageArea = (ImageArea) programArea;
                for (int i = 0; i < imageArea.images.size(); i++) {
                    // areaParams.size() is still the 25-byte header here, because the offset bytes
                    // are appended only after this branch ends.
                    byte[] offset = Utils.intToByteArray(areaParams.size() + contentOffsetSize,
                            CONTENT_OFFSET_LENGTH);
                    for (byte b : offset) {
                        contentOffsetBytes.add(b);
                    }

                    // Each image is fitted to the content box and converted with contentPosX and
                    // areaWidth, and the running size moves past it for the next image.
                    byte[] imageParams = areaContentParams.getImageContentParams(
                            imageArea.images.get(i), contentWidth, contentHeight, contentPosX,
                            colorLevel, grayLevel, areaWidth);
                    for (byte b : imageParams) {
                        contentParamBytes.add(b);
                    }
                    contentOffsetSize += imageParams.length;
                }
            } else if (programArea.type == ProgramArea.AREA_TYPE_TEXT) {
                TextArea textArea = (TextArea) programArea;

                // A text area has a single entry; all of its rendered pages go into this one body.
                byte[] offset = Utils.intToByteArray(areaParams.size() + contentOffsetSize,
                        CONTENT_OFFSET_LENGTH);
                for (byte b : offset) {
                    contentOffsetBytes.add(b);
                }

                byte[] textParams = areaContentParams.getTextContentParams(textArea, contentWidth,
                        contentHeight, contentPosX, colorLevel, grayLevel, areaWidth);

                // A null result, returned when the text or its content is missing, adds no content
                // bytes even though the offset entry above has already been recorded.
                if (textParams != null) {
                    for (byte b : textParams) {
                        contentParamBytes.add(b);
                    }
                }
            } else if (programArea.type == ProgramArea.AREA_TYPE_CLOCK) {
                ClockArea clockArea = (ClockArea) programArea;

                byte[] offset = Utils.intToByteArray(areaParams.size() + contentOffsetSize,
                        CONTENT_OFFSET_LENGTH);
                for (byte b : offset) {
                    contentOffsetBytes.add(b);
                }

                // The second argument is this clock content's own position inside the area (header
                // + one offset entry + background + border). The clock adds it to its internal
                // data offsets, so those count from the start of the area rather than from the
                // start of the clock content.
                byte[] clockParams = areaContentParams.getClockContentParams(clockArea,
                        areaParams.size() + CONTENT_OFFSET_LENGTH + borders.size()
                                + backgrounds.size(), contentWidth, contentHeight,
                        contentPosX, colorLevel, grayLevel, areaWidth);

                for (byte b : clockParams) {
                    contentParamBytes.add(b);
                }
            }

            for (byte b : contentOffsetBytes) {
                areaParams.add(b);
            }

            // The background offset is the current size, which is just past the content offset
            // table. It is written into bytes 17 to 20 before the background bytes are appended.
            if (programArea.background.showBackground) {
                byte[] backgroundOffset = Utils.intToByteArray(areaParams.size(),
                        CONTENT_OFFSET_LENGTH);
                for (int i = BACKGROUND_OFFSET_OFFSET; i < BACKGROUND_OFFSET_OFFSET
                        + BORDER_BACKGROUND_LENGTH; i++) {
                    areaParams.set(i, backgroundOffset[i - BACKGROUND_OFFSET_OFFSET]);
                }

                for (byte b : backgrounds) {
                    areaParams.add(b);
                }
            }

            // The border offset is computed the same way and lands after any background, in bytes
            // 21 to 24, which matches the order assumed in contentOffsetSize.
            if (programArea.border.showBorder) {
                byte[] borderOffset = Utils.intToByteArray(areaParams.size(),
                        CONTENT_OFFSET_LENGTH);
                for (int i = BORDER_OFFSET_OFFSET; i < BORDER_OFFSET_OFFSET
                        + BORDER_BACKGROUND_LENGTH; i++) {
                    areaParams.set(i, borderOffset[i - BORDER_OFFSET_OFFSET]);
                }

                for (byte b : borders) {
                    areaParams.add(b);
                }
            }

            // Content bodies come last, in the same order as their offset entries.
            for (byte b : contentParamBytes) {
                areaParams.add(b);
            }

            return arrayListToBytes(areaParams);
        }
    }

    /**
     * Encodes a border as an 8-byte header followed by its bitmap, converted at x 0 with 32-pixel
     * padding.
     */
    private class BorderParams {

        /**
         * 8 = the length byte + a fixed 1 + height + width + effects + speed, one byte each, plus
         * the two-byte data length.
         */
        private static final int BORDER_HEAD_LENGTH_VALUE = 8;
        private static final int BORDER_OTHER_LENGTH = 1;
        private static final int BORDER_DATA_LENGTH = 2;

        private List<Byte> mBorders;

        /**
         * Returns an empty list when the border is hidden or has no bitmap, and callers then
         * append nothing for it.
         */
        public List<Byte> getBorderParams(Border border, int ColorLevel, int GrayLevel) {
            mBorders = new ArrayList<Byte>();

            if (!border.showBorder || border.borderBitmap == null) {
                return mBorders;
            }

            byte[] headLength = Utils.intToByteArray(BORDER_HEAD_LENGTH_VALUE, BORDER_OTHER_LENGTH);
            for (byte b : headLength) {
                mBorders.add(b);
            }

            mBorders.add((byte) 1);

            // The bitmap's height and width are each written in a single byte.
            byte[] boderHeights = Utils.intToByteArray(border.borderBitmap.getHeight(),
                    BORDER_OTHER_LENGTH);
            for (byte b : boderHeights) {
                mBorders.add(b);
            }

            byte[] boderWidths = Utils.intToByteArray(border.borderBitmap.getWidth(),
                    BORDER_OTHER_LENGTH);
            for (byte b : boderWidths) {
                mBorders.add(b);
            }

            byte[] borderEffects = Utils.intToByteArray(border.effects, BORDER_OTHER_LENGTH);

            for (byte b : borderEffects) {
                mBorders.add(b);
            }

            byte[] borderSpeed = Utils.intToByteArray(border.speed, BORDER_OTHER_LENGTH);

            for (byte b : borderSpeed) {
                mBorders.add(b);
            }

            // The levels are passed in the order reDrawImage expects, gray first and then colour.
            // The bitmap's own width caps the valid width, which this caller does not read.
            byte[] borderData = reDrawImage(border.borderBitmap, GrayLevel, ColorLevel, 0,
                    MIN_PIXEL, border.borderBitmap.getWidth());
            // The data length field is two bytes, written just before the data itself.
            byte[] dataLength = Utils.intToByteArray(borderData.length, BORDER_DATA_LENGTH);
            for (byte b : dataLength) {
                mBorders.add(b);
            }

            for (byte b : borderData) {
                mBorders.add(b);
            }

            return mBorders;
        }
    }

    /**
     * Encodes a visible background as ten bytes; a null or hidden background gives an empty list.
     */
    private class BackgroundParams {

        /**
         * 10 = the length byte + a fixed 1 + effects + image id + image count, one byte each, + a
         * four-byte colour + a one-byte speed. The colour is written as stored, without the
         * gray-level packing that getColor applies to clock colours.
         */
        private static final int BACKGROUND_HEAD_LENGTH_VALUE = 10;
        private static final int BACKGROUND_OTHER_LENGTH = 1;
        private static final int BACKGROUND_COLOR_LENGTH = 4;
        private List<Byte> backgrounds;

        public List<Byte> getBackgroundParams(Background background) {
            backgrounds = new ArrayList<Byte>();

            if (background == null || !background.showBackground) {
                return backgrounds;
            }

            byte[] headLength = Utils.intToByteArray(BACKGROUND_HEAD_LENGTH_VALUE,
                    BACKGROUND_OTHER_LENGTH);
            for (byte b : headLength) {
                backgrounds.add(b);
            }

            backgrounds.add((byte) 1);

            byte[] effects = Utils.intToByteArray(background.effects, BACKGROUND_OTHER_LENGTH);
            for (byte b : effects) {
                backgrounds.add(b);
            }


            byte[] imageID = Utils.intToByteArray(background.backgroundImage,
                    BACKGROUND_OTHER_LENGTH);
            for (byte b : imageID) {
                backgrounds.add(b);
            }

            byte[] imageCount = Utils.intToByteArray(background.imageCount,
                    BACKGROUND_OTHER_LENGTH);
            for (byte b : imageCount) {
                backgrounds.add(b);
            }

            byte[] imageColor = Utils
                    .intToByteArray(background.imageColor, BACKGROUND_COLOR_LENGTH);
            for (byte b : imageColor) {
                backgrounds.add(b);
            }

            byte[] speed = Utils.intToByteArray(background.speed, BACKGROUND_OTHER_LENGTH);

            for (byte b : speed) {
                backgrounds.add(b);
            }
            return backgrounds;
        }
    }

    /**
     * Builds content bodies for text, image and clock entries. Text and image use the header from
     * getBaseContentParams and fill in its length fields after converting their bitmaps, while the
     * clock writes its own 94-byte header. The outer mLastPageValidWidth is read right after a
     * conversion, and mTypeface must be set before clock glyphs are measured or drawn.
     */
    private class AreaContentParams {

        private static final int DATA_OFFSET_LENGTH = 4;
        private static final int HEAD_LENGTH_LENGTH = 2;
        private static final int DATA_LENGTH_LENGTH = 4;
        private static final int TWO_SIZE_LENGTH = 2;
        private static final int DATE_TIME_LENGTH = 4;

        /**
         * Byte positions inside the text/image header: 0 head length, 9 start/end last-page
         * length, 11 data length, 15 data offset, 20 normal last-page length. The *_DATA_OFFSET
         * values from 35 to 73 are positions of four-byte slots in the clock header.
         */
        private static final int HEAD_LENGTH_OFFSET = 0;
        private static final int LAST_PAGE_LENGTH_OFFSET = 9;
        private static final int DATA_LENGTH_OFFSET = 11;
        private static final int DATA_OFFSET_OFFSET = 15;
        private static final int NORMAL_LAST_PAGE_LENGTH_OFFSET = 20;
        private static final int CONTENT_TYPE_TEXT = 0x30;
        private static final int CONTENT_TYPE_CLOCK = 0x32;
        private static final int MONTH_DATA_OFFSET = 35;
        private static final int WEEK_DATA_OFFSET = 41;
        private static final int AMPM_DATA_OFFSET = 49;
        private static final int NUMERIC_DATA_OFFSET = 65;
        private static final int CHINESS_DATA_OFFSET = 69;
        private static final int BACKGROUND_DATA_OFFSET = 73;

        private List<Byte> contentParams;

        private Typeface mTypeface;

        /**
         * Header layout: 0–1 head length, 2 content type, 3–4 page count, 5–8 fixed 0, 0, 0, 1,
         * 9–10 start/end last-page length, 11–14 data length, 15–18 data offset, 19 zero, 20–21
         * normal last-page length. After these come show mode, clear mode, a two-byte speed, stop
         * seconds and two zero bytes per page. Callers fill in bytes 9–14 and 20–21 and append the
         * data right after.
         */
        private List<Byte> getBaseContentParams(Effects effects, int pageSize, int lastByte) {
            contentParams = new ArrayList<Byte>();
            // head length
            contentParams.add((byte) 0);
            contentParams.add((byte) 0);
            // content type
            contentParams.add((byte) CONTENT_TYPE_TEXT);
            // page count
            byte[] imgSizes = Utils.intToByteArray(pageSize, TWO_SIZE_LENGTH);
            for (byte b : imgSizes) {
                contentParams.add(b);
            }

            contentParams.add((byte) 0);
            contentParams.add((byte) 0);
            contentParams.add((byte) 0);
            contentParams.add((byte) 1);

            // last page length for start/end display
            if (lastByte == 0) {
                // Bytes 9–10 start as 0xFFFF. getImageContentParams always overwrites them with
                // the valid width, and getTextContentParams does so only for start/end effects.
                contentParams.add((byte) 0xFF);
                contentParams.add((byte) 0xFF);
            } else {
                contentParams.add((byte) 0xFF);
                contentParams.add((byte) 0xFF);
            }

            // data length and data offset
            for (int i = 0; i < DATE_TIME_LENGTH * 2; i++) {
                contentParams.add((byte) 0);
            }

            contentParams.add((byte) 0);
            // normal last page length
            contentParams.add((byte) 0xFF);
            contentParams.add((byte) 0xFF);
            // The head length is the size reached at this point, 22 bytes, so it covers only the
            // fixed fields and not the effect bytes or per-page intervals that follow.
            byte[] headLenths = Utils.intToByteArray(contentParams.size(), HEAD_LENGTH_LENGTH);
            for (int i = 0; i < headLenths.length; i++) {
                contentParams.set(i + HEAD_LENGTH_OFFSET, headLenths[i]);
            }
            // show modle
            byte[] showModle = Utils.intToByteArray(effects.singleEffects, 1);
            contentParams.add(showModle[0]);
            // clear mode
            byte[] clearModle = Utils.intToByteArray(effects.isClear ? 0x01 : 0xc9, 1);
            contentParams.add(clearModle[0]);
            // speed
            byte[] speeds = Utils.intToByteArray(effects.speed, TWO_SIZE_LENGTH);
            for (byte b : speeds) {
                contentParams.add(b);
            }
            // stop second
            byte[] stops = Utils.intToByteArray(effects.stopSecond, 1);
            contentParams.add(stops[0]);
            // frame intervals
            byte[] intervals = Utils.intToByteArray(0, pageSize * 2);
            for (byte b : intervals) {
                contentParams.add(b);
            }
            byte[] dataOffset = Utils.intToByteArray(contentParams.size(), DATA_OFFSET_LENGTH);
            for (int i = 0; i < dataOffset.length; i++) {
                contentParams.set(i + DATA_OFFSET_OFFSET, dataOffset[i]);
            }
            return contentParams;
        }

        /**
         * Returns null when the area, its text or its content is null. Otherwise the text is
         * rendered into page bitmaps sized to the content box on a transparent background, each
         * page is converted, and the joined data follows the shared header.
         */
        public byte[] getTextContentParams(TextArea textArea, int contentWidth, int contentHeight,
                int posX, int colorLevel, int grayLevel, int areaWidth) {
            byte[] content = null;
            if (textArea == null || textArea.text == null || textArea.text.content == null) {
                return content;
            }
            CharSequenceToBitmap charSequenceToBitmap = new CharSequenceToBitmap();
            charSequenceToBitmap.setBackgroundColor(Color.parseColor("#00000000"));
            // Effect 204 selects vertical rendering, while effects 202 and 203 below select
            // column-order conversion.
            boolean isVertical = textArea.text.effects.singleEffects == 204 ? true
                    : false;
            List<Bitmap> bitmaps = charSequenceToBitmap.getSingleColorBitmaps(
                    textArea.text.content, textArea.text.typeface, contentWidth,
                    contentHeight, textArea.singleLine, isVertical, textArea.verticalAlign,
                    textArea.autoLine, textArea.lineCount, true);

            // The number of rendered pages sets both the page count field and the number of
            // interval bytes.
            int pageSize = bitmaps.size();
            contentParams = getBaseContentParams(textArea.text.effects, pageSize, 0);

            List<Byte> bitmapContents = new ArrayList<Byte>();
            for (Bitmap bit : bitmaps) {
                byte[] image;
                if (textArea.text.effects.singleEffects == 202
                        || textArea.text.effects.singleEffects == 203) {
                    // Column order ignores posX. Row order pads the left edge by posX mod 32, so
                    // the bytes line up with the area's position.
                    image = reDrawVImage(bit, grayLevel, colorLevel, MIN_PIXEL,
                            areaWidth);
                } else {
                    image = reDrawImage(bit, grayLevel, colorLevel, posX,
                            MIN_PIXEL, areaWidth);
                }
                for (int i = 0, length = image.length; i < length; i++) {
                    Byte b = image[i];
                    bitmapContents.add(b);
                }
            }

            // mLastPageValidWidth holds the value from the last conversion in the loop, which is
            // the final page. It is always written at bytes 20–21, and also at 9–10 when
            // isStartEnd is set; otherwise 9–10 keep 0xFFFF.
            byte[] lastPageLengths = Utils.intToByteArray(mLastPageValidWidth, TWO_SIZE_LENGTH);
            if (textArea.text.effects.isStartEnd) {
                for (int i = LAST_PAGE_LENGTH_OFFSET; i < LAST_PAGE_LENGTH_OFFSET + TWO_SIZE_LENGTH; i++) {
                    contentParams.set(i, lastPageLengths[i - LAST_PAGE_LENGTH_OFFSET]);
                }
            }
            for (int i = NORMAL_LAST_PAGE_LENGTH_OFFSET; i < NORMAL_LAST_PAGE_LENGTH_OFFSET
                    + TWO_SIZE_LENGTH; i++) {
                contentParams.set(i, lastPageLengths[i - NORMAL_LAST_PAGE_LENGTH_OFFSET]);
            }

            // modify data length
            int dataLength = bitmapContents.size();
            // The data length is the converted byte count of all pages together.
            byte[] dataLengths = Utils.intToByteArray(dataLength, DATA_LENGTH_LENGTH);
            for (int i = 0; i < dataLengths.length; i++) {
                contentParams.set(i + DATA_LENGTH_OFFSET, dataLengths[i]);
            }
            // add data
            for (Byte b : bitmapContents) {
                byte value = b;
                contentParams.add(value);
            }

            content = arrayListToBytes(contentParams);

            return content;
        }

        /**
         * Each image is a single page. It is decoded through ImageCompress with the display size
         * as the limit, then stretched to exactly the content box without keeping its aspect
         * ratio, and then converted.
         */
        public byte[] getImageContentParams(Image image, int contentWidth, int contentHeight,
                int posX, int colorLevel, int grayLevel, int areaWidth) {

            contentParams = getBaseContentParams(image.effects, 1, 0);

            ImageCompress compress = new ImageCompress();
            ImageCompress.CompressOptions options = new ImageCompress.CompressOptions();
            options.filePath = image.imagePath;
            options.uriPath = image.imageUriPath;
            options.maxWidth = mWindowWidth;
            options.maxHeight = mWindowHeight;

            Bitmap bitmap = compress.compressFromUri(mContext, options);
            bitmap = Bitmap.createScaledBitmap(bitmap, contentWidth, contentHeight, true);
            byte[] imageData;
            if (image.effects.singleEffects == 202
                    || image.effects.singleEffects == 203) {
                imageData = reDrawVImage(bitmap, grayLevel, colorLevel,
                        MIN_PIXEL, areaWidth);
            } else {
                imageData = reDrawImage(bitmap, grayLevel, colorLevel, posX,
                        MIN_PIXEL, areaWidth);
            }

            // modify last page size

            byte[] lastPageLengths = Utils.intToByteArray(mLastPageValidWidth, TWO_SIZE_LENGTH);
            // Unlike text, the valid width always goes into bytes 9–10, and bytes 20–21 keep the
            // 0xFFFF placeholder.
            for (int i = LAST_PAGE_LENGTH_OFFSET; i < LAST_PAGE_LENGTH_OFFSET + TWO_SIZE_LENGTH; i++) {
                contentParams.set(i, lastPageLengths[i - LAST_PAGE_LENGTH_OFFSET]);
            }

            // modify data length
            byte[] dataLengths = Utils.intToByteArray(imageData.length, DATA_LENGTH_LENGTH);
            for (int i = 0; i < dataLengths.length; i++) {
                contentParams.set(i + DATA_LENGTH_OFFSET, dataLengths[i]);
            }

            // add content data
            for (int i = 0, length = imageData.length; i < length; i++) {
                byte b = imageData[i];
                contentParams.add(b);
            }

            return arrayListToBytes(contentParams);
        }

        /**
         * Each channel is divided by 256 / 2^grayLevel; red takes the low bits, green the next
         * grayLevel bits and blue the ones above, as far as colorLevel allows. The start value
         * Color.rgb(0, 0, 0) is 0xFF000000, so the top byte is always set. Example: grayLevel 4,
         * colorLevel 1, 0xFF8040 gives red 15 and green 8, so 0xFF00008F. A grayLevel outside 1..8
         * or a colorLevel outside 0..2 gives 0xFF000000.
         */
        private int getColor(int inputColor, int grayLevel, int colorLevel) {
            int selectColor = Color.rgb(0, 0, 0);
            if (grayLevel <= 0 || grayLevel >= 9) {
                return selectColor;
            }

            int nColorZoom = 256 / (int) Math.pow(2, grayLevel);
            int r1 = Color.red(inputColor) / nColorZoom;
            int g1 = Color.green(inputColor) / nColorZoom;
            int b1 = Color.blue(inputColor) / nColorZoom;

            switch (colorLevel) {
                case 0:
                    selectColor |= r1;
                    break;

                case 1:
                    selectColor |= r1;
                    selectColor |= g1 << grayLevel;
                    break;

                case 2:
                    selectColor |= r1;
                    selectColor |= g1 << grayLevel;
                    selectColor |= b1 << (grayLevel * 2);
                    break;
            }
            return selectColor;
        }

        /**
         * Builds a clock body: a 94-byte header, then glyph tables for months, weekdays, AM/PM,
         * numerals and the getChinese characters, and an optional dial bitmap. Because offset is
         * this content's position in its area, each data offset written into the header counts
         * from the area start. The method also writes marginLine and the date/week Y positions
         * back into the clock object.
         */
        public byte[] getClockContentParams(ClockArea clockArea, int offset, int contentWidth,
                int contentHeight, int posX, int colorLevel, int grayLevel, int areaWidth) {
            // mTypeface must be set before the font library is built, because the path for font
            // sizes above 36 measures and draws with it.
            mTypeface = TypefaceManager.getInstance(mContext).getTypefaceByFamilyName("宋体", mContext);
            contentParams = new ArrayList<Byte>();
            // Font sizes up to 36 use glyph bitmaps from FontsLibrary, and larger sizes are drawn
            // with mTypeface. init must run before the width and table fields are read below.
            ClockFontLibrary clockFontLibrary = new ClockFontLibrary(clockArea.clock.fontSize);
            clockFontLibrary.init(clockArea.clock.dateStyle, clockArea.clock.weekStyle);
            int monthWidth = clockFontLibrary.monthWidth;
            int weekWidth = clockFontLibrary.weekWidth;
            int numericWidth = clockFontLibrary.numericWidth;
            int yearWidth = clockFontLibrary.yearWidth;
            int fontHeight = clockFontLibrary.fontHeight;
            int ampmWidth = clockFontLibrary.ampmWidth;
            List<Byte> monthData = clockFontLibrary.monthBytes;
            List<Byte> weekData = clockFontLibrary.weekBytes;
            List<Byte> numbersData = clockFontLibrary.numberBytes;
            List<Byte> chineseData = clockFontLibrary.chineseBytes;
            List<Byte> ampmData = clockFontLibrary.ampmBytes;

            // For type 0, the line margin becomes one numeral width for a single line and 2
            // otherwise. The clock object is changed in place, so the value remains after this
            // call.
            if(clockArea.clock.type == 0) {
                if(clockArea.clock.isSingleLine) {
                    clockArea.clock.marginLine = numericWidth;
                } else {
                    clockArea.clock.marginLine = 2;
                }
            }

            // For type 1, when both date and week are shown the week sits one font height below
            // the date; when only one of them is shown, it is placed at half a font height.
            if(clockArea.clock.type == 1) {
                if(clockArea.clock.showDate && clockArea.clock.showWeek) {
                    clockArea.clock.datePositionY = 0;
                    clockArea.clock.weekPositionY = fontHeight;
                } else if(clockArea.clock.showDate) {
                    clockArea.clock.datePositionY = fontHeight / 2;
                } else if(clockArea.clock.showWeek) {
                    clockArea.clock.weekPositionY = fontHeight / 2;
                }
            }

            {
                // Placeholder for the header length, filled in once all 94 fixed bytes are
                // written.
                contentParams.add((byte) 0);
                contentParams.add((byte) 0);
                // content type
                contentParams.add((byte) CONTENT_TYPE_CLOCK);
                // clock type
                contentParams.add((byte)clockArea.clock.type);
                //clock time zone
                TimeZone timezone = TimeZone.getDefault();
                // The device's offset from UTC in seconds at the current moment, so it includes
                // daylight saving when that is in effect.
                int zoneOffset=timezone.getOffset(Calendar.getInstance().getTimeInMillis())/1000;
                int clockTimeZone=clockArea.clock.clockTimeZone.timeZoneOffset;
                // When the clock's offset is −86400 or equals the device's, two zero bytes are
                // written. Otherwise the difference is written as signed hours and then the
                // remaining minutes, one byte each; Java division truncates toward zero, so both
                // values share its sign. A clock at 19800 s on a UTC device gives 5 and 30, and
                // one at −12600 s gives −3 and −30.
                if(clockTimeZone==-86400 || clockTimeZone==zoneOffset){
                    byte[] timeZone = Utils.intToByteArray(0, TWO_SIZE_LENGTH);
                    for (byte b : timeZone) {
                        contentParams.add(b);
                    }
                }else {
                    clockTimeZone = clockTimeZone-zoneOffset;
                    clockTimeZone = clockTimeZone / 3600;
                    byte[] timeZone1 = Utils.intToByteArray(clockTimeZone, 1);
                    contentParams.add(timeZone1[0]);

                    int rest = clockArea.clock.clockTimeZone.timeZoneOffset-zoneOffset- clockTimeZone * 3600;
                    clockTimeZone= rest / 60;

                    timeZone1 = Utils.intToByteArray(clockTimeZone, 1);
                    contentParams.add(timeZone1[0]);
                }
                //date style
                if (clockArea.clock.showDate) {
                    // The date, week and time style bytes each hold the style when that part is
                    // shown and 0xFF when it is hidden.
                    contentParams.add((byte)clockArea.clock.dateStyle);
                } else {
                    contentParams.add((byte)0xFF);
                }
                // week style
                if (clockArea.clock.showWeek) {
                    contentParams.add((byte)clockArea.clock.weekStyle);
                } else {
                    contentParams.add((byte)0xFF);
                }
                // time style
                if (clockArea.clock.showTime) {
                    contentParams.add((byte)clockArea.clock.timeStyle);
                } else {
                    contentParams.add((byte)0xFF);
                }
                // single/Multiple lines
                if (clockArea.clock.isSingleLine) {
                    contentParams.add((byte) 0);
                } else {
                    contentParams.add((byte) 1);
                }
                // margin between lines
                contentParams.add((byte)clockArea.clock.marginLine);
                contentParams.add((byte)0);
                // dial size
                int dialsize = 0;
                // The dial size and the hand widths and colours below are filled only for type 1
                // and are zero for other types. The dial size is half the shorter content side, so
                // a 120 × 100 box gives 50.
                if(clockArea.clock.type == 1) {
                    dialsize = Math.min(contentWidth, contentHeight) / 2;
                }
                byte[] dialsizes = Utils.intToByteArray(dialsize, TWO_SIZE_LENGTH);
                for (byte b : dialsizes) {
                    contentParams.add(b);
                }
                //hour width
                int hourWidth = 0;
                if(clockArea.clock.type == 1) {
                    hourWidth = clockArea.clock.hourWidth;
                }
                contentParams.add((byte)hourWidth);
                //hour color
                int hourColor = 0;
                if(clockArea.clock.type == 1) {
                    // Colours are masked to RGB and packed by getColor into four bytes. Because
                    // getColor starts from 0xFF000000, even black has a nonzero top byte.
                    hourColor = getColor(clockArea.clock.hourColor & 0xFFFFFF, grayLevel, colorLevel);
                }
                byte[] hourColors = Utils.intToByteArray(hourColor, DATE_TIME_LENGTH);
                for (byte b : hourColors) {
                    contentParams.add(b);
                }
                //minute width
                int minuteWidth = 0;
                if(clockArea.clock.type == 1) {
                    minuteWidth = clockArea.clock.minuteWidth;
                }
                contentParams.add((byte)minuteWidth);
                //minute color
                int minuteColor = 0;
                if(clockArea.clock.type == 1) {
                    minuteColor = getColor(clockArea.clock.minuteColor & 0xFFFFFF, grayLevel, colorLevel);
                }
                byte[] minuteColors = Utils.intToByteArray(minuteColor, DATE_TIME_LENGTH);
                for (byte b : minuteColors) {
                    contentParams.add(b);
                }
                //second width
                int secondWidth = 0;
                if(clockArea.clock.type == 1) {
                    secondWidth = clockArea.clock.secondWidth;
                }
                contentParams.add((byte)secondWidth);
                //second color
                int secondColor = 0;
                if(clockArea.clock.type == 1) {
                    secondColor = getColor(clockArea.clock.secondColor & 0xFFFFFF, grayLevel, colorLevel);
                }
                byte[] secondColors = Utils.intToByteArray(secondColor, DATE_TIME_LENGTH);
                for (byte b : secondColors) {
                    contentParams.add(b);
                }
                //digit height
                byte[] digitHeight = Utils.intToByteArray(fontHeight, TWO_SIZE_LENGTH);
                for (byte b : digitHeight) {
                    contentParams.add(b);
                }
                //numeric digit width
                byte[] numericDigitWidth = Utils.intToByteArray(numericWidth, TWO_SIZE_LENGTH);
                for (byte b : numericDigitWidth) {
                    contentParams.add(b);
                }
                //chinese character width
                byte[] yearWidths = Utils.intToByteArray(yearWidth, TWO_SIZE_LENGTH);
                for (byte b : yearWidths) {
                    contentParams.add(b);
                }
                // month data offset, filled in below
                for (int i = 0; i < DATE_TIME_LENGTH; i++) {
                    contentParams.add((byte) 0);
                }

                // Bytes 35–38, just before this width, were left as zero and are filled with the
                // month data offset once the tables are appended. The week (41), AM/PM (49),
                // numeral (65), character (69) and background (73) slots below work the same way.
                byte[] monthWidths = Utils.intToByteArray(monthWidth, TWO_SIZE_LENGTH);
                for (byte b : monthWidths) {
                    contentParams.add(b);
                }
                // week data offset, filled in below
                for (int i = 0; i < DATE_TIME_LENGTH; i++) {
                    contentParams.add((byte) 0);
                }
                byte[] weekWidths = Utils.intToByteArray(weekWidth, TWO_SIZE_LENGTH);
                for (byte b : weekWidths) {
                    contentParams.add(b);
                }
                byte[] ampmWidths = Utils.intToByteArray(ampmWidth, TWO_SIZE_LENGTH);
                for (byte b : ampmWidths) {
                    contentParams.add(b);
                }
                // am/pm data offset, filled in below
                for (int i = 0; i < DATE_TIME_LENGTH; i++) {
                    contentParams.add((byte) 0);
                }
                //time color
                byte[] timeColor = Utils.intToByteArray(getColor(clockArea.clock.timeColor & 0xFFFFFF, grayLevel, colorLevel) ,DATE_TIME_LENGTH);
                for (byte b : timeColor) {
                    contentParams.add(b);
                }
                //date color
                byte[] dateColor = Utils.intToByteArray(getColor(clockArea.clock.dateColor & 0xFFFFFF, grayLevel, colorLevel) ,DATE_TIME_LENGTH);
                for (byte b : dateColor) {
                    contentParams.add(b);
                }
                //week color
                byte[] weekColor = Utils.intToByteArray(getColor(clockArea.clock.weekColor & 0xFFFFFF, grayLevel, colorLevel) ,DATE_TIME_LENGTH);
                for (byte b : weekColor) {
                    contentParams.add(b);
                }
                // numeric, chinese and background data offsets, filled in below
                for (int i = 0; i < DATE_TIME_LENGTH; i++) {
                    contentParams.add((byte) 0);
                }
                for (int i = 0; i < DATE_TIME_LENGTH; i++) {
                    contentParams.add((byte) 0);
                }
                for (int i = 0; i < DATE_TIME_LENGTH; i++) {
                    contentParams.add((byte) 0);
                }
                // date display horizontal position
                byte[] positionDataX = Utils.intToByteArray(clockArea.clock.datePositionX,TWO_SIZE_LENGTH);
                for (byte b : positionDataX) {
                    contentParams.add(b);
                }
                // date display vertical position
                byte[] positionDataY = Utils.intToByteArray(clockArea.clock.datePositionY,TWO_SIZE_LENGTH);
                for (byte b : positionDataY) {
                    contentParams.add(b);
                }
                // week display horizontal position
                byte[] positionWeekX = Utils.intToByteArray(clockArea.clock.weekPositionX,TWO_SIZE_LENGTH);
                for (byte b : positionWeekX) {
                    contentParams.add(b);
                }
                // week display vertical position
                byte[] positionWeekY = Utils.intToByteArray(clockArea.clock.weekPositionY,TWO_SIZE_LENGTH);
                for (byte b : positionWeekY) {
                    contentParams.add(b);
                }
                // Bytes 85 to 93 are zero fillers that bring the header to 94 bytes, which is the
                // head length written into bytes 0–1 next.
                for (int i = 0; i < 1; i++) {
                    contentParams.add((byte) 0);
                }
                for (int i = 0; i < DATE_TIME_LENGTH; i++) {
                    contentParams.add((byte) 0);
                }
                for (int i = 0; i < TWO_SIZE_LENGTH; i++) {
                    contentParams.add((byte) 0);
                }
                for (int i = 0; i < TWO_SIZE_LENGTH; i++) {
                    contentParams.add((byte) 0);
                }

                byte[] headLengtes = Utils.intToByteArray(contentParams.size(), HEAD_LENGTH_LENGTH);
                for (int i = 0; i < headLengtes.length; i++) {
                    contentParams.set(i + HEAD_LENGTH_OFFSET, headLengtes[i]);
                }
            }
            // Each offset is taken before its table is appended, so it points at the table's first
            // byte, and adding offset makes it relative to the area. With offset 29 and the
            // 94-byte header, the month table starts at 123.
            int monthOffset = contentParams.size() + offset;
            List<Byte> month = monthData;
            for (Byte B : month) {
                byte value = B;
                contentParams.add(value);
            }
            // DATA_LENGTH_LENGTH is 4, the same as the slot width DATA_OFFSET_LENGTH.
            byte[] monthOffsets = Utils.intToByteArray(monthOffset, DATA_LENGTH_LENGTH);
            for (int i = MONTH_DATA_OFFSET; i < MONTH_DATA_OFFSET
                    + DATA_OFFSET_LENGTH; i++) {
                contentParams.set(i, monthOffsets[i - MONTH_DATA_OFFSET]);
            }

            int weekOffset = contentParams.size() + offset;
            List<Byte> week = weekData;
            for (Byte B : week) {
                byte value = B;
                contentParams.add(value);
            }
            byte[] weekOffsets = Utils.intToByteArray(weekOffset, DATA_LENGTH_LENGTH);
            for (int i = WEEK_DATA_OFFSET; i < WEEK_DATA_OFFSET
                    + DATA_OFFSET_LENGTH; i++) {
                contentParams.set(i, weekOffsets[i - WEEK_DATA_OFFSET]);
            }

            // AM/PM glyphs are appended only for time styles 6 and 7. For other styles the slot
            // still gets an offset, which equals the start of the numeral table.
            int ampmOffset = contentParams.size() + offset;
            if(clockArea.clock.timeStyle == 6 || clockArea.clock.timeStyle == 7) {
                List<Byte> ampm = ampmData;
                for (Byte B : ampm) {
                    byte value = B;
                    contentParams.add(value);
                }
            }
            byte[] ampmOffsets = Utils.intToByteArray(ampmOffset, DATA_LENGTH_LENGTH);
            for (int i = AMPM_DATA_OFFSET; i < AMPM_DATA_OFFSET
                    + DATA_OFFSET_LENGTH; i++) {
                contentParams.set(i, ampmOffsets[i - AMPM_DATA_OFFSET]);
            }

            int numberOffset = contentParams.size() + offset;
            List<Byte> number = numbersData;
            for (Byte B : number) {
                byte value = B;
                contentParams.add(value);
            }
            byte[] numberOffsets = Utils.intToByteArray(numberOffset, DATA_LENGTH_LENGTH);
            for (int i = NUMERIC_DATA_OFFSET; i < NUMERIC_DATA_OFFSET
                    + DATA_OFFSET_LENGTH; i++) {
                contentParams.set(i, numberOffsets[i - NUMERIC_DATA_OFFSET]);
            }

            int chineseOffset = contentParams.size() + offset;
            List<Byte> chinese = chineseData;
            for (Byte B : chinese) {
                byte value = B;
                contentParams.add(value);
            }
            byte[] chineseOffsets = Utils.intToByteArray(chineseOffset, DATA_LENGTH_LENGTH);
            for (int i = CHINESS_DATA_OFFSET; i < CHINESS_DATA_OFFSET
                    + DATA_OFFSET_LENGTH; i++) {
                contentParams.set(i, chineseOffsets[i - CHINESS_DATA_OFFSET]);
            }

            // The dial bitmap is scaled to the content box and converted like an image with
            // 32-pixel padding. When there is no dial, or the type is not 1, the slot points at
            // the end of the data.
            int backgroundOffset = contentParams.size() + offset;
            if(clockArea.clock.dialPlate != null && clockArea.clock.type == 1) {
                Bitmap backgroundBitmap = Bitmap.createScaledBitmap(clockArea.clock.dialPlate,
                        contentWidth, contentHeight, true);

                byte[] backgroundData = reDrawImage(backgroundBitmap, grayLevel, colorLevel,
                        posX, MIN_PIXEL, areaWidth);
                for (byte b : backgroundData) {
                    contentParams.add(b);
                }
            }
            byte[] backgroundOffsets = Utils.intToByteArray(backgroundOffset, 4);
            for (int i = BACKGROUND_DATA_OFFSET; i < BACKGROUND_DATA_OFFSET + DATA_OFFSET_LENGTH; i++) {
                contentParams.set(i, backgroundOffsets[i - BACKGROUND_DATA_OFFSET]);
            }
            return arrayListToBytes(contentParams);
        }

        /**
         * Renders one string in red, centered, and returns the packed 1-bit rows of a dWidth ×
         * dHeight cell, with each row rounded up to whole bytes. A width or height of zero or less
         * gives an empty array.
         */
        private byte[] createWordStock(String str, int fontSize, int dWidth, int dHeight) {
            byte[] wordData = {};
            if(dWidth <= 0 || dHeight <= 0) {
                return wordData;
            }

            Spannable sp = new SpannableString(str);
            // The AlignmentSpan centers each line even though the layout itself is created with
            // ALIGN_NORMAL.
            sp.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER), 0, sp.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            TextPaint tp = new TextPaint();
            tp.setTextSize(fontSize);
            tp.setTypeface(mTypeface);
            // Opaque red is used because the conversion below encodes only the red channel at one
            // gray level, where a red value of 128 or more sets the bit.
            tp.setColor(0xFFFF0000);

            // DynamicLayout wraps at dWidth, so a string wider than the cell wraps onto more
            // lines, which makes the layout taller and triggers the cropping below.
            DynamicLayout mlayout = new DynamicLayout(sp, tp, dWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, false);

            // If the text fits, it is shifted down so it is centered. If the layout is taller, the
            // bitmap grows to the layout height and the middle dHeight rows are kept: with dHeight
            // 20 and a layout of 26, rows 3 to 22 remain, and a layout of 16 is drawn 2 pixels
            // down.
            int height = dHeight;
            if (mlayout.getHeight() > dHeight) {
                height = mlayout.getHeight();
            }

            // A new ARGB_8888 bitmap starts fully transparent, so uncovered pixels have zero RGB
            // and stay unlit after conversion.
            Bitmap mbitmap = Bitmap.createBitmap(dWidth, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(mbitmap);
            canvas.drawColor(0x00000000);

            int yStart = 0;
            if (height <= dHeight) {
                canvas.translate(0, (height - mlayout.getHeight()) / 2);
            } else {
                yStart = (height - dHeight) / 2;
            }
            mlayout.draw(canvas);

            Bitmap clipBitmap = Bitmap
                    .createBitmap(mbitmap, 0, yStart, dWidth, dHeight);
            // Converted at gray level 1, colour level 0 and x 0 with 8-pixel padding, so a width
            // of 20 gives 3 bytes per row and 60 bytes for a 20-row cell.
            wordData = reDrawImage(clipBitmap, 1, 0, 0,
                    MIN_PIXEL_CLOCK, dWidth);
            return wordData;
        }

        /**
         * Holds the glyph height shared by all categories, a pixel width for each category and the
         * packed glyph tables for the clock. Each table joins the glyph data of its strings in
         * list order; the fields keep their zero and empty defaults until init fills them.
         */
        public class ClockFontLibrary {

            public int fontHeight = 0;
            public int monthWidth = 0;
            public int weekWidth = 0;
            public int numericWidth = 0;
            public int yearWidth = 0;
            public int ampmWidth = 0;
            public List<Byte> monthBytes = new ArrayList<Byte>();
            public List<Byte> weekBytes = new ArrayList<Byte>();
            public List<Byte> numberBytes = new ArrayList<Byte>();
            public List<Byte> chineseBytes = new ArrayList<Byte>();
            public List<Byte> ampmBytes = new ArrayList<Byte>();

            private int mFontSize;

            public ClockFontLibrary(int fontSize) {
                mFontSize = fontSize;
            }

            /**
             * Builds the string lists for the given styles, then fills the widths and tables
             * either from FontsLibrary data (font size up to 36) or by measuring and drawing with
             * mTypeface.
             */
            public void init(int dateStyle, int weekStyle) {
                String[] months = getMonths(dateStyle);
                String[] weeks = getWeeks(weekStyle);
                String[] numbers = getNumbers();
                String[] chinese = getChinese();
                String[] strsAMPM = getAMPMs();

                if (mFontSize <= 36) {
                    FontsLibrary fontLibraril = new FontsLibrary(mContext);
                    byte[] fontDatas = fontLibraril.getResourceDatas(mFontSize);

                    // If the resource data is missing, the height, every width and every table are
                    // set to zero or empty, and init returns without rendering anything.
                    if (fontDatas == null || fontDatas.length == 0) {
                        fontHeight = 0;
                        monthWidth = 0;
                        weekWidth = 0;
                        numericWidth = 0;
                        yearWidth = 0;
                        ampmWidth = 0;
                        monthBytes = new ArrayList<>();
                        weekBytes = new ArrayList<>();
                        numberBytes = new ArrayList<>();
                        chineseBytes = new ArrayList<>();
                        ampmBytes = new ArrayList<>();
                        return;
                    }
                    int singlewidth = fontLibraril.getSingleWidth(fontDatas);
                    int chinesswidth = fontLibraril.getChinessWidth(fontDatas);
                    int height = fontLibraril.getHeight(fontDatas);
                    fontHeight = height;

                    // The month width is four single cells for style 3 and ten for style 4, which
                    // fit "Jan " and " September", the longest strings of those styles. Any other
                    // date style leaves the month width at zero and the table empty on this path.
                    if(dateStyle == 3) {
                        monthWidth = singlewidth * 4;
                        List<Bitmap> monthBitmaps = fontLibraril.getFontBitmaps(months, fontDatas, monthWidth, singlewidth,
                                chinesswidth, height, 0xFFFF0000);
                        monthBytes = getData(monthBitmaps);
                    } else if(dateStyle == 4) {
                        monthWidth = singlewidth * 10;
                        List<Bitmap> monthBitmaps = fontLibraril.getFontBitmaps(months, fontDatas, monthWidth, singlewidth,
                                chinesswidth, height, 0xFFFF0000);
                        monthBytes = getData(monthBitmaps);
                    }

                    // The week width is three wide cells for style 0, three single cells for style
                    // 1 and nine for style 2 ("Wednesday"). Other styles leave the week fields
                    // empty on this path.
                    if(weekStyle == 0) {
                        weekWidth = chinesswidth * 3;
                        List<Bitmap> weekBitmaps = fontLibraril.getFontBitmaps(weeks, fontDatas, weekWidth, singlewidth,
                                chinesswidth, height, 0xFFFF0000);
                        weekBytes = getData(weekBitmaps);
                    } else if(weekStyle == 1) {
                        weekWidth = singlewidth * 3;
                        List<Bitmap> weekBitmaps = fontLibraril.getFontBitmaps(weeks, fontDatas, weekWidth, singlewidth,
                                chinesswidth, height, 0xFFFF0000);
                        weekBytes = getData(weekBitmaps);
                    } else if(weekStyle == 2) {
                        weekWidth = singlewidth * 9;
                        List<Bitmap> weekBitmaps = fontLibraril.getFontBitmaps(weeks, fontDatas, weekWidth, singlewidth,
                            chinesswidth, height, 0xFFFF0000);
                        weekBytes = getData(weekBitmaps);
                    }

                    // The getChinese characters take one wide cell each, numerals one single cell,
                    // and AM/PM three single cells for the leading space plus two letters.
                    yearWidth = chinesswidth;
                    List<Bitmap> chineseBitmaps = fontLibraril.getFontBitmaps(chinese,
                            fontDatas, yearWidth,singlewidth,
                            chinesswidth, height, 0xFFFF0000);
                    chineseBytes = getData(chineseBitmaps);

                    numericWidth = singlewidth;
                    List<Bitmap> numberBitmaps = fontLibraril.getFontBitmaps(numbers,
                            fontDatas, numericWidth,singlewidth,
                            chinesswidth, height, 0xFFFF0000);
                    numberBytes = getData(numberBitmaps);

                    ampmWidth = singlewidth * 3;
                    List<Bitmap> ampmBitmaps = fontLibraril.getFontBitmaps(strsAMPM, fontDatas,
                            ampmWidth, singlewidth,
                            chinesswidth, height, 0xFFFF0000);
                    ampmBytes = getData(ampmBitmaps);
                } else {
                    // Above 36, each category gets the rounded width of its widest string, and
                    // every non-empty string is drawn into a cell of that width and fontHeight, so
                    // all blocks in one table have the same size.
                    fontHeight = getFontHeight(mFontSize);

                    monthWidth = getMonthWidth(months, mFontSize);
                    // These lists are appended to rather than replaced, so a second init on the
                    // same instance would add its tables after the first; getClockContentParams
                    // creates a new instance on every call.
                    for(String str : months) {
                        if(str != null && !"".equals(str)) {
                            byte[] dData = createWordStock(str, mFontSize, monthWidth, fontHeight);
                            for(byte b : dData) {
                                monthBytes.add(Byte.valueOf(b));
                            }
                        }
                    }

                    weekWidth = getWeekWidth(weeks, mFontSize);
                    for(String str : weeks) {
                        if(str != null && !"".equals(str)) {
                            byte[] dData = createWordStock(str, mFontSize, weekWidth, fontHeight);
                            for(byte b : dData) {
                                weekBytes.add(Byte.valueOf(b));
                            }
                        }
                    }

                    numericWidth = getNumericWidth(numbers, mFontSize);
                    for(String str : numbers) {
                        if(str != null && !"".equals(str)) {
                            byte[] dData = createWordStock(str, mFontSize, numericWidth, fontHeight);
                            for(byte b : dData) {
                                numberBytes.add(Byte.valueOf(b));
                            }
                        }
                    }

                    yearWidth = getChineseWidth(chinese, mFontSize);
                    for(String str : chinese) {
                        if(str != null && !"".equals(str)) {
                            byte[] dData = createWordStock(str, mFontSize, yearWidth, fontHeight);
                            for(byte b : dData) {
                                chineseBytes.add(Byte.valueOf(b));
                            }
                        }
                    }

                    ampmWidth = getAMPMWidth(strsAMPM, mFontSize);
                    for(String str : strsAMPM) {
                        if(str != null && !"".equals(str)) {
                            byte[] dData = createWordStock(str, mFontSize, ampmWidth, fontHeight);
                            for(byte b : dData) {
                                ampmBytes.add(Byte.valueOf(b));
                            }
                        }
                    }
                }
            }

            /**
             * Converts each FontsLibrary bitmap to 1-bit red rows padded to 8 pixels, with the
             * bitmap's own width as the cap, and joins them in list order.
             */
            private List<Byte> getData(List<Bitmap> bitmaps) {
                List<Byte> bitmapData = new ArrayList<>();
                for (Bitmap bitmap : bitmaps) {
                    byte[] sigleData = reDrawImage(bitmap, 1, 0, 0,
                            MIN_PIXEL_CLOCK, bitmap.getWidth());
                    for (byte b : sigleData) {
                        bitmapData.add(Byte.valueOf(b));
                    }
                }
                return bitmapData;
            }

            /**
             * Styles 3, 4, 17 and 18 each give twelve names starting with January, with padding
             * spaces included; any other style gives an empty array.
             */
            private String[] getMonths(int dateType) {
                List<String> months = new ArrayList<String>();
                if(3 == dateType) {
                    months.add("Jan ");
                    months.add("Feb ");
                    months.add("Mar ");
                    months.add("Apr ");
                    months.add("May ");
                    months.add("Jun ");
                    months.add("Jul ");
                    months.add("Aug ");
                    months.add("Sep ");
                    months.add("Oct ");
                    months.add("Nov ");
                    months.add("Dec ");
                } else if(4 == dateType) {
                    months.add(" January");
                    months.add(" February");
                    months.add(" March");
                    months.add(" April");
                    months.add(" May");
                    months.add(" June");
                    months.add(" July");
                    months.add(" August");
                    months.add(" September");
                    months.add(" October");
                    months.add(" November");
                    months.add(" December");
                } else if(17 == dateType) {
                    months.add("Januar ");
                    months.add("Februar ");
                    months.add("März ");
                    months.add("April ");
                    months.add("Mai ");
                    months.add("Juni ");
                    months.add("Juli ");
                    months.add("August ");
                    months.add("September ");
                    months.add("Oktober ");
                    months.add("November ");
                    months.add("Dezember ");
                } else if(18 == dateType) {
                    months.add("Jan ");
                    months.add("Feb ");
                    months.add("Mrz ");
                    months.add("Apr ");
                    months.add("Mai ");
                    months.add("Jun ");
                    months.add("Jul ");
                    months.add("Aug ");
                    months.add("Sep ");
                    months.add("Okt ");
                    months.add("Nov ");
                    months.add("Dez ");
                }
                String[] monParams = new String[months.size()];
                for (int i = 0; i < monParams.length; i++) {
                    monParams[i] = months.get(i);
                }
                return monParams;
            }

            /**
             * Styles 0 to 16 each give seven names, with Sunday first as in styles 1 and 2. Any
             * other style gives an empty array, which leaves the week table empty.
             */
            private String[] getWeeks(int weekType) {
                List<String> weeks = new ArrayList<String>();

                switch (weekType) {
                    case 0:
                        weeks.add("星期天");
                        weeks.add("星期一");
                        weeks.add("星期二");
                        weeks.add("星期三");
                        weeks.add("星期四");
                        weeks.add("星期五");
                        weeks.add("星期六");
                        break;

                    case 1:
                        weeks.add("Sun");
                        weeks.add("Mon");
                        weeks.add("Tue");
                        weeks.add("Wed");
                        weeks.add("Thu");
                        weeks.add("Fri");
                        weeks.add("Sat");
                        break;

                    case 2:
                        weeks.add("Sunday");
                        weeks.add("Monday");
                        weeks.add("Tuesday");
                        weeks.add("Wednesday");
                        weeks.add("Thursday");
                        weeks.add("Friday");
                        weeks.add("Saturday");
                        break;

                    case 3:
                        weeks.add("Pazar");
                        weeks.add("Pazartesi");
                        weeks.add("Sali");
                        weeks.add("Çarşamba");
                        weeks.add("Perşembe");
                        weeks.add("Cuma");
                        weeks.add("Cumartesi");
                        break;

                    case 4:
                        weeks.add("یکشنبه");
                        weeks.add("دوشنبه");
                        weeks.add("سه شنبه");
                        weeks.add("چهارشنبه");
                        weeks.add("پنج شنبه");
                        weeks.add("جمعه");
                        weeks.add("شنبه");
                        break;

                    case 5:
                        weeks.add("Вс");
                        weeks.add("Пн");
                        weeks.add("Вт");
                        weeks.add("Ср");
                        weeks.add("Чт");
                        weeks.add("Пт");
                        weeks.add("Сб");
                        break;

                    case 6:
                        weeks.add("Chủ Nhật");
                        weeks.add("thứ hai");
                        weeks.add("Thứ ba");
                        weeks.add("Thứ tư");
                        weeks.add("Thứ năm");
                        weeks.add("Thứ sáu");
                        weeks.add("Thứ bảy");
                        break;

                    case 7:
                        weeks.add("Minggu");
                        weeks.add("Senin");
                        weeks.add("Selasa");
                        weeks.add("Rabu");
                        weeks.add("Kamis");
                        weeks.add("Jumat");
                        weeks.add("Sabtu");
                        break;

                    case 8:
                        weeks.add("niedziela");
                        weeks.add("poniedziałek");
                        weeks.add("wtorek");
                        weeks.add("środa");
                        weeks.add("czwartek");
                        weeks.add("piątek");
                        weeks.add("sobota");
                        break;

                    case 9:
                        weeks.add("일요일");
                        weeks.add("월요일");
                        weeks.add("화요일");
                        weeks.add("수요일");
                        weeks.add("목요일");
                        weeks.add("금요일");
                        weeks.add("토요일");
                        break;
                    case 10:
                        weeks.add("にちようび");
                        weeks.add("げつようび");
                        weeks.add("かようび");
                        weeks.add("すいようび");
                        weeks.add("もくようび");
                        weeks.add("きんようび");
                        weeks.add("どようび");
                        break;
                    case 11:
                        weeks.add("domingo");
                        weeks.add("lunes");
                        weeks.add("martes");
                        weeks.add("miércoles");
                        weeks.add("jueves");
                        weeks.add("viernes");
                        weeks.add("sábado");
                        break;
                    case 12:
                        weeks.add("Neděle");
                        weeks.add("Pondělí");
                        weeks.add("Úterý");
                        weeks.add("Středa");
                        weeks.add("Čtvrtek");
                        weeks.add("Pátek");
                        weeks.add("Sobota");
                        break;
                    case 13:
                        weeks.add("Неделя");
                        weeks.add("Понеделник");
                        weeks.add("Вторник");
                        weeks.add("Сряда");
                        weeks.add("Четвъртък");
                        weeks.add("Петък");
                        weeks.add("Събота");
                        break;
                    case 14:
                        weeks.add("Sonntag");
                        weeks.add("Montag");
                        weeks.add("Dienstag");
                        weeks.add("Mittwoch");
                        weeks.add("Donnerstag");
                        weeks.add("Freitag");
                        weeks.add("Samstag");
                        break;
                    case 15:
                        weeks.add("Dimanche");
                        weeks.add("Lundi");
                        weeks.add("Mardi");
                        weeks.add("Mercredi");
                        weeks.add("Jeudi");
                        weeks.add("Vendredi");
                        weeks.add("Samedi");
                        break;
                    case 16:
                        weeks.add("Ням");
                        weeks.add("Даваа");
                        weeks.add("Мягмар");
                        weeks.add("Лхагва");
                        weeks.add("Пүрэв");
                        weeks.add("Баасан");
                        weeks.add("Бямба");
                        break;
                }
                String[] weekParams = new String[weeks.size()];
                for (int i = 0; i < weekParams.length; i++) {
                    weekParams[i] = weeks.get(i);
                }
                return weekParams;
            }

            private String[] getNumbers() {
                // The order here sets each symbol's position in the numeral table: digits 0–9 at
                // 0–9, then slash, colon, comma, hyphen and period at 10–14.
                String numbers[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "/", ":", ",", "-", "."};
                return numbers;
            }

            private String[] getChinese() {
                // Seven characters in a fixed order; all of their blocks share one width,
                // yearWidth.
                String chinese[] = {"年", "月", "日", "时", "分", "秒", "時"};
                return chinese;
            }

            private String[] getAMPMs() {
                // Both strings start with a space, so the measured width, and the three-cell width
                // on the small-font path, include it.
                String[] strsAMPM= {" AM", " PM"};
                return strsAMPM;
            }

            /**
             * Descent minus ascent, rounded to the nearest pixel. Ascent is negative, so this is
             * the full glyph extent: ascent −30.2 and descent 7.9 give 38.
             */
            private int getFontHeight(int fontSize) {
                int fontHeight = 0;
                TextPaint p = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                p.setTypeface(mTypeface);
                p.setTextSize(fontSize);
                Paint.FontMetrics fm = p.getFontMetrics();
                fontHeight = (int) (fm.descent - fm.ascent + .5);
                return fontHeight;
            }

            /**
             * The five width helpers follow one rule: the widest measured string, rounded to the
             * nearest pixel, with 0 for an empty array. A new TextPaint using mTypeface is made
             * for each string.
             */
            private int getAMPMWidth(String[] strsAMPM, int fontSize) {
                int width = 0;
                for (String str : strsAMPM) {
                    TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setTypeface(mTypeface);
                    textPaint.setTextSize(fontSize);
                    int textWidth = (int) (textPaint.measureText(str) + 0.5);
                    if (width < textWidth) {
                        width = textWidth;
                    }
                }
                return width;
            }

            private int getChineseWidth(String[] chinese, int fontSize) {
                int chineseWidth = 0;
                for (String str : chinese) {
                    TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setTypeface(mTypeface);
                    textPaint.setTextSize(fontSize);
                    int textWidth = (int) (textPaint.measureText(str) + 0.5);
                    if (chineseWidth < textWidth) {
                        chineseWidth = textWidth;
                    }
                }
                return chineseWidth;
            }

            private int getNumericWidth(String[] numbers, int fontSize) {
                int numericWidth = 0;
                for (String str : numbers) {
                    TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setTypeface(mTypeface);
                    textPaint.setTextSize(fontSize);
                    int textWidth = (int) (textPaint.measureText(str) + 0.5);
                    if (numericWidth < textWidth) {
                        numericWidth = textWidth;
                    }
                }
                return numericWidth;
            }

            private int getWeekWidth(String[] weeks, int fontSize) {
                int weekWidth = 0;
                for (String str : weeks) {
                    TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setTypeface(mTypeface);
                    textPaint.setTextSize(fontSize);
                    int textWidth = (int) (textPaint.measureText(str) + 0.5);
                    if (weekWidth < textWidth) {
                        weekWidth = textWidth;
                    }
                }
                return weekWidth;
            }

            /**
             * Month strings are measured with their padding spaces, so the cell includes that gap.
             */
            private int getMonthWidth(String[] months, int fontSize) {
                int monthWidth = 0;
                for (String str : months) {
                    TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                    textPaint.setTypeface(mTypeface);
                    textPaint.setTextSize(fontSize);
                    int textWidth = (int) (textPaint.measureText(str) + 0.5);
                    if (monthWidth < textWidth) {
                        monthWidth = textWidth;
                    }
                }
                return monthWidth;
            }
        }
    }

    /**
     * Result of the latest reDrawImage or reDrawVImage call: one past the rightmost lit column,
     * plus two, capped at the areaWidth passed in. Each conversion overwrites it, so callers read
     * it right after converting the page they need.
     */
    private int mLastPageValidWidth;

    /**
     * Converts a bitmap into column-order bit planes. Each column is a run of h/8 bytes with the
     * top pixel in the high bit; gray planes go most significant bit first, and colour blocks go
     * red, green, blue. The height is padded to a multiple of minPixel by drawing the image at the
     * top of a larger transparent bitmap.
     */
    private byte[] reDrawVImage(Bitmap srcbmp, int nGrayLevel, int nColor, int minPixel,
            int areaWidth) {
        byte[] lpDst;
        int i, j, k;
        int w = srcbmp.getWidth();
        int h = srcbmp.getHeight();

        // A 20-row image with minPixel 32 is padded to 32 rows, which gives 4 bytes per column.
        if (h % minPixel != 0) {
            h = h + (minPixel - (h % minPixel));
        }

        if (h != srcbmp.getHeight()) {
            Bitmap newbmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(newbmp);
            Paint paint = new Paint();
            cv.drawBitmap(srcbmp, 0, 0, paint);
            srcbmp = newbmp;
        }

        int x, y;
        int r1;
        int g1;
        int b1;
        int argbcolor;
        int nfenmu;

        int nColorPage = nGrayLevel;

        // each byte holds 8 vertical pixels
        int nSingleColorRowSize = h / 8;
        // One plane takes h/8 × width bytes, one channel takes that times the gray level, and the
        // buffer holds one channel block per encoded colour. With width 10, 32 rows, gray 2 and
        // nColor 1, these come to 40, 80 and 160 bytes.
        int nSingleColorSize = nSingleColorRowSize * w;
        int nSingleColorPagesSize = nSingleColorSize * nColorPage;
        int nPagesSize = nSingleColorPagesSize * (nColor + 1);

        byte[] pOneBmpData = new byte[nPagesSize];

        mLastPageValidWidth = 0;
        int nLastColumn = 0;

        // Each channel is divided by 256 / 2^grayLevel to keep gray-level bits. Plane k then takes
        // bit grayLevel − 1 − k, so plane 0 holds the most significant bit.
        nfenmu = 256 / (int) (Math.pow(2, nGrayLevel));
        for (k = 0; k < nColorPage; k++) {
            for (i = 0; i < srcbmp.getWidth(); i++) {
                for (j = 0; j < srcbmp.getHeight(); j++) {
                    argbcolor = srcbmp.getPixel(i, j);
                    r1 = ((argbcolor & 0xFF0000) >> 16) / nfenmu;
                    g1 = ((argbcolor & 0x00FF00) >> 8) / nfenmu;
                    b1 = (argbcolor & 0x0000FF) / nfenmu;
                    // color planes: 0 red only, 1 red and green, 2 red, green and blue
                    switch (nColor) {
                        // The cases fall through: level 2 writes blue, green and red, level 1
                        // writes green and red, and level 0 writes red only. Each write ORs bit 7
                        // − j % 8 into the column's byte for row j / 8.
                        case 2:
                            x = i * nSingleColorRowSize + nSingleColorSize * k;
                            y = j / 8 + 2 * nSingleColorPagesSize;
                            pOneBmpData[x + y] |= ((1 << (nColorPage - k - 1)) & b1) > 0 ? (1 << (7 - j % 8))
                                    : (byte) 0;

                            // The rightmost column with a nonzero quantised value in any written
                            // channel sets the valid width.
                            if (b1 != 0) {
                                if (i > nLastColumn) {
                                    nLastColumn = i;
                                }
                            }
                        case 1:
                            x = i * nSingleColorRowSize + nSingleColorSize * k;
                            y = j / 8 + nSingleColorPagesSize;
                            pOneBmpData[x + y] |= ((1 << (nColorPage - k - 1)) & g1) > 0 ? (1 << (7 - j % 8))
                                    : (byte) 0;

                            if (g1 != 0) {
                                if (i > nLastColumn) {
                                    nLastColumn = i;
                                }
                            }
                        case 0:
                            x = i * nSingleColorRowSize + nSingleColorSize * k;
                            y = j / 8;
                            pOneBmpData[x + y] |= ((1 << (nColorPage - k - 1)) & r1) > 0 ? (1 << (7 - j % 8))
                                    : (byte) 0;

                            if (r1 != 0) {
                                if (i > nLastColumn) {
                                    nLastColumn = i;
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        // The planes are then regrouped by column: for each column, its bytes from every plane and
        // channel follow one another, so a column's data is contiguous. nPages equals the gray
        // level × (nColor + 1).
        lpDst = new byte[nPagesSize];
        int nPages = nPagesSize / nSingleColorSize;

        int m = 0;
        for (i = 0; i < w; i++) {
            for (j = 0; j < nPages; j++) {
                for (k = 0; k < nSingleColorRowSize; k++) {
                    lpDst[m + k] = pOneBmpData[j * nSingleColorSize + i * nSingleColorRowSize + k];
                }
                m += nSingleColorRowSize;
            }
        }

        // Adding 1 turns the column index into a width, and two more columns are added before the
        // cap at areaWidth. A lit column 40 with areaWidth 64 gives 43; a blank bitmap gives 3.
        mLastPageValidWidth = nLastColumn + 1;
        mLastPageValidWidth += 2;
        mLastPageValidWidth = mLastPageValidWidth <= areaWidth ? mLastPageValidWidth : areaWidth;
        return lpDst;
    }

    /**
     * Converts a bitmap into row-order bit planes: for each pixel row it writes, channel by
     * channel, gray-level planes of w/8 bytes each, with the leftmost pixel in the high bit. The
     * width is first extended by nXpos mod minPixel, with the source drawn that far from the left
     * edge, and then rounded up to a multiple of minPixel.
     */
    private byte[] reDrawImage(Bitmap srcbmp, int nGrayLevel, int nColor, int nXpos, int minPixel,
            int areaWidth) {
        int i, j;
        int w = srcbmp.getWidth();
        // A 50-wide image at x 14 with minPixel 32 becomes 64 wide and is drawn at x 14; at x 0
        // the same image is padded from 50 to 64 on the right.
        if ((nXpos % minPixel) != 0) {
            w += (nXpos % minPixel);
        }

        if ((w % minPixel) != 0) {
            w += ((minPixel - (w % minPixel)));
        }

        int h = srcbmp.getHeight();
        // Padding draws onto a new transparent bitmap, so the added pixels have zero RGB, set no
        // bits and do not count as lit.
        if (w != srcbmp.getWidth()) {
            Bitmap newbmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas cv = new Canvas(newbmp);
            Paint paint = new Paint();
            cv.drawBitmap(srcbmp, nXpos % minPixel, 0, paint);
            srcbmp = newbmp;
        }

        int r1;
        int g1;
        int b1;
        int argbcolor;

        int nColorPage = nGrayLevel;
        // each byte holds 8 horizontal pixels
        int nSingleColorLineSize = w / 8;
        int nSingleColorSize = nSingleColorLineSize * srcbmp.getHeight();
        int nSingleColorPagesSize = nSingleColorSize * nColorPage;
        int nPagesSize = nSingleColorPagesSize * (nColor + 1);

        // The number of bytes in one pixel row across all planes: with width 64, gray 2 and nColor
        // 2 that is 3 × 8 × 2 = 48.
        int nSingleLineSize = (nColor + 1) * nSingleColorLineSize * nColorPage;

        byte[] pfenliang;
        byte[] pOneBmpData = new byte[nPagesSize];

        mLastPageValidWidth = 0;
        int nLastColumn = 0;

        // Lookup table from an 8-bit channel value to gray-level bits, computed as value / (256 /
        // 2^g). With g = 2 the step is 64, so 200 maps to 3; g = 0 uses a step of 128.
        int nLevel = 1 << nGrayLevel;

        if (nLevel < 2) {
            nLevel = 2;
        }

        int nStepColor = 256 / nLevel;
        pfenliang = new byte[256];
        for (i = 0; i < 256; i++) {
            pfenliang[i] = (byte) (i / nStepColor);
        }

        for (j = 0; j < srcbmp.getHeight(); j++) {
            for (i = 0; i < srcbmp.getWidth(); i++) {

                argbcolor = srcbmp.getPixel(i, j);
                r1 = pfenliang[(argbcolor >> 16) & 0xFF];
                g1 = pfenliang[(argbcolor >> 8) & 0xFF];
                b1 = pfenliang[(argbcolor >> 0) & 0xFF];
                // Any pixel with nonzero RGB counts as lit even if it quantises to zero; alpha is
                // ignored.
                if ((argbcolor & 0x00FFFFFF) != 0) {
                    if (i > nLastColumn) {
                        nLastColumn = i;
                    }
                }

                // each line holds the red pages, then green, then blue
                switch (nColor) {
                    // Both switches fall through. The outer one goes from blue to green to red as
                    // nColor allows, and the inner one goes from the plane matching the gray level
                    // down to plane 0. Plane p of a channel starts p × w/8 bytes into that
                    // channel's block and holds bit g − 1 − p.
                    case 2:
                        switch (nColorPage) {
                            case 8:
                                pOneBmpData[j * nSingleLineSize + nColorPage * 2 * nSingleColorLineSize
                                        + nSingleColorLineSize * 7 + i / 8] |= ((b1 >> (nColorPage - 8)) & 0x01) << (7 - i % 8);
                            case 7:
                                pOneBmpData[j * nSingleLineSize + nColorPage * 2 * nSingleColorLineSize
                                        + nSingleColorLineSize * 6 + i / 8] |= ((b1 >> (nColorPage - 7)) & 0x01) << (7 - i % 8);
                            case 6:
                                pOneBmpData[j * nSingleLineSize + nColorPage * 2 * nSingleColorLineSize
                                        + nSingleColorLineSize * 5 + i / 8] |= ((b1 >> (nColorPage - 6)) & 0x01) << (7 - i % 8);
                            case 5:
                                pOneBmpData[j * nSingleLineSize + nColorPage * 2 * nSingleColorLineSize
                                        + nSingleColorLineSize * 4 + i / 8] |= ((b1 >> (nColorPage - 5)) & 0x01) << (7 - i % 8);
                            case 4:
                                pOneBmpData[j * nSingleLineSize + nColorPage * 2 * nSingleColorLineSize
                                        + nSingleColorLineSize * 3 + i / 8] |= ((b1 >> (nColorPage - 4)) & 0x01) << (7 - i % 8);
                            case 3:
                                pOneBmpData[j * nSingleLineSize + nColorPage * 2 * nSingleColorLineSize
                                        + nSingleColorLineSize * 2 + i / 8] |= ((b1 >> (nColorPage - 3)) & 0x01) << (7 - i % 8);
                            case 2:
                                pOneBmpData[j * nSingleLineSize + nColorPage * 2 * nSingleColorLineSize
                                        + nSingleColorLineSize + i / 8] |= ((b1 >> (nColorPage - 2)) & 0x01) << (7 - i % 8);
                            case 1:
                                pOneBmpData[j * nSingleLineSize + nColorPage * 2 * nSingleColorLineSize
                                        + i / 8] |= ((b1 >> (nColorPage - 1)) & 0x01) << (7 - i % 8);
                                break;
                            default:
                                break;
                        }
                    case 1:
                        switch (nColorPage) {
                            case 8:
                                pOneBmpData[j * nSingleLineSize + nColorPage * nSingleColorLineSize
                                        + nSingleColorLineSize * 7 + i / 8] |= ((g1 >> (nColorPage - 8)) & 0x01) << (7 - i % 8);
                            case 7:
                                pOneBmpData[j * nSingleLineSize + nColorPage * nSingleColorLineSize
                                        + nSingleColorLineSize * 6 + i / 8] |= ((g1 >> (nColorPage - 7)) & 0x01) << (7 - i % 8);
                            case 6:
                                pOneBmpData[j * nSingleLineSize + nColorPage * nSingleColorLineSize
                                        + nSingleColorLineSize * 5 + i / 8] |= ((g1 >> (nColorPage - 6)) & 0x01) << (7 - i % 8);
                            case 5:
                                pOneBmpData[j * nSingleLineSize + nColorPage * nSingleColorLineSize
                                        + nSingleColorLineSize * 4 + i / 8] |= ((g1 >> (nColorPage - 5)) & 0x01) << (7 - i % 8);
                            case 4:
                                pOneBmpData[j * nSingleLineSize + nColorPage * nSingleColorLineSize
                                        + nSingleColorLineSize * 3 + i / 8] |= ((g1 >> (nColorPage - 4)) & 0x01) << (7 - i % 8);
                            case 3:
                                pOneBmpData[j * nSingleLineSize + nColorPage * nSingleColorLineSize
                                        + nSingleColorLineSize * 2 + i / 8] |= ((g1 >> (nColorPage - 3)) & 0x01) << (7 - i % 8);
                            case 2:
                                pOneBmpData[j * nSingleLineSize + nColorPage * nSingleColorLineSize
                                        + nSingleColorLineSize + i / 8] |= ((g1 >> (nColorPage - 2)) & 0x01) << (7 - i % 8);
                            case 1:
                                pOneBmpData[j * nSingleLineSize + nColorPage * nSingleColorLineSize
                                        + i / 8] |= ((g1 >> (nColorPage - 1)) & 0x01) << (7 - i % 8);
                                break;
                            default:
                                break;
                        }
                    case 0:
                        switch (nColorPage) {
                            case 8:
                                pOneBmpData[j * nSingleLineSize + nSingleColorLineSize * 7 + i
                                        / 8] |= ((r1 >> (nColorPage - 8)) & 0x01) << (7 - i % 8);
                            case 7:
                                pOneBmpData[j * nSingleLineSize + nSingleColorLineSize * 6 + i
                                        / 8] |= ((r1 >> (nColorPage - 7)) & 0x01) << (7 - i % 8);
                            case 6:
                                pOneBmpData[j * nSingleLineSize + nSingleColorLineSize * 5 + i
                                        / 8] |= ((r1 >> (nColorPage - 6)) & 0x01) << (7 - i % 8);
                            case 5:
                                pOneBmpData[j * nSingleLineSize + nSingleColorLineSize * 4 + i
                                        / 8] |= ((r1 >> (nColorPage - 5)) & 0x01) << (7 - i % 8);
                            case 4:
                                pOneBmpData[j * nSingleLineSize + nSingleColorLineSize * 3 + i
                                        / 8] |= ((r1 >> (nColorPage - 4)) & 0x01) << (7 - i % 8);
                            case 3:
                                pOneBmpData[j * nSingleLineSize + nSingleColorLineSize * 2 + i
                                        / 8] |= ((r1 >> (nColorPage - 3)) & 0x01) << (7 - i % 8);
                            case 2:
                                pOneBmpData[j * nSingleLineSize + nSingleColorLineSize + i
                                        / 8] |= ((r1 >> (nColorPage - 2)) & 0x01) << (7 - i % 8);
                            case 1:
                                pOneBmpData[j * nSingleLineSize + i / 8] |= ((r1 >> (nColorPage - 1)) & 0x01) << (7 - i
                                        % 8);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }

            }
        }

        // The left padding is subtracted so the width counts from the source's first column. With
        // x 14, minPixel 32 and last lit column 60, this gives 61 − 14 + 2 = 49, before the cap at
        // areaWidth.
        mLastPageValidWidth = nLastColumn + 1 - nXpos % minPixel;

        mLastPageValidWidth += 2;
        mLastPageValidWidth = mLastPageValidWidth <= areaWidth ? mLastPageValidWidth : areaWidth;

        return pOneBmpData;
    }

    /**
     * Copies the boxed list into a new byte array; a null or empty list gives a zero-length array.
     */
    private byte[] arrayListToBytes(List<Byte> list) {

        byte[] arrayByte;
        if (list == null || list.size() == 0) {
            arrayByte = new byte[0];
            return arrayByte;
        }

        arrayByte = new byte[list.size()];
        for (int i = 0; i < list.size(); i++) {
            arrayByte[i] = list.get(i);
        }
        return arrayByte;
    }

}
