/*
 * Routes screen loading, saving, deleting and listing to the single-color or full-color global
 * list by card type, where 0 selects single color and any other value selects full color.
 * getScreenOperator wraps the loaded screen in the matching operator, and loadScreenList merges
 * both kinds into one list.
 */
package cn.fenvinor.huiduapp.ledart.util.program;

import android.content.Context;

import cn.fenvinor.singlecolor.model.Screen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ProgramManager {
    public static IScreenOperator getScreenOperator(Context context, String screenId, int type) {
        // The loaded screen may be null when nothing is found; an operator is still created around
        // it.
        return type == 0 ?
                new SCScreenOperator(context, loadSCScreen(context, screenId)) :
                new FCScreenOperator(context, loadFCScreen(context, screenId));
    }

    public static IScreenOperator getScreenOperator(Context context, ScreenConfig screenInfo) {
        // This fits configs from loadScreenList because those summaries set card type 0 for
        // single-color screens and 1 for full-color ones.
        return getScreenOperator(context, screenInfo.getGuid(), screenInfo.getCardType());
    }

    public static Screen loadSCScreen(Context context, String screenId) {
        return SCScreenGlobalList.getInstance().loadScreen(context, screenId);
    }

    public static com.galtedex.fullcolorprogram.xml.project.Screen loadFCScreen(Context context, String screenId) {
        return FCScreenGlobalList.getInstance().loadScreen(context, screenId);
    }

    public static boolean saveSCScreen(Context context, Screen screen) {
        return SCScreenGlobalList.getInstance().saveScreen(context, screen);
    }

    public static boolean saveFCScreen(Context context, com.galtedex.fullcolorprogram.xml.project.Screen screen) {
        return FCScreenGlobalList.getInstance().saveScreen(context, screen);
    }

    public static void deleteScreen(Context context, String screenId, int type) {
        if (type == 0) {
            SCScreenGlobalList.getInstance().deleteScreen(context, screenId);
        } else {
            FCScreenGlobalList.getInstance().deleteScreen(context, screenId);
        }
    }

    public static List<ScreenConfig> loadScreenList(Context context) {
        ArrayList<ScreenConfig> list = new ArrayList<>();
        list.addAll(FCScreenGlobalList.getInstance().loadScreenList(context));
        list.addAll(SCScreenGlobalList.getInstance().loadScreenList(context));
        // The comparator sorts by update time, newest first; e.g. times 9 and 5 put 9 first.
        // Collections.sort is stable, so on equal times the full-color entries, added first, stay
        // ahead.
        Collections.sort(list, (o1, o2) -> {
            long time1 = o1.getUpdateTime();
            long time2 = o2.getUpdateTime();
            if (time1 < time2) {
                return 1;
            } else if (time1 > time2) {
                return -1;
            } else {
                return 0;
            }
        });
        return list;
    }
}
