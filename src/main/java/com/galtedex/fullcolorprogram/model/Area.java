/*
 * Describes a rectangular region of a program layout, with a type code and the border settings
 * inherited from BorderNode, and decides which child elements it may contain. A parser asks
 * isChildNode whether a tag belongs here and then calls newChildNode to build the matching Node
 * subclass by reflection. Position, size and type are saved as attributes after the border
 * attributes and are read back the same way.
 */
package com.galtedex.fullcolorprogram.model;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Area extends BorderNode {
    /**
     * Type codes held in areaType. CUSTOM_AREA is also the value used when a loaded element has no
     * areaType attribute.
     */
    public static final int CUSTOM_AREA = 0;
    public static final int IMAGE_AREA = 1;
    public static final int VIDEO_AREA = 2;
    public static final int CLOCK_AREA = 3;
    public static final int TEXT_AREA = 4;
    public static final int TEMPERATURE_AREA = 5;
    public static final int HUMIDITY_AREA = 6;
    public static final int TIME_AREA = 7;
    public static final int ANIMATION_TEXT_AREA = 8;
    public static final String TAG = "Area";
    private int x;
    private int y;
    private int width;
    private int height;
    private int areaType;
    /**
     * Maps element tag names to the Node subclass built for them; it is filled in the constructor
     * and not changed afterwards.
     */
    private Map<String, Class<? extends Node>> childTags = new HashMap();

    public Area(int areaType) {
        super(TAG);
        this.areaType = areaType;
        this.childTags.put(Image.class.getSimpleName(), Image.class);
        this.childTags.put(Clock.class.getSimpleName(), Clock.class);
        this.childTags.put(Text.class.getSimpleName(), Text.class);
        this.childTags.put(Video.class.getSimpleName(), Video.class);
        this.childTags.put(Temperature.class.getSimpleName(), Temperature.class);
        // A second key for Temperature, so elements tagged either way are read as Temperature.
        this.childTags.put("Temprature", Temperature.class);
        this.childTags.put(Humidity.class.getSimpleName(), Humidity.class);
        this.childTags.put(Time.class.getSimpleName(), Time.class);
        this.childTags.put(AnimationText.class.getSimpleName(), AnimationText.class);
    }

    protected boolean isChildNode(String tag) {
        return this.childTags.containsKey(tag);
    }

    /**
     * Expects a tag for which isChildNode returned true. Each mapped class needs an accessible
     * no-arg constructor; if instantiation fails, the stack trace is printed and null is returned.
     */
    protected Node newChildNode(String tag) {
        Class clazz = this.childTags.get(tag);

        try {
            return (Node)clazz.newInstance();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }

    protected void onSave(XmlSerializer serializer) throws IOException {
        super.onSave(serializer);
        serializer.attribute(null, "x", Integer.toString(this.x));
        serializer.attribute(null, "y", Integer.toString(this.y));
        serializer.attribute(null, "width", Integer.toString(this.width));
        serializer.attribute(null, "height", Integer.toString(this.height));
        serializer.attribute(null, "areaType", Integer.toString(this.areaType));
    }

    protected void onElementStart(XmlPullParser parser) {
        super.onElementStart(parser);
        String x = parser.getAttributeValue(null, "x");
        String y = parser.getAttributeValue(null, "y");
        String width = parser.getAttributeValue(null, "width");
        String height = parser.getAttributeValue(null, "height");
        String areaType = parser.getAttributeValue(null, "areaType");
        // x, y, width and height must be present as integers, because Integer.parseInt throws
        // NumberFormatException on null or non-numeric text; only areaType is optional.
        this.x = Integer.parseInt(x);
        this.y = Integer.parseInt(y);
        this.width = Integer.parseInt(width);
        this.height = Integer.parseInt(height);
        this.areaType = areaType != null ? Integer.parseInt(areaType) : CUSTOM_AREA;
    }

    public void setRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.height = height;
        this.width = width;
    }

    public void setX(int x) {
        this.x = x;
    }

    public void setY(int y) {
        this.y = y;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public int getAreaType() {
        return this.areaType;
    }

    public void setAreaType(int areaType) {
        this.areaType = areaType;
    }

    /**
     * The child tag map is included in this text, but areaType is left out.
     */
    public String toString() {
        return "Area{x=" + this.x + ", y=" + this.y + ", width=" + this.width + ", height=" + this.height + ", childTags=" + this.childTags + '}';
    }
}
