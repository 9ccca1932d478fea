package com.fenvinor.applibs.common.util;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

    @Test
    public void cacheSizeAndClearing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        FileHelper.writeData("12345", new File(app.getCacheDir(), "a/b.txt").getPath());
        FileHelper.writeData("123", FileHelper.getThrowTempFile(app, "card1", "shot", "png"));
        assertEquals(8, FileHelper.getCacheSize(app));

        final List<Message> messages = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper(), msg -> messages.add(Message.obtain(msg)));
        FileHelper.clearCache(handler, app);
        for (int i = 0; i < 100 && messages.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(8, messages.get(0).what);
        assertEquals(100, messages.get(0).arg1);
        assertEquals(0, FileHelper.getCacheSize(app));
        assertTrue(app.getCacheDir().exists());
    }
}
