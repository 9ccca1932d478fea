/*
 * Draws a preview of how a screen is split into pages. Each PageMetrics entry is a rectangle of
 * whole grid units, filled with its fill colour and marked with a badge that shows either its unit
 * count or its "W × H" size. setData stores the list and the grid size and picks the drawing mode.
 * onDraw then either packs the entries row by row onto a columns × rows grid with divider lines,
 * or, when the grid is too large for that, uses fixed 1-, 2- or 4-region layouts whose badges come
 * from drawCell. A light grey border is drawn around the view after either mode, even when there
 * are no entries.
 */
package cn.fenvinor.huiduapp.ledart.ui.recommend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Display a matrix layout used in a screen
 */

public class FullColorMatrixView extends View {
    /**
     * Kept only to read the display density in the constructors.
     */
    private Context context;
    /**
     * Scale factor that turns the dp sizes of badges and text into pixels.
     */
    private float density;
    /**
     * Entries in drawing order. setData keeps the list object it is given rather than a copy, so
     * later changes to that list show up on the next redraw. With the one-argument constructor
     * this stays null until setData is called, and onDraw then draws only the border.
     */
    private List<PageMetrics> cells;
    /**
     * Badge radius and label size in pixels, recomputed at the start of every onDraw; drawCell
     * reads them, so it only works during a draw.
     */
    private int dotRadius;
    private int textSize;

    /**
     * Stroke for the divider lines and the text; borderStrokeWidth is used only for the outer
     * frame.
     */
    private int thinStrokeWidth = 1;
    private int borderStrokeWidth = 2;
    private int lineColor = Color.parseColor("#cccccc");
    /**
     * Chooses between the unit-grid drawing and the fixed 1/2/4-region layouts, and is recomputed
     * by every setData call.
     */
    private boolean useGrid = true;

    /**
     * Grid size in units, used as divisors for the unit size in grid mode and matched against
     * entry spans in the two-entry layout.
     */
    private int columns, rows;
    private int viewWidth, viewHeight;

    public FullColorMatrixView(Context context) {
        super(context);
        this.context = context;
        this.density = this.context.getResources().getDisplayMetrics().density;
    }

