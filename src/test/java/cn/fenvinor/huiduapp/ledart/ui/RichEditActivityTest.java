/*
 * Opens RichEditActivity with text, font name, vertical alignment and auto-size extras, then
 * checks the toolbar's font size and font name lists. It appends to the text and presses confirm,
 * and expects the activity to finish with the edited text and the unchanged settings as extras of
 * its result intent.
 */
package cn.fenvinor.huiduapp.ledart.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.fenvinor.huiduapp.R;
import cn.fenvinor.view.richeditor.RichEditText;
import cn.fenvinor.view.richeditor.RichEditToolBar;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Editing a full-colour text area's rich text, as the text settings open it. */
@RunWith(RobolectricTestRunner.class)
public class RichEditActivityTest {

    @Test
    public void editRichText_returnsTextFontAndLayout() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RichEditActivity.class)
                .putExtra("textContent", "Hello")
                .putExtra("fontName", "宋体")
                .putExtra("verticalAlign", "center")
                .putExtra("autoSize", true);
        // setup() takes the activity through create, start and resume, so the views are inflated
        // and filled from the extras before they are read.
        RichEditActivity editor = Robolectric.buildActivity(RichEditActivity.class, open).setup().get();

        RichEditToolBar toolbar = editor.findViewById(R.id.rich_edit_tool_bar);
        List<String> sizes = toolbar.getFontSizeList();
        // Auto, 9 to 100 by 1, then to 400 by 10.
        assertEquals(List.of("Auto", "9", "10"), sizes.subList(0, 3));
        // For k from 1 to 92, index k holds 8 + k, so index 91 is "99" and index 92 is "100";
        // index 93 is the first step of ten, "110".
        assertEquals(List.of("99", "100", "110"), sizes.subList(91, 94));
        assertEquals("400", sizes.get(sizes.size() - 1));
        // One "Auto" entry, 92 sizes from 9 to 100 and 30 sizes from 110 to 400 add up to 123.
        assertEquals(123, sizes.size());
        assertTrue(toolbar.getFontNameList().contains("宋体"));

        RichEditText text = editor.findViewById(R.id.rich_edit_text);
        assertEquals("Hello", text.getText().toString());
        text.getText().append(" LED");
        // Confirm reads the editor back, so the text appended here must come out in the returned
        // textContent.
        editor.findViewById(R.id.btn_confirm).performClick();

        assertTrue(editor.isFinishing());
        // The result code checked is 0; the edits travel only in the result intent's extras.
        assertEquals(0, shadowOf(editor).getResultCode());
        Intent result = shadowOf(editor).getResultIntent();
        assertEquals("Hello LED", result.getCharSequenceExtra("textContent").toString());
        assertEquals("宋体", result.getStringExtra("fontName"));
        assertEquals("center", result.getStringExtra("verticalAlign"));
        assertTrue(result.getBooleanExtra("autoSize", false));
    }
}
