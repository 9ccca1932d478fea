/*
 * Renders animated background frames into an off-screen ARGB bitmap and hands back a
 * lattice-scaled copy from BitmapUtils. onUpdateData must run first: it stores the effect, speed,
 * image type, color and color level from a Background, (re)allocates the source bitmap and binds
 * the shared Canvas to it. After that each onDraw turns elapsed real time into a tick count and
 * redraws only when the tick changes. The per-effect method chosen by mEffectType maps the tick
 * onto a range of lines, slashes or block shapes, and calls resetProgress when its sequence ends.
 * A reset restarts the ticks and re-rolls every parameter that was given as 0.
 */
package cn.fenvinor.singlecolor.view.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.Log;

import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.util.BitmapUtils;

import java.util.Random;

public class BgDrawer {
    private static final String TAG = "BgDrawer";

    /**
     * Pixel spacing between adjacent lines and slashes; mBlockStep below is the cell size of the
     * block-shape grid, where each shape is 2 px smaller than its cell.
     */
    private float mLineStep = 8.0f;
    private float mBlockStep = 16.0f;

    /**
     * Whole-number factor passed to latticeBitmap, rounded from the float scale given to
     * onUpdateData.
     */
    private int mScale = 1;

    private Paint mPaint = new Paint();
    private Path mPath = new Path();

    private long mLastDrawTime = 0;//上一次绘制的时间
    private long mElapseTime = 0;//累计时间，此处是我将刷新的时间间隔累加起来的时间
    private int mTickCount = 0;//刷新次数

    /*
    * 图像
    * */
    private Bitmap mSrcBitmap;
    /**
     * The last frame returned by onDraw, which returns it again unchanged while the tick count
     * stays the same.
     */
    private Bitmap mScaleBitmap;

    /*
    * 颜色
    * */
    private final static int[] sTriColor = new int[]{0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff, 0xffffff00, 0xff00ffff, 0xffff00ff};
    /**
     * Palette for color level 1. The seven-entry array above serves every level other than 0 and
     * 1, and level 0 always yields opaque red.
     */
    private final static int[] sDualColor = new int[]{0xffff0000, 0xff00ff00, 0xffffff00};

    /*
    * 外对外的参数
    * */
    private boolean mRandomEffect;
    /**
     * The three random flags record which parameters arrived as 0, so that each resetProgress can
     * re-roll them. The type and color fields below then hold the values actually being drawn.
     */
    private boolean mRandomImage;
    private boolean mRandomColor;
    private int mEffectType;
    private int mEffectSpeed;
    private int mImageType;
    private int mImageColor;

    /*
    * 随机颜色模式
    * */
    private int mColorLevel;

    /*
    * 均衡器特效参数
    * */
    private final short[] mEqualizerItems = new short[256];
    /**
     * Bar values whose absolute value is the bar height and whose sign gives the direction of
     * change. The flag is cleared only when the equalizer's own sequence ends, so it seeds the
     * bars at most once per run.
     */
    private boolean mEqualizerInited = false;

    /*
    * 开闭特效参数
    * */
    private int mOpenCloseState;
    /**
     * Phase 1 to 4 of the color open/close effect. Remembering it lets each phase pick its colors
     * once, on its first frame, instead of on every frame.
     */
    private int mInnerColor;
    private int mOuterColor;

    /*
    * 交叉线特效
    * */
    private int mDirectionX;
    /**
     * Position of the crossing point and the ±1 step applied to each axis per redraw.
     * resetProgress clears mCrossInited, so every new run starts from a fresh random spot.
     */
    private int mDirectionY;
    private int mCrossX;
    private int mCrossY;
    private boolean mCrossInited = false;

    /**
     * Bound to mSrcBitmap in onUpdateData, so every effect draws straight into the source bitmap.
     */
    private Canvas mCanvas = new Canvas();

    public BgDrawer() {

    }

