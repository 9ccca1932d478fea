/*
 * Draws a matrix of colored rectangular blocks, one per FullColorModelInfo, each labeled with a
 * tag showing its size. resetMatrixView supplies the block list and the total column and row
 * counts, picks one of two drawing modes and requests a redraw. For small grids, onDraw then walks
 * the blocks across a true cell grid. For larger grids it paints fixed-proportion regions for one,
 * two or four blocks, and drawTag renders their labels. An outer frame is drawn last in every
 * case.
 */
package cn.fenvinor.huiduapp.modelselection.selectionview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import cn.fenvinor.huiduapp.modelselection.selectionmodel.FullColorModelInfo;

import java.util.ArrayList;
import java.util.List;

public class FullColorMatrixView extends View {

    private int mViewWidth;
    private int mViewHeight;
    /**
     * Total grid size in cells, set by resetMatrixView; detailed mode divides the view size by
     * these to get one cell's pixel size.
     */
    private int mTotalHorizontalCount;
    private int mTotalVerticalCount;
    private Context mContext;
    /**
     * Display density, used to turn the tag radius and font size from dp into pixels.
     */
    private float mScale;
    private List<FullColorModelInfo> fullColorModelInfos;
    /**
     * Pixel sizes recomputed at the start of every onDraw from mScale; drawTag reads them, so they
     * are valid only after drawing has begun.
     */
    private int mTagRadius;
    private int mTagFontSize;
    /**
     * Stroke widths in pixels: 1 for grid and split lines, 2 for the outer frame.
     */
    private int mBorderSize = 1;
    private int mOuterBorderSize = 2;
    private int mBorderColor = Color.parseColor("#cccccc");
    /**
     * True selects the cell-accurate grid layout; false selects the fixed-proportion layout for
     * one, two or four blocks.
     */
    private boolean mShowDetailBorder = true;

