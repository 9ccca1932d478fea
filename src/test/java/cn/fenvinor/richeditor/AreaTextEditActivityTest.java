package cn.fenvinor.richeditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        intent.setClass(RuntimeEnvironment.getApplication(), AreaTextEditActivity.class);
        Activity activity = Robolectric.buildActivity(AreaTextEditActivity.class, intent).setup().get();

        EditText text = activity.findViewById(R.id.txt_content);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        text.requestFocus();
        // Robolectric keeps the activity's focus apart from the views'.
        shadowOf(activity).setCurrentFocus(text);
        text.setSelection(0, 5);
        activity.findViewById(R.id.action_bold).performClick();
        activity.findViewById(R.id.btnConfirm).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(10001, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(3, result.getIntExtra("areaid", 0));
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
}
