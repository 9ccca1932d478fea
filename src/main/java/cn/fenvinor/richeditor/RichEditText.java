/*
 * An EditText that, on each selection change after the flag-guarded skip, works out whether the
 * selection is fully bold, italic or underlined and reports that through OnFocusMovedLinstener.
 * The three flags are shared state written by getTextBold, getTextItalic and getTextUnderline and
 * read right after in onSelectionChanged. When the text is empty it resets default color and size
 * spans at position 0 so new typing inherits them. When a collapsed cursor sits at 0 in non-empty
 * text, it reports the size and colors found there through OnReSelectedListener. The two-argument
 * constructor also suppresses the selection action mode.
 */
package cn.fenvinor.richeditor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class RichEditText extends EditText {
    private Context mContext;

    /**
     * Both listeners are optional; onSelectionChanged checks each for null before calling it.
     */
    private OnFocusMovedLinstener mOnFocusMovedLinstener;
    private OnReSelectedListener mOnReSelectedListener;

    /**
     * While true, onSelectionChanged only clears it and skips all style work and callbacks for
     * that one call.
     */
    private boolean mIsFirstLoad = true;

    /**
     * Results of the latest style scan; each getter resets its flag to false first, so the values
     * are only meaningful right after onSelectionChanged runs the three getters.
     */
    private boolean mIsTextBold = false;
    private boolean mIsTextItalic = false;
    private boolean mIsTextUnderline = false;

    public RichEditText(Context context) {
        super(context);
        mContext = context;
    }

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // onCreateActionMode returning false keeps the selection action mode from starting, so no
        // cut, copy or paste bar appears; only this constructor installs the callback.
        this.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem menu) {
                return false;
            }
        });
    }

    public void setOnFocusMovedLinstener(OnFocusMovedLinstener onFocusMovedLinstener) {
        this.mOnFocusMovedLinstener = onFocusMovedLinstener;
    }

    public void setOnReSelectedListener(OnReSelectedListener onReSelectedListener) {
        this.mOnReSelectedListener = onReSelectedListener;
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        if (mIsFirstLoad) {
            mIsFirstLoad = false;
        } else {
            Spannable spn = this.getText();

            // The three getters must run before focusMoved, since that call reads the flags they
            // set.
            getTextBold(spn, selStart, selEnd);
            getTextItalic(spn, selStart, selEnd);
            getTextUnderline(spn, selStart, selEnd);
            //触发焦点移动事件
            //Trigger focus movement events
            if (mOnFocusMovedLinstener != null) {
                mOnFocusMovedLinstener.focusMoved(mIsTextBold,
                        mIsTextItalic, mIsTextUnderline);
            }

            // Empty text: any color or size span at 0 is replaced by red and 24 dip, set
            // inclusive-inclusive so the zero-length span grows over whatever is typed next.
            if (spn.length() == 0) {
                ForegroundColorSpan[] colorSpans = spn.getSpans(0, 0, ForegroundColorSpan.class);
                for (ForegroundColorSpan colorSpan : colorSpans) {
                    spn.removeSpan(colorSpan);
                }
                spn.setSpan(new ForegroundColorSpan(Color.RED), 0, 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                AbsoluteSizeSpan[] sizeSpans = spn.getSpans(0, 0, AbsoluteSizeSpan.class);
                for (AbsoluteSizeSpan sizeSpan : sizeSpans) {
                    spn.removeSpan(sizeSpan);
                }
                spn.setSpan(new AbsoluteSizeSpan(24, true), 0, 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                // Only a collapsed cursor at position 0 reports the style there; the first span of
                // each type found at 0 supplies the value, otherwise 24, red and transparent are
                // used.
                if (selStart == selEnd && selStart == 0) {
                    int textSize = 24;
                    AbsoluteSizeSpan[] sizeSpans = spn.getSpans(0, 0, AbsoluteSizeSpan.class);
                    if (sizeSpans.length > 0) {
                        textSize = sizeSpans[0].getSize();
                    }

                    int foregroundColor = Color.RED;
                    ForegroundColorSpan[] colorSpans = spn.getSpans(0, 0, ForegroundColorSpan.class);
                    if (colorSpans.length > 0) {
                        foregroundColor = colorSpans[0].getForegroundColor();
                    }

                    int backgroundColor = Color.TRANSPARENT;
                    BackgroundColorSpan[] bgcolorSpans = spn.getSpans(0, 0, BackgroundColorSpan.class);
                    if (bgcolorSpans.length > 0) {
                        backgroundColor = bgcolorSpans[0].getBackgroundColor();
                    }

                    //触发重新设置事件
                    //Trigger reset event
                    if (mOnReSelectedListener != null) {
                        mOnReSelectedListener.reSelected(textSize, foregroundColor
                                , backgroundColor);
                    }

                }
            }
        }
    }

    //重新设置代理
    //Re-set the proxy
    public interface OnReSelectedListener {
        void reSelected(int textSize, int textColor, int backColor);
    }

    //获取焦点代理
    //Get the focus proxy
    public interface OnFocusMovedLinstener {
        void focusMoved(boolean isBold, boolean isItalic, boolean isUnderLine);
    }

    /**
     * Does not call super, so TextView's own context menu entries are not added.
     */
    @Override
    protected void onCreateContextMenu(ContextMenu menu) {

    }

    /**
     * 判断文本是否加粗
     * Determine if text is bolded
     */
    private void getTextBold(Spannable spn, int selStart, int selEnd) {
        // getSpans returns style spans that overlap the selection. A span counts if it starts
        // before selEnd, ends at or after selStart, and is bold or bold-italic. If it covers the
        // whole selection, the flag is set true; otherwise isTheSameBoldEffect decides whether
        // bold spans together cover it. Each counted span overwrites the flag, so the last one in
        // getSpans order decides. Example: with the cursor at 5 and bold over 2..5, 2 < 5 and 5 >=
        // 5 hold, and 2 <= 5 <= 5, so a caret just after bold text reads as bold.
        StyleSpan[] styleSpans = spn.getSpans(selStart, selEnd, StyleSpan.class);
        mIsTextBold = false;
        for (StyleSpan styleSpan : styleSpans) {
            if (spn.getSpanStart(styleSpan) < selEnd
                    && spn.getSpanEnd(styleSpan) >= selStart
                    && (styleSpan.getStyle() == Typeface.BOLD || styleSpan.getStyle() == Typeface.BOLD_ITALIC)) {
                if (spn.getSpanStart(styleSpan) <= selStart
                        && spn.getSpanEnd(styleSpan) >= selEnd) {
                    mIsTextBold = true;
                } else {
                    mIsTextBold = isTheSameBoldEffect(spn, selStart, selEnd);
                }
            }
        }
    }

    /**
     * Returns false unless at least two style spans overlap the selection; then it is true only
     * when bold and bold-italic ranges together leave no index from selStart to selEnd-1
     * uncovered.
     */
    private boolean isTheSameBoldEffect(Spannable spn, int selStart, int selEnd) {
        boolean isSame = false;

        List<Integer> start = new ArrayList<Integer>();
        List<Integer> end = new ArrayList<Integer>();

        StyleSpan[] styleSpans = spn.getSpans(selStart, selEnd, StyleSpan.class);
        if (styleSpans != null && styleSpans.length > 1) {
            // Bits start set on indices 0 to length-1, and each bold range clears its bits. Any
            // bit still set inside the selection is a gap. Example: length 10, bold [0,4) and
            // [4,8), selection 2..6: bits 0..9 are set, 0..7 are cleared, bits 2..5 are empty, so
            // the result is true.
            BitSet boldBits = new BitSet(spn.length());
            boldBits.set(0, spn.length(), true);
            for (StyleSpan styleSpan : styleSpans) {
                if (styleSpan.getStyle() == Typeface.BOLD || styleSpan.getStyle() == Typeface.BOLD_ITALIC) {
                    boldBits.set(spn.getSpanStart(styleSpan), spn.getSpanEnd(styleSpan), false);
                    start.add(spn.getSpanStart(styleSpan));
                    end.add(spn.getSpanEnd(styleSpan));
                }
            }

            // For a collapsed cursor the range is empty, so the result is true whenever the
            // two-span condition above holds.
            isSame = boldBits.get(selStart, selEnd).isEmpty();
        }
        return isSame;
    }

    /**
     * 判断文本是否斜体
     * Determine if the text is italic
     */
    private void getTextItalic(Spannable spn, int selStart, int selEnd) {
        // Same overlap and coverage test as getTextBold, with ITALIC or BOLD_ITALIC counting,
        // feeding mIsTextItalic.
        StyleSpan[] styleSpans = spn.getSpans(selStart, selEnd, StyleSpan.class);
        mIsTextItalic = false;

        for (StyleSpan styleSpan : styleSpans) {
            if (spn.getSpanStart(styleSpan) < selEnd && spn.getSpanEnd(styleSpan) >= selStart && (styleSpan.getStyle() == Typeface.ITALIC || styleSpan.getStyle() == Typeface.BOLD_ITALIC)) {
                if (spn.getSpanStart(styleSpan) <= selStart && spn.getSpanEnd(styleSpan) >= selEnd) {
                    mIsTextItalic = true;
                } else {
                    mIsTextItalic = isTheSameItalicEffect(spn, selStart, selEnd);
                }
            }
        }
    }

    private boolean isTheSameItalicEffect(Spannable spn, int selStart, int selEnd) {
        boolean isSame = false;

        List<Integer> start = new ArrayList<Integer>();
        List<Integer> end = new ArrayList<Integer>();

        StyleSpan[] styleSpans = spn.getSpans(selStart, selEnd, StyleSpan.class);
        if (styleSpans != null && styleSpans.length > 1) {
            // Mirrors the bold check: at least two style spans must overlap the selection, and
            // italic or bold-italic ranges must together clear every index of the selection for a
            // true result.
            BitSet italicBits = new BitSet(spn.length());
            italicBits.set(0, spn.length(), true);
            for (StyleSpan styleSpan : styleSpans) {
                if (styleSpan.getStyle() == Typeface.ITALIC || styleSpan.getStyle() == Typeface.BOLD_ITALIC) {
                    italicBits.set(spn.getSpanStart(styleSpan), spn.getSpanEnd(styleSpan),
                            false);
                    start.add(spn.getSpanStart(styleSpan));
                    end.add(spn.getSpanEnd(styleSpan));
                }
            }

            isSame = italicBits.get(selStart, selEnd).isEmpty();
        }
        return isSame;
    }

    /**
     * 判断文本是否加下划线
     */
    private void getTextUnderline(Spannable spn, int selStart, int selEnd) {
        // Same overlap and full-coverage test as the bold check, applied to underline spans that
        // also pass the getSpanTypeId condition.
        UnderlineSpan[] undeLineSpans = spn.getSpans(selStart, selEnd, UnderlineSpan.class);
        mIsTextUnderline = false;

        for (UnderlineSpan underLinespan : undeLineSpans) {
            if (spn.getSpanStart(underLinespan) < selEnd && spn.getSpanEnd(underLinespan) >= selStart && underLinespan.getSpanTypeId() > 0) {
                if (spn.getSpanStart(underLinespan) <= selStart && spn.getSpanEnd(underLinespan) >= selEnd) {
                    mIsTextUnderline = true;
                } else {
                    mIsTextUnderline = isTheSameUnderlineEffect(spn, selStart, selEnd);
                }
            }
        }
    }

    private boolean isTheSameUnderlineEffect(Spannable spn, int selStart, int selEnd) {
        boolean isSame = false;
        List<Integer> start = new ArrayList<Integer>();
        List<Integer> end = new ArrayList<Integer>();

        UnderlineSpan[] underlineSpans = spn.getSpans(selStart, selEnd, UnderlineSpan.class);
        if (underlineSpans != null && underlineSpans.length > 1) {
            // Needs at least two underline spans in range; the result is true when the counted
            // spans together cover the whole selection, using the same set-then-clear bit scheme
            // as the bold check.
            BitSet underlineBits = new BitSet(spn.length());
            underlineBits.set(0, spn.length(), true);
            for (UnderlineSpan underLinespan : underlineSpans) {
                if (underLinespan.getSpanTypeId() > 0) {
                    underlineBits.set(spn.getSpanStart(underLinespan), spn.getSpanEnd(underLinespan), false);
                    start.add(spn.getSpanStart(underLinespan));
                    end.add(spn.getSpanEnd(underLinespan));
                }
            }
            isSame = underlineBits.get(selStart, selEnd).isEmpty();
        }
        return isSame;
    }
}
