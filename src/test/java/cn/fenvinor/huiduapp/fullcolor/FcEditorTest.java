/*
 * Robolectric tests that drive the full-colour program editor, FcProgramActivity, through its own
 * views. A screen is created from the form or saved directly by openEditor. Areas are then added
 * from the add-area page, setting pages are worked, and touch drags move the work space and an
 * area. Finally the editor is backed out of, and the program is read back from storage through
 * ScreenManager. UI actions are mostly followed by ShadowLooper.idleMainLooper, and waits mix real
 * Thread.sleep with idling where work does not run on the main looper. The static opened
 * controller holds an editor built by openEditor or by the send test until destroyEditor ends it.
 */
package cn.fenvinor.huiduapp.fullcolor;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.fenvinor.huiduapp.Launcher;
import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.ledart.cache.ScreenManager;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.FcNewScreenActivity;

import android.support.v7.widget.RecyclerView;
import com.fenvinor.applibs.common.CardManager;
import com.fenvinor.applibs.entity.model.fullcolor.FullColorCard;
import com.fenvinor.applibs.service.imp.TickServiceTest;
import com.galtedex.fullcolorprogram.model.Area;
import com.galtedex.fullcolorprogram.model.Image;
import com.galtedex.fullcolorprogram.model.Program;
import com.galtedex.fullcolorprogram.model.Video;
import com.galtedex.fullcolorprogram.model.Screen;
import com.galtedex.fullcolorprogram.model.Text;

import cn.fenvinor.huiduapp.fullcolor.program.FcProgramEditFragment;
import cn.fenvinor.huiduapp.fullcolor.program.setting.AreaBorderSettingView;
import cn.fenvinor.view.datepicker.CustomListView;
import com.galtedex.fullcolorprogram.constant.ColorMode;
import com.galtedex.fullcolorprogram.view.ControlView;
import com.galtedex.fullcolorprogram.view.StackPageView;
import com.galtedex.fullcolorprogram.view.widget.AreaView;
import com.galtedex.fullcolorprogram.view.widget.VideoAreaView;
import org.junit.After;
import org.junit.Test;
import standin.card.StandInCard;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-colour editor, from the new-screen form on. */
@RunWith(RobolectricTestRunner.class)
public class FcEditorTest {
    /** An editor that holds a clock area, destroyed after its test so that the clock's ticker ends. */
    private static ActivityController<FcProgramActivity> opened;

    /**
     * Runs pause, stop and destroy in lifecycle order, then clears the field so that the next test
     * starts with nothing to tear down. Tests that build their editor with
     * buildActivity(...).setup().get() never set it, so for them this does nothing.
     */
    @After
    public void destroyEditor() {
        if (opened != null) {
            opened.pause().stop().destroy();
            opened = null;
        }
    }

    @Test
    public void newScreenIsSavedAndOpensInTheEditor() throws Exception {
        // setup() runs create, start, post-create, resume and visible, so the form's views exist
        // and can be filled in straight away.
        FcNewScreenActivity form = Robolectric.buildActivity(FcNewScreenActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.edt_screen_name)).setText("Shop");
        ((EditText) form.findViewById(R.id.edt_screen_width)).setText("128");
        ((EditText) form.findViewById(R.id.edt_screen_height)).setText("64");
        // Confirming the form should start the editor. The recorded intent carries the ScreenId
        // and ProgramId extras that the rest of the test reads.
        form.findViewById(R.id.btn_confirm).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        assertNotNull(next);

        // The screen is loaded from storage by id, which shows that the form saved the name before
        // it started the editor.
        Screen saved = ScreenManager.getFullColorScreen(RuntimeEnvironment.getApplication(), next.getStringExtra("ScreenId"));
        assertEquals("Shop", saved.getName());
        // The editor is built from the very intent the form started, so it opens the same saved
        // screen and program.
        FcProgramActivity editor = Robolectric.buildActivity(FcProgramActivity.class, next).setup().get();
        assertEquals(128, editor.getScreen().getWidth());
        assertEquals(64, editor.getScreen().getHeight());

