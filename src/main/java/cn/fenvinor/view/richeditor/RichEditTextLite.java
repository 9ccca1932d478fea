/*
 * A text field that applies each formatting choice to all of its text rather than to a selection.
 * For each kind of style it drops the old span and sets one new span over the whole text, and
 * keeps the choice in a field. A bound toolbar drives it through the RichTextEditor methods and
 * gets the stored values back through syncToolBar. A listener hears of most style changes and of
 * every edit. After each edit, if a listener is set, reapplyStyles re-spans the whole text from
 * the stored fields, so newly typed text takes the current styles.
 */
package cn.fenvinor.view.richeditor;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;

import com.fenvinor.applibs.common.util.TypefaceManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fields below are the current whole-text style, and they are the single source that
 * reapplyStyles and syncToolBar read from.
 */
public class RichEditTextLite extends AppCompatEditText implements TextWatcher, RichTextEditor {

    /**
     * Null until bindToolBar is called; while it is null, syncToolBar does nothing.
     */
    private RichTextController toolBar;
    private String fontName;
    /**
     * A value of zero in fontColor, fontSize or bgColor counts as unset. reapplyStyles skips it,
     * so a colour whose int value is 0 is never re-applied after an edit.
     */
    private int fontColor;
    private int fontSize;
    private int bgColor;
    private boolean bold, italic, underline;
    /**
     * Stored only so it can be reported to the toolbar; nothing in this view lays text out by it.
     */
    private String verticalAlignment;
    private String horizontalAlignment;

    private OnRichTextChangedListener richTextListener;

    public RichEditTextLite(Context context) {
        super(context);
        init();
    }

    public RichEditTextLite(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Both constructors end here, so the watcher, the filter and the disabled menus are present
     * however the view is created.
     */
    private void init() {
        this.addTextChangedListener(this);
        // Existing filters, such as any set from layout attributes, are copied first and the emoji
        // filter is added after them, so none are replaced.
        InputFilter[] filters = getFilters();
        int len = (filters != null) ? filters.length : 0;
        InputFilter[] newFilters = new InputFilter[len + 1];
        if (len > 0) {
            System.arraycopy(filters, 0, newFilters, 0, len);
        }
        newFilters[len] = emojiFilter;
        setFilters(newFilters);
        // Together with the action mode callback and the empty onCreateContextMenu, this keeps the
        // selection and context menus from appearing.
        setLongClickable(false);
        setTextIsSelectable(false);

        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false here stops the selection action mode from starting at all.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
    }

    public void setOnRichTextChangedListener(OnRichTextChangedListener listener) {
        this.richTextListener = listener;
    }

    /**
     * The order matters. The toolbar first gets this view, so its later clicks reach it, and then
     * syncToolBar pushes the current state into the toolbar's buttons.
     */
    public void bindToolBar(RichTextController toolBar) {
        this.toolBar = toolBar;
        if (this.toolBar != null) {
            this.toolBar.setRichEditText(this);
            syncToolBar();
        }
    }

    /**
     * The style state is always pushed, so a fresh editor sends size 0 and colours 0. The font
     * name is pushed only once it has been set.
     */
    public void syncToolBar() {
        if (toolBar == null) {
            return;
        }
        if (fontName != null) {
            toolBar.setFontName(fontName);
        }
        toolBar.updateStyleState(bold, italic, underline, fontSize, fontColor, bgColor);
        // onAlignmentChanged takes both values, so it is called only once both alignments have
        // been set.
        if (verticalAlignment != null && horizontalAlignment != null) {
            toolBar.onAlignmentChanged(verticalAlignment, horizontalAlignment);
        }
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        //  don't do anything
    }

    /**
     * Only the inserted source is checked. If any character in it matches, "" is returned and the
     * whole insertion is dropped; returning null keeps it as typed. For example, a pasted
     * ten-character string with one matching character inserts nothing.
     */
    InputFilter emojiFilter = new InputFilter() {
        Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emoji.matcher(source);
            if (emojiMatcher.find()) {
                return "";
            }
            return null;
        }
    };