    /**
     * Applies new settings and restarts the animation. Scale is rounded half-up, so 1.4 gives 1
     * and 1.5 gives 2. mLastDrawTime is left alone, so the next onDraw measures time from the
     * previous draw.
     */
    public void onUpdateData(Background data, int width, int height, float scale, int colorLevel) {
        mScale = (int) (0.5f + scale);

        mColorLevel = colorLevel;

        mEffectType = data.effects;
        mEffectSpeed = data.speed;
        mImageType = data.image;
        mImageColor = data.imageColor;

        // 0 表示随机
        mRandomEffect = mEffectType == 0;
        mRandomImage = mImageType == 0;
        mRandomColor = mImageColor == 0;

        // Must follow the assignments above, because resetProgress reads the random flags and
        // replaces the chosen effect, image and color.
        resetProgress();

        Log.d(TAG, "onUpdateData::width: " + width + ", height: " + height);

        // Allocates only when there is no bitmap yet or the size has changed; the same size keeps
        // the existing bitmap and its Canvas binding.
        if (mSrcBitmap == null
                || mSrcBitmap.getWidth() != width
                || mSrcBitmap.getHeight() != height) {
            try {
                mSrcBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (Throwable t) {
                // Catching Throwable also covers OutOfMemoryError from the allocation. The drawer
                // is then left without a source bitmap, and onDraw logs a warning and returns
                // null.
                mSrcBitmap = null;
            }

            if (mSrcBitmap != null) {
                mCanvas.setBitmap(mSrcBitmap);
            }
        }
    }

    /**
     * Returns null until a source bitmap exists. Otherwise it either reuses the cached frame or
     * redraws the whole frame from black and re-scales it.
     */
    public Bitmap onDraw() {
        if (mSrcBitmap == null) {
            Log.w(TAG, "onDraw::Illegal state, Src bitmap is null!");
            return null;
        }

        // calculateProgress runs first so its time bookkeeping advances on every call. The null
        // check forces a draw on the very first call, when the tick is still 0 and so reads as
        // unchanged.
        if (!calculateProgress() && mScaleBitmap != null) {
            return mScaleBitmap;
        }

        // Effects paint only their lit parts, so the frame is cleared to opaque black each time.
        // Without this, earlier frames would show through.
        mSrcBitmap.eraseColor(0xFF000000);
        // save/restore stops any canvas state change made by an effect from carrying into later
        // frames.
        mCanvas.save();
        drawBackground(mCanvas);
        mCanvas.restore();
        mScaleBitmap = BitmapUtils.latticeBitmap(mSrcBitmap, mScale, 0xFF000000);

        return mScaleBitmap;
    }

    /**
     * 计算当前刷新次数，返回刷新次数是否改变
     * @return true: 已改变，false: 没改变
     */
    private boolean calculateProgress() {
        // A gap longer than 3 s, or a negative one, adds nothing, so the animation resumes where
        // it paused instead of jumping ahead. The first call, with mLastDrawTime at 0, therefore
        // adds nothing whenever elapsedRealtime is past 3000 ms.
        long time = SystemClock.elapsedRealtime();
        long drawTime = time - mLastDrawTime;
        if (drawTime > 3000 || drawTime < 0) {
            drawTime = 0;
        }

        mElapseTime += drawTime;
        mLastDrawTime = time;
        // Each tick lasts speed × 20 ms. The tick is ceil(elapsed / delay): at speed 5 the delay
        // is 100 ms, and 250 ms elapsed gives tick 3. Any elapsed time above 0 already reaches
        // tick 1.
        int delay = mEffectSpeed * 20;

        int tickCount = (int) Math.ceil(((float) mElapseTime) / delay);

        // Only a change is reported, so onDraw redraws at most once per tick.
        if (mTickCount != tickCount) {
            mTickCount = tickCount;
            // changed
            return true;
        }

        return false;
    }

    /**
     * 重置刷新次数
     */
    private void resetProgress() {
        // Restarts the tick count from zero and re-rolls the random parameters. The image is
        // rolled after the effect because the allowed image types depend on the effect. When this
        // is called from inside an effect, the rest of that frame stays black.
        mElapseTime = 0;
        mTickCount = 0;
        mCrossInited = false;

        if (mRandomEffect) {
            mEffectType = randomEffect();
        }

        if (mRandomImage) {
            mImageType = randomImage(mEffectType);
        }

        if (mRandomColor) {
            mImageColor = randomColor();
        }
    }

    /**
     * 画背景效果，随机背景参数也会随机
     * @param canvas 画布
     */
    private void drawBackground(Canvas canvas) {
        // Any effect value outside 1..21 draws nothing. No branch then calls resetProgress, so
        // such a setting never restarts the sequence by itself.
        switch (mEffectType) {
            case 1: {
                drawStatic(canvas);
                break;
            }
            case 2: {
                drawMoveLeft(canvas);
                break;
            }
            case 3: {
                drawMoveRight(canvas);
                break;
            }
            case 4: {
                drawMoveUp(canvas);
                break;
            }
            case 5: {
                drawMoveDown(canvas);
                break;
            }
            case 6: {
                drawMoveLeftRight(canvas);
                break;
            }
            case 7: {
                drawOpenLeftRight(canvas);
                break;
            }
            case 8: {
                drawCloseLeftRight(canvas);
                break;
            }
            case 9: {
                drawZoomIn(canvas);
                break;
            }
            case 10: {
                drawZoomOut(canvas);
                break;
            }
            case 11: {
                drawZoomInAndOut(canvas);
                break;
            }
            case 12: {
                drawGridLine(canvas);
                break;
            }
            case 13: {
                drawEqualizer(canvas);
                break;
            }
            case 14: {
                drawReflect(canvas);
                break;
            }
            case 15: {
                drawBlink(canvas);
                break;
            }
            case 16: {
                drawPureColor(canvas);
                break;
            }
            case 17: {
                drawColorOpenClose(canvas);
                break;
            }
            case 18: {
                drawCircleOpen(canvas);
                break;
            }
            case 19: {
                drawRhombusOpen(canvas);
                break;
            }
            case 20: {
                drawCrossLine(canvas);
                break;
            }
            case 21: {
                drawWaveLine(canvas);
                break;
            }
        }
    }

    /**
     * Passing -1 for both bounds draws every image. The frame holds through tick 16 and restarts
     * at tick 17.
     */
    private void drawStatic(Canvas canvas) {
        drawVertical(canvas, -1, -1);

        if (mTickCount > 16) {
            resetProgress();
        }
    }

    /**
     * Two phases of count ticks each. First the images fill in from the right edge as [count -
     * tick, count); then they drain from the right as [0, 2·count - tick). With count 10, tick 3
     * draws images 7..9 and tick 13 draws 0..6.
     */
    private void drawMoveLeft(Canvas canvas) {
        int count = getImageCountV(canvas.getWidth(), canvas.getHeight());
        if (mTickCount <= count) {
            drawVertical(canvas, count - mTickCount, count);
        } else if (mTickCount <= count * 2) {
            drawVertical(canvas, 0, count * 2 - mTickCount);
        } else {
            resetProgress();
        }
    }

    /**
     * The mirror of drawMoveLeft. Images fill in from the left as [0, tick), then disappear from
     * the left as [tick - count, count). The sequence restarts after 2·count ticks.
     */
    private void drawMoveRight(Canvas canvas) {
        int count = getImageCountV(canvas.getWidth(), canvas.getHeight());
        if (mTickCount <= count) {
            drawVertical(canvas, 0, mTickCount);
        } else if (mTickCount <= count * 2) {
            drawVertical(canvas, mTickCount - count, count);
        } else {
            resetProgress();
        }
    }

    /**
     * Row version of drawMoveLeft. Rows fill in from the bottom, then the lowest rows disappear
     * first, which reads as movement upward.
     */
    private void drawMoveUp(Canvas canvas) {
        int count = getImageCountH(canvas.getWidth(), canvas.getHeight());
        if (mTickCount <= count) {
            drawHorizontal(canvas, count - mTickCount, count);
        } else if (mTickCount <= count * 2) {
            drawHorizontal(canvas, 0, count * 2 - mTickCount);
        } else {
            resetProgress();
        }
    }

    /**
     * Row version of drawMoveRight. Rows fill in from the top, then disappear from the top.
     */
    private void drawMoveDown(Canvas canvas) {
        int count = getImageCountH(canvas.getWidth(), canvas.getHeight());
        if (mTickCount <= count) {
            drawHorizontal(canvas, 0, mTickCount);
        } else if (mTickCount <= count * 2) {
            drawHorizontal(canvas, mTickCount - count, count);
        } else {
            resetProgress();
        }
    }

    /**
     * Four phases of count ticks each: fill in from the right, empty toward the left, fill in from
     * the left, then empty toward the right. The sequence restarts after 4·count ticks.
     */
    private void drawMoveLeftRight(Canvas canvas) {
        int count = getImageCountV(canvas.getWidth(), canvas.getHeight());
        if (mTickCount <= count) {
            int step = mTickCount;
            drawVertical(canvas, count - step, count);
        } else if (mTickCount <= count * 2) {
            int step = mTickCount - count;
            drawVertical(canvas, 0, count - step);
        } else if (mTickCount <= count * 3) {
            int step = mTickCount - count * 2;
            drawVertical(canvas, 0, step);
        } else if (mTickCount <= count * 4) {
            int step = mTickCount - count * 3;
            drawVertical(canvas, step, count);
        } else {
            resetProgress();
        }
    }

    /**
     * half is ceil(count / 2), so a count of 9 gives 5. In phase one the range [half - step, half
     * + step) widens from the center. In phase two a gap of that width widens from the center
     * while the two outer parts shrink toward the edges.
     */
    private void drawOpenLeftRight(Canvas canvas) {
        int count = getImageCountV(canvas.getWidth(), canvas.getHeight());
        int half = (int) Math.ceil(count / 2.0f);
        if (mTickCount <= half) {
            int step = mTickCount;
            drawVertical(canvas, half - step, half + step);
        } else if (mTickCount <= half * 2) {
            int step = mTickCount - half;
            drawVertical(canvas, 0, half - step);
            drawVertical(canvas, half + step, count);
        } else {
            resetProgress();
        }
    }

    /**
     * In phase one the images grow inward from both edges until they meet (they overlap when count
     * is odd). In phase two the middle range [step, count - step) is cut back from both edges
     * until nothing is left.
     */
    private void drawCloseLeftRight(Canvas canvas) {
        int count = getImageCountV(canvas.getWidth(), canvas.getHeight());
        int half = (int) Math.ceil(count / 2.0f);
        if (mTickCount <= half) {
            int step = mTickCount;
            drawVertical(canvas, 0, step);
            drawVertical(canvas, count - step, count);
        } else if (mTickCount <= half * 2) {
            int step = mTickCount - half;
            drawVertical(canvas, step, count - step);
        } else {
            resetProgress();
        }
    }

    /**
     * With a 16 px cell the largest shape is 14. Ticks 0..13 draw shapes of that many pixels,
     * rounded up to even, and tick 14 restarts the sequence.
     */
    private void drawZoomIn(Canvas canvas) {
        float size = mBlockStep - 2;
        float step = mTickCount;
        if (step < size) {
            drawBlockZoom(canvas, step);
        } else {
            resetProgress();
        }
    }

    /**
     * Shape size runs from 14 at tick 0 down to 1 at tick 13, and tick 14 restarts the sequence.
     */
    private void drawZoomOut(Canvas canvas) {
        float size = mBlockStep - 2;
        float step = size - mTickCount;
        if (step > 0) {
            drawBlockZoom(canvas, step);
        } else {
            resetProgress();
        }
    }

    /**
     * The size grows for ticks 0..13, then shrinks as 28 - tick for ticks 14..27, and tick 28
     * restarts the sequence.
     */
    private void drawZoomInAndOut(Canvas canvas) {
        float size = mBlockStep - 2;
        float step = mTickCount;
        if (step < size) {
            drawBlockZoom(canvas, step);
        } else if (step < size * 2) {
            drawBlockZoom(canvas, size * 2 - step);
        } else {
            resetProgress();
        }
    }

    /**
     * horizontalCount is the number of vertical lines across the width, and verticalCount the
     * number of horizontal lines down the height. Example: 64×32 with 8 px spacing gives 8 and 4,
     * so the phases cover ticks 1–8, 9–12, 13–20 and 21–24, and tick 25 restarts.
     */
    private void drawGridLine(Canvas canvas) {
        int horizontalCount = (int) Math.ceil(canvas.getWidth() / mLineStep);
        int verticalCount = (int) Math.ceil(canvas.getHeight() / mLineStep);
        if (mTickCount <= horizontalCount) {
            // right
            drawLineV(canvas, 0, mTickCount, mImageColor);
        } else if (mTickCount <= horizontalCount + verticalCount) {
            // bottom
            drawLineV(canvas, 0, horizontalCount, mImageColor);
            // Every vertical line stays drawn while the horizontal lines are added from the top,
            // one per tick.
            drawLineH(canvas, 0, mTickCount - horizontalCount, mImageColor);
        } else if (mTickCount <= horizontalCount * 2 + verticalCount) {
            // left
            drawLineH(canvas, 0, verticalCount, mImageColor);
            // Every horizontal line stays drawn while the vertical lines are removed from the
            // left, one per tick.
            drawLineV(canvas, mTickCount - horizontalCount - verticalCount, horizontalCount, mImageColor);
        } else if (mTickCount <= horizontalCount * 2 + verticalCount * 2) {
            // top
            drawLineH(canvas, mTickCount - horizontalCount * 2 - verticalCount, verticalCount, mImageColor);
        } else {
            resetProgress();
        }
    }

    /**
     * Bars start at 0, 16, 32 … px, are 4 px wide and are centered vertically. Each redraw adds 1
     * to every drawn value. A positive value therefore grows its bar, while a negative one shrinks
     * it toward zero and then grows again.
     */
    private void drawEqualizer(Canvas canvas) {
        mPaint.setColor(mImageColor);
        mPaint.setStyle(Paint.Style.FILL);

        for (int i = 0; i < mEqualizerItems.length; i++) {
            // Seeding happens inside the drawing loop. Once the first bar beyond the right edge
            // stops the loop, the bars after it are neither seeded nor advanced.
            if (!mEqualizerInited) {
                // 初始高度随机
                mEqualizerItems[i] = (short) (Math.random() * canvas.getHeight());
                // 初始增减方向随机
                int dir = Math.random() > 0.5 ? 1 : -1;
                mEqualizerItems[i] *= dir;
            }

            short height = (short) Math.abs(mEqualizerItems[i]);
            float left = i * mBlockStep;
            float right = left + 4;
            float top = (canvas.getHeight() - height) / 2;
            float bottom = top + height;
            if (left > canvas.getWidth()) {
                break;
            }

            canvas.drawRect(left, top, right, bottom, mPaint);

            // 高度变化量为1
            mEqualizerItems[i]++;
            // 高度超过画布高度后正负切换
            if (mEqualizerItems[i] > canvas.getHeight()) {
                // Flipping the sign makes the bar shrink. With height 100, a value of 101 becomes
                // -101, and the next frames step through -100 … -1, 0, 1.
                mEqualizerItems[i] = (short) -mEqualizerItems[i];
            }
        }

        mEqualizerInited = true;

        // After 64 ticks the bars must be reseeded. The flag is cleared after resetProgress, which
        // does not touch it.
        if (mTickCount > 64) {
            resetProgress();
            mEqualizerInited = false;
        }
    }

    /**
     * Same timing as drawMoveRight, but each column shows one shape at a row that zigzags across
     * the columns.
     */
    private void drawReflect(Canvas canvas) {
        int count = getImageCountV(canvas.getWidth(), canvas.getHeight());
        if (mTickCount <= count) {
            drawBlockReflect(canvas, 0, mTickCount);
        } else if (mTickCount <= count * 2) {
            drawBlockReflect(canvas, mTickCount - count, count);
        } else {
            resetProgress();
        }
    }

    /**
     * Ticks with tick % 6 below 3 are lit, so ticks 0–2 show the image and 3–5 leave the frame
     * black. Tick 37 restarts the sequence.
     */
    private void drawBlink(Canvas canvas) {
        if (mTickCount % 6 < 3) {
            drawVertical(canvas, -1, -1);
        }

        if (mTickCount > 36) {
            resetProgress();
        }
    }

    /**
     * Fills the whole frame with the current color for ticks 0–16, and tick 17 restarts the
     * sequence.
     */
    private void drawPureColor(Canvas canvas) {
        mPaint.setColor(mImageColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint);

        if (mTickCount > 16) {
            resetProgress();
        }
    }

    /**
     * Vertical lines fill the width: a band of inner-color lines centered at half, with
     * outer-color lines on either side. There are four phases of half ticks each, and each phase
     * rolls a color on its first frame, unlike the color on the opposite side of the band.
     */
    private void drawColorOpenClose(Canvas canvas) {
        int count = (int) Math.ceil(canvas.getWidth() / mLineStep);
        int half = (int) Math.ceil(count / 2.0f);

        // Folds the tick into a band half-width that rises and falls. With count 8 and half 4,
        // ticks 1–4 give 1..4, ticks 5–8 give 3..0, ticks 9–12 give 1..4 and ticks 13–16 give
        // 3..0.
        int step = mTickCount % count;
        if (step > half) {
            step = count - step;
        }

        if (mTickCount <= half) {
            // 填充线
            if (mOpenCloseState != 1) {
                // 切换状态
                mOpenCloseState = 1;
                // 填充线颜色随机
                mInnerColor = randomColor();
                // 背景色黑
                mOuterColor = 0xFF000000;
            }
        } else if (mTickCount <= half * 2) {
            // 背景色
            if (mOpenCloseState != 2) {
                // 切换状态
                mOpenCloseState = 2;
                // 背景色不同于填充线
                mOuterColor = randomColorExcept(mInnerColor);
            }
        } else if (mTickCount <= half * 3) {
            // 填充线
            if (mOpenCloseState != 3) {
                // 切换状态
                mOpenCloseState = 3;
                // 填充线不同于背景色
                mInnerColor = randomColorExcept(mOuterColor);
            }
        } else if (mTickCount <= half * 4) {
            // 背景色
            if (mOpenCloseState != 4) {
                // 切换状态
                mOpenCloseState = 4;
                // 背景色不同于填充线
                mOuterColor = randomColorExcept(mInnerColor);
            }
        } else {
            resetProgress();
            return;
        }

        // The three ranges split the lines into the band [half - step, half + step) and the lines
        // left and right of it, so each line is drawn in exactly one of the two colors.
        drawLineV(canvas, half - step, half + step, mInnerColor);
        drawLineV(canvas, 0, half - step, mOuterColor);
        drawLineV(canvas, half + step, count, mOuterColor);
    }

    //画圆
    private void drawCircleOpen(Canvas canvas){
        // Draws concentric outlines with radii 2, 10, 18 … below half the diagonal, innermost
        // first. Each outline takes a fresh random color on every redraw. For 320×240 the half
        // diagonal is 200, giving 25 circles: ticks 1–25 add them, ticks 26–50 remove them, and
        // tick 51 restarts.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        // 画布对角线长度
        float L = distanceOf(canvas.getWidth(), canvas.getHeight());
        float step = 8f;
        float firstRadius = 2f;
        // 中心点
        float cX = canvas.getWidth() / 2;
        float cY = canvas.getHeight() / 2;
        // 循环一半
        int circleCount = (int) (L / 2 / step);
        int loopCount;
        if (mTickCount <= circleCount) {
            // open
            loopCount = mTickCount;
        } else if (mTickCount <= circleCount * 2) {
            // close
            loopCount = circleCount * 2 - mTickCount;
        } else {
            resetProgress();
            return;
        }
        int count = 0;
        for (float radius = firstRadius; radius < L / 2; radius += step) {
            if (count < loopCount) {
                mPaint.setColor(randomColor());
                canvas.drawCircle(cX, cY, radius, mPaint);
            }
            count++;
        }
    }

    //绘制菱形
    private void drawRhombusOpen(Canvas canvas){
        // Uses the same radii and timing as drawCircleOpen. Each outline is a diamond whose
        // vertices lie radius pixels above, below, left and right of the center, drawn with the
        // shared mPath.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        // 画布对角线长度
        float L = distanceOf(canvas.getWidth(), canvas.getHeight());
        float step = 8f;
        float firstRadius = 2f;
        // 中心点
        float cX = canvas.getWidth() / 2;
        float cY = canvas.getHeight() / 2;
        // 循环一半
        int circleCount = (int) (L / 2 / step);
        int loopCount;
        if (mTickCount <= circleCount) {
            // open
            loopCount = mTickCount;
        } else if (mTickCount <= circleCount * 2) {
            // close
            loopCount = circleCount * 2 - mTickCount;
        } else {
            resetProgress();
            return;
        }
        int count = 0;
        for (float radius = firstRadius; radius < L / 2; radius += step) {
            if (count < loopCount) {
                mPaint.setColor(randomColor());

                float left = cX - radius;
                float right = cX + radius;
                float top = cY - radius;
                float bottom = cY + radius;

                mPath.reset();
                mPath.moveTo((left + right) / 2, top);
                mPath.lineTo(right, (top + bottom) / 2);
                mPath.lineTo((left + right) / 2, bottom);
                mPath.lineTo(left, (top + bottom) / 2);
                mPath.close();

                canvas.drawPath(mPath, mPaint);
            }
            count++;
        }
    }

    /**
     * x is drawn from [0, width) and y from [0, height). Random.nextInt throws
     * IllegalArgumentException if either size is 0.
     */
    private void setRandomPosition(int width, int height) {
        Random random = new Random();
        mCrossX = random.nextInt(width);
        mCrossY = random.nextInt(height);
        mDirectionX = Math.random() > 0.5 ? 1 : -1;
        mDirectionY = Math.random() > 0.5 ? 1 : -1;
    }

    /**
     * The crossing moves one pixel per tick on each axis and can reach x == width or y == height
     * for one frame before turning back. With width 100, x goes 99, 100, 99. Tick 65 restarts the
     * sequence and clears mCrossInited.
     */
    private void drawCrossLine(Canvas canvas) {
        // Position and directions are rolled only on the first frame drawn after a reset. Other
        // frames move the crossing one pixel per redraw and bounce it off the edges.
        if (!mCrossInited) {
            setRandomPosition(canvas.getWidth(), canvas.getHeight());
            mCrossInited = true;
        } else {
            // 交点移动
            if (mDirectionX > 0) {
                mCrossX++;
                if (mCrossX >= canvas.getWidth()) {
                    mDirectionX = -1;
                }
            } else {
                mCrossX--;
                if (mCrossX <= 0) {
                    mDirectionX = 1;
                }
            }

            if (mDirectionY > 0) {
                mCrossY++;
                if (mCrossY >= canvas.getHeight()) {
                    mDirectionY = -1;
                }
            } else {
                mCrossY--;
                if (mCrossY <= 0) {
                    mDirectionY = 1;
                }
            }
        }

        // drawLine uses the stroke width whatever the paint style, so the FILL style still yields
        // 1 px lines.
        mPaint.setColor(mImageColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1.0f);

        // 画横竖线
        canvas.drawLine(mCrossX, 0, mCrossX, canvas.getHeight(), mPaint);
        canvas.drawLine(0, mCrossY, canvas.getWidth(), mCrossY, mPaint);

        if (mTickCount > 64) {
            resetProgress();
        }
    }

    //绘制波浪线
    private void drawWaveLine(Canvas canvas){
        // Builds a new random polyline on every redraw. It starts at a random height on the left
        // edge, and each step moves 4–11 px right to a random height. The last point can lie past
        // the right edge. Tick 65 restarts the sequence.
        mPath.reset();
        int x = 0;
        int y = (int) (Math.random() * canvas.getHeight());
        //将画笔移到坐标
        mPath.moveTo(x, y);
        //循环画折线
        for (; x < canvas.getWidth(); ) {
            //横坐标偏移量,随机
            int offsetX = (int) (4 + Math.random() * 8);
            x += offsetX;
            //y坐标随机
            y = (int) (Math.random() * canvas.getHeight());
            mPath.lineTo(x,y);
        }

        mPaint.setColor(mImageColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1.0f);

        mCanvas.drawPath(mPath, mPaint);

        if (mTickCount > 64) {
            resetProgress();
        }
    }

    /*
    * 基础图形
    * */

    /**
     * 水平方向画图形
     * @param canvas 画布
     * @param start 开始于第start个图形
     * @param count 结束于第count个图形（不含）
     */
    private void drawVertical(Canvas canvas, int start, int count) {
        // Lays out images by column. Type 1 draws vertical lines, type 2 draws slashes, and types
        // 3–6 draw block shapes limited by column only. Any other type draws nothing.
        switch (mImageType) {
            case 1: {
                drawLineV(canvas, start, count, mImageColor);
                break;
            }
            case 2: {
                drawSlash(canvas, start, count, false);
                break;
            }
            case 3:
            case 4:
            case 5:
            case 6: {
                drawBlockImage(canvas, start, count, -1, -1);
                break;
            }
        }
    }

    /**
     * 垂直方向画图形
     * @param canvas 画布
     * @param start 开始于第start个图形
     * @param count 结束于第count个图形（不含）
     */
    private void drawHorizontal(Canvas canvas, int start, int count) {
        // Row counterpart of drawVertical. It draws horizontal lines, slashes turned the other
        // way, or block shapes limited by row only.
        switch (mImageType) {
            case 1: {
                drawLineH(canvas, start, count, mImageColor);
                break;
            }
            case 2: {
                drawSlash(canvas, start, count, true);
                break;
            }
            case 3:
            case 4:
            case 5:
            case 6: {
                drawBlockImage(canvas, -1, -1, start, count);
                break;
            }
        }
    }

    /*
    * 画纵向线
    * */
    private void drawLineV(Canvas canvas, int start, int count, int color) {
        // Line idx lies at x = idx × mLineStep, and -1 for either bound means no limit. With width
        // 20, lines sit at 0, 8 and 16; start 1 and count 3 draw the ones at 8 and 16.
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1.0f);

        // x is an int, and the compound += narrows the float step back to int, so the step must
        // stay a whole number for the positions to be exact.
        for (int idx = 0, x = 0; x < canvas.getWidth(); idx++, x += mLineStep) {
            if ((idx >= start || start == -1)
                    && (idx < count || count == -1)) {
                canvas.drawLine(x, 0, x, canvas.getHeight(), mPaint);
            }
        }
    }

