package com.galtedex.fullcolorprogram.text;

import com.nlf.calendar.Lunar;

import java.util.Calendar;

/**
 * Lunar date text for the clock, e.g. "农历正月初一". Only the glyphs the card holds for the lunar
 * line are used (一二三四五六七八九十农历年月日初正), so the 11th and 12th months read 十一月 and
 * 十二月, and days 20 to 29 read 二十 to 二十九.
 */
public class LunarUtils {
    private static final String[] DIGITS = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    public static String getLunarDate(Calendar calendar) {
        Lunar lunar = Lunar.fromDate(calendar.getTime());
        // A leap month comes back negative.
        int month = Math.abs(lunar.getMonth());
        int day = lunar.getDay();
        String monthText = month == 1 ? "正" : number(month);
        String dayText = day <= 10 ? "初" + DIGITS[day] : number(day);
        return "农历" + monthText + "月" + dayText;
    }

    /** 11 to 30 as 十一 ... 二十九, 三十. */
    private static String number(int n) {
        if (n <= 10) {
            return DIGITS[n];
        }
        return (n / 10 == 1 ? "" : DIGITS[n / 10]) + "十" + DIGITS[n % 10];
    }
}
