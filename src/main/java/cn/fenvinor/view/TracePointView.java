/*
 * A scrollable, zoomable grid on which the user places numbered points, either by tapping a cell
 * or by dragging one of the four arrow handles around the selected cell across neighbouring cells.
 * `cells` holds each cell's 1-based sequence number, `points` holds the order, and `pointCount`
 * counts every entry, blanks included. `addPoint` is the one place points are added, reached from
 * taps and handle drags, and it reports to the `PointListener`. Once the count reaches the
 * listener's maximum, the next add copies the whole sequence shifted onto the new cell.
 * `offsetX`/`offsetY` and the on-screen `selectionRect` are moved together so the box stays over
 * its cell while scrolling or zooming.
 */
package cn.fenvinor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class TracePointView extends View {
    /**
     * Distance in raw pixels, not dp, on either axis. It separates a tap from a drag or pan, and
     * it is also the step forced each event while auto-scrolling at an edge.
     */
    private static final int SLOP = 10;

    // header 颜色、字体
    private int headerTextColor;
    private float headerTextSize;
    private float headerHeight;
    private float headerWidth;

    // cell 颜色、字体
    private float cellTextSize;
    private int cellTextColor;
    private float cellHeight;
    private float cellWidth;

    // grid 线宽、颜色
    private float gridLineWidth;
    private int gridLineColor;

    // 选择框线宽、颜色
    private float selectionStrokeWidth;
    private int selectionColor;
    private int selectedTextColor;

    private Paint paint;
    /**
     * Taken from the listener in reset; while both are 0, onDraw draws nothing.
     */
    private int rowCount, columnCount;

    // 动态缩放，移动
    private float offsetX, offsetY;
    // 触发滑动等时的坐标
    private float lastX, lastY, lastSpacing;
    /**
     * First finger position at ACTION_DOWN; tap and drag-start thresholds are measured from here,
     * while lastX/lastY hold the previous event.
     */
    private float downX, downY;
    /**
     * Zoom keeps cellWidth inside these bounds; setCellSize does not check them.
     */
    private float minCellWidth, maxCellWidth;

    // 选中的单元格位置，有没有超界，没有为 -1
    private Point selectedCell = new Point(-1, -1);
    // 选择框在视图中的位置
    private RectF selectionRect = new RectF();

    /**
     * reset reads the limits and grid size from here, so the listener must be set before reset.
     * Normal and blank adds report onPointAdded, undo reports onPointRemoved or
     * onPointOverwritten, and a completed shifted copy reports onPointsClosed.
     */
    public interface PointListener {
        void onPointAdded(Point point);

        void onPointRemoved();

        void onPointsClosed(List<Point> points);

        int getMaxPoints();

        int getRowCount();

        int getColumnCount();

        void onPointOverwritten();
    }

    private PointListener callback;

    /**
     * markerColor fills the translucent circle drawn over the handle being dragged; maxPoints is
     * the count at which addPoint switches to copying the sequence.
     */
    private int markerColor, maxPoints;
    /**
     * Row-major, index row * columnCount + column; 0 means empty, otherwise the 1-based number of
     * the point placed there.
     */
    private int[] cells;
    private Bitmap leftArrowBitmap, upArrowBitmap, rightArrowBitmap, downArrowBitmap;
    /**
     * Entries in order of addition; blank entries are (-1, -1) and have no cell.
     */
    private List<Point> points;
    /**
     * Width of the band near the view edges where a handle drag scrolls the grid instead of only
     * moving the box edge.
     */
    private float scrollMargin;
    private float markerRadius;
    /**
     * Counts every entry, blanks included, so numbers written into cells skip the numbers taken by
     * blanks; after a shifted copy it exceeds maxPoints.
     */
    private int pointCount;
    /**
     * Scratch rectangle reused for clip areas and arrow bounds so drawing allocates nothing per
     * frame.
     */
    private RectF tmpRect = new RectF();
    private boolean isDraggingSelection;// dragging with started handle
    private boolean isPanning;// dragging without started handle
    /**
     * Set by a second finger and cleared only on UP or CANCEL, so lifting one finger of a pinch
     * does not start a pan.
     */
    private boolean isZooming;

    public TracePointView(Context context) {
        super(context);
        initDefaults();
    }

    public TracePointView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
    }

    /**
     * Sizes are given in dp and turned into pixels with the screen density so the grid looks the
     * same on different screens.
     */
    private void initDefaults() {
        points = new ArrayList<>();
        paint = new Paint();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        headerHeight = 20 * dm.density;
        headerWidth = 35 * dm.density;
        cellHeight = 20 * dm.density;
        cellWidth = 35 * dm.density;
        scrollMargin = 30 * dm.density;
        // Text uses scaledDensity so it also follows the user's font scale setting.
        headerTextSize = 14 * dm.scaledDensity;
        cellTextSize = 14 * dm.scaledDensity;
        // Stays at 1 raw pixel; it is not scaled by density.
        gridLineWidth = 1;
        selectionStrokeWidth = 2 * dm.density;
        markerRadius = 40 * dm.density;
        minCellWidth = 30 * dm.density;
        maxCellWidth = 60 * dm.density;

        headerTextColor = 0xFF666666;
        cellTextColor = 0xFF000000;
        gridLineColor = 0xFFC0C0C0;

        // The leading 0x33 is the alpha, so the marker circle only tints the arrow under it.
        markerColor = 0x33000000;

        selectionColor = 0xFF3399FF;
        selectedTextColor = 0xFF3366FF;

        // One-element array until reset sizes it from the listener.
        cells = new int[1];
        // Decoded once here and scaled into a square at draw time by drawSelection.
        leftArrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.drag_left_arrow);
        rightArrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.drag_right_arrow);
        upArrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.drag_up_arrow);
        downArrowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.drag_down_arrow);
    }

    /**
     * Arguments are in dp; the change shows on the next redraw, and the zoom bounds only apply at
     * the next pinch.
     */
    public void setCellSize(int cellWidth, int cellHeight) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        this.cellWidth = cellWidth * dm.density;
        this.cellHeight = cellHeight * dm.density;
    }

    /**
     * Unlike setCellSize, the width is used in pixels as given; a value of 0 or less skips drawing
     * the row headers.
     */
    public void setHeaderColumnWidth(float width) {
        headerWidth = width;
    }

    public void setHeaderRowHeight(float height) {
        headerHeight = height;
    }

    /**
     * Size is taken in sp and turned into pixels with scaledDensity.
     */
    public void setHeaderTextSize(float size) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        headerTextSize = size * dm.scaledDensity;
    }

    public void setHeaderTextColor(int color) {
        headerTextColor = color;
    }

    public void setCellTextSize(float size) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        cellTextSize = size * dm.scaledDensity;
    }

    public void setCellTextColor(int color) {
        cellTextColor = color;
    }

    public void setGridLineWidth(float width) {
        gridLineWidth = width;
    }

    public void setGridLineColor(int color) {
        gridLineColor = color;
    }

    public void setCallback(PointListener callback) {
        this.callback = callback;
    }

    /**
     * Must run after setCallback and before any touch, because addPoint indexes cells with the row
     * and column counts read here. The fresh array is all zeros, so every cell starts empty.
     */
    public void reset() {
        maxPoints = callback.getMaxPoints();
        rowCount = callback.getRowCount();
        columnCount = callback.getColumnCount();

        cells = new int[rowCount * columnCount];
        pointCount = 0;
        selectedCell.set(-1, -1);
        points.clear();
        invalidate();
    }

    /**
     * Returns false if the cell already holds a number. Below the limit it numbers the cell,
     * appends the point and notifies the listener. At the limit it instead copies the whole
     * sequence onto a new position. Example: columnCount 5, column 2, row 3 gives index 17.
     */
    public boolean addPoint(int column, int row) {
        int index = columnCount * row + column;
        if (cells[index] != 0) {
            return false;
        }

        // Limit reached: the first stored point becomes (column, row) and every other point moves
        // by the same offset, with copies numbered after the current count.
        if (pointCount >= maxPoints) {
            Point first = points.get(0);
            // Example: first point (2,3), new cell (5,1) gives offset (3,-2), so (3,3) maps to
            // (6,1) and (3,4) to (6,2).
            int axisOffsetX = column - first.x;
            int axisOffsetY = row - first.y;
            // Copies are numbered from savedCount + 1 onward, so a rollback can clear exactly them
            // with the check below.
            int savedCount = pointCount;
            List<Point> newPoints = new ArrayList<>();
            for (int i = 0; i < points.size(); ++i) {
                Point point = points.get(i);
                // Blank entries stay blank in the copy but still take a number, keeping the
                // numbering in step with the original.
                if (point.x == -1 || point.y == -1) {
                    newPoints.add(new Point(-1, -1));
                    ++pointCount;
                    continue;
                }
                int x = point.x + axisOffsetX, y = point.y + axisOffsetY;
                // A copy that lands off the grid or on a numbered cell stops the loop, leaving
                // newPoints shorter than points.
                if (x < 0 || x >= columnCount || y < 0 || y >= rowCount) {
                    break;
                }
                int cellIndex = y * columnCount + x;
                if (cells[cellIndex] != 0) {
                    break;
                }

                cells[cellIndex] = ++pointCount;
                newPoints.add(new Point(x, y));
            }
            // Partial copy: clear every cell numbered above savedCount and restore the count, so
            // the grid looks exactly as before the call.
            if (newPoints.size() != points.size()) {
                for (int i = 0; i < cells.length; ++i) {
                    if (cells[i] > savedCount) {
                        cells[i] = 0;
                    }
                }
                pointCount = savedCount;
                Toast.makeText(getContext(), getContext().getString(R.string.plot_point_error),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
            // The copied points are handed only to the listener; the points list still holds the
            // original sequence, and pointCount now exceeds maxPoints.
            callback.onPointsClosed(newPoints);
            return true;
        }
        cells[index] = ++pointCount;
        Point point = new Point(column, row);
        points.add(point);
        callback.onPointAdded(point);
        return true;
    }

    /**
     * Takes back the newest entry and moves the selection to the cell of the entry before it.
     * After a shifted copy it removes the whole copy in one step.
     */
    public void undo() {
        if (pointCount <= 0) {
            return;
        }
        // Normal case: clear the cell holding the newest number. If the previous entry was a
        // blank, no cell matches pointCount - 1 and the selection stays where it was.
        if (pointCount <= maxPoints) {
            for (int i = 0; i < cells.length; ++i) {
                if (cells[i] == pointCount) {
                    cells[i] = 0;
                }
                // When pointCount is 1, pointCount - 1 is 0 and matches every empty cell; the
                // pointCount == 0 check below then clears that selection.
                if (cells[i] == pointCount - 1) {
                    selectedCell.set(i % columnCount, i / columnCount);
                }
            }
            pointCount--;
            points.remove(points.size() - 1);
            callback.onPointRemoved();
        } else {
            // After a copy: clears every cell numbered maxPoints or above, which covers the copied
            // run and the cell numbered maxPoints. The count drops to maxPoints - 1, and the cell
            // numbered maxPoints - 1 becomes selected.
            for (int i = 0; i < cells.length; ++i) {
                if (cells[i] >= maxPoints) {
                    cells[i] = 0;
                }
                if (cells[i] == maxPoints - 1) {
                    selectedCell.set(i % columnCount, i / columnCount);
                }
            }
            pointCount = maxPoints - 1;
            points.remove(points.size() - 1);
            callback.onPointOverwritten();
        }
        // selectCell rechecks the bounds and rebuilds selectionRect at the current zoom and
        // scroll.
        if (pointCount == 0) {
            selectedCell.set(-1, -1);
        } else {
            selectCell(selectedCell.x, selectedCell.y);
        }

        invalidate();
    }

    /**
     * Takes up a number without marking a cell, so the next real point's number skips one; nothing
     * happens once the limit is reached.
     */
    public void addBlankPoint() {
        if (pointCount < maxPoints) {
            ++pointCount;
            Point point = new Point(-1, -1);
            points.add(point);
            callback.onPointAdded(point);
        }
    }

    /**
     * Out-of-range input clears the selection without touching selectionRect.
     */
    private void selectCell(int column, int row) {
        if (column >= 0 && column < columnCount && row >= 0 && row < rowCount) {
            selectedCell.set(column, row);
            updateSelectionRect(column, row);
        } else {
            selectedCell.set(-1, -1);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing to draw until reset has set a non-empty grid.
        if (columnCount <= 0 || rowCount <= 0) {
            return;
        }
        drawGrid(canvas);
        drawHeaders(canvas);
        drawCellValues(canvas);
        drawSelection(canvas);
    }

    // 先画线，再画字，再画框，这样才不会让字体和框被线挡着
    private void drawGrid(Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(gridLineColor);
        paint.setStrokeWidth(gridLineWidth);

        // Border along the bottom edge of the view, drawn regardless of scroll.
        canvas.drawLine(0, canvas.getHeight() - 1, canvas.getWidth(), canvas.getHeight() - 1, paint);

        float headerTop = headerHeight;
        float headerLeft = headerWidth;
        // Ends include the scroll offset, so lines stop where the table ends instead of running to
        // the view edge.
        float bottom = headerHeight + cellHeight * rowCount + offsetY;
        float right = headerWidth + cellWidth * columnCount + offsetX;

        // 第一条横线
        canvas.drawLine(0, headerTop, right, headerTop, paint);

        // 第一条竖线
        canvas.drawLine(headerLeft, 0, headerLeft, bottom, paint);

        // 绘制竖线
        for (int i = 0; i < columnCount; i++) {
            // Lines scrolled left of the header column are skipped; once one passes the right edge
            // the rest are off-screen too.
            if (headerLeft + cellWidth * (i + 1) + offsetX < headerLeft) {
                continue;
            }

            float x = headerLeft + cellWidth * (i + 1) + offsetX;

            if (x > canvas.getWidth()) {
                break;
            }

            canvas.drawLine(x, 0, x, bottom, paint);
        }

        // 绘制横线
        for (int i = 0; i < rowCount; i++) {
            if (headerTop + cellHeight * (i + 1) + offsetY < headerTop) {
                continue;
            }

            float y = headerTop + cellHeight * (i + 1) + offsetY;

            if (y > canvas.getHeight()) {
                break;
            }

            canvas.drawLine(0, y, right, y, paint);
        }
    }

    // 画表头文字，选中的行列加标记
    private void drawHeaders(Canvas canvas) {
        // Anti-aliasing and fake bold stay set on the shared paint; drawCellValues turns bold off
        // again before drawing numbers.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(headerTextSize);
        paint.setAntiAlias(true);

        // 绘制列头
        if (headerHeight > 0) {
            canvas.save();
            // Clipping to the right of the header column keeps scrolled column labels out of the
            // top-left corner.
            tmpRect.set(headerWidth, 0, canvas.getWidth(), canvas.getHeight());
            canvas.clipRect(tmpRect);
            for (int i = 0; i < columnCount; i++) {
                float left = headerWidth + cellWidth * i + offsetX;
                float top = 0;
                // A header whose left edge is past either side of the view is skipped entirely;
                // one partly under the row-header column is drawn and clipped.
                if (left < 0 || left > canvas.getWidth()) {
                    continue;
                }
                if (i == selectedCell.x) {
                    paint.setColor(selectionColor);
                    // The selected column gets a bar of selection-stroke thickness along the
                    // bottom of its header, plus bold text in selectedTextColor.
                    canvas.drawRect(left, headerHeight - selectionStrokeWidth, left + cellWidth, headerHeight, paint);
                    paint.setColor(selectedTextColor);
                    paint.setFakeBoldText(true);
                    drawCenteredText(canvas, String.valueOf(i + 1), left, top, cellWidth, headerHeight);
                } else {
                    paint.setColor(headerTextColor);
                    paint.setFakeBoldText(false);
                    drawCenteredText(canvas, String.valueOf(i + 1), left, top, cellWidth, headerHeight);
                }

            }
            canvas.restore();
        }

        // 绘制行头
        if (headerWidth > 0) {
            canvas.save();
            // Clipping below the header row keeps scrolled row labels out of the corner; the
            // selected row gets the same kind of bar on the header's right edge.
            tmpRect.set(0, headerHeight, canvas.getWidth(), canvas.getHeight());
            canvas.clipRect(tmpRect);
            for (int i = 0; i < rowCount; i++) {
                float left = 0;
                float top = headerHeight + cellHeight * i + offsetY;
                if (top < 0 || top > canvas.getHeight()) {
                    continue;
                }
                if (i == selectedCell.y) {
                    paint.setColor(selectionColor);
                    canvas.drawRect(headerWidth - selectionStrokeWidth, top, headerWidth, top + cellHeight, paint);
                    paint.setColor(selectedTextColor);
                    paint.setFakeBoldText(true);
                    drawCenteredText(canvas, String.valueOf(i + 1), left, top, headerWidth, cellHeight);
                } else {
                    paint.setColor(headerTextColor);
                    paint.setFakeBoldText(false);
                    drawCenteredText(canvas, String.valueOf(i + 1), left, top, headerWidth, cellHeight);
                }
            }
            canvas.restore();
        }
    }

    // 画表格值
    private void drawCellValues(Canvas canvas) {
        // Cell numbers use cellTextSize and cellTextColor; a cell is skipped when its top-left
        // corner is off-screen or when it has no number.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(cellTextSize);
        paint.setColor(cellTextColor);

        paint.setFakeBoldText(false);
        paint.setAntiAlias(true);

        // This clip is not wrapped in save/restore, so drawSelection, which runs next, also draws
        // only inside the cell area.
        tmpRect.set(headerWidth, headerHeight, canvas.getWidth(), canvas.getHeight());
        canvas.clipRect(tmpRect);
        for (int j = 0; j < columnCount; j++) {
            float left = headerWidth + cellWidth * j + offsetX;
            if (left < 0 || left > canvas.getWidth()) {
                continue;
            }
            for (int i = 0; i < rowCount; i++) {
                float top = headerHeight + cellHeight * i + offsetY;
                if (top < 0 || top > canvas.getHeight()) {
                    continue;
                }
                String value = cellText(j, i);
                if (value == null || value.length() <= 0) {
                    continue;
                }
                drawCenteredText(canvas, value, left, top, cellWidth, cellHeight);
            }
        }
    }

    // 画选框
    private void drawSelection(Canvas canvas) {
        // 都未选中
        if ((!isDraggingSelection) && (selectedCell.x == -1 || selectedCell.y == -1)) {
            return;
        }

        // While a handle drag is active the box is drawn from the stretched selectionRect rather
        // than from a single cell.
        float selLeft = selectionRect.left;
        float selRight = selectionRect.right;
        float selTop = selectionRect.top;
        float selBottom = selectionRect.bottom;

        // 正规到实际单元格的 x 位置
        selLeft = Math.round((selLeft - offsetX - headerWidth)/ cellWidth)
                        * cellWidth + offsetX + headerWidth;

        // Each edge is rounded to the nearest grid line, so a stretched box snaps to whole cells.
        // Example: headerWidth 70, cellWidth 70, offsetX 0 and right 230 give (230-70)/70 = 2.29,
        // which rounds to 2 and snaps to 210.
        selRight = Math.round((selRight - offsetX - headerWidth)/ cellWidth)
                        * cellWidth + offsetX + headerWidth;

        // 正规到实际单元格的 y 位置
        selTop = Math.round((selTop - offsetY - headerHeight)/ cellHeight)
                        * cellHeight + offsetY + headerHeight;

        selBottom = Math.round((selBottom - offsetY - headerHeight)/ cellHeight)
                        * cellHeight + offsetY + headerHeight;

        // 画框
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(selectionStrokeWidth);
        paint.setColor(selectionColor);
        // Insetting by half the stroke keeps the whole stroke inside the cell edges.
        float halfStroke = paint.getStrokeWidth() / 2f;
        canvas.drawRect(selLeft + halfStroke, selTop + halfStroke, selRight - halfStroke, selBottom - halfStroke, paint);

        // 画箭头
        float arrowPadding = 10;
        // Arrow squares are min(cellWidth, cellHeight) - 20 pixels wide, centred on each side and
        // 10 pixels outside the box. Example: a 70x40 cell gives 20 pixel arrows.
        float length = Math.min(cellWidth, cellHeight) - 20;
        float top = (selTop + selBottom - length) / 2f;
        float bottom = (selTop + selBottom + length) / 2f;
        float left = (selLeft + selRight - length) / 2f;
        float right = (selLeft + selRight + length) / 2f;
        // 左
        tmpRect.set(selLeft - length - arrowPadding, top, selLeft - arrowPadding, bottom);
        canvas.drawBitmap(leftArrowBitmap, null, tmpRect, null);
        // 右
        tmpRect.set(selRight + arrowPadding, top, selRight + length + arrowPadding, bottom);
        canvas.drawBitmap(rightArrowBitmap, null, tmpRect, null);
        // 上
        tmpRect.set(left, selTop - length - arrowPadding, right, selTop - arrowPadding);
        canvas.drawBitmap(upArrowBitmap, null, tmpRect, null);
        // 下
        tmpRect.set(left, selBottom + arrowPadding, right, selBottom + length + arrowPadding);
        canvas.drawBitmap(downArrowBitmap, null, tmpRect, null);

        // 在移动处画蒙版
        float centerX = 0;
        float centerY = 0;
        // hitHandle follows hitTestHandle: 1 left, 2 top, 3 right, 4 bottom. The circle is centred
        // on that arrow while a finger holds it.
        switch (hitHandle) {
            case 1: // Left
                centerX = selLeft - length / 2 - arrowPadding;
                centerY = (top + bottom) / 2;
                break;
            case 2: // Top
                centerX = (left + right) / 2;
                centerY = selTop - length / 2 - arrowPadding;
                break;
            case 3: // Right
                centerX = selRight + length / 2 + arrowPadding;
                centerY = (top + bottom) / 2;
                break;
            case 4: // Bottom
                centerX = (left + right) / 2;
                centerY = selBottom + length / 2 + arrowPadding;
                break;
        }
        if (hitHandle != -1) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(markerColor);
            canvas.drawCircle(centerX, centerY, markerRadius, paint);
        }
    }

    // 单元格中点的序号，没有点时为 null
    private String cellText(int column, int row) {
        // Number shown in a cell, or null when the cell is empty or lies past the end of the
        // array.
        int index = row * columnCount + column;
        if (cells == null || index >= cells.length) {
            return null;
        }
        int cellNo = cells[index];
        if (cellNo == 0) {
            return null;
        }
        return String.valueOf(cellNo);
    }

    /**
     * Centres by measured width and by the font's full top-to-bottom height. The baseline sits
     * -fm.top below the text box top. Example: height 40, fm.top -15 and fm.bottom 4 give a text
     * height of 19 and a baseline at top + 10.5 + 15 = top + 25.5.
     */
    private void drawCenteredText(Canvas canvas, String text, float left, float top, float width, float height) {
        float textWidth = paint.measureText(text);
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textHeight = fm.bottom - fm.top;
        left = left + (width - textWidth) / 2;
        top = top + (height - textHeight) / 2 - fm.top;
        canvas.drawText(text, left, top, paint);
    }

    /**
     * Only the first pointer's coordinates are tracked. On MOVE the order of priority is handle
     * drag, then pinch zoom, then pan, and a gesture that stays within SLOP is treated as a tap.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        float x = event.getX(0), y = event.getY(0);
        switch (action) {
            // Whether the gesture grabbed a handle is decided once, here, from the current
            // selection box.
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                isDraggingSelection = false;
                isPanning = false;
                hitHandle = hitTestHandle(x, y);
                break;
            // A second finger starts zooming unless a handle drag is already under way; the
            // spacing is recorded so the first zoom step is relative to it.
            case MotionEvent.ACTION_POINTER_DOWN:
                lastSpacing = spacingOf(event);
                if (!isZooming && !isDraggingSelection) {
                    isZooming = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                hitHandle = -1;
                // A tap is an UP with no zoom, drag or pan and less than SLOP of movement on both
                // axes; it selects the cell and tries to add a point there.
                if (action == MotionEvent.ACTION_UP && !isZooming && (!isDraggingSelection) && (!isPanning)) {
                    float dx = x - downX;
                    float dy = y - downY;
                    if (Math.abs(dx) < SLOP && Math.abs(dy) < SLOP) {
                        selectCellAt(x, y);
                    }
                }
                // When a drag ends, the stretched box collapses back onto the single cell the drag
                // reached.
                if (isDraggingSelection) {
                    isDraggingSelection = false;
                    updateSelectionRect(selectedCell.x, selectedCell.y);
                }
                if (isPanning) {
                    isPanning = false;
                }
                if (isZooming) {
                    isZooming = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A touch that began on a handle never pans or zooms; it must first move SLOP from
                // the down point before resizing starts.
                if (hitHandle != -1) {
                    if (isDraggingSelection) {
                        resizeSelection(x, y);
                    } else {
                        float dx = x - downX;
                        float dy = y - downY;
                        if (Math.abs(dx) > SLOP || Math.abs(dy) > SLOP) {
                            isDraggingSelection = true;
                        }
                    }
                    break;
                }
                // Zooming: adjust cell size by the change of pointer spacing
                if (isZooming) {
                    // Only steps while two fingers are down; with one finger left the zoom simply
                    // pauses until UP.
                    if (event.getPointerCount() > 1) {
                        float newSpacing = spacingOf(event);
                        zoom(newSpacing - lastSpacing);
                        lastSpacing = newSpacing;
                    }
                    break;
                }
                // Pans by the movement since the previous event, clamped to the table bounds; the
                // box moves by the same clamped amount so it stays over its cell.
                if (isPanning) {
                    float dx = x - lastX;
                    float dy = y - lastY;
                    float deltaX = clampOffsetX(dx);
                    float deltaY = clampOffsetY(dy);
                    selectionRect.left += deltaX;
                    selectionRect.right += deltaX;
                    selectionRect.top += deltaY;
                    selectionRect.bottom += deltaY;
                    break;
                }

                // Passing SLOP only switches to panning; the scroll itself starts with the next
                // MOVE.
                float dx = x - downX;
                float dy = y - downY;
                if (Math.abs(dx) > SLOP || Math.abs(dy) > SLOP) {
                    isPanning = true;
                }
                break;
        }
        // Updated after every event, DOWN included, so the first pan step is measured from the
        // down point.
        lastX = x;
        lastY = y;
        invalidate();
        // Consuming every event keeps the following MOVE and UP events coming to this view.
        return true;
    }

    /**
     * The cell width changes by half the change in finger spacing, is clamped to its bounds, and
     * the height keeps the same ratio. Example: at density 2 a 70x40 cell with spacing grown by 40
     * becomes 90 wide and about 51.4 high.
     */
    private void zoom(float delta) {
        float newW = cellWidth + delta / 2f;
        if (newW < minCellWidth) {
            newW = minCellWidth;
        }
        if (newW > maxCellWidth) {
            newW = maxCellWidth;
        }
        // 按比例适配
        float newH = cellHeight / cellWidth * newW;
        cellWidth = newW;
        cellHeight = newH;
        // The offset stays between the value that still shows the table's far edge plus 10 pixels
        // and 0. When the table is smaller than the view, the upper bound of 0 wins because it is
        // applied last.
        float dx = getWidth() - (cellWidth * columnCount + headerWidth + 10);
        if (offsetX < dx) {
            offsetX = dx;
        }
        if (offsetX > 0) {
            offsetX = 0;
        }

        float dy = getHeight() - (cellHeight * rowCount + headerHeight + 10);
        if (offsetY < dy) {
            offsetY = dy;
        }
        if (offsetY > 0) {
            offsetY = 0;
        }
        updateSelectionRect(selectedCell.x, selectedCell.y);
        invalidate();
    }

    /**
     * Distance between pointers 0 and 1; the callers use it only while at least two pointers are
     * down.
     */
    private float spacingOf(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Limits a scroll step to the same range zoom uses, applies it, and returns the step actually
     * taken. Example: a 700-pixel view and 1000 pixels of table give a bound of -300; offsetX -250
     * with dx -100 becomes -50, leaving offsetX at -300 and returning -50.
     */
    private float clampOffsetX(float dx) {
        float dxLeft = getWidth() - (cellWidth * columnCount + headerWidth + 10);
        if (offsetX + dx < dxLeft) {
            dx = dxLeft - offsetX;
        }
        if (offsetX + dx > 0) {
            dx = -offsetX;
        }
        offsetX += dx;
        return dx;
    }

    /**
     * Vertical twin of clampOffsetX, with the row count, header height and view height.
     */
    private float clampOffsetY(float dy) {
        float dyTop = getHeight() - (cellHeight * rowCount + headerHeight + 10);
        if (offsetY + dy < dyTop) {
            dy = dyTop - offsetY;
        }
        if (offsetY + dy > 0) {
            dy = -offsetY;
        }
        offsetY += dy;
        return dy;
    }

    /**
     * Handle grabbed at ACTION_DOWN: 1 left, 2 top, 3 right, 4 bottom, -1 none. It is cleared on
     * UP or CANCEL, and drawSelection reads it to place the marker.
     */
    private int hitHandle = -1;

    /**
     * Each handle zone is a one-cell-deep band just outside a side of the box, as long as that
     * side. The limits are strict, so points on the edges and the corners match no handle.
     */
    private int hitTestHandle(float x, float y) {
        if (selectedCell.x == -1 || selectedCell.y == -1) {
            return -1;
        }
        float left = selectionRect.left;
        float right = selectionRect.right;
        float top = selectionRect.top;
        float bottom = selectionRect.bottom;

        if (x > left - cellWidth && x < left
                && y > top && y < bottom) {
            return 1;
        }

        if (x > left && x < right
                && y > top - cellHeight && y < top) {
            return 2;
        }

        if (x > right && x < right + cellWidth
                && y > top && y < bottom) {
            return 3;
        }

        if (x > left && x < right
                && y > bottom && y < bottom + cellHeight) {
            return 4;
        }

        return -1;
    }

    /**
     * Moves one edge of the box by the finger movement since the last event, scrolling the grid
     * when that edge reaches a screen edge. Each cell the edge crosses becomes the selected cell
     * and gets a point. When addPoint refuses a cell, the edge snaps back and stops there.
     */
    private void resizeSelection(float x, float y) {
        float dx = x - lastX;
        float dy = y - lastY;

        // 边界
        float borderLeft = headerWidth + offsetX;
        float borderRight = borderLeft + cellWidth * columnCount;
        float borderTop = headerHeight + offsetY;
        float borderBottom = borderTop + cellHeight * rowCount;

        switch (hitHandle) {
            case 1: // Left
                // While the finger rests within scrollMargin of the left edge, dx is forced to
                // -SLOP so the grid keeps scrolling even without finger movement.
                if (x < scrollMargin && dx < SLOP && dx > -SLOP) {
                    dx = -SLOP;
                }
                float deltaX = 0;
                // Moving left near the header column scrolls the grid right instead of moving the
                // left edge. The right edge then moves with the content, so the box grows toward
                // the left in grid terms.
                if (selectionRect.left < headerWidth + scrollMargin && dx < 0) {
                    deltaX = clampOffsetX(-dx);
                }
                // When the scroll is already at its limit, the clamp returns 0 and the left edge
                // moves with the finger.
                if (deltaX == 0) {
                    selectionRect.left += dx;
                } else {
                    selectionRect.right += deltaX;
                }

                // 左右边界
                if (selectionRect.left < borderLeft) { // 跨左边界
                    selectionRect.left = borderLeft;
                }
                // The box never becomes narrower than one cell.
                if (selectionRect.left > selectionRect.right - cellWidth) {
                    selectionRect.left = selectionRect.right - cellWidth;
                }

                // Sampling half a cell inside the edge means a column counts as reached only once
                // the edge passes its middle.
                int newStart = columnAt(selectionRect.left + cellWidth / 2);
                while (selectedCell.x > newStart) {
                    --selectedCell.x;
                    // 处理画点动作
                    if (!addPoint(selectedCell.x, selectedCell.y)) {
                        // 画点失败，回退一格并对齐边框
                        ++selectedCell.x;
                        // Realigns the left edge to the last cell that did take a point, so the
                        // box no longer reaches into the refused cell.
                        selectionRect.left = selectedCell.x * cellWidth + headerWidth + offsetX;
                        break;
                    }
                }
                break;
            case 2: // Top
                // Same steps as the left case on the vertical axis, using the top of the view and
                // the header row.
                if (y < scrollMargin && dy < SLOP && dy > -SLOP) {
                    dy = -SLOP;
                }
                float deltaY = 0;
                if (selectionRect.top < headerHeight + scrollMargin && dy < 0) {
                    deltaY = clampOffsetY(-dy);
                }
                if (deltaY == 0) {
                    selectionRect.top += dy;
                } else {
                    selectionRect.bottom += deltaY;
                }

                // 上下边界
                if (selectionRect.top < borderTop) { // 跨上边界
                    selectionRect.top = borderTop;
                }
                if (selectionRect.top > selectionRect.bottom - cellHeight) {
                    selectionRect.top = selectionRect.bottom - cellHeight;
                }

                int newStartY = rowAt(selectionRect.top + cellHeight / 2);
                while (selectedCell.y > newStartY) {
                    --selectedCell.y;
                    // 处理画点动作
                    if (!addPoint(selectedCell.x, selectedCell.y)) {
                        // 画点失败，回退一格并对齐边框
                        ++selectedCell.y;
                        selectionRect.top = selectedCell.y * cellHeight + headerHeight + offsetY;
                        break;
                    }
                }
                break;
            case 3: // Right
                // Mirror of the left case at the right view edge, with dx forced to +SLOP while
                // the finger rests there.
                if (x > getWidth() - scrollMargin && dx < SLOP && dx > -SLOP) {
                    dx = SLOP;
                }
                float deltaEndX = 0;
                if (selectionRect.right > getWidth() - scrollMargin && dx > 0) {
                    // Passing -dx scrolls the content left. The left edge moves back by the
                    // applied step so it stays on its cell, while the right edge stays on screen.
                    deltaEndX = clampOffsetX(-dx);
                }
                if (deltaEndX == 0) {
                    selectionRect.right += dx;
                } else {
                    selectionRect.left += deltaEndX;
                }

                // 左右边界
                if (selectionRect.right > borderRight) { // 跨右边界
                    selectionRect.right = borderRight;
                }
                if (selectionRect.right < selectionRect.left + cellWidth) {
                    selectionRect.right = selectionRect.left + cellWidth;
                }

                // Sampling half a cell inside the right edge means a column counts only after the
                // edge passes its middle.
                int newEndX = columnAt(selectionRect.right - cellWidth / 2);
                while (selectedCell.x < newEndX) {
                    ++selectedCell.x;
                    // 处理画点动作
                    if (!addPoint(selectedCell.x, selectedCell.y)) {
                        // 画点失败，回退一格并对齐边框
                        --selectedCell.x;
                        selectionRect.right = headerWidth + selectedCell.x * cellWidth + offsetX + cellWidth;
                        break;
                    }
                }
                break;
            case 4: // Bottom
                // Mirror of the right case on the vertical axis, at the bottom of the view.
                if (y > getHeight() - scrollMargin && dy < SLOP && dy > -SLOP) {
                    dy = SLOP;
                }
                float deltaEndY = 0;
                if (selectionRect.bottom > getHeight() - scrollMargin && dy > 0) {
                    deltaEndY = clampOffsetY(-dy);
                }
                if (deltaEndY == 0) {
                    selectionRect.bottom += dy;
                } else {
                    selectionRect.top += deltaEndY;
                }

                // 上下边界
                if (selectionRect.bottom > borderBottom) { // 跨下边界
                    selectionRect.bottom = borderBottom;
                }
                if (selectionRect.bottom < selectionRect.top + cellHeight) {
                    selectionRect.bottom = selectionRect.top + cellHeight;
                }

                int newEndY = rowAt(selectionRect.bottom - cellHeight / 2);
                while (selectedCell.y < newEndY) {
                    ++selectedCell.y;
                    // 处理画点动作
                    if (!addPoint(selectedCell.x, selectedCell.y)) {
                        // 画点失败，回退一格并对齐边框
                        --selectedCell.y;
                        selectionRect.bottom = headerHeight + selectedCell.y * cellHeight + offsetY + cellHeight;
                        break;
                    }
                }
                break;
        }
    }

    /**
     * Turns a tap position into a cell with floor division. A tap on the headers or outside the
     * table clears the selection without adding anything.
     */
    private void selectCellAt(float x, float y) {
        int column = (int) Math.floor((x - offsetX - headerWidth) / cellWidth);
        int row = (int) Math.floor((y - offsetY - headerHeight) / cellHeight);

        if (column < 0 || column >= columnCount || row < 0 || row >= rowCount) {
            selectedCell.set(-1, -1);
            return;
        }

        // 处理画点动作
        addPoint(column, row);

        // The selection moves to the tapped cell even if addPoint refused it, so tapping a
        // numbered cell just selects it.
        selectedCell.set(column, row);
        updateSelectionRect(column, row);
    }

    /**
     * Screen rectangle of one cell at the current size and scroll. Example: column 2, cellWidth
     * 70, offsetX -30 and headerWidth 70 give left 180 and right 250.
     */
    private void updateSelectionRect(int column, int row) {
        selectionRect.left = column * cellWidth + offsetX + headerWidth;
        selectionRect.right = selectionRect.left + cellWidth;
        selectionRect.top = row * cellHeight + offsetY + headerHeight;
        selectionRect.bottom = selectionRect.top + cellHeight;
    }

    /**
     * floor rather than an int cast, so positions just left of the first column give -1 instead of
     * 0.
     */
    private int columnAt(float x) {
        return (int) Math.floor((x - offsetX - headerWidth) / cellWidth);
    }

    /**
     * floor rather than an int cast, so positions just above the first row give -1 instead of 0.
     */
    private int rowAt(float y) {
        return (int) Math.floor((y - offsetY - headerHeight) / cellHeight);
    }
}