    /*
    * 画横向线
    * */
    private void drawLineH(Canvas canvas, int start, int count, int color) {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1.0f);

        for (int idx = 0, y = 0; y < canvas.getHeight(); idx++, y += mLineStep) {
            if ((idx >= start || start == -1)
                    && (idx < count || count == -1)) {
                canvas.drawLine(0, y, canvas.getWidth(), y, mPaint);
            }
        }
    }

    /*
    * 画斜线
    * */
    private void drawSlash(Canvas canvas, int start, int count, boolean reverse) {
        // Rotates the canvas about its center by -45°, or -225° for reverse, and draws vertical
        // lines across a square whose side is the canvas diagonal. Once rotated, that square
        // covers the whole canvas. With 300×400 the side is 500, lines run from x = -100 in 8 px
        // steps, and there are ceil(500 / 8) = 63 of them.
        mPaint.setColor(mImageColor);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(1.0f);

        int length = (int) distanceOf(canvas.getWidth(), canvas.getHeight());
        int left;
        int right;
        int top;
        int bottom;

        canvas.save();

        canvas.rotate(reverse ? -225 : -45, canvas.getWidth() / 2, canvas.getHeight() / 2);

        left = canvas.getWidth() / 2 - length / 2;
        right = canvas.getWidth() / 2 + length / 2;
        top = canvas.getHeight() / 2 - length / 2;
        bottom = canvas.getHeight() / 2 + length / 2;

        for (int idx = 0, x = left; x < right; idx++, x += mLineStep) {
            if ((idx >= start || start == -1) && (idx < count || count == -1)) {
                // An odd x is moved up to the next even pixel.
                canvas.drawLine(x % 2 == 0 ? x : x + 1, top, x % 2 == 0 ? x : x + 1, bottom, mPaint);
            }
        }

        // Undoes the rotation before any later drawing on this canvas.
        canvas.restore();
    }

    /*
    * 画块状缩放
    * */
    private void drawBlockZoom(Canvas canvas, float size) {
        // Draws one shape of the given size centered in every grid cell. An odd size is raised to
        // the next even one, so the margin (16 - size) / 2 is a whole number of pixels. Size 3
        // becomes 4, which puts the shape at pixels 6..10 within each cell.
        mPaint.setColor(mImageColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);

        if (size % 2 != 0) {
            size++;
        }

        for (float x = 0; x < canvas.getWidth(); x += mBlockStep) {
            for (float y = 0; y < canvas.getHeight(); y += mBlockStep) {
                float l = x + (mBlockStep - size) / 2;
                float t = y + (mBlockStep - size) / 2;
                float r = l + size;
                float b = t + size;

                drawBlockImage(canvas, l, t, r, b);
            }
        }
    }

    /*
    * 画块状反射
    * */
    private void drawBlockReflect(Canvas canvas, int start, int count) {
        // colorRow moves one row per column, bouncing between 0 and rows, and it advances even for
        // columns outside the range. Each column's row therefore depends only on its index: with
        // rows 3 the sequence is 0,1,2,3,2,1,0,1,2…. At most 513 columns and 33 rows are
        // considered.
        mPaint.setColor(mImageColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1);

        float size = mBlockStep - 2;
        int limitY = 32;

        int rows = Math.round(canvas.getHeight() / mBlockStep);
        int direction = 1;
        int colorRow = 0;
        for (int col = 0; col <= 512; col++) {
            float x = col * mBlockStep;
            if (x > canvas.getWidth()) {
                break;
            }

            if ((col >= start || start == -1) && (col < count || count == -1)) {
                for (int row = 0; row <= limitY; row++) {
                    float y = row * mBlockStep;
                    if (y > canvas.getHeight()) {
                        break;
                    }

                    if (row == colorRow) {
                        float l = x + (mBlockStep - size) / 2;
                        float t = y + (mBlockStep - size) / 2;
                        float r = l + size;
                        float b = t + size;

                        drawBlockImage(canvas, l, t, r, b);
                    }
                }
            }
            if (direction > 0) {
                colorRow++;
                if (colorRow > rows) {
                    direction = -1;
                    colorRow -= 2;
                }
            } else {
                colorRow--;
                if (colorRow < 0) {
                    direction = 1;
                    colorRow += 2;
                }
            }
        }
    }

    /*
    * 画块状图形
    * */
    private void drawBlockImage(Canvas canvas, int startCol, int countCol, int startRow, int countRow) {
        // Walks a grid of 16 px cells with a 14 px shape and a 1 px margin on each side. A cell is
        // drawn when its top-left corner is within the width and height, so a cell starting
        // exactly on the edge is still drawn. Column and row bounds use -1 to mean no limit, and
        // the grid is capped at 513×33 cells.
        mPaint.setColor(mImageColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1.0f);

        float size = mBlockStep - 2;
        int limitX = 512;
        int limitY = 32;

        for (int col = 0; col <= limitX; col++) {
            float x = col * mBlockStep;
            if (x > canvas.getWidth()) {
                break;
            }

            for (int row = 0; row <= limitY; row++) {
                float y = row * mBlockStep;
                if (y > canvas.getHeight()) {
                    break;
                }

                boolean draw = (col >= startCol || startCol == -1)
                        && (col < countCol || countCol == -1)
                        && (row >= startRow || startRow == -1)
                        && (row < countRow || countRow == -1);

                if (draw) {
                    float l = x + (mBlockStep - size) / 2;
                    float t = y + (mBlockStep - size) / 2;
                    float r = l + size;
                    float b = t + size;

                    drawBlockImage(canvas, l, t, r, b);
                }
            }
        }
    }

    /*
    * 画指定大小的图形
    * */
    private void drawBlockImage(Canvas canvas, float l, float t, float r, float b) {
        // Chooses the shape from the image type and uses mPaint as the caller set it. Types other
        // than 3–6 draw nothing.
        switch (mImageType) {
            case 3: {
                canvas.drawRect(l, t, r, b, mPaint);
                break;
            }
            case 4: {
                drawRhombusInRect(canvas, l, t, r, b);
                break;
            }
            case 5: {
                drawCircleInRect(canvas, l, t, r, b);
                break;
            }
            case 6: {
                drawTriangleInRect(canvas, l, t, r, b);
                break;
            }
        }
    }

    /*
    * 区域内画指定大小的圆
    * */
    private void drawCircleInRect(Canvas canvas, float l, float t, float r, float b) {
        // The circle is the largest that fits the rectangle, centered, with a radius of half the
        // shorter side.
        float cx = (l + r) / 2;
        float cy = (t + b) / 2;
        float radius = Math.min((r - l) / 2, (b - t) / 2);

        canvas.drawCircle(cx, cy, radius, mPaint);
    }

    /*
    * 区域内画指定大小的菱形
    * */
    private void drawRhombusInRect(Canvas canvas, float l, float t, float r, float b) {
        // The diamond's vertices are the midpoints of the rectangle's edges. It shares mPath with
        // the other path-drawing methods, which is why the path is reset first.
        mPath.reset();
        mPath.moveTo((l + r) / 2, t);
        mPath.lineTo(r, (t + b) / 2);
        mPath.lineTo((l + r) / 2, b);
        mPath.lineTo(l, (t + b) / 2);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }

    /*
    * 区域内画指定大小的三角形
    * */
    private void drawTriangleInRect(Canvas canvas, float l, float t, float r, float b) {
        // The triangle has its apex at the top middle and its base along the bottom edge.
        mPath.reset();
        mPath.moveTo((l + r) / 2, t);
        mPath.lineTo(r, b);
        mPath.lineTo(l, b);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }

    /*
    * 计算水平画的线条数或者画的图形数量
    * */
    private int getImageCountV(int width, int height) {
        // Number of images that fit across the width. With width 100 that is ceil(12.5) = 13 lines
        // or ceil(6.25) = 7 blocks. Slashes use the diagonal, because they fill the rotated
        // square. Unknown types give 8.
        int count = 8;
        switch (mImageType) {
            case 1: {
                count = (int) Math.ceil(width / mLineStep);
                break;
            }
            case 2: {
                int length = (int) distanceOf(width, height);
                count = (int) Math.ceil(length / mLineStep);
                break;
            }
            case 3:
            case 4:
            case 5:
            case 6: {
                count = (int) Math.ceil(width / mBlockStep);
                break;
            }
        }

        return count;
    }

    /*
    * 计算垂直画的线条数或者画的图形数量
    * */
    private int getImageCountH(int width, int height) {
        // Same as getImageCountV but counts down the height; slashes still use the diagonal, so
        // their count is the same in both directions.
        int count = 8;
        switch (mImageType) {
            case 1: {
                count = (int) Math.ceil(height / mLineStep);
                break;
            }
            case 2: {
                int length = (int) distanceOf(width, height);
                count = (int) Math.ceil(length / mLineStep);
                break;
            }
            case 3:
            case 4:
            case 5:
            case 6: {
                count = (int) Math.ceil(height / mBlockStep);
                break;
            }
        }

        return count;
    }

    /*
    * 随机特效
    * */
    private int randomEffect() {
        // Math.random lies in [0, 1), so the result is always 1..21, each value equally likely.
        return 1 + (int)(Math.random() * 21.0);
    }

    /*
    * 随机图形
    * */
    private int randomImage(int effect) {
        // Effects that never draw through the image type get type 1. Zoom and reflect draw only
        // through the block-shape path, so they choose from types 3–6. The line-and-shape effects
        // choose from all six. Any other effect gets 1.
        switch (effect) {
            case 18:
            case 19:
            case 16:
            case 17:
            case 13:
            case 12:
            case 20:
            case 21:
                return 1;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 15:
                return getRandom(1, 2, 3, 4, 5, 6);
            case 9:
            case 10:
            case 11:
            case 14:
                return getRandom(3, 4, 5, 6);
        }

        return 1;
    }

    /*
    * 随机颜色
    * */
    private int randomColor() {
        // Level 0 always gives opaque red, level 1 picks from three colors, and any other level
        // picks from seven.
        if (mColorLevel == 0) {
            return 0xffff0000;
        } else if (mColorLevel == 1) {
            int colorIdx = new Random().nextInt(sDualColor.length);
            return sDualColor[colorIdx];
        }

        int colorIdx = new Random().nextInt(sTriColor.length);
        return sTriColor[colorIdx];
    }

    /*
    * 随机颜色（随机到color之外）
    * */
    private int randomColorExcept(int color) {
        // At levels below 2 the first pick is returned even if it equals color; level 0 can only
        // ever return red. At higher levels it tries up to 10 times, so a match is still possible
        // after the last try.
        int newColor = 0;
        for (int i = 0; i < 10; i++) {
            newColor = randomColor();
            // 颜色等级低于2时，允许随机得到相同的颜色
            if (newColor != color || mColorLevel < 2) {
                break;
            }
        }

        return newColor;
    }

    /*
    * 获取随机数
    * */
    private int getRandom(Integer ...values) {
        // Picks one argument with equal chance; no arguments, or a null array, yields 0.
        if (values == null || values.length == 0) {
            return 0;
        }

        int idx = new Random().nextInt(values.length);

        return values[idx];
    }

    /**
     * Length of the hypotenuse. Given a width and height it is the canvas diagonal, which the
     * slash and ring effects use as their extent.
     */
    private float distanceOf(float dx, float dy) {
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
