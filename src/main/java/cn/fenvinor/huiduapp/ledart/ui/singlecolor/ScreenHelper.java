/*
 * Keeps one shared instance that throttles clicks to at most one per second. It also offers static
 * helpers for screens: one opens the screen-parameter page with a screen's values passed as
 * extras, and the others turn a Screen's size, colour level and gray level into display text. The
 * throttle depends on the instance's last-click time. The static helpers keep no state.
 */
package cn.fenvinor.huiduapp.ledart.ui.singlecolor;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.cache.ProgramInfo;
import cn.fenvinor.singlecolor.model.Screen;

/**
 * 多线程防重点击
 */
public class ScreenHelper {

    /**
     * Elapsed realtime in milliseconds of the last allowed click. Starting at 0 lets the first
     * call pass once the device has been up for more than a second.
     */
    private long lastClickTime = 0;

    /**
     * Volatile so a thread that reads a non-null value in the unlocked check sees a fully
     * constructed object.
     */
    private static volatile ScreenHelper instance =null;

    public static ScreenHelper getInstance() {
        if (instance==null) {
            synchronized (ScreenHelper.class) {
                // Checked again under the lock so that two threads passing the first check do not
                // both create an instance.
                if (instance==null) {
                    instance=new ScreenHelper();
                }
            }
        }
        return instance;
    }

    public boolean isClickAllowed() {

        // Elapsed realtime keeps counting during sleep and ignores wall-clock changes, so changing
        // the system time cannot open or close the window.
        long nowTime = SystemClock.elapsedRealtime();

        // Example: last allowed click at 5000 and a click at 5800 gives 800, which is rejected
        // without moving the window. A click at 6001 gives 1001, so it is allowed and becomes the
        // new reference.
        if ((nowTime - lastClickTime) > 1000) {

            lastClickTime = nowTime;

            return true;
        }
        return false;
    }

    /**
     * Open the page to edit the screen parameters
     * @param programInfo screen whose parameters are edited
     */
    public static void startScreenParam(Activity activity, ProgramInfo programInfo, int requestCode) {

        Intent intent = new Intent(activity, ScreenParamActivity.class);
        // The page reads these keys back, and its result returns to the caller's onActivityResult
        // under requestCode.
        intent.putExtra("Id", programInfo.getScreenId());
        intent.putExtra("Name", programInfo.getScreenName());
        intent.putExtra("Width", programInfo.getWidth());
        intent.putExtra("Height", programInfo.getHeight());
        intent.putExtra("ColorLevel", programInfo.getColorLevel());
        intent.putExtra("GrayLevel", programInfo.getGrayLevel());
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * Formats the screen size as width*height
     */
    public static String formatResolution(Screen screen) {
        // For example, width 128 and height 64 give "128*64".
        return screen.width + "*" + screen.height;
    }

    /**
     * Screen color type: single color (R), double color (RG) or full color (RGB)
     */
    public static String colorModeText(ScProgramActivity activity, Screen screen) {

        String colorTextMode;
        // Only levels 0, 1 and 2 have text. Any other value shows "--".
        switch (screen.colorLevel) {

            case 0:
                colorTextMode = activity.getString(R.string.sc_area_info_color_mode_r);

                break;
            case 1:
                colorTextMode = activity.getString(R.string.sc_area_info_color_mode_rg);
                break;
            case 2:
                colorTextMode = activity.getString(R.string.sc_area_info_color_mode_rgb);
                break;
            default:
                colorTextMode = "--";
        }
        return colorTextMode;
    }

    /**
     * Gray mode text; gray levels 1 to 8 map to gray modes 0 to 7
     */
    public static String grayModeText(ScProgramActivity activity, Screen screen) {
        String grayModeText;

        // Levels are shifted down by one, so level 1 shows gray mode 0 and level 8 shows gray mode
        // 7. A level of 0, or one above 8, shows "--".
        switch (screen.grayLevel) {

            case 1:
                grayModeText = activity.getString(R.string.sc_area_info_gray_mode_0);
                break;
            case 2:
                grayModeText = activity.getString(R.string.sc_area_info_gray_mode_1);
                break;
            case 3:
                grayModeText = activity.getString(R.string.sc_area_info_gray_mode_2);
                break;
            case 4:
                grayModeText = activity.getString(R.string.sc_area_info_gray_mode_3);
                break;
            case 5:
                grayModeText = activity.getString(R.string.sc_area_info_gray_mode_4);
                break;
            case 6:
                grayModeText = activity.getString(R.string.sc_area_info_gray_mode_5);
                break;
            case 7:
                grayModeText = activity.getString(R.string.sc_area_info_gray_mode_6);
                break;
            case 8:
                grayModeText = activity.getString(R.string.sc_area_info_gray_mode_7);
                break;
            default:
                grayModeText = "--";
        }
        return grayModeText;
    }

}