    /**
     * The typeface applies to the whole view, not to a span. The name is kept so syncToolBar can
     * report it.
     */
    @Override
    public void setFontName(String name) {
        fontName = name;
        Typeface tf = TypefaceManager.getInstance(getContext()).getTypeface(name);
        setTypeface(tf);
        if (richTextListener != null) {
            richTextListener.onFontNameChanged(name);
        }
    }

    @Override
    public void setSizeForSelectedText(int size) {
        applyFontSize(size);
        if (richTextListener != null) {
            richTextListener.onFontSizeChanged(size);
        }
    }

    /**
     * Sets the view's size and one AbsoluteSizeSpan in dip over the whole text, remembering the
     * largest size among the removed spans. If the new size is smaller than that, the view scrolls
     * back to the top. For example, going from 24 to 16 scrolls, and going from 16 to 24 does not.
     */
    private void applyFontSize(int size) {
        this.setTextSize(size);
        fontSize = size;
        Editable editable = getText();
        AbsoluteSizeSpan[] spans = editable.getSpans(0, editable.length(), AbsoluteSizeSpan.class);
        int maxSize = 0;
        if (spans != null && spans.length > 0) {
            for (AbsoluteSizeSpan span : spans) {
                if (span.getSize() > maxSize) {
                    maxSize = span.getSize();
                }
                editable.removeSpan(span);
            }
        }
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(size, true);
        // EXCLUSIVE_INCLUSIVE makes the span grow with text added at its end but not at its start.
        // For example, "abc" has a span over 0..3; typing "d" at the end gives 0..4.
        editable.setSpan(sizeSpan, 0, editable.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        if (size < maxSize) {
            scrollTo(0, 0);
        }
    }

    @Override
    public void setColorForSelectedText(int color) {
        applyFontColor(color);
        if (richTextListener != null) {
            richTextListener.onColorChanged(color);
        }
    }

    /**
     * Kept apart from setColorForSelectedText so that reapplyStyles can re-colour without
     * notifying the listener.
     */
    private void applyFontColor(int color) {
        setTextColor(color);
        fontColor = color;
        Editable editable = getText();
        ForegroundColorSpan[] spans = editable.getSpans(0, editable.length(), ForegroundColorSpan.class);
        if (spans != null && spans.length > 0) {
            for (ForegroundColorSpan span : spans) {
                editable.removeSpan(span);
            }
        }
        if (getSelectionEnd() == editable.length()) {
            // keep the cursor at the end of the text
            setSelection(editable.length(), editable.length());
        }
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        editable.setSpan(colorSpan, 0, editable.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /**
     * Unlike size and colour, this does not notify the listener. That is why reapplyStyles can
     * call it directly.
     */
    @Override
    public void setBgColorForSelectedText(int color) {
        bgColor = color;
        Editable et = getText();
        BackgroundColorSpan[] spans = et.getSpans(0, et.length(), BackgroundColorSpan.class);
        if (spans != null && spans.length > 0) {
            for (BackgroundColorSpan span : spans) {
                et.removeSpan(span);
            }
        }
        BackgroundColorSpan bgColorSpan = new BackgroundColorSpan(color);
        et.setSpan(bgColorSpan, 0, et.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    @Override
    public void setBoldForSelectedText(boolean bold) {
        applyBold(bold);
        if (richTextListener != null) {
            richTextListener.onStyleChanged(bold, null, null);
        }
    }

    /**
     * Only spans whose style is BOLD are removed, so italic spans survive. applyItalic mirrors
     * this for ITALIC.
     */
    private void applyBold(boolean bold) {
        this.bold = bold;
        Editable et = getText();
        StyleSpan[] spans = et.getSpans(0, et.length(), StyleSpan.class);
        if (spans != null && spans.length > 0) {
            for (StyleSpan span : spans) {
                if (span.getStyle() == Typeface.BOLD) {
                    et.removeSpan(span);
                }
            }
        }
        if (bold) {
            et.setSpan(new StyleSpan(Typeface.BOLD), 0, et.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    @Override
    public void setItalicForSelectedText(boolean italic) {
        applyItalic(italic);
        if (richTextListener != null) {
            richTextListener.onStyleChanged(null, italic, null);
        }
    }

    private void applyItalic(boolean italic) {
        this.italic = italic;
        Editable et = getText();
        StyleSpan[] spans = et.getSpans(0, et.length(), StyleSpan.class);
        if (spans != null && spans.length > 0) {
            for (StyleSpan span : spans) {
                if (span.getStyle() == Typeface.ITALIC) {
                    et.removeSpan(span);
                }
            }
        }
        if (italic) {
            et.setSpan(new StyleSpan(Typeface.ITALIC), 0, et.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * reapplyStyles repeats these span steps inline rather than calling this method, so the
     * listener is not told of underline on every edit.
     */
    @Override
    public void setUnderlineForSelectedText(boolean underline) {
        this.underline = underline;
        Editable et = getText();
        UnderlineSpan[] uSpans = et.getSpans(0, et.length(), UnderlineSpan.class);
        if (uSpans != null && uSpans.length > 0) {
            for (UnderlineSpan span : uSpans) {
                et.removeSpan(span);
            }
        }
        if (underline) {
            et.setSpan(new UnderlineSpan(), 0, et.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (richTextListener != null) {
            richTextListener.onStyleChanged(null, null, underline);
        }
    }

    /**
     * Any value other than the three named ones falls back to center. A switch on a null string
     * throws NullPointerException, so align must be non-null. INCLUSIVE_INCLUSIVE also lets the
     * span grow over text inserted at position 0.
     */
    @Override
    public void setHorizontalAlignment(String align) {
        this.horizontalAlignment = align;
        Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
        switch (align) {
            case "left":
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case "center":
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
            case "right":
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            default:
                break;
        }
        Editable et = getText();
        AlignmentSpan.Standard[] originAlignSpans = et.getSpans(0, et.length(), AlignmentSpan.Standard.class);
        if (originAlignSpans != null && originAlignSpans.length > 0) {
            for (AlignmentSpan.Standard span : originAlignSpans) {
                et.removeSpan(span);
            }
        }
        et.setSpan(new AlignmentSpan.Standard(alignment), 0, et.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
    }

    /**
     * Only stored; it reaches the toolbar through syncToolBar.
     */
    @Override
    public void setVerticalAlignment(String align) {
        this.verticalAlignment = align;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Reporting and reapplying both happen only when a listener is set. Without a listener, typed
     * text keeps only what the expanding spans happen to cover.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (richTextListener != null) {
            richTextListener.onTextChanged2(s.toString());
            reapplyStyles();
        }
    }

    /**
     * This watcher is detached while the spans are rebuilt and must be reattached at the end, or
     * later edits would go unseen. The private apply methods are used so the listener is not told
     * of a style change on each keystroke. Bold, italic and underline always run, because false
     * means removing their spans.
     */
    private void reapplyStyles() {
        removeTextChangedListener(this);
        if (fontSize != 0) {
            applyFontSize(fontSize);
        }
        if (fontColor != 0) {
            applyFontColor(fontColor);
        }

        if (bgColor != 0) {
            setBgColorForSelectedText(bgColor);
        }

        applyBold(bold);
        applyItalic(italic);

        Editable et = getText();
        for (UnderlineSpan span : et.getSpans(0, et.length(), UnderlineSpan.class)) {
            et.removeSpan(span);
        }
        if (underline) {
            et.setSpan(new UnderlineSpan(), 0, et.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        addTextChangedListener(this);
    }

    /**
     * Callbacks for the host.
     */
    public interface OnRichTextChangedListener {

        /**
         * Receives the editor's text as given by toString.
         */
        void onTextChanged2(String html);

        void onFontNameChanged(String name);

        void onFontSizeChanged(int size);

        void onColorChanged(int color);

        /**
         * Only the flag that changed is non-null. For example, toggling bold sends (true, null,
         * null).
         */
        void onStyleChanged(Boolean bold, Boolean italic, Boolean underline);
    }
}
