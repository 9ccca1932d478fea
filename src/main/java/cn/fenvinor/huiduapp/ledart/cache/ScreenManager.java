/*
 * Static entry point that routes by screen type to the two singleton caches: 0 means single-color,
 * and any other value means full-color. createScreen looks a screen up by id and wraps it in the
 * matching operator. loadAllScreens merges both caches' summaries and sorts them newest first.
 */
package cn.fenvinor.huiduapp.ledart.cache;

import android.content.Context;

import cn.fenvinor.singlecolor.model.Screen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScreenManager {

    public static ProgramOperator createScreen(Context context, String id, int type) {
        if (type == 0) {
            Screen screen = getSingleScreen(context, id);
            // The screen is null if it is neither cached nor readable from disk; the operator
            // receives it as is.
            return new ProgramListPresenter(context, screen);
        } else {
            com.galtedex.fullcolorprogram.model.Screen screen = getFullColorScreen(context, id);
            return new FullColorProgramOperator(context, screen);
        }
    }

    public static Screen getSingleScreen(Context context, String id) {
        return SingleColorScreenCache.getInstance().getScreen(context, id);
    }

    public static com.galtedex.fullcolorprogram.model.Screen getFullColorScreen(Context context, String id) {
        return FullColorScreenCache.getInstance().getScreen(context, id);
    }

    public static boolean saveSingleColorScreen(Context context, Screen screen) {
        return SingleColorScreenCache.getInstance().saveScreen(context, screen);
    }

    public static boolean saveFullColorScreen(Context context, com.galtedex.fullcolorprogram.model.Screen screen) {
        return FullColorScreenCache.getInstance().saveScreen(context, screen);
    }

    public static void deleteScreen(Context context, String id, int type) {
        if (type == 0) {
            SingleColorScreenCache.getInstance().deleteScreen(context, id);
        } else {
            FullColorScreenCache.getInstance().deleteScreen(context, id);
        }
    }

    public static List<ProgramInfo> loadAllScreens(Context context) {
        List<ProgramInfo> result = new ArrayList<ProgramInfo>();

        // Full-color summaries are added first; Collections.sort is stable, so at equal times they
        // stay ahead of single-color ones.
        result.addAll(FullColorScreenCache.getInstance().loadAll(context));
        result.addAll(SingleColorScreenCache.getInstance().loadAll(context));

        Collections.sort(result, (item1, item2) -> {
            return compareByTime(item1, item2);
        });

        return result;
    }

    /**
     * 按节目最后修改的时间从新到旧排序
     */
    private static int compareByTime(ProgramInfo screenInfo1, ProgramInfo screenInfo2) {
        long time1 = screenInfo1.getLastModifyTime();
        long time2 = screenInfo2.getLastModifyTime();
        // Compares instead of subtracting, so the long difference cannot overflow an int; for
        // example times 200 and 100 give -1, placing 200 first.
        return time1 < time2 ? 1 : time1 > time2 ? -1 : 0;
    }
}
