/*
 * Exercises FeedbackCenterActivity with a fake MediaStore provider that serves a gallery of small
 * JPEG files from a temporary folder. The text field is filled in, a module is chosen through
 * SelectionModuleActivity, and pictures are chosen through PictureSelectionActivity. Each child
 * activity is built from the intent the form started and driven by clicks; the module screen's
 * result is handed back explicitly. One test checks the character counter, the module name and two
 * attached pictures. The other checks the 200-character cap, the four-picture cap and that the add
 * button is hidden at four.
 */
package cn.fenvinor.huiduapp.ledart.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.fenvinor.huiduapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

/** Composing feedback from the settings tab: text, a module and pictures from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackCenterActivityTest {

    /**
     * Holds the gallery's image files; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The phone's gallery: MediaStore's image table holding the given files. */
    private void gallery(int count) throws IOException {
        // Columns are _ID, DATA (the file path) and MIME_TYPE; this one cursor answers every
        // query, whatever its URI, projection or selection.
        final MatrixCursor images = new MatrixCursor(new String[]{MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE});
        for (int i = 0; i < count; i++) {
            // Each file gets three bytes so it exists with non-zero length; the bytes are not a
            // decodable image.
            File image = folder.newFile("IMG_" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(image)) {
                out.write(new byte[]{1, 2, 3});
            }
            images.addRow(new Object[]{i, image.getPath(), "image/jpeg"});
        }
        // Registered under MediaStore's authority so the picture screen's queries reach this
        // cursor; insert, delete and update do nothing and return null or 0.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return images; }
            @Override public String getType(Uri uri) { return null; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String s, String[] a) { return 0; }
            @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs of size 0, and layout then gives 1080 x 1920 so the
     * holders exist. A position that got no view returns null here and throws on itemView.
     */
    private static void tapRow(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Opens the picture grid from the form, taps the given pictures and confirms. */
    private void addPictures(FeedbackCenterActivity form, int... positions) throws InterruptedException {
        // The add button starts the picture grid; getNextStartedActivity takes that intent so the
        // grid can be built as a real activity.
        form.findViewById(R.id.iv_add_img).performClick();
        PictureSelectionActivity grid = Robolectric.buildActivity(PictureSelectionActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        RecyclerView pictures = grid.findViewById(R.id.rv_images);
        // Waits up to about 2 s (100 passes of 20 ms) for the gallery to load; if it stays empty,
        // the taps below find no holder and throw.
        for (int i = 0; i < 100 && pictures.getAdapter().getItemCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int position : positions) {
            tapRow(pictures, position);
        }
        // The confirm button ignores a tap within 500 ms of the previous one; the clock starts near 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        grid.findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void composeFeedbackWithAModuleAndPictures() throws Exception {
        gallery(3);
        FeedbackCenterActivity form = Robolectric.buildActivity(FeedbackCenterActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.et_problem_content)).setText("The screen stays dark");
        // "The screen stays dark" is 21 characters, shown against the 200 limit.
        assertEquals("21/200", ((TextView) form.findViewById(R.id.tv_problem_count)).getText().toString());

        form.findViewById(R.id.ll_module).performClick();
        // The module screen is started for a result, so the request keeps the intent to pair with
        // receiveResult.
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        SelectionModuleActivity modules = Robolectric.buildActivity(SelectionModuleActivity.class, request.intent).setup().get();
        // Row 3 is expected to be the module whose name is the device_list string.
        tapRow(modules.findViewById(R.id.recycler_view_module), 3);
        modules.finish();
        // Feeds the module screen's result code and data back to the form, as the system would
        // after finish().
        shadowOf(form).receiveResult(request.intent, shadowOf(modules).getResultCode(), shadowOf(modules).getResultIntent());
        assertEquals(form.getString(R.string.device_list),
                ((TextView) form.findViewById(R.id.tv_module_name)).getText().toString());

        // Picks gallery positions 0 and 2 of the three images.
        addPictures(form, 0, 2);
        RecyclerView attached = form.findViewById(R.id.recycler_view_img);
        assertEquals(2, attached.getAdapter().getItemCount());
        // With 2 of 4 pictures attached, the add button stays visible.
        assertEquals(View.VISIBLE, form.findViewById(R.id.iv_add_img).getVisibility());
    }

    @Test
    public void limits_200CharactersAndFourPictures() throws Exception {
        gallery(6);
        FeedbackCenterActivity form = Robolectric.buildActivity(FeedbackCenterActivity.class).setup().get();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 210; i++) {
            text.append('x');
        }
        EditText content = form.findViewById(R.id.et_problem_content);
        // 210 characters are typed and the field keeps 200, so the counter reads 200/200.
        content.setText(text);
        assertEquals(200, content.getText().length());
        assertEquals("200/200", ((TextView) form.findViewById(R.id.tv_problem_count)).getText().toString());

        // Five pictures are tapped; the asserted result is 4 attached pictures and a hidden add
        // button.
        addPictures(form, 0, 1, 2, 3, 4);
        assertEquals(4, ((RecyclerView) form.findViewById(R.id.recycler_view_img)).getAdapter().getItemCount());
        assertEquals(View.GONE, form.findViewById(R.id.iv_add_img).getVisibility());
    }
}
