/*
 * Loads and saves one area element: onElementStart reads five integer attributes after
 * BorderNode's own, onSave writes them back after the base ones, and newChildNode builds the
 * content node for each recognised child tag.
 */
package com.galtedex.fullcolorprogram.xml.project;

import com.fenvinor.applibs.common.util.XmlUtils;
import com.galtedex.fullcolorprogram.xml.Node;
import com.galtedex.fullcolorprogram.xml.project.base.BorderNode;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 区域: the older tree's area element, with the attributes of model.Area. Its content is one of
 * the xml.project elements; the legacy tag "Temprature" and the newer "Temperature" both load as
 * Temprature.
 */
public class Area extends BorderNode {
    public static final String TAG = "Area";

    private int x;
    private int y;
    private int width;
    private int height;
    private int areaType;

    public Area() {
        super(TAG);
    }

    @Override
    protected boolean isChildNode(String tag) {
        // Builds a node only to test the tag, so the accepted tags live in one switch and a new
        // case there becomes a valid child at once.
        return newChildNode(tag) != null;
    }

    @Override
    protected Node newChildNode(String tag) {
        // A switch on a null String would throw NullPointerException, so null is answered first.
        if (tag == null) {
            return null;
        }
        switch (tag) {
            case Image.TAG:
                return new Image();
            case Video.TAG:
                return new Video();
            case Text.TAG:
                return new Text();
            case Clock.TAG:
                return new Clock();
            case Temprature.TAG:
            // Both spellings fall through to the same node, so older and newer files load alike.
            case "Temperature":
                return new Temprature();
            case Humidity.TAG:
                return new Humidity();
            case Time.TAG:
                return new Time();
            // Matched by a literal string, not a TAG constant.
            case "AnimationText":
                return new AnimationText();
            default:
                return null;
        }
    }

    @Override
    protected void onElementStart(XmlPullParser parser) {
        super.onElementStart(parser);
        x = XmlUtils.parseInt(parser, "x");
        y = XmlUtils.parseInt(parser, "y");
        width = XmlUtils.parseInt(parser, "width");
        height = XmlUtils.parseInt(parser, "height");
        areaType = XmlUtils.parseInt(parser, "areaType");
    }

    @Override
    protected void onSave(XmlSerializer serializer) throws IOException {
        // The base attributes are written first, then these five in the order onElementStart reads
        // them.
        super.onSave(serializer);
        XmlUtils.save(serializer, "x", x);
        XmlUtils.save(serializer, "y", y);
        XmlUtils.save(serializer, "width", width);
        XmlUtils.save(serializer, "height", height);
        XmlUtils.save(serializer, "areaType", areaType);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