    public FullColorMatrixView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.density = this.context.getResources().getDisplayMetrics().density;
        cells = new ArrayList<>();
    }

    /**
     * Replaces the entries and the grid size, then asks for a redraw. Grid mode is kept only while
     * the grid is at most 10 columns by 8 rows: for example 10×8 uses the grid, while 11×4 falls
     * back to the fixed layouts.
     */
    public void setData(List<PageMetrics> cells, int columns, int rows) {
        this.cells = cells;
        this.columns = columns;
        this.rows = rows;
        this.useGrid = this.columns <= 10 && this.rows <= 8;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Rounds to the nearest pixel. At density 3.0, 10*3+0.5 = 30.5 gives a 30 px radius and
        // 12*3+0.5 = 36.5 gives 36 px text.
        dotRadius = (int) (10 * density + 0.5);
        textSize = (int) (12 * density + 0.5);
        viewWidth = getWidth();
        if (viewWidth == ViewGroup.LayoutParams.WRAP_CONTENT)
            viewWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        viewHeight = getHeight();
        if (viewHeight == ViewGroup.LayoutParams.WRAP_CONTENT)
            viewHeight = ViewGroup.LayoutParams.MATCH_PARENT;

        // With a null or empty list, both modes are skipped and only the border below is drawn.
        if (cells != null && cells.size() > 0) {
            if (useGrid) {
                // Size of one grid unit in pixels; for example a 300 px wide view with 3 columns
                // gives 100 px per unit.
                float gridWidth = viewWidth / (columns * 1f);
                float gridHeight = viewHeight / (rows * 1f);

                Paint rectPaint = new Paint();
                rectPaint.setAntiAlias(true);
                rectPaint.setStyle(Paint.Style.FILL);

                // cell backgrounds
                float x1 = 0, y1 = 0, x2, y2;
                // x1,y1 is a cursor for the top-left corner of the next entry. Entries are laid
                // left to right and wrap to a new row when one more unit column would not fit.
                for (PageMetrics cell : cells) {
                    // Entries less than one unit wide are skipped and do not move the cursor.
                    if (cell.getPageWidth() < 1 || cell.getPageWidth() < 1)
                        continue;
                    // getFillColor() supplies the background fill colour.
                    rectPaint.setColor(cell.getFillColor());
                    x2 = x1 + gridWidth * cell.getPageWidth();
                    y2 = y1 + gridHeight * cell.getPageHeight();
                    canvas.drawRect(x1, y1, x2, y2, rectPaint);

                    x1 = x2;

                    // Wraps when one more unit would pass the right edge; the 0.5 px slack absorbs
                    // float rounding. With 100 px units in 300 px, a 2-unit entry from 0 ends at
                    // 200, and since 200+100 ≤ 300.5 the cursor stays on the row. A 1-unit entry
                    // then ends at 300, and 400 > 300.5 wraps. The new row starts at the bottom of
                    // the entry that closed the row.
                    if (x1 + gridWidth > viewWidth + 0.5) {
                        x1 = 0;
                        y1 = y2;

                        // When no further row fits, the cursor goes back to the top-left corner,
                        // so any later entries are drawn over earlier ones.
                        if (y2 + gridHeight > viewHeight + 0.5) {
                            x1 = 0;
                            y1 = 0;
                        }
                    }
                }

                // grid lines
                Paint linePaint = new Paint();
                linePaint.setAntiAlias(true);
                linePaint.setStrokeWidth(thinStrokeWidth);
                linePaint.setColor(lineColor);

                // Only the interior dividers are drawn here; the outer edge is left to the border
                // at the end.
                for (int i = 1; i < columns; i++)
                    canvas.drawLine(i * gridWidth, 0, i * gridWidth, viewHeight, linePaint);

                for (int i = 1; i < rows; i++)
                    canvas.drawLine(0, i * gridHeight, viewWidth, i * gridHeight, linePaint);

                // center text
                Paint circlePaint = new Paint();
                circlePaint.setAntiAlias(true);
                circlePaint.setStyle(Paint.Style.FILL);
                Paint textPaint = new Paint();
                textPaint.setAntiAlias(true);
                textPaint.setStrokeWidth(thinStrokeWidth);
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setColor(Color.parseColor("#ffffff"));
                textPaint.setTextSize(textSize);

                // The second pass repeats the same cursor walk from the origin, so each badge
                // lands on its entry and is drawn above every background and divider line.
                x1 = 0;
                y1 = 0;
                float x, y;
                for (PageMetrics cell : cells) {
                    if (cell.getPageWidth() < 1 || cell.getPageWidth() < 1)
                        continue;

                    float textBounds;
                    boolean drawText = false;

                    // getBadgeColor() supplies the badge colour.
                    circlePaint.setColor(cell.getBadgeColor());
                    // The badge centre starts at the middle of the entry's rectangle.
                    x = x1 + gridWidth * cell.getPageWidth() / 2f;
                    y = y1 + gridHeight * cell.getPageHeight() / 2f;
                    // Pulls the centre back so the dot's right or bottom edge stays inside the
                    // view, then floors it at 0. For example, with viewWidth 300, x 295 and radius
                    // 30, x becomes 295 − 25 = 270.
                    if (x + dotRadius > viewWidth)
                        x = x - (x + dotRadius - viewWidth);
                    if (x < 0)
                        x = 0;
                    if (y + dotRadius > viewHeight)
                        y = y - (y + dotRadius - viewHeight);
                    if (y < 0)
                        y = 0;

                    // Entries one unit thick in either direction get a round dot with their unit
                    // count. All others get a pill sized to the "W × H" label: text width plus one
                    // radius wide, two radii high, with fully rounded ends.
                    if (cell.getPageWidth() == 1 || cell.getPageHeight() == 1) {
                        canvas.drawCircle(x, y, dotRadius, circlePaint);
                        drawText = true;
                    } else {
                        textBounds = textPaint.measureText(cell.getPageWidth() + " × " + cell.getPageHeight());
                        RectF rect = new RectF(x - (dotRadius + textBounds) / 2f, y - dotRadius,
                                x + (dotRadius + textBounds) / 2f, y + dotRadius);
                        canvas.drawRoundRect(rect, dotRadius, dotRadius, circlePaint);
                    }

                    // The baseline is moved down by a third of the text size (integer division, so
                    // 36 becomes 12) so the label sits roughly centred on y.
                    if (drawText)
                        canvas.drawText(String.valueOf(cell.getPageWidth() * cell.getPageHeight()), x, y + textSize / 3, textPaint);
                    else
                        canvas.drawText(cell.getPageWidth() + " × " + cell.getPageHeight(), x, y + textSize / 3, textPaint);

                    // Advances the cursor exactly as the first pass does, which keeps badges lined
                    // up with their backgrounds.
                    x2 = x1 + gridWidth * cell.getPageWidth();
                    y2 = y1 + gridHeight * cell.getPageHeight();
                    x1 = x2;

                    if (x1 + gridWidth > viewWidth + 0.5) {
                        x1 = 0;
                        y1 = y2;

                        if (y2 + gridHeight > viewHeight + 0.5) {
                            x1 = 0;
                            y1 = 0;
                        }
                    }
                }
            } else {
                Paint rectPaint = new Paint();
                rectPaint.setAntiAlias(true);
                rectPaint.setStyle(Paint.Style.FILL);
                Paint linePaint = new Paint();
                linePaint.setAntiAlias(true);
                linePaint.setStrokeWidth(thinStrokeWidth);
                linePaint.setColor(lineColor);

                // rect
                if (cells.size() == 1) {
                    PageMetrics cell = cells.get(0);
                    // The division is done in int before widening to float, so an odd width such
                    // as 301 centres at 150.
                    float x = viewWidth / 2;
                    float y = viewHeight / 2;
                    int color = cell.getBadgeColor();
                    boolean isCircle;
                    String text;
                    rectPaint.setColor(cell.getFillColor());
                    canvas.drawRect(0, 0, viewWidth, viewHeight, rectPaint);
                    // Uses the same badge rule as grid mode: a count in a dot for one-unit-thick
                    // entries, "W × H" in a pill for the rest.
                    if (cell.getPageWidth() == 1 || cell.getPageHeight() == 1) {
                        isCircle = true;
                        text = String.valueOf(cell.getPageWidth() * cell.getPageHeight());
                    } else {
                        isCircle = false;
                        text = cell.getPageWidth() + " × " + cell.getPageHeight();
                    }
                    drawCell(canvas, x, y, color, text, isCircle);
                } else if (cells.size() == 2) {
                    PageMetrics cell1 = cells.get(0);
                    PageMetrics cell2 = cells.get(1);
                    // If the first entry spans every column, the two entries are stacked and the
                    // first takes the top three quarters. Otherwise, if it spans every row, they
                    // sit side by side split at four fifths. If neither holds, only the border is
                    // drawn.
                    if (cell1.getPageWidth() == columns) {
                        rectPaint.setColor(cell1.getFillColor());
                        // viewHeight * 3 / 4 uses int math, so 401 gives 300.
                        canvas.drawRect(0, 0, viewWidth, viewHeight * 3 / 4, rectPaint);
                        rectPaint.setColor(cell2.getFillColor());
                        canvas.drawRect(0, viewHeight * 3 / 4, viewWidth, viewHeight, rectPaint);
                        canvas.drawLine(0, viewHeight * 3 / 4, viewWidth, viewHeight * 3 / 4, linePaint);

                        float x = viewWidth / 2;
                        float y = (viewHeight * 3 / 4) / 2;
                        int color = cell1.getBadgeColor();
                        boolean isCircle;
                        String text;
                        if (cell1.getPageWidth() == 1 || cell1.getPageHeight() == 1) {
                            isCircle = true;
                            text = String.valueOf(cell1.getPageWidth() * cell1.getPageHeight());
                        } else {
                            isCircle = false;
                            text = cell1.getPageWidth() + " × " + cell1.getPageHeight();
                        }
                        drawCell(canvas, x, y, color, text, isCircle);

                        x = viewWidth / 2;
                        // Centre of the bottom quarter: three quarters plus half of a quarter.
                        y = viewHeight * 3 / 4 + (viewHeight * 1 / 4) / 2;
                        color = cell2.getBadgeColor();
                        if (cell2.getPageWidth() == 1 || cell2.getPageHeight() == 1) {
                            isCircle = true;
                            text = String.valueOf(cell2.getPageWidth() * cell2.getPageHeight());
                        } else {
                            isCircle = false;
                            text = cell2.getPageWidth() + " × " + cell2.getPageHeight();
                        }
                        drawCell(canvas, x, y, color, text, isCircle);
                    } else if (cell1.getPageHeight() == rows) {
                        rectPaint.setColor(cell1.getFillColor());
                        canvas.drawRect(0, 0, viewWidth * 4 / 5, viewHeight, rectPaint);
                        rectPaint.setColor(cell2.getFillColor());
                        canvas.drawRect(viewWidth * 4 / 5, 0, viewWidth, viewHeight, rectPaint);
                        canvas.drawLine(viewWidth * 4 / 5, 0, viewWidth * 4 / 5, viewHeight, linePaint);

                        float x = (viewWidth * 4 / 5) / 2;
                        float y = viewHeight / 2;
                        int color = cell1.getBadgeColor();
                        boolean isCircle;
                        String text;
                        if (cell1.getPageWidth() == 1 || cell1.getPageHeight() == 1) {
                            isCircle = true;
                            text = String.valueOf(cell1.getPageWidth() * cell1.getPageHeight());
                        } else {
                            isCircle = false;
                            text = cell1.getPageWidth() + " × " + cell1.getPageHeight();
                        }
                        drawCell(canvas, x, y, color, text, isCircle);

                        x = viewWidth * 4 / 5 + (viewWidth * 1 / 5) / 2;
                        y = viewHeight / 2;
                        color = cell2.getBadgeColor();
                        if (cell2.getPageWidth() == 1 || cell2.getPageHeight() == 1) {
                            isCircle = true;
                            text = String.valueOf(cell2.getPageWidth() * cell2.getPageHeight());
                        } else {
                            isCircle = false;
                            text = cell2.getPageWidth() + " × " + cell2.getPageHeight();
                        }
                        drawCell(canvas, x, y, color, text, isCircle);
                    }
                } else if (cells.size() == 4) {
                    // The four entries are placed in list order into a 2×2 split at four fifths of
                    // the width and three quarters of the height: top-left, top-right,
                    // bottom-left, bottom-right.
                    PageMetrics cell1 = cells.get(0);
                    PageMetrics cell2 = cells.get(1);
                    PageMetrics cell3 = cells.get(2);
                    PageMetrics cell4 = cells.get(3);

                    rectPaint.setColor(cell1.getFillColor());
                    canvas.drawRect(0, 0, viewWidth * 4 / 5, viewHeight * 3 / 4, rectPaint);
                    rectPaint.setColor(cell2.getFillColor());
                    canvas.drawRect(viewWidth * 4 / 5, 0, viewWidth, viewHeight * 3 / 4, rectPaint);
                    rectPaint.setColor(cell3.getFillColor());
                    canvas.drawRect(0, viewHeight * 3 / 4, viewWidth * 4 / 5, viewHeight, rectPaint);
                    rectPaint.setColor(cell4.getFillColor());
                    canvas.drawRect(viewWidth * 4 / 5, viewHeight * 3 / 4, viewWidth, viewHeight, rectPaint);

                    canvas.drawLine(viewWidth * 4 / 5, 0, viewWidth * 4 / 5, viewHeight, linePaint);
                    canvas.drawLine(0, viewHeight * 3 / 4, viewWidth, viewHeight * 3 / 4, linePaint);

                    // centre circle
                    float x = (viewWidth * 4 / 5) / 2;
                    float y = (viewHeight * 3 / 4) / 2;
                    int color = cell1.getBadgeColor();
                    boolean isCircle;
                    String text;
                    if (cell1.getPageWidth() == 1 || cell1.getPageHeight() == 1) {
                        isCircle = true;
                        text = String.valueOf(cell1.getPageWidth() * cell1.getPageHeight());
                    } else {
                        isCircle = false;
                        text = cell1.getPageWidth() + " × " + cell1.getPageHeight();
                    }
                    drawCell(canvas, x, y, color, text, isCircle);

                    x = viewWidth * 4 / 5 + (viewWidth * 1 / 5) / 2;
                    y = (viewHeight * 3 / 4) / 2;
                    color = cell2.getBadgeColor();
                    if (cell2.getPageWidth() == 1 || cell2.getPageHeight() == 1) {
                        isCircle = true;
                        text = String.valueOf(cell2.getPageWidth() * cell2.getPageHeight());
                    } else {
                        isCircle = false;
                        text = cell2.getPageWidth() + " × " + cell2.getPageHeight();
                    }
                    drawCell(canvas, x, y, color, text, isCircle);

                    x = (viewWidth * 4 / 5) / 2;
                    y = viewHeight * 3 / 4 + (viewHeight * 1 / 4) / 2;
                    color = cell3.getBadgeColor();
                    if (cell3.getPageWidth() == 1 || cell3.getPageHeight() == 1) {
                        isCircle = true;
                        text = String.valueOf(cell3.getPageWidth() * cell3.getPageHeight());
                    } else {
                        isCircle = false;
                        text = cell3.getPageWidth() + " × " + cell3.getPageHeight();
                    }
                    drawCell(canvas, x, y, color, text, isCircle);

                    x = viewWidth * 4 / 5 + (viewWidth * 1 / 5) / 2;
                    y = viewHeight * 3 / 4 + (viewHeight * 1 / 4) / 2;
                    color = cell4.getBadgeColor();
                    if (cell4.getPageWidth() == 1 || cell4.getPageHeight() == 1) {
                        isCircle = true;
                        text = String.valueOf(cell4.getPageWidth() * cell4.getPageHeight());
                    } else {
                        isCircle = false;
                        text = cell4.getPageWidth() + " × " + cell4.getPageHeight();
                    }
                    drawCell(canvas, x, y, color, text, isCircle);
                }
            }
        }

        // border
        Paint borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(borderStrokeWidth);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(lineColor);
        // The 2 px stroke is centred on the view edge, so about half of it falls outside the
        // canvas and is clipped.
        canvas.drawRect(new Rect(0, 0, viewWidth, viewHeight), borderPaint);
    }

    /**
     * Draws one badge centred on (x, y) with white centred text. When isCircle is true it draws a
     * dot of dotRadius; otherwise it draws a pill as wide as the text plus one radius. Its new
     * Paints pick up dotRadius and textSize as set at the start of the current onDraw.
     */
    private void drawCell(Canvas canvas, float x, float y, int color, String text, boolean isCircle) {
        /* centre circle */
        // figure
        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        // text
        Paint textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(thinStrokeWidth);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#ffffff"));
        textPaint.setTextSize(textSize);

        circlePaint.setColor(color);
        if (isCircle) {
            canvas.drawCircle(x, y, dotRadius, circlePaint);
        } else {
            float textBounds = textPaint.measureText(text);
            RectF rect = new RectF(x - (dotRadius + textBounds) / 2f, y - dotRadius,
                    x + (dotRadius + textBounds) / 2f, y + dotRadius);
            canvas.drawRoundRect(rect, dotRadius, dotRadius, circlePaint);
        }

        canvas.drawText(text, x, y + textSize / 3, textPaint);
    }
}
