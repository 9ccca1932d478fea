package cn.fenvinor.huiduapp.util;

import android.app.Activity;

import com.fenvinor.applibs.common.util.SystemBarHelper;

/** Tints the status bar of an older screen with a colour resource. */
public class SetSystemBarTint {
    private final Activity activity;

    public SetSystemBarTint(Activity activity) {
        this.activity = activity;
    }

    public void setSystemBarTint_Color(int colorRes) {
        SystemBarHelper.setStatusBarColor(activity.getWindow(), activity.getResources().getColor(colorRes));
    }
}
