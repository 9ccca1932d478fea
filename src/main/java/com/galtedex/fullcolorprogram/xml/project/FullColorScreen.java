/*
 * Represents a screen node holding its size, display scale, modification time and list of Program
 * children. The overridden isChildNode and newChildNode both accept only the tag Program, and
 * newChildNode builds a Program for it. The load and save hooks add scale, width and height after
 * the base class's attributes; programList and lastModifyTime are not written by them.
 */
package com.galtedex.fullcolorprogram.xml.project;

import com.galtedex.fullcolorprogram.xml.Node;
import com.galtedex.fullcolorprogram.xml.project.base.BorderNode;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 全彩屏幕
 *
 */
public class FullColorScreen extends BorderNode {

    public static final String TAG = "Screen";


    /**
     * {@link Program} 列表
     */
    private List<Program> programList;
    /**
     * 屏幕宽高
     */
    private int width = 0;
    private int height = 0;
    /**
     * 屏幕比例
     */
    private float scale = 1.f;

    /**
     * 最后修改时间
     */
    private Date lastModifyTime;

    public FullColorScreen() {
        super(FullColorScreen.TAG);
    }

    @Override
    protected boolean isChildNode(String tag) {
        // Exact, case-sensitive match on Program; a null tag gives false instead of throwing.
        return tag != null && tag.equals("Program");
    }

    @Override
    protected Node newChildNode(String tag) {
        // Kept in step with isChildNode: any other tag yields null.
        if ("Program".equals(tag)) {
            return new Program();
        }
        return null;
    }

    @Override
    protected void onElementStart(XmlPullParser parser) {
        super.onElementStart(parser);
        // All three attributes are required: Float.parseFloat(null) throws NullPointerException
        // and Integer.parseInt(null) throws NumberFormatException when getAttributeValue finds no
        // such key.
        scale = Float.parseFloat(
                parser.getAttributeValue(null, "scale"));
        width = Integer.parseInt(
                parser.getAttributeValue(null, "width"));
        height = Integer.parseInt(
                parser.getAttributeValue(null, "height"));
    }

    @Override
    protected void onSave(XmlSerializer serializer) throws IOException {
        super.onSave(serializer);
        serializer.attribute(null, "scale", Float.toString(scale));
        serializer.attribute(null, "width", Integer.toString(width));
        serializer.attribute(null, "height", Integer.toString(height));
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * 宽高比例
     *
     * @return float
     */
    public float getAspectRatio() {
        // Multiplying by 1.f forces float division, so 96 by 64 gives 1.5 rather than integer 1; a
        // height of 0 gives Infinity, or NaN when width is also 0, without an exception.
        return width / (height * 1.f);
    }

    /**
     * 屏幕比例，默认是1
     *
     * @return float
     */
    public float getScale() {
        return scale;
    }


    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public List<Program> getProgramList() {
        return programList;
    }

    public Date getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(Date lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setProgramList(List<Program> programList) {
        this.programList = programList;
    }

    /**
     * Adds the program only if no stored program has an equal id, so a duplicate is skipped
     * silently; programList must have been set first, and each stored id must be non-null for
     * equals to be called.
     */
    public void addProgram(Program program) {
        boolean isExist = false;
        for (Program pg : programList) {
            if (pg.getId().equals(program.getId())) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            programList.add(program);
        }
    }

}
