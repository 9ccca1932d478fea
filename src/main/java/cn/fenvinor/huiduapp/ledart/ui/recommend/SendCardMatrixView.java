/*
 * Draws a scaled map of sending cards as a rows × columns grid. Every column except the last has
 * the first width and the last column has its own width, and the rows follow the same rule.
 * setSendCardMap computes the total size in layout units and requests a redraw. onDraw scales that
 * total to the view, outlines each card, and places a numbered dot coloured by which of the four
 * width/height combinations the card has.
 */
package cn.fenvinor.huiduapp.ledart.ui.recommend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class SendCardMatrixView extends View {
    /**
     * Stays null until setSendCardMap is called, and until then onDraw paints only the white
     * background.
     */
    private RecommendPlanner.LayoutResult cardGrid;

    /**
     * tagColor1 marks a regular width and height, 2 the last-column width, 3 the last-row height,
     * and 4 both. The colour is picked by comparing size values, so if a last size equals the
     * first size, those cards take colour 1 or 3.
     */
    private int tagColor1, tagColor2, tagColor3, tagColor4;

    /**
     * One Paint is shared by outlines and badges, and each drawing step resets the style, colour
     * and stroke it relies on before use.
     */
    private Paint paint = new Paint();

    private int totalWidth, totalHeight;
    private int dotRadius;
    private int textSize;


    public SendCardMatrixView(Context context) {
        super(context);
        initSizes(context);
    }

    public SendCardMatrixView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initSizes(context);
    }

    private void initSizes(Context context) {
        final float density = context.getResources().getDisplayMetrics().density;
        dotRadius = (int) (10 * density + 0.5);
        textSize = (int) (12 * density + 0.5);
    }

    public void setSendCardMap(RecommendPlanner.LayoutResult layoutResult) {
        this.cardGrid = layoutResult;

        // Totals in layout units; for example 3 columns at 256 with a last column of 128 give
        // 256*2+128 = 640.
        this.totalWidth = this.cardGrid.firstColumnOffset * (this.cardGrid.columns - 1) + this.cardGrid.lastColumnOffset;
        this.totalHeight = this.cardGrid.firstRowOffset * (this.cardGrid.rows - 1) + this.cardGrid.lastRowOffset;

        invalidate();
    }

    /**
     * The tag colours are read on the next onDraw and these setters do not request a redraw, so
     * set them before setSendCardMap.
     */
    public void setTagColor1(int tagColor1) {
        this.tagColor1 = tagColor1;
    }

    public void setTagColor2(int tagColor2) {
        this.tagColor2 = tagColor2;
    }

    public void setTagColor3(int tagColor3) {
        this.tagColor3 = tagColor3;
    }

    public void setTagColor4(int tagColor4) {
        this.tagColor4 = tagColor4;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final int w = getWidth();
        final int h = getHeight();
        // Pixels per layout unit. A 320 px view over 640 units gives 0.5, so the column edges fall
        // at 128, 256 and 320 px.
        final float cellW = (w * 1.0f) / this.totalWidth;
        final float cellH = (h * 1.0f) / this.totalHeight;

        // clear canvas
        this.paint.setColor(Color.WHITE);
        this.paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, w, h, this.paint);

        if (cardGrid != null) {


            float left, top, right, bottom;
            float left1, top1, right1, bottom1;

            left = 0;
            top = 0;
            int cellIndex = 0;

            // Walks the cards row by row, left to right, so the badge numbers run from 1 in
            // reading order.
            for (int i = 0; i < this.cardGrid.rows; i++) {
                final int curCellH = (i == this.cardGrid.rows - 1) ? this.cardGrid.lastRowOffset : this.cardGrid.firstRowOffset;
                right = 0;

                for (int j = 0; j < this.cardGrid.columns; j++) {
                    final int curCellW = (j == this.cardGrid.columns - 1) ? this.cardGrid.lastColumnOffset : this.cardGrid.firstColumnOffset;
                    Log.d("SendCardMatrixView", "onDraw: w: "+curCellW+", h: "+curCellH);
                    final float cellIndicatorX, cellIndicatorY;

                    // border
                    left1 = left * cellW;
                    top1 = top * cellH;
                    right += curCellW;
                    right1 = right * cellW;
                    bottom = top + curCellH;
                    bottom1 = bottom * cellH;
                    this.paint.setColor(Color.parseColor("#cccccc"));
                    this.paint.setStyle(Paint.Style.STROKE);
                    this.paint.setStrokeWidth(2);
                    canvas.drawRect(left1, top1, right1, bottom1, this.paint);
                    cellIndex++;

                    // indicator
                    cellIndicatorX = (left1 + right1) / 2;
                    cellIndicatorY = (top1 + bottom1) / 2;

                    int tagColor;

                    // The width decides between the colour pairs (1/3 against 2/4), and the height
                    // decides within the pair.
                    if (curCellW == this.cardGrid.firstColumnOffset) {
                        tagColor = (curCellH == this.cardGrid.firstRowOffset) ? tagColor1 : tagColor3;
                    } else {
                        tagColor = (curCellH == this.cardGrid.firstRowOffset) ? tagColor2 : tagColor4;
                    }

                    this.drawBadge(canvas, cellIndicatorX, cellIndicatorY, tagColor, String.valueOf(cellIndex));
                    left = right;
                }

                left = 0;
                top += curCellH;
            }
        }
    }

    /**
     * Draws a filled dot with centred white text. It leaves the shared paint in fill style with
     * white text settings, which is why onDraw resets colour, style and stroke before each
     * outline.
     */
    private void drawBadge(Canvas canvas, float centerX, float centerY, int color, String text) {

        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(color);
        canvas.drawCircle(centerX, centerY, dotRadius, this.paint);

        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(1);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setColor(Color.WHITE);
        this.paint.setTextSize(textSize);
        canvas.drawText(text, centerX, centerY + textSize / 3f, this.paint);
    }
}
