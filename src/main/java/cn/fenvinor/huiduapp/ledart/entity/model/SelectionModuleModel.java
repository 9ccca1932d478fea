/*
 * Holds a module name and a selected flag, and implements Serializable, so both fields are written
 * when an instance goes through Java object serialization.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

import java.io.Serializable;

/**
 * 可选择的模块
 */

public class SelectionModuleModel implements Serializable{

    private String mModuleName;
    private boolean mSelectState;

    public String getModuleName() {
        return mModuleName;
    }

    public void setModuleName(String moduleName) {
        mModuleName = moduleName;
    }

    public boolean isSelectState() {
        return mSelectState;
    }

    public void setSelectState(boolean selectState) {
        mSelectState = selectState;
    }
}
