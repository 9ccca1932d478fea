/*
 * Models one display screen: its pixel size, card model, video support type and the programs held
 * as its child nodes. Loading treats width and height as required and the other attributes as
 * optional. Only "Program" elements become children, so each child can be cast to Program. A
 * running maxIndex hands out numbered default program names. copyWithPrograms builds a new screen
 * holding a chosen subset of the programs.
 */
package com.galtedex.fullcolorprogram.xml.project;

import android.content.Context;
import android.text.TextUtils;

import com.galtedex.fullcolorprogram.R;
import com.galtedex.fullcolorprogram.xml.Node;

import java.io.IOException;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

public class Screen extends Node {
    public static final String TAG = "Screen";

    public static final int TYPE_SUPPORT = 1;
    public static final int TYPE_NOT_SUPPORT = 2;
    public static final int TYPE_ONE_ON_BOTTOM = 3;

    private int width = 0;
    private int height = 0;
    private String cardModel;
    /**
     * This is the next number for getNewProgramName. The four-argument constructor starts it at 1,
     * while the default constructor leaves it at 0 until the value is loaded or clamped.
     */
    private int maxIndex;
    private int videoSupportType;
    private boolean isModified;
    private long lastModifyTime;

    public Screen() {
        super(TAG);
    }

    public Screen(String id, String name, int width, int height) {
        super(TAG);

        this.id = id;
        this.name = name;
        this.width = width;
        this.height = height;

        maxIndex = 1;
    }

    @Override
    protected Node newChildNode(String tag) {
        if ("Program".equals(tag)) {
            return new Program();
        }
        return null;
    }

    @Override
    protected void onElementStart(XmlPullParser xmlParser) {
        super.onElementStart(xmlParser);
        String atr = xmlParser.getAttributeValue(null, "width");
        // Width and height are required: a missing attribute makes parseInt throw
        // NumberFormatException.
        width = Integer.parseInt(atr);
        atr = xmlParser.getAttributeValue(null, "height");
        height = Integer.parseInt(atr);

        // Optional attributes keep their current value when absent.
        atr = xmlParser.getAttributeValue(null, "maxIndex");
        if (atr != null)
            maxIndex = Integer.parseInt(atr);

        atr = xmlParser.getAttributeValue(null, "videoSupportType");
        if (atr != null)
            videoSupportType = Integer.parseInt(atr);
        atr = xmlParser.getAttributeValue(null, "lastModifyTime");
		if (atr != null)
			lastModifyTime = Long.parseLong(atr);
        // The card model is assigned directly, not through setCardModel, so on load
        // videoSupportType comes only from its own attribute.
        cardModel = xmlParser.getAttributeValue(null, "cardModel");

    }

    @Override
    protected void onSave(XmlSerializer xmlSerializer) throws IOException {
        super.onSave(xmlSerializer);
        xmlSerializer.attribute(null, "width", Integer.toString(width));
        xmlSerializer.attribute(null, "height", Integer.toString(height));
        xmlSerializer.attribute(null, "maxIndex", Integer.toString(maxIndex));
        xmlSerializer.attribute(null, "videoSupportType", Integer.toString(videoSupportType));
        xmlSerializer.attribute(null, "lastModifyTime", Long.toString(lastModifyTime));
        // A null card model is saved as "", so after reloading it reads back as "" rather than
        // null.
        xmlSerializer.attribute(null, "cardModel", TextUtils.isEmpty(cardModel) ? "" : cardModel);
    }

    @Override
    protected boolean isChildNode(String name) {
        return name != null && name.equals("Program");
    }

    public void cleanUp() {

    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getVideoSupportType() {
        return videoSupportType;
    }

    public void setVideoSupportType(int videoSupportType) {
        this.videoSupportType = videoSupportType;
    }

    public boolean isModified() {
        return isModified;
    }

    public void setModified(boolean modified) {
        isModified = modified;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public String getCardModel() {
        return cardModel;
    }

    public void setCardModel(String cardModel) {
        this.cardModel = cardModel;
        // For example, "A..." gives TYPE_SUPPORT, "C..." or "D..." gives TYPE_ONE_ON_BOTTOM, and
        // anything else, including "", gives TYPE_NOT_SUPPORT. A null card model changes only
        // cardModel.
        if (cardModel != null) {
            if (cardModel.startsWith("A")) {
                videoSupportType = TYPE_SUPPORT;
            } else if (cardModel.startsWith("C") || cardModel.startsWith("D")) {
                videoSupportType = TYPE_ONE_ON_BOTTOM;
            } else {
                videoSupportType = TYPE_NOT_SUPPORT;
            }
        }
    }

    public String getNewProgramName(String proname) {
        // For example, with maxIndex 0 and prefix "P", the value is clamped to 1, "P1" is returned
        // and maxIndex becomes 2, so the next call returns "P2".
        if (maxIndex < 1)
            maxIndex = 1;
        String nname = proname + maxIndex;
        ++maxIndex;
        return nname;
    }

    public Program getProgramWithId(String id) {
        // A null or empty id matches nothing, and each child is cast to Program.
        if (TextUtils.isEmpty(id)) {
            return null;
        }

        for (int i = 0; i < getChildCount(); ++i) {
            Program program = (Program) getChildAt(i);
            if (id.equals(program.getId())) {
                return program;
            }
        }
        return null;
    }


    public Program createDefaultProgram(Context context) {
        Program program = new Program();
        program.setId(UUID.randomUUID().toString());
        // The name falls back to "New Program" when there is no Context, and each call uses up one
        // maxIndex. The program is returned but not added as a child.
        String pname = context != null ? context.getString(R.string.program_name_prefix) : "New Program";
        program.setName(getNewProgramName(pname));
        program.setWidth(getWidth());
        program.setHeight(getHeight());
        return program;
    }

    public Screen copyWithPrograms(String... programIds) {
        // The copy keeps id, name and size but restarts maxIndex at 1 and does not carry
        // lastModifyTime. videoSupportType is derived again from cardModel, or stays 0 when
        // cardModel is null.
        Screen screen = new Screen(id, name, width, height);
        screen.setCardModel(cardModel);
        String[] ids = programIds;
        if (ids != null && ids.length > 0) {
            for (String id : ids) {
                // Unknown ids are skipped. The found Program objects themselves are passed to
                // addChild; no copies are made here.
                Program program = getProgramWithId(id);
                if (program != null) {
                    screen.addChild(program);
                }
            }
        }
        return screen;
    }
}
