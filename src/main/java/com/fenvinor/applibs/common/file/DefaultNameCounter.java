package com.fenvinor.applibs.common.file;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The number for the next default name of a new screen, one counter per kind (0 single colour,
 * 1 full colour), kept in the preferences; it starts at 1.
 */
public class DefaultNameCounter {
    private final SharedPreferences prefs;

    public DefaultNameCounter(Context context) {
        prefs = context.getSharedPreferences("default_name_counter", Context.MODE_PRIVATE);
    }

    public int getNextNumber(int kind) {
        return prefs.getInt("next_" + kind, 1);
    }

    public void setNextNumber(int number, int kind) {
        prefs.edit().putInt("next_" + kind, number).apply();
    }
}
