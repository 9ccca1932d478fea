/*
 * Drives EditActivity's bold and normal buttons on its EditText and reads the result back as
 * spans. bold() joins "start-end" for each non-empty bold StyleSpan in getSpans order with no
 * separator. So "0-24-5" means spans 0-2 and 4-5, and each test checks how one action splits,
 * trims or adds spans.
 */
package cn.fenvinor.huiduapp;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.style.StyleSpan;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

/** The old rich-text trial screen: bold on a selection, or on the text typed next, and back to normal. */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    /** The span start and end of the bold text, or "" when none. */
    private static String bold(Editable text) {
        // Empty bold spans are skipped, because a span that starts where it ends marks no text.
        StringBuilder found = new StringBuilder();
        for (StyleSpan span : text.getSpans(0, text.length(), StyleSpan.class)) {
            if (span.getStyle() == Typeface.BOLD && text.getSpanStart(span) < text.getSpanEnd(span)) {
                found.append(text.getSpanStart(span)).append('-').append(text.getSpanEnd(span));
            }
        }
        return found.toString();
    }

    @Test
    public void boldsTheSelectionOrTheTextTypedNext() {
        EditActivity activity = Robolectric.buildActivity(EditActivity.class).setup().get();
        EditText edit = activity.findViewById(R.id.edit_text);
        edit.setText("hello world");
        edit.setSelection(0, 5);
        activity.findViewById(R.id.btn_bold).performClick();
        // The selection 0..5 covers "hello", which becomes one bold span.
        assertEquals("0-5", bold(edit.getText()));

        edit.setSelection(2, 4);
        activity.findViewById(R.id.btn_normal).performClick();
        // Normal on 2..4 cuts the middle out of 0-5 and leaves 0-2 and 4-5.
        assertEquals("0-24-5", bold(edit.getText()));

        // nothing selected: the choice waits for the next typing
        edit.setSelection(11);
        activity.findViewById(R.id.btn_bold).performClick();
        edit.getText().insert(11, "!!");
        // With the cursor at 11, bold adds no span at once. The "!!" inserted at 11 then becomes
        // bold as 11-13.
        assertEquals("0-24-511-13", bold(edit.getText()));
    }

    @Test
    public void normalOnASelectionStartingBeforeTheBoldText() {
        EditActivity activity = Robolectric.buildActivity(EditActivity.class).setup().get();
        EditText edit = activity.findViewById(R.id.edit_text);
        edit.setText("hello world");
        edit.setSelection(6, 11);
        activity.findViewById(R.id.btn_bold).performClick();

        edit.setSelection(2, 8);
        activity.findViewById(R.id.btn_normal).performClick();
        // The bold span is 6-11 ("world"). Normal on 2..8 overlaps its start, so only 8-11 stays
        // bold.
        assertEquals("8-11", bold(edit.getText()));
    }
}
