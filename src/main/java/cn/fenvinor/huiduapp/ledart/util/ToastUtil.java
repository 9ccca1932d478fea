/*
 * Shows toasts through the application context, reusing one Toast so new text replaces the current
 * one instead of queuing behind it. The enabled flag gates only showIfEnabled and showResource;
 * the plain show calls always display.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.fenvinor.huiduapp.ledart.FenvinorApplication;

public class ToastUtil {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    private static Toast toast;

    /**
     * Public and unsynchronized; show() ignores it.
     */
    public static boolean enabled = true;

    public static void show(final CharSequence text, final int duration) {
        if (toast == null) {
            // The duration applies only when the shared toast is first created; later calls with
            // another duration keep the first one.
            toast = Toast.makeText(FenvinorApplication.getAppContext(), text, duration);
        }

        toast.setText(text);
        toast.show();
    }

    public static void show(final CharSequence text) {
        if (toast == null) {
            toast = Toast.makeText(FenvinorApplication.getAppContext(), text, Toast.LENGTH_SHORT);
        }

        toast.setText(text);
        toast.show();
    }

    public static void showIfEnabled(final CharSequence text) {
        if (enabled) {
            show(text);
        }
    }

    public static void showIfEnabled(final CharSequence text, final int duration) {
        if (enabled) {
            show(text, duration);
        }
    }

    public static void showResource(final int resId) {
        if (enabled) {
            // The text is resolved through the application context, so it follows the app's
            // current locale resources.
            show(FenvinorApplication.getAppContext().getResources().getText(resId));
        }
    }
}
