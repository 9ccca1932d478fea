/*
 * Builds a full-colour screen model in code and checks it along three paths. ScreenSerializer
 * saves and loads the project XML; ProgramExporter writes the card configuration together with the
 * files it references; FcProgramSaveHelper and FcSendXmlHelper handle the same file through the
 * xml.project Screen tree. Before each test, setUp writes a 40x20 red PNG and an eight-byte file
 * into a TemporaryFolder, and buildScreen points its image and video areas at them so exports have
 * real files to hash. Output is read back with the DOM parser through parse and first. The last
 * test lays out and draws a ProgramWorkSpace before and after a large zoom-out.
 */
package com.galtedex.fullcolorprogram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import cn.fenvinor.huiduapp.fullcolor.exporter.ProgramExporter;
import cn.fenvinor.huiduapp.fullcolor.io.ScreenSerializer;
import cn.fenvinor.huiduapp.fullcolor.utils.FcProgramSaveHelper;
import cn.fenvinor.huiduapp.fullcolor.utils.FcSendXmlHelper;

import com.fenvinor.applibs.common.file.Md5Utils;
import com.galtedex.fullcolorprogram.constant.BorderEffect;
import com.galtedex.fullcolorprogram.constant.ColorMode;
import com.galtedex.fullcolorprogram.constant.ShowEffect;
import com.galtedex.fullcolorprogram.constant.SpeedLevel;
import com.galtedex.fullcolorprogram.constant.TextScrollEffect;
import com.galtedex.fullcolorprogram.constant.TransitionEffect;
import com.galtedex.fullcolorprogram.model.AnimationText;
import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Clock;
import com.galtedex.fullcolorprogram.model.Humidity;
import com.galtedex.fullcolorprogram.model.Image;
import com.galtedex.fullcolorprogram.model.Node;
import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Screen;
import com.galtedex.fullcolorprogram.model.Temperature;
import com.galtedex.fullcolorprogram.model.Text;
import com.galtedex.fullcolorprogram.model.Time;
import com.galtedex.fullcolorprogram.model.Video;
import com.galtedex.fullcolorprogram.view.widget.ProgramWorkSpace;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The full-colour program as the editor builds it: saved and loaded as the project XML, and
 * exported to the card's config.xml with its files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FullColorProgramTest {
    /**
     * The rule gives each test a fresh directory and deletes it afterwards, so saved and exported
     * files do not carry over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Context context;
    private File picture;
    private File movie;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        picture = folder.newFile("photo.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        movie = folder.newFile("clip.mp4");
        try (FileOutputStream out = new FileOutputStream(movie)) {
            // The file holds only these eight bytes. The tests copy it and compute its MD5;
            // nothing here plays it.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
    }

    /** One program with a border and an area of every kind. */
    private Screen buildScreen() {
        // The program is added to the screen explicitly, and then its border is turned on with a
        // size of 2. That size is what later shifts exported areas two pixels inwards.
        Screen screen = new Screen("screen-1", "Shop", 128, 64);
        screen.setCardModel("A3");
        Program program = screen.createDefaultProgram(context);
        screen.addChild(program);
        program.setBorderEnable(true);
        program.setBorderType(ColorMode.PURITY);
        program.setBorderEffect(BorderEffect.TWINKLE);
        program.setBorderSize(2);

        // Nine areas are added in a fixed order: Text, Text, AnimationText, Clock, Temperature,
        // Humidity, Time, Image, Video. The tests address areas by this index, for example 7 for
        // the image and 8 for the video.
        Text text = new Text();
        text.setContent("Open\nevery day");
        text.setInEffectType(ShowEffect.OVERLAP_LEFT);
        text.setOutEffectType(TransitionEffect.NOT_CLEAN);
        text.setHoldTime(3);
        add(program, Area.TEXT_AREA, text);
        Text banner = new Text();
        banner.setContent("Sale");
        banner.setSingleLine(true);
        banner.setTextEffectType(TextScrollEffect.TRANSLATION_RIGHT_TEXT_HEDA_TAIL);
        add(program, Area.TEXT_AREA, banner);
        AnimationText animation = new AnimationText();
        animation.setContent("Hello");
        animation.setFontSize(12);
        animation.setTextColor(Color.GREEN);
        animation.setEffectSpeed(SpeedLevel.SPEED_2);
        add(program, Area.ANIMATION_TEXT_AREA, animation);
        Clock clock = new Clock();
        clock.setFixedText("Time");
        add(program, Area.CLOCK_AREA, clock);
        Temperature temperature = new Temperature();
        temperature.setTopText("Temp");
        temperature.setTempUnit(1);
        add(program, Area.TEMPERATURE_AREA, temperature);
        Humidity humidity = new Humidity();
        humidity.setTopText("Humid");
        add(program, Area.HUMIDITY_AREA, humidity);
        Time time = new Time();
        time.setTopText("Until opening");
        time.setTargetTimeStamp(1700000000000L);
        add(program, Area.TIME_AREA, time);
        Image image = new Image();
        image.setFilePath(picture.getAbsolutePath());
        image.setInEffectType(ShowEffect.BLINDS_VERTICAL);
        image.setOutEffectType(TransitionEffect.CLEAN_NOW);
        add(program, Area.IMAGE_AREA, image);
        Video video = new Video();
        video.setFilePath("file://" + movie.getAbsolutePath());
        add(program, Area.VIDEO_AREA, video);
        return screen;
    }

    /**
     * Each area is placed four pixels below the previous one, using the child count before it is
     * added. The first lands at y 0 and the ninth at y 8*4 = 32; every area is 64 by 32.
     */
    private static void add(Program program, int type, Node content) {
        Area area = new Area(type);
        area.setRect(0, program.getChildCount() * 4, 64, 32);
        area.addChild(content);
        program.addChild(area);
    }

    @Test
    public void savedProgramLoadsBackWithEveryAreaKind() throws Exception {
        File file = new File(folder.getRoot(), "screen.xml");
        // save returns true when the file was written.
        assertTrue(ScreenSerializer.save(file, buildScreen()));

        Screen loaded = ScreenSerializer.load(file.getAbsolutePath());
        assertEquals("A3", loaded.getCardModel());
        Program program = (Program) loaded.getChildAt(0);
        assertEquals(BorderEffect.TWINKLE, program.getBorderEffect());
        // Nine children means every area survived the round trip. The loop then checks that each
        // area's first child comes back as the class it was built with, in the original order.
        assertEquals(9, program.getChildCount());
        Class<?>[] kinds = {Text.class, Text.class, AnimationText.class, Clock.class, Temperature.class,
                Humidity.class, Time.class, Image.class, Video.class};
        for (int i = 0; i < kinds.length; i++) {
            assertEquals(kinds[i], ((Area) program.getChildAt(i)).getChildAt(0).getClass());
        }
        Text text = (Text) ((Area) program.getChildAt(0)).getChildAt(0);
        assertEquals("Open\nevery day", text.getContent());
        assertEquals(ShowEffect.OVERLAP_LEFT, text.getInEffectType());
        assertEquals(TransitionEffect.NOT_CLEAN, text.getOutEffectType());
        assertEquals("Hello", ((AnimationText) ((Area) program.getChildAt(2)).getChildAt(0)).getContent());
        assertEquals(1700000000000L, ((Time) ((Area) program.getChildAt(6)).getChildAt(0)).getTargetTimeStamp());
        // The height of 32 given by add to the last area must survive the round trip.
        assertEquals(32, ((Area) program.getChildAt(8)).getHeight());
    }

    @Test
    public void fileWithoutOptionalAttributesSavesAgain() throws Exception {
        // The hand-written XML has an Image element with no filePath attribute. Loading it must
        // give a null file path, and saving that model again must succeed and produce a file that
        // loads.
        File file = new File(folder.getRoot(), "old.xml");
        try (FileWriter out = new FileWriter(file)) {
            out.write("<Screen id=\"s\" name=\"n\" width=\"64\" height=\"32\"><Program id=\"p\" name=\"P1\""
                    + " borderEnable=\"false\" borderSpeed=\"5\" borderEffect=\"0\" borderType=\"0\">"
                    + "<Area borderEnable=\"false\" borderSpeed=\"5\" borderEffect=\"0\" borderType=\"0\""
                    + " x=\"0\" y=\"0\" width=\"64\" height=\"32\" areaType=\"1\"><Image effectEnable=\"true\""
                    + " outEffectType=\"0\" inEffectType=\"0\" effectSpeed=\"4\" inSpeed=\"4\" outSpeed=\"4\""
                    + " holdTime=\"5\" keepAspectRadio=\"true\"/></Area></Program></Screen>");
        }
        Screen loaded = ScreenSerializer.load(file.getAbsolutePath());
        assertNull(((Image) ((Area) loaded.getChildAt(0).getChildAt(0)).getChildAt(0)).getFilePath());

        File again = new File(folder.getRoot(), "again.xml");
        assertTrue(ScreenSerializer.save(again, loaded));
        assertNotNull(ScreenSerializer.load(again.getAbsolutePath()));
    }

    @Test
    public void exportWritesTheCardXmlWithEffectCodesAndFiles() throws Exception {
        ProgramExporter exporter = new ProgramExporter(context);
        File dir = folder.newFolder("send");
        // export writes into dir for card model "A3" and returns the config file it wrote.
        File config = exporter.export(buildScreen(), dir, "A3");

        Element root = parse(config);
        assertEquals("config.boo", root.getTagName());
        assertEquals(2, root.getElementsByTagName("channel").getLength());
        NodeList areas = root.getElementsByTagName("area");
        // One area element per model area, nine in all, in the order they were added.
        assertEquals(9, areas.getLength());
        // The program border pushes the first area in: x 0 -> 2.
        Element rectangle = (Element) ((Element) areas.item(0)).getElementsByTagName("rectangle").item(0);
        assertEquals("2", rectangle.getAttribute("x"));

        // Effect codes of the first text area: OVERLAP_LEFT exports as in 5, NOT_CLEAN as out 20,
        // and the hold time of 3 as 30, ten times the model value.
        Element textEffect = first(areas.item(0), "effect");
        assertEquals("5", textEffect.getAttribute("in"));
        assertEquals("20", textEffect.getAttribute("out"));
        assertEquals("30", textEffect.getAttribute("holdTime"));
        // The single-line banner exports its TRANSLATION_RIGHT_TEXT_HEDA_TAIL scroll as in 22 and
        // its single-line flag as singleMode 1. The image area exports BLINDS_VERTICAL as in 19
        // and CLEAN_NOW as out 0.
        assertEquals("22", first(areas.item(1), "effect").getAttribute("in"));
        assertEquals("1", first(areas.item(1), "singleMode").getTextContent());
        assertEquals("19", first(areas.item(7), "effect").getAttribute("in"));
        assertEquals("0", first(areas.item(7), "effect").getAttribute("out"));
        // The program border's TWINKLE effect appears on the frame element as "twinkle".
        assertEquals("twinkle", ((Element) root.getElementsByTagName("frame").item(0)).getAttribute("effect"));

        // Every area's materials element holds a child named for its kind. Both texts and the
        // animation text export as "text", and the Time area exports as "timer". Each child must
        // list at least one file.
        String[] materials = {"text", "text", "text", "clock", "temperature", "humidity", "timer", "image", "video"};
        for (int i = 0; i < materials.length; i++) {
            Element material = first(first(areas.item(i), "materials"), materials[i]);
            assertTrue(materials[i], material.getElementsByTagName("file").getLength() > 0);
        }
        // The temperature area (index 4) must include a file keyed "_unit", and the clock area
        // (index 3) a file keyed "_chWeek_7".
        assertTrue(hasGlyph(areas.item(4), "_unit"));
        assertTrue(hasGlyph(areas.item(3), "_chWeek_7"));

        // getFileMap is looked up by md5. Every file element must name an absolute path that
        // exists and whose MD5 equals the element's md5 attribute.
        HashMap<String, String> files = exporter.getFileMap();
        NodeList fileNodes = root.getElementsByTagName("file");
        for (int i = 0; i < fileNodes.getLength(); i++) {
            Element file = (Element) fileNodes.item(i);
            File local = new File(file.getAttribute("path"));
            assertTrue(local.getPath(), local.isAbsolute() && local.exists());
            assertEquals(Md5Utils.computeFileMd5(local), file.getAttribute("md5"));
            // Files of the same content share one md5, so the card fetches any one of them.
            assertEquals(file.getAttribute("md5"), Md5Utils.computeFileMd5(new File(files.get(file.getAttribute("md5")))));
        }
    }

    @Test
    public void exportKeepsAFullWidthAreaAtTheBorderInsideTheProgramFrame() throws Exception {
        // A 128-wide area at x 2 sits inside a program with a two-pixel border. The export keeps x
        // at 2 and cuts the width to 124, so the right edge ends at 126, two pixels inside the
        // 128-wide screen.
        Screen screen = new Screen("s", "n", 128, 64);
        Program program = screen.createDefaultProgram(context);
        screen.addChild(program);
        program.setBorderEnable(true);
        program.setBorderType(ColorMode.PURITY);
        program.setBorderSize(2);
        Text text = new Text();
        text.setContent("Sale");
        Area area = new Area(Area.TEXT_AREA);
        area.setRect(2, 2, 128, 60);
        area.addChild(text);
        program.addChild(area);

        Element root = parse(new ProgramExporter(context).export(screen, folder.newFolder("frame"), "A3"));
        Element rectangle = (Element) root.getElementsByTagName("rectangle").item(0);
        assertEquals("2", rectangle.getAttribute("x"));
        assertEquals("124", rectangle.getAttribute("width"));
    }

    /**
     * Searches every file element below the area, at any depth, for a key attribute equal to key,
     * and returns false when none matches.
     */
    private static boolean hasGlyph(org.w3c.dom.Node area, String key) {
        NodeList files = ((Element) area).getElementsByTagName("file");
        for (int i = 0; i < files.getLength(); i++) {
            if (key.equals(((Element) files.item(i)).getAttribute("key"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void exportForUsbNamesFilesBesideTheConfig() throws Exception {
        ProgramExporter exporter = new ProgramExporter(context);
        // With export mode on, every file path must be a bare name with no slash, and the file
        // must exist directly in dir. The video is named by its MD5 followed by ".mp4". The card
        // model here is "C16".
        exporter.setExportMode(true);
        File dir = folder.newFolder("usb");
        Element root = parse(exporter.export(buildScreen(), dir, "C16"));
        NodeList fileNodes = root.getElementsByTagName("file");
        for (int i = 0; i < fileNodes.getLength(); i++) {
            String path = ((Element) fileNodes.item(i)).getAttribute("path");
            assertTrue(path, !path.contains("/") && new File(dir, path).exists());
        }
        Element video = (Element) ((Element) root.getElementsByTagName("video").item(0)).getElementsByTagName("file").item(0);
        assertEquals(Md5Utils.computeFileMd5(movie) + ".mp4", video.getAttribute("path"));
    }

    @Test
    public void emptyProgramIsNotExported() {
        // The screen holds only a default program with no areas, so export returns null and
        // records ERROR_EMPTY_PROGRAM instead of writing a config.
        Screen screen = new Screen("s", "n", 64, 32);
        screen.addChild(screen.createDefaultProgram(context));
        ProgramExporter exporter = new ProgramExporter(context);
        assertNull(exporter.export(screen, folder.getRoot(), "A3"));
        assertEquals(ProgramExporter.ERROR_EMPTY_PROGRAM, exporter.getErrorCode());
    }

    @Test
    public void sendDialogExportsTheOlderTreeOfTheSameFile() throws Exception {
        File file = new File(folder.getRoot(), "screen.xml");
        ScreenSerializer.save(file, buildScreen());
        // loadProgram reads the file written by ScreenSerializer into the xml.project Screen
        // class, which holds the single program.
        com.galtedex.fullcolorprogram.xml.project.Screen older = FcProgramSaveHelper.loadProgram(file.getAbsolutePath());
        assertEquals(1, older.getChildCount());

        FcSendXmlHelper helper = new FcSendXmlHelper(context);
        // generateXML on that tree must still produce nine area elements. The tree is then saved
        // with saveProgram and loaded back through ScreenSerializer, which must return nine areas
        // and a play week of "1111111".
        File config = helper.generateXML(older, folder.newFolder("older"), older.getCardModel());
        assertEquals(9, parse(config).getElementsByTagName("area").getLength());
        assertTrue(FcProgramSaveHelper.saveProgram(new File(folder.getRoot(), "resaved.xml"), older));
        Program program = (Program) ScreenSerializer.load(new File(folder.getRoot(), "resaved.xml").getAbsolutePath()).getChildAt(0);
        assertEquals("1111111", program.getPlayWeek());
        assertEquals(9, program.getChildCount());
    }

    @Test
    public void workSpaceWithABorderStillDrawsWhenPinchedFarOut() {
        // A 192 by 192 screen with a border value of "0". The workspace is measured and laid out
        // in a 400 by 400 parent, then drawn once at the starting scale.
        Screen screen = new Screen("s", "n", 192, 192);
        Program program = screen.createDefaultProgram(context);
        program.setBorderEnable(true);
        program.setBorderType(ColorMode.PURITY);
        program.setBorderValue("0");
        ProgramWorkSpace workSpace = new ProgramWorkSpace(context, program);
        FrameLayout parent = new FrameLayout(context);
        parent.addView(workSpace, 192, 192);
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        parent.measure(spec, spec);
        parent.layout(0, 0, 400, 400);
        workSpace.draw(new Canvas(Bitmap.createBitmap(192, 192, Bitmap.Config.ARGB_8888)));
        // scale 0.1: the 48x6 border picture would scale to a height of 0
        workSpace.zoomBy(-100000);
        // The view is measured, laid out and drawn again after the zoom, onto a 19 by 19 bitmap,
        // about a tenth of 192. The test fails if this drawing throws.
        parent.measure(spec, spec);
        parent.layout(0, 0, 400, 400);
        workSpace.draw(new Canvas(Bitmap.createBitmap(19, 19, Bitmap.Config.ARGB_8888)));
        assertEquals(0.1f, program.getScale(), 0.001f);
    }

    private static Element parse(File file) throws Exception {
        // The builder comes from a default factory, and only the root element is returned to
        // callers.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        return document.getDocumentElement();
    }

    private static Element first(org.w3c.dom.Node parent, String tag) {
        // getElementsByTagName searches at any depth, so this returns the first matching
        // descendant in document order, or null when there is none.
        return (Element) ((Element) parent).getElementsByTagName(tag).item(0);
    }
}
