/*
 * Vibrates the device once for the given number of milliseconds through the system vibrator
 * service.
 */
package cn.fenvinor.huiduapp.ledart.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrateUtil {
    public static void vibrate2(Context mContext, long milliseconds) {
        Vibrator vib = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }
}
