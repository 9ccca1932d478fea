/*
 * Serves a font catalogue from a local DownloadServer rooted in a temporary folder, points the app
 * at it through the DownloadHost system property, and drives FontManagementActivity. Before each
 * test FontsSetting.json is written listing one font, TestSerif, whose file is a copy of the
 * bundled simsun.ttf. After each test the server is stopped and the property cleared. Each test
 * fakes the active network as Wi-Fi or mobile, opens the screen, waits for the grid and taps the
 * TestSerif cell. It then checks the font model's downloading and local flags, the file in the
 * font library folder, the toast or the confirm dialog, and whether RichEditActivity's toolbar
 * offers the font.
 */
package cn.fenvinor.huiduapp.ledart.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.view.richeditor.RichEditToolBar;

import com.fenvinor.applibs.common.util.FileHelper;
import com.fenvinor.applibs.common.util.TypefaceManager;
import com.fenvinor.applibs.data.DownloadHost;
import com.fenvinor.applibs.entity.model.FontTypefaceModel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.download.DownloadServer;

/**
 * Fonts from the settings tab: the font list comes from the download server, a tapped font is
 * downloaded into the font folder and offered by the text editors.
 */
@RunWith(RobolectricTestRunner.class)
public class FontManagementActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Started before each test and stopped after; one test stops it early so the download fails.
     */
    private DownloadServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void serveOneFont() throws Exception {
        // The catalogue and font file sit in a font folder directly below the server's root.
        File fonts = folder.newFolder("font");
        Files.write(new File(fonts, "FontsSetting.json").toPath(),
                "[{\"font_name\": \"TestSerif\", \"font_path\": \"TestSerif.ttf\", \"font_preview\": \"\"}]"
                        .getBytes(StandardCharsets.UTF_8));
        // The relative path only resolves when the test runs from the module directory that holds
        // src/main/assets.
        Files.copy(new File("src/main/assets/fonts/simsun.ttf").toPath(), new File(fonts, "TestSerif.ttf").toPath());
        // Port 0 is passed to start; address() then gives the value stored in the property the app
        // reads.
        server = DownloadServer.start(folder.getRoot(), 0);
        System.setProperty(DownloadHost.PROPERTY, server.address());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(DownloadHost.PROPERTY);
    }

    /**
     * Replaces the active network with a connected one of the given type; Wi-Fi downloads on tap,
     * while mobile data shows the confirm dialog first.
     */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Up to 500 passes of 10 ms (about 5 s), idling the main looper each pass so posted results
     * land. The final assert makes a timeout fail the test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Waits until the font grid is VISIBLE, which these tests take as the catalogue having loaded.
     */
    private FontManagementActivity open() throws InterruptedException {
        FontManagementActivity screen = Robolectric.buildActivity(FontManagementActivity.class).setup().get();
        await(() -> screen.findViewById(R.id.recycler_view_font).getVisibility() == View.VISIBLE);
        return screen;
    }

    /**
     * Looks the model up by name in TypefaceManager's font list; returns null if the catalogue did
     * not yield it.
     */
    private FontTypefaceModel testSerif() {
        for (FontTypefaceModel font : TypefaceManager.getInstance(context).getAllFonts()) {
            if ("TestSerif".equals(font.getFontName())) {
                return font;
            }
        }
        return null;
    }

    /**
     * Lays the grid out 4000 px tall so every cell can attach. Cells are matched by the text in
     * tv_font_type, and a missing font fails with a named AssertionError instead of a null
     * pointer.
     */
    private void tap(FontManagementActivity screen, FontTypefaceModel font) {
        RecyclerView grid = screen.findViewById(R.id.recycler_view_font);
        grid.measure(0, 0);
        grid.layout(0, 0, 1080, 4000);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (font.getFontName().equals(((TextView) cell.findViewById(R.id.tv_font_type)).getText().toString())) {
                cell.performClick();
                return;
            }
        }
        throw new AssertionError(font.getFontName() + " is not in the grid");
    }

    @Test
    public void downloadAFont_andSeeItOfferedInTheFontLists() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        FontManagementActivity screen = open();
        FontTypefaceModel font = testSerif();
        assertNotNull(font);
        // Before the tap TestSerif is known from the catalogue but not yet stored locally.
        assertFalse(font.isLocalFont());

        tap(screen, font);
        // the loader marks the font local before its typeface is made: wait for the typeface
        await(() -> font.getTypeface() != null);
        assertTrue(font.isLocalFont());
        assertFalse(font.isDownloading());
        // length() is 0 for a missing file as well, so this checks both that the file exists and
        // that it is non-empty.
        assertTrue(new File(FileHelper.getFontLibraryFilePath(context), "TestSerif.ttf").length() > 0);

        // A freshly built editor reads the font list anew, so its toolbar shows whether the
        // download is now offered.
        RichEditActivity editor = Robolectric.buildActivity(RichEditActivity.class).setup().get();
        List<String> offered = ((RichEditToolBar) editor.findViewById(R.id.rich_edit_tool_bar)).getFontNameList();
        assertTrue(offered.contains("TestSerif"));
    }

    @Test
    public void onMobileData_itAsksFirst_andARefusalDownloadsNothing() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        FontManagementActivity screen = open();
        FontTypefaceModel font = testSerif();
        tap(screen, font);
        // Runs posted work so the confirm dialog, if any, is added before the lookup.
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment ask = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("FontDownloadDialog");
        assertNotNull(ask);
        // Cancelling must leave both flags false and write no file.
        ask.getView().findViewById(R.id.btn_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(font.isDownloading());
        assertFalse(font.isLocalFont());
        assertFalse(new File(FileHelper.getFontLibraryFilePath(context), "TestSerif.ttf").exists());
    }

    @Test
    public void serverGone_theFontFailsAndCanBeTappedAgain() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        FontManagementActivity screen = open();
        FontTypefaceModel font = testSerif();
        // Stopping the server after the catalogue loaded makes only the font download fail.
        server.stop();

        tap(screen, font);
        // The downloading flag is already set when the tap returns, before any network result.
        assertTrue(font.isDownloading());
        await(() -> !font.isDownloading());
        assertFalse(font.isLocalFont());
        // The exact toast text is compared, so a reworded message breaks this check.
        assertEquals("Download of font TestSerif failed", ShadowToast.getTextOfLatestToast());
    }
}
