/*
 * Renders styled text into bitmaps of a fixed len by high size, either as one image or as a list
 * of pages. Each public entry point checks its input and applies the optional typeface to a shared
 * TextPaint. It can fit the font size to a requested line count, then hands the text to one of
 * four layout routines: pages split by height, one line cut into horizontal pages, wrapped text
 * cut into vertical pages, or text widened until it fits the height or line count and then cut
 * horizontally. Each routine draws an android DynamicLayout onto a large ARGB_8888 canvas filled
 * with the background colour and cuts it into areaWidth by areaHeight sections. Font size,
 * background colour and the low-memory flag live in fields, so their values carry from one call to
 * the next on the same instance.
 */
package cn.fenvinor.richeditor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.URLSpan;

import com.fenvinor.applibs.common.util.LogUtils;
import com.fenvinor.applibs.common.util.MemoryUtils;

import java.util.ArrayList;
import java.util.List;

public class CharSequenceToBitmap
{
    /**
     * Values accepted for verticalAlign; any other value leaves every vertical offset at 0, which
     * places the text as ALIGN_TOP does.
     */
    private static final int ALIGN_TOP = 0;
    private static final int ALIGN_CENTER = 1;
    private static final int ALIGN_BOTTOM = 2;
    /**
     * Shared by every layout built here; a typeface or, in auto-line mode, a text size set by one
     * call stays on it for later calls.
     */
    private TextPaint mPaint;
    private int mBackgroundColor = Color.BLACK;
    /**
     * Cached result of getFontSizeByLineCount; recomputed only when a caller passes
     * isFontSizeChange or it is still 0 or below, so otherwise the earlier size is reused even if
     * lineCont or high changed.
     */
    private int mFontSize = 0;// mPaint 中的字体实际大小
    /**
     * Both are written only by createCustomLineDynamicLayoutCity and keep their last values until
     * that method runs again.
     */
    private int imgWidthCount = 1;// 图片是文字宽的倍数，计算扫码宽度时使用
    private int lastImgWidth = 0;// 图片实际宽度，计算扫码宽度时使用
    private boolean simplyProgramFlag = false;// 简节节目标识
    /**
     * Set to true whenever MemoryUtils reports low memory and a routine gives up; cleared only at
     * the start of getSingleColorBitmaps, so after the other entry points it can still hold a
     * value from an earlier call.
     */
    private boolean noBitmapFlag;// 内存不足时，出错，不足时不在生成图片，有错误时，可以弹出内存不足

    public CharSequenceToBitmap()
    {
        mPaint = new TextPaint();
        simplyProgramFlag = false;
    }

    /**
     * Returns only the first section, with URL spans stripped: isOnePic is passed as true, so the
     * routine cuts just one section. Returns null for null text, an empty String, or a zero len or
     * high, and also when memory is short, because the routines then hand back an empty list.
     */
    public Bitmap getBitmap(CharSequence _cs, Typeface tf, int len, int high, boolean isSingleLine,
            int verticalAlign, boolean isAutoLine, int lineCont, boolean isFontSizeChange)
    {
        Bitmap bitmap = null;

        if (_cs == null || "".equals(_cs) || len == 0 || high == 0)
        {

            return bitmap;

        }

        if (mPaint == null)
        {

            mPaint = new TextPaint();

        }

        if (tf != null)
        {

            mPaint.setTypeface(tf);

        }

        CharSequence cs;
        cs = removeURLSpans(_cs);

        // Auto-line mode: picks a font size so that lineCont lines fill high, then drops
        // AbsoluteSizeSpans so the paint size governs every character.
        if (isAutoLine)
        {

            // 改变字体或修改行字体大小
            if (isFontSizeChange || mFontSize <= 0)
            {

                mFontSize = getFontSizeByLineCount(lineCont, high, tf);

            }
            // 设置字体大小
            mPaint.setTextSize(mFontSize);

            // 重新加载edittext的字符串
            cs = reLoadCharSequence(cs);

        }

        if (isSingleLine)
        {

            List<Bitmap> bitmaps = getSinglelineBitmaps(cs, len, high,
                    verticalAlign, true);

            if (bitmaps != null && bitmaps.size() > 0)
            {

                bitmap = bitmaps.get(0);

            }
        }
        else
        {

            List<Bitmap> bitmaps = getMultilineBitmaps(cs, len, high,
                    verticalAlign, true);

            if (bitmaps != null && bitmaps.size() > 0)
            {

                bitmap = bitmaps.get(0);

            }

        }

        return bitmap;
    }

