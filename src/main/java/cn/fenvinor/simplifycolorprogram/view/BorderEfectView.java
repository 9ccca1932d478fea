/*
 * Draws an animated, tiled bitmap border along the four inner edges of a RelativeLayout, on top of
 * its children. The border bitmap goes through HScale.ScalePicture, is then shrunk by scale/6, and
 * is wrapped in a repeating BitmapShader whose local matrix is shifted each frame to animate it. A
 * background thread started on attach only sleeps and calls postInvalidate. All movement state
 * (offset) is advanced inside dispatchDraw on the UI thread. Most setters only store values, so
 * resetBorder has to run afterwards, through startEffect or a size change, for the shader, stroke
 * width and speed to pick them up.
 */
package cn.fenvinor.simplifycolorprogram.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.fenvinor.imagelattice.HScale;

import java.io.IOException;

public class BorderEfectView extends RelativeLayout {

    private boolean borderEnable =
            false;
    /**
     * Animation chosen per tick: 0 scrolls the pattern forward, 1 scrolls it backward, 2 blinks, 3
     * stays static, and any other value draws no lines.
     */
    private int effectType = 0;
    private Bitmap borderBitmap;
    private int borderSpeed = 3;
    /**
     * Raw border size; the drawn stroke is borderSize / 6 in integer division, times scale.
     */
    private int borderSize;
    /**
     * Shader shift in pixels for effects 0 and 1, or a 0/1 blink phase for effect 2; layout,
     * setBorderEnable and startEffect reset it to 0.
     */
    int offset = 0;
    private float scale;
    private BitmapShader bitmapShader;
    private Paint paint;
    private Bitmap scaledBitmap;
    private Matrix matrix = new Matrix();

    /**
     * Pixels the pattern moves per frame for effects 0 and 1, recomputed by computeSpeed.
     */
    private int pixPerFresh = 20;
    private int msPerMove = 500;
    /**
     * Frame interval in milliseconds for the scrolling effects, which is 25 frames per second.
     */
    private final int timeFresh = 40;
    /**
     * Volatile because the worker thread reads these while the UI thread changes them on attach
     * and detach.
     */
    private volatile boolean isRunnable = false;
    private volatile Thread mThread;
    private boolean mDisableAnimation;

    public BorderEfectView(Context context) {
        super(context);
        paint = new Paint();

        // borderEnable is still false here, so only computeSpeed has an effect, and with scale 0
        // it leaves pixPerFresh at 0.
        resetBorder();
        setWillNotDraw(false);
    }

    public BorderEfectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();

