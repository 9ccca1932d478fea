/*
 * export drives the work. It resets the per-run state, picks the background colour from the card
 * model and empties the target folder. It then walks programs, areas and materials, dispatching
 * each material by type to a writer. Every writer emits XML and registers each file it produces
 * through writeFile, which also fills fileMap. The fields exportMode, rootDir and backgroundColor
 * are shared by all writers and by the inner Glyphs class, so setExportMode must be called before
 * export. Writers that run out of memory set errorCode and rethrow so that export can return null
 * and still report the cause.
 */
package cn.fenvinor.huiduapp.fullcolor.exporter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Xml;

import com.fenvinor.applibs.common.file.Md5Utils;
import com.fenvinor.applibs.common.util.TypefaceManager;
import com.galtedex.fullcolorprogram.constant.AlignMode;
import com.galtedex.fullcolorprogram.constant.TextScrollEffect;
import com.galtedex.fullcolorprogram.model.AnimationText;
import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.BorderNode;
import com.galtedex.fullcolorprogram.model.Clock;
import com.galtedex.fullcolorprogram.model.EffectNode;
import com.galtedex.fullcolorprogram.model.Humidity;
import com.galtedex.fullcolorprogram.model.Image;
import com.galtedex.fullcolorprogram.model.Node;
import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Screen;
import com.galtedex.fullcolorprogram.model.Temperature;
import com.galtedex.fullcolorprogram.model.Text;
import com.galtedex.fullcolorprogram.model.Time;
import com.galtedex.fullcolorprogram.model.Video;
import com.galtedex.fullcolorprogram.text.ClockFormats;
import com.galtedex.fullcolorprogram.text.TextRenderer;
import com.galtedex.fullcolorprogram.text.UriUtils;
import com.galtedex.fullcolorprogram.util.PictureUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * Turns a full-colour screen into what the card receives: config.xml (root config.boo, one
 * channel per program, areas with their materials) plus the files it names (fitted pictures,
 * videos, text pages and the glyph pictures of clocks, sensors and timers). Effects go as the
 * card's codes (getValue()), speeds as ordinals, hold times in tenths of a second.
 * <p>
 * Export mode (USB) puts every file beside config.xml and names it bare; send mode puts them in
 * sub folders and names them by absolute path. getFileMap maps each file's md5 to that name.
 */
public class ProgramExporter {
    /**
     * Codes getErrorCode can report after export returns null; 0 means no code was set, as for a
     * null argument or an IOException.
     */
    public static final int ERROR_TEXT_TOO_LARGE = 3;
    public static final int ERROR_PICTURE_TOO_LARGE = 4;
    public static final int ERROR_EMPTY_PROGRAM = 5;
    /** Background of C and D series cards, which show transparent pixels wrongly. */
    private static final int COLOR_FOR_CD = 0xFF010301;

    private final Context context;
    /**
     * False by default, which means send mode; it is read during export by folder, writeFile and
     * writeVideo.
     */
    private boolean exportMode;
    private int errorCode;
    /**
     * ARGB fill for pictures, text pages and glyphs; 0 is fully transparent, and it is reset at
     * each export.
     */
    private int backgroundColor;
    private File rootDir;
    /**
     * Keyed by md5, so two files with identical content collapse into one entry; the later name
     * wins.
     */
    private final HashMap<String, String> fileMap = new HashMap<>();

    public ProgramExporter(Context context) {
        this.context = context;
    }

    public void setExportMode(boolean exportMode) {
        this.exportMode = exportMode;
    }

