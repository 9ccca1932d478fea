/*
 * Checks that CardModelListManager prefers a downloaded card-model list over the bundled one, and
 * falls back to the bundled one when the saved download is empty. A DownloadServer serves a
 * temporary folder, and the DownloadHost system property points the manager at it. checkUpdates
 * then fetches the full-colour list on a thread of its own. init reloads the lists, reading the
 * saved file before the bundled one.
 */
package com.fenvinor.applibs.common;

import android.app.Application;

import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.data.DownloadHost;
import com.fenvinor.applibs.entity.enumeration.CardType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import standin.download.DownloadServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class CardModelListManagerTest {
    private DownloadServer server;

    @After
    public void stopServer() {
        // The property is cleared after every test, including failed ones, so it does not outlive
        // the test.
        System.clearProperty(DownloadHost.PROPERTY);
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void downloadedListComesBeforeTheBundledOneUntilItIsEmpty() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = Files.createTempDirectory("models").toFile();
        File list = new File(root, "CardList/full_color_models.json");
        list.getParentFile().mkdirs();
        // The list holds one model, id 9 named X9, and only the full-colour list is served.
        Files.write(list.toPath(), "[{\"id\": 9, \"name\": \"X9\", \"pixels\": 1000}]".getBytes("UTF-8"));
        server = DownloadServer.start(root, 0);
        System.setProperty(DownloadHost.PROPERTY, server.address());

        CardModelListManager.checkUpdates(app);
        // The download thread fills the cache first and saves the file after: wait for the file.
        File saved = new File(FileHelper.getCardModelListFilePath(app, CardType.FULL_COLOR));
        // Checks up to 100 times at 50 ms intervals, about 5 seconds, until the saved file has
        // content and id 9 is in the cache.
        for (int i = 0; i < 100 && !(saved.length() > 0 && CardModelListManager.get(CardType.FULL_COLOR, 9) != null); i++) {
            Thread.sleep(50);
        }
        assertEquals("X9", CardModelListManager.get(CardType.FULL_COLOR, 9).getName());

        // The next start reads the saved download, not the asset.
        CardModelListManager.init(app);
        assertEquals("X9", CardModelListManager.get(CardType.FULL_COLOR, 9).getName());
        // The downloaded list replaces the bundled one, so the bundled id 2 is gone.
        assertNull(CardModelListManager.get(CardType.FULL_COLOR, 2));
        // The simple-colour list was not served, so it stays the bundled one.
        assertEquals("W62", CardModelListManager.get(CardType.SIMPLE_COLOR, 2).getName());

        // Empties the saved full-colour file.
        FileHelper.writeData("", FileHelper.getCardModelListFilePath(app, CardType.FULL_COLOR));
        CardModelListManager.init(app);
        // With the saved file empty, init falls back to the bundled list: id 9 is gone and id 2
        // reads C15 again.
        assertNull(CardModelListManager.get(CardType.FULL_COLOR, 9));
        assertEquals("C15", CardModelListManager.get(CardType.FULL_COLOR, 2).getName());
    }
}
