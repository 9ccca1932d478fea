/*
 * Exercises RichEditText with and without its RichEditToolBar. The tests cover styling a selection
 * through toolbar clicks and editor calls, styling text typed into an empty editor, and where a
 * tap puts the caret and the focus. Each test builds its views in a newly set-up Activity. Results
 * are read back either through SpanUtils on getContent or through the editor's selection and
 * focus. In every test, setRichText fills the text before the toolbar is attached or any styling
 * runs.
 */
package cn.fenvinor.view.richeditor;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spannable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.fenvinor.view.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The full-colour text editor: RichEditText driven by its RichEditToolBar. */
@RunWith(RobolectricTestRunner.class)
public class RichEditTextTest {

    @Test
    public void toolbarStylesTheSelectionAndSplitsSpansItOnlyPartlyCovers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        RichEditText editor = new RichEditText(activity, null);
        RichEditToolBar toolBar = new RichEditToolBar(activity);
        layout.addView(toolBar);
        layout.addView(editor);
        activity.setContentView(layout);
        toolBar.setFontSizeList(java.util.Arrays.asList("Auto", "24", "32"));
        editor.setRichText("Hello LED", "middle", "SANS_SERIF", false);
        editor.setToolbar(toolBar);

        // Making all nine characters bold first means the later bold click on 2..5 finds a
        // selection that is already fully bold.
        editor.setSelection(0, 9);
        toolBar.findViewById(R.id.ll_font_bold).performClick();
        editor.setSelection(2, 5);
        // Because all of 2..5 is already bold, this click removes bold from just that range, which
        // leaves bold spans on 0..2 and 5..9.
        toolBar.findViewById(R.id.ll_font_bold).performClick();
        editor.setColorForSelectedText(Color.GREEN);
        // The colour and the size apply only to 2..5, the selection that is still in place.
        editor.setSizeForSelectedText(32);
        toolBar.findViewById(R.id.ll_font_align_right).performClick();

        Spannable text = editor.getContent();
        assertTrue(SpanUtils.isBold(text, 0, 2));
        assertFalse(SpanUtils.isBold(text, 2, 5));
        assertTrue(SpanUtils.isBold(text, 5, 9));
        assertEquals(32, SpanUtils.getFontSize(text, 2, 5));
        // Across 0..9 the sizes differ, so the reading is -1.
        assertEquals(-1, SpanUtils.getFontSize(text, 0, 9));
        assertEquals(Color.GREEN, SpanUtils.getForegroundColor(text, 2, 5));
        // Alignment is read for the whole text, not for the selection.
        assertEquals("right", SpanUtils.getHorizontalAlignment(text));
    }

    @Test
    public void colourAndSizePickedBeforeTypingInAnEmptyEditorStyleTheTypedText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RichEditText editor = new RichEditText(activity, null);
        activity.setContentView(editor);
        editor.setRichText("", "middle", "SANS_SERIF", false);

        // The colour and size are picked with the caret at 0 in an empty text, before there is any
        // character to style.
        editor.setColorForSelectedText(Color.GREEN);
        editor.setSizeForSelectedText(32);
        // Text inserted at the caret is expected to take the colour and size picked before it.
        editor.getText().insert(editor.getSelectionStart(), "Hi");

        Spannable text = editor.getContent();
        assertEquals(Color.GREEN, SpanUtils.getForegroundColor(text, 0, 2));
        assertEquals(32, SpanUtils.getFontSize(text, 0, 2));
    }

    /** A finger down and up at (x, y) in the editor's own coordinates. */
    private static void tap(RichEditText editor, float x, float y) {
        // One timestamp serves as both the gesture's start and the down event's time, and the up
        // event follows 50 ms later.
        long now = SystemClock.uptimeMillis();
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        editor.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs any work the tap posted to the main looper before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapAtTheTopLeftOfAPaddedEditorPutsTheCaretAtTheStart() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RichEditText editor = new RichEditText(activity, null);
        // With 100 pixels of left and top padding and top gravity, the content area's top-left
        // corner is at (100, 100).
        editor.setPadding(100, 100, 0, 0);
        editor.setGravity(Gravity.TOP);
        activity.setContentView(editor);
        editor.setRichText("Hello LED\nsecond line\nthird line", "middle", "SANS_SERIF", false);
        shadowOf(Looper.getMainLooper()).idle();
        editor.onKeyboardShown(0);
        shadowOf(Looper.getMainLooper()).idle();

        // The tap is one pixel below the top padding edge, so the point lies just inside the
        // content area.
        tap(editor, 100, 101);
        assertEquals(0, editor.getSelectionStart());
    }

    @Test
    public void tapTakesTheFocusFromAnotherField() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        EditText other = new EditText(activity);
        RichEditText editor = new RichEditText(activity, null);
        layout.addView(other);
        layout.addView(editor);
        activity.setContentView(layout);
        editor.setRichText("Hello LED", "middle", "SANS_SERIF", false);
        shadowOf(Looper.getMainLooper()).idle();
        // The plain field holds the focus before the tap, so a focused editor afterwards shows
        // that the tap moved the focus.
        other.requestFocus();

        tap(editor, 5, 5);
        assertTrue(editor.isFocused());
    }
}
