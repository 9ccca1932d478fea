package cn.fenvinor.huiduapp.fullcolor.throwAFling;

import android.view.View;

/**
 * Class to handle API incompatibilities.
 */
public class Compat {

    // The time between frames (in ms) at 60 fps.
    private static final int SIXTY_FPS_INTERVAL = 16; // 1/60 fps


    /**
     * Post a Runnable to be called on the next animation cycle, using a fixed delay of one
     * frame at 60 fps.
     */
    public static void postOnAnimation(View view, Runnable runnable) {
        // A fixed 16 ms delay approximates one frame at 60 fps; it is not synced to the display.
        view.postDelayed(runnable, SIXTY_FPS_INTERVAL);
    }
}
