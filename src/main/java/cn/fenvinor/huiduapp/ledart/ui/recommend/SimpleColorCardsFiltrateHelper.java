/*
 * Computes the largest pixel width and height a card can drive for a given module size, returning
 * a SimpleColorSize that is (0, 0) when nothing fits.
 */
package cn.fenvinor.huiduapp.ledart.ui.recommend;

/**
 * 工具类
 */

public class SimpleColorCardsFiltrateHelper {

    public SimpleColorSize CalculateRange(
            int cardMaxRange,
            int cardMaxWidth,
            int cardMaxHeight,
            int cardMaxRGB,
            int moduleXPixel,
            int moduleYPixel,
            int moduleRGB) {
        // Takes a third of cardMaxRange and rounds it down to whole modules; moduleXPixel and
        // moduleYPixel must be non-zero here.
        int maxRange = cardMaxRange / 3;
        maxRange = maxRange -  maxRange % (moduleXPixel * moduleYPixel);
        // 先将RGB换算成高，再结合卡的高和最大带载RGB匹配一下，找到真正能满足最大RGB的高
        int maxHeight = 0;
        if (moduleRGB > 0 && moduleYPixel > 0) {
            // The integer division happens first: cardMaxRGB 2, moduleRGB 1 and moduleYPixel 16
            // give 32.
            maxHeight = cardMaxRGB / moduleRGB * moduleYPixel;
        } else {
            return new SimpleColorSize(0, 0);
        }
        if (maxHeight > cardMaxHeight) {
            maxHeight = cardMaxHeight - cardMaxHeight % moduleYPixel;
        }
        if (maxHeight > 0) {
            // The width is rounded down to whole modules and then capped by the card. Example:
            // cardMaxRange 196608 gives 65536, which over height 32 is 2048, and cardMaxWidth 1024
            // with 32-pixel modules caps it for a result of (1024, 32).
            int maxWidth = maxRange / maxHeight;
            maxWidth = maxWidth - maxRange / maxHeight % moduleXPixel;
            if (maxWidth > cardMaxWidth) {
                maxWidth = cardMaxWidth - cardMaxWidth % moduleXPixel;
            }
            return new SimpleColorSize(maxWidth, maxHeight);
        }
        return new SimpleColorSize(0, 0);
    }

    public class SimpleColorSize {
        public SimpleColorSize() { }
        public SimpleColorSize(int width, int height) {
            this.maxWidth = width;
            this.maxHeight = height;
        }
        /**
         * 最大宽
         */
        private int maxWidth;
        public int getMaxWidth() {
            return maxWidth;
        }

        public void setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
        }
        /**
         * 最大高
         */
        private int maxHeight;

        public int getMaxHeight() {
            return maxHeight;
        }

        public void setMaxHeight(int maxHeight) {
            this.maxHeight = maxHeight;
        }
    }
}