    /**
     * Same flow as getBitmap, but URL spans are kept and every section is returned, so a long text
     * yields several pages; rejected input gives null rather than an empty list.
     */
    public List<Bitmap> getBitmaps(CharSequence _cs, Typeface tf, int len, int high, boolean isSingleLine,
            int verticalAlign, boolean isAutoLine, int lineCont, boolean isFontSizeChange)
    {

        List<Bitmap> bitmaps = null;

        if (_cs == null || "".equals(_cs) || len == 0 || high == 0)
        {

            return bitmaps;

        }

        if (mPaint == null)
        {

            mPaint = new TextPaint();

        }

        if (tf != null)
        {

            mPaint.setTypeface(tf);

        }

        CharSequence cs;
        cs = _cs;

        if (isAutoLine)
        {

            // 改变字体或修改行字体大小
            if (isFontSizeChange || mFontSize <= 0)
            {

                mFontSize = getFontSizeByLineCount(lineCont, high, tf);

            }
            // 设置字体大小
            mPaint.setTextSize(mFontSize);

            // 重新加载edittext的字符串
            cs = reLoadCharSequence(cs);

        }

        if (isSingleLine)
        {

            bitmaps = getSinglelineBitmaps(cs, len, high, verticalAlign, false);

        }
        else
        {

            bitmaps = getMultilineBitmaps(cs, len, high, verticalAlign, false);

        }

        return bitmaps;
    }

    /**
     * Returns every section. In single-line mode isVerticalConnect chooses vertical stacking;
     * otherwise the text is widened horizontally. Without auto-line, lineCont is forced to 0 so
     * getContinuousBitmaps sizes the layout by height instead of by line count.
     */
    public List<Bitmap> getSingleColorBitmaps(CharSequence _cs, Typeface tf, int len, int high,
                                              boolean isSingleLine, boolean isVerticalConnect, int verticalAlign, boolean isAutoLine,
                                              int lineCont, boolean isFontSizeChange) {

        List<Bitmap> bitmaps = null;

        if (_cs == null || "".equals(_cs) || len == 0 || high == 0) {

            return bitmaps;

        }

        if (mPaint == null) {

            mPaint = new TextPaint();

        }

        if (tf != null) {

            mPaint.setTypeface(tf);

        }

        CharSequence cs;
        cs = _cs;

        if (isAutoLine) {

            // 改变字体或修改行字体大小
            if (isFontSizeChange || mFontSize <= 0) {

                mFontSize = getFontSizeByLineCount(lineCont, high, tf);

            }
            // 设置字体大小
            mPaint.setTextSize(mFontSize);

            // 重新加载edittext的字符串
            cs = reLoadCharSequence(cs);

        } else {

            lineCont = 0;

        }
        // Reset only here; the routines below set it when memory runs out, and callers read it
        // through isNoBitmapFlag.
        noBitmapFlag = false;
        if (isSingleLine)
        {
            if (isVerticalConnect)
            {

                bitmaps = getContinuousVerticalBitmaps(cs, len, high, verticalAlign, false);

            }
            else
            {

                bitmaps = getContinuousBitmaps(cs, len, high, verticalAlign, lineCont, false);

            }

        } else {

            bitmaps = getMultilineBitmaps(cs, len, high, verticalAlign, false);

        }

        return bitmaps;
    }

