/*
 * Turns an EditText into a rich text editor that stores bold, italic, underline, size in dip,
 * foreground and background colour and one paragraph alignment as spans in its Editable. Toolbar
 * calls restyle a non-empty selection by splitting the spans that overlap it. With only a caret,
 * they store a pending value instead, which onTextChanged applies to the next inserted text and
 * then clears. Each selection change reports the style at the selection to the toolbar and drops
 * pending values. The view handles its own touches, selection handles and scrolling, and resizes
 * itself on keyboard show and hide callbacks, applying a deferred caret position after the layout.
 */
package cn.fenvinor.view.richeditor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.fenvinor.applibs.common.util.TypefaceManager;

import static android.text.Spanned.SPAN_EXCLUSIVE_INCLUSIVE;
import static android.text.Spanned.SPAN_INCLUSIVE_INCLUSIVE;

/**
 * Serves as the RichTextEditor the toolbar drives, as its own TextWatcher and as a keyboard
 * listener. When allTextMode is true, every style setter applies to the whole text and
 * onTextChanged skips pending styles.
 */
public class RichEditText extends AppCompatEditText implements TextWatcher, RichTextEditor, KeyboardVisibilityObserver.KeyboardListener {
    /**
     * May be null; refreshToolbar and updateToolbarStyles both check before use.
     */
    private RichTextController toolbar;
    /**
     * May be null; every notification below checks it first.
     */
    private RichTextChangeListener changeListener;
    private boolean allTextMode;
    /**
     * Set only by onKeyboardShown and onKeyboardHidden. It decides whether a caret move happens at
     * once or is deferred through pendingSelection.
     */
    private boolean keyboardVisible;
    private String fontName;
    /**
     * Only stored and reported to the listener and toolbar; nothing here lays text out by it.
     */
    private String verticalAlignment;
    /**
     * Mirrors the last alignment set or read back from the spans; the toolbar hears of it only
     * when verticalAlignment is also non-null.
     */
    private String horizontalAlignment;
    /**
     * When true, the whole text carries one size span and the toolbar is shown a size of -1.
     */
    private boolean sizeOverride;

    /**
     * Each pending field is null when nothing is pending. A setter fills it when it finds only a
     * caret; onTextChanged consumes it for the next insertion; onSelectionChanged clears it.
     */
    private Integer pendingFontSize;
    private Integer pendingForegroundColor;
    private Integer pendingBackgroundColor;
    private Boolean pendingBold;
    private Boolean pendingItalic;
    private Boolean pendingUnderline;

    /**
     * Its density scales the handle drawing in drawHandle.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Caret offset to apply once the keyboard has opened, or -1 for none. The field starts at 0,
     * so a first keyboard show with nothing deferred puts the caret at 0.
     */
    private int pendingSelection;

