/*
 * Holds one screen's identity, size, color and gray levels, controller model and modify time as
 * plain fields, with the ProgramItem entries that belong to it. The Checkable flag is kept apart
 * from all other data, so a list can mark or clear selections without changing any screen value.
 */
package cn.fenvinor.huiduapp.ledart.cache;

import com.fenvinor.applibs.entity.model.Checkable;

import java.util.List;

/**
 * One screen's display data and its programs, plus a checked flag, so it can sit in a selectable
 * list.
 */
public class ProgramInfo implements Checkable {
    private int screenType;
    /**
     * Starts false, and only setChecked changes it; no other setter touches it.
     */
    private boolean checked;
    private String screenId;
    private String screenName;

    /**
     * Width and height start at 0 and are stored as given; nothing here checks that they are
     * positive.
     */
    private int width;
    private int height;
    /**
     * The modify time is the only long field; the other size and level values are ints.
     */
    private long lastModifyTime;
    /**
     * Color and gray levels are stored as given, with no range enforced.
     */
    private int colorLevel;
    private int grayLevel;

    private String cardModel;

    /**
     * Null until setChildren runs. The list is kept by reference, so changes made through
     * getChildren alter this object's children.
     */
    private List<ProgramItem> children;

    public int getScreenType() {
        return screenType;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public String getScreenId() {
        return screenId;
    }

    public void setScreenId(String screenId) {
        this.screenId = screenId;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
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

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public int getColorLevel() {
        return colorLevel;
    }

    public void setColorLevel(int colorLevel) {
        this.colorLevel = colorLevel;
    }

    public int getGrayLevel() {
        return grayLevel;
    }

    public void setGrayLevel(int grayLevel) {
        this.grayLevel = grayLevel;
    }

    public String getCardModel() {
        return cardModel;
    }

    public void setCardModel(String cardModel) {
        this.cardModel = cardModel;
    }

    public List<ProgramItem> getChildren() {
        return children;
    }

    public void setChildren(List<ProgramItem> children) {
        this.children = children;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
