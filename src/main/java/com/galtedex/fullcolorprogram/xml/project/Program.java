/*
 * Loads and saves one program element: onElementStart fills the fields from attributes after
 * BorderNode's own, onSave writes every field back, and only Area elements are taken as children.
 * Attributes fall into two groups: scale, playCount, the text values and the day flags keep their
 * defaults when absent, while width, height, playMode and the three flags are always read through
 * XmlUtils. Because onSave writes all attributes, a file that is loaded and saved carries the full
 * set even when the source lacked some.
 */
package com.galtedex.fullcolorprogram.xml.project;

import com.fenvinor.applibs.common.file.DateUtils;
import com.fenvinor.applibs.common.util.XmlUtils;
import com.galtedex.fullcolorprogram.xml.Node;
import com.galtedex.fullcolorprogram.xml.project.base.BorderNode;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 节目: the older tree's program element. It reads and writes the same attributes as
 * model.Program, so a screen file passes through this tree (send dialog) without losing the play
 * schedule. Absent attributes keep their defaults.
 */
public class Program extends BorderNode {
    public static final String TAG = "Program";

    private float scale = 1.0f;
    private int width = 0;
    private int height = 0;
    private int playMode;
    private int playCount = 1;
    private boolean enablePlayControl = false;
    private boolean playByTime = false;
    private boolean playByDate = false;
    /** Play duration "HH:mm:ss", start/end time "HH:mm:ss" and start/end date "yyyy-MM-dd". */
    private String playDuration = "00:00:30";
    private String startTime = "00:00:00";
    private String endTime = "23:59:59";
    /**
     * Both dates default to the day the object is built, so a file without them is saved back with
     * that day.
     */
    private String startDate = DateUtils.getCurrentDate();
    private String endDate = DateUtils.getCurrentDate();
    /** Play on Monday ... Sunday. */
    private boolean[] playOnDays = {true, true, true, true, true, true, true};
    private static final String[] DAY_KEYS = {"playOnMonday", "playOnTuesday", "playOnWednesday",
            "playOnThursday", "playOnFriday", "playOnSaturday", "playOnSunday"};

    public Program() {
        super(TAG);
    }

    @Override
    protected boolean isChildNode(String tag) {
        // Must accept exactly the tags newChildNode builds; both methods check Area.TAG alone.
        return Area.TAG.equals(tag);
    }

    @Override
    protected Node newChildNode(String tag) {
        return Area.TAG.equals(tag) ? new Area() : null;
    }

    @Override
    protected void onElementStart(XmlPullParser parser) {
        super.onElementStart(parser);
        // Guarded because the default is 1.0, so a missing scale keeps 1.0 rather than whatever
        // XmlUtils.parseFloat gives for an absent attribute.
        if (parser.getAttributeValue(null, "scale") != null) {
            scale = XmlUtils.parseFloat(parser, "scale");
        }
        width = XmlUtils.parseInt(parser, "width");
        height = XmlUtils.parseInt(parser, "height");
        playMode = XmlUtils.parseInt(parser, "playMode");
        if (parser.getAttributeValue(null, "playCount") != null) {
            playCount = XmlUtils.parseInt(parser, "playCount");
        }
        enablePlayControl = XmlUtils.parseBoolean(parser, "enablePlayControl");
        playByTime = XmlUtils.parseBoolean(parser, "playByTime");
        playByDate = XmlUtils.parseBoolean(parser, "playByDate");
        // readText treats an empty attribute like a missing one, so startTime="" keeps "00:00:00".
        playDuration = readText(parser, "playDuration", playDuration);
        startTime = readText(parser, "startTime", startTime);
        endTime = readText(parser, "endTime", endTime);
        startDate = readText(parser, "startDate", startDate);
        endDate = readText(parser, "endDate", endDate);
        // DAY_KEYS[i] pairs with playOnDays[i], with Monday at 0; a missing day stays true, so a
        // file holding only playOnSunday="false" plays Monday to Saturday.
        for (int i = 0; i < DAY_KEYS.length; i++) {
            if (parser.getAttributeValue(null, DAY_KEYS[i]) != null) {
                playOnDays[i] = XmlUtils.parseBoolean(parser, DAY_KEYS[i]);
            }
        }
    }

    private static String readText(XmlPullParser parser, String key, String defaultValue) {
        String value = parser.getAttributeValue(null, key);
        return value == null || value.length() == 0 ? defaultValue : value;
    }

    @Override
    protected void onSave(XmlSerializer serializer) throws IOException {
        super.onSave(serializer);
        XmlUtils.save(serializer, "scale", scale);
        XmlUtils.save(serializer, "width", width);
        XmlUtils.save(serializer, "height", height);
        XmlUtils.save(serializer, "playMode", playMode);
        // The attributes are written in a different order from the one they are read in, which
        // does no harm because reading looks each attribute up by name.
        XmlUtils.save(serializer, "playCount", playCount);
        XmlUtils.save(serializer, "playDuration", playDuration);
        XmlUtils.save(serializer, "enablePlayControl", enablePlayControl);
        XmlUtils.save(serializer, "playByTime", playByTime);
        XmlUtils.save(serializer, "playByDate", playByDate);
        XmlUtils.save(serializer, "startTime", startTime);
        XmlUtils.save(serializer, "endTime", endTime);
        XmlUtils.save(serializer, "startDate", startDate);
        XmlUtils.save(serializer, "endDate", endDate);
        // All seven day flags are written every time, so a reload restores each one rather than
        // the true default.
        for (int i = 0; i < DAY_KEYS.length; i++) {
            XmlUtils.save(serializer, DAY_KEYS[i], playOnDays[i]);
        }
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
