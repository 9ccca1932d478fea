/*
 * Static settings shared across the process, with no instances: a country code starting as "zh"
 * and an integer flag starting at 1, seen by every caller until replaced.
 */
package com.fenvinor.applibs.entity.model.simplecolor;

public class LanguageModel {
    /**
     * 标记软件内部地区
     * */
    private static String country = "zh";
    /**
     * 标记硬件设备类型以及协议
     * */
    private static int flag = 1;

    public static String getCountry() {
        return country;
    }

    public static void setCountry(String country) {
        LanguageModel.country = country;
    }

    public static void setFlag(int f) {
        flag = f;
    }
    public static int getFlag() {
        return flag;
    }
}
