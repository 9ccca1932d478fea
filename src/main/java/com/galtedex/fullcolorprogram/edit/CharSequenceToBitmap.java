/*
 * Renders styled text into ARGB_8888 bitmaps of a fixed area size in one of three ways: pages of
 * whole lines, horizontal strips of one long line or block, or vertical slices of a tall layout.
 * Each rendering entry point first rejects empty input or a zero-sized area and applies the
 * typeface to the shared TextPaint. When a size is fitted to a line count, it also strips absolute
 * size spans so that size applies. The text then goes to a private routine built on DynamicLayout,
 * which draws onto one oversized bitmap filled with the background colour, shifts the text for the
 * vertical alignment and crops area-sized pieces out of it. The paint and the fitted font size are
 * instance state, so a call can inherit the typeface, size and cached font size left by earlier
 * calls.
 */
package com.galtedex.fullcolorprogram.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.URLSpan;

import com.galtedex.fullcolorprogram.effect.TextEffectType;

import java.util.ArrayList;
import java.util.List;

/**
 * 将文字【主要为CharSequence接口实现子类】转为Bitmap
 */
public class CharSequenceToBitmap {
    /**
     * 文字画笔
     */
    private TextPaint mPaint = new TextPaint();
    /**
     * 背景颜色
     */
    private int mBackgroundColor = Color.BLACK;

    /**
     * Font size fitted by getFontSizeByLineCount and cached across calls; 0 means not yet
     * computed, so the auto-size paths recompute it only when it is 0 or below or when a forced
     * update is requested. drawSingleLineBitmaps and drawMultiLineBitmaps overwrite it whenever
     * their line count is positive.
     */
    private int mFontSize = 0;
    /**
     * 计算出Bitmap的个数
     * @param charSequence 传入对象
     * @param typeface 字体
     * @param width 区域宽度
     * @param height 区域高度
     * @param verticalAlign 垂直对齐方式
     * @param autoLine 是否根据行数自动计算字号
     * @param areaLineCount 区域行数
     * @param mForceUpdate 是否强制重新计算字号
     * @return 生成Bitmap个数
     */
    public int computeMuitiImageCount(CharSequence charSequence,
                                      Typeface typeface,
                                      int width,
                                      int height,
                                      int verticalAlign,
                                      boolean autoLine,
                                      int areaLineCount, boolean mForceUpdate) {
        // Null text, an empty String or a zero-sized area counts as 0 pages, before the paint is
        // touched.
        if (charSequence == null || "".equals(charSequence) || width == 0 || height == 0) {
            return 0;
        }
        if (mPaint == null) {
            mPaint = new TextPaint();
        }
        // A null typeface leaves whatever typeface the shared paint already carries from an
        // earlier call.
        if (typeface != null) {
            mPaint.setTypeface(typeface);
        }
        
        // With autoLine the text is sized to fit areaLineCount lines in the area height; the
        // cached size is reused unless forced, and size spans are removed so the paint's size
        // governs every character.
        if (autoLine) {
            if (mForceUpdate || mFontSize <= 0) {
            	mFontSize = getFontSizeByLineCount(areaLineCount, height, typeface);
            }
            mPaint.setTextSize(mFontSize);
            charSequence = reLoadCharSequence(charSequence);
        }
        // The count is the size of the page list splitCharSequence produces, the same list
        // drawBitmapByIndex indexes into when it is given the same arguments.
        List<CharSequence> charSequencePages = splitCharSequence(charSequence, width, height);
        return charSequencePages.size();
    }

    /**
     * 根据行数重新计算字号大小
     * @param lineCount 行数
     * @param areaHeight 区域高度
     * @param typeface 字体
     * @return 字号尺寸
     */
    private int getFontSizeByLineCount(int lineCount, int areaHeight, Typeface typeface) {
        // Binary search over sizes 0 to 2000 for the size whose glyph height (descent minus
        // ascent) sits at the boundary of the share of areaHeight each line gets after the leading
        // between lines is subtracted. For areaHeight 64, lineCount 2 and zero leading, each line
        // gets 32 px, and the search stops at the size still below 32 whose next size is above it.
        int low = 0;
        int high = 2000;
        // Returned unchanged when the loop ends without reaching one of the breaks below.
        int fontSize = 1;
        Paint paint = new Paint();
        if (typeface != null) {
        	paint.setTypeface(typeface);
        }
        while (low <= high) {
            // Addition binds tighter than the shift, so this is (low + high) / 2.
            int mid = low + high >> 1;
            paint.setTextSize(mid);
            FontMetrics fontMetrics = paint.getFontMetrics();
            double setHeight = fontMetrics.descent - fontMetrics.ascent;
            // lineCount * 1.0 makes the division floating point; the leading is subtracted once
            // for each gap between lines.
            double singleLineHeight = (areaHeight - fontMetrics.leading * (lineCount - 1)) / (lineCount * 1.0);
            // When mid fits, mid + 1 is measured as well, so the search can stop as soon as the
            // fit boundary lies between the two sizes.
            if (setHeight < singleLineHeight) {
                paint.setTextSize(mid + 1);
                fontMetrics = paint.getFontMetrics();
                setHeight = fontMetrics.descent - fontMetrics.ascent;
                singleLineHeight = (areaHeight - fontMetrics.leading * (lineCount - 1)) / (lineCount * 1.0);
                if (setHeight > singleLineHeight) {
                    // mid + 1 no longer fits, so the search ends here and returns mid, the last
                    // size that fit.
                    fontSize = mid;
                    break;
                } else if (setHeight == singleLineHeight) {
                    // An exact fit at mid + 1 returns mid + 1.
                    fontSize = mid + 1;
                    break;
                } else {
                    low = mid + 1;
                }
            } else if (setHeight > singleLineHeight) {
                // mid is too tall, so the search continues in the lower half.
                high = mid - 1;
            } else {
                // An exact fit at mid ends the search with mid.
                fontSize = mid;
                break;
            }
        }
        return fontSize;
    }

