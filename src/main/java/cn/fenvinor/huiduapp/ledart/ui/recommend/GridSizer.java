/*
 * Derives a grid size from a third of an available area: rows are the row override over the width
 * override, scaled by defaultWidth and capped by the canvas height, and columns are the usable
 * area over those rows, capped by the canvas width. Columns end as multiples of defaultHeight,
 * rows as multiples of defaultWidth, and (0, 0) marks input that yields no grid.
 */
package cn.fenvinor.huiduapp.ledart.ui.recommend;

public class GridSizer {
    public GridSizer.GridDimensions computeGrid(int availableArea,     //可用面积
                                                int maxCanvasWidth, //可用宽度
                                                int maxCanvasHeight, //可用高度
                                                int maxRowsOverride,
                                                int defaultHeight,   //区域高度
                                                int defaultWidth,    //区域宽度
                                                int maxWidthOverride) {

        //可用面积取三分之一
        int usable = availableArea / 3;

        // This check runs before the modulo below, so a zero defaultHeight or defaultWidth
        // returns an empty grid.
        if (maxWidthOverride <= 0 || defaultWidth <= 0 || defaultHeight == 0) {
            return new GridDimensions(0, 0);
        }

        //可用面积必须包含一个模块的高和宽的整数倍
        usable = usable - usable % (defaultHeight * defaultWidth);

        //最大行数
        int maxRows = maxRowsOverride / maxWidthOverride;

        //行取区域宽度整数倍
        maxRows = maxRows * defaultWidth;

        //最大行大于可用面积高
        if (maxRows > maxCanvasHeight) {
            // Example: override 12 over 4 with defaultWidth 5 gives 15 rows; with maxCanvasHeight
            // 12 the cap makes it 12 - 2 = 10.
            maxRows = maxCanvasHeight - maxCanvasHeight % defaultWidth;
        }
        if (maxRows <= 0) {
            // Reached when the quotient is zero or negative or the canvas height is under one
            // defaultWidth, and it keeps the division below off zero.
            return new GridDimensions(0, 0);
        }

        //使用可用面积除最大行，计算x维度最大单位数
        int gridX = usable / maxRows;

        //去除余数
        gridX = gridX - gridX % defaultHeight;

        //x维度最大单位数大于可用宽度，则重置为可用宽度
        if (gridX > maxCanvasWidth) {
            gridX = maxCanvasWidth - maxCanvasWidth % defaultHeight;
        }

        return new GridDimensions(gridX, maxRows);
    }

    /**
     * Non-static inner class, so it needs an enclosing GridSizer, which computeGrid supplies
     * implicitly.
     */
    public class GridDimensions {
        public GridDimensions(int x, int y) {
            this.columns = x;
            this.rows = y;
        }

        public int getColumns() {
            return columns;
        }

        public int getRows() {
            return rows;
        }

        private int columns;
        private int rows;
    }
}
