/*
 * Checks CacheClearActivity against files written under the app's external cache folder. The test
 * writes 3000 bytes in two files, one of them in nested folders, then opens the screen and checks
 * that it shows that size formatted by SizeHelper. It then taps clear, expects the folder to be
 * empty, and runs the main looper until the screen finishes.
 */
package cn.fenvinor.huiduapp;

import android.widget.TextView;

import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.SizeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The old cache screen shows the cache size, empties the cache folder and goes back. */
@RunWith(RobolectricTestRunner.class)
public class CacheClearActivityTest {

    /**
     * Parent folders are created first because the test file sits two folders deep. The file holds
     * size zero bytes, so its length is exactly size.
     */
    private static void write(File file, int size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    @Test
    public void clearsTheCacheAndGoesBack() throws Exception {
        // This is the folder from FileHelper, the same helper the screen's size and clearing go
        // through.
        File cache = new File(FileHelper.getExternalCacheDir(RuntimeEnvironment.getApplication()));
        write(new File(cache, "throw/card/config.boo"), 1000);
        write(new File(cache, "preview.png"), 2000);

        CacheClearActivity activity = Robolectric.buildActivity(CacheClearActivity.class).setup().get();
        // 1000 + 2000 = 3000 bytes; the expected text comes from SizeHelper, so the test does not
        // depend on how sizes are formatted.
        assertEquals(SizeHelper.getSize(3000), ((TextView) activity.findViewById(R.id.txtFileLength)).getText().toString());

        activity.findViewById(R.id.btnClear).performClick();
        // An empty list means the subfolder "throw" is gone too, not only the two files.
        assertArrayEquals(new String[0], cache.list());
        // the progress runs 100 steps of 50 ms, then the screen goes back
        ShadowLooper.idleMainLooper(6, java.util.concurrent.TimeUnit.SECONDS);
        // 100 steps of 50 ms take 5 s, so 6 s of looper time leaves a margin before the finish is
        // checked.
        assertTrue(activity.isFinishing());
    }
}
