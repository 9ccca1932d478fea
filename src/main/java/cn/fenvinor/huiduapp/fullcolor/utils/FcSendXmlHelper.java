package cn.fenvinor.huiduapp.fullcolor.utils;

import android.content.Context;

import cn.fenvinor.huiduapp.fullcolor.exporter.ProgramExporter;
import cn.fenvinor.huiduapp.fullcolor.io.ScreenSerializer;

import com.galtedex.fullcolorprogram.xml.project.Screen;

import java.io.File;
import java.util.HashMap;

/**
 * Makes the card's config.xml and files for a screen of the older xml.project tree (send dialog,
 * older send fragment): the screen goes through the project XML into the model and on to
 * ProgramExporter.
 */
public class FcSendXmlHelper {
    private final ProgramExporter exporter;

    public FcSendXmlHelper(Context context) {
        exporter = new ProgramExporter(context);
    }

    public void setExportMode(boolean exportMode) {
        exporter.setExportMode(exportMode);
    }

    public File generateXML(Screen screen, File dir, String cardModel) {
        return screen == null ? null : exporter.export(ScreenSerializer.convert(screen), dir, cardModel);
    }

    /** md5 of each file -> the name config.xml gives it. */
    public HashMap<String, String> getFileInfoList() {
        return exporter.getFileMap();
    }

    public int getErrorCode() {
        return exporter.getErrorCode();
    }
}
