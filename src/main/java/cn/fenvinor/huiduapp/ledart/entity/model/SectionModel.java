/*
 * Holds a section heading for a list: its text and a show flag. The flag starts true, so a heading
 * is shown until setShow(false) is called.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

import cn.fenvinor.huiduapp.ledart.entity.model.base.RecyclerViewDataModel;

/**
 * 分组标题
 */

public class SectionModel extends RecyclerViewDataModel {

    private boolean mShow = true;
    private String mSectionName;

    public String getSectionName() {
        return mSectionName;
    }

    public void setSectionName(String sectionName) {
        this.mSectionName = sectionName;
    }

    public boolean isShow() {
        return mShow;
    }

    public void setShow(boolean show) {
        mShow = show;
    }
}
