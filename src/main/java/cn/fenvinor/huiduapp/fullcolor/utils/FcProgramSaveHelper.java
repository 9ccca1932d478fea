package cn.fenvinor.huiduapp.fullcolor.utils;

import android.util.Xml;

import com.galtedex.fullcolorprogram.xml.project.Screen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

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
        if (file == null || screen == null) {
            return false;
        }
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream os = new FileOutputStream(file)) {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(os, "utf-8");
            serializer.startDocument("utf-8", true);
            screen.save(serializer);
            serializer.endDocument();
            serializer.flush();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
