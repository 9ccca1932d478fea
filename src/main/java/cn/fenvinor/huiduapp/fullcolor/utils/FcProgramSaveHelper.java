package cn.fenvinor.huiduapp.fullcolor.utils;

import android.util.Xml;

import com.galtedex.fullcolorprogram.xml.project.Screen;

import cn.fenvinor.huiduapp.fullcolor.io.ScreenSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads and writes a full-colour screen file through the older xml.project tree (the send
 * dialog's screen list), synchronously. The file format is the one ScreenSerializer writes.
 */
public class FcProgramSaveHelper {

    /** The screen of the file, or null when it cannot be read. */
    public static Screen loadProgram(String filePath) {
        Screen screen = new Screen();
        try (InputStream is = new FileInputStream(filePath)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "utf-8");
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type == XmlPullParser.START_TAG) {
                    screen.elementStart(parser);
                } else if (type == XmlPullParser.TEXT) {
                    screen.text(parser);
                } else if (type == XmlPullParser.END_TAG) {
                    screen.elementEnd(parser);
                }
            }
            return screen;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Writes the screen as utf-8 XML; true when the whole file was written. */
    public static boolean saveProgram(File file, Screen screen) {
        return screen != null && ScreenSerializer.write(file, screen::save);
    }
}
