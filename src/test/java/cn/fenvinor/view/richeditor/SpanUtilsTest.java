/*
 * Checks what SpanUtils reads from the spans over a range, which the toolbars use to show the
 * state of a selection. A style counts only when it covers every character of the range, and a
 * caret reads the character before it. A size that differs across the range reads as -1. Colour
 * comes from the first character's span, with fixed defaults when no span is set. Empty text and
 * the alignment name are tested separately.
 */
package cn.fenvinor.view.richeditor;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static android.text.Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** What the rich text toolbars show for a selection. */
@RunWith(RobolectricTestRunner.class)
public class SpanUtilsTest {

    @Test
    public void styleCountsOnlyWhenItCoversTheWholeSelection() {
        SpannableStringBuilder text = new SpannableStringBuilder("Hello LED");
        // EXCLUSIVE_INCLUSIVE spans grow to include text inserted at their end, but not text
        // inserted at their start.
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, 3, SPAN_EXCLUSIVE_INCLUSIVE);
        text.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), 3, 5, SPAN_EXCLUSIVE_INCLUSIVE);

        // 0..3 is bold and 3..5 is bold-italic, which also counts as bold, so all of 0..5 is bold.
        assertTrue(SpanUtils.isBold(text, 0, 5));
        // 5..7 has no style span, so 2..7 is not wholly bold.
        assertFalse(SpanUtils.isBold(text, 2, 7));
        // 0..3 carries plain bold only, so italic fails across 0..5.
        assertFalse(SpanUtils.isItalic(text, 0, 5));
        assertTrue(SpanUtils.isItalic(text, 3, 5));
        // A caret reads the character before it: after "Hel" that is bold, at 6 it is not.
        assertTrue(SpanUtils.isBold(text, 3, 3));
        assertFalse(SpanUtils.isBold(text, 7, 7));
        // No underline span exists anywhere in the text.
        assertFalse(SpanUtils.isUnderline(text, 0, 9));
    }

    @Test
    public void mixedSizesReadAsMinusOneAndColourIsTheFirstCharacters() {
        SpannableStringBuilder text = new SpannableStringBuilder("Hello LED");
        text.setSpan(new AbsoluteSizeSpan(24, true), 0, 9, SPAN_EXCLUSIVE_INCLUSIVE);
        text.setSpan(new AbsoluteSizeSpan(32, true), 6, 9, SPAN_EXCLUSIVE_INCLUSIVE);
        text.setSpan(new ForegroundColorSpan(Color.GREEN), 0, 5, SPAN_EXCLUSIVE_INCLUSIVE);

        assertEquals(24, SpanUtils.getFontSize(text, 0, 5));
        // On 6..9 both the whole-text 24 span and the 32 span apply, and the reading is 32.
        assertEquals(32, SpanUtils.getTextSize(text, 6, 9));
        // 4..5 reads 24 and 6..8 reads 32, so the range is mixed.
        assertEquals(-1, SpanUtils.getFontSize(text, 4, 8));
        // Only 0..5 is green, yet 2..8 reads green because its first character is green.
        assertEquals(Color.GREEN, SpanUtils.getForegroundColor(text, 2, 8));
        // With no colour span on 6..8, the text colour reads as red, and a range without a
        // background span reads as transparent.
        assertEquals(Color.RED, SpanUtils.getTextColor(text, 6, 8));
        assertEquals(Color.TRANSPARENT, SpanUtils.getBackgroundColor(text, 0, 9));
    }

    @Test
    public void emptyTextReadsTheSpansAtItsStart() {
        SpannableStringBuilder text = new SpannableStringBuilder("");
        // A zero-length span at 0 in empty text still counts for a caret at 0.
        text.setSpan(new AbsoluteSizeSpan(24, true), 0, 0, SPAN_EXCLUSIVE_INCLUSIVE);
        text.setSpan(new StyleSpan(Typeface.BOLD), 0, 0, SPAN_EXCLUSIVE_INCLUSIVE);

        assertEquals(24, SpanUtils.getFontSize(text, 0, 0));
        assertTrue(SpanUtils.isBold(text, 0, 0));
    }

    @Test
    public void alignmentSpanGivesTheToolbarsName() {
        SpannableStringBuilder text = new SpannableStringBuilder("Hello");
        assertNull(SpanUtils.getHorizontalAlignment(text));
        // ALIGN_OPPOSITE maps to the toolbar's name "right", while no alignment span at all reads
        // as null.
        text.setSpan(new AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE), 0, 5, SPAN_EXCLUSIVE_INCLUSIVE);
        assertEquals("right", SpanUtils.getHorizontalAlignment(text));
    }
}