    /**
     * One-section counterpart of getSingleColorBitmaps, with URL spans stripped first; unlike that
     * method it does not reset noBitmapFlag before rendering.
     */
    public Bitmap getSingleColorBitmap(CharSequence _cs, Typeface tf, int len, int high,
            boolean isSingleLine, boolean isVerticalConnect, int verticalAlign, boolean isAutoLine,
            int lineCont, boolean isFontSizeChange)
    {

        Bitmap bitmap = null;

        if (_cs == null || "".equals(_cs) || len == 0 || high == 0)
        {

            return bitmap;

        }

        if (mPaint == null)
        {

            mPaint = new TextPaint();

        }

        if (tf != null)
        {

            mPaint.setTypeface(tf);

        }

        CharSequence cs;

        cs = removeURLSpans(_cs);

        if (isAutoLine)
        {

            // 改变字体或修改行字体大小
            if (isFontSizeChange || mFontSize <= 0)
            {

                mFontSize = getFontSizeByLineCount(lineCont, high, tf);

            }
            // 设置字体大小
            mPaint.setTextSize(mFontSize);

            // 重新加载edittext的字符串
            cs = reLoadCharSequence(cs);

        }
        else
        {

            // A lineCont of 0 tells getContinuousBitmaps to widen by height instead of by line
            // count.
            lineCont = 0;

        }

        if (isSingleLine)
        {

            List<Bitmap> bitmaps = null;

            if (isVerticalConnect)
            {

                bitmaps = getContinuousVerticalBitmaps(cs, len, high, verticalAlign, true);

            }
            else
            {

                bitmaps = getContinuousBitmaps(cs, len, high, verticalAlign, lineCont, true);

            }

            if (bitmaps != null && bitmaps.size() > 0)
            {

                bitmap = bitmaps.get(0);

            }

        }
        else
        {

            List<Bitmap> bitmaps = getMultilineBitmaps(cs, len, high, verticalAlign, true);

            if (bitmaps != null && bitmaps.size() > 0)
            {

                bitmap = bitmaps.get(0);

            }

        }

        return bitmap;
    }

    /**
     * 去除字体大小样式
     */
    private CharSequence reLoadCharSequence(CharSequence _cs) {
        // Works on a new SpannableString, so removing spans leaves the caller's text unchanged.
        Spannable ssb = new SpannableString(_cs);
        final AbsoluteSizeSpan[] spans = ssb.getSpans(0, ssb.length(), AbsoluteSizeSpan.class);

        for (AbsoluteSizeSpan span : spans) {

            ssb.removeSpan(span);

        }
        return ssb;
    }

