package cn.fenvinor.huiduapp.ledart.util;

import android.content.Context;

import cn.fenvinor.huiduapp.ledart.FenvinorApplication;

import com.fenvinor.applibs.common.util.BordersManager;
import com.fenvinor.applibs.common.util.TypefaceManager;

/**
 * Loads, off the main thread while the splash shows, the border and font lists that the program
 * editors read, so their first screen does not wait for them.
 */
public class StartupLoader {
    public static void load() {
        Context context = FenvinorApplication.getAppContext();
        BordersManager.getInstance(context);
        TypefaceManager.getInstance(context);
    }
}
