package cn.fenvinor.huiduapp.fullcolor.io;

import android.util.Xml;

import com.galtedex.fullcolorprogram.model.Screen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.OutputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Reads and writes a full-colour screen file (the project XML of model.*), synchronously.
 */
public class ScreenSerializer {

    /**
     * Pull-parses the file into a Screen. A missing or unreadable file, or a malformed one, gives
     * null.
     */
    public static Screen load(String filePath) {
        try (Reader reader = new InputStreamReader(new FileInputStream(filePath), "utf-8")) {
            return read(reader);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The model of a screen held in the older xml.project tree (the send dialog's list), through
     * the project XML both write; null when it cannot be read.
     */
    public static Screen convert(com.galtedex.fullcolorprogram.xml.project.Screen screen) {
        try {
            StringWriter out = new StringWriter();
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(out);
            serializer.startDocument("utf-8", true);
            screen.save(serializer);
            serializer.endDocument();
            return read(new StringReader(out.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Screen read(Reader reader) throws Exception {
        Screen screen = new Screen();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(reader);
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
    }

    /** Writes the screen as utf-8 XML; true when the whole file was written. */
    public static boolean save(File file, Screen screen) {
        return screen != null && write(file, screen::save);
    }

    /** The save(XmlSerializer) of a screen tree: the model's or the older xml.project one. */
    public interface Tree {
        void save(XmlSerializer serializer) throws IOException;
    }

    /** Writes the tree as utf-8 XML; true when the whole file was written. */
    public static boolean write(File file, Tree screen) {
        if (file == null) {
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
