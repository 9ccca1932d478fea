/*
 * Robolectric tests that work the full-colour editor through real clicks and touches. Each test
 * builds its own editor by filling in the new-screen form as 128 by 64 and starting the activity
 * that the form launches. The tests run the main looper by hand with ShadowLooper, so posted work
 * only happens when a test idles it. await and gridOfTwo keep idling it until the page under test
 * reaches the expected state. gridOfTwo is shared set-up: it leaves the editor with two programs
 * and returns the program page's grid, which the grid tests then tap or drag.
 */
package cn.fenvinor.huiduapp.fullcolor.program;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.huiduapp.fullcolor.FcProgramActivity;
import cn.fenvinor.huiduapp.fullcolor.program.imagepicker.PickerItemModel;
import cn.fenvinor.huiduapp.ledart.ui.fullcolor.FcNewScreenActivity;
import cn.fenvinor.jumtop.DraggableGridView2;

import com.galtedex.fullcolorprogram.model.Program;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older (generation B) pages of the full-colour editor: the program page and the image picker. */
@RunWith(RobolectricTestRunner.class)
public class OldEditorPagesTest {

    /** A new 128x64 screen with one program, open in the editor. */
    private static FcProgramActivity editor() {
        FcNewScreenActivity form = Robolectric.buildActivity(FcNewScreenActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.edt_screen_name)).setText("Hall");
        ((EditText) form.findViewById(R.id.edt_screen_width)).setText("128");
        ((EditText) form.findViewById(R.id.edt_screen_height)).setText("64");
        // Robolectric records the started intent instead of launching it, so the next lines take
        // that intent from the shadow and build the editor with it by hand.
        form.findViewById(R.id.btn_confirm).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        return Robolectric.buildActivity(FcProgramActivity.class, next).setup().get();
    }

    /** Runs the main looper (its delayed tasks included) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Timeout is 15 s of wall-clock time; each round idles 100 ms of looper time and then
        // sleeps 20 ms for real, so work on other threads can move forward between rounds.
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Depth-first, children in index order; returns the first view (root included) that is an
     * instance of type, or null if there is none.
     */
    private static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Adds a second program on the program page and opens the page again: its grid, once it lists both. */
    private static DraggableGridView2 gridOfTwo(FcProgramActivity editor) throws InterruptedException {
        // Kept so the test can check that add_program makes a new program the workspace model.
        Program first = editor.getWorkSpace().getModel();
        // the editor's buttons take one click in 500 ms (of the looper's clock)
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        editor.findViewById(R.id.program_edit).performClick();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        editor.findViewById(R.id.add_program).performClick();
        // Runs the work the add click posted before the counts are checked.
        ShadowLooper.idleMainLooper();
        // The first program plus the one just added.
        assertEquals(2, editor.getScreen().getChildCount());
        assertNotSame(first, editor.getWorkSpace().getModel());

        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        editor.findViewById(R.id.program_edit).performClick();
        // The grid appears and fills later than the click, so the wait lasts until it exists and
        // its adapter lists at least two items.
        await(() -> find(editor.findViewById(R.id.grid_area), DraggableGridView2.class) != null
                && find(editor.findViewById(R.id.grid_area), DraggableGridView2.class).getAdapter().getCount() >= 2);
        return find(editor.findViewById(R.id.grid_area), DraggableGridView2.class);
    }

    @Test
    public void programPageAddsAProgramAndOpensTheOneTappedInItsGrid() throws Exception {
        FcProgramActivity editor = editor();
        Program first = editor.getWorkSpace().getModel();
        // the grid lists both programs; the first one tapped is loaded into the editor
        DraggableGridView2 grid = gridOfTwo(editor);
        // Taps position 0 with a null view and id 0, which is the first program's cell.
        grid.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertSame(first, editor.getWorkSpace().getModel());
    }

    /** A finger event at window point (x, y), as the screen hands it to the editor. */
    private static void touch(FcProgramActivity editor, int action, float x, float y) {
        // Down time and event time are both now, with meta state 0; the event goes through the
        // activity, so it travels down the view tree as a real touch would.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        editor.dispatchTouchEvent(event);
        event.recycle();
        // Lets work posted by the touch handling run before the next event.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void programHeldInTheGridIsDraggedSidewaysAndOntoTheDeleteArea() throws Exception {
        FcProgramActivity editor = editor();
        Program first = editor.getWorkSpace().getModel();
        DraggableGridView2 grid = gridOfTwo(editor);
        // Taken before the drag, so the later check can see that this program is the one that
        // survives.
        Program second = (Program) editor.getScreen().getChildAt(1);
        int[] cell = new int[2];
        // Window coordinates of cell 0's top-left corner; for example, a 100x100 cell at (0, 200)
        // gives x = 50, y = 250 and a step of 100.
        grid.getChildAt(0).getLocationInWindow(cell);
        float x = cell[0] + grid.getChildAt(0).getWidth() / 2f;
        float y = cell[1] + grid.getChildAt(0).getHeight() / 2f;
        float step = grid.getChildAt(0).getWidth();
        touch(editor, MotionEvent.ACTION_DOWN, x, y);
        // One second of looper time passes with the finger still down and unmoved.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // held, then moved sideways onto the second program's cell: the two change places
        touch(editor, MotionEvent.ACTION_MOVE, x + step / 4, y);
        touch(editor, MotionEvent.ACTION_MOVE, x + step, y);
        // The screen's children now follow the new grid order: the first program moved to index 1.
        assertSame(first, editor.getScreen().getChildAt(1));
        // on to the delete area and let go there: it is deleted
        int[] delete = new int[2];
        editor.findViewById(R.id.red_bg).getLocationInWindow(delete);
        // 10 px inside the left edge of the red delete area, at the same height as the cell.
        touch(editor, MotionEvent.ACTION_MOVE, delete[0] + 10, y);
        touch(editor, MotionEvent.ACTION_UP, delete[0] + 10, y);
        // Only the second program is left, now at index 0.
        assertEquals(1, editor.getScreen().getChildCount());
        assertSame(second, editor.getScreen().getChildAt(0));
    }

    @Test
    public void imagePickerListsThePhonesImagesAndHandsThePickedOneBack() throws Exception {
        // A single-column cursor with two image paths under the app's files directory.
        MatrixCursor images = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        images.addRow(new Object[]{new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.png").getPath()});
        images.addRow(new Object[]{new File(RuntimeEnvironment.getApplication().getFilesDir(), "b.png").getPath()});
        // Every query against the MediaStore authority gets these two rows, whatever its uri,
        // projection or selection.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return images; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
        FcProgramActivity editor = editor();

        // opened as the image setting page opens it: one image, back to page 3
        FcImagePickerFragment picker = new FcImagePickerFragment();
        Bundle args = new Bundle();
        args.putInt("type", 0);
        args.putInt("maxCount", 1);
        args.putInt("lastPage", 3);
        picker.setArguments(args);
        List<PickerItemModel> picked = new ArrayList<>();
        // The callback adds every picked item to the list, so the list's size and contents show
        // what was handed back.
        picker.setCallBack(picked::addAll);
        editor.showProgramItem(picker, true);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        RecyclerView grid = editor.findViewById(R.id.grid_view);
        // Exactly two items, one per cursor row.
        await(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        // Measured and laid out by hand so the RecyclerView creates view holders; without layout,
        // findViewHolderForAdapterPosition has nothing to return.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 1000);
        // Position 1 is the second row, b.png.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.selected_mark).performClick();
        editor.findViewById(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // maxCount is 1, so exactly one item is expected back, the one whose mark was clicked.
        assertEquals(1, picked.size());
        assertTrue(picked.get(0).path.endsWith("b.png"));
        assertEquals("b.png", picked.get(0).name);
    }
}
