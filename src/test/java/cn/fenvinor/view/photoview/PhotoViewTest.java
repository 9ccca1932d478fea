/*
 * Checks that an upward fling on a PhotoView reports the picture's path to its fling listener only
 * while the picture is at its base scale. newPhoto builds a laid-out view whose listener writes
 * each callback into the flings list, and the test reads that list after each gesture. touch and
 * flingUp replay timed MotionEvents straight into dispatchTouchEvent, so no real input is
 * involved.
 */
package cn.fenvinor.view.photoview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The fling page's picture: zoom to look closer, fling up to send it to the screen. */
@RunWith(RobolectricTestRunner.class)
public class PhotoViewTest {

    /**
     * Records each listener call as "up <path>" or "down <path>", in call order, and is shared by
     * every gesture in a test.
     */
    private final List<String> flings = new ArrayList<>();

    private PhotoView newPhoto() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoView photo = new PhotoView(activity);
        photo.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // An exact 400 by 600 measure and layout give the view a size, so touches at y 500 and y
        // 100 both fall inside it.
        photo.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        photo.layout(0, 0, 400, 600);
        photo.path = "/sdcard/DCIM/led.jpg";
        photo.setOnPhotoFlingListener(new PhotoView.OnPhotoFlingListener() {
            @Override
            public void onFlingUp(String path) {
                flings.add("up " + path);
            }

            @Override
            public void onFlingDown(String path) {
                flings.add("down " + path);
            }
        });
        return photo;
    }

    /**
     * Every event gets metaState 0, and down is the gesture's start time, which all events of one
     * gesture share.
     */
    private static void touch(View view, long down, long time, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(down, time, action, x, y, 0));
    }

    /**
     * The finger travels from y 500 to y 100, which is 400 pixels upward in 30 ms, with two moves
     * in between.
     */
    private static void flingUp(View view, long t) {
        touch(view, t, t, MotionEvent.ACTION_DOWN, 200, 500);
        touch(view, t, t + 10, MotionEvent.ACTION_MOVE, 200, 400);
        touch(view, t, t + 20, MotionEvent.ACTION_MOVE, 200, 250);
        touch(view, t, t + 30, MotionEvent.ACTION_UP, 200, 100);
    }

    @Test
    public void flingUpSendsThePictureOnlyWhileItIsNotZoomed() {
        PhotoView photo = newPhoto();
        flingUp(photo, 1000);
        assertEquals(Arrays.asList("up /sdcard/DCIM/led.jpg"), flings);

        // A double tap zooms in; a fling then moves the picture instead of sending it.
        touch(photo, 2000, 2000, MotionEvent.ACTION_DOWN, 200, 300);
        // Two taps at the same point, with 100 ms between the first up and the second down, form
        // the double tap.
        touch(photo, 2000, 2050, MotionEvent.ACTION_UP, 200, 300);
        touch(photo, 2150, 2150, MotionEvent.ACTION_DOWN, 200, 300);
        touch(photo, 2150, 2200, MotionEvent.ACTION_UP, 200, 300);
        assertTrue(photo.getScale() > 1f);
        flingUp(photo, 3000);
        // The count stays at one because the fling on the zoomed picture added nothing.
        assertEquals(1, flings.size());

        photo.reset();
        assertEquals(1f, photo.getScale(), 0.001f);
    }
}
