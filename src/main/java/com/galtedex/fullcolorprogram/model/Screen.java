/*
 * Represents a display screen whose children are Program elements, persisting its size, program
 * counter, video support type, last modification time and card model as XML attributes.
 * onElementStart requires width and height and reads the other attributes only when present, while
 * onSave writes them all. getNewProgramName advances the program counter, and createDefaultProgram
 * uses it to name new programs sized to the screen. setCardModel derives videoSupportType from the
 * first letter of the card model. copyWithPrograms builds a new Screen holding only the programs
 * whose ids are given.
 */
package com.galtedex.fullcolorprogram.model;

import android.content.Context;
import android.text.TextUtils;

import com.galtedex.fullcolorprogram.R;

import java.io.IOException;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 屏幕信息
 */

public class Screen extends Node {
    public static final String TAG = "Screen";

    /**
     * Values for videoSupportType; setCardModel picks one from the card model's prefix, while
     * onElementStart loads whatever integer the attribute holds.
     */
    public static final int TYPE_SUPPORT = 1;
    public static final int TYPE_NOT_SUPPORT = 2;
    public static final int TYPE_SINGLE_VIDEO = 3;


    private int width = 0;
    private int height = 0;

    /**
     * Next number used by getNewProgramName: 1 from the four-argument constructor, 0 from the
     * default constructor until loaded, and raised to 1 on first use if it is below 1.
     */
    private int maxIndex;


    /**
     * 是否已经修改，不保存到XML中
     */
    private boolean isModified;

    /**
     * 最后一次修改时间
     */
    private long lastModifyTime;

    /**
     * 卡型号，设置时同时决定videoSupportType
     */
    private String cardModel;

    /**
     * Stays 0, which matches none of the TYPE constants, until it is set, loaded or derived by
     * setCardModel.
     */
    private int videoSupportType;

    public Screen() {
        super(TAG);
    }

    /**
     * id and name are the base class fields, assigned directly here; the counter starts at 1 so
     * the first generated name ends in 1.
     */
    public Screen(String id, String name, int width, int height) {
        this();
        this.id = id;
        this.name = name;
        this.width = width;
        this.height = height;
        this.maxIndex = 1;
    }

    @Override
    protected Node newChildNode(String xmlNodeName) {
        if (Program.TAG.equals(xmlNodeName)) {
            return new Program();
        }
        return null;
    }

    @Override
    protected void onElementStart(XmlPullParser parser) {
        super.onElementStart(parser);
        // width and height have no presence check: a missing attribute makes parseInt throw
        // NumberFormatException.
        width = Integer.parseInt(parser.getAttributeValue(null, "width"));
        height = Integer.parseInt(parser.getAttributeValue(null, "height"));
        String value = parser.getAttributeValue(null, "maxIndex");
        if (value != null) {
            maxIndex = Integer.parseInt(value);
        }
        value = parser.getAttributeValue(null, "videoSupportType");
        if (value != null) {
            videoSupportType = Integer.parseInt(value);
        }
        value = parser.getAttributeValue(null, "lastModifyTime");
        if (value != null) {
            lastModifyTime = Long.parseLong(value);
        }
        // Assigned directly rather than through setCardModel, so the loaded videoSupportType is
        // kept instead of being recomputed. A missing attribute gives null, but onSave writes null
        // as "", so a saved null reloads as an empty string.
        cardModel = parser.getAttributeValue(null, "cardModel");
    }

    @Override
    protected void onSave(XmlSerializer serializer) throws IOException {
        super.onSave(serializer);
        serializer.attribute(null, "width", Integer.toString(width));
        serializer.attribute(null, "height", Integer.toString(height));
        serializer.attribute(null, "maxIndex", Integer.toString(maxIndex));
        serializer.attribute(null, "videoSupportType", Integer.toString(videoSupportType));
        serializer.attribute(null, "lastModifyTime",Long.toString(lastModifyTime));
        serializer.attribute(null,"cardModel",cardModel == null ? "" :cardModel);

    }


    @Override
    protected boolean isChildNode(String xmlNodeName) {
        return xmlNodeName != null && xmlNodeName.equals(Program.TAG);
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
        // The type follows a case-sensitive prefix test: "A…" gives TYPE_SUPPORT, "C1" or "D…"
        // give TYPE_SINGLE_VIDEO, and anything else, including "", gives TYPE_NOT_SUPPORT. A null
        // model leaves videoSupportType unchanged.
        this.cardModel=cardModel;
        if(cardModel!=null) {
            if (cardModel.startsWith("A")) {
                this.videoSupportType = Screen.TYPE_SUPPORT;
            } else if (cardModel.startsWith("C") || cardModel.startsWith("D")) {
                this.videoSupportType = Screen.TYPE_SINGLE_VIDEO;
            } else {
                this.videoSupportType = Screen.TYPE_NOT_SUPPORT;
            }
        }
    }

    /**
     * 获取新的节目的名称, 即前缀加上递增的序号
     */
    public String getNewProgramName(String prfix) {
        // Each call returns the prefix plus the counter and advances the counter. From a
        // default-constructed screen (counter 0) with prefix "P", the counter is raised to 1, "P1"
        // is returned and the counter becomes 2.
        if (this.maxIndex < 1) {
            this.maxIndex = 1;
        }
        String name = prfix + this.maxIndex;
        this.maxIndex++;
        return name;
    }

    /**
     * 根据id查找节目的对象
     */
    public Program getProgramWithId(String progId) {
        // A null or empty id returns null at once; otherwise children are scanned in order and the
        // first with an equal id is returned. Each child is cast to Program, so a child of another
        // type would throw ClassCastException.
        if (TextUtils.isEmpty(progId)) return null;
        for (int i = 0; i < getChildCount(); i++) {
            Program program = (Program) getChildAt(i);
            if (progId.equals(program.getId())) {
                return program;
            }
        }
        return null;
    }

    /**
     * 创建一个默认的节目（根据当前的屏幕尺寸）
     */
    public Program createDefaultProgram(Context context) {
        // The program gets a random UUID id and the screen's current size, but it is not added as
        // a child. The naming call advances maxIndex even if the caller discards the program. With
        // a null context the prefix is "New Program", so a name such as "New Program1" results.
        Program program = new Program();
        program.setId(UUID.randomUUID().toString());
        // 节目名称
        String progName = context == null ? "New Program" : context.getString(R.string.program_name_prefix);
        program.setName(this.getNewProgramName(progName));
        program.setWidth(this.getWidth());
        program.setHeight(this.getHeight());
        return program;
    }

    /**
     * 复制屏幕对象以及指定的节目
     */
    public Screen copyWithPrograms(String... progIds) {
        // The copy starts with maxIndex 1 from this constructor, lastModifyTime 0 and isModified
        // false. setCardModel recomputes videoSupportType from the copied model and leaves it 0
        // when the model is null.
        Screen screen = new Screen(this.id, this.name, this.width, this.height);
        screen.setCardModel(this.cardModel);

        // 添加要复制的节目
        if (progIds != null && progIds.length > 0) {
            // An id with no matching program is skipped, and a repeated id calls addChild again
            // with the same Program found by getProgramWithId.
            for (String progId : progIds) {
                Program prog = this.getProgramWithId(progId);
                if (prog != null) {
                    screen.addChild(prog);
                }
            }
        }
        return screen;
    }
}
