package cn.fenvinor.huiduapp.ledart.ui.recommend;

/**
 * Plain holder of page size and count. Setters store values unchecked, and every field reads 0
 * until set.
 */
public class PageMetrics {

    private int pageWidth;

    private int pageHeight;

    private int pageCount;

    private int pageSize;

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

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
