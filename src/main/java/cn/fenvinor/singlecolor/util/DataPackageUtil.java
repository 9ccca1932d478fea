/*
 * Serializes a Screen model into one byte array made of nested blocks: a screen header tagged
 * 'H','C', then program blocks tagged 'H','P', area blocks tagged 'H','A', and text, image or
 * clock content blocks. Each level packs its children first and drops any that come back null or
 * empty. It then writes a header whose length is back-filled once the header is clipped, and an
 * offset table from createOffsetData. ByteUtils.assemble joins the pieces. generateData must run
 * before any packing method, because it stores the gray and color levels that getColor and the
 * bitmap converters read. The finished array is also written to a file in the external cache
 * directory.
 */
package cn.fenvinor.singlecolor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import cn.fenvinor.cpplibs.gif.GifDecoder;
import cn.fenvinor.singlecolor.consts.ContinuousEffectType;
import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.Node;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.effect.Effects;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.model.widget.Image;
import cn.fenvinor.singlecolor.model.widget.Text;
import cn.fenvinor.singlecolor.text.TextLayout;
import cn.fenvinor.singlecolor.text.TextRenderer;
import cn.fenvinor.singlecolor.view.draw.ClockDrawer;

import com.fenvinor.applibs.common.util.ByteUtils;
import com.fenvinor.applibs.common.util.HDByteBuffer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Holds a Context, used for the cache directory, text layout, border resources and clock fonts,
 * plus the screen's gray and color levels for the packing call in progress.
 */
@SuppressWarnings({"unused"})
public class DataPackageUtil {
    private static final String TAG = "DataPackageUtil";

    // Written at byte 2 of each content block; packEffect always writes the text code, so image
    // blocks carry it as well.
    private static final int CONTENT_TYPE_TEXT = 0x30;
    private static final int CONTENT_TYPE_CLOCK = 0x32;

    // Pixel alignment unit: redrawImage pads widths and redrawVImage pads heights up to multiples
    // of it, for example 100 becomes 128.
    private static final int MIN_PIXEL = 32;

    private Context mContext;

    // Assigned at the start of generateData and read by getColor, redrawImage and redrawVImage, so
    // they must be set before any pack method runs.
    private int mGrayLevel;
    private int mColorLevel;

    public DataPackageUtil(Context context) {
        mContext = context;
    }

    // Returns null when no program packs into a non-empty block, which happens when every area of
    // every program failed or was empty.
    public byte[] generateData(Screen screen) {
        mGrayLevel = screen.grayLevel;
        mColorLevel = screen.colorLevel;

        List<byte[]> programs = new ArrayList<>();

        for (int i = 0; i < screen.childCount(); ++i) {
            byte[] program = packProgram(screen.getChild(i));
            if (program != null && program.length > 0)
                programs.add(program);
        }

        if (programs.isEmpty()) {
            Log.d(TAG, "generateData:: program is empty!");
            return null;
        }

        HDByteBuffer progHeader = HDByteBuffer.allocate(256);
        progHeader.putInt8('H');
        progHeader.putInt8('C');
        progHeader.putInt8(0);
        progHeader.putInt16(programs.size());
        progHeader.clip();
        // Replaces the zero placeholder at byte 2 with the clipped header length: 'H', 'C', the
        // length byte and a 16-bit count give 5 bytes.
        progHeader.putInt8(2, progHeader.length());

        // Program offsets count from the start of the whole array: with a 5-byte header and
        // programs of 100 and 80 bytes, the 8-byte table holds 13 and 113.
        byte[] offsetData = createOffsetData(programs, progHeader.length());

        ArrayList<byte[]> queue = new ArrayList<>();
        queue.add(progHeader.array());
        queue.add(offsetData);
        queue.addAll(programs);

        byte[] data = ByteUtils.assemble(queue);

        // Saving happens before the return, and write failures are only printed, so the caller
        // still gets the data.
        saveTempFile(data);

        return data;
    }

