/*
 * Draws a horizontal pill-shaped progress bar whose fill colour moves from green through yellow to
 * red as currentCount approaches maxCount. onMeasure fixes viewWidth and viewHeight, and onDraw
 * reads those fields rather than the laid-out size, so drawing relies on a measure pass having
 * run. Each draw paints a dark outer rounded rectangle, a resource-coloured inner one inset by 2
 * px, and then the fill, whose right edge scales with currentCount / maxCount.
 */
package cn.fenvinor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class SpringProgressView extends View {
    /**
     * 当前进度
     */
    private float currentCount;
    /**
     * 最大值
     */
    private float maxCount;
    /**
     * 画笔对象
     */
    private Paint paint;
    /**
     * 宽度
     */
    private int viewWidth;
    /**
     * 高度
     */
    private int viewHeight;

    /**
     * 进度的渐变色
     */
    private static final int[] gradientColors = new int[]{
            0xff00ff00,
            0xffffff00,
            0xffff0000
    };

    public SpringProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public SpringProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SpringProgressView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A fresh Paint on each draw means a shader set for the fill on an earlier frame does not
        // carry over into the background fills.
        paint = new Paint();
        paint.setAntiAlias(true); // 消除锯齿

        // A radius of half the height makes both ends fully semicircular.
        final int cornerRadius = viewHeight / 2;// 圆角半径，背景为height的一半
        final int padding = 2;// 内部进度条离外面背景的padding
        paint.setColor(Color.rgb(71, 76, 80));// 背景色
        canvas.drawRoundRect(new RectF(0, 0, viewWidth, viewHeight), cornerRadius, cornerRadius, paint);  // 画背景

        paint.setColor(getResources().getColor(R.color.item_bg_progressColor));  // 内部背景色
        canvas.drawRoundRect(new RectF(padding, padding, viewWidth - padding, viewHeight - padding), cornerRadius, cornerRadius, paint);// 画背景

        float progress = currentCount / maxCount;
        // The fill is inset one pixel more than the inner background, and its right edge is the
        // inner extent scaled by progress: width 300 at progress 0.5 gives a right edge of 297 *
        // 0.5 = 148.5.
        RectF r2 = new RectF(padding + 1, padding + 1, (viewWidth - padding - 1) * progress, viewHeight - padding - 1);// 画进度条
        // Up to one third the fill is the solid first gradient colour; exactly zero uses 0x000000,
        // whose alpha is 0, so nothing visible is drawn.
        if (progress <= 1f / 3) {
            if (progress != 0) {
                paint.setColor(gradientColors[0]);
            } else {
                paint.setColor(0x000000);
            }
        } else {
            // Above one third the gradient uses the first two colours (green to yellow), and above
            // two thirds all three; progress 0.8 gives 3.
            int breaks = progress <= 2f / 3? 2 : 3;
            int[] colors = new int[breaks];
            System.arraycopy(gradientColors, 0, colors, 0, breaks);
            float[] position = new float[breaks];
            if (breaks == 2) {
                // 2个断点
                // 断点总共3点：一个是0，中间是断点，最后是1满格
                position[0] = 0;
                position[1] = 1 - position[0];
            } else {
                // 3个断点，计算断点比例，第一个0，中间是断点2，最后是断点3
                position[0] = 0;
                position[1] = maxCount / 3 / currentCount;// point position
                position[2] = 1 - position[0] * 2;
            }
            position[position.length - 1] = 1f;// 断点全部设置完成
            // With null positions the colours are spread evenly along the line from the fill's
            // top-left corner to its bottom-right corner, so red appears only once the bar passes
            // two thirds.
            LinearGradient gradient = new LinearGradient(padding + 1, padding + 1, (viewWidth - padding - 1) * progress, viewHeight - padding - 1, colors, null, Shader.TileMode.MIRROR);
            paint.setShader(gradient);
        }
        canvas.drawRoundRect(r2, cornerRadius, cornerRadius, paint);// 画进度条
    }

    private int dpToPx(int dp) {
        // Rounds half away from zero: at density 2.75, 15 dp becomes 41.25 + 0.5 and truncates to
        // 41.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + (dp < 0 ? -1 : 1) * 0.5f);
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
    }

    public void setCurrentCount(float currentCount) {
        // The clamp uses the current maxCount, which starts at 0, so calling this before
        // setMaxCount caps the value at the old maximum.
        if (currentCount > this.maxCount) {
            //当前百分比不能大于最大百分比
            currentCount = this.maxCount;
        }
        this.currentCount = currentCount;
        invalidate();// 强制刷新
    }

    public float getMaxCount() {
        return maxCount;
    }

    public float getCurrentCount() {
        return currentCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = View.MeasureSpec.getMode(widthMeasureSpec);
        final int wSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int hMode = View.MeasureSpec.getMode(heightMeasureSpec);
        final int hSize = View.MeasureSpec.getSize(heightMeasureSpec);

        // Width takes the offered size for EXACTLY and AT_MOST, and is 0 when the parent leaves it
        // unspecified.
        if (wMode == View.MeasureSpec.EXACTLY || wMode == MeasureSpec.AT_MOST) {
            viewWidth = wSize;
        } else {
            viewWidth = 0;
        }
        // Height is fixed at 15 dp unless the parent gives an exact size, so wrap_content yields
        // 15 dp.
        if (hMode == MeasureSpec.AT_MOST || hMode == MeasureSpec.UNSPECIFIED) {
            viewHeight = dpToPx(15);
        } else {
            viewHeight = hSize;
        }
        setMeasuredDimension(viewWidth, viewHeight);
    }
}
