/*
 * Implements Checkable with no state: isChecked always returns false, and setChecked ignores its
 * argument.
 */
package cn.fenvinor.huiduapp.ledart.entity.model;

import com.fenvinor.applibs.entity.model.Checkable;

/**
 * Item的工具数据模型
 */

public class ItemToolsModel implements Checkable {

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public void setChecked(boolean checked) {
    }
}