    /**
     * Leaves the block list null, so until resetMatrixView is called onDraw draws only the outer
     * frame.
     */
    public FullColorMatrixView(Context context) {
        super(context);
        mContext = context;
        mScale = mContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Starts with an empty list, which likewise draws only the outer frame.
     */
    public FullColorMatrixView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mScale = mContext.getResources().getDisplayMetrics().density;
        fullColorModelInfos = new ArrayList<>();
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to it appear on the next redraw.
     * Grids up to 10 columns by 8 rows get the detailed layout; for example 12 by 6 exceeds the
     * column limit and switches to the simplified one.
     */
    public void resetMatrixView(List<FullColorModelInfo> fullColorModelInfos, int totalHorizontalCount, int totalVerticalCount) {
        this.fullColorModelInfos = fullColorModelInfos;
        this.mTotalHorizontalCount = totalHorizontalCount;
        this.mTotalVerticalCount = totalVerticalCount;
        if (mTotalHorizontalCount <= 10 && mTotalVerticalCount <= 8) {
            mShowDetailBorder = true;
        } else {
            mShowDetailBorder = false;
        }

        // Schedules onDraw; without it the new data would show only on the next unrelated redraw.
        invalidate();
    }


    @Override
    public void onDraw(Canvas canvas) {

        // At density 2 this gives a radius of 20 px (10*2+0.5 truncated) and a font size of 24 px.
        mTagRadius = (int) ((10 * mScale) + 0.5);
        mTagFontSize = (int) ((12 * mScale) + 0.5);

        mViewWidth = getWidth();
        if (mViewWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mViewWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        mViewHeight = getHeight();
        if (mViewHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mViewHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        }


        // A null or empty list skips all fills and tags, leaving only the outer frame.
        if (null != fullColorModelInfos && fullColorModelInfos.size() > 0) {
            if (mShowDetailBorder) { //显示详细边框
                // Cell size in pixels; for example a 400 px width over 4 columns gives 100 px per
                // column.
                float horizontalLineWidth = mViewWidth / (mTotalHorizontalCount * 1.0f);
                // Per-cell padding added when sizing a block; both paddings are zero, so blocks
                // abut exactly.
                float LeftPaddingWidth = 0;
                float verticalLineHeight = mViewHeight / (mTotalVerticalCount * 1.0f);
                float TopPaddingHeight = 0;

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);

                // Cursor at the top-left of the next block; blocks are laid left to right, then
                // wrap to a new row.
                float lastWidth = 0;
                float lastHeight = 0;
                for (FullColorModelInfo fullColorModelInfo : fullColorModelInfos) {
                    // Blocks with a zero or negative span are skipped and do not move the cursor.
                    if (fullColorModelInfo.getHorizontal() < 1 || fullColorModelInfo.getVertical() < 1) {
                        continue;
                    }

                    paint.setColor(fullColorModelInfo.getRectColor());
                    // Right and bottom edges are the cursor plus the block's span in cells.
                    float width = lastWidth + (horizontalLineWidth + LeftPaddingWidth) * fullColorModelInfo.getHorizontal();
                    float height = lastHeight + (verticalLineHeight + TopPaddingHeight) * fullColorModelInfo.getVertical();
                    canvas.drawRect(lastWidth, lastHeight, width, height, paint);

                    lastWidth += horizontalLineWidth * fullColorModelInfo.getHorizontal();
                    // Wrap when not even one more column fits, allowing 0.5 px for float rounding.
                    // With 100 px columns in a 400 px view, a cursor at 300 stays (400 <= 400.5)
                    // but one at 400 wraps (500 > 400.5).
                    if (lastWidth + horizontalLineWidth > mViewWidth + 0.5) {
                        lastWidth = 0;
                        // The next row starts below the block that ended this row, using that
                        // block's vertical span.
                        lastHeight += verticalLineHeight * fullColorModelInfo.getVertical();
                        // Past the bottom the cursor returns to the top, so any further blocks
                        // paint over the first row.
                        if (lastHeight + verticalLineHeight > mViewHeight + 0.5) {
                            lastHeight = 0;
                        }
                    }

                }

                Paint line_paint = new Paint();
                line_paint.setAntiAlias(true);
                line_paint.setStrokeWidth(mBorderSize);
                line_paint.setColor(mBorderColor);
                // Only interior lines, at column boundaries 1 to count-1; the edges are covered by
                // the outer frame drawn last.
                for (int i = 1; i < mTotalHorizontalCount; i++) {
                    float startX = horizontalLineWidth * i;
                    float stopX = horizontalLineWidth * i;
                    canvas.drawLine(startX, 0, stopX, mViewHeight, line_paint);
                }
                for (int i = 1; i < mTotalVerticalCount; i++) {
                    float startY = verticalLineHeight * i;
                    float stopY = verticalLineHeight * i;
                    canvas.drawLine(0, startY, mViewWidth, stopY, line_paint);
                }


                // Tags are drawn in a second pass so they sit above the fills and grid lines.
                Paint tagPaint = new Paint();
                tagPaint.setAntiAlias(true);
                tagPaint.setStyle(Paint.Style.FILL);

                Paint textPaint = new Paint();
                textPaint.setAntiAlias(true);
                textPaint.setStrokeWidth(mBorderSize);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setColor(Color.parseColor("#ffffff"));
                textPaint.setTextSize(mTagFontSize);

                // Replays the fill pass's cursor walk step for step so each tag lands on its own
                // block; the two walks must stay identical.
                float lastWidth2 = 0;
                float lastHeight2 = 0;
                for (FullColorModelInfo fullColorModelInfo : fullColorModelInfos) {
                    if (fullColorModelInfo.getHorizontal() < 1 || fullColorModelInfo.getVertical() < 1) {
                        continue;
                    }
                    tagPaint.setColor(fullColorModelInfo.getTagColor());
                    // The tag centre is the block's midpoint; for example a 3-column block at
                    // cursor 0 with 100 px columns centres at x 150.
                    float x = lastWidth2 + fullColorModelInfo.getHorizontal() * horizontalLineWidth / 2;
                    float y = lastHeight2 + fullColorModelInfo.getVertical() * verticalLineHeight / 2;

                    //横向出界处理

                    if (x + mTagRadius > mViewWidth) {
                        // Equivalent to x = width - radius, so the tag's right edge touches the
                        // view edge.
                        x = x - (x + mTagRadius - mViewWidth);
                    }
                    // The left clamp acts on the centre, not the edge, so a tag clamped to 0 is
                    // half outside the view.
                    if (x < 0) {
                        x = 0;
                    }
                    //纵向出界处理

                    if (y + mTagRadius > mViewHeight) {
                        // Equivalent to y = height - radius, so the tag's bottom edge touches the
                        // view edge.
                        y = y - (y + mTagRadius - mViewHeight);
                    }
                    if (y < 0) {
                        y = 0;
                    }

                    String horizontalNumRect = fullColorModelInfo.getHorizontal() + " × " + fullColorModelInfo.getVertical();
                    // A single row or column is labeled with its cell count inside a circle, for
                    // example 1 × 5 shows "5"; any other block shows its "h × v" text inside a
                    // pill.
                    if (fullColorModelInfo.getHorizontal() == 1 || fullColorModelInfo.getVertical() == 1) {
                        canvas.drawCircle(x, y, mTagRadius, tagPaint);
                        horizontalNumRect = String.valueOf(fullColorModelInfo.getHorizontal() * fullColorModelInfo.getVertical());
                    } else {
                        // The pill is the text width plus one radius wide and two radii tall; a
                        // corner radius of mTagRadius makes its ends round.
                        float widthRect = textPaint.measureText(horizontalNumRect) + mTagRadius;
                        RectF oval = new RectF(x - widthRect / 2, y - mTagRadius, x + widthRect / 2, y + mTagRadius);
                        canvas.drawRoundRect(oval, mTagRadius, mTagRadius, tagPaint);
                    }
                    // Placing the baseline a third of the font size below the centre roughly
                    // centres the glyphs; the division is integer, so 24 px gives 8.
                    canvas.drawText(horizontalNumRect, x, y + mTagFontSize / 3, textPaint);

                    lastWidth2 += fullColorModelInfo.getHorizontal() * horizontalLineWidth;
                    if (lastWidth2 + horizontalLineWidth > mViewWidth + 0.5) {
                        lastWidth2 = 0;
                        lastHeight2 += fullColorModelInfo.getVertical() * verticalLineHeight;
                        if (lastHeight2 + verticalLineHeight > mViewHeight + 0.5) {
                            lastHeight2 = 0;
                        }
                    }
                }
            } else {    //不显示详细边框
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setStyle(Paint.Style.FILL);

                Paint line_paint = new Paint();
                line_paint.setAntiAlias(true);
                line_paint.setStrokeWidth(mBorderSize);
                line_paint.setColor(mBorderColor);

                // A single block fills the whole view, with its tag centred.
                if (fullColorModelInfos.size() == 1) {
                    FullColorModelInfo fullColorModelInfo = fullColorModelInfos.get(0);
                    paint.setColor(fullColorModelInfo.getRectColor());
                    canvas.drawRect(0, 0, mViewWidth, mViewHeight, paint);
                    String horizontalNumRect = fullColorModelInfo.getHorizontal() + " × " + fullColorModelInfo.getVertical();
                    boolean isCircle = false;
                    if (fullColorModelInfo.getHorizontal() == 1 || fullColorModelInfo.getVertical() == 1) {
                        isCircle = true;
                        horizontalNumRect = String.valueOf(fullColorModelInfo.getHorizontal() * fullColorModelInfo.getVertical());
                    }
                    // Integer division: a 401 px wide view puts the tag at x 200.
                    drawTag(canvas, mViewWidth / 2, mViewHeight / 2, fullColorModelInfo.getTagColor(), horizontalNumRect, isCircle);

                } else if (fullColorModelInfos.size() == 2) {
                    FullColorModelInfo fullColorModelInfo1 = fullColorModelInfos.get(0);
                    FullColorModelInfo fullColorModelInfo2 = fullColorModelInfos.get(1);
                    // If the first block spans every column it becomes the top band (3/4 of the
                    // height). Otherwise, if it spans every row, it becomes the left band (4/5 of
                    // the width). When neither holds, nothing is filled.
                    if (fullColorModelInfo1.getHorizontal() == mTotalHorizontalCount) {
                        //横向分割（上3/4，下1/4）
                        paint.setColor(fullColorModelInfo1.getRectColor());
                        // Integer arithmetic: a 300 px height splits at 225, and the first tag
                        // sits at 112 (225/2 truncated).
                        canvas.drawRect(0, 0, mViewWidth, mViewHeight * 3 / 4, paint);
                        paint.setColor(fullColorModelInfo2.getRectColor());
                        canvas.drawRect(0, mViewHeight * 3 / 4, mViewWidth, mViewHeight, paint);
                        canvas.drawLine(0, mViewHeight * 3 / 4, mViewWidth, mViewHeight * 3 / 4, line_paint);

                        float x, y;
                        x = mViewWidth / 2;
                        y = mViewHeight * 3 / 4 / 2;
                        String horizontalNumRect = fullColorModelInfo1.getHorizontal() + " × " + fullColorModelInfo1.getVertical();
                        boolean isCircle = false;
                        if (fullColorModelInfo1.getHorizontal() == 1 || fullColorModelInfo1.getVertical() == 1) {
                            isCircle = true;
                            horizontalNumRect = String.valueOf(fullColorModelInfo1.getHorizontal() * fullColorModelInfo1.getVertical());
                        }
                        drawTag(canvas, x, y, fullColorModelInfo1.getTagColor(), horizontalNumRect, isCircle);

                        horizontalNumRect = fullColorModelInfo2.getHorizontal() + " × " + fullColorModelInfo2.getVertical();
                        isCircle = false;
                        if (fullColorModelInfo2.getHorizontal() == 1 || fullColorModelInfo2.getVertical() == 1) {
                            isCircle = true;
                            horizontalNumRect = String.valueOf(fullColorModelInfo2.getHorizontal() * fullColorModelInfo2.getVertical());
                        }
                        x = mViewWidth / 2;
                        // Centre of the bottom quarter: with a 300 px height, 225 + 75/2 gives
                        // 262.
                        y = mViewHeight * 3 / 4 + (mViewHeight * 1 / 4) / 2;
                        drawTag(canvas, x, y, fullColorModelInfo2.getTagColor(), horizontalNumRect, isCircle);
                    } else if (fullColorModelInfo1.getVertical() == mTotalVerticalCount) {
                        // 纵向分割（左4/5，右1/5）
                        paint.setColor(fullColorModelInfo1.getRectColor());
                        // For a 500 px width the split falls at 400, and the right band's tag
                        // centres at 400 + 100/2 = 450.
                        canvas.drawRect(0, 0, mViewWidth * 4 / 5, mViewHeight, paint);
                        paint.setColor(fullColorModelInfo2.getRectColor());
                        canvas.drawRect(mViewWidth * 4 / 5, 0, mViewWidth, mViewHeight, paint);
                        canvas.drawLine(mViewWidth * 4 / 5, 0, mViewWidth * 4 / 5, mViewHeight, line_paint);

                        float x, y;
                        x = mViewWidth * 4 / 5 / 2;
                        y = mViewHeight / 2;
                        String horizontalNumRect = fullColorModelInfo1.getHorizontal() + " × " + fullColorModelInfo1.getVertical();
                        boolean isCircle = false;
                        if (fullColorModelInfo1.getHorizontal() == 1 || fullColorModelInfo1.getVertical() == 1) {
                            isCircle = true;
                            horizontalNumRect = String.valueOf(fullColorModelInfo1.getHorizontal() * fullColorModelInfo1.getVertical());
                        }
                        drawTag(canvas, x, y, fullColorModelInfo1.getTagColor(), horizontalNumRect, isCircle);

                        horizontalNumRect = fullColorModelInfo2.getHorizontal() + " × " + fullColorModelInfo2.getVertical();
                        isCircle = false;
                        if (fullColorModelInfo2.getHorizontal() == 1 || fullColorModelInfo2.getVertical() == 1) {
                            isCircle = true;
                            horizontalNumRect = String.valueOf(fullColorModelInfo2.getHorizontal() * fullColorModelInfo2.getVertical());
                        }
                        x = mViewWidth * 4 / 5 + (mViewWidth * 1 / 5) / 2;
                        drawTag(canvas, x, y, fullColorModelInfo2.getTagColor(), horizontalNumRect, isCircle);
                    }

                } else if (fullColorModelInfos.size() == 4) {
                    // The four blocks are read in order top-left, top-right, bottom-left,
                    // bottom-right, with splits at 4/5 of the width and 3/4 of the height; any
                    // other block count fills nothing.
                    FullColorModelInfo fullColorModelInfo1 = fullColorModelInfos.get(0);
                    FullColorModelInfo fullColorModelInfo2 = fullColorModelInfos.get(1);
                    FullColorModelInfo fullColorModelInfo3 = fullColorModelInfos.get(2);
                    FullColorModelInfo fullColorModelInfo4 = fullColorModelInfos.get(3);

                    // 纵向横向分割
                    paint.setColor(fullColorModelInfo1.getRectColor());
                    canvas.drawRect(0, 0, mViewWidth * 4 / 5, mViewHeight * 3 / 4, paint);
                    paint.setColor(fullColorModelInfo2.getRectColor());
                    canvas.drawRect(mViewWidth * 4 / 5, 0, mViewWidth, mViewHeight * 3 / 4, paint);
                    paint.setColor(fullColorModelInfo3.getRectColor());
                    canvas.drawRect(0, mViewHeight * 3 / 4, mViewWidth * 4 / 5, mViewHeight, paint);
                    paint.setColor(fullColorModelInfo4.getRectColor());
                    canvas.drawRect(mViewWidth * 4 / 5, mViewHeight * 3 / 4, mViewWidth, mViewHeight, paint);
                    // Both split lines run across the full view and come after all fills so they
                    // stay visible.
                    canvas.drawLine(mViewWidth * 4 / 5, 0, mViewWidth * 4 / 5, mViewHeight, line_paint);
                    canvas.drawLine(0, mViewHeight * 3 / 4, mViewWidth, mViewHeight * 3 / 4, line_paint);

                    float x, y;
                    x = mViewWidth * 4 / 5 / 2;
                    y = mViewHeight * 3 / 4 / 2;
                    String horizontalNumRect = fullColorModelInfo1.getHorizontal() + " × " + fullColorModelInfo1.getVertical();
                    boolean isCircle = false;
                    if (fullColorModelInfo1.getHorizontal() == 1 || fullColorModelInfo1.getVertical() == 1) {
                        isCircle = true;
                        horizontalNumRect = String.valueOf(fullColorModelInfo1.getHorizontal() * fullColorModelInfo1.getVertical());
                    }
                    drawTag(canvas, x, y, fullColorModelInfo1.getTagColor(), horizontalNumRect, isCircle);

                    horizontalNumRect = fullColorModelInfo2.getHorizontal() + " × " + fullColorModelInfo2.getVertical();
                    isCircle = false;
                    if (fullColorModelInfo2.getHorizontal() == 1 || fullColorModelInfo2.getVertical() == 1) {
                        isCircle = true;
                        horizontalNumRect = String.valueOf(fullColorModelInfo2.getHorizontal() * fullColorModelInfo2.getVertical());
                    }
                    x = mViewWidth * 4 / 5 + (mViewWidth * 1 / 5) / 2;
                    y = mViewHeight * 3 / 4 / 2;
                    drawTag(canvas, x, y, fullColorModelInfo2.getTagColor(), horizontalNumRect, isCircle);

                    horizontalNumRect = fullColorModelInfo3.getHorizontal() + " × " + fullColorModelInfo3.getVertical();
                    isCircle = false;
                    if (fullColorModelInfo3.getHorizontal() == 1 || fullColorModelInfo3.getVertical() == 1) {
                        isCircle = true;
                        horizontalNumRect = String.valueOf(fullColorModelInfo3.getHorizontal() * fullColorModelInfo3.getVertical());
                    }
                    x = mViewWidth * 4 / 5 / 2;
                    y = mViewHeight * 3 / 4 + (mViewHeight * 1 / 4) / 2;
                    drawTag(canvas, x, y, fullColorModelInfo3.getTagColor(), horizontalNumRect, isCircle);

                    horizontalNumRect = fullColorModelInfo4.getHorizontal() + " × " + fullColorModelInfo4.getVertical();
                    isCircle = false;
                    if (fullColorModelInfo4.getHorizontal() == 1 || fullColorModelInfo4.getVertical() == 1) {
                        isCircle = true;
                        horizontalNumRect = String.valueOf(fullColorModelInfo4.getHorizontal() * fullColorModelInfo4.getVertical());
                    }
                    x = mViewWidth * 4 / 5 + (mViewWidth * 1 / 5) / 2;
                    y = mViewHeight * 3 / 4 + (mViewHeight * 1 / 4) / 2;
                    drawTag(canvas, x, y, fullColorModelInfo4.getTagColor(), horizontalNumRect, isCircle);
                }
            }
        }


        // Drawn last in every mode so it lies over the fills; the 2 px stroke is centred on the
        // view edges, so about half of it falls outside the view.
        Paint frontPaint = new Paint();
        frontPaint.setAntiAlias(true);
        frontPaint.setStrokeWidth(mOuterBorderSize);
        frontPaint.setStyle(Paint.Style.STROKE);

        frontPaint.setColor(mBorderColor);
        canvas.drawRect(new Rect(0, 0, mViewWidth, mViewHeight), frontPaint);

    }


    /**
     * Draws the same tag shape as the detailed pass: a circle when isCircle, otherwise a pill
     * sized to the text, with white text centred on (x, y). It creates fresh Paints on each call
     * and relies on the radius and font size set at the start of onDraw, so it must run inside
     * onDraw.
     */
    private void drawTag(Canvas canvas, float x, float y, int tagColor, String text, boolean isCircle) {
        Paint tagPaint = new Paint();
        tagPaint.setAntiAlias(true);
        tagPaint.setStyle(Paint.Style.FILL);

        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(mBorderSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTextSize(mTagFontSize);

        tagPaint.setColor(tagColor);

        if (isCircle) {
            canvas.drawCircle(x, y, mTagRadius, tagPaint);
        } else {
            float width = textPaint.measureText(text) + mTagRadius;
            RectF oval = new RectF(x - width / 2, y - mTagRadius, x + width / 2, y + mTagRadius);
            canvas.drawRoundRect(oval, mTagRadius, mTagRadius, tagPaint);
        }
        canvas.drawText(text, x, y + mTagFontSize / 3, textPaint);
    }
}