    public RichEditText(Context context) {
        super(context);
        init();
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Runs from both constructors, so the watcher, the action mode callback and gestureDetector
     * exist before any touch or edit.
     */
    private void init() {
        allTextMode = false;
        displayMetrics = getResources().getDisplayMetrics();
        Log.d("RichEditText", "init:: width: " + displayMetrics.widthPixels + ", height: " + displayMetrics.heightPixels);
        // onTextChanged detaches and reattaches this same watcher around its own span edits.
        addTextChangedListener(this);
        // Returning false from onCreateActionMode aborts the action mode, so no cut, copy or paste
        // bar appears for a selection.
        setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {

            }
        });
        // onTouchEvent feeds every event to this detector, so it must not be null.
        gestureDetector = new GestureDetector(getContext(), new TouchGestureListener());
    }

    /**
     * The observer is built on the given root and reports to onKeyboardShown and onKeyboardHidden;
     * those two callbacks are what set keyboardVisible.
     */
    public void setActivityRootView(View view) {
        new KeyboardVisibilityObserver(view).addListener(this);
    }

    public void setOnRichTextChangedListener(RichTextChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Loads content and editor settings, then syncs the toolbar. The font, override flag and
     * vertical alignment are set after setText, so watcher callbacks fired by setText still see
     * the previous values.
     */
    public void setRichText(CharSequence content, String verticalAlignment, String fontName, boolean sizeOverride) {

        if (content != null && content.length() > 0) {
            setText(content);
            // Puts the caret after the last character; with the keyboard hidden, the move waits
            // for the next onKeyboardShown layout pass.
            if (keyboardVisible)
                setSelection(content.length());
            else
                setSelectionAfterKeyBoardOpened(content.length());
        } else {
            // Zero-length INCLUSIVE_INCLUSIVE spans at 0 grow over the first characters typed, so
            // new text in an empty editor starts red at 24 dip.
            SpannableStringBuilder builder = new SpannableStringBuilder("");
            builder.setSpan(new ForegroundColorSpan(Color.RED), 0, 0, SPAN_INCLUSIVE_INCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(24, true), 0, 0, SPAN_INCLUSIVE_INCLUSIVE);
            setText(builder);
        }
        // setFontName also notifies the listener, before the other fields here are updated.
        setFontName(fontName);
        this.sizeOverride = sizeOverride;
        this.verticalAlignment = verticalAlignment;
        // Read back from the loaded spans so the toolbar shows the alignment the content already
        // has.
        horizontalAlignment = SpanUtils.getHorizontalAlignment(getText());
        refreshToolbar();
    }

    public Spannable getContent() {
        return getText();
    }

    public String getVerticalAlignment() {
        return verticalAlignment;
    }

    public String getFontName() {
        return fontName;
    }

    public boolean isSizeOverride() {
        return sizeOverride;
    }

    public void setToolbar(RichTextController toolbar) {
        this.toolbar = toolbar;
        if (this.toolbar != null) {
            this.toolbar.setRichEditText(this);
            refreshToolbar();
        }
    }

    /**
     * Pushes the style at the current selection, the alignments and the font to the toolbar; it
     * does nothing when no toolbar is set.
     */
    private void refreshToolbar() {
        if (toolbar == null)
            return;
        Editable editable = getText();
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (editable != null)
            updateToolbarStyles(editable, start, end);
        if (verticalAlignment != null && horizontalAlignment != null) {
            toolbar.onAlignmentChanged(verticalAlignment, horizontalAlignment);
        }
        if (fontName != null)
            toolbar.setFontName(fontName);
    }

    /**
     * Queries SpanUtils for each style over [start, end) and forwards them in one call. A size of
     * -1 is also the value the toolbar sends back to setSizeForSelectedText to turn the override
     * on.
     */
    private void updateToolbarStyles(Spannable spannable, int start, int end) {
        boolean bold = SpanUtils.isBold(spannable, start, end);
        boolean italic = SpanUtils.isItalic(spannable, start, end);
        boolean underline = SpanUtils.isUnderline(spannable, start, end);
        int size = SpanUtils.getFontSize(spannable, start, end);
        int foreColor = SpanUtils.getForegroundColor(spannable, start, end);
        int backColor = SpanUtils.getBackgroundColor(spannable, start, end);
        if (sizeOverride)
            size = -1;
        if (toolbar != null)
            toolbar.updateStyleState(bold, italic, underline, size, foreColor, backColor);
    }

    /**
     * Drops every pending value, so a style picked at one caret position is not applied after the
     * caret moves.
     */
    private void clearPendingStyles() {
        pendingBold = null;
        pendingItalic = null;
        pendingUnderline = null;
        pendingFontSize = null;
        pendingForegroundColor = null;
        pendingBackgroundColor = null;
    }

    /**
     * onSelectionChanged ignores the one call that finds this flag true and clears it; every later
     * call runs in full.
     */
    private boolean skipSelectionChange = true;

    @Override
    public void onSelectionChanged(int start, int end) {

        // First call is skipped and leaves pending styles and the toolbar untouched.
        if (skipSelectionChange) {
            skipSelectionChange = false;
            return;
        }
        Spannable editable = getText();
        updateToolbarStyles(editable, start, end);

        // Any pending style chosen at the previous caret position is discarded here, before the
        // caret-at-0 branch below may set new ones.
        clearPendingStyles();
        int size;
        int color;
        int backColor;

        // An empty text gets fresh zero-length red and 24 dip spans at 0, replacing the old ones
        // rather than stacking them, so the next typed text starts with those defaults.
        if (editable.length() == 0) {
            ForegroundColorSpan[] colorSpans = editable.getSpans(0, 0, ForegroundColorSpan.class);
            for (ForegroundColorSpan span : colorSpans) {
                editable.removeSpan(span);
            }
            editable.setSpan(new ForegroundColorSpan(Color.RED), 0, 0, SPAN_INCLUSIVE_INCLUSIVE);
            AbsoluteSizeSpan[] sizeSpans = editable.getSpans(0, 0, AbsoluteSizeSpan.class);
            for (AbsoluteSizeSpan span : sizeSpans) {
                editable.removeSpan(span);
            }
            editable.setSpan(new AbsoluteSizeSpan(24, true), 0, 0, SPAN_INCLUSIVE_INCLUSIVE);
        } else if (start == end && start == 0) {
            //set pending size,color and background color
            {
                // With the caret at 0 in non-empty text, getSpans(0, 0) returns spans starting at
                // 0. Their size, colour and background become pending. When such a span's start is
                // exclusive, text typed at 0 would fall outside it; with these values the new
                // character matches the first one. Defaults are 24 dip, red and 0.
                AbsoluteSizeSpan[] spans = editable.getSpans(0, 0, AbsoluteSizeSpan.class);
                if (spans.length > 0)
                    size = spans[0].getSize();
                else
                    size = 24;
                pendingFontSize = size;
            }
            {
                ForegroundColorSpan[] spans = editable.getSpans(0, 0, ForegroundColorSpan.class);
                if (spans.length > 0)
                    color = spans[0].getForegroundColor();
                else
                    color = Color.RED;
                pendingForegroundColor = color;
            }
            {
                BackgroundColorSpan[] spans = editable.getSpans(0, 0, BackgroundColorSpan.class);
                if (spans.length > 0)
                    backColor = spans[0].getBackgroundColor();
                else
                    backColor = 0;
                pendingBackgroundColor = backColor;
            }
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Applies each pending style to the inserted range [start, start + count), then clears it, so
     * a pending value affects only one insertion.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // In all-text mode the setters style the whole text directly, so pending values are never
        // consumed here.
        if (allTextMode)
            return;
        // Removed before span edits and added back at the end; reattaching places this watcher
        // last in the listener list.
        removeTextChangedListener(this);
        int end;
        Spannable spannable = getText();

        if (pendingBold != null) {
            if (pendingBold) {
                // EXCLUSIVE_INCLUSIVE lets characters typed right after the new text join the bold
                // run.
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + count, SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                // Turning bold off splits each bold or bold-italic span that began before the
                // insertion. Example: bold [0,5) and one character typed at 3 grow the span to
                // [0,6); it becomes bold [0,3) plus bold [4,6). Typed at 5, the span ends at 6 ==
                // end and is only cut to [0,5).
                end = start + count;
                StyleSpan[] spans = spannable.getSpans(start, end, StyleSpan.class);
                for (StyleSpan span : spans) {
                    if ((span.getStyle() == Typeface.BOLD || span.getStyle() == Typeface.BOLD_ITALIC) &&
                            spannable.getSpanStart(span) < start) {
                        int spanStart = spannable.getSpanStart(span);
                        int spanEnd = spannable.getSpanEnd(span);
                        spannable.setSpan(span, spanStart, start, SPAN_EXCLUSIVE_INCLUSIVE);
                        if (spanEnd > end)
                            spannable.setSpan(new StyleSpan(span.getStyle()), end, spanEnd, SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }
            // Consumed once, whichever branch ran.
            pendingBold = null;
        }

        // Same split as bold, matching ITALIC and BOLD_ITALIC spans.
        if (pendingItalic != null) {
            if (pendingItalic) {
                spannable.setSpan(new StyleSpan(Typeface.ITALIC), start, start + count, SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                end = start + count;
                StyleSpan[] spans = spannable.getSpans(start, end, StyleSpan.class);
                for (StyleSpan span : spans) {
                    if ((span.getStyle() == Typeface.ITALIC || span.getStyle() == Typeface.BOLD_ITALIC) &&
                            spannable.getSpanStart(span) < start) {
                        int spanStart = spannable.getSpanStart(span);
                        int spanEnd = spannable.getSpanEnd(span);
                        spannable.setSpan(span, spanStart, start, SPAN_EXCLUSIVE_INCLUSIVE);
                        if (spanEnd > end)
                            spannable.setSpan(new StyleSpan(span.getStyle()), end, spanEnd, SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }
            pendingItalic = null;
        }

        // Same split again; every UnderlineSpan qualifies because it has no style to check.
        if (pendingUnderline != null) {
            if (pendingUnderline) {
                spannable.setSpan(new UnderlineSpan(), start, start + count, SPAN_EXCLUSIVE_INCLUSIVE);
            } else {
                end = start + count;
                UnderlineSpan[] spans = spannable.getSpans(start, end, UnderlineSpan.class);
                for (UnderlineSpan span : spans) {
                    if (spannable.getSpanStart(span) < start) {
                        int spanStart = spannable.getSpanStart(span);
                        int spanEnd = spannable.getSpanEnd(span);
                        spannable.setSpan(span, spanStart, start, SPAN_EXCLUSIVE_INCLUSIVE);
                        if (spanEnd > end)
                            spannable.setSpan(new UnderlineSpan(), end, spanEnd, SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                }
            }
            pendingUnderline = null;
        }

        {
            // When the inserted text falls inside a colour span, that span is cut at start and its
            // colour is restored after end. When a span begins at the insertion point, it is
            // moved to begin after the new text, which takes the pending colour. The size and
            // background blocks below follow the same pattern.
            if (pendingForegroundColor != null) {
                // Example: red [0,6) after one character is typed at 3 with blue pending becomes
                // red [0,3), blue [3,4) and a new red [4,6).
                end = start + count;
                ForegroundColorSpan[] colorSpans = spannable.getSpans(start, end, ForegroundColorSpan.class);
                if (colorSpans != null && colorSpans.length > 0) {
                    for (ForegroundColorSpan span : colorSpans) {
                        if (spannable.getSpanStart(span) < start) {
                            int spanStart = spannable.getSpanStart(span);
                            int spanEnd = spannable.getSpanEnd(span);
                            spannable.setSpan(span, spanStart, start, SPAN_EXCLUSIVE_INCLUSIVE);
                            spannable.setSpan(new ForegroundColorSpan(pendingForegroundColor), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
                            if (spanEnd > end)
                                spannable.setSpan(new ForegroundColorSpan(span.getForegroundColor()), end, spanEnd, SPAN_EXCLUSIVE_INCLUSIVE);
                        } else {
                            // A span starting at the insertion point keeps only the part after the
                            // new text, which gets the pending colour.
                            spannable.setSpan(new ForegroundColorSpan(pendingForegroundColor), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
                            spannable.setSpan(span, end, spannable.getSpanEnd(span), SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                } else {
                    spannable.setSpan(new ForegroundColorSpan(pendingForegroundColor), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
                }
                pendingForegroundColor = null;
            }
        }

        {
            // Background colour uses the same cut, insert and restore steps as the foreground
            // block above.
            if (pendingBackgroundColor != null) {
                end = start + count;
                BackgroundColorSpan[] backgroundColorSpans = spannable.getSpans(start, end, BackgroundColorSpan.class);
                if (backgroundColorSpans != null && backgroundColorSpans.length > 0) {
                    for (BackgroundColorSpan span : backgroundColorSpans) {
                        if (spannable.getSpanStart(span) < start) {
                            int spanStart = spannable.getSpanStart(span);
                            int spanEnd = spannable.getSpanEnd(span);
                            spannable.setSpan(span, spanStart, start, SPAN_EXCLUSIVE_INCLUSIVE);
                            spannable.setSpan(new BackgroundColorSpan(pendingBackgroundColor), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
                            if (spanEnd > end)
                                spannable.setSpan(new BackgroundColorSpan(span.getBackgroundColor()), end, spanEnd, SPAN_EXCLUSIVE_INCLUSIVE);
                        } else {
                            spannable.setSpan(new BackgroundColorSpan(pendingBackgroundColor), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
                            spannable.setSpan(span, end, spannable.getSpanEnd(span), SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                } else {
                    spannable.setSpan(new BackgroundColorSpan(pendingBackgroundColor), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
                }
                pendingBackgroundColor = null;
            }
        }

        {
            // Size uses the same steps; the true flag makes each AbsoluteSizeSpan size count in
            // dip.
            if (pendingFontSize != null) {
                end = start + count;
                AbsoluteSizeSpan[] absoluteSizeSpans = spannable.getSpans(start, end, AbsoluteSizeSpan.class);
                if (absoluteSizeSpans != null && absoluteSizeSpans.length > 0) {
                    for (AbsoluteSizeSpan span : absoluteSizeSpans) {
                        if (spannable.getSpanStart(span) < start) {
                            int spanStart = spannable.getSpanStart(span);
                            int spanEnd = spannable.getSpanEnd(span);
                            spannable.setSpan(span, spanStart, start, SPAN_EXCLUSIVE_INCLUSIVE);
                            spannable.setSpan(new AbsoluteSizeSpan(pendingFontSize, true), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
                            if (spanEnd > end)
                                spannable.setSpan(new AbsoluteSizeSpan(span.getSize(), true), end, spanEnd, SPAN_EXCLUSIVE_INCLUSIVE);
                        } else {
                            spannable.setSpan(new AbsoluteSizeSpan(pendingFontSize, true), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
                            spannable.setSpan(span, end, spannable.getSpanEnd(span), SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                } else {
                    spannable.setSpan(new AbsoluteSizeSpan(pendingFontSize, true), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
                }
                pendingFontSize = null;
            }
        }

        // Every path past the early return reaches this line, so the watcher is always reattached.
        addTextChangedListener(this);
    }

    /**
     * Any text change ends handle-based selection, so onDraw stops painting handles; the listener
     * then gets the whole Editable.
     */
    @Override
    public void afterTextChanged(Editable s) {
        selectionMode = false;
        if (changeListener != null)
            changeListener.onContentChanged(s);
    }

    /**
     * name is what TypefaceManager resolves to a typeface. The same string is stored as fontName
     * and reported to the listener.
     */
    @Override
    public void setFontName(String name) {
        // Recorded before the lookup so getFontName returns the requested name whatever typeface
        // the manager returns.
        fontName = name;
        TypefaceManager manager = TypefaceManager.getInstance(getContext());
        setTypeface(manager.getTypeface(name));
        if (changeListener != null)
            changeListener.onFontNameChanged(name);
    }

    /**
     * Replaces every size span with one covering the whole text. EXCLUSIVE_INCLUSIVE lets text
     * appended at the end take the same size.
     */
    private void setSizeForAllText(int size) {
        Spannable spannable = getText();
        AbsoluteSizeSpan[] sizeSpans = spannable.getSpans(0, spannable.length(), AbsoluteSizeSpan.class);
        if (sizeSpans != null && sizeSpans.length > 0) {
            for (AbsoluteSizeSpan span : sizeSpans) {
                spannable.removeSpan(span);
            }
        }
        // Span edits do not pass through afterTextChanged, so the listener is notified here
        // directly.
        spannable.setSpan(new AbsoluteSizeSpan(size, true), 0, spannable.length(), SPAN_EXCLUSIVE_INCLUSIVE);
        if (changeListener != null)
            changeListener.onContentChanged(spannable);
    }

    @Override
    public void setSizeForSelectedText(int size) {
        // -1 turns the override on and forces 24 dip over all text. The next real size ends the
        // override and is applied to all text as well, whatever the selection.
        if (size == -1) {
            sizeOverride = true;
            if (changeListener != null)
                changeListener.onSizeMixedChanged(true);
            setSizeForAllText(24);
            return;
        } else if (sizeOverride) {
            sizeOverride = false;
            if (changeListener != null)
                changeListener.onSizeMixedChanged(false);
            setSizeForAllText(size);
            return;
        }
        // Reached only with no override change; all-text mode ignores the selection.
        if (allTextMode) {
            setSizeForAllText(size);
            return;
        }
        int start = getSelectionStart();
        int end = getSelectionEnd();
        // With only a caret, the size waits in pendingFontSize until the next insertion.
        if (start >= end) {
            pendingFontSize = size;
            return;
        }
        Spannable spannable = getText();
        // Each overlapping size span is cut so the selection gets only the new size. Example: 18
        // dip over [0,10) and size 30 on [3,6) gives 18 [0,3), 30 [3,6) and a new 18 [6,10).
        AbsoluteSizeSpan[] spans = spannable.getSpans(start, end, AbsoluteSizeSpan.class);
        if (spans != null && spans.length > 0) {
            for (AbsoluteSizeSpan span : spans) {
                if (span.getSpanTypeId() > 0) {
                    // Zero-length spans inside the selection would otherwise grow with text typed
                    // there, so they are removed.
                    if (spannable.getSpanStart(span) == spannable.getSpanEnd(span)) {
                        spannable.removeSpan(span);
                    } else {
                        // A span starting inside the selection is removed if it ends within it, or
                        // moved to start at end if it runs past.
                        if (spannable.getSpanStart(span) >= start) {
                            if (spannable.getSpanEnd(span) <= end) {
                                spannable.removeSpan(span);
                                spannable.setSpan(new AbsoluteSizeSpan(size, true), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
                            } else {
                                spannable.setSpan(span, end, spannable.getSpanEnd(span), SPAN_EXCLUSIVE_INCLUSIVE);
                                spannable.setSpan(new AbsoluteSizeSpan(size, true), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        } else {
                            // The tail copy reads getSpanEnd before the original is cut back to
                            // [spanStart, start). In the other order that read would return start
                            // and the tail would be lost.
                            spannable.setSpan(new AbsoluteSizeSpan(size, true), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
                            if (spannable.getSpanEnd(span) > end)
                                spannable.setSpan(new AbsoluteSizeSpan(span.getSize(), true), end, spannable.getSpanEnd(span), SPAN_EXCLUSIVE_INCLUSIVE);
                            spannable.setSpan(span, spannable.getSpanStart(span), start, SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                }
            }
        } else {
            // No overlapping span exists, so the new size just covers the selection.
            spannable.setSpan(new AbsoluteSizeSpan(size, true), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (changeListener != null)
            changeListener.onContentChanged(spannable);
    }

    /**
     * Same whole-text replacement as setSizeForAllText, for foreground colour.
     */
    private void setColorForAllText(int color) {
        Spannable spannable = getText();
        ForegroundColorSpan[] spans = spannable.getSpans(0, spannable.length(), ForegroundColorSpan.class);
        if (spans != null && spans.length > 0) {
            for (ForegroundColorSpan span : spans) {
                spannable.removeSpan(span);
            }
        }
        spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), SPAN_EXCLUSIVE_INCLUSIVE);
        if (changeListener != null)
            changeListener.onContentChanged(spannable);
    }

    /**
     * Follows the same path as setSizeForSelectedText without the override rules: all-text mode,
     * then pending at a caret, then the span split over the selection.
     */
    @Override
    public void setColorForSelectedText(int color) {
        if (allTextMode) {
            setColorForAllText(color);
            return;
        }
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start >= end) {
            pendingForegroundColor = color;
            return;
        }
        Spannable spannable = getText();
        ForegroundColorSpan[] spans = spannable.getSpans(start, end, ForegroundColorSpan.class);
        if (spans != null && spans.length > 0) {
            for (ForegroundColorSpan span : spans) {
                if (span.getSpanTypeId() > 0) {
                    if (spannable.getSpanStart(span) == spannable.getSpanEnd(span)) {
                        spannable.removeSpan(span);
                    } else {
                        if (spannable.getSpanStart(span) >= start) {
                            if (spannable.getSpanEnd(span) <= end) {
                                spannable.removeSpan(span);
                                spannable.setSpan(new ForegroundColorSpan(color), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
                            } else {
                                spannable.setSpan(span, end, spannable.getSpanEnd(span), SPAN_EXCLUSIVE_INCLUSIVE);
                                spannable.setSpan(new ForegroundColorSpan(color), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        } else {
                            spannable.setSpan(new ForegroundColorSpan(color), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
                            if (spannable.getSpanEnd(span) > end)
                                spannable.setSpan(new ForegroundColorSpan(span.getForegroundColor()), end, spannable.getSpanEnd(span), SPAN_EXCLUSIVE_INCLUSIVE);
                            spannable.setSpan(span, spannable.getSpanStart(span), start, SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                }
            }
        } else {
            spannable.setSpan(new ForegroundColorSpan(color), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (changeListener != null)
            changeListener.onContentChanged(spannable);
    }

    /**
     * Replaces every background span with one covering the whole text.
     */
    private void setBgColorForAllText(int color) {
        Spannable spannable = getText();
        BackgroundColorSpan[] spans = spannable.getSpans(0, spannable.length(), BackgroundColorSpan.class);
        for (BackgroundColorSpan span : spans) {
            spannable.removeSpan(span);
        }
        spannable.setSpan(new BackgroundColorSpan(color), 0, spannable.length(), SPAN_EXCLUSIVE_INCLUSIVE);
        if (changeListener != null)
            changeListener.onContentChanged(spannable);
    }

    /**
     * Same order as setColorForSelectedText: all-text mode, then pending at a caret, then the
     * split.
     */
    @Override
    public void setBgColorForSelectedText(int color) {
        if (allTextMode) {
            setBgColorForAllText(color);
            return;
        }
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start >= end) {
            pendingBackgroundColor = color;
            return;
        }
        Spannable spannable = getText();
        BackgroundColorSpan[] spans = spannable.getSpans(start, end, BackgroundColorSpan.class);
        if (spans != null && spans.length > 0) {
            for (BackgroundColorSpan span : spans) {
                if (span.getSpanTypeId() > 0) {
                    if (spannable.getSpanStart(span) == spannable.getSpanEnd(span)) {
                        spannable.removeSpan(span);
                    } else {
                        if (spannable.getSpanStart(span) >= start) {
                            if (spannable.getSpanEnd(span) <= end) {
                                spannable.removeSpan(span);
                                spannable.setSpan(new BackgroundColorSpan(color), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
                            } else {
                                spannable.setSpan(span, end, spannable.getSpanEnd(span), SPAN_EXCLUSIVE_INCLUSIVE);
                                spannable.setSpan(new BackgroundColorSpan(color), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        } else {
                            spannable.setSpan(new BackgroundColorSpan(color), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
                            if (spannable.getSpanEnd(span) > end)
                                spannable.setSpan(new BackgroundColorSpan(span.getBackgroundColor()), end, spannable.getSpanEnd(span), SPAN_EXCLUSIVE_INCLUSIVE);
                            spannable.setSpan(span, spannable.getSpanStart(span), start, SPAN_EXCLUSIVE_INCLUSIVE);
                        }
                    }
                }
            }
        } else {
            spannable.setSpan(new BackgroundColorSpan(color), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (changeListener != null)
            changeListener.onContentChanged(spannable);
    }

    /**
     * Removes only spans whose style is exactly BOLD before optionally adding one over all text;
     * BOLD_ITALIC spans stay.
     */
    private void setBoldForAllText(boolean bold) {
        Spannable spannable = getText();
        StyleSpan[] spans = spannable.getSpans(0, spannable.length(), StyleSpan.class);
        if (spans != null && spans.length > 0) {
            for (StyleSpan span : spans) {
                if (span.getStyle() == Typeface.BOLD) {
                    spannable.removeSpan(span);
                }
            }
        }
        if (bold) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, spannable.length(), SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (changeListener != null)
            changeListener.onContentChanged(spannable);
    }

    /**
     * All-text mode first, then pending at a caret, then the selection.
     */
    @Override
    public void setBoldForSelectedText(boolean bold) {
        if (allTextMode) {
            setBoldForAllText(bold);
            return;
        }
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start >= end) {
            pendingBold = bold;
            return;
        }
        int spanStart;
        int spanEnd;
        Spannable spannable = getText();
        // Turning bold on adds a new span over the selection on top of any existing ones, without
        // splitting.
        if (bold) {
            spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            StyleSpan[] spans = spannable.getSpans(start, end, StyleSpan.class);
            if (spans != null && spans.length > 0) {
                for (StyleSpan span : spans) {
                    // Only spans whose style is exactly BOLD are split when bold is turned off; a
                    // BOLD_ITALIC span is left as is.
                    if (span.getStyle() == Typeface.BOLD) {
                        spanStart = spannable.getSpanStart(span);
                        spanEnd = spannable.getSpanEnd(span);
                        if (spanStart == spanEnd) {
                            spannable.removeSpan(span);
                        } else {
                            if (spanStart >= start) {
                                if (spanEnd <= end) {
                                    spannable.removeSpan(span);
                                } else {
                                    spannable.setSpan(span, end, spanEnd, SPAN_EXCLUSIVE_INCLUSIVE);
                                }
                            } else {
                                // Same order as in setSizeForSelectedText: the tail copy must read
                                // spanEnd from before the cut, here held in a local.
                                if (spanEnd > end)
                                    spannable.setSpan(new StyleSpan(span.getStyle()), end, spanEnd, SPAN_EXCLUSIVE_INCLUSIVE);
                                spannable.setSpan(span, spanStart, start, SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }
                    }
                }
            }
        }
        if (changeListener != null)
            changeListener.onContentChanged(spannable);
    }

    /**
     * Removes only exact ITALIC spans before optionally adding one over all text.
     */
    private void setItalicForAllText(boolean italic) {
        Spannable spannable = getText();
        StyleSpan[] spans = spannable.getSpans(0, spannable.length(), StyleSpan.class);
        if (spans != null && spans.length > 0) {
            for (StyleSpan span : spans) {
                if (span.getStyle() == Typeface.ITALIC) {
                    spannable.removeSpan(span);
                }
            }
        }
        if (italic) {
            spannable.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannable.length(), SPAN_EXCLUSIVE_INCLUSIVE);
        }
        if (changeListener != null)
            changeListener.onContentChanged(spannable);
    }

    /**
     * Mirrors setBoldForSelectedText with ITALIC in place of BOLD.
     */
    @Override
    public void setItalicForSelectedText(boolean italic) {
        if (allTextMode) {
            setItalicForAllText(italic);
            return;
        }
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start >= end) {
            pendingItalic = italic;
            return;
        }
        int spanStart;
        int spanEnd;
        Spannable spannable = getText();
        if (italic) {
            spannable.setSpan(new StyleSpan(Typeface.ITALIC), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            StyleSpan[] spans = spannable.getSpans(start, end, StyleSpan.class);
            if (spans != null && spans.length > 0) {
                for (StyleSpan span : spans) {
                    // Only exact ITALIC spans are split here; BOLD_ITALIC ones are kept.
                    if (span.getStyle() == Typeface.ITALIC) {
                        spanStart = spannable.getSpanStart(span);
                        spanEnd = spannable.getSpanEnd(span);
                        if (spanStart == spanEnd) {
                            spannable.removeSpan(span);
                        } else {
                            if (spanStart >= start) {
                                if (spanEnd <= end) {
                                    spannable.removeSpan(span);
                                } else {
                                    spannable.setSpan(span, end, spanEnd, SPAN_EXCLUSIVE_INCLUSIVE);
                                }
                            } else {
                                if (spanEnd > end)
                                    spannable.setSpan(new StyleSpan(span.getStyle()), end, spanEnd, SPAN_EXCLUSIVE_INCLUSIVE);
                                spannable.setSpan(span, spanStart, start, SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }
                    }
                }
            }
        }
        if (changeListener != null)
            changeListener.onContentChanged(spannable);
    }

    /**
     * Removes every UnderlineSpan, then adds one over all text if asked.
     */
    private void setUnderlineForAllText(boolean underline) {
        Spannable spannable = getText();
        UnderlineSpan[] spans = spannable.getSpans(0, spannable.length(), UnderlineSpan.class);
        if (spans != null && spans.length > 0) {
            for (UnderlineSpan span : spans) {
                spannable.removeSpan(span);
            }
        }
        if (underline)
            spannable.setSpan(new UnderlineSpan(), 0, spannable.length(), SPAN_EXCLUSIVE_INCLUSIVE);
        if (changeListener != null)
            changeListener.onContentChanged(spannable);
    }

    /**
     * Mirrors the bold logic; every overlapping UnderlineSpan is split, with no style filter.
     */
    @Override
    public void setUnderlineForSelectedText(boolean underline) {
        if (allTextMode) {
            setUnderlineForAllText(underline);
            return;
        }
        int start = getSelectionStart();
        int end = getSelectionEnd();
        if (start >= end) {
            pendingUnderline = underline;
            return;
        }
        int spanStart;
        int spanEnd;
        Spannable spannable = getText();
        if (underline) {
            spannable.setSpan(new UnderlineSpan(), start, end, SPAN_EXCLUSIVE_INCLUSIVE);
        } else {
            UnderlineSpan[] spans = spannable.getSpans(start, end, UnderlineSpan.class);
            if (spans != null && spans.length > 0) {
                for (UnderlineSpan span : spans) {
                    if (span.getSpanTypeId() > 0) {
                        spanStart = spannable.getSpanStart(span);
                        spanEnd = spannable.getSpanEnd(span);
                        if (spanStart == spanEnd) {
                            spannable.removeSpan(span);
                        } else {
                            if (spanStart >= start) {
                                if (spanEnd <= end) {
                                    spannable.removeSpan(span);
                                } else {
                                    spannable.setSpan(span, end, spanEnd, SPAN_EXCLUSIVE_INCLUSIVE);
                                }
                            } else {
                                if (spanEnd > end)
                                    spannable.setSpan(new UnderlineSpan(), end, spanEnd, SPAN_EXCLUSIVE_INCLUSIVE);
                                spannable.setSpan(span, spanStart, start, SPAN_EXCLUSIVE_INCLUSIVE);
                            }
                        }
                    }
                }
            }
        }
        if (changeListener != null)
            changeListener.onContentChanged(spannable);
    }

    /**
     * Keeps one alignment for the whole text: existing AlignmentSpan.Standard spans are removed
     * and one INCLUSIVE_INCLUSIVE span covers [0, length], so text typed at either end stays
     * aligned.
     */
    @Override
    public void setHorizontalAlignment(String alignment) {
        this.horizontalAlignment = alignment;
        // Any string other than left, center or right leaves this centre default in place.
        Layout.Alignment alg = Layout.Alignment.ALIGN_CENTER;
        // alignment must be non-null, since a switch on a null String throws NullPointerException.
        switch (alignment) {
            case "left":
                alg = Layout.Alignment.ALIGN_NORMAL;
                break;
            case "center":
                alg = Layout.Alignment.ALIGN_CENTER;
                break;
            case "right":
                alg = Layout.Alignment.ALIGN_OPPOSITE;
                break;
        }
        Spannable spannable = getText();
        AlignmentSpan.Standard[] spans = spannable.getSpans(0, spannable.length(), AlignmentSpan.Standard.class);
        if (spans != null && spans.length > 0) {
            for (AlignmentSpan.Standard s : spans) {
                spannable.removeSpan(s);
            }
        }
        spannable.setSpan(new AlignmentSpan.Standard(alg), 0, spannable.length(), SPAN_INCLUSIVE_INCLUSIVE);
        if (changeListener != null)
            changeListener.onContentChanged(spannable);
    }

    /**
     * Only records the value and tells the listener; this view's layout does not change.
     */
    @Override
    public void setVerticalAlignment(String alignment) {
        verticalAlignment = alignment;
        if (changeListener != null)
            changeListener.onVerticalAlignmentChanged(verticalAlignment);
    }

    /**
     * Empty override that adds no items, so a long press never shows the platform text context
     * menu.
     */
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
    }

    /**
     * True while the custom handles are shown. selectAll and onLongPress set it; taps and text
     * changes clear it.
     */
    private boolean selectionMode;

    /**
     * Sets selectionMode so that onDraw paints the custom handles and onTouchEvent routes touches
     * to handleDrag.
     */
    @Override
    public void selectAll() {
        selectionMode = true;
        setSelection(0, getText().length());
    }

    /**
     * Refreshed on each draw; handleDrag uses them to find the other handle's line.
     */
    private int selectionStartCache;//选择开始位置
    private int selectionEndCache;//选择结束位置
    /**
     * One paint reused for every handle to avoid allocating during onDraw.
     */
    private Paint handlePaint = new Paint();//定义一个画笔
    /**
     * -1 when no handle is held, 1 for the start handle, 2 for the end handle.
     */
    private int dragHandle = -1;

    /**
     * Centre of each handle's dot, as drawn by drawHandle; the hit tests compare touches plus
     * scroll against them.
     */
    private Point startHandlePoint = new Point();//游标开始点
    private Point endHandlePoint = new Point();//游标结束点

    /**
     * Vertical distance from the handle dot to the middle of its text line; handleDrag subtracts
     * it so a finger on the dot maps back to that line.
     */
    private int startHandleOffset;//开始游标偏移量
    private int endHandleOffset;//结束游标偏移量

    /**
     * Draws the text first, then the two selection handles over it when handle-based selection is
     * on.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        selectionStartCache = getSelectionStart();
        selectionEndCache = getSelectionEnd();

        // Handles appear only for a non-empty selection in selection mode.
        if (selectionMode && selectionEndCache > selectionStartCache) {

            int paddingLeft = getPaddingLeft();
            Layout layout = getLayout();

            int startLine = layout.getLineForOffset(selectionStartCache);
            int endLine = layout.getLineForOffset(selectionEndCache);
            // Cursor x comes from the layout, shifted by the left padding; the line tops and
            // bottoms are layout values without any top padding.
            int startCursorX = (int) layout.getPrimaryHorizontal(selectionStartCache) + paddingLeft;
            int endCursorX = (int) layout.getPrimaryHorizontal(selectionEndCache) + paddingLeft;

            int startTop = layout.getLineTop(startLine);
            int startBottom = layout.getLineBottom(startLine);
            int endTop = layout.getLineTop(endLine);
            int endBottom = layout.getLineBottom(endLine);

            drawHandle(canvas, startTop, startBottom, startCursorX, startHandlePoint);
            // Example: a line spanning 0 to 40 px at density 2 puts the dot at 60, so the offset
            // is 60 - 20 = 40.
            startHandleOffset = startHandlePoint.y - (startTop + startBottom) / 2;

            drawHandle(canvas, endTop, endBottom, endCursorX, endHandlePoint);
            endHandleOffset = endHandlePoint.y - (endTop + endBottom) / 2;
        }
    }

    /**
     * Draws a vertical stroke from the line top to 10 dp below the line bottom, with a dot of
     * radius 5 dp at the lower end, and stores the dot centre in point.
     */
    private void drawHandle(Canvas canvas, int lineTop, int lineBottom, int handleX, Point point) {
        // Example: at density 3 the dot sits 30 px below the line bottom with a radius of 15 px.
        int handleY = (int) (lineBottom + 10 * displayMetrics.density);

        handlePaint.setColor(0xFF0099FF);
        handlePaint.setStrokeWidth(3);
        handlePaint.setStyle(Paint.Style.FILL);
        //画竖线
        canvas.drawLine(handleX, lineTop, handleX, handleY, handlePaint);
        //画圆
        float radius = displayMetrics.density * 5;
        canvas.drawCircle(handleX, handleY, radius, handlePaint);

        // The stored centre is what isOnStartHandle and isOnEndHandle test against.
        point.set(handleX, handleY);
    }

    /**
     * Always returns true and never calls super, so the platform's caret, selection and focus
     * handling never see these touches; handleDrag and the gesture detector do all of it.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Runs before the detector so dragHandle is set on ACTION_DOWN before onScroll checks it.
        if (selectionMode)
            handleDrag(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private GestureDetector gestureDetector;

    /**
     * Turns gestures into editor actions: a tap places the caret, a scroll moves the view, and a
     * long press starts handle-based selection.
     */
    private class TouchGestureListener implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Any tap ends handle-based selection.
            selectionMode = false;
            // getOffsetForPosition takes padding and scroll into account. The tap takes the focus,
            // as super never runs; when the keyboard is hidden, the tap both opens it and defers
            // the caret move.
            int offset = getOffsetForPosition(e.getX(), e.getY());
            requestFocus();
            if (!keyboardVisible) {
                setSelectionAfterKeyBoardOpened(offset);
                showKeyboard();
            } else
                setSelection(offset);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // While a handle is dragged, finger movement moves the handle only, not the view.
            if (dragHandle != -1) return false;
            // distanceY is the previous position minus the current one, so moving the finger up
            // scrolls the content down the page.
            int y = (int) (getScrollY() + distanceY);
            if (y < 0)
                y = 0;
            // Example: layout height 1000 in an 800 px view allows scrolling up to 1060 - 800 =
            // 260 px; shorter content cannot scroll at all.
            int realHeight = getLayout().getHeight() + 60;
            //触底处理
            int height = realHeight < getHeight() ? 0 : realHeight - getHeight();
            if (y > height)
                y = height;
            scrollTo(0, y);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }

        /**
         * Selects up to one character either side of the pressed offset, clamped to the text.
         * Example: in "abc", offset 0 selects [0,1) and offset 3 selects [2,3). Empty text or an
         * active selection mode does nothing.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            if (selectionMode) return;
            int offset, start, end;
            Editable editable = getText();
            if (editable == null || editable.length() == 0) return;
            selectionMode = true;
            offset = getOffsetForPosition(e.getX(), e.getY());
            start = offset - 1;
            if (start < 0)
                start = 0;
            end = offset + 1;
            if (end > editable.length())
                end = editable.length();
            setSelection(start, end);
        }
    }

    /**
     * Blocks every scroll while a handle is held, including scrolls the framework requests after
     * setSelection, so the text stays still under the finger.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (dragHandle != -1) return;
        super.scrollTo(x, y);
    }

    /**
     * Touch coordinates plus scroll are compared with the stored dot centre.
     */
    private boolean isOnStartHandle(float x, float y) {
        float diffX = getScrollX() + x - startHandlePoint.x;
        float diffY = getScrollY() + y - startHandlePoint.y;
        // Hit radius is a fixed 50 px, not scaled by density.
        return Math.sqrt(diffX * diffX + diffY * diffY) < 50;
    }

    private boolean isOnEndHandle(float x, float y) {
        float diffX = getScrollX() + x - endHandlePoint.x;
        float diffY = getScrollY() + y - endHandlePoint.y;
        return Math.sqrt(diffX * diffX + diffY * diffY) < 50;
    }

    /**
     * Drags a selection handle: ACTION_DOWN picks the handle under the finger, ACTION_MOVE turns
     * the finger position into a text offset, and ACTION_UP or ACTION_CANCEL releases it.
     */
    private void handleDrag(MotionEvent event) {
        final int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();

        int line, offset;
        switch (action) {
            // A down outside both handles sets -1, so later moves change nothing and onScroll
            // works normally.
            case MotionEvent.ACTION_DOWN:
                if (isOnStartHandle(x, y)) {
                    dragHandle = 1;
                } else if (isOnEndHandle(x, y)) {
                    dragHandle = 2;
                } else {
                    dragHandle = -1;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                Layout layout = getLayout();

                switch (dragHandle) {
                    case 1:
                        // The finger y, shifted by scroll and by the handle offset, becomes a
                        // line; the start handle cannot go below the end handle's line.
                        line = layout.getLineForVertical((int) (y + getScrollY() - startHandleOffset));
                        int endLine = layout.getLineForOffset(selectionEndCache);
                        if (line > endLine) line = endLine;
                        offset = layout.getOffsetForHorizontal(line, x - getTotalPaddingLeft() + getScrollX());

                        int end = getSelectionEnd();
                        // Keeps at least one character selected. Example: with the end at 5, a
                        // drag that maps to 7 becomes 4.
                        if (offset >= end) offset = end - 1;
                        // When end is 0, end - 1 gives -1 and the move is ignored.
                        if (offset < 0 || end < 0 || offset > end) return;
                        setSelection(offset, end);
                        break;

                    case 2:
                        // The end handle is limited to lines at or below the start handle's line.
                        line = layout.getLineForVertical((int) (y + getScrollY() - endHandleOffset));
                        int startLine = layout.getLineForOffset(selectionStartCache);
                        if (line < startLine) line = startLine;
                        offset = layout.getOffsetForHorizontal(line, x - getTotalPaddingLeft() + getScrollX());
                        int start = getSelectionStart();
                        // Keeps at least one character selected: an offset at or before the start
                        // becomes start + 1.
                        if (offset <= start) offset = start + 1;
                        if (offset < 0 || start < 0 || offset < start) return;
                        setSelection(start, offset);
                        break;
                }
                break;
            // Releasing the handle lets scrollTo and onScroll work again.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragHandle = -1;
                break;
        }
    }

    /**
     * SHOW_FORCED asks for the keyboard even though super's touch handling, which would normally
     * request it, never runs.
     */
    private void showKeyboard() {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null)
            manager.showSoftInput(this, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Shrinks the view by the keyboard height, then applies any deferred caret position once the
     * new layout is done.
     */
    @Override
    public void onKeyboardShown(int keyboardHeight) {
        Log.d("RichEditText", "onSoftKeyboardOpened::" + keyboardHeight);
        keyboardVisible = true;
        ViewGroup.LayoutParams params = getLayoutParams();
        // Example: a 1800 px view and a 700 px keyboard give a height of 1100 px.
        int newHeight = getHeight() - keyboardHeight;
        params.height = newHeight;
        requestLayout();

        // One-shot listener: it removes itself first, so only the layout pass after this resize
        // moves the caret.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // The deferred offset is clamped to the current text length, since the text may
                // have shrunk in the meantime, then cleared to -1.
                if (pendingSelection >= 0) {
                    int position = pendingSelection;
                    if (position > getText().length())
                        position = getText().length();
                    setSelection(position);
                    pendingSelection = -1;
                }
            }
        });
    }

    /**
     * Restores MATCH_PARENT height, undoing the shrink done in onKeyboardShown.
     */
    @Override
    public void onKeyboardHidden() {
        keyboardVisible = false;
        Log.d("RichEditText", "onSoftKeyboardClosed::");
        ViewGroup.LayoutParams params = getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        requestLayout();
    }

    /**
     * Parks the caret at 0 and keeps the real offset until onKeyboardShown applies it after the
     * resize.
     */
    private void setSelectionAfterKeyBoardOpened(int selection) {
        pendingSelection = selection;
        setSelection(0);
    }
}
