package cn.fenvinor.cpplibs.util;

import android.graphics.Paint;

public class TextMetrics {

    /**
     * 文本的top值
     */
    private float top;
    /**
     * 文本的bottom值
     */
    private float bottom;
    /**
     * 取整后的文本top值
     */
    private int intTop;
    /**
     * 取整后的文本bottom值
     */
    private int intBottom;
    /**
     * 文本真实顶部距离图片顶部的距离, 仅当根据TextPaint计算时有效
     */
    private int topOffset;
    /**
     * 文本高度, 根据{@link TextMetrics#intTop}和{@link TextMetrics#intBottom}
     * 计算, 表示{@link TextMetrics#intTop}和{@link TextMetrics#intBottom}之间的
     * 距离, 如果要定位baseline, 必须使用{@link TextMetrics#intTop}开始计算
     */
    private int height;
    /**
     * 文本baseline, 实际数值为{@link TextMetrics#intTop}的反值
     */
    private int baseline;

    /**
     * 根据基准和文本区域构造一个{@link TextMetrics}对象
     *
     * @param metrics   基准
     * @param intTop    文本区域top值
     * @param intBottom 文本区域bottom值
     */
    public TextMetrics(Paint.FontMetrics metrics, int intTop, int intBottom) {
        top = metrics.top;
        bottom = metrics.bottom;
        this.intTop = intTop;
        this.intBottom = intBottom;
        // This is truncated toward zero. For example, top -28.6 and intTop -25 give -3.6, which
        // becomes -3.
        topOffset = (int) (top - intTop);
        height = intBottom - intTop;
        // intTop is negative above the baseline, so negating it gives the distance from the
        // measured top down to the baseline. For example, intTop -25 gives baseline 25.
        baseline = -this.intTop;
    }

    /**
     * 根据基准构造一个{@link TextMetrics}对象, 根据FontMetrics计算的top、
     * bottom距离文字有一定的空白
     *
     * @param metrics 基准
     */
    public TextMetrics(Paint.FontMetrics metrics) {
        top = metrics.top;
        bottom = metrics.bottom;
        // Flooring rounds negative tops outward. For example, -28.6 becomes -29, not -28.
        intTop = (int) Math.floor(metrics.top);
        intBottom = (int) (metrics.bottom + .5F);
        topOffset = 0;
        height = intBottom - intTop;
        baseline = -intTop;
    }

    /**
     * top, bottom, intTop and intBottom stay 0 here. Only topOffset and height carry values.
     */
    public TextMetrics(int topOffset, int height) {
        this.topOffset = topOffset;
        this.height = height;
        this.baseline = 0;
    }

    /**
     * 获取当前文本的高度有效值, 根据实际文本内容计算得出
     *
     * @return 文本高度
     */
    public int getHeight() {
        return height;
    }

    /**
     * 获取当前文本的基准线位置, 基于文本顶部为0坐标
     *
     * @return 返回baseline在顶部线以下的距离
     */
    public int getBaseline() {
        return baseline;
    }

    /**
     * 如果图片高度小于文本高度, 根据此参数可确定文本在图片中的真实top值
     *
     * @return 如果图片高度小于文本高度, 可根据此参数确定文本top所在的位置
     */
    public int getTopOffset() {
        return topOffset;
    }
}
