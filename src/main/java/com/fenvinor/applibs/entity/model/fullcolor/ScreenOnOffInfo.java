/*
 * Stores timed screen on/off settings: a master enable flag, an open flag and a list of start/end
 * windows, each with its own enable flag. Both flags start false and the list starts empty.
 */
package com.fenvinor.applibs.entity.model.fullcolor;

import java.util.ArrayList;
import java.util.List;

/*
 * description:定时开关屏信息
 */
public class ScreenOnOffInfo {

    private boolean mEnable = false;
    private boolean mOpen = false;
    private List<ScreenOnOffItem> mPloys = new ArrayList<>();

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        this.mEnable = enable;
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void setOpen(boolean open) {
        this.mOpen = open;
    }

    public List<ScreenOnOffItem> getPloys() {
        return mPloys;
    }

    /**
     * The list is stored as passed, so later edits by the caller appear here; null replaces the
     * empty default.
     */
    public void setPloys(List<ScreenOnOffItem> mPloys) {
        this.mPloys = mPloys;
    }

    /**
     * Start and end default to 0, and the window is disabled until set.
     */
    public static class ScreenOnOffItem {

        private boolean mEnable;
        private int mStart;
        private int mEnd;

        public boolean isEnable() {
            return mEnable;
        }

        public void setEnable(boolean enable) {
            this.mEnable = enable;
        }

        public int getStart() {
            return mStart;
        }

        public void setStart(int start) {
            this.mStart = start;
        }

        public int getEnd() {
            return mEnd;
        }

        public void setEnd(int end) {
            this.mEnd = end;
        }
    }

}
