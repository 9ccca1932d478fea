/*
 * A TextView that keeps one Spannable as its content and restyles all of it at once. Each style
 * setter removes the existing spans of its kind, adds one span covering the full text, redisplays
 * the text and reports the new content to the RichTextChangeListener. setRichText loads text and
 * state, setController attaches a RichTextController, and both push the current styles, alignment
 * and font to the controller through syncController. Vertical alignment and the size-mixed flag
 * are only stored and reported, never applied to the text. Font names become typefaces through
 * TypefaceManager and apply to the whole view.
 */
package cn.fenvinor.view.richeditor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;

import com.fenvinor.applibs.common.util.TypefaceManager;

public class RichTextView extends AppCompatTextView implements RichTextEditor {

    /**
     * The same Spannable object is mutated in place by every setter and passed to setText; only
     * setRichText and initView replace it.
     */
    private Spannable content;

    private String verticalAlignment;

    private RichTextController controller;

    private RichTextChangeListener changeListener;

    private String fontName;

    /**
     * When true, the controller receives a text size of -1 instead of the size read from the
     * spans.
     */
    private boolean sizeMixed;

    private String horizontalAlignment;

    public RichTextView(Context context) {
        super(context);
        initView();
    }

    public RichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // Lets text taller than the view scroll; setSizeForSelectedText resets the scroll when the
        // text shrinks.
        setMovementMethod(new ScrollingMovementMethod());
        content = createEmptySpannable();
    }

    /**
     * Seeds empty content with a red color span and a 24dp size span. The inclusive flags let
     * these zero-length spans stay in place and stretch over text inserted at their position.
     */
    private Spannable createEmptySpannable() {
        Spannable result;
        result = new SpannableStringBuilder("");
        result.setSpan(new ForegroundColorSpan(Color.RED), 0, result.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        result.setSpan(new AbsoluteSizeSpan(24, true), 0, result.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return result;
    }

    /**
     * Null or empty text gets the default spans. Other text is copied into a new builder that the
     * setters can then mutate. Horizontal alignment is read back from the spans, while vertical
     * alignment comes from the argument. sizeMixed is set before syncController so that the
     * controller sees the new flag.
     */
    public void setRichText(CharSequence text, String vAlign, String fontName, boolean sizeMixed) {
        if (text == null || text.length() == 0) {
            content = createEmptySpannable();
        } else {
            content = new SpannableStringBuilder(text);
        }
        setText(content);
        setFontName(fontName);
        this.sizeMixed = sizeMixed;
        this.verticalAlignment = vAlign;
        this.horizontalAlignment = SpanUtils.getHorizontalAlignment(content);
        syncController();
    }

    public void setOnRichTextChangedListener(RichTextChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * The controller is handed this editor first and then synced with the current state; passing
     * null only detaches the controller.
     */
    public void setController(RichTextController controller) {
        this.controller = controller;
        if (this.controller != null) {
            this.controller.setRichEditText(this);
            syncController();
        }
    }

    public Spannable getContent() {
        return content;
    }

    public String getVerticalAlignment() {
        return verticalAlignment;
    }

    public String getFontName() {
        return fontName;
    }

    public boolean isSizeMixed() {
        return sizeMixed;
    }

    /** Name the text page reads the mixed-size flag under (handed on as "autoSize"). */
    public boolean isAutoSize() {
        return sizeMixed;
    }

    /**
     * Reads the style over the whole content, from 0 to its length, because every setter styles
     * the full text.
     */
    private void syncController() {
        if (controller == null) {
            return;
        }
        if (content != null) {
            applyStyleState(content, 0, content.length());
        }
        // Alignment is pushed only when both the vertical value and horizontalAlignment are set.
        if (verticalAlignment != null && horizontalAlignment != null) {
            controller.onAlignmentChanged(verticalAlignment, horizontalAlignment);
        }
        if (fontName != null) {
            controller.setFontName(fontName);
        }

    }

    /**
     * Collects each style through SpanUtils over the given range. sizeMixed overrides the size
     * with -1, the same marker that setSizeForSelectedText accepts for mixed sizes.
     */
    private void applyStyleState(Spannable span, int selStart, int selEnd) {
        boolean isBold = SpanUtils.isBold(span, selStart, selEnd);
        boolean isItalic = SpanUtils.isItalic(span, selStart, selEnd);
        boolean isUnderline = SpanUtils.isUnderline(span, selStart, selEnd);
        int textSize = SpanUtils.getTextSize(span, selStart, selEnd);
        int textColor = SpanUtils.getTextColor(span, selStart, selEnd);
        int bgColor = SpanUtils.getBackgroundColor(span, selStart, selEnd);
        if (sizeMixed) {
            textSize = -1;
        }
        if (controller != null) {
            controller.updateStyleState(isBold, isItalic, isUnderline, textSize, textColor, bgColor);
        }

    }

    @Override
    public void setFontName(String fontName) {
        this.fontName = fontName;
        // The typeface applies to the whole view and is not stored as a span in content.
        setTypeface(TypefaceManager.getInstance(getContext()).getTypeface(fontName));
        if (changeListener != null) {
            changeListener.onFontNameChanged(fontName);
        }
    }

    /**
     * -1 only sets the mixed flag and reports it; the spans stay unchanged and onContentChanged is
     * not called. Any other value clears the flag, removes every size span while tracking the
     * largest one, and applies a single new span. For example, existing spans of 30 and 18 with a
     * new size of 20 give oldSize 30, and because 20 < 30 the view scrolls to the top.
     */
    @Override
    public void setSizeForSelectedText(int dp) {
        // -1 marks mixed text sizes
        if (dp == -1) {
            sizeMixed = true;
            if (changeListener != null) {
                changeListener.onSizeMixedChanged(true);
            }
            return;
        }
        if (sizeMixed) {
            sizeMixed = false;
            if (changeListener != null) {
                changeListener.onSizeMixedChanged(false);
            }
        }
        int oldSize = 0;
        Spannable span = content;
        AbsoluteSizeSpan[] sizeSpans = span.getSpans(0, span.length(), AbsoluteSizeSpan.class);
        if (sizeSpans != null && sizeSpans.length > 0) {
            for (AbsoluteSizeSpan sizeSpan : sizeSpans) {
                if (sizeSpan.getSize() > oldSize) {
                    oldSize = sizeSpan.getSize();
                }
                span.removeSpan(sizeSpan);
            }
        }
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(dp, true);
        // EXCLUSIVE_INCLUSIVE makes text appended at the end take the style, while text inserted
        // at position 0 does not.
        span.setSpan(sizeSpan, 0, span.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setText(span);
        if (dp < oldSize) {
            // Smaller text shortens the content, so the previous scroll offset could lie past its
            // new end.
            scrollTo(0, 0);
        }
        if (changeListener != null) {
            changeListener.onContentChanged(span);
        }
    }

    @Override
    public void setColorForSelectedText(int color) {
        Spannable span = content;
        // Every foreground color span is replaced by one span over the whole text, including the
        // default red span from createEmptySpannable.
        ForegroundColorSpan[] foregroundColorSpans = span.getSpans(0, span.length(), ForegroundColorSpan.class);
        if (foregroundColorSpans != null && foregroundColorSpans.length > 0) {
            for (ForegroundColorSpan colorSpan : foregroundColorSpans) {
                span.removeSpan(colorSpan);
            }
        }
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        span.setSpan(foregroundColorSpan, 0, span.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setText(span);
        if (changeListener != null) {
            changeListener.onContentChanged(span);
        }
    }

    @Override
    public void setBgColorForSelectedText(int color) {
        Spannable span = content;
        // Same replace-all pattern as the text color, applied to background color spans.
        BackgroundColorSpan[] backgroundColorSpans = span.getSpans(0, span.length(), BackgroundColorSpan.class);
        if (backgroundColorSpans != null && backgroundColorSpans.length > 0) {
            for (BackgroundColorSpan colorSpan : backgroundColorSpans) {
                span.removeSpan(colorSpan);
            }
        }
        BackgroundColorSpan bgColorSpan = new BackgroundColorSpan(color);
        span.setSpan(bgColorSpan, 0, span.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setText(span);
        if (changeListener != null) {
            changeListener.onContentChanged(span);
        }
    }

    @Override
    public void setBoldForSelectedText(boolean enabled) {
        Spannable span = content;
        // Only StyleSpans whose style is exactly BOLD are removed, so ITALIC spans stay in place;
        // a BOLD_ITALIC span matches neither this setter nor the italic setter.
        StyleSpan[] spans = span.getSpans(0, span.length(), StyleSpan.class);
        if (spans != null && spans.length > 0) {
            for (StyleSpan s : spans) {
                if (s.getStyle() == Typeface.BOLD) {
                    span.removeSpan(s);
                }
            }
        }
        // When disabled, the text is redisplayed with the bold spans removed and none added.
        if (enabled) {
            StyleSpan span1 = new StyleSpan(Typeface.BOLD);
            span.setSpan(span1, 0, span.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        setText(span);
        if (changeListener != null) {
            changeListener.onContentChanged(span);
        }
    }

    @Override
    public void setItalicForSelectedText(boolean enabled) {
        Spannable span = content;
        // Mirrors the bold setter, touching only spans whose style is exactly ITALIC.
        StyleSpan[] spans = span.getSpans(0, span.length(), StyleSpan.class);
        if (spans != null && spans.length > 0) {
            for (StyleSpan s : spans) {
                if (s.getStyle() == Typeface.ITALIC) {
                    span.removeSpan(s);
                }
            }
        }
        if (enabled) {
            StyleSpan span1 = new StyleSpan(Typeface.ITALIC);
            span.setSpan(span1, 0, span.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        setText(span);
        if (changeListener != null) {
            changeListener.onContentChanged(span);
        }
    }

    @Override
    public void setUnderlineForSelectedText(boolean enabled) {
        Spannable span = content;
        // All underline spans are removed before the enabled check, so calling with false clears
        // every underline.
        UnderlineSpan[] spans = span.getSpans(0, span.length(), UnderlineSpan.class);
        if (spans != null && spans.length > 0) {
            for (UnderlineSpan us : spans) {
                span.removeSpan(us);
            }
        }
        if (enabled) {
            UnderlineSpan underlineSpan = new UnderlineSpan();
            span.setSpan(underlineSpan, 0, span.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        setText(span);
        if (changeListener != null) {
            changeListener.onContentChanged(span);
        }
    }

    @Override
    public void setHorizontalAlignment(String alignment) {
        // The alignment string is kept in horizontalAlignment. "right" maps to ALIGN_OPPOSITE, "left" to
        // ALIGN_NORMAL, anything else to center. A null string throws NullPointerException in the
        // switch.
        this.horizontalAlignment = alignment;
        Layout.Alignment align = Layout.Alignment.ALIGN_CENTER;
        switch (alignment) {
            case "right":
                align = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            case "left":
                align = Layout.Alignment.ALIGN_NORMAL;
                break;
            case "center":
            default:
                break;
        }
        Spannable span = this.content;
        AlignmentSpan.Standard[] aligmentSpans = span.getSpans(0, span.length(), AlignmentSpan.Standard.class);
        if (aligmentSpans != null && aligmentSpans.length > 0) {
            for (AlignmentSpan.Standard as : aligmentSpans) {
                span.removeSpan(as);
            }
        }
        AlignmentSpan.Standard standard = new AlignmentSpan.Standard(align);
        // Unlike the style spans, the alignment span is INCLUSIVE_INCLUSIVE, so it also covers
        // text inserted at position 0.
        span.setSpan(standard, 0, span.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        setText(span);
        if (changeListener != null) {
            changeListener.onContentChanged(span);
        }
    }

    @Override
    public void setVerticalAlignment(String alignment) {
        // Only the string is stored and the listener told; neither the text nor the controller
        // changes here.
        this.verticalAlignment = alignment;
        if (changeListener != null) {
            changeListener.onVerticalAlignmentChanged(alignment);
        }
    }

    @Override
    public void selectAll() {
    }
}
