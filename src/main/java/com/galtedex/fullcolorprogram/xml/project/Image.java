/*
 * Describes an image area: a file path and a keep-aspect flag, read and written on top of the
 * attributes EffectNode handles, under the same attribute names in both directions.
 */
package com.galtedex.fullcolorprogram.xml.project;

import com.galtedex.fullcolorprogram.xml.project.base.EffectNode;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 图片区域
 */
public class Image extends EffectNode {

    /**
     * This starts empty but becomes null after loading an element with no filePath attribute,
     * since the parser returns null for a missing attribute.
     */
    private String filePath = "";

    private boolean keepAspectRadio = false;

    public  final static String TAG = "Image";

    public Image()
    {
        super(TAG);
    }

    /**
     * Lets another element tag be used with these same attributes.
     */
    public Image(String type) {
        super(type);
    }

    @Override
    protected void onSave(XmlSerializer xmlSerializer) throws IOException {
        super.onSave(xmlSerializer);
        xmlSerializer.attribute(null, "filePath", filePath);
        xmlSerializer.attribute(null, "keepAspectRadio", Boolean.toString(keepAspectRadio));
    }

    @Override
    protected void onElementStart(XmlPullParser xmlParser) {
        super.onElementStart(xmlParser);
        filePath = xmlParser.getAttributeValue(null, "filePath");
        // parseBoolean treats a missing value, or anything but "true", as false.
        keepAspectRadio = Boolean.parseBoolean(xmlParser.getAttributeValue(null, "keepAspectRadio"));
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setKeepAspectRadio(boolean isKeep) {
        this.keepAspectRadio = isKeep;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isKeepAspectRadio() {
        return keepAspectRadio;
    }
}
