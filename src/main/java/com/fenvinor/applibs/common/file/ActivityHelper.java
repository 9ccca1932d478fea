package com.fenvinor.applibs.common.file;

import android.app.Activity;

import com.fenvinor.applibs.common.util.LangHelper;
import com.fenvinor.applibs.common.util.SystemBarHelper;

/**
 * What every screen applies when it starts, resumes or its configuration changes: the chosen
 * language and the status bar.
 */
public class ActivityHelper {

    public static void applyTheme(Activity activity) {
        LangHelper.initLanguage(activity);
        SystemBarHelper.integrationStatusBar(activity);
    }
}