    // Writes the packed bytes to a fixed file name in the external cache directory, replacing the
    // previous contents on every call.
    @SuppressWarnings("ResultOfMethodCallIgnored")
    private void saveTempFile(byte[] data) {
        FileOutputStream os = null;
        try {
            File cacheDir = mContext.getExternalCacheDir();
            File file = new File(cacheDir, "sc_program.hds");
            os = new FileOutputStream(file);
            os.write(data);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null)
                    os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    // Returns null when no area packs successfully; otherwise it joins the header, a border block,
    // the area offset table and the areas.
    private byte[] packProgram(Program program) {
        List<byte[]> areas = new ArrayList<>();
        for (int i = 0; i < program.childCount(); ++i) {
            Area area = (Area) program.getChild(i);
            byte[] data = packArea(area);
            if (data != null && data.length > 0)
                areas.add(data);
        }

        if (areas.isEmpty()) {
            Log.d(TAG, "packProgram:: area is empty!");
            return null;
        }

        HDByteBuffer programHeader = HDByteBuffer.allocate(256);
        programHeader.putInt8('H');
        programHeader.putInt8('P');
        programHeader.putInt16(0); // total length will fill later.

        // The area count is stored in a single byte, while the screen header stores the program
        // count in 16 bits.
        programHeader.putInt8(areas.size());
        // time
        programHeader.putInt8(program.playByTime ? 0x01 : 0x00);
        // Start and end times are written even when playByTime is false; only the flag byte before
        // them tells the receiver whether to use them.
        programHeader.putInt24(program.startTime);
        programHeader.putInt24(program.endTime);

        // duration
        programHeader.putInt8(program.playByDuration ? 0x01 : 0x00);
        programHeader.putInt24(program.duration);

        // week
        int week = 0;
        // Builds a day mask with Sunday in bit 0 through Saturday in bit 6, so Monday plus Friday
        // gives 0x22.
        if (program.playOnSunday)
            week |= 0x01;
        if (program.playOnMonday)
            week |= 0x02;
        if (program.playOnTuesday)
            week |= 0x04;
        if (program.playOnWednesday)
            week |= 0x08;
        if (program.playOnThursday)
            week |= 0x10;
        if (program.playOnFriday)
            week |= 0x20;
        if (program.playOnSaturday)
            week |= 0x40;
        programHeader.putInt8(week);

        // date
        programHeader.putInt8(program.playByDate ? 0x01 : 0x00);
        // Dates are narrowed to 32 bits by the cast before writing.
        programHeader.putInt32((int) program.startDate);
        programHeader.putInt32((int) program.endDate);

        programHeader.clip();
        // Bytes 2-3 receive the header length, which is also the offset where the border block
        // starts.
        programHeader.putInt16(2, (short) programHeader.length());

        // border
        byte[] border = packBorder(program.border);
        // A disabled or unloadable border becomes a single zero byte, so the area table still
        // starts one byte after the header.
        if (border == null)
            border = new byte[1];


        // The header and border lengths are passed in because the offset table sits after both of
        // them.
        byte[] offsetData = createOffsetData(areas, programHeader.length() + border.length);

        ArrayList<byte[]> queue = new ArrayList<>();
        queue.add(programHeader.array());
        queue.add(border);
        queue.add(offsetData);
        queue.addAll(areas);

        return ByteUtils.assemble(queue);
    }

    // Returns null if any child fails to pack, which removes the whole area from its program.
    private byte[] packArea(Area area) {
        int contentCount = area.childCount();

        HDByteBuffer areaHeader = HDByteBuffer.allocate(256);
        areaHeader.putInt8('H');
        areaHeader.putInt8('A');
        areaHeader.putInt16(0); // total length will fill later.

        // area position
        areaHeader.putInt16(area.x);
        areaHeader.putInt16(area.y);
        areaHeader.putInt16(area.width);
        areaHeader.putInt16(area.height);

        // content counts
        areaHeader.putInt16(contentCount);

        // Bytes 15-16 and 17-18 are written here as placeholders; the code later overwrites bytes
        // 17 and 21 with the background and border offsets, treating them as 32-bit fields.
        areaHeader.putInt8(0);
        areaHeader.putInt16(0);

        // background offset
        areaHeader.putInt32(0);
        // border offset
        areaHeader.putInt32(0);
        // This third 32-bit slot, at byte 25, stays zero; the clipped header ends at 29 bytes.
        areaHeader.putInt32(0);

        areaHeader.clip();
        // Stores the header length in bytes 2-3 before the offset fields are patched in.
        areaHeader.putInt16(2, areaHeader.length());

        // background
        byte[] background = null;
        int bgDataLength = 0;
        // The background block sits right after the header and the content offset table, so with 2
        // contents its offset is 29 + 8 = 37.
        if (area.background.enable) {
            background = packBackground(area.background);
            bgDataLength = background.length;
            int bgOffset = areaHeader.length() + contentCount * 4;
            areaHeader.putInt32(17, bgOffset);
        }

        // border
        byte[] border = packBorder(area.border);
        int borderLength = 0;
        if (border != null) {
            borderLength = border.length;
            // The border follows the background when one is packed; otherwise it takes the
            // background's place directly after the table.
            int borderOffset = areaHeader.length() + contentCount * 4 + bgDataLength;
            areaHeader.putInt32(21, borderOffset);
        }

        // content
        int borderSize = area.border.enable ? area.border.size : 0;

        int lx = area.x + borderSize;
        int ly = area.y + borderSize;
        int aw = area.width - 2 * borderSize;
        int ah = area.height - 2 * borderSize;

        // Only negative sizes are replaced; a size of zero is passed through unchanged.
        if (aw < 0) aw = 16;
        if (ah < 0) ah = 8;

        ArrayList<byte[]> contents = new ArrayList<>();
        // Where the next content starts in the area; the clock's glyph-table offsets count from
        // the area start.
        int contentOffset = areaHeader.length() + contentCount * 4 + bgDataLength + borderLength;
        for (int i = 0; i < area.childCount(); ++i) {
            Node content = area.getChild(i);

            byte[] data = null;
            // Children of any other Node type leave data null, which then fails the count check
            // below.
            if (content instanceof Text)
                data = packText((Text) content, lx, ly, aw, ah);
            else if (content instanceof Clock) {
                data = packClock((Clock) content, lx, ly, aw, ah, contentOffset);
            } else if (content instanceof Image)
                data = packImage((Image) content, lx, ly, aw, ah);

            // contentOffset advances only for packed contents, so each clock learns its absolute
            // start inside the area.
            if (data != null && data.length > 0) {
                contents.add(data);
                contentOffset += data.length;
            }
        }

        // One failed child, such as empty text or an unreadable image, drops the whole area.
        if (contents.size() != contentCount) {
            Log.d(TAG, "packArea::pack content failed.");
            return null;
        }

        // Background and border lengths are added because their blocks are queued between the
        // table and the contents; the resulting entries equal the actual content positions.
        int contentsOffset = areaHeader.length() + borderLength + bgDataLength;
        byte[] offsetData = createOffsetData(contents, contentsOffset);

        ArrayList<byte[]> queue = new ArrayList<>();
        queue.add(areaHeader.array());
        queue.add(offsetData);

        if (background != null)
            queue.add(background);

        if (border != null)
            queue.add(border);

        queue.addAll(contents);

        return ByteUtils.assemble(queue);
    }

    // Returns null when the border is disabled or its image cannot be loaded; callers treat null
    // as no border.
    private byte[] packBorder(Border border) {
        if (!border.enable)
            return null;

        // The image is loaded lazily from resources on first use and cached in the Border object.
        if (border.image == null)
            border.loadBorder(mContext.getResources());

        Bitmap bitmap = border.image;

        if (bitmap == null) {
            Log.w(TAG, "packBorder::border image not load!");
            return null;
        }

        HDByteBuffer borderHeader = HDByteBuffer.allocate(256);
        // Byte 0 is later set to the header length and bytes 6-7 to the bitmap data length; the
        // header is 10 bytes in all.
        borderHeader.putInt8(0);
        borderHeader.putInt8(1);
        borderHeader.putInt8(border.size);
        borderHeader.putInt8(border.length);
        borderHeader.putInt8(border.effects);
        borderHeader.putInt8(border.speed);
        borderHeader.putInt16(0);
        borderHeader.putInt16(1);
        borderHeader.clip();

        borderHeader.putInt8(0, borderHeader.length());

        // An x of 0 means no left shift is applied, and a null Rect means no size is collected.
        byte[] data = redrawImage(bitmap, MIN_PIXEL, 0, null);

        borderHeader.putInt16(6, data.length);

        ArrayList<byte[]> queue = new ArrayList<>();
        queue.add(borderHeader.array());
        queue.add(data);

        return ByteUtils.assemble(queue);
    }

    // The block is a single header: byte 0 holds its own length, and the image selection and count
    // are single bytes followed by a 32-bit converted color.
    private byte[] packBackground(Background bg) {
        HDByteBuffer background = HDByteBuffer.allocate(256);
        background.putInt8(0);
        background.putInt8(1);
        background.putInt8(bg.effects);

        background.putInt8(bg.image);
        background.putInt8(bg.imageCount);
        background.putInt32(getColor(bg.imageColor));

        background.putInt8(bg.speed);

        background.clip();
        background.putInt8(0, background.length());

        return background.array();
    }

    // Builds the 22-byte bitmap content header, then one effect record and a 16-bit zero per page.
    // Callers patch byte 9 (head-tail value), byte 11 (total bitmap bytes) and byte 20.
    private HDByteBuffer packEffect(Effects effect, int pages, boolean gif) {
        HDByteBuffer result = HDByteBuffer.allocate(256);
        result.putInt16(0); // content length, fill later.
        result.putInt8(CONTENT_TYPE_TEXT); // content type, text here

        result.putInt16(pages); // bitmap pages.
        result.putInt16(effect.playCount);

        result.putInt8(0);
        result.putInt8(1);

        result.putInt16(0xFFFF);
        result.putInt32(0); // total bitmap data size, fill later
        result.putInt32(0); // bitmap data position, fill later
        result.putInt8(0);
        result.putInt16(0xFFFF);

        // Writes 22 into bytes 0-1: the length of the fixed part before the effect record.
        result.putInt16(0, result.position()); // content total length.

        // for each bitmap
        result.putInt8(effect.effect);
        // 0x01 marks immediate clearing; otherwise the fixed value 0xC9 is stored.
        result.putInt8(effect.clearImmediately ? 0x01 : 0xC9);
        // GIF pages store speed times ten and a hold time of zero; static pages store both as
        // given.
        result.putInt16(gif ? effect.speed * 10 : effect.speed);
        result.putInt8(gif ? 0 : effect.holdTime);

        for (int i = 0; i < pages; ++i)
            result.putInt16(0);

        // Bitmap data begins after the per-page zeros, so 3 pages give 22 + 5 + 6 = 33.
        result.putInt32(15, result.position()); // bitmap data starts after the header

        return result.clip();
    }

    // Renders the text into one or more bitmap pages. Returns null for empty content or when
    // rendering yields nothing, which then drops the enclosing area.
    private byte[] packText(Text text, int x, int y, int w, int h) {
        if(TextUtils.isEmpty(text.content))
            return null;

        Rect size = new Rect();
        ArrayList<byte[]> bitmaps = new ArrayList<>();

        TextLayout options = new TextLayout(text, true, false);
        options.layout(mContext, w, h);
        // The callback runs once per rendered page and converts it right away, sharing one Rect
        // across all pages.
        boolean result = TextRenderer.render(options, w, h, Color.WHITE, b -> {
            byte[] buffer;
            // Left and right scrolling text is converted column-wise with height padding; every
            // other effect uses row-wise conversion, shifted by the content x.
            if (text.effects.effect == ContinuousEffectType.MOVE_LEFT
                || text.effects.effect == ContinuousEffectType.MOVE_RIGHT) {
                buffer = redrawVImage(b, MIN_PIXEL, size);
            } else {
                buffer = redrawImage(b, MIN_PIXEL, x, size);
            }

            bitmaps.add(buffer);
        });

        if (!result || bitmaps.isEmpty())
            return null;

        HDByteBuffer content = packEffect(text.effects, bitmaps.size(), false);

        // 0xFFFF stays at byte 9 unless head-tail is enabled, in which case it takes the Rect's
        // right edge.
        if (text.effects.headtail)
            content.putInt16(9, size.right);

        content.putInt16(20, size.right);

        int dataSize = 0;
        for (byte[] img : bitmaps) dataSize += img.length;

        // Bytes 11-14 receive the summed length of all page bitmaps.
        content.putInt32(11, dataSize);

        ArrayList<byte[]> queue = new ArrayList<>();
        queue.add(content.array());
        queue.addAll(bitmaps);

        return ByteUtils.assemble(queue);
    }

    // Reads only the image bounds to get the MIME type, and returns false when decoding throws.
    private boolean isGifImage(String filename) {
        boolean isGif = false;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename, options);
            isGif = "image/gif".equals(options.outMimeType);
            Log.d(TAG, "packImage::image mime: " + options.outMimeType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isGif;
    }

    // Static images become one page; GIFs become one page per decoded frame. Returns null when no
    // page is produced, for example when the file cannot be read.
    private byte[] packImage(Image image, int x, int y, int w, int h) {
        Rect size = new Rect();
        ArrayList<byte[]> bitmaps = new ArrayList<>();

        if (!image.isGif) {
            try {
                Bitmap bitmap = BitmapUtils.loadBitmap(image.path, w, h);

                if (bitmap != null) {
                    byte[] bytes = redrawImage(bitmap, MIN_PIXEL, x, size);
                    bitmaps.add(bytes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                final GifDecoder decoder = new GifDecoder();
                // Frames are read until the decoder reports no more or returns a null frame; a
                // frame that fails to scale is skipped.
                decoder.read(new FileInputStream(image.path));

                while (decoder.hasMoreFrames()) {
                    Bitmap bitmap = decoder.nextFrame();
                    if (bitmap == null)
                        break;
                    bitmap = BitmapUtils.scaleBitmap(bitmap, w, h);
                    if (bitmap != null) {
                        byte[] bytes = redrawImage(bitmap, MIN_PIXEL, x, size);
                        bitmaps.add(bytes);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        if (bitmaps.isEmpty())
            return null;

        // The isGif flag selects the scaled speed and zero hold time inside packEffect.
        HDByteBuffer content = packEffect(image.effects, bitmaps.size(), image.isGif);

        if (image.effects.headtail)
            content.putInt16(9, size.right);

        content.putInt16(20, size.right);

        int dataSize = 0;
        for (byte[] img : bitmaps) dataSize += img.length;

        content.putInt32(11, dataSize);

        ArrayList<byte[]> queue = new ArrayList<>();
        queue.add(content.array());
        queue.addAll(bitmaps);

        return ByteUtils.assemble(queue);
    }

    // offset is the absolute start of this clock block inside its area. The glyph-table offsets
    // written below are computed from it, so they also count from the area start.
    private byte[] packClock(Clock clock, int x, int y, int w, int h, int offset) {
        ClockFontLibrary cfl = new ClockFontLibrary(mContext);
        cfl.init(clock.fontSize, clock.dateStyle, clock.weekStyle);

        // For the classic type the date and week rows are repositioned on the Clock object itself:
        // both shown puts week one font height below date, and a single row is placed at half the
        // font height.
        boolean classicClock = clock.type == 1;
        if (classicClock) {
            if (clock.showDate && clock.showWeek) {
                clock.datePositionY = 0;
                clock.weekPositionY = cfl.fontHeight;
            } else if (clock.showDate) {
                clock.datePositionY = (cfl.fontHeight / 2);
            } else if (clock.showWeek) {
                clock.weekPositionY = (cfl.fontHeight / 2);
            }
        }

        HDByteBuffer content = HDByteBuffer.allocate(256);
        content.putInt16(0); // length, fill later.
        content.putInt8(CONTENT_TYPE_CLOCK); // content type, clock here
        content.putInt8(clock.type);

        // The local UTC offset in seconds at the current moment, including any daylight saving
        // shift.
        int localZoneOffset = TimeZone.getDefault().getOffset(Calendar.getInstance().getTimeInMillis()) / 1000;
        if (clock.timeZoneOffset == localZoneOffset) {
            content.putInt16(0);
        } else {
            // The difference is split into whole hours and leftover minutes by truncating
            // division: 19800 seconds gives 5 and 30, and -12600 gives -3 and -30.
            int tzo = clock.timeZoneOffset - localZoneOffset;
            int h1 = tzo / 3600;
            content.putInt8(h1);
            int h2 = (tzo - h1 * 3600) / 60;
            content.putInt8(h2);
        }

        int timeLetter;

        // 0xFF marks a hidden date, week or time part; otherwise the chosen style is stored.
        timeLetter = clock.showDate ? clock.dateStyle : 0x0FF;
        content.putInt8(timeLetter);

        timeLetter = clock.showWeek ? clock.weekStyle : 0x0FF;
        content.putInt8(timeLetter);

        timeLetter = clock.showTime ? clock.timeStyle : 0x0FF;
        content.putInt8(timeLetter);

        content.putInt8(clock.lineCount);
        content.putInt8(clock.space);
        content.putInt8(clock.changePosition ? 1 : 0);

        // The dial center is half the shorter side, so a 64 by 32 box gives 16; non-classic clocks
        // store 0 there and for all hand fields.
        int cx = classicClock ? Math.min(w, h) / 2 : 0;

        content.putInt16(cx);
        content.putInt8(classicClock ? clock.hourWidth : 0);
        content.putInt32(classicClock ? getColor(clock.hourColor) : 0);
        content.putInt8(classicClock ? clock.minuteWidth : 0);
        content.putInt32(classicClock ? getColor(clock.minuteColor) : 0);

        content.putInt8(classicClock ? clock.secondWidth : 0);
        content.putInt32(classicClock ? getColor(clock.secondColor) : 0);

        content.putInt16(cfl.fontHeight);
        content.putInt16(cfl.numericWidth);

        content.putInt16(cfl.yearWidth);
        content.putInt32(0);
        content.putInt16(cfl.monthWidth);
        content.putInt32(0);
        content.putInt16(cfl.weekWidth);

        content.putInt16(cfl.ampmWidth);
        content.putInt32(0);

        int c = getColor(clock.timeColor);
        content.putInt32(c);

        c = getColor(clock.dateColor);
        content.putInt32(c);

        c = getColor(clock.weekColor);
        content.putInt32(c);

        // These three slots, at 0x41, 0x45 and 0x49, are filled below with the number, Chinese
        // glyph and dial bitmap offsets.
        content.putInt32(0);
        content.putInt32(0);
        content.putInt32(0);

        content.putInt16(clock.datePositionX);
        content.putInt16(clock.datePositionY);
        content.putInt16(clock.weekPositionX);
        content.putInt16(clock.weekPositionY);

        content.putInt8(clock.showAmPm ? 1 : 0);

        c = getColor(clock.ampmColor);
        content.putInt32(c);
        content.putInt16(clock.ampmPositionX);
        content.putInt16(clock.ampmPositionY);

        content.clip();
        // The clipped header length also marks where the first glyph table starts.
        content.putInt16(0, content.length()); // content total length.

        ArrayList<byte[]> queue = new ArrayList<>();
        queue.add(content.array());

        // From here offset tracks the absolute start of each table as the tables are queued in
        // order: month, week, AM/PM, number and Chinese glyph data.
        offset += content.length();

        byte[] monthData = byteListToArray(cfl.monthBytes);
        queue.add(monthData);
        content.putInt32(0x23, offset);
        offset += monthData.length;

        byte[] weekData = byteListToArray(cfl.weekBytes);
        queue.add(weekData);
        content.putInt32(0x29, offset);
        offset += weekData.length;

        byte[] ampmData = byteListToArray(cfl.ampmBytes);
        queue.add(ampmData);
        content.putInt32(0x31, offset);
        offset += ampmData.length;

        byte[] numberData = byteListToArray(cfl.numberBytes);
        queue.add(numberData);
        content.putInt32(0x41, offset);
        offset += numberData.length;

        byte[] chineseData = byteListToArray(cfl.chineseBytes);
        queue.add(chineseData);
        content.putInt32(0x45, offset);
        offset += chineseData.length;

        // Only classic clocks append a dial bitmap, drawn and scaled to the content box and
        // aligned with the content x.
        if (classicClock) {
            ClockDrawer drawer = new ClockDrawer();
            Bitmap bm = drawer.drawStaticDialBitmap(clock, w, h);
            bm = Bitmap.createScaledBitmap(bm, w, h, true);
            byte[] bitmapData = redrawImage(bm, MIN_PIXEL, x, null);
            queue.add(bitmapData);
        }

        // Points just past the glyph tables, where the dial bitmap starts; for a non-classic clock
        // it marks the end of the block.
        content.putInt32(0x49, offset);

        return ByteUtils.assemble(queue);
    }

    // Builds a table of 32-bit positions, one per block. Each entry counts offset bytes, plus the
    // table itself, plus all earlier blocks: offset 10 with blocks of 5 and 7 bytes gives 18 and
    // 23.
    private byte[] createOffsetData(List<byte[]> contents, int offset) {
        HDByteBuffer data = HDByteBuffer.allocate(contents.size() * 4);
        int position = offset + data.length();
        for (int i = 0; i < contents.size(); ++i) {
            data.putInt32(position);
            position += contents.get(i).length;
        }

        return data.array();
    }

    // Pads the width so that x's position within a 32-pixel column group is kept, then converts
    // the bitmap row-wise with the current levels, passing size to the converter.
    private byte[] redrawImage(Bitmap bitmap, int m, int x, Rect size) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // With x 40 and m 32, the 8-pixel remainder is added: a 100-pixel image becomes 108, then
        // 128, and is drawn 8 pixels from the left edge.
        if (x % m != 0)
            w += x % m;

        if (w % m != 0)
            w += m - w % m;

        // A new ARGB canvas is made only when padding changed the width; otherwise the original
        // bitmap is converted as is.
        if (w != bitmap.getWidth()) {
            Bitmap dest = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(dest);
            c.drawBitmap(bitmap, x % m, 0, null);
            bitmap = dest;
        }

        return BitmapUtils.getBitmapDataH(bitmap, mColorLevel, mGrayLevel, size);
    }

    // Pads only the height up to a multiple of m, for example 20 to 32, drawing the image at the
    // top. It then converts column-wise.
    private byte[] redrawVImage(Bitmap bitmap, int m, Rect size) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        if (h % m != 0)
            h += m - h % m;

        if (h != bitmap.getHeight()) {
            Bitmap dest = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(dest);
            c.drawBitmap(bitmap, 0, 0, null);
            bitmap = dest;
        }

        return BitmapUtils.getBitmapDataV(bitmap, mColorLevel, mGrayLevel, size);
    }

    // Quantizes each channel to grayLevel bits and packs them red-lowest; a gray level outside 1-8
    // or an unknown color level yields 0.
    private int getColor(int color) {
        int dstColor = 0;
        int grayLevel = mGrayLevel;
        int colorLevel = mColorLevel;

        if (grayLevel < 1 || grayLevel > 8) {
            Log.d(TAG, "getColor::illegal gray level!");
            return dstColor;
        }

        // k is the size of each quantization step: gray level 4 gives 16, so a red of 200 becomes
        // 12.
        int k = 256 / (1 << grayLevel);

        int red = Color.red(color) / k;
        int green = Color.green(color) / k;
        int blue = Color.blue(color) / k;

        // Level 0 keeps red only. Level 1 adds green above it. Level 2 adds blue above green, so
        // at gray level 4 the color (200, 100, 50) packs to 3<<8 | 6<<4 | 12 = 876.
        switch (colorLevel) {
            case 0:
                dstColor = red;
                break;
            case 1:
                dstColor |= green << grayLevel;
                dstColor |= red;
                break;
            case 2:
                dstColor |= blue << (grayLevel * 2);
                dstColor |= green << grayLevel;
                dstColor |= red;
                break;
            default:
                break;
        }

        return dstColor;
    }

    // Unboxes the glyph bytes collected by ClockFontLibrary into a primitive array of the same
    // length, so an empty list gives an empty array.
    private byte[] byteListToArray(List<Byte> list) {
        byte[] buffer = new byte[list.size()];
        for (int i = 0; i < buffer.length; ++i) {
            buffer[i] = list.get(i);
        }

        return buffer;
    }
}