    /**
     * 通过字号返回计算高度
     * @param fontSize 字号大小
     * @param typeface 指定的字体
     * @return 高度
     */
    private double getHeightByFontSize(int fontSize, Typeface typeface) {
    	// Unlike the fitting search, this height includes the leading, giving the full distance
    	// from one line to the next at fontSize.
    	Paint paint = new Paint();
        if (typeface != null) {
        	paint.setTypeface(typeface);
        }
        paint.setTextSize(fontSize);
        FontMetrics fontMetrics = paint.getFontMetrics();
        double singleLineHeight = fontMetrics.descent - fontMetrics.ascent + fontMetrics.leading;
        return singleLineHeight;
    }

    /**
     * 重新设置文字属性（移除字号属性）
     * @param charSequence 字符串
     * @return 返回新的字符串
     */
    private CharSequence reLoadCharSequence(CharSequence charSequence) {
        // Absolute size spans would override the paint's fitted size, so every one is removed from
        // a Spannable built over the text, and that Spannable is used in place of the input.
        Spannable spannableString = new SpannableString(charSequence);
        AbsoluteSizeSpan[] absoluteSizeSpans = spannableString.getSpans(0, spannableString.length(), AbsoluteSizeSpan.class);
        for (AbsoluteSizeSpan absoluteSizeSpan : absoluteSizeSpans) {
            spannableString.removeSpan(absoluteSizeSpan);
        }
        return spannableString;
    }

    /**
     * 移除URL属性
     */
    private CharSequence removeURLSpans(CharSequence charSequence) {
        Spannable spannableString = new SpannableString(charSequence);
        // URLSpan draws its text in the link style, so removing these leaves only the other styles
        // in the rendered image.
        URLSpan[] urlSpans = spannableString.getSpans(0, spannableString.length(), URLSpan.class);
        for (URLSpan urlSpan : urlSpans) {
            spannableString.removeSpan(urlSpan);
        }
        return spannableString;
    }

    /**
     * 根据字符串生成Bitmap
     * @param charSequence 字符串
     * @param width 区域尺寸
     * @param height 区域尺寸
     * @param isSingleLine 是否是单行文本
     * @param verticalAlign 垂直对齐方式
     * @return Bitmap
     */
    public Bitmap getBitmap(CharSequence charSequence, Typeface typeface, int width, int height, boolean isSingleLine, int verticalAlign, boolean autoLine, int areaLineCount, boolean mForceUpdate) {
        // Null text, an empty String or a zero-sized area yields null instead of a bitmap.
        if (charSequence == null || "".equals(charSequence)) return null;
        if (width == 0 || height == 0) return null;
        if (mPaint == null) {
            mPaint = new TextPaint();
        }
        if (typeface != null) {
            mPaint.setTypeface(typeface);
        }
        // URL spans are removed before sizing, so they never reach the layout.
        charSequence = removeURLSpans(charSequence);
        if (autoLine) {
            if (mForceUpdate || mFontSize <= 0) {
            	mFontSize = getFontSizeByLineCount(areaLineCount, height, typeface);
            }
            mPaint.setTextSize(mFontSize);
            charSequence = reLoadCharSequence(charSequence);
        }
        Bitmap newBitmap = null;
        // Both branches pass isOnePic true, so only the first strip or page is built and returned.
        if (isSingleLine) {
            List<Bitmap> singlelineBitmaps = getSinglelineBitmaps(charSequence, width, height, verticalAlign, true);
            if (singlelineBitmaps != null && singlelineBitmaps.size() > 0) {
                newBitmap = singlelineBitmaps.get(0);
            }
        } else {
            List<Bitmap> multilineBitmaps = getMultilineBitmaps(charSequence, width, height, verticalAlign, true);
            if (multilineBitmaps != null && multilineBitmaps.size() > 0) {
                newBitmap = multilineBitmaps.get(0);
            }
        }
        return newBitmap;
    }