        resetBorder();
        setWillNotDraw(false);
    }

    public BorderEfectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();

        resetBorder();
        setWillNotDraw(false);
    }

    private void resetBorder() {
        float scale = getScale();
        if (borderEnable && borderBitmap != null) {
            //无论边框多大,都缩小六倍
            scaledBitmap = Bitmap.createScaledBitmap(borderBitmap,
                    (int) (((borderBitmap.getWidth() * scale) / 6) + 0.5),
                    (int) (((borderBitmap.getHeight() * scale) / 6) + 0.5), true);
            // createScaledBitmap hands back the source itself when the size is unchanged, so a
            // copy gives the shader its own mutable bitmap.
            if (borderBitmap == scaledBitmap) {
                scaledBitmap = borderBitmap.copy(borderBitmap.getConfig(), true);
            }
            bitmapShader = new BitmapShader(scaledBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            paint.setShader(bitmapShader);
            // The division is integer division and happens before the multiply: size 10 at scale 2
            // gives 1 * 2 = 2 pixels, and any size below 6 gives width 0.
            paint.setStrokeWidth(borderSize / 6 * scale);
        }

        computeSpeed();
    }

    private void computeSpeed() {
        if(effectType == 0 || effectType == 1){
            // Example: borderSpeed 3 gives 3*2.5*33 = 247.5, and 6400/247.5/25 ≈ 1.03, so at scale
            // 4 pixPerFresh is (int)(4.14+0.5) = 4; a larger borderSpeed moves the pattern more
            // slowly.
            double orginPixPerMove = 6400.0 / (getBorderSpeed() * 2.5 * 33) / 25;
            pixPerFresh = (int) (getScale() * orginPixPerMove + 0.5);
        }else if(effectType == 2){
            // For borderSpeed 3 this is (int)247.5 = 247 ms between blink frames; effect types
            // other than 0, 1 and 2 leave both speeds unchanged.
            msPerMove = (int) (getBorderSpeed() * 2.5 * 33);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each resize rebuilds shader, stroke and speed, which is one of the points where stored
        // setter values take effect.
        resetBorder();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach starts a new thread, which leaves its loop once detach clears isRunnable
        // or a later attach replaces it.
        isRunnable = true;
        mThread = new Thread(mRunnable);
        mThread.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The worker loop ends after its current sleep.
        isRunnable = false;
    }

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The identity check stops an older thread once a newer attach has replaced mThread.
            while (isRunnable && Thread.currentThread() == mThread) {
                try {
                    if (borderEnable) {
                        if (effectType == 0 || effectType == 1) {
                            Thread.sleep(timeFresh);
                        }else if(effectType == 2){
                            Thread.sleep(msPerMove);
                        }else {
                            Thread.sleep(500);
                        }
                        if (!mDisableAnimation) {
                            // postInvalidate may be called off the UI thread, and the redraw runs
                            // dispatchDraw, which advances offset. While animation is disabled the
                            // thread keeps waking but requests no frames, so the border stays
                            // still.
                            BorderEfectView.this.postInvalidate();
                        }
                    }else {
                        // With the border off it polls every half second, so enabling it later
                        // resumes the animation without restarting the thread.
                        Thread.sleep(500);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
        }
    };

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the border lies over them.
        super.dispatchDraw(canvas);
        // Uses the stroke width resetBorder computed, not the borderSize field.
        float borderSize = paint.getStrokeWidth();
        // Nothing is drawn until resetBorder has built a shader from an enabled bitmap.
        if (borderEnable && bitmapShader != null && scaledBitmap != null && !scaledBitmap.isRecycled()) {
            switch (effectType) {
                case 0:
                    offset += pixPerFresh;
                    // Wraps only after offset reaches 1000 view widths.
                    if (offset >= getWidth() * 1000) {
                        offset = 0;
                    }
                    break;
                case 1:
                    offset -= pixPerFresh;
                    if (offset <= 0) {
                        offset = getWidth();
                    }
                    break;
                case 2:
                    // From 0 or 1 this flips between the two on every frame; a larger leftover
                    // offset counts down by one per frame until it reaches that pair.
                    offset=Math.abs(offset - 1);
                    break;
                default:
                    break;
            }

            // The origin moves to the view centre. Each pass draws along the top edge of the
            // current frame and then rotates 90 degrees clockwise. Passes 0 and 2 therefore draw
            // the top and bottom edges, each view-width long, and passes 1 and 3 draw the right
            // and left edges, each view-height long.
            canvas.save();
            canvas.translate(getWidth() / 2f, getHeight() / 2f);
            for (int ii = 0; ii < 4; ii++) {
                switch (effectType) {
                    case 0:
                    case 1:
                        if(ii == 0||ii == 2) {
                            // Shifting the shader by offset along the line scrolls the pattern,
                            // and the vertical shift lines the tile rows up with the edge.
                            matrix.setTranslate(offset, -getHeight() / 2f);
                            bitmapShader.setLocalMatrix(matrix);
                            // (-h + stroke)/2 places the stroke just inside the edge: height 100
                            // and stroke 4 put the line at y=-48, covering -50 to -46.
                            canvas.drawLine(-getWidth() / 2f, (-getHeight() + borderSize) / 2f, getWidth() / 2f, (-getHeight() + borderSize) / 2f, paint);
                        }else {
                            matrix.setTranslate(offset, -getWidth() / 2f);
                            bitmapShader.setLocalMatrix(matrix);
                            canvas.drawLine(-getHeight()/2f, (-getWidth()+borderSize)/2f, getHeight()/2f, (-getWidth()+borderSize)/2f, paint);
                        }
                        break;
                    case 2:
                        // The border is drawn only on frames where offset is 1, so it shows on
                        // every other tick.
                        if(offset == 1){
                            if(ii == 0||ii == 2){
                                matrix.setTranslate(0, -getHeight() / 2f);
                                bitmapShader.setLocalMatrix(matrix);
                                canvas.drawLine(-getWidth() / 2f, (-getHeight() + borderSize) / 2f, getWidth() / 2f, (-getHeight() + borderSize) / 2f, paint);
                            } else {
                                matrix.setTranslate(0,-getWidth()/2f);
                                bitmapShader.setLocalMatrix(matrix);
                                canvas.drawLine(-getHeight()/2f,(-getWidth()+borderSize)/2f,getHeight()/2f,(-getWidth()+borderSize)/2f,paint);
                            }
                        }
                        break;
                    case 3:
                        // Effect 3 draws the same unshifted pattern every frame.
                        if(ii == 0||ii == 2){
                            matrix.setTranslate(0, -getHeight()/2f);
                            bitmapShader.setLocalMatrix(matrix);
                            canvas.drawLine(-getWidth()/2f, (-getHeight()+borderSize)/2f, getWidth()/2f, (-getHeight()+borderSize)/2f, paint);
                        }else{
                            matrix.setTranslate(0,-getWidth()/2f);
                            bitmapShader.setLocalMatrix(matrix);
                            canvas.drawLine(-getHeight()/2f,(-getWidth()+borderSize)/2f,getHeight()/2f,(-getWidth()+borderSize)/2f,paint);
                        }
                        break;
                }
                canvas.rotate(90f);
            }
            canvas.restore();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Every layout pass restarts the motion from offset 0.
        offset = 0;
    }

    public int getEffectType() {
        return effectType;
    }

    public void setEffectType(int effectType) {
        this.effectType = effectType;
    }

    public Bitmap getBorderBitmap() {
        return borderBitmap;
    }

    public void setBorderBitmap(Bitmap bitmap) {
        // Conversion happens at once, using the scale and view size at call time; resetBorder must
        // still run before the result is drawn.
        this.borderBitmap = getLatticeBitmap(bitmap);
    }

    public boolean isBorderEnable() {
        return borderEnable;
    }

    /**
     * 设置边框
     */
    public void setBorderEnable(boolean borderEnable) {
        this.borderEnable = borderEnable;
        offset = 0;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * 得到边框大小
     * @return 点阵单边框大小
     */
    public int getBorderSize() {
        if (borderEnable) {
            // Integer division comes first: size 20 at scale 3 gives 20/6 = 3, times 3 = 9, the
            // resetBorder stroke width truncated to int.
            return (int) ((borderSize / 6) * scale);
        }
        return 0;
    }

    /**
     * 得到原始边框大小
     * @return 原始边框大小
     */
    public int getOriginalBorderSize() {
        return borderSize;
    }

    /**
     * 设置边框大小
     */
    public void setBorderSize(int borderSize) {
        this.borderSize = borderSize;
        // Only speed is refreshed here; stroke width waits for resetBorder.
        computeSpeed();
    }

    /**
     * 得到边框速度
     */
    public int getBorderSpeed() {
        return borderSpeed;
    }

    /**
     * 设置边框速度
     */
    public void setBorderSpeed(int borderSpeed) {
        // Takes effect only when computeSpeed next runs, through setBorderSize or resetBorder.
        this.borderSpeed = borderSpeed;
    }

    /**
     * 停止刷新界面
     */
    public void stopAnimation() {
        // The worker thread keeps running and only stops posting redraws.
        this.mDisableAnimation = true;
    }

    /**
     * 重新启动动画
     */
    public void restartAnimation() {
        this.mDisableAnimation = false;
    }

    /**
     * 开始特效
     */
    public void startEffect() {
        // Restarts motion, rebuilds shader, stroke and speed from all stored settings, then draws
        // once.
        offset = 0;
        resetBorder();
        invalidate();
    }

    /**
     * 获取点阵大小后的边框点阵图
     */
    private Bitmap getLatticeBitmap(Bitmap bitmap) {
        Bitmap bitmapResult = null;
        Rect rect = new Rect(0, 0, getWidth(), getHeight());
        try {
            // scale is truncated to int, and the view's current bounds are passed as the target
            // rectangle.
            bitmapResult = HScale.ScalePicture(bitmap, (int) scale, rect, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If an IOException is thrown or the result is null, the bitmap is used unconverted.
        if (bitmapResult == null) {
            bitmapResult = bitmap;
        }
        return bitmapResult;
    }
}
