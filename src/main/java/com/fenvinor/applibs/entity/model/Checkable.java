package com.fenvinor.applibs.entity.model;

/**
 * A list row that can be ticked.
 */
public interface Checkable {
    boolean isChecked();

    void setChecked(boolean isChecked);
}
