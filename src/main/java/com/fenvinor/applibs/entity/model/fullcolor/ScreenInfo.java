/*
 * Mutable holder for one screen's reported state: index, mode, sync flag, width, height, rotation,
 * a size count, two long counters (space and total) and a status. No field is checked or derived
 * from another; each getter returns what the matching setter last stored, or 0 or false before any
 * call. The three negative constants are plain ints with no link in this class to any field.
 */
package com.fenvinor.applibs.entity.model.fullcolor;

/*
 * description:屏幕相关信息
 */
public class ScreenInfo {

    //没有播放模式
    public final static int kNoProgram = -2;
    //暂停中
    public final static int kPausePlay = -3;
    //停止中
    public final static int kStopPlay = -4;

    private int mIndex;
    private int mMode;
    private boolean mSync;
    private int mWidth;
    private int mHeight;
    private int mRotation;
    private int mSize;
    /**
     * Space and total are long, unlike the other numbers, so they can hold values past the int
     * limit of about 2.1 billion without overflow.
     */
    private long mSpace;
    private long mTotal;
    private int mStatus;//状态

    public int getMode() {
        return mMode;
    }

    public void setMode(int mode) {
        mMode = mode;
    }

    public boolean isSync() {
        return mSync;
    }

    public void setSync(boolean sync) {
        this.mSync = sync;
    }

    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        this.mSize = size;
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        this.mIndex = index;
    }

    public long getSpace() {
        return mSpace;
    }

    public void setSpace(long space) {
        this.mSpace = space;
    }

    public long getTotal() {
        return mTotal;
    }

    public void setTotal(long total) {
        this.mTotal = total;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        this.mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        this.mHeight = height;
    }

    public int getRotation() {
        return mRotation;
    }

    public void setRotation(int rotation) {
        this.mRotation = rotation;
    }

    public void setStatus(int status) {
        this.mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }
}