    /**
     * Returns the live map, which the next export clears.
     */
    public HashMap<String, String> getFileMap() {
        return fileMap;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Writes config.xml and its files into dir, which is emptied first. Returns config.xml, or
     * null with getErrorCode set when nothing could be exported.
     */
    public File export(Screen screen, File dir, String cardModel) {
        // Reset first so that a code or a file entry of a previous run never leaks into this one.
        errorCode = 0;
        fileMap.clear();
        // Returns without setting an error code, so getErrorCode stays 0.
        if (screen == null || dir == null) {
            return null;
        }
        // The match is case-sensitive on the first letter: "C16" or "D10" get COLOR_FOR_CD, while
        // "c16", "A3" or null get transparent 0.
        boolean cd = cardModel != null && (cardModel.startsWith("C") || cardModel.startsWith("D"));
        backgroundColor = cd ? COLOR_FOR_CD : 0;
        rootDir = dir;
        // Emptying an existing folder keeps files of an earlier export from lying beside the new
        // config.xml.
        if (dir.exists()) {
            ClockFormats.deleteDirectoryContents(dir);
        } else {
            // The result is not checked; if the folder is missing, opening config.xml below throws
            // IOException and export returns null.
            dir.mkdirs();
        }
        File configFile = new File(dir, "config.xml");
        int materials = 0;
        // try-with-resources closes config.xml even when an OutOfMemoryError passes through.
        try (OutputStream os = new FileOutputStream(configFile)) {
            XmlSerializer xml = Xml.newSerializer();
            xml.setOutput(os, "utf-8");
            xml.startDocument("utf-8", true);
            xml.startTag(null, "config.boo");
            xml.startTag(null, "content");
            // Clears the card's programs before the new ones are added.
            xml.startTag(null, "channel");
            xml.attribute(null, "setSize", "0");
            xml.endTag(null, "channel");
            for (int i = 0; i < screen.getChildCount(); i++) {
                // Every child of the screen must be a Program; the cast is unchecked.
                materials += writeProgram(xml, (Program) screen.getChildAt(i));
            }
            xml.endTag(null, "content");
            xml.endTag(null, "config.boo");
            xml.endDocument();
        } catch (OutOfMemoryError e) {
            // Keeps ERROR_TEXT_TOO_LARGE when renderText set it before rethrowing; any other OOM
            // is reported as a picture that is too large.
            errorCode = errorCode != 0 ? errorCode : ERROR_PICTURE_TOO_LARGE;
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Counts only materials whose writer returned true, so a screen whose pictures are missing
        // or whose texts are empty also ends here, although config.xml exists on disk.
        if (materials == 0) {
            errorCode = ERROR_EMPTY_PROGRAM;
            return null;
        }
        return configFile;
    }

    private int writeProgram(XmlSerializer xml, Program program) throws IOException {
        // A program without areas writes no channel tag and adds nothing to the count.
        if (program.getChildCount() == 0) {
            return 0;
        }
        int materials = 0;
        xml.startTag(null, "channel");
        // A program without an id is sent with an empty guid.
        xml.attribute(null, "guid", program.getId() != null ? program.getId() : "");
        xml.attribute(null, "action", "add");
        writeFrame(xml, program);
        // The program border applies only while it is enabled; 0 leaves the areas where they are.
        int border = program.isBorderEnable() ? program.getBorderSize() : 0;
        for (int i = 0; i < program.getChildCount(); i++) {
            Area area = (Area) program.getChildAt(i);
            xml.startTag(null, "area");
            xml.attribute(null, "action", "add");
            // The area's position in the program becomes its index, so the model's order is the
            // order on the card.
            xml.attribute(null, "index", String.valueOf(i));
            writeFrame(xml, area);
            // r is the horizontal fit {x, width} and c the vertical fit {y, height}, each against
            // the program size along that axis.
            int[] r = fitIntoBorder(area.getX(), area.getWidth(), program.getWidth(), border);
            int[] c = fitIntoBorder(area.getY(), area.getHeight(), program.getHeight(), border);
            xml.startTag(null, "rectangle");
            xml.attribute(null, "width", String.valueOf(r[1]));
            xml.attribute(null, "height", String.valueOf(c[1]));
            xml.attribute(null, "x", String.valueOf(r[0]));
            xml.attribute(null, "y", String.valueOf(c[0]));
            xml.endTag(null, "rectangle");
            xml.startTag(null, "render");
            // Areas are always written fully opaque.
            xml.attribute(null, "alpha", "255");
            xml.endTag(null, "render");
            xml.startTag(null, "materials");
            for (int j = 0; j < area.getChildCount(); j++) {
                // Unknown or skipped materials are left out of the XML and out of the count.
                if (writeMaterial(xml, area, area.getChildAt(j))) {
                    materials++;
                }
            }
            xml.endTag(null, "materials");
            xml.endTag(null, "area");
        }
        xml.endTag(null, "channel");
        return materials;
    }

    /**
     * Moves and shrinks an area so it stays inside the program border along one axis; returns
     * {position, length}. Example: border 2, screen 64, area at 0 of 64 gives {2, 60}.
     */
    static int[] fitIntoBorder(int pos, int length, int screenLength, int border) {
        // A border of 0 or less returns the area unchanged.
        if (border > 0) {
            // Too long to fit: the area is pinned to the border and shrunk, for example border 2,
            // screen 64, length 62 gives {2, 60}.
            if (length > screenLength - border * 2) {
                pos = border;
                length = screenLength - border * 2;
            } else if (pos < border) {
                pos = border;
            }
            // Runs past the far border: the area is moved back, for example pos 50, length 20,
            // screen 64, border 2 gives 70 > 62, so pos becomes 42.
            if (pos + length > screenLength - border) {
                pos = screenLength - border - length;
            }
        }
        return new int[]{pos, length};
    }

    private void writeFrame(XmlSerializer xml, BorderNode node) throws IOException {
        // A disabled border writes no frame tag at all.
        if (node.isBorderEnable()) {
            xml.startTag(null, "frame");
            xml.attribute(null, "speed", String.valueOf(node.getBorderSpeed()));
            xml.attribute(null, "effect", node.getBorderEffect().getKey());
            // The attribute name comes from the border type's key, and its value is the border
            // value, or empty when that is null.
            xml.attribute(null, node.getBorderType().getKey(), node.getBorderValue() != null ? node.getBorderValue() : "");
            xml.endTag(null, "frame");
        }
    }

    private boolean writeMaterial(XmlSerializer xml, Area area, Node node) throws IOException {
        // Materials get the area minus its own border on both sides, for example a 64x32 area with
        // border 2 gives 60x28.
        int border = area.isBorderEnable() ? area.getBorderSize() : 0;
        int width = area.getWidth() - border * 2;
        int height = area.getHeight() - border * 2;
        if (node instanceof Image) {
            return writeImage(xml, (Image) node, width, height);
        } else if (node instanceof Video) {
            return writeVideo(xml, (Video) node);
        } else if (node instanceof Text) {
            return writeText(xml, (Text) node, width, height);
        } else if (node instanceof Clock) {
            return writeClock(xml, (Clock) node);
        } else if (node instanceof Temperature) {
            return writeTemperature(xml, (Temperature) node);
        } else if (node instanceof Humidity) {
            return writeHumidity(xml, (Humidity) node);
        } else if (node instanceof Time) {
            return writeTimer(xml, (Time) node);
        } else if (node instanceof AnimationText) {
            return writeAnimationText(xml, (AnimationText) node, width, height);
        }
        // Any other node type is ignored and not counted.
        return false;
    }

    private void writeEffect(XmlSerializer xml, EffectNode node, int in, int out) throws IOException {
        xml.startTag(null, "effect");
        // For example, a hold time of 3 is written as "30".
        xml.attribute(null, "holdTime", Integer.toString(node.getHoldTime() * 10));
        xml.attribute(null, "in", Integer.toString(in));
        xml.attribute(null, "out", Integer.toString(out));
        // Speeds are enum ordinals, so reordering the speed enum changes the codes the card
        // receives.
        xml.attribute(null, "outSpeed", Integer.toString(node.getOutSpeed().ordinal()));
        xml.attribute(null, "inSpeed", Integer.toString(node.getInSpeed().ordinal()));
        xml.endTag(null, "effect");
    }

    /** The picture fitted (or stretched) to the area inside its border, as one PNG. */
    private boolean writeImage(XmlSerializer xml, Image image, int width, int height) throws IOException {
        String path = localPath(image.getFilePath());
        // A missing file or an area without room inside its border skips the picture without an
        // error code.
        if (path == null || !new File(path).exists() || width <= 0 || height <= 0) {
            return false;
        }
        Bitmap picture;
        try {
            picture = fitPicture(path, width, height, image.isKeepAspectRadio());
        } catch (OutOfMemoryError e) {
            // Sets the cause and rethrows; export's catch keeps this code and returns null.
            errorCode = ERROR_PICTURE_TOO_LARGE;
            throw e;
        }
        // A file that BitmapFactory cannot decode is skipped like a missing one.
        if (picture == null) {
            return false;
        }
        xml.startTag(null, "image");
        xml.attribute(null, "action", "add");
        writeEffect(xml, image, image.getInEffectType().getValue(), image.getOutEffectType().getValue());
        // saveBitmap writes into "images", or into rootDir in export mode, and writeFile records
        // the saved file's md5 and name.
        writeFile(xml, PictureUtils.saveBitmap(picture, folder("images")), null);
        // Only the saved file is needed after this, so the pixels are freed at once.
        picture.recycle();
        xml.endTag(null, "image");
        return true;
    }

    private Bitmap fitPicture(String path, int width, int height, boolean keepAspect) throws IOException {
        Bitmap source;
        try (InputStream in = new FileInputStream(path)) {
            // Decodes at full size, so a very large source is where OutOfMemoryError can arise.
            source = BitmapFactory.decodeStream(in);
        }
        if (source == null) {
            return null;
        }
        // The canvas always has the exact area size; any letterbox margin shows backgroundColor.
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        out.eraseColor(backgroundColor);
        float w = width, h = height;
        if (keepAspect) {
            // For example, 100x100 into 64x32 gives scale min(0.64, 0.32) = 0.32, so 32x32 is
            // drawn at x 16 to 48.
            float scale = Math.min(width * 1f / source.getWidth(), height * 1f / source.getHeight());
            w = source.getWidth() * scale;
            h = source.getHeight() * scale;
        }
        // Centred target; without keepAspect it covers the whole bitmap, which stretches the
        // picture.
        android.graphics.RectF target = new android.graphics.RectF((width - w) / 2, (height - h) / 2,
                (width + w) / 2, (height + h) / 2);
        // Bitmap filtering smooths the scaled picture.
        new Canvas(out).drawBitmap(source, null, target, new Paint(Paint.FILTER_BITMAP_FLAG));
        source.recycle();
        return out;
    }

    /** The video file itself; copied beside config.xml as md5.ext in export mode. */
    private boolean writeVideo(XmlSerializer xml, Video video) throws IOException {
        String path = localPath(video.getFilePath());
        if (path == null || !new File(path).exists()) {
            return false;
        }
        File file = new File(path);
        // In send mode the original file is referenced in place by its absolute path.
        if (exportMode) {
            String name = file.getName();
            // The copy is named by content md5 plus the last extension, for example "a.b.mp4"
            // becomes md5 plus ".mp4"; a name without a dot gets no extension.
            File copy = new File(rootDir, Md5Utils.computeFileMd5(file) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ""));
            copyFile(file, copy);
            file = copy;
        }
        xml.startTag(null, "video");
        xml.attribute(null, "action", "add");
        xml.startTag(null, "playParams");
        // The card plays the video once each time it comes up.
        xml.attribute(null, "playTimes", "1");
        xml.endTag(null, "playParams");
        writeFile(xml, file, null);
        xml.endTag(null, "video");
        return true;
    }

    /**
     * Text as pictures: one page per area screenful, or for single-line text one strip that the
     * card moves continuously.
     */
    private boolean writeText(XmlSerializer xml, Text text, int width, int height) throws IOException {
        Spannable spannable = text.getSpannable();
        // Empty text and areas with no room are skipped.
        if (spannable == null || spannable.length() == 0 || width <= 0 || height <= 0) {
            return false;
        }
        List<Bitmap> pages = renderText(spannable, text.getFontFamily(), width, height,
                text.getVerticalAlignStyle(), text.getLineCount(), text.isSingleLine(), text.isHeadTail(),
                text.getTextEffectType());
        // Single-line text uses its scroll effect for both in and out; multi-line text uses its
        // separate in and out effects.
        int in = text.isSingleLine() ? text.getTextEffectType().getValue() : text.getInEffectType().getValue();
        int out = text.isSingleLine() ? text.getTextEffectType().getValue() : text.getOutEffectType().getValue();
        xml.startTag(null, "text");
        xml.attribute(null, "action", "add");
        writeEffect(xml, text, in, out);
        // Writes pageCount and then one file tag per rendered page, in page order.
        writePages(xml, pages);
        xml.startTag(null, "singleMode");
        xml.text(text.isSingleLine() ? "1" : "0");
        xml.endTag(null, "singleMode");
        if (text.isSingleLine()) {
            xml.startTag(null, "continuousMove");
            xml.attribute(null, "headCloseToTail", text.isHeadTail() ? "1" : "0");
            xml.attribute(null, "speed", Integer.toString(text.getEffectSpeed().ordinal()));
            xml.attribute(null, "playType", text.getPlayType().getKey());
            // Only COUNT and TIME add a limit attribute; other play types send playType alone.
            switch (text.getPlayType()) {
                case COUNT:
                    xml.attribute(null, "byCount", Integer.toString(text.getByCount()));
                    break;
                case TIME:
                    xml.attribute(null, "byTime", Integer.toString(text.getByTime()));
                    break;
                default:
                    break;
            }
            xml.endTag(null, "continuousMove");
        }
        xml.endTag(null, "text");
        return true;
    }

    private List<Bitmap> renderText(CharSequence content, String fontFamily, int width, int height, AlignMode align,
                                    int lineCount, boolean singleLine, boolean headTail, TextScrollEffect scroll) {
        final List<Bitmap> pages = new ArrayList<>();
        // A fresh renderer per call, painted on the same background as the pictures.
        TextRenderer renderer = new TextRenderer();
        renderer.setBackgroundColor(backgroundColor);
        Typeface face = TypefaceManager.getInstance(context).getTypeface(fontFamily);
        // Pages are collected in the order the renderer produces them, which becomes their order
        // in the XML.
        TextRenderer.BitmapCallback collect = new TextRenderer.BitmapCallback() {
            @Override
            public void onRendered(Bitmap bitmap) {
                pages.add(bitmap);
            }
        };
        try {
            // Single-line text is rendered as a strip with its transition; otherwise it is broken
            // into pages of lines.
            if (singleLine) {
                renderer.renderWithTransition(content, face, width, height, align.getValue(), lineCount, headTail, scroll, collect);
            } else {
                renderer.renderLines(content, face, width, height, align.getValue(), lineCount, collect);
            }
        } catch (OutOfMemoryError e) {
            // ERROR_TEXT_TOO_LARGE survives the rethrow because export only sets its own code when
            // errorCode is still 0.
            errorCode = ERROR_TEXT_TOO_LARGE;
            throw e;
        }
        return pages;
    }

    private void writePages(XmlSerializer xml, List<Bitmap> pages) throws IOException {
        xml.startTag(null, "pageCount");
        // pageCount always equals the number of file tags that follow.
        xml.text(Integer.toString(pages.size()));
        xml.endTag(null, "pageCount");
        File dir = folder("text");
        for (Bitmap page : pages) {
            writeFile(xml, PictureUtils.saveBitmap(page, dir), null);
            // Each page is freed once saved, so the list holds recycled bitmaps after this call.
            page.recycle();
        }
    }

    private boolean writeClock(XmlSerializer xml, Clock clock) throws IOException {
        xml.startTag(null, "clock");
        xml.attribute(null, "action", "add");
        xml.startTag(null, "clockCom");
        // The clock type is sent as its enum ordinal.
        xml.attribute(null, "clockType", Integer.toString(clock.getClockType().ordinal()));
        xml.attribute(null, "timeZone", clock.gettimeZone() != null ? clock.gettimeZone() : "");
        xml.attribute(null, "timeAdjust", Integer.toString(clock.getTimeAdjust()));
        xml.endTag(null, "clockCom");
        // -1 omits the type attribute, because display writes it only for type >= 0.
        display(xml, "fixedText", clock.isFixedTextVisible(), -1);
        display(xml, "date", clock.isDateVisible(), clock.getDateFormat());
        display(xml, "time", clock.isTimeVisible(), clock.getTimeFormat());
        display(xml, "week", clock.isWeekVisible(), clock.getWeekFormat());
        display(xml, "lunar", clock.isLunarVisible(), -1);
        xml.startTag(null, "clockTextsSyle");
        xml.attribute(null, "space", Integer.toString(clock.getSpace()));
        // "0" puts the week first, "1" swaps it behind.
        xml.attribute(null, "swapArea", clock.isWeekFront() ? "0" : "1");
        xml.endTag(null, "clockTextsSyle");
        if (clock.getClockType() == Clock.ClockType.DIGITAL_CLOCK) {
            xml.startTag(null, "digital");
            // "0" means single line and 24-hour; "1" means multi-line and 12-hour.
            xml.attribute(null, "displayMode", clock.isShowSingleLine() ? "0" : "1");
            xml.attribute(null, "timeMode", clock.isTime24() ? "0" : "1");
            xml.endTag(null, "digital");
        } else {
            xml.startTag(null, "analog");
            xml.attribute(null, "hourHandColor", ClockFormats.colorToHex(clock.getHourHandColor()));
            xml.attribute(null, "minuteHandColor", ClockFormats.colorToHex(clock.getMinuteHandColor()));
            xml.attribute(null, "secondHandColor", ClockFormats.colorToHex(clock.getSecondHandColor()));
            xml.attribute(null, "hourScaleType", Integer.toString(clock.getHourScaleType()));
            xml.attribute(null, "hourScaleFontName", clock.getHourScaleFName() != null ? clock.getHourScaleFName() : "");
            xml.attribute(null, "hourScaleFontSize", Integer.toString(clock.getHourScaleFontSize()));
            xml.attribute(null, "hourScaleColor", ClockFormats.colorToHex(clock.getHourScaleColor()));
            xml.attribute(null, "minuteScaleType", Integer.toString(clock.getMinuteScaleType()));
            xml.attribute(null, "minuteScaleColor", ClockFormats.colorToHex(clock.getMinuteScaleColor()));
            xml.endTag(null, "analog");
        }
        // A font size of 0 or less falls back to 16 (see Glyphs.size).
        Glyphs glyphs = new Glyphs(clock.getFontSize());
        glyphs.color(clock.getWeekColor());
        // Keys run Monday (1) to Sunday (7); the arrays start at Sunday.
        for (int i = 1; i <= 7; i++) {
            // i % 7 maps key 7 (Sunday) to index 0 and key 1 (Monday) to index 1.
            glyphs.add("_chWeek_" + i, ClockFormats.weekDaysChinese[i % 7]);
            glyphs.add("_enWeek_" + i, ClockFormats.weekDaysEnglish[i % 7]);
            glyphs.add("_enWeekSim_" + i, ClockFormats.weekDaysShort[i % 7]);
        }
        glyphs.color(clock.getDateColor());
        for (int i = 1; i <= 12; i++) {
            // Month key 1 reads index 0, and key 12 reads index 11.
            glyphs.add("_dateEnMonth_" + i, ClockFormats.monthNamesShort[i - 1]);
        }
        glyphs.add("_dateChar", ", /");
        glyphs.add("_dateNumber", "0123456789");
        glyphs.add("_dateCh", "年月日");
        glyphs.color(clock.getTimeColor());
        glyphs.add("_timeCh", "时分秒");
        glyphs.add("_timeChar", ":");
        glyphs.add("_timeNumber", "0123456789");
        glyphs.add("_timeAM", "AM");
        glyphs.add("_timePM", "PM");
        glyphs.color(clock.getLunarColor());
        glyphs.add("_lunar", "一二三四五六七八九十农历年月日初正");
        glyphs.color(clock.getFixedTextColor());
        // A null or empty fixed text adds no glyph and so no file.
        glyphs.add("_toptext", clock.getFixedText());
        glyphs.color(clock.getHourScaleColor());
        glyphs.add("_hourhandNumber", "0123456789");
        // The list stored on the clock is the same list whose file tags were just written.
        clock.setFileList(glyphs.write(xml));
        xml.endTag(null, "clock");
        return true;
    }

    private static void display(XmlSerializer xml, String tag, boolean visible, int type) throws IOException {
        xml.startTag(null, tag);
        xml.attribute(null, "display", visible ? "1" : "0");
        if (type >= 0) {
            xml.attribute(null, "type", Integer.toString(type));
        }
        xml.endTag(null, tag);
    }

    /** Temperature: the sensor value drawn by the card from the glyphs of its fixed text, digits and unit. */
    private boolean writeTemperature(XmlSerializer xml, Temperature t) throws IOException {
        xml.startTag(null, "temperature");
        xml.attribute(null, "action", "add");
        // Writes sensorCom and then the fixedText display flag for this temperature.
        sensor(xml, t.getTempUnit(), t.getAdjust(), t.getSpace(), t.isSwapArea(), t.isMultiLine(), t.isShowFixedText());
        Glyphs glyphs = new Glyphs(t.getTopTextFontSize());
        glyphs.color(t.getTopTextColor());
        glyphs.add("_toptext", t.getTopText());
        // Size and colour changes affect only glyphs added after them; the top text keeps its own
        // size.
        glyphs.size(t.getTempFontSize());
        glyphs.color(t.getTempColor());
        glyphs.add("_number", "0123456789-");
        // Unit 0 draws Celsius; any other value draws Fahrenheit.
        glyphs.add("_unit", t.getTempUnit() == 0 ? "℃" : "℉");
        t.setFileList(glyphs.write(xml));
        xml.endTag(null, "temperature");
        return true;
    }

    private boolean writeHumidity(XmlSerializer xml, Humidity h) throws IOException {
        xml.startTag(null, "humidity");
        xml.attribute(null, "action", "add");
        // -1 leaves the unit attribute out, since humidity has no unit choice.
        sensor(xml, -1, h.getAdjust(), h.getSpace(), h.isSwapArea(), h.isMultiLine(), h.isShowFixedText());
        Glyphs glyphs = new Glyphs(h.getTopTextFontSize());
        glyphs.color(h.getTopTextColor());
        glyphs.add("_toptext", h.getTopText());
        glyphs.size(h.getHumidFontSize());
        glyphs.color(h.getHumidColor());
        glyphs.add("_number", "0123456789");
        glyphs.add("_unit", "%RH");
        h.setFileList(glyphs.write(xml));
        xml.endTag(null, "humidity");
        return true;
    }

    private static void sensor(XmlSerializer xml, int unit, int adjust, int space, boolean swap, boolean multiLine,
                               boolean fixedText) throws IOException {
        xml.startTag(null, "sensorCom");
        // Only non-negative units are written.
        if (unit >= 0) {
            xml.attribute(null, "unit", Integer.toString(unit));
        }
        xml.attribute(null, "adjust", Integer.toString(adjust));
        xml.attribute(null, "space", Integer.toString(space));
        xml.attribute(null, "swapArea", swap ? "1" : "0");
        xml.attribute(null, "multiLine", multiLine ? "1" : "0");
        xml.endTag(null, "sensorCom");
        display(xml, "fixedText", fixedText, -1);
    }

    /** Countdown or timer towards the target moment, with the glyphs of its text, digits and units. */
    private boolean writeTimer(XmlSerializer xml, Time time) throws IOException {
        xml.startTag(null, "timer");
        xml.attribute(null, "action", "add");
        xml.startTag(null, "timerCom");
        xml.attribute(null, "timeMode", Integer.toString(time.getTimeMode()));
        xml.attribute(null, "displayStyle", Integer.toString(time.getDisplayStyle()));
        // The target moment is sent as the raw long the model holds.
        xml.attribute(null, "targetTimeStamp", Long.toString(time.getTargetTimeStamp()));
        xml.attribute(null, "timeZone", time.getTimeZone() != null ? time.getTimeZone() : "");
        xml.attribute(null, "space", Integer.toString(time.getSpace()));
        xml.attribute(null, "multiLine", time.isMultiLine() ? "1" : "0");
        xml.attribute(null, "showDay", time.isShowDay() ? "1" : "0");
        xml.attribute(null, "showHour", time.isShowHour() ? "1" : "0");
        xml.attribute(null, "showMinute", time.isShowMinute() ? "1" : "0");
        xml.attribute(null, "showSecond", time.isShowSecond() ? "1" : "0");
        xml.endTag(null, "timerCom");
        display(xml, "fixedText", time.isShowFixedText(), -1);
        Glyphs glyphs = new Glyphs(time.getTopTextFontSize());
        glyphs.color(time.getTopTextColor());
        glyphs.add("_toptext", time.getTopText());
        glyphs.size(time.getTimeFontSize());
        glyphs.color(time.getTimeColor());
        glyphs.add("_number", "0123456789");
        glyphs.size(time.getTimeUnitFontSize());
        glyphs.color(time.getTimeUnitColor());
        // Unit labels come from resources, so they follow the context's locale.
        int[] units = {com.galtedex.fullcolorprogram.R.string.days, com.galtedex.fullcolorprogram.R.string.hours,
                com.galtedex.fullcolorprogram.R.string.minutes, com.galtedex.fullcolorprogram.R.string.seconds};
        String[] keys = {"_unitDay", "_unitHour", "_unitMinute", "_unitSecond"};
        // units and keys are paired by index and must keep the same order and length.
        for (int i = 0; i < units.length; i++) {
            glyphs.add(keys[i], context.getString(units[i]));
        }
        time.setFileList(glyphs.write(xml));
        xml.endTag(null, "timer");
        return true;
    }

    /**
     * Animated text goes to the card as single-line text in its size and colour, moving left
     * continuously.
     */
    private boolean writeAnimationText(XmlSerializer xml, AnimationText text, int width, int height) throws IOException {
        String content = text.getContent();
        if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
            return false;
        }
        SpannableString spannable = new SpannableString(content);
        // Colour and size spans cover the whole content, so every character renders alike.
        spannable.setSpan(new ForegroundColorSpan(text.getTextColor()), 0, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(text.getFontSize()), 0, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Always centred, with lineCount -1, no head-to-tail joining and left scrolling, whatever
        // the material's other settings.
        List<Bitmap> pages = renderText(spannable, text.getFontName(), width, height, AlignMode.ALIGN_CENTER, -1,
                true, false, TextScrollEffect.TRANSLATION_LEFT_TEXT_HEDA_TAIL);
        int code = TextScrollEffect.TRANSLATION_LEFT_TEXT_HEDA_TAIL.getValue();
        xml.startTag(null, "text");
        xml.attribute(null, "action", "add");
        xml.startTag(null, "effect");
        xml.attribute(null, "holdTime", Integer.toString(text.getHoldTime() * 10));
        xml.attribute(null, "in", Integer.toString(code));
        xml.attribute(null, "out", Integer.toString(code));
        // The one effect speed is used for in, out and the continuous move.
        xml.attribute(null, "outSpeed", Integer.toString(text.getEffectSpeed().ordinal()));
        xml.attribute(null, "inSpeed", Integer.toString(text.getEffectSpeed().ordinal()));
        xml.endTag(null, "effect");
        writePages(xml, pages);
        xml.startTag(null, "singleMode");
        xml.text("1");
        xml.endTag(null, "singleMode");
        xml.startTag(null, "continuousMove");
        xml.attribute(null, "headCloseToTail", "0");
        xml.attribute(null, "speed", Integer.toString(text.getEffectSpeed().ordinal()));
        xml.endTag(null, "continuousMove");
        xml.endTag(null, "text");
        return true;
    }

    /** The glyph pictures of one material, each under its key, in the colour and size set last. */
    private class Glyphs {
        /**
         * Anti-aliased text edges.
         */
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final List<com.fenvinor.applibs.entity.model.HDFileInfo> files = new ArrayList<>();
        /**
         * Created with the Glyphs object, so the folder exists even if nothing is added.
         */
        private final File dir = folder("glyphs");

        Glyphs(int textSize) {
            size(textSize);
        }

        void size(int textSize) {
            // For example, 0 or -5 becomes 16.
            paint.setTextSize(textSize > 0 ? textSize : 16);
        }

        void color(int color) {
            paint.setColor(color);
        }

        void add(String key, String text) {
            // A null or empty text produces no file and no key.
            if (text != null && text.length() > 0) {
                // Each glyph is rendered at once with the current paint, which is why the color
                // and size calls must come before their add calls.
                files.add(new com.fenvinor.applibs.entity.model.HDFileInfo(
                        PictureUtils.generateFile(text, paint, dir, backgroundColor), key));
            }
        }

        /**
         * Writes the file tags in the order of the add calls, each with its key.
         */
        List<com.fenvinor.applibs.entity.model.HDFileInfo> write(XmlSerializer xml) throws IOException {
            for (com.fenvinor.applibs.entity.model.HDFileInfo info : files) {
                writeFile(xml, new File(info.path), info.key);
            }
            return files;
        }
    }

    private void writeFile(XmlSerializer xml, File file, String key) throws IOException {
        // Computed from the file's content, so identical pictures share one md5.
        String md5 = Md5Utils.computeFileMd5(file);
        // In export mode files sit beside config.xml and are named bare; in send mode the absolute
        // path lets the caller find them.
        String name = exportMode ? file.getName() : file.getAbsolutePath();
        xml.startTag(null, "file");
        xml.attribute(null, "size", Long.toString(file.length()));
        xml.attribute(null, "path", name);
        xml.attribute(null, "md5", md5);
        if (key != null) {
            xml.attribute(null, "key", key);
        }
        xml.endTag(null, "file");
        // The same md5 replaces an earlier name, leaving one entry per distinct content.
        fileMap.put(md5, name);
    }

    /** Sub folder of the send folder, or the export folder itself. */
    private File folder(String name) {
        // In export mode every file goes straight into rootDir; mkdirs does nothing when the
        // folder exists.
        File dir = exportMode ? rootDir : new File(rootDir, name);
        dir.mkdirs();
        return dir;
    }

    private String localPath(String filePath) {
        // UriUtils resolves the stored URI string to a file path; callers skip a material when the
        // result is null.
        return filePath == null ? null : UriUtils.getPath(Uri.parse(filePath), context);
    }

    private static void copyFile(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            // The loop stops when read returns -1 at end of stream, copying 8 KB at a time.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}
