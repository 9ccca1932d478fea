package cn.fenvinor.huiduapp.ledart.ui.recommend;

/**
 * Plain holder of a block's size in cards and its fill and badge colours. Setters store values
 * unchecked, and every field reads 0 until set.
 */
public class PageMetrics {

    private int pageWidth;

    private int pageHeight;

    private int fillColor;

    private int badgeColor;

    public int getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(int pageHeight) {
        this.pageHeight = pageHeight;
    }

    public int getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(int pageWidth) {
        this.pageWidth = pageWidth;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public int getBadgeColor() {
        return badgeColor;
    }

    public void setBadgeColor(int badgeColor) {
        this.badgeColor = badgeColor;
    }
}
