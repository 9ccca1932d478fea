package cn.fenvinor.huiduapp.ledart.cache;

import com.fenvinor.applibs.entity.model.Checkable;

import java.util.List;

/**
 * One program's display data plus a checked flag, so it can sit in a selectable list.
 */
public class ProgramInfo implements Checkable {
    private int index;
    private boolean checked;
    private String name;
    private String path;

    private int width;
    private int height;
    /**
     * Duration is the only long field; the other size and offset values are ints.
     */
    private long duration;
    private int offsetX;
    private int offsetY;

    private String text;

    /**
     * setChildren keeps the caller's list itself, so later changes to that list show here. It is
     * null until set.
     */
    private List<ProgramItem> children;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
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

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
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
