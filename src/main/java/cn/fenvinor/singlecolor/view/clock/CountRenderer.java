/*
 * Renders a Count widget's value and optional title into a bitmap owned by this renderer.
 * updateLayout must run first. It allocates the bitmap at the view size, applies typeface and font
 * size, formats the start or end value, and measures the value and title widths. draw then clears
 * the bitmap, aligns both lines by alignType, writes the title's top-left position back into the
 * Count and draws the text. getBitmap hands the result to the caller.
 */
package cn.fenvinor.singlecolor.view.clock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;

import cn.fenvinor.singlecolor.model.widget.Count;

import org.greenrobot.eventbus.EventBus;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 计数模板的渲染
 */
public class CountRenderer {

    private Paint paint;
    private Count count;
    private int width, height;
    private Bitmap bitmap;
    private Canvas canvas;
    // 内容
    private String text;
    // 内容宽度
    private float valueWidth;
    // 标题宽度
    private float titleWidth;

    public CountRenderer() {
        paint = new Paint();
    }

    public void setCount(Count count) {
        this.count = count;
    }

    public void draw() {
        // draw is a no-op until setCount and a successful updateLayout have both run.
        if (count == null || bitmap == null || canvas == null) {
            return;
        }
        // 清空画布
        bitmap.eraseColor(Color.TRANSPARENT);
        boolean hasTitle = !TextUtils.isEmpty(count.countTitle);
        // 标题纵坐标
        float titleBaseline = count.fontSize + 2;
        float valueX = 0;
        float titleX = 0;
        float valueY = 0;

        // 内容水平位置
        if (valueWidth <= width) {
            if (count.alignType == 1) {
                valueX = width - valueWidth;
            } else if (count.alignType == 2) {
                valueX = (float) ((width - valueWidth) / 2.0);
            }
        }

        if (titleWidth <= width) {
            if (count.alignType == 1) {
                titleX = width - titleWidth;
            } else if (count.alignType == 2) {
                titleX = (float) ((width - titleWidth) / 2.0);
            }
        }

        // 确定标题位置
        count.titlePositionX = (int) titleX;
        count.titlePositionY = (int) titleBaseline;
        // 绘制内容
        drawText(canvas, text, count.countColor, valueX, valueY);
        if (hasTitle) {
            // 绘制标题
            drawText(canvas, count.countTitle, count.titleColor, titleX, titleBaseline);
        }
    }

    /**
     * y is the top of the text. Subtracting ascent gives the baseline; for example, ascent -12
     * puts the baseline at y + 12.
     */
    private void drawText(Canvas canvas, String text, int color, float x, float y) {
        paint.setColor(color);
        // 获取字体度量
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // descent = 从基线到下方的最大距离
        // ascent = 从基线到上方的最大距离(负值)
        y = y - fontMetrics.ascent;
        Log.d(EventBus.TAG, "drawText: +++baseLine" + y);
        canvas.drawText(text, x, y, paint);
    }

    /**
     * 更新布局: 测量宽高
     */
    public void updateLayout(int width, int height) {
        if (count == null) return;
        // Zero or negative sizes are ignored, keeping the previous bitmap and measurements.
        if (width <= 0 || height <= 0) return;
        this.width = width;
        this.height = height;
        // The bitmap and its canvas are replaced only when the size changes; draw clears the
        // contents each time.
        if (bitmap == null || bitmap.getWidth() != this.width || bitmap.getHeight() != this.height) {
            bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }
        if (count.typeface != null) {
            paint.setTypeface(count.typeface);
        }
        // Set before measuring so the widths match what drawText later renders with the same
        // paint.
        paint.setTextSize(count.fontSize);

        // 标题宽度
        if (!TextUtils.isEmpty(count.countTitle)) {
            titleWidth = paint.measureText(count.countTitle);
        }

        // 计数内容的宽度
        String content;
        // Zero places casts to int, truncating toward zero. Type 0 shows countStart and any other
        // type shows countEnd.
        if (count.decimalPlaces == 0) {
            content = String.valueOf((int) (count.type == 0 ? count.countStart : count.countEnd));
        } else {
            // String.valueOf gives the shortest decimal form, so BigDecimal starts from, say, 2.5
            // rather than the exact binary value.
            String valueStr = String.valueOf(count.type == 0 ? count.countStart : count.countEnd);
            BigDecimal valueDecimal = new BigDecimal(valueStr);
            // ROUND_DOWN truncates toward zero: 3.456 at two places gives 3.45, and -1.29 at one
            // place gives -1.2. Any decimalPlaces other than 0, 1 or 2 uses three places.
            if (count.decimalPlaces == 1) {
                content = new DecimalFormat("0.0").format(valueDecimal.setScale(1, BigDecimal.ROUND_DOWN));
            } else if (count.decimalPlaces == 2) {
                content = new DecimalFormat("0.00").format(valueDecimal.setScale(2, BigDecimal.ROUND_DOWN));
            } else {
                content = new DecimalFormat("0.000").format(valueDecimal.setScale(3, BigDecimal.ROUND_DOWN));
            }
        }
        text = content;
        valueWidth = paint.measureText(content);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
