/*
 * Holds one boolean outcome of a settings change, fixed by the constructor; no getter is declared.
 */
package com.fenvinor.applibs.InternetVersion.model;

public class SettingResultModel {
    //true:代表修改成功 false:代表修改失败
    private boolean data;

    public SettingResultModel(boolean isSuccess) {
        this.data = isSuccess;
    }
}