        // a text area is added, and leaving the editor saves it with the screen
        editor.switchPage(2);
        // Runs whatever the page switch posted, so that item_text can be found and clicked.
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.item_text).performClick();
        ShadowLooper.idleMainLooper();
        // Leaving can take more than one back press, and saving may take real time. The loop
        // allows up to 5 presses, each followed by up to 50 rounds of 100 ms sleep plus idling,
        // which is at most about 25 s. The loop stops as soon as isFinishing turns true.
        for (int i = 0; i < 5 && !editor.isFinishing(); i++) {
            editor.onBackPressed();
            ShadowLooper.idleMainLooper();
            for (int w = 0; w < 50 && !editor.isFinishing(); w++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
        }
        assertTrue(editor.isFinishing());
        // Reading the screen from storage again, rather than calling editor.getScreen(), checks
        // what the back presses actually saved.
        Screen reloaded = ScreenManager.getFullColorScreen(RuntimeEnvironment.getApplication(), next.getStringExtra("ScreenId"));
        // The new text area is the program's first child, and its area type is expected to be 4.
        Area area = (Area) reloaded.getProgramWithId(next.getStringExtra("ProgramId")).getChildAt(0);
        assertEquals(4, area.getAreaType());

        // the program-edit button opens the program page (page 5)
        FcProgramActivity again = Robolectric.buildActivity(FcProgramActivity.class, next).setup().get();
        // A fresh editor is opened over the same saved ids. Clicking program_edit should add an
        // FcProgramEditFragment to the support fragment manager.
        again.findViewById(R.id.program_edit).performClick();
        ShadowLooper.idleMainLooper();
        // The fragment is found by its type, not by a tag or a list position.
        assertTrue(again.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof FcProgramEditFragment));
    }

    @Test
    // the clock area's ticker sleeps a second a round: on Robolectric's clock that would spin and
    // run out the sender's 30 s answer timeout at once
    @Config(shadows = Launcher.RealTimeSleep.class)
    public void programWithATextAreaIsSentToTheCardFromTheEditor() throws Exception {
        // startAndDiscover returns the card object, which CardManager then finds by card.fcId. The
        // finally block stops it even when an assertion fails.
        StandInCard card = TickServiceTest.startAndDiscover();
        try {
            // The screen's width and height are taken from this card's size, so the program fits
            // the card it is sent to.
            FullColorCard fc = (FullColorCard) CardManager.getInstance().findCard(card.fcId);
            FcNewScreenActivity form = Robolectric.buildActivity(FcNewScreenActivity.class).setup().get();
            ((EditText) form.findViewById(R.id.edt_screen_name)).setText("Door");
            ((EditText) form.findViewById(R.id.edt_screen_width)).setText("" + fc.getSize().getWidth());
            ((EditText) form.findViewById(R.id.edt_screen_height)).setText("" + fc.getSize().getHeight());
            // the card's model is picked in the model list
            RecyclerView models = form.findViewById(R.id.list_program_type);
            // RecyclerView only gives view holders for laid-out positions. Each position is
            // therefore scrolled to, measured and laid out at 1000×1000 before its holder is read.
            // The loop does not stop at a match, so every item whose title equals the card model's
            // name gets clicked.
            for (int i = 0; i < models.getAdapter().getItemCount(); i++) {
                models.scrollToPosition(i);
                models.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
                models.layout(0, 0, 1000, 1000);
                View item = models.findViewHolderForAdapterPosition(i).itemView;
                if (fc.getModel().getName().equals(((TextView) item.findViewById(R.id.txt_title)).getText().toString())) {
                    item.performClick();
                }
            }
            // Confirming starts the editor for the new screen, and that intent is read next.
            form.findViewById(R.id.btn_confirm).performClick();
            Intent next = shadowOf(form).getNextStartedActivity();
            // Kept in the static field so that destroyEditor ends the clock area's ticker after
            // this test, even if the test fails.
            opened = Robolectric.buildActivity(FcProgramActivity.class, next).setup();
            FcProgramActivity editor = opened.get();
            editor.switchPage(2);
            ShadowLooper.idleMainLooper();
            editor.findViewById(R.id.item_text).performClick();
            ShadowLooper.idleMainLooper();
            editor.onBackPressed();
            ShadowLooper.idleMainLooper();
            // The editor is still open, so the area is read from the in-memory screen rather than
            // from storage. Its first child is the Text whose content is set directly.
            Area area = (Area) editor.getScreen().getProgramWithId(next.getStringExtra("ProgramId")).getChildAt(0);
            ((Text) area.getChildAt(0)).setContent("Welcome");
            // a clock area adds its glyph pictures: more files than one packet lists
            editor.switchPage(2);
            ShadowLooper.idleMainLooper();
            editor.findViewById(R.id.item_clock).performClick();
            ShadowLooper.idleMainLooper();
            editor.onBackPressed();
            ShadowLooper.idleMainLooper();

            // send opens the send page; its send button sends to the one matching card
            editor.findViewById(R.id.send).performClick();
            // Gives about 1 s of real time (20 × 50 ms), idling the looper each round, so that the
            // send page can open before btn_send is looked up.
            for (int w = 0; w < 20; w++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            // Only one card matches, so this click sends to that card.
            editor.findViewById(R.id.btn_send).performClick();
            // the card gets the config first, then the files it names
            java.util.Set<String> named = new java.util.HashSet<>();
            // Polls up to 400 × 50 ms, or 20 s, until the card has a config and holds every file
            // that config lists. Each round parses lastConfig again and keeps the last path
            // segment of each path attribute; for example, path="/x/y/a.png" adds a.png. The loop
            // ends once named is non-empty and all of it is in card.fcFiles.
            for (int w = 0; w < 400 && (named.isEmpty() || !card.fcFiles.keySet().containsAll(named)); w++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("path=\"[^\"]*/([^\"/]+)\"").matcher(card.lastConfig == null ? "" : card.lastConfig);
                while (m.find()) named.add(m.group(1));
            }
            // If the wait ran out before any config arrived, this fails with its own message
            // instead of on the later checks.
            assertNotNull("the card got no program", card.lastConfig);
            // the text is rendered to a picture, the clock to its glyphs; the card has them all
            assertTrue(card.lastConfig, card.lastConfig.contains("<text action=\"add\">") && card.lastConfig.contains("<clock"));
            // The message carries the count, so a failure shows how many files the config named.
            assertTrue(named.size() + " files named", named.size() > 40);
            // Equality rather than containment: the card must hold exactly the named files and no
            // others.
            assertEquals(named, card.fcFiles.keySet());
        } finally {
            // Stops the card whether the test passed or failed.
            TickServiceTest.stop(card);
        }
    }
    /** A saved screen of the given card model with one empty program, opened in the editor as ProgramFragment opens it. */
    private static FcProgramActivity openEditor(String cardModel) {
        // A random UUID gives each call its own saved screen, so tests do not load each other's
        // screens.
        Screen screen = new Screen(java.util.UUID.randomUUID().toString(), "Hall", 128, 64);
        screen.setCardModel(cardModel);
        // The program is added to the screen before saving, so the ProgramId extra resolves to it
        // when the editor loads the screen.
        Program program = screen.createDefaultProgram(RuntimeEnvironment.getApplication());
        screen.addChild(program);
        // saveFullColorScreen returns a boolean, so a failed save stops the test here rather than
        // when the editor opens.
        assertTrue(ScreenManager.saveFullColorScreen(RuntimeEnvironment.getApplication(), screen));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FcProgramActivity.class)
                .putExtra("ScreenId", screen.getId()).putExtra("ProgramId", program.getId());
        // Stored in the static field so that destroyEditor tears this editor down after the test.
        opened = Robolectric.buildActivity(FcProgramActivity.class, intent).setup();
        FcProgramActivity editor = opened.get();
        // the first-use guide: two steps, each closed by a tap
        for (int step = 0; step < 2; step++) {
            // Each tap is idled so that the next step of the guide is in place before it is
            // tapped.
            editor.findViewById(R.id.query_layout).performClick();
            ShadowLooper.idleMainLooper();
        }
        return editor;
    }

    /** Presses back until the editor has saved and closed; returns the program as saved. */
    private static Program leave(FcProgramActivity editor) throws InterruptedException {
        // The same bounded wait as in the first test: up to 5 back presses, each followed by at
        // most 50 rounds of 100 ms sleep and idling.
        for (int i = 0; i < 5 && !editor.isFinishing(); i++) {
            editor.onBackPressed();
            ShadowLooper.idleMainLooper();
            for (int w = 0; w < 50 && !editor.isFinishing(); w++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
        }
        // Fails if five presses did not close the editor.
        assertTrue(editor.isFinishing());
        // The ids come from the editor's own intent. The screen is read from storage again, so the
        // returned program is what was saved, not the editor's in-memory model.
        Intent intent = editor.getIntent();
        return ScreenManager.getFullColorScreen(RuntimeEnvironment.getApplication(), intent.getStringExtra("ScreenId"))
                .getProgramWithId(intent.getStringExtra("ProgramId"));
    }

    /** Opens the add-area page and taps one kind on it. */
    private static void addArea(FcProgramActivity editor, int item) {
        // Under Robolectric, SystemClock.sleep advances the paused clock by 600 ms without waiting
        // in real time. The tests do this before each tap on btn_add_area.
        SystemClock.sleep(600);
        editor.findViewById(R.id.btn_add_area).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(item).performClick();
        ShadowLooper.idleMainLooper();
        // Returns to the editor's own buttons, so the next call can find btn_add_area again.
        backToWorkSpace(editor);
    }

    /** Back out of setting pages and the page on show, to the editor's own buttons. */
    private static void backToWorkSpace(FcProgramActivity editor) {
        // Keeps pressing back while any page is on the stack view or layout_operation is not
        // VISIBLE. It stops only when both hold.
        while (!editor.getStackPageView().isEmpty() || editor.findViewById(R.id.layout_operation).getVisibility() != View.VISIBLE) {
            editor.onBackPressed();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void areasOfEachOtherKindAreAddedAndSaved() throws Exception {
        // openEditor stores A3 as the screen's card model.
        FcProgramActivity editor = openEditor("A3");
        int[] items = {R.id.item_anim_text, R.id.item_clock, R.id.item_temperature, R.id.item_humidity, R.id.item_timer};
        // Areas are added one at a time, each returning to the work space before the next.
        for (int item : items) {
            addArea(editor, item);
        }
        Program saved = leave(editor);
        // One area per item, in the order added, so index i pairs with items[i], types[i] and
        // tags[i].
        assertEquals(items.length, saved.getChildCount());
        String[] tags = {"AnimationText", "Clock", "Temperature", "Humidity", "Time"};
        int[] types = {8, 3, 5, 6, 7};
        for (int i = 0; i < items.length; i++) {
            Area area = (Area) saved.getChildAt(i);
            assertEquals(types[i], area.getAreaType());
            // The tag of the area's first child names the kind of content the item added.
            assertEquals(tags[i], area.getChildAt(0).getTag());
        }
    }
    /** The phone's media library: one picture and one video, as MediaStore lists them. */
    public static class MediaLibrary extends android.content.ContentProvider {
        static String picture;
        static String video;

        @Override public boolean onCreate() { return true; }
        /**
         * Returns one row with the caller's projection as its columns. The row holds the video
         * path when the uri path contains "video" and the picture path otherwise; selection, args
         * and order are ignored. MatrixCursor.addRow needs one value per column, so this serves
         * queries that ask for exactly one column.
         */
        @Override public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            cursor.addRow(new Object[]{uri.getPath().contains("video") ? video : picture});
            return cursor;
        }
        /**
         * The type and write methods return null or 0; only query is used.
         */
        @Override public String getType(android.net.Uri uri) { return null; }
        @Override public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(android.net.Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Opens the picker from the add-area page, ticks the first item in its grid and confirms. */
    private static void pickFirst(FcProgramActivity editor, int item) throws InterruptedException {
        // Advances Robolectric's clock before the add-area tap, as addArea does.
        SystemClock.sleep(600);
        editor.findViewById(R.id.btn_add_area).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(item).performClick();
        ShadowLooper.idleMainLooper();
        // The picker's grid may fill later. The loop waits up to 100 × 50 ms, or 5 s, measuring
        // and laying the grid out at 800×800 each round, until position 0 has a view holder.
        RecyclerView grid = editor.findViewById(R.id.grid_view);
        for (int w = 0; w < 100 && grid.findViewHolderForAdapterPosition(0) == null; w++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 800, 800);
        }
        // Ticks the first item's selected_mark and then confirms the picker, which should add an
        // area holding that file.
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.selected_mark).performClick();
        editor.findViewById(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // Returns to the work space so a second pick can start from btn_add_area.
        backToWorkSpace(editor);
    }

    @Test
    public void pictureAndVideoFromThePickerFillAreasThatAreSaved() throws Exception {
        // A new temporary directory keeps this test's files apart from other runs.
        java.io.File dir = java.nio.file.Files.createTempDirectory("media").toFile();
        java.io.File picture = new java.io.File(dir, "shop.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            // A real 16×16 PNG, so the picture decodes as an image.
            android.graphics.Bitmap.createBitmap(16, 16, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        java.io.File video = new java.io.File(dir, "ad.mp4");
        // The video file is 64 zero bytes. Its size for the app comes from the metadata registered
        // below.
        java.nio.file.Files.write(video.toPath(), new byte[64]);
        MediaLibrary.picture = picture.getPath();
        MediaLibrary.video = video.getPath();
        // Registers MediaLibrary as MediaStore's provider, so the picker's queries return the two
        // paths above.
        Robolectric.buildContentProvider(MediaLibrary.class).create(android.provider.MediaStore.AUTHORITY);
        // the video is 640x360, within what the card plays
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(video.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        // Width and height are both registered for the video's own path, the path the provider
        // returns.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(video.getPath(), android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");

        // Picture first, then video, so they become children 0 and 1 of the saved program.
        FcProgramActivity editor = openEditor("A3");
        pickFirst(editor, R.id.item_image);
        pickFirst(editor, R.id.item_video);
        Program saved = leave(editor);
        assertEquals(2, saved.getChildCount());
        Area pictureArea = (Area) saved.getChildAt(0);
        // The picture area is expected to have area type 1 and the video area type 2.
        assertEquals(1, pictureArea.getAreaType());
        assertEquals(picture.getPath(), ((Image) pictureArea.getChildAt(0)).getFilePath());
        Area videoArea = (Area) saved.getChildAt(1);
        assertEquals(2, videoArea.getAreaType());
        assertEquals("file://" + video.getPath(), ((Video) videoArea.getChildAt(0)).getFilePath());
    }

    @Test
    public void videoPickedAfterOneThatFailedToOpenPlays() throws Exception {
        java.io.File dir = java.nio.file.Files.createTempDirectory("media").toFile();
        java.io.File broken = new java.io.File(dir, "broken.mp4");
        java.io.File good = new java.io.File(dir, "ad.mp4");
        java.nio.file.Files.write(broken.toPath(), new byte[64]);
        java.nio.file.Files.write(good.toPath(), new byte[64]);
        android.content.Context context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, Uri.parse("file://" + broken.getPath()), null), new java.io.IOException("unsupported"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse("file://" + good.getPath()), null), new ShadowMediaPlayer.MediaInfo(4000, 0));
        final ShadowMediaPlayer[] last = new ShadowMediaPlayer[1];
        // Each player's shadow acts like a real MediaPlayer on calls in a wrong state, instead of
        // ignoring them. Each is also remembered, so last[0] is always the most recently created
        // player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
            last[0] = shadow;
        });
        Video video = new Video();
        video.setFilePath("file://" + broken.getPath());
        // The area view is built directly, without an editor, and given a surface texture so that
        // it tries to open the broken video.
        VideoAreaView area = new VideoAreaView(context, video);
        area.onSurfaceTextureAvailable(new SurfaceTexture(0), 64, 32);
        ShadowLooper.idleMainLooper();

        // the video settings page puts another video in the area and plays it
        area.setLocalVideoPath("file://" + good.getPath());
        // The good path is set on the same area view that already failed on the broken file.
        area.startPlayback();
        ShadowLooper.idleMainLooper();
        // last[0] is the latest player created, so this passes only if a player for the good file
        // was made and started after the failure.
        assertEquals(ShadowMediaPlayer.State.STARTED, last[0].getState());
    }
    /** The setting page on show (the stack shows one page at a time). */
    private static View shownPage(FcProgramActivity editor) {
        // Idles first, so a page pushed by the preceding click is in place. Returns the first
        // visible child of the stack, or null when none is visible.
        ShadowLooper.idleMainLooper();
        StackPageView pages = editor.getStackPageView();
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getVisibility() == View.VISIBLE) {
                return pages.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * A depth-first, pre-order search: the root itself counts first, then its children in index
     * order. Returns null when nothing matches.
     */
    private static <T extends View> T first(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        // The instanceof test in the loop condition skips child scanning for views that are not
        // groups.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps a row of the list on show; returns the value of that row. */
    private static Object pickRow(FcProgramActivity editor, ListView list, int row) {
        // The value is read from the adapter, so the test can later compare it with what the area
        // stores.
        Object value = list.getAdapter().getItem(row);
        // performItemClick with a null view and row as both position and id calls the list's item
        // click listener without touching any row view.
        list.performItemClick(null, row, row);
        ShadowLooper.idleMainLooper();
        return value;
    }

    @Test
    public void borderAndEffectSetOnAnAreaAreKept() throws Exception {
        FcProgramActivity editor = openEditor("A3");
        SystemClock.sleep(600);
        editor.findViewById(R.id.btn_add_area).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.item_text).performClick();
        // the new text's setting page: effects tab, show effect
        shownPage(editor).findViewById(R.id.lltShowSetting).performClick();
        // Picks row 2 of the first ListView on the effects page. Its adapter value is later
        // compared with the text's in-effect type.
        Object showEffect = pickRow(editor, first(shownPage(editor), ListView.class), 2);
        // border tab: a full-colour border, then a border effect
        first(shownPage(editor), ViewPager.class).setCurrentItem(2);
        first(shownPage(editor), AreaBorderSettingView.class).findViewById(R.id.lltBorderSetting).performClick();
        shownPage(editor).findViewById(R.id.tricolor).performClick();
        // Row 1 of the list shown after tricolor; the saved border value is expected to be "1".
        pickRow(editor, shownPage(editor).findViewById(R.id.listView), 1);
        first(shownPage(editor), AreaBorderSettingView.class).findViewById(R.id.lltEffectsSetting).performClick();
        // Row 1 of the border effect list; its adapter value is later compared with the area's
        // border effect.
        Object borderEffect = pickRow(editor, first(shownPage(editor), ListView.class), 1);

        // Leaving saves the program, and the text area is its first child.
        Area area = (Area) leave(editor).getChildAt(0);
        assertTrue(area.isBorderEnable());
        assertEquals(ColorMode.TRICOLOR, area.getBorderType());
        assertEquals("1", area.getBorderValue());
        assertEquals(borderEffect, area.getBorderEffect());
        assertEquals(showEffect, ((Text) area.getChildAt(0)).getInEffectType());
    }
    @Test
    public void settingsOfAnAreaStoredWithNoBorderValueOpen() throws Exception {
        FcProgramActivity editor = openEditor("A3");
        SystemClock.sleep(600);
        editor.findViewById(R.id.btn_add_area).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.item_temperature).performClick();
        ShadowLooper.idleMainLooper();
        // as an area read from a program file without the borderValue attribute
        editor.getAreaView().setBorderValue(null);
        editor.findViewById(R.id.setting).performClick();
        // Finding the temperature style row shows that the settings page opened despite the null
        // value.
        assertNotNull(shownPage(editor).findViewById(R.id.llt_temprature_style));
    }
    /** One finger down at (x, y), moved by dx, dy in two steps, and lifted. */
    private static void drag(java.util.function.Predicate<MotionEvent> target, float x, float y, float dx, float dy) {
        // All four events share down time t and are 20 ms apart: down at (x, y), a move to the
        // halfway point, a move to the end, and up at the end. For example, x = 100 and dx = 60
        // gives x values 100, 130, 160 and 160.
        long t = SystemClock.uptimeMillis();
        float[][] points = {{x, y}, {x + dx / 2, y + dy / 2}, {x + dx, y + dy}, {x + dx, y + dy}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < points.length; i++) {
            MotionEvent event = MotionEvent.obtain(t, t + i * 20, actions[i], points[i][0], points[i][1], 0);
            // The predicate's result is ignored; it only carries the dispatch to the target.
            target.test(event);
            // Events from obtain come from a pool and are recycled once dispatched.
            event.recycle();
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void workSpaceIsZoomedAndDraggedAndAnAreaMoved() throws Exception {
        FcProgramActivity editor = openEditor("A3");
        // the zoom button steps the work space up one whole scale
        float scale = editor.getWorkSpace().getScale();
        SystemClock.sleep(600);
        editor.findViewById(R.id.zoomAdd).performClick();
        // Advances the looper by 400 ms, so delayed work from the zoom runs before the scale is
        // read.
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(scale + 1, editor.getWorkSpace().getScale(), 0.01);
        // The label is the scale times 100, cut to a whole number; a scale of 1.5 would show 250%.
        assertEquals((int) ((scale + 1) * 100) + "%", ((TextView) editor.findViewById(R.id.txtScale)).getText().toString());

        // a finger on the editor drags the work space
        View container = editor.findViewById(R.id.layout_program_container);
        float x = container.getX();
        float y = container.getY();
        // The drag goes through the activity's dispatch. The container's x and y must follow by 60
        // and 40 within half a pixel.
        drag(editor::dispatchTouchEvent, 100, 200, 60, 40);
        assertEquals(x + 60, container.getX(), 0.5);
        assertEquals(y + 40, container.getY(), 0.5);

        // a clock area opens on the area page: its frame's right edge shrinks it, then it is moved right
        addArea(editor, R.id.item_clock);
        ((AreaView) editor.getWorkSpace().getChildAt(0)).performClick();
        ShadowLooper.idleMainLooper();
        ControlView control = editor.findViewById(R.id.controlView);
        ControlView.RectParams rect = control.getRectParams();
        int areaX = editor.getAreaView().getOriginalX();
        int areaWidth = editor.getAreaView().getOriginalWidth();
        // step is 10 area units in screen pixels at the current scale; a scale of 2 would give 20
        // px.
        float step = editor.getWorkSpace().getScale() * 10;
        // Starts 5 px inside the frame's right edge at half height and drags left by two steps,
        // which is 20 units, hence areaWidth - 20 below.
        drag(control::dispatchTouchEvent, rect.posX + rect.width - 5, rect.posY + rect.height / 2f, -2 * step, 0);
        // Starts a quarter of the way in from the left, away from the edges, and drags right by
        // one step. The whole area moves by 10 units, hence areaX + 10.
        drag(control::dispatchTouchEvent, rect.posX + rect.width / 4f, rect.posY + rect.height / 2f, step, 0);
        Area area = (Area) leave(editor).getChildAt(0);
        assertEquals(areaWidth - 20, area.getWidth());
        assertEquals(areaX + 10, area.getX());
    }
    /** Opens the program settings' picker of the given row, moves its first wheel up by one row and lets it come to rest there. */
    private static void turnFirstWheel(FcProgramActivity editor, int row) {
        SystemClock.sleep(600);
        editor.findViewById(R.id.iv_program_border).performClick();
        shownPage(editor).findViewById(row).performClick();
        // Runs 100 ms of looper time, so the picker's wheel is in place before it is read.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        AbsListView wheel = shownPage(editor).findViewById(R.id.list_view_01);
        // Scrolls by exactly one row, using the height of the first visible child.
        wheel.scrollListBy(wheel.getChildAt(0).getHeight());
        ShadowLooper.idleMainLooper();
        ((CustomListView) wheel).onScrollStateChanged(wheel, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void playDateAndTimeTurnedOnTheWheelsAreStoredAsShown() throws Exception {
        FcProgramActivity editor = openEditor("A3");
        // The program is the work space's live model, so values set by the pickers show on it
        // directly.
        Program program = editor.getWorkSpace().getModel();
        // Play control and play by date and by time are enabled, with start values for the pickers
        // to begin from.
        program.setEnablePlayControl(true);
        program.setPlayByDate(true);
        program.setPlayByTime(true);
        program.setStartDate("2025-12-14");
        program.setStartTime("04:59:00");
        // the year wheel turned on by one row shows 2026 in its centre
        turnFirstWheel(editor, R.id.start_date_layout);
        assertEquals("2026-12-14", program.getStartDate());
        // Back leaves the date picker before turnFirstWheel opens the program settings again.
        editor.onBackPressed();
        turnFirstWheel(editor, R.id.start_time_layout);
        // On the time picker the first wheel is the hour: one row moves the hour by one and keeps
        // minutes and seconds.
        assertEquals("05:59:00", program.getStartTime());
    }

    @Test
    public void videoIsRefusedWhenTheScreensCardPlaysNone() {
        // a model outside the A, C and D families: the screen takes no video
        FcProgramActivity editor = openEditor("E1");
        SystemClock.sleep(600);
        editor.findViewById(R.id.btn_add_area).performClick();
        ShadowLooper.idleMainLooper();
        editor.findViewById(R.id.item_video).performClick();
        ShadowLooper.idleMainLooper();
        // ShadowToast records the text of the latest toast, which must be the app's not-supported
        // string.
        assertEquals(editor.getString(R.string.device_not_support_video), ShadowToast.getTextOfLatestToast());
        // grid_view is only found if a picker was inflated into the activity, so null shows none
        // opened.
        assertNull("no video picker opens", editor.findViewById(R.id.grid_view));
    }
}