    private CharSequence removeURLSpans ( CharSequence charSequence){
        // Copies the text the same way as reLoadCharSequence; only URLSpans are removed and all
        // other spans stay.
        Spannable spannable = new SpannableString(charSequence);
        final URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan span : spans) {
            spannable.removeSpan(span);
        }
        return spannable;
    }
    /**
     * 根据行数修改文字大小
     */
    private int getFontSizeByLineCount(int lineCount, int areaHeight, Typeface tf) {
        // Binary search over text sizes 0 to 2000 for the largest size whose ascent-to-descent
        // height fits in one line's share of areaHeight, after the leading between lines is taken
        // out. For example, areaHeight 60, lineCount 3 and leading 0 give 20 per line. A size
        // under 20 is accepted only if size plus one no longer fits; otherwise the search moves
        // right. The result stays 1 when the search ends without finding that boundary.
        int newFontSize = 1;
        Paint paint = new Paint();
        if (tf != null) {
            paint.setTypeface(tf);
        }
        int left = 0;
        int right = 2000;
        int mDY;
        while (left <= right) {

            mDY = ((left + right) >> 1);
            paint.setTextSize(mDY);
            Paint.FontMetrics fm = paint.getFontMetrics();
            // 给定字体所应占用的高度
            double fontHeight = fm.descent - fm.ascent;
            // 除行距外，真正用于字体显示的高度（每行字体都显示，行距只是字间距离）
            double realFontHeight = (areaHeight - fm.leading * (lineCount - 1)) / (lineCount * 1.0);

            // Below the limit: the next size up is measured to decide whether mDY is the largest
            // size that fits.
            if (fontHeight < realFontHeight) {

                // 查看当前字体是否大于（或等于）理论高度
                paint.setTextSize(mDY + 1);
                fm = paint.getFontMetrics();
                // 给定字体所应占用的高度
                fontHeight = fm.descent - fm.ascent;
                // 除行距外，真正用于字体显示的高度（每行字体都显示，行距只是字间距离）
                realFontHeight = (areaHeight - fm.leading * (lineCount - 1)) / (lineCount * 1.0);

                if (fontHeight > realFontHeight) {

                    newFontSize = mDY;
                    break;

                } else if (fontHeight == realFontHeight) {

                    newFontSize = mDY + 1;
                    break;

                }

                left = mDY + 1;
                continue;

            } else if (fontHeight > realFontHeight) {

                // 如果当前字体大于了计算字体，则向左搜索
                right = mDY - 1;
                continue;

            } else {

                newFontSize = mDY;
                break;

            }

        }
        return newFontSize;
    }

    /**
     * 根据字体大小获取字体高度
     */
    private double getHeightByFontSize(int _fontSize, Typeface tf) {

        // Full line height for a size, leading included, measured with a fresh Paint so mPaint is
        // not changed.
        Paint paint = new Paint();
        if (tf != null) {
            paint.setTypeface(tf);
        }
        paint.setTextSize(_fontSize);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent + fm.leading;
    }

    /**
     * 多行+自动换行
     */
    private List<Bitmap> getMultilineBitmaps(CharSequence _cs, int areaWidth, int areaHeight,
            int verticalAlign, Boolean isOnePic) throws OutOfMemoryError {


        // Splits the text into height-sized pages, draws each page on its own canvas and cuts one
        // areaWidth by areaHeight section from it. On low memory the list is cleared and
        // noBitmapFlag is set, so callers get an empty list rather than a partial one.
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        int fullHigh = 0;
        int imgWidth = 0;
        int top = 0;
        Bitmap bmp = null;

        List<CharSequence> charSequences = splitCharSequence(_cs, areaWidth, areaHeight);
        imgWidth = areaWidth;

        for (CharSequence cs : charSequences) {
            // Drops one trailing newline or carriage return so it does not add an empty line to
            // the page layout; a page of one character is left as is.
            if (cs.length() > 1)
            {
                String chr = String.valueOf(cs.charAt(cs.length() - 1)).toLowerCase();
                if (chr.equals("\n") || chr.equals("\r")) {
                    cs = cs.subSequence(0, cs.length() - 1);
                }
            }
            DynamicLayout dl = new DynamicLayout(cs, mPaint, imgWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);
            // The canvas is at least areaHeight tall, so the section cut below always lies inside
            // it.
            if (dl.getHeight() > areaHeight) {
                fullHigh = dl.getHeight();
            } else {
                fullHigh = areaHeight;
            }
            if (!MemoryUtils.isMemoryEnough())
            {
                LogUtils.w("CharSequenceToBitmap", "out of memery!");
                bitmaps.clear();
                noBitmapFlag = true;
                break;
            }
            bmp = Bitmap.createBitmap(imgWidth, fullHigh, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);

            // 背景色修改
            c.drawColor(mBackgroundColor);
            top = 0;
            // Text shorter than the area is shifted by the alignment; taller text is drawn from
            // the top and the crop window moves instead. For example, with a canvas of 100, a
            // layout of 40 and ALIGN_CENTER, the text is shifted down 30.
            if (bmp.getHeight() <= areaHeight) {
                int heightTemp = 0;
                // 垂直方向上的位置
                if (verticalAlign == ALIGN_TOP) {
                    heightTemp = 0;
                } else if (verticalAlign == ALIGN_CENTER) {
                    heightTemp = (bmp.getHeight() - dl.getHeight()) / 2;
                } else if (verticalAlign == ALIGN_BOTTOM) {
                    heightTemp = bmp.getHeight() - dl.getHeight();
                }
                c.translate(0, heightTemp);

            } else {
                // 垂直方向上的位置
                if (verticalAlign == ALIGN_TOP) {
                    top = 0;
                } else if (verticalAlign == ALIGN_CENTER) {
                    top = (bmp.getHeight() - areaHeight) / 2;
                } else if (verticalAlign == ALIGN_BOTTOM) {
                    top = bmp.getHeight() - areaHeight;
                }
            }
            dl.draw(c);
            if (!MemoryUtils.isMemoryEnough())
            {
                LogUtils.w("CharSequenceToBitmap", "out of memery!");
                bitmaps.clear();
                noBitmapFlag = true;
                break;
            }
            // Cuts the visible window; top is non-zero only when a page is taller than areaHeight.
            Bitmap section = Bitmap.createBitmap(bmp, 0, top, areaWidth, areaHeight);
            bitmaps.add(section);
            // isOnePic stops after the first page.
            if (isOnePic) {
                break;
            }

        }

        // Recycles the canvas of the last page drawn, after its section has been cut from it.
        if (bmp != null) {
            bmp.recycle();
        }

        return bitmaps;

    }
    /**
     * 把一个长文本转化成几页的文本
     */
    private List<CharSequence> splitCharSequence(CharSequence charSequence, int areaWidth,  int areaHeight) {
        int startLine = 0; // 这一页的起始行索引
        int endLine; // 这一页的终点行索引
        int startLineTop; // 页首的顶部坐标
        int endLineBottom; // 页尾的底部部坐标
        // 起始偏移，子字符串中第一个字符（是整体字符串中的第几个）
        // 结束偏移，是子字符串中最后一个字符的后一个（是整体字符串中的第几个）
        int startOffset, endOffset;
        List<CharSequence> charSequencePages = new ArrayList<CharSequence>();
        // 本次排版使用的大layout
        DynamicLayout layout = new DynamicLayout(charSequence, mPaint, areaWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);
        // 循环得到每一页
        while (startLine < layout.getLineCount()) {
            startLineTop = layout.getLineTop(startLine);
            endLine = layout.getLineForVertical(startLineTop + areaHeight);
            // Makes sure each page advances by at least one line, even when that line alone is
            // taller than areaHeight; the step back below then leaves it as a one-line page.
            if (endLine == startLine) {
                ++endLine;
            }
            // After the bump, endLine can pass the last line, so reads are clamped to the final
            // line.
            if (endLine >= layout.getLineCount()) {
                endLineBottom = layout.getLineBottom(endLine - 1);
            } else {
                endLineBottom = layout.getLineBottom(endLine);
            }
            // 如果最后被分割的一行不是完整显示，那么就再上移一行
            if (endLineBottom > startLineTop + areaHeight) {
                --endLine;
            }
            //防止越界
            startOffset = layout.getLineStart(startLine);
            if (endLine >= layout.getLineCount()) {
                endOffset = layout.getLineEnd(endLine -1);
            } else {
                endOffset = layout.getLineEnd(endLine);
            }

            charSequencePages.add(charSequence.subSequence(startOffset, endOffset));
            startLine = endLine + 1;
        }
        return  charSequencePages;
    }
    /**
     * 单行+自动换行
     */
    private List<Bitmap> getSinglelineBitmaps(CharSequence _cs, int areaWidth, int areaHeight,
                                              int verticalAlign, Boolean isOnePic) {

        // Joins the text into one line, lays it out on a canvas widened in steps of areaWidth,
        // then cuts it from left to right into areaWidth pages. For example, text about 250 px
        // wide in a 100 px area ends on a 300 px layout, which gives 3 sections at x 0, 100 and
        // 200.
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();

        CharSequence cs = removeLineBreak(_cs);

        int top = 0;

        // 自动换行DynamicLayout
        DynamicLayout dl = createSingleLineDynamicLayout(cs, areaWidth);

        int imgWidth = dl.getWidth();
        // isOnePic narrows the canvas to one page, so only the start of the line is drawn.
        if (isOnePic)
        {
            imgWidth = areaWidth;
        }

        int pageCont = 1;
        if (imgWidth / areaWidth > 1) {

            pageCont = imgWidth / areaWidth;
        }

        int fullHigh = 0;
        if (dl.getHeight() > areaHeight) {

            fullHigh = dl.getHeight();

        } else {
            fullHigh = areaHeight;
        }
        if (MemoryUtils.isMemoryEnough())
        {
            Bitmap cacheBitmap = Bitmap.createBitmap(imgWidth, fullHigh, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(cacheBitmap);
            // 背景色修改
            c.drawColor(mBackgroundColor);
            // Same placement rule as in getMultilineBitmaps: shift short text, move the crop
            // window for tall text.
            if (cacheBitmap.getHeight() <= areaHeight) {
                int heightTemp = 0;
                // 垂直方向上的位置
                if (verticalAlign == ALIGN_TOP) {

                    heightTemp = 0;

                } else if (verticalAlign == ALIGN_CENTER) {

                    heightTemp = (cacheBitmap.getHeight() - dl.getHeight()) / 2;

                } else if (verticalAlign == ALIGN_BOTTOM) {

                    heightTemp = cacheBitmap.getHeight() - dl.getHeight();
                }

                c.translate(0, heightTemp);
            } else {

                // 垂直方向上的位置
                if (verticalAlign == ALIGN_TOP) {

                    top = 0;

                } else if (verticalAlign == ALIGN_CENTER) {

                    top = (cacheBitmap.getHeight() - areaHeight) / 2;

                } else if (verticalAlign == ALIGN_BOTTOM) {

                    top = cacheBitmap.getHeight() - areaHeight;
                }
            }
            dl.draw(c);
            for (int i = 0; i < pageCont; i++)
            {
                // Section i starts at x = areaWidth * i.
                Bitmap section = Bitmap.createBitmap(cacheBitmap, areaWidth * i, top, areaWidth, areaHeight);
                bitmaps.add(section);

                if (isOnePic)
                {

                    break;
                }

            }

            // Only the sections are returned; the full-width canvas is recycled.
            cacheBitmap.recycle();

        }
        else
        {
            LogUtils.w("CharSequenceToBitmap", "out of memery!");
            bitmaps.clear();
            noBitmapFlag = true;
        }
        return bitmaps;
    }

    /**
     * 创建单行的layout
     */
    private DynamicLayout createSingleLineDynamicLayout(CharSequence newCharSequence, int areaWidth) {
        // Widens by one areaWidth per step until the text fits on one line, so the width is always
        // a multiple of areaWidth. Its caller strips line breaks first, since a forced break would
        // keep the line count above 1 at any width.
        int imgWidth = areaWidth;
        DynamicLayout dl = new DynamicLayout(newCharSequence, mPaint, imgWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F,
                false);

        int lineCont = dl.getLineCount();
        while (lineCont > 1) {

            imgWidth += areaWidth;

            dl = new DynamicLayout(newCharSequence, mPaint, imgWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);

            lineCont = dl.getLineCount();
        }
        return dl;
    }

    /**
     * 去掉换行符
     */
    private CharSequence removeLineBreak(CharSequence _cs) {
        // Copies the text one character at a time into a SpannableStringBuilder and skips each
        // '\n' and '\r'; appending each one-character piece carries its spans along.
        Editable editable = new SpannableStringBuilder();

        for (int i = 0; i < _cs.length(); i++) {

            CharSequence str = _cs.subSequence(i, i + 1);

            if (str.toString().toLowerCase().equals("\n") || str.toString().toLowerCase().equals("\r")) {
                continue;
            } else {
                editable.append(str);
            }
        }
        return editable;
    }

    /**
     * 连接+垂直
     */
    private List<Bitmap> getContinuousVerticalBitmaps(CharSequence _cs, int areaWidth, int areaHeight,
                                                      int verticalAlign, Boolean isOnePic) {

        // Wraps the text at areaWidth, pads the canvas height up to a whole number of areaHeight
        // pages and cuts sections from top to bottom.
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        CharSequence cs = _cs;
        int top = 0;
        // 自动换行DynamicLayout
        DynamicLayout dl = new DynamicLayout(cs, mPaint, areaWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);
        int heightTemp = dl.getHeight();
        // When the wrapped text already fits and has several lines, the height used for the canvas
        // is multiplied by the line count. For example, a 40 px layout with 2 lines in a 100 px
        // area gives 80, which becomes 1 page of 100 px.
        if (heightTemp <= areaHeight && dl.getLineCount() > 1) {

            heightTemp = heightTemp * dl.getLineCount();

        }

        // 设定画布尺寸

        int fullHigh = heightTemp;
        int imgWidth = areaWidth;
        // Rounds up to whole pages: a 250 px layout in a 100 px area gives 2 pages with 50 left
        // over, so 3 pages on a 300 px canvas.
        int pageCont = fullHigh / areaHeight;
        if (fullHigh % areaHeight != 0) {

            pageCont++;
            fullHigh += areaHeight - fullHigh % areaHeight;
        }
        if (MemoryUtils.isMemoryEnough())
        {
            Bitmap cacheBitmap = Bitmap.createBitmap(imgWidth, fullHigh, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(cacheBitmap);
            // Alignment is applied only when heightTemp fits the area, and the offset is measured
            // against the padded canvas height, not against heightTemp.
            if (heightTemp <= areaHeight) {

                int heightTemp_a = 0;
                // 垂直方向上的位置
                if (verticalAlign == ALIGN_TOP) {

                    heightTemp_a = 0;

                } else if (verticalAlign == ALIGN_CENTER) {

                    heightTemp_a = (cacheBitmap.getHeight() - dl.getHeight()) / 2;

                } else if (verticalAlign == ALIGN_BOTTOM) {

                    heightTemp_a = cacheBitmap.getHeight() - dl.getHeight();

                }

                c.translate(0, heightTemp_a);

            }

            // 背景色修改
            c.drawColor(mBackgroundColor);

            dl.draw(c);

            for (int i = 0; i < pageCont; i++)
            {
                if (!MemoryUtils.isMemoryEnough())
                {
                    LogUtils.w("CharSequenceToBitmap", "out of memery!");
                    bitmaps.clear();
                    noBitmapFlag = true;
                    break;
                }
                // top stays 0 here, so the sections step down by exactly areaHeight.
                Bitmap section = Bitmap.createBitmap(cacheBitmap, 0, top + areaHeight * i, areaWidth,
                        areaHeight);
                bitmaps.add(section);

                if (isOnePic) {

                    break;

                }

            }
            cacheBitmap.recycle();

        }
        else
        {
            LogUtils.w("CharSequenceToBitmap", "out of memery!");
            bitmaps.clear();
            noBitmapFlag = true;
        }
        return bitmaps;
    }

    /**
     * 连接+水平
     */
    private List<Bitmap> getContinuousBitmaps(CharSequence _cs, int areaWidth, int areaHeight,
            int verticalAlign, int lineCont, Boolean isOnePic)
    {

        // Joins the text into one paragraph, widens its layout in areaWidth steps and slices it
        // from left to right, like getSinglelineBitmaps but allowing several lines per page.
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        CharSequence cs = removeLineBreak(_cs);

        int left = 0;
        int top = 0;

        // 自动换行DynamicLayout
        DynamicLayout dl ;
        // A lineCont of 0 means there is no line-count target: the layout is widened until its
        // height fits, and the page count is tracked when simplyProgramFlag is set. Otherwise it
        // is widened until at most lineCont lines remain.
        if (lineCont == 0 ) {
            if (simplyProgramFlag) {
                dl = createCustomLineDynamicLayoutCity(cs, areaWidth, areaHeight);
            } else {
                dl = createCustomLineDynamicLayout(cs, areaWidth, areaHeight);
            }
        }else {
             dl = createAutoLineDynamicLayout(cs, areaWidth, lineCont);
        }


        // 设定画布尺寸

        int maxLineCont = 1;
        int fullHigh = 0;

        int imgWidth = dl.getWidth();
        if (isOnePic)
        {
            imgWidth = areaWidth;
        }

        // Integer division: a width of 300 in a 100 px area gives 3 sections, while isOnePic
        // forces 1.
        if (imgWidth / areaWidth > 1) {
            maxLineCont = imgWidth / areaWidth;
        }

        if (dl.getHeight() > areaHeight) {
            fullHigh = dl.getHeight();
        } else {
            fullHigh = areaHeight;
        }
        if (MemoryUtils.isMemoryEnough()) {
            Bitmap cacheBitmap = Bitmap.createBitmap(imgWidth, fullHigh, Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas(cacheBitmap);

            c.drawColor(mBackgroundColor);
            if (cacheBitmap.getHeight() <= areaHeight) {

                int heightTemp = 0;
                // 垂直方向上的位置
                if (verticalAlign == ALIGN_TOP) {

                    heightTemp = 0;

                } else if (verticalAlign == ALIGN_CENTER) {

                    heightTemp = (cacheBitmap.getHeight() - dl.getHeight()) / 2;

                } else if (verticalAlign == ALIGN_BOTTOM) {

                    heightTemp = cacheBitmap.getHeight() - dl.getHeight();

                }

                c.translate(left, heightTemp);

            } else {

                // 垂直方向上的位置
                if (verticalAlign == ALIGN_TOP) {

                    top = 0;

                } else if (verticalAlign == ALIGN_CENTER) {

                    top = (cacheBitmap.getHeight() - areaHeight) / 2;

                } else if (verticalAlign == ALIGN_BOTTOM) {

                    top = cacheBitmap.getHeight() - areaHeight;
                }
            }

            dl.draw(c);

            for (int i = 0; i < maxLineCont; i++)
            {
                if(!MemoryUtils.isMemoryEnough())
                {
                    LogUtils.w("CharSequenceToBitmap", "out of memery!");
                    bitmaps.clear();
                    noBitmapFlag = true;
                    break;
                }
                // left is 0 throughout, so the sections start at multiples of areaWidth.
                Bitmap section = Bitmap.createBitmap(cacheBitmap,
                        areaWidth * i + left, top, areaWidth, areaHeight);
                bitmaps.add(section);

                if (isOnePic) {

                    break;

                }

            }
            cacheBitmap.recycle();
        }
        else
        {
            LogUtils.w("CharSequenceToBitmap", "out of memery!");
            bitmaps.clear();
            noBitmapFlag = true;
        }
        return bitmaps;
    }

    /**
     * Widens the layout until its line count is at most autoLineCont. For example, with areaWidth
     * 100, autoLineCont 2 and text needing 5 lines at 100 px and 3 lines at 200 px, it stops at
     * 300 px with 2 lines.
     */
    private DynamicLayout createAutoLineDynamicLayout(CharSequence newCharSequence, int areaWidth,
                                                      int autoLineCont) {
        int imgWidth = areaWidth;
        DynamicLayout dl = new DynamicLayout(newCharSequence, mPaint, imgWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);
        int lineCont = dl.getLineCount();

        while (lineCont > autoLineCont) {
            imgWidth += areaWidth;
            dl = new DynamicLayout(newCharSequence, mPaint, imgWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);
            lineCont = dl.getLineCount();
        }
        return dl;
    }

    /**
     * Widens until the layout fits areaHeight or the text sits on one line, whichever comes first;
     * a single line taller than areaHeight is kept as is.
     */
    private DynamicLayout createCustomLineDynamicLayout(CharSequence newCharSequence, int areaWidth, int areaHeight) {
        int imgWidth = areaWidth;

        DynamicLayout dl = new DynamicLayout(newCharSequence, mPaint, imgWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);
        int lineCont = dl.getLineCount();
        int height = dl.getHeight();
        while (height > areaHeight && lineCont > 1) {

            imgWidth += areaWidth;
            dl = new DynamicLayout(newCharSequence, mPaint, imgWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);
            lineCont = dl.getLineCount();
            height = dl.getHeight();
        }
        return dl;
    }
    //for city
    public void setSimplyProgramFlag(boolean isSimplyProgramFlag) {
        // When set, getContinuousBitmaps uses createCustomLineDynamicLayoutCity whenever no line
        // count is given.
        this.simplyProgramFlag = isSimplyProgramFlag;
    }


    /**
     * Value from the most recent createCustomLineDynamicLayoutCity run; 0 until that method has
     * run.
     */
    public int getLastImgWidth() {
        return lastImgWidth;
    }

    /**
     * Same widening as createCustomLineDynamicLayout, but it also counts the steps and records how
     * far the first line reaches into the last page.
     */
    private DynamicLayout createCustomLineDynamicLayoutCity(CharSequence newCharSequence, int areaWidth, int areaHeight) {

        int imgWidth = areaWidth;
        // Reset on each run so the count reflects only this layout.
        imgWidthCount = 1;

        DynamicLayout dl = new DynamicLayout(newCharSequence, mPaint, imgWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);
        int lineCont = dl.getLineCount();
        int height = dl.getHeight();
        while (height > areaHeight && lineCont > 1) {

            imgWidth += areaWidth;
            imgWidthCount++;
            dl = new DynamicLayout(newCharSequence, mPaint, imgWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 1.0F, false);
            lineCont = dl.getLineCount();
            height = dl.getHeight();
        }
        lastImgWidth = (int) dl.getLineWidth(0) - (imgWidthCount - 1) * areaWidth;
        return dl;
    }
    /**
     * Becomes the fill of every canvas drawn after this call.
     */
    public void setBackgroundColor(int colorValue) {
        mBackgroundColor = colorValue;
    }

    /**
     * True when the last routine that cleared or set the flag gave up for lack of memory.
     */
    public boolean isNoBitmapFlag() {
        return noBitmapFlag;
    }

}
