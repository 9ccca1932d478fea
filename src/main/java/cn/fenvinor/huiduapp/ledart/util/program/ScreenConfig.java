/*
 * Summarizes one saved screen for listing and selection: its id, name, size, card type and model,
 * levels, last save time and program names and ids. The global lists build it from a loaded
 * screen, ProgramManager sorts by its update time, and the Checkable flag records the user's
 * choice.
 */
package cn.fenvinor.huiduapp.ledart.util.program;

import com.fenvinor.applibs.entity.model.Checkable;

import java.util.List;

public class ScreenConfig implements Checkable {
    /**
     * 0 in single-color summaries and 1 in full-color ones; ProgramManager treats any nonzero
     * value as full color.
     */
    private int mCardType;
    private String mGuid;
    private String mName;
    private int mWidth;
    private int mHeight;
    /**
     * Milliseconds stamped at save time; ProgramManager.loadScreenList sorts on it, newest first.
     */
    private long mUpdateTime;
    /**
     * Set only by single-color summaries, so it is 0 in full-color ones, as is the gray level.
     */
    private int mColorLevel;
    private int mGrayLevel;
    /**
     * Set only by full-color summaries.
     */
    private String mCardModel;
    /**
     * Each summary builds a new list of new ProgramConfig objects, so checking one changes no
     * screen.
     */
    private List<ProgramConfig> mProgramList;

    // 标识是否已选中
    private boolean isChecked;

    public int getCardType() {
        return mCardType;
    }

    public void setCardType(int cardType) {
        mCardType = cardType;
    }

    public String getGuid() {
        return mGuid;
    }

    public void setGuid(String guid) {
        mGuid = guid;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public long getUpdateTime() {
        return mUpdateTime;
    }

    public void setUpdateTime(long updateTime) {
        mUpdateTime = updateTime;
    }

    public int getColorLevel() {
        return mColorLevel;
    }

    public void setColorLevel(int colorLevel) {
        mColorLevel = colorLevel;
    }

    public int getGrayLevel() {
        return mGrayLevel;
    }

    public void setGrayLevel(int grayLevel) {
        mGrayLevel = grayLevel;
    }

    public String getCardModel() {
        return mCardModel;
    }

    public void setCardModel(String cardModel) {
        mCardModel = cardModel;
    }

    public List<ProgramConfig> getProgramList() {
        return mProgramList;
    }

    public void setProgramList(List<ProgramConfig> programList) {
        mProgramList = programList;
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
