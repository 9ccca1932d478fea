/*
 * Helpers that adjust font size and color spans on a Spannable. The two default setters ask
 * getNoAttributeRanges for the runs of characters that no span of a given class covers. They then
 * lay one new span over each run, so characters that already carry a size or color keep it and the
 * rest get the default.
 */
package com.fenvinor.applibs.common.util;

import android.graphics.Point;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.List;

/**
 * 对{@link Spannable}的操作工具类
 */
public class SpannableUtils {

    /** 将Spannable整体字体大小重置 */
    public static void resetFontSize(Spannable spannable, int newSize){
        // Every existing size span is removed first, so the single new span covering the whole
        // text is the only one that decides the size.
        AbsoluteSizeSpan[] sizeSpans = spannable.getSpans(0, spannable.length(), AbsoluteSizeSpan.class);
        for(int i = 0; i < sizeSpans.length; i++){
            spannable.removeSpan(sizeSpans[i]);
        }
        // SPAN_EXCLUSIVE_INCLUSIVE means text inserted later at the end of the range also takes
        // this size.
        spannable.setSpan(new AbsoluteSizeSpan(newSize), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
    }

    /** 将Spannable中字体大小没有设置的字符的字体大小改为默认大小 */
    public static void setDefaultFontSize(Spannable spannable, int defaultSize){
        List<Point> ranges = getNoAttributeRanges(spannable, AbsoluteSizeSpan.class);
        for(int i = 0; i < ranges.size(); i++){
            Point range = ranges.get(i);
            spannable.setSpan(new AbsoluteSizeSpan(defaultSize), range.x, range.y, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    /** 将Spannable中字体颜色没有设置的字符的字体颜色改为默认颜色 */
    public static void setDefaultFontColor(Spannable spannable, int defaultColorValue){
        List<Point> ranges = getNoAttributeRanges(spannable, ForegroundColorSpan.class);
        for(int i = 0; i < ranges.size(); i++){
            Point range = ranges.get(i);
            spannable.setSpan(new ForegroundColorSpan(defaultColorValue), range.x, range.y, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    /** 获取指定类型的span未被设置的字符位置范围，返回的Point中使用x代表起始位置，y代表结束位置 */
    public static List<Point> getNoAttributeRanges(Spannable spannable, Class kind){
        // One flag per character: 1 means it is covered by a span of the requested class or is a
        // line break, 0 means it is uncovered.
        byte[] marks = new byte[spannable.length()];
        Object[] raws = spannable.getSpans(0, spannable.length(), kind);
        for(int i = 0; i < raws.length; i++){
            int start = spannable.getSpanStart(raws[i]);
            int end = spannable.getSpanEnd(raws[i]);
            for(int x = start; x < end; x++){
                // Span bounds that fall outside the text are skipped instead of being indexed.
                if(x < 0 || x >= marks.length){
                    continue;
                }
                marks[x] = 1;
            }
        }
        //针对回车符不处理，避免出现不是期望的结果
        for(int i = 0; i < marks.length; i++){
            // Line breaks are marked as covered so that runs stop at them and each uncovered run
            // stays within one line.
            if(spannable.charAt(i) == '\n'){
                marks[i] = 1;
            }
        }
        List<Point> result = new ArrayList<>();
        int mark = 0;
        // mark holds the start of the current uncovered run. Each covered index closes the run
        // before it, if that run is non-empty, and moves the start past itself. For "ab\ncd" with
        // no spans, the newline at 2 adds (0,2) and sets mark to 3, and the tail check then adds
        // (3,5).
        for(int i = 0; i < marks.length; i++){
            if(marks[i] != 0){
                if(i > mark){
                    result.add(new Point(mark, i));
                }
                mark = i + 1;
            }
        }
        // Adds the last uncovered run, which reaches the end of the text; empty text gives an
        // empty list.
        if(mark < marks.length){
            result.add(new Point(mark, marks.length));
        }
        return result;
    }

}
