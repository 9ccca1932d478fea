/*
 * Mutable feedback form data held in public fields with no accessors; imgs starts null and no list
 * is created here, so callers supply it.
 */
package com.fenvinor.applibs.entity.model;

import android.net.Uri;

import java.util.List;

public class FeedbackCenterModel {
    public FeedbackCenterModel() {
    }

    /**
     * 技术分类
     */
    public String moduleName;
    /**
     * 问题描述
     */
    public String problemContent;
    /**
     * 卡信息
     */
    public String cardInfo;
    /**
     * 照片列表
     */
    public List<Uri> imgs;
    /**
     * 联系方式
     */
    public String concatWay;
}
