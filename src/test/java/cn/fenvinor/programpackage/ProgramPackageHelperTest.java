/*
 * Checks the bytes of the .hds file that ProgramPackageHelper writes for a 64 by 32 screen,
 * reading them at fixed offsets through a ByteBuffer, which reads big-endian by default. One
 * program is empty and one holds a text area; only the second may be counted and given an offset.
 * A second test builds the clock area's content bytes and checks that the Chinese glyph width from
 * FontLibraryHelper sits at bytes 33 and 34.
 */
package cn.fenvinor.programpackage;

import android.text.SpannableString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import cn.fenvinor.simplecolorprogram.edit.ClockArea;
import cn.fenvinor.simplecolorprogram.edit.Program;
import cn.fenvinor.simplecolorprogram.edit.ProgramArea;
import cn.fenvinor.simplecolorprogram.edit.SingleColorScreen;
import cn.fenvinor.simplecolorprogram.edit.TextArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The .hds package: screen head, one offset per program with areas, each program's head and area table. */
@RunWith(RobolectricTestRunner.class)
public class ProgramPackageHelperTest {

    @Test
    public void writesTheProgramsThatHaveAreas() throws Exception {
        SingleColorScreen screen = new SingleColorScreen();
        screen.screenWidth = 64;
        screen.screenHeight = 32;
        // An empty program comes first, so the count below proves that programs without areas are
        // skipped.
        screen.programs.add(new Program());
        Program program = new Program();
        TextArea text = new TextArea();
        text.type = ProgramArea.AREA_TYPE_TEXT;
        text.width = 64;
        text.height = 32;
        text.text.content = new SpannableString("Hi");
        program.programAreas.add(text);
        screen.programs.add(program);

        String path = new ProgramPackageHelper().createProgramFile(RuntimeEnvironment.getApplication(), screen);
        assertTrue(path, path.endsWith(".hds"));
        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(Paths.get(path)));
        assertEquals('H', file.get(0));
        assertEquals('C', file.get(1));
        assertEquals(9, file.get(2));
        assertEquals("only the program with areas is counted", 1, file.getShort(3));
        assertEquals(-1, file.getInt(5));
        // With one counted program, the head is 2 letters + 1 byte + a 2-byte count + two 4-byte
        // ints = 13 bytes, and the program starts right after it.
        int programStart = file.getInt(9);
        assertEquals(13, programStart);
        assertEquals('C', file.get(programStart));
        assertEquals('P', file.get(programStart + 1));
        assertEquals(1, file.get(programStart + 4));
        // 26 head bytes, no border (one 0 byte), then the table of area offsets
        int areaStart = programStart + file.getInt(programStart + 27);
        assertEquals(programStart + 31, areaStart);
        assertEquals('C', file.get(areaStart));
        assertEquals('A', file.get(areaStart + 1));
        // Only checks that the area runs more than 27 bytes past its start.
        assertTrue(file.capacity() > areaStart + 27);
    }

    @Test
    public void clockHeadCarriesTheChineseGlyphWidth() {
        ClockArea clock = new ClockArea();
        List<Byte> content = new ClockPackageInfo(64, 32, 0, 1, 1, 64)
                .getClockContentParams(RuntimeEnvironment.getApplication(), clock, 0);
        FontLibraryHelper fonts = new FontLibraryHelper();
        // The font is loaded at the clock's own size, so the width compared is the one for that
        // size.
        fonts.setFontSize(RuntimeEnvironment.getApplication(), clock.clock.fontSize);
        assertTrue(fonts.isSuccess && fonts.getChineseWidth() > 0);
        // after 29 bytes of head, styles and hands: font height, numeric width, then the Chinese
        // width, two bytes each, high byte first
        assertEquals(fonts.getChineseWidth(), ((content.get(33) & 0xff) << 8) | (content.get(34) & 0xff));
    }
}
