/*
 * Hides and shows the soft keyboard through the InputMethodManager system service. Hiding only
 * needs a window token, so hideKeyboard falls back to the window's decor view when nothing has
 * focus. Showing needs the focused view itself, so showKeyboard does nothing without one.
 */
package com.fenvinor.applibs.common.file;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyboardUtils {

    /** Hides the keyboard of the activity's focused view. */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        hideSoftInput(activity, view != null ? view : activity.getWindow().getDecorView());
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing service or view is skipped without an error.
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Shows the keyboard for the activity's focused view. */
    public static void showKeyboard(Activity activity) {
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (manager != null && view != null) {
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