    /**
     * 将指定页的文字绘制到传入的Bitmap上
     * @param bitmapIndex 页索引
     * @param charSequence 字符串
     * @param width 区域尺寸
     * @param height 区域尺寸
     * @param verticalAlign 垂直对齐方式
     * @param newBitmap 绘制目标
     */
    public void drawBitmapByIndex(int bitmapIndex, CharSequence charSequence, Typeface typeface, int width, int height, int verticalAlign, boolean autoLine, int areaLineCount, boolean mForceUpdate, Bitmap newBitmap) {
        // contentEquals compares characters, so empty text of any CharSequence type returns early
        // without drawing.
        if (charSequence == null || "".contentEquals(charSequence)) return;
        if (width == 0 || height == 0) return;
        if (mPaint == null) {
            mPaint = new TextPaint();
        }
        if (typeface != null) {
            mPaint.setTypeface(typeface);
        }
        // These arguments must match those given to computeMuitiImageCount, or the page list, and
        // therefore bitmapIndex, will not line up.
        if (autoLine) {
            if (mForceUpdate || mFontSize <= 0) {
            	mFontSize = getFontSizeByLineCount(areaLineCount, height, typeface);
            }
            mPaint.setTextSize(mFontSize);
            charSequence = reLoadCharSequence(charSequence);
        }
        List<CharSequence> charSequencePages = splitCharSequence(charSequence, width, height);
        // bitmapIndex must be below the page count; get throws IndexOutOfBoundsException
        // otherwise.
        charSequence = charSequencePages.get(bitmapIndex);
        int charSequenceLength = charSequence.length();
        // A page ends at a line end, which includes that line's newline; dropping one trailing
        // newline keeps the layout from adding an empty last line that would change the height
        // used for alignment.
        if (charSequenceLength > 1 && charSequence.charAt(charSequenceLength - 1) == '\n') {
            charSequence = charSequence.subSequence(0, charSequenceLength - 1);
        }
        // Laid out at the area width with ALIGN_NORMAL, a spacing multiplier of 1, 1 px of extra
        // spacing and no font padding, like every layout in this class.
        DynamicLayout dynamicLayout = new DynamicLayout(charSequence, mPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
        int imgWidth = width;
        // The taller of the layout and the area decides which alignment branch below runs.
        int imgHeight = dynamicLayout.getHeight() > height ? dynamicLayout.getHeight() : height;
        Canvas canvas = new Canvas(newBitmap);
        // The canvas is scaled so the area maps onto the target bitmap at any pixel size; a 128x32
        // bitmap for a 64x16 area gives a scale of 2 both ways. The vertical scale uses height,
        // not imgHeight, so only an area-tall window fills the bitmap.
        float scaleWidth = (float) newBitmap.getWidth() / imgWidth;
        float scaleHeight = (float) newBitmap.getHeight() / height;
        canvas.scale(scaleWidth, scaleHeight, 0, 0);
        // Fills the whole bitmap, so none of its earlier content shows through.
        canvas.drawColor(mBackgroundColor);
        int y = 0;
        // verticalAlign 1 centres and 2 aligns to the bottom; any other value keeps the top. When the
        // layout fits, the text moves down; when it is taller, it moves up so that the chosen
        // height-tall window shows.
        if (imgHeight <= height) {
            // For a 40 px layout in a 64 px area, centring moves it down 12 and bottom alignment
            // moves it down 24.
            if (verticalAlign == 1) {
                y = (imgHeight - dynamicLayout.getHeight()) / 2;
            } else if (verticalAlign == 2) {
                y = imgHeight - dynamicLayout.getHeight();
            }
            canvas.translate(0, y);
        } else {
            // For a 100 px layout in a 64 px area, centring shifts it up 18 and bottom alignment
            // shifts it up 36, showing the middle or last 64 px.
            if (verticalAlign == 1) {
                y = (imgHeight - height) / 2;
            } else if (verticalAlign == 2) {
                y = imgHeight - height;
            }
            canvas.translate(0, -y);
        }
        dynamicLayout.draw(canvas);
    }

    /**
     * 根据字符串生成Bitmap集合
     * @param charSequence 字符串
     * @param width 区域尺寸
     * @param height 区域尺寸
     * @param isSingleLine 是否是单行文本
     * @param verticalAlign 垂直对齐方式
     * @return Bitmap集合
     */
    public List<Bitmap> getBitmaps(CharSequence charSequence, Typeface typeface, int width, int height, boolean isSingleLine, int verticalAlign, boolean autoLine, int areaLineCount, boolean mForceUpdate) {
        // Null text, an empty String or a zero-sized area returns null rather than an empty list.
        if (charSequence == null || "".equals(charSequence)) return null;
        if (width == 0 || height == 0) return null;
        if (mPaint == null) {
            mPaint = new TextPaint();
        }
        if (typeface != null) {
            mPaint.setTypeface(typeface);
        }
        List<Bitmap> newBitmaps = null;
        if (autoLine) {
            if (mForceUpdate || mFontSize <= 0) {
            	mFontSize = getFontSizeByLineCount(areaLineCount, height, typeface);
            }
            mPaint.setTextSize(mFontSize);
            charSequence = reLoadCharSequence(charSequence);
        }
        // isOnePic is false here, so every strip or page is returned; URL spans are left in place
        // on this path, unlike getBitmap.
        if (isSingleLine) {
            newBitmaps = getSinglelineBitmaps(charSequence, width, height, verticalAlign, false);
        } else {
            newBitmaps = getMultilineBitmaps(charSequence, width, height, verticalAlign, false);
        }
        return newBitmaps;
    }

    /**
     * Returns the first picture of the chosen layout: vertical slices or horizontal strips when
     * isStateText is set, text pages otherwise.
     */
    public Bitmap getSingleColorBitmap(CharSequence charSequence, Typeface typeface, int width, int height, boolean isStateText, boolean isVertical,
                          int verticalAlign, boolean autoLine, int v_line_count, boolean mForceUpdate) {
        if (charSequence == null || "".equals(charSequence)) return null;
        if (width == 0 || height == 0) return null;
        if (mPaint == null) {
            mPaint = new TextPaint();
        }
        if (typeface != null) {
            mPaint.setTypeface(typeface);
        }
        charSequence = removeURLSpans(charSequence);
        Bitmap newBitmap = null;
        // Stays 0 without autoLine, which makes the horizontal continuous path widen the layout
        // until it fits the area height rather than until it reaches a line count.
        int lineCount = 0;
        if (autoLine) {
            if (mForceUpdate || mFontSize <= 0) {
            	mFontSize = getFontSizeByLineCount(v_line_count, height, typeface);
            }
            mPaint.setTextSize(mFontSize);
            charSequence = reLoadCharSequence(charSequence);
            lineCount = v_line_count;
            
        }
        // State text is drawn as one continuous block cut into pieces; other text is paginated by
        // whole lines.
        if (isStateText) {
            List<Bitmap> singlelineBitmaps = null;
            if (isVertical) {
                singlelineBitmaps = getContinuousVerticalBitmaps(charSequence, width, height, verticalAlign, true);
            } else {
                singlelineBitmaps = getContinuousBitmaps(charSequence, width, height, verticalAlign, lineCount, true);
            }
            if (singlelineBitmaps != null && singlelineBitmaps.size() > 0) {
                newBitmap = singlelineBitmaps.get(0);
            }
        } else {
            List<Bitmap> multilineBitmaps = getMultilineBitmaps(charSequence, width, height, verticalAlign, true);
            if (multilineBitmaps != null && multilineBitmaps.size() > 0) {
                newBitmap = multilineBitmaps.get(0);
            }
        }
        return newBitmap;
    }

    /**
     * Makes the same choice of layout as getSingleColorBitmap but returns every piece, and URL
     * spans are left in place.
     */
    public List<Bitmap> getSingleColorBitmaps(CharSequence charSequence, Typeface typeface, int width, int height, boolean isStateText, boolean isVertical,
                                              int verticalAlign, boolean autoLine, int v_line_count, boolean mForceUpdate) {
        if (charSequence == null || "".equals(charSequence)) return null;
        if (width == 0 || height == 0) return null;
        if (mPaint == null) {
            mPaint = new TextPaint();
        }
        if (typeface != null) {
            mPaint.setTypeface(typeface);
        }
        List<Bitmap> newBitmaps = null;
        int lineCount = 0;
        if (autoLine) {
            if (mForceUpdate || mFontSize <= 0) {
            	mFontSize = getFontSizeByLineCount(v_line_count, height, typeface);
            }
            mPaint.setTextSize(mFontSize);
            charSequence = reLoadCharSequence(charSequence);
            lineCount = v_line_count;
            
        }
        if (isStateText) {
            if (isVertical) {
                newBitmaps = getContinuousVerticalBitmaps(charSequence, width, height, verticalAlign, false);
            } else {
                newBitmaps = getContinuousBitmaps(charSequence, width, height, verticalAlign, lineCount, false);
            }
        } else {
            newBitmaps = getMultilineBitmaps(charSequence, width, height, verticalAlign, false);
        }
        return newBitmaps;
    }

    /**
     * 根据多行文字生成Bitmaps
     * @param charSequence 字符串
     * @param width 区域宽度
     * @param height 区域高度
     * @param verticalAlign 垂直对齐方式（1居中，2底部）
     * @param isOnePic 是否生成Bitmaps还是仅仅生成一张Bitmap
     */
    private List<Bitmap> getMultilineBitmaps(CharSequence charSequence, int width, int height, int verticalAlign, Boolean isOnePic) {
        // Each page is drawn on its own canvas at least the area high and then cropped to exactly
        // width by height, so all returned bitmaps share the area's size.
        List<Bitmap> newBitmaps = new ArrayList<Bitmap>();
        Bitmap newBitmap = null;
        List<CharSequence> charSequencePages = splitCharSequence(charSequence, width, height);
        int imgWidth = width;
        for (CharSequence chars : charSequencePages) {
            int charSequenceLength = chars.length();
            if (charSequenceLength > 1 && chars.charAt(charSequenceLength - 1) == '\n') {
                chars = chars.subSequence(0, charSequenceLength - 1);
            }
            DynamicLayout dynamicLayout = new DynamicLayout(chars, mPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
            int y = 0;
            // Pages from splitCharSequence usually fit, but a single line taller than the area
            // makes the layout taller, and the canvas grows to hold it.
            int imgHeight = dynamicLayout.getHeight() > height ? dynamicLayout.getHeight() : height;
            newBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(mBackgroundColor);
            // Short text is moved within the canvas; tall text is drawn at the top and the crop
            // window y moves instead: for a 100 px page in a 64 px area, centring crops from 18
            // and bottom alignment from 36.
            if (imgHeight <= height) {
                int dy = 0;
                if (verticalAlign == 1) {
                    dy = (imgHeight - dynamicLayout.getHeight()) / 2;
                } else if (verticalAlign == 2) {
                    dy = imgHeight - dynamicLayout.getHeight();
                }
                canvas.translate(0, dy);
            } else {
                if (verticalAlign == 1) {
                    y = (imgHeight - height) / 2;
                } else if (verticalAlign == 2) {
                    y = imgHeight - height;
                }
            }
            dynamicLayout.draw(canvas);
            Bitmap subBitmap = Bitmap.createBitmap(newBitmap, 0, y, width, height);
            newBitmaps.add(subBitmap);
            if (isOnePic) {
                break;
            }
        }
        // Recycles the full-size page image left from the last pass of the loop.
        if (newBitmap != null) newBitmap.recycle();
        return newBitmaps;
    }

    /**
     * 分页显示多行文字
     * @param charSequence 文字内容
     * @param width 区域宽度
     * @param height 区域高度
     * @return 返回分页后的集合
     */
    private List<CharSequence> splitCharSequence(CharSequence charSequence, int width, int height) {
        // Splits the text into runs of whole lines whose combined height fits height, using one
        // layout of the full text at the area width, and returns each run as a subSequence of the
        // input.
        List<CharSequence> charSequencePages = new ArrayList<CharSequence>();
        DynamicLayout dynamicLayout = new DynamicLayout(charSequence, mPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
        for (int startLine = 0; startLine < dynamicLayout.getLineCount(); ) {
            int realHeight = 0;
            int startLineTop = dynamicLayout.getLineTop(startLine);
            int endLine = dynamicLayout.getLineForVertical(startLineTop + height);
            // When the line at startLineTop + height is the start line itself, one more line is
            // tried, and the check below drops it again if it overflows. Together with that check,
            // endLine never falls below startLine, so each pass advances at least one line, even
            // when one line is taller than the area.
            if (endLine == startLine) endLine++;
            // endLine can pass the last line only through the increment above, so the bottom of
            // the last real line is used in that case.
            if (endLine >= dynamicLayout.getLineCount()) {
                realHeight = dynamicLayout.getLineBottom(endLine - 1);
            } else {
                realHeight = dynamicLayout.getLineBottom(endLine);
            }
            realHeight -= startLineTop;
            // A fitting run keeps endLine; otherwise the line crossing the bottom edge moves to
            // the next page.
            if (realHeight <= height) {

            } else {
                endLine = endLine - 1;
            }
            int startOffset = dynamicLayout.getLineStart(startLine);
            int endOffset = 0;
            if (endLine >= dynamicLayout.getLineCount()) {
                endOffset = dynamicLayout.getLineEnd(endLine - 1);
            } else {
                endOffset = dynamicLayout.getLineEnd(endLine);
            }
            // Offsets end at getLineEnd, which includes a line's newline, so a page can end with
            // '\n'; the callers strip one.
            CharSequence chars = charSequence.subSequence(startOffset, endOffset);
            charSequencePages.add(chars);
            // The next page starts right after the last line included in this one.
            startLine = endLine + 1;
        }
        return charSequencePages;
    }

    /**
     * 生成单行显示的Bitmap
     * @param charSequence 文字内容
     * @param width 区域宽度
     * @param height 区域高度
     * @param verticalAlign 垂直对齐方式（1居中，2底部）
     * @param isOnePic 是否只生成1张Bitmap
     */
    private List<Bitmap> getSinglelineBitmaps(CharSequence charSequence, int width, int height, int verticalAlign, Boolean isOnePic) {
        // Lays the text out as one unbroken line whose width is a whole multiple of the area
        // width, draws it once and slices it into area-sized strips from left to right. Text
        // needing 150 px in a 64 px area gets a 192 px layout and three strips at x 0, 64 and 128;
        // with isOnePic the canvas is one area wide and only the first strip is kept.
        List<Bitmap> newBitmaps = new ArrayList<Bitmap>();
        // Each newline would force a line break and keep the width search from ever reaching a
        // single line, so all are removed first.
        charSequence = removeLineBreak(charSequence);
        DynamicLayout dynamicLayout = createSingleLineDynamicLayout(charSequence, width, false);
        int imgWidth = dynamicLayout.getWidth();
        if (isOnePic) imgWidth = width;
        // Integer division; a layout no wider than the area still yields one strip.
        int splitPageNum = (imgWidth / width) > 1 ? (imgWidth / width) : 1;
        int y = 0;
        int imgHeight = dynamicLayout.getHeight() > height ? dynamicLayout.getHeight() : height;
        Bitmap newBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(mBackgroundColor);
        // Short text is shifted on the canvas for alignment; tall text is drawn at the top and the
        // crop row y is moved instead.
        if (imgHeight <= height) {
            int dy = 0;
            if (verticalAlign == 1) {
                dy = (imgHeight - dynamicLayout.getHeight()) / 2;
            } else if (verticalAlign == 2) {
                dy = imgHeight - dynamicLayout.getHeight();
            }
            canvas.translate(0, dy);
        } else {
            if (verticalAlign == 1) {
                y = (imgHeight - height) / 2;
            } else if (verticalAlign == 2) {
                y = imgHeight - height;
            }
        }

        dynamicLayout.draw(canvas);
        for (int j = 0; j < splitPageNum; j++) {
            int x = width * j;
            Bitmap subBitmap = Bitmap.createBitmap(newBitmap, x, y, width, height);
            newBitmaps.add(subBitmap);
            if (isOnePic) {
                break;
            }
        }
        if (newBitmap != null) newBitmap.recycle();
        return newBitmaps;
    }

    /**
     * 生成单行文字Layout
     * @param charSequence 文字内容
     * @param width 区域宽度
     * @param isHeadTail 是否头尾对接【1个字符】
     * @return 返回生成的Layout
     */
    private DynamicLayout createSingleLineDynamicLayout(CharSequence charSequence, int width, boolean isHeadTail) {
        DynamicLayout dynamicLayout;
        // A lone character in head-tail mode is measured as two copies of itself, and the layout
        // gets half of the width found for the pair.
        if (isHeadTail && charSequence.length() == 1) {

            SpannableStringBuilder originStringBuilder = new SpannableStringBuilder();
            originStringBuilder.append(charSequence);
            originStringBuilder.append(charSequence);
            DynamicLayout originDynamicLayout = createSingleLineDynamicLayout(originStringBuilder, width, true);
            dynamicLayout = new DynamicLayout(charSequence, mPaint, originDynamicLayout.getWidth() / 2, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
        } else {
            //imgWidth默认宽度，自增长宽度
            int imgAutoIncrease = width, imgWidth = width, line = 0;
            // The width starts at the area width and grows by one area width per pass until the
            // text sits on a single line, so without head-tail the result is a multiple of width.
            // The text must contain no newline for the growth to stop, which the callers ensure
            // with removeLineBreak.
            dynamicLayout = new DynamicLayout(charSequence, mPaint, imgWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
            line = dynamicLayout.getLineCount();
            if (isHeadTail) {
                //去掉文本的对齐模式
                charSequence = removeAlignment(charSequence);
                while (line > 1) {
                    imgWidth += imgAutoIncrease;
                    dynamicLayout = new DynamicLayout(charSequence, mPaint, imgWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
                    line = dynamicLayout.getLineCount();
                }
                //逐步缩小宽度，直到文字刚好保持单行
                int totalwidth = dynamicLayout.getWidth();
                // Coarse narrowing removes a step of totalwidth / i1 whenever the narrower width
                // still gives one line; a failed step raises the divisor by one, until it reaches
                // 19 or the step drops to 1 px or less. Text needing 100 px in a 64 px area grows
                // to 128, then tries 64, 86 and 96, which all wrap, before 103 fits; the later
                // steps from 20 px down to 5 px all wrap, so this stage ends at 103.
                int testwidth = totalwidth / 2;
                int i1 = 2;
                int highnum = 19;
                do {
                    if (new DynamicLayout(charSequence, mPaint, totalwidth - testwidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false).getLineCount() > 1) {
                        i1++;
                        testwidth = totalwidth / i1;
                    } else {
                        totalwidth = totalwidth - testwidth;
                        testwidth = totalwidth / i1;
                    }
                } while (i1 < highnum && testwidth != 0 && testwidth != 1);

                // Fine narrowing drops the width 1 px at a time, at most width times, and stops at
                // the first width that wraps; the final layout adds that pixel back. In the
                // example, 102, 101 and 100 still fit and 99 wraps, so the layout is built 100 px
                // wide.
                if (totalwidth > 2) {
                    for (int j = 0; j < width; j++) {
                        int autoinc = 1;
                        totalwidth = totalwidth - autoinc;
                        if (new DynamicLayout(charSequence, mPaint, totalwidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false).getLineCount() > 1) {
                            break;
                        }
                    }
                } else {
                    // A narrowed width of 2 px or less is kept as is for the final layout.
                }

                //确定最终宽度
                dynamicLayout = new DynamicLayout(charSequence, mPaint, totalwidth + 1, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
            } else {
                while (line > 1) {
                    imgWidth += imgAutoIncrease;
                    dynamicLayout = new DynamicLayout(charSequence, mPaint, imgWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
                    line = dynamicLayout.getLineCount();
                }
            }
        }
        return dynamicLayout;
    }

    /**
     * 移除文字的回车符
     */
    private CharSequence removeLineBreak(CharSequence charSequence) {
        // Deletes each '\n' one at a time from a SpannableStringBuilder over the text, searching
        // the plain string again after every deletion, so spans shift with the remaining
        // characters; '\r' is not touched.
        CharSequence newCharSequence = charSequence;
        SpannableStringBuilder newCharSequenceBuilder = new SpannableStringBuilder(charSequence);
        int index = -1;
        while ((index = newCharSequenceBuilder.toString().indexOf("\n")) >= 0 && index < newCharSequenceBuilder.length()) {
            newCharSequenceBuilder.delete(index, index + 1);
        }
        newCharSequence = newCharSequenceBuilder;
        return newCharSequence;
    }

    /**
     * 移除文字的对齐属性
     * @param charSequence 文字
     */
    private CharSequence removeAlignment(CharSequence charSequence) {
        // Drops every AlignmentSpan, so each paragraph falls back to the layout's own
        // ALIGN_NORMAL.
        SpannableStringBuilder spannable = new SpannableStringBuilder(charSequence);
        AlignmentSpan[] spans = spannable.getSpans(0, spannable.length(), AlignmentSpan.class);
        for (AlignmentSpan span : spans) {
            spannable.removeSpan(span);
        }
        return spannable;
    }

    /**
     * 生成纵向文字Bitmaps
     * @param charSequence 文字内容
     * @param width 区域宽度
     * @param height 区域高度
     * @param verticalAlign 垂直对齐方式（1居中，2底部）
     * @param isOnePic 是否只生成一张Bitmap
     */
    private List<Bitmap> getContinuousVerticalBitmaps(CharSequence charSequence, int width, int height, int verticalAlign, Boolean isOnePic) {
        // Lays the text out at the area width, draws it onto a canvas whose height is rounded up
        // to a whole number of pages, and slices it from top to bottom into area-sized pages.
        List<Bitmap> newBitmaps = new ArrayList<Bitmap>();
        DynamicLayout dynamicLayout = new DynamicLayout(charSequence, mPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);

        int dynamicLayoutHeight = dynamicLayout.getHeight();
        // A layout that fits in one page but has several lines has its height multiplied by its
        // line count: two lines totalling 40 px in a 64 px area count as 80 px, giving two pages.
        // A single-line layout or a taller one keeps its own height.
        if ((dynamicLayoutHeight) <= height && dynamicLayout.getLineCount() > 1) {
            dynamicLayoutHeight = dynamicLayoutHeight * dynamicLayout.getLineCount();
        }
        int tempDynamicLayoutHeight = dynamicLayoutHeight;
        int imgWidth = width;
        int imgHeight = dynamicLayoutHeight;
        // Rounds up: 100 px in a 64 px area gives 2 pages and a 128 px canvas, so the last slice
        // stays inside the bitmap.
        int pageCont = imgHeight / height;
        if ((imgHeight % height) != 0) {
            pageCont++;
            imgHeight += height - (imgHeight % height);
        }

        Bitmap newBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        //锁定文字显示位置,y轴
        int y = 0;
        // Alignment applies only when the counted height fits in one page, and the offset is
        // computed from the layout's own height.
        if (tempDynamicLayoutHeight <= height) {
            int offset = 0;
            if (verticalAlign == 1) {
                // The offset is measured against one page. Centring 60 px in a 64 px page puts
                // the text at 2, inside the first page.
                offset = (height - dynamicLayout.getHeight()) / 2;
            } else if (verticalAlign == 2) {
                offset = height - dynamicLayout.getHeight();
            }
            canvas.translate(0, offset);
        }
        // drawColor fills the whole canvas regardless of the translation, so the background covers
        // every page.
        canvas.drawColor(mBackgroundColor);
        dynamicLayout.draw(canvas);
        for (int i = 0; i < pageCont; i++) {
            // Page i starts at height * i; with isOnePic only the top page is cut.
            y = height * i;
            Bitmap subBitmap = Bitmap.createBitmap(newBitmap, 0, y, width, height);
            newBitmaps.add(subBitmap);
            if (isOnePic) {
                break;
            }
        }
        if (newBitmap != null) newBitmap.recycle();
        return newBitmaps;
    }
    /**
     * 横向连续文字显示
     * @param verticalAlign 垂直对齐方式（1居中，2底部）
     * @param lineCont 指定行数，0表示根据区域高度自动调节
     */
    private List<Bitmap> getContinuousBitmaps(CharSequence charSequence, int width, int height, int verticalAlign, int lineCont, Boolean isOnePic) {
        // Widens the layout until it fits either a given number of lines or the area height, then
        // slices the resulting block into area-wide strips from left to right, like the
        // single-line path but with several lines.
        List<Bitmap> newBitmaps = new ArrayList<Bitmap>();

        DynamicLayout dynamicLayout = null;
        //动态计算长度
        if (lineCont == 0) {
            dynamicLayout = createCustomLineDynamicLayout(charSequence, width, height);
        } else {//指定长度
            dynamicLayout = createAutoLineDynamicLayout(charSequence, width, lineCont);
        }

        // Both layout helpers grow the width in whole multiples of width, so the strips divide it
        // exactly; isOnePic narrows the canvas to a single strip.
        int imgWidth = dynamicLayout.getWidth();
        if (isOnePic) imgWidth = width;
        
        int splitPageNum = (imgWidth/ width)  > 1?(imgWidth / width):1;
        // As elsewhere, short text is shifted on the canvas and tall text is cropped at an offset
        // y chosen by the alignment.
        int imgHeight = dynamicLayout.getHeight() > height ? dynamicLayout.getHeight() : height;

        Bitmap newBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        //锁定文字显示位置,y轴
        int y = 0;
        canvas.drawColor(mBackgroundColor);
        if (imgHeight <= height) {
            int dy = 0;
            if (verticalAlign == 1) {
                dy = (imgHeight - dynamicLayout.getHeight()) / 2;
            } else if (verticalAlign == 2) {
                dy = imgHeight - dynamicLayout.getHeight();
            }
            canvas.translate(0, dy);
        } else {
            if (verticalAlign == 1) {
                y = (imgHeight - height) / 2;
            } else if (verticalAlign == 2) {
                y = imgHeight - height;
            }
        }
        dynamicLayout.draw(canvas);

        for (int j = 0; j < splitPageNum; j++) {
            int x = width * j;
            Bitmap subBitmap = Bitmap.createBitmap(newBitmap, x, y, width, height);
            newBitmaps.add(subBitmap);
            if (isOnePic) {
                break;
            }
        }
        if (newBitmap != null) newBitmap.recycle();
        return newBitmaps;
    }

    /**
     * 生成指定行数的文字Layout
     * @param width            区域宽度
     * @param autoLineCont     能完成显示的行数（即为指定行数）
     */
    private DynamicLayout createAutoLineDynamicLayout(CharSequence charSequence, int width, int autoLineCont) {
        //imgWidth默认宽度，自增长宽度
        int imgAutoIncrease = width, imgWidth = width, lineCont = 0;
        // Widens by one area width per pass until the text wraps into at most autoLineCont lines.
        // The loop ends only if that count is reachable, so autoLineCont must be at least 1 and
        // larger than the number of newlines in the text. Text needing 300 px in a 64 px area with
        // autoLineCont 2 tries 64, 128 and 192 px, stopping at the first width that holds it in
        // two lines.
        DynamicLayout dynamicLayout = new DynamicLayout(charSequence, mPaint, imgWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
        lineCont = dynamicLayout.getLineCount();
        while (lineCont > autoLineCont) {
            imgWidth = imgWidth + imgAutoIncrease;
            dynamicLayout = new DynamicLayout(charSequence, mPaint, imgWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
            lineCont = dynamicLayout.getLineCount();
        }
        return dynamicLayout;
    }

    /**
     * 生成根据宽度和高度自动调节行数的文字Layout
     */
    private DynamicLayout createCustomLineDynamicLayout(CharSequence charSequence, int width, int height) {
        //imgWidth默认宽度，自增长宽度
        int imgAutoIncrease = width, imgWidth = width, lineCont = 0;
        // Widens by one area width per pass until the whole layout is no taller than height or has
        // become a single line; the single-line stop ends the loop even when that one line is
        // taller than the area.
        DynamicLayout dynamicLayout = new DynamicLayout(charSequence, mPaint, imgWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
        lineCont = dynamicLayout.getLineCount();
        int dynamicLayoutHeight = dynamicLayout.getHeight();
        while (dynamicLayoutHeight > height && lineCont > 1) {
            imgWidth = imgWidth + imgAutoIncrease;
            dynamicLayout = new DynamicLayout(charSequence, mPaint, imgWidth, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
            lineCont = dynamicLayout.getLineCount();
            dynamicLayoutHeight = dynamicLayout.getHeight();
        }
        return dynamicLayout;
    }

    /**
     * 设置背景颜色
     */
    public void setBackgroundColor(int backgroundColor) {
        // Applies to bitmaps drawn after this call; the field starts as black.
        mBackgroundColor = backgroundColor;
    }

    /**
     * Draws the text as one line into a single bitmap as wide as the layout and cropped to the
     * area height, returned as a one-element list; unlike getSinglelineBitmaps it is not cut into
     * strips.
     */
    public List<Bitmap> getSinglelineBitmap(CharSequence charSequence, Typeface typeface, int width, int height, int verticalAlign, boolean isAutoAdjustSize, int lineCount, boolean isForceUpdate, boolean isHeadTail, TextEffectType textTypeConfig) {
        // The list is built before the checks, but empty text or a zero area returns null, not an
        // empty list.
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        if (charSequence == null || "".equals(charSequence)) return null;
        if (width == 0 || height == 0) return null;
        if (mPaint == null) {
            mPaint = new TextPaint();
        }
        if (typeface != null) {
            mPaint.setTypeface(typeface);
        }
        charSequence = removeURLSpans(charSequence);
        Bitmap newBitmap = null;

        if (isAutoAdjustSize) {
            if (isForceUpdate || mFontSize <= 0) {
            	mFontSize = getFontSizeByLineCount(lineCount, height, typeface);
            }
            mPaint.setTextSize(mFontSize);
            charSequence = reLoadCharSequence(charSequence);
        }
        // Newlines are removed after sizing so the single-line layout can be reached.
        charSequence = removeLineBreak(charSequence);

        DynamicLayout dynamicLayout;
        int x = 0;
        // For the two head-tail translation effects when isHeadTail is false, the layout is one
        // area width wider than the tightly measured text, leaving a blank run one area wide. For
        // ALIGN_NORMAL text, x = width puts that run before the text for the right translation,
        // and x = 0 puts it after the text for the left one.
        if (textTypeConfig == TextEffectType.TRANSLATION_RIGHT_TEXT_HEDA_TAIL && !isHeadTail) {
            DynamicLayout originDynamicLayout = createSingleLineDynamicLayout(charSequence, width, true);
            dynamicLayout = new DynamicLayout(charSequence, mPaint, width + originDynamicLayout.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
            x = width;
        } else if (textTypeConfig == TextEffectType.TRANSLATION_LEFT_TEXT_HEDA_TAIL && !isHeadTail) {
            DynamicLayout originDynamicLayout = createSingleLineDynamicLayout(charSequence, width, true);
            dynamicLayout = new DynamicLayout(charSequence, mPaint, width + originDynamicLayout.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
            x = 0;
        } else {
            // Otherwise the single-line layout is built directly: at the narrowed head-tail width
            // when isHeadTail is true, and at a multiple of width when it is not.
            dynamicLayout = createSingleLineDynamicLayout(charSequence, width, isHeadTail);
        }
        int y = 0;
        int imgWidth = dynamicLayout.getWidth();
        int imgHeight = dynamicLayout.getHeight() > height ? dynamicLayout.getHeight() : height;
        newBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(mBackgroundColor);
        if (imgHeight <= height) {
            int dy = 0;
            if (verticalAlign == 1) {
                dy = (imgHeight - dynamicLayout.getHeight()) / 2;
            } else if (verticalAlign == 2) {
                dy = imgHeight - dynamicLayout.getHeight();
            }
            canvas.translate(0, dy);
        } else {
            if (verticalAlign == 1) {
                y = (imgHeight - height) / 2;
            } else if (verticalAlign == 2) {
                y = imgHeight - height;
            }
        }
        canvas.translate(x, 0);
        dynamicLayout.draw(canvas);
        // Crops to the area height at the alignment offset y, keeping the full layout width.
        if (imgHeight >= height) {
            newBitmap = Bitmap.createBitmap(newBitmap, 0, y, imgWidth, height);
        }
        bitmaps.add(newBitmap);
        return bitmaps;
    }
    /**
     * Builds the same single-line image as getSinglelineBitmap and hands it to callBack instead of
     * returning it. It returns true on delivery and false on empty input, a zero area or a failed
     * bitmap operation.
     */
    public boolean drawSingleLineBitmaps(CharSequence charSequence, Typeface typeface, int width, int height, int verticalAlign, int lineCount, boolean isHeadTail, TextEffectType textTypeConfig, CallBack callBack) {
        if (charSequence == null || "".equals(charSequence)) return false;
        if (width == 0 || height == 0) return false;
        if (mPaint == null) {
            mPaint = new TextPaint();
        }
        if (typeface != null) {
            mPaint.setTypeface(typeface);
        }
        charSequence = removeURLSpans(charSequence);
        // Any positive lineCount refits the font size on every call, replacing the cached value
        // even when another path set it.
        if (lineCount > 0) {
            mFontSize = getFontSizeByLineCount(lineCount, height, typeface);
            mPaint.setTextSize(mFontSize);
            charSequence = reLoadCharSequence(charSequence);
        }
        charSequence = removeLineBreak(charSequence);
        DynamicLayout dynamicLayout;
        int x = 0;
        if (textTypeConfig == TextEffectType.TRANSLATION_RIGHT_TEXT_HEDA_TAIL && !isHeadTail) {
            DynamicLayout originDynamicLayout = createSingleLineDynamicLayout(charSequence, width, true);
            dynamicLayout = new DynamicLayout(charSequence, mPaint, width + originDynamicLayout.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
            x = width;
        } else if (textTypeConfig == TextEffectType.TRANSLATION_LEFT_TEXT_HEDA_TAIL && !isHeadTail) {
            DynamicLayout originDynamicLayout = createSingleLineDynamicLayout(charSequence, width, true);
            dynamicLayout = new DynamicLayout(charSequence, mPaint, width + originDynamicLayout.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
            x = 0;
        } else {
            dynamicLayout = createSingleLineDynamicLayout(charSequence, width, isHeadTail);
        }
        int y = 0;
        int imgWidth = dynamicLayout.getWidth();
        int imgHeight = dynamicLayout.getHeight() > height ? dynamicLayout.getHeight() : height;
        Bitmap newBitmap = null;
        // The image is as wide as the whole line, so the allocation can fail; OutOfMemoryError and
        // any other Throwable become a false result instead of propagating.
        try {
            newBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return false;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return false;
        }
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(mBackgroundColor);
        if (imgHeight <= height) {
            int dy = 0;
            if (verticalAlign == 1) {
                dy = (imgHeight - dynamicLayout.getHeight()) / 2;
            } else if (verticalAlign == 2) {
                dy = imgHeight - dynamicLayout.getHeight();
            }
            canvas.translate(0, dy);
        } else {
            if (verticalAlign == 1) {
                y = (imgHeight - height) / 2;
            } else if (verticalAlign == 2) {
                y = imgHeight - height;
            }
        }
        canvas.translate(x, 0);
        dynamicLayout.draw(canvas);
        if (imgHeight >= height) {
            try {
                newBitmap = Bitmap.createBitmap(newBitmap, 0, y, imgWidth, height);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                return false;
            }
        }
        // The callback receives the cropped bitmap; this method keeps no reference to it.
        callBack.onProcess(newBitmap);
        return true;
    }

    /**
     * Paginates the text like getMultilineBitmaps and hands each page's area-sized bitmap to
     * callBack in order. A failure returns false after the earlier pages have already been
     * delivered.
     */
    public boolean drawMultiLineBitmaps(CharSequence charSequence, Typeface typeface, int width, int height, int verticalAlign, int lineCount, CallBack callBack) {
        if (charSequence == null || "".equals(charSequence)) return false;
        if (width == 0 || height == 0) return false;
        if (mPaint == null) {
            mPaint = new TextPaint();
        }
        if (typeface != null) {
            mPaint.setTypeface(typeface);
        }
        // A positive lineCount refits the font size on every call; URL spans are not removed on
        // this path.
        if (lineCount > 0) {
            mFontSize = getFontSizeByLineCount(lineCount, height, typeface);
            mPaint.setTextSize(mFontSize);
            charSequence = reLoadCharSequence(charSequence);
        }
        List<CharSequence> charSequencePages = splitCharSequence(charSequence, width, height);
        Bitmap newBitmap;
        int imgWidth = width;
        for (CharSequence chars : charSequencePages) {
            int charSequenceLength = chars.length();
            if (charSequenceLength > 1 && chars.charAt(charSequenceLength - 1) == '\n') {
                chars = chars.subSequence(0, charSequenceLength - 1);
            }
            DynamicLayout dynamicLayout = new DynamicLayout(chars, mPaint, width, Layout.Alignment.ALIGN_NORMAL, 1, 1, false);
            int y = 0;
            int imgHeight = dynamicLayout.getHeight() > height ? dynamicLayout.getHeight() : height;
            // Any Throwable from the allocation stops the run with false; no further pages are
            // drawn.
            try {
                newBitmap = Bitmap.createBitmap(imgWidth, imgHeight, Bitmap.Config.ARGB_8888);
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
            Canvas canvas = new Canvas(newBitmap);
            canvas.drawColor(mBackgroundColor);
            if (imgHeight <= height) {
                int dy = 0;
                if (verticalAlign == 1) {
                    dy = (imgHeight - dynamicLayout.getHeight()) / 2;
                } else if (verticalAlign == 2) {
                    dy = imgHeight - dynamicLayout.getHeight();
                }
                canvas.translate(0, dy);
            } else {
                if (verticalAlign == 1) {
                    y = (imgHeight - height) / 2;
                } else if (verticalAlign == 2) {
                    y = imgHeight - height;
                }
            }
            dynamicLayout.draw(canvas);
            try {
                // Cuts the area-sized window at the alignment offset y from the full page image.
                newBitmap = Bitmap.createBitmap(newBitmap, 0, y, width, height);
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
            // Called once per page, in page order, inside the loop.
            callBack.onProcess(newBitmap);
        }
        return true;
    }

    /**
     * Receiver for the bitmaps produced by the draw methods; onProcess runs on the calling thread,
     * once for the single-line image or once per page.
     */
    public interface CallBack {
        void onProcess(Bitmap bitmap);
    }
}
