/*
 * Runs the area text editor from an intent that carries an area id and the text. The first test
 * resolves the editor by its action, bolds the first five characters and confirms. It expects
 * result code 10001, the same id, and a Spanned whose bold span covers exactly 0 to 5. The second
 * test cancels with no view focused and expects RESULT_CANCELED. The third starts from text that
 * is red throughout and picks the first non-red colour in the dialog's grid with the caret at 0.
 * Two characters inserted there must take the picked colour while the old text stays red.
 */
package cn.fenvinor.richeditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The old area text editor, opened by its action from the full-colour text pages. */
@RunWith(RobolectricTestRunner.class)
public class AreaTextEditActivityTest {

    @Test
    public void boldOnASelectionComesBackWithTheText() {
        Intent intent = new Intent("AreaTextEditActivity")
                .putExtra("areaid", 3)
                .putExtra("textcontent", "Hello LED");
        // Fails if the manifest has no activity for this action; the class is then set explicitly
        // so Robolectric can build it.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        intent.setClass(RuntimeEnvironment.getApplication(), AreaTextEditActivity.class);
        Activity activity = Robolectric.buildActivity(AreaTextEditActivity.class, intent).setup().get();

        EditText text = activity.findViewById(R.id.txt_content);
        // Lets posted setup work finish so the text is in place before it is selected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        text.requestFocus();
        // Robolectric keeps the activity's focus apart from the views'.
        shadowOf(activity).setCurrentFocus(text);
        // Selects "Hello" (0 to 5), so bold must land on that range only.
        text.setSelection(0, 5);
        activity.findViewById(R.id.action_bold).performClick();
        activity.findViewById(R.id.btnConfirm).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(10001, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(3, result.getIntExtra("areaid", 0));
        // Read as a CharSequence so the spans come through; a String extra would carry no spans.
        Spanned content = (Spanned) result.getCharSequenceExtra("textcontent");
        assertEquals("Hello LED", content.toString());
        StyleSpan[] bold = content.getSpans(0, 5, StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals(0, content.getSpanStart(bold[0]));
        assertEquals(5, content.getSpanEnd(bold[0]));
    }

    @Test
    public void cancelWithNothingFocusedClosesWithoutAResult() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AreaTextEditActivity.class)
                .putExtra("areaid", 3)
                .putExtra("textcontent", "Hello LED");
        Activity activity = Robolectric.buildActivity(AreaTextEditActivity.class, intent).setup().get();

        activity.findViewById(R.id.btnCancel).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void colourPickedAtTheStartGoesToTheTextTypedThere() {
        SpannableString stored = new SpannableString("Hello LED");
        // SPAN_INCLUSIVE_INCLUSIVE makes this span grow over text inserted at either end, so the
        // test shows that the editor keeps red off the characters typed at 0.
        stored.setSpan(new ForegroundColorSpan(Color.RED), 0, 9, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AreaTextEditActivity.class)
                .putExtra("textcontent", stored);
        Activity activity = Robolectric.buildActivity(AreaTextEditActivity.class, intent).setup().get();
        EditText text = activity.findViewById(R.id.txt_content);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A bare caret at 0, not a selection, so the colour applies to text typed there later.
        text.setSelection(0);

        activity.findViewById(R.id.action_txt_color).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        GridView grid = findGrid(picker.getWindow().getDecorView());
        int position = 0;
        // Each grid item is a Map with its colour under "color"; red entries are skipped so the
        // pick always differs from the stored colour.
        while ((Integer) ((Map<?, ?>) grid.getAdapter().getItem(position)).get("color") == Color.RED) {
            position++;
        }
        int picked = (Integer) ((Map<?, ?>) grid.getAdapter().getItem(position)).get("color");
        grid.performItemClick(null, position, position);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the OK button posted before typing begins.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        text.getText().insert(0, "AB");

        ForegroundColorSpan[] typed = text.getText().getSpans(0, 2, ForegroundColorSpan.class);
        assertTrue(typed.length > 0);
        for (ForegroundColorSpan span : typed) {
            assertEquals(picked, span.getForegroundColor());
        }
        // Characters 5 to 6 of the new text were 3 to 4 of the stored text, shifted by the two
        // inserted, and must carry only the red span.
        ForegroundColorSpan[] rest = text.getText().getSpans(5, 6, ForegroundColorSpan.class);
        assertEquals(1, rest.length);
        assertEquals(Color.RED, rest[0].getForegroundColor());
    }

    /**
     * Depth-first search from view that returns the first GridView found, or null when there is
     * none. The loop ends at once for views that are not ViewGroups.
     */
    private static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = findGrid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
