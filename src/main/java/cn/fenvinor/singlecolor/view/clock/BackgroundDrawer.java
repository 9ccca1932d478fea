/*
 * Draws animated background patterns into an off-screen bitmap and returns an upscaled copy of it.
 * update() copies the settings from a Background, restarts the animation and (re)allocates the
 * source bitmap. render() turns elapsed real time into a frame index and redraws only when that
 * index changes; otherwise it returns the cached result. The effect type picks one of 21
 * animations, and each one restarts its cycle by calling reset() once its frame index passes the
 * end, which also re-rolls any setting that was given as 0. The shared paint and path objects are
 * reconfigured by every helper before it draws, and update() must run before render() yields
 * anything.
 */
package cn.fenvinor.singlecolor.view.clock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.Log;

import cn.fenvinor.cpplibs.image.HScale;
import cn.fenvinor.singlecolor.model.effect.Background;

import java.util.Random;

/**
 * 背景绘制器
 */

public class BackgroundDrawer {

    private static final String TAG = "BgDrawer";

    /**
     * Palette for pickColor when colorMode is 2 or more; BASIC_COLORS below is the smaller palette
     * for mode 1.
     */
    private static final int[] ALL_COLORS = new int[]{
        0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff, 0xffffff00, 0xff00ffff, 0xffff00ff
    };
    private static final int[] BASIC_COLORS = new int[]{
        0xffff0000, 0xff00ff00, 0xffffff00
    };

    private int colorMode;
    private int effectType;

    /**
     * Frame length in units of 20 ms, as advanceFrame uses speed * 20 ms per frame.
     */
    private int speed;
    /**
     * Pattern index read by drawBands, drawShape and the step counters: 1 straight lines, 2
     * diagonal lines, 3 to 6 tiled shapes; other values draw nothing through those helpers.
     */
    private int image;
    private int imageColor;
    /**
     * Pixel spacing of the 1 px lines in the line patterns; tileSize is the pitch of the shape
     * grid, whose shapes are tileSize - 2 across.
     */
    private float cellSize = 8;
    private float tileSize = 16;
    /**
     * Whole-number upscale factor passed to HScale.scale; update rounds the float it receives, so
     * 1.4 gives 1 and 1.5 gives 2.
     */
    private int scale = 1;

    private Paint paint = new Paint();
    private Path path = new Path();

    /**
     * lastTime is the previous clock reading, elapsed the milliseconds counted since the last
     * reset, and frameCount the frame index derived from elapsed.
     */
    private long lastTime = 0;
    private long elapsed = 0;
    private int frameCount = 0;

    /**
     * Signed bar heights for drawBars; initialized records whether they were randomized in the
     * current cycle.
     */
    private final short[] offsets = new short[256];
    private boolean initialized = false;

    /**
     * Bound to srcBitmap in update, and every effect draws through it; outputBitmap keeps the last
     * scaled result so render can return it unchanged between frames.
     */
    private Canvas bitmapCanvas = new Canvas();
    private Bitmap srcBitmap;
    private Bitmap outputBitmap;

    /**
     * Set when the matching Background value is 0, so that reset picks a fresh random value each
     * cycle.
     */
    private boolean randomEffect;
    private boolean randomImage;
    private boolean randomImageColor;

    /**
     * The random flags are set before reset because reset reads them. The bitmap is reallocated
     * only when the size changes; if allocation throws, srcBitmap becomes null and render returns
     * null until a later update succeeds.
     */
    public void update(Background background, int width, int height, float scale, int colorType) {
        this.scale = (int) (scale + 0.5f);
        this.colorMode = colorType;
        this.effectType = background.effects;
        this.speed = background.speed;
        this.image = background.image;
        this.imageColor = background.imageColor;
        this.randomEffect = effectType == 0;
        this.randomImage = image == 0;
        this.randomImageColor = imageColor == 0;
        reset();

        Log.d(TAG, "onUpdateData::width: " + width + ", height: " + height);
        if (srcBitmap == null || srcBitmap.getWidth() != width || srcBitmap.getHeight() != height) {
            try {
                srcBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } catch (Throwable t) {
                srcBitmap = null;
            }
            if (srcBitmap != null) {
                bitmapCanvas.setBitmap(srcBitmap);
            }
        }
    }

    /**
     * advanceFrame sits first in the condition so it runs on every call and lastTime never goes
     * stale; outputBitmap == null forces the first frame.
     */
    public Bitmap render() {
        if (srcBitmap == null) {
            Log.w(TAG, "onDraw::Illegal state, Src bitmap is null!");
            return null;
        }

        if (advanceFrame() || outputBitmap == null) {
            // Effects draw only their foreground, so the bitmap is cleared each frame;
            // save/restore keep canvas state changes made by an effect out of later frames.
            srcBitmap.eraseColor(0xff000000);
            bitmapCanvas.save();
            drawEffect(bitmapCanvas);
            bitmapCanvas.restore();
            outputBitmap = HScale.scale(srcBitmap, scale, 0xff000000);
        }

        return outputBitmap;
    }

    private boolean advanceFrame() {
        long curTime = SystemClock.elapsedRealtime();
        // On the first call lastTime is 0, so delta is the whole elapsedRealtime value and the
        // check below drops it once it exceeds 3000 ms.
        long delta = curTime - lastTime;
        if (delta > 3000 || delta < 0) {
            delta = 0; // 从一个长时间中断恢复时，该值不可信
        }
        elapsed += delta;
        lastTime = curTime;

        // Example: speed 5 gives 100 ms frames; elapsed 250 gives ceil(2.5) = 3, and elapsed 0
        // right after reset gives frame 0. The local frameCount shadows the field until it is
        // stored.
        int duration = speed * 20;
        int frameCount = (int) Math.ceil((float) elapsed / duration);
        boolean frameChanged = this.frameCount != frameCount;
        this.frameCount = frameCount;
        return frameChanged;
    }

    /**
     * Effects call this from inside drawEffect, so the frame that ends a cycle shows only the
     * cleared background, and the new cycle starts once advanceFrame next sees a changed index.
     * The random effect is chosen before the random image because the image choice depends on it.
     */
    private void reset() {
        elapsed = 0;
        frameCount = 0;
        pointsPlaced = false;
        if (randomEffect) {
            effectType = randomDelay();
        }
        if (randomImage) {
            image = pickEffectColorGroup(effectType);
        }
        if (randomImageColor) {
            imageColor = pickColor();
        }
    }

    /**
     * reset replaces an effect type of 0 with a value from 1 to 21, so only out-of-range values
     * fall through to the empty default.
     */
    private void drawEffect(Canvas canvas) {
        switch (effectType) {
            case 1:
                drawVerticalStripes(canvas);
                break;
            case 2:
                drawSweep(canvas);
                break;
            case 3:
                drawBackwardSweep(canvas);
                break;
            case 4:
                drawSweepCols(canvas);
                break;
            case 5:
                drawSweepColsBack(canvas);
                break;
            case 6:
                drawTriWipe(canvas);
                break;
            case 7:
                drawSplitOpen(canvas);
                break;
            case 8:
                drawSplitClose(canvas);
                break;
            case 9:
                drawShrinkShape(canvas);
                break;
            case 10:
                drawGrowShape(canvas);
                break;
            case 11:
                drawPulseShape(canvas);
                break;
            case 12:
                drawTiledGrowth(canvas);
                break;
            case 13:
                drawBars(canvas);
                break;
            case 14:
                drawZigzagSweep(canvas);
                break;
            case 15:
                drawBlink(canvas);
                break;
            case 16:
                drawFillBackground(canvas);
                break;
            case 17:
                drawSplitWipe(canvas);
                break;
            case 18:
                drawRings(canvas);
                break;
            case 19:
                drawStars(canvas);
                break;
            case 20:
                drawCrosshair(canvas);
                break;
            case 21:
                drawWave(canvas);
                break;
            case 0:
            default:
                break;
        }
    }

    /**
     * -1 for both bounds shows the whole pattern; the cycle restarts after frame 16.
     */
    private void drawVerticalStripes(Canvas canvas) {
        drawBands(canvas, -1, -1);
        if (frameCount > 16) reset();
    }

    /**
     * Phase one draws [steps - f, steps), growing in from the high-index end; phase two draws [0,
     * 2 * steps - f), clearing from that same end. With 10 steps, frame 3 draws steps 7 to 9 and
     * frame 13 draws 0 to 6.
     */
    private void drawSweep(Canvas canvas) {
        int width = computeWidthSteps(canvas.getWidth(), canvas.getHeight());
        int total = width;
        if (this.frameCount <= total) {
            drawBands(canvas, width - this.frameCount, width);
        } else if (this.frameCount <= 2 * total) {
            drawBands(canvas, 0, 2 * total - this.frameCount);
        } else {
            reset();
        }
    }

    /**
     * Grows from index 0 with [0, f), then clears from index 0 with [f - steps, steps); the cycle
     * is 2 * steps frames.
     */
    private void drawBackwardSweep(Canvas canvas) {
        int width = computeWidthSteps(canvas.getWidth(), canvas.getHeight());
        int total = width;

        if (frameCount <= total) {
            drawBands(canvas, 0, frameCount);
        } else if (frameCount <= 2 * total) {
            drawBands(canvas, this.frameCount - total, width);
        } else {
            reset();
        }
    }

    /**
     * Same two phases as drawSweep, applied to rows through drawHorizontalBands.
     */
    private void drawSweepCols(Canvas canvas) {
        int height = computeHeightSteps(canvas.getWidth(), canvas.getHeight());
        int total = height;

        if (this.frameCount <= total) {
            drawHorizontalBands(canvas, height - this.frameCount, height);
        } else if (this.frameCount <= 2 * total) {
            drawHorizontalBands(canvas, 0, 2 * total - this.frameCount);
        } else {
            reset();
        }
    }

    /**
     * Same two phases as drawBackwardSweep, applied to rows.
     */
    private void drawSweepColsBack(Canvas canvas) {
        int height = computeHeightSteps(canvas.getWidth(), canvas.getHeight());
        int total = height;

        if (frameCount <= total) {
            drawHorizontalBands(canvas, 0, frameCount);
        } else if (frameCount <= 2 * total) {
            drawHorizontalBands(canvas, this.frameCount - total, height);
        } else {
            reset();
        }
    }

    /**
     * Four phases of steps frames each: grow from the high end, clear back toward it, grow from
     * index 0, then clear from index 0.
     */
    private void drawTriWipe(Canvas canvas) {
        int width = computeWidthSteps(canvas.getWidth(), canvas.getHeight());
        int total = width;

        if (this.frameCount <= total) {
            drawBands(canvas, width - this.frameCount, width);
        } else if (this.frameCount <= 2 * total) {
            drawBands(canvas, 0, width - (this.frameCount - total));
        } else if (this.frameCount <= 3 * total) {
            drawBands(canvas, 0, this.frameCount - 2 * total);
        } else if (this.frameCount <= 4 * total) {
            drawBands(canvas, this.frameCount - 3 * total, width);
        } else {
            reset();
        }
    }

    /**
     * Color state for drawSplitWipe; phase is the current quarter of its cycle, so each color is
     * picked once when a quarter begins rather than every frame. reset leaves phase at 4 after a
     * full cycle, so the next first quarter still picks again.
     */
    private int phase;
    private int primaryColor, secondaryColor;

    /**
     * half = ceil(steps / 2). Phase one draws [half - f, half + f), opening outward from the
     * middle; phase two draws [0, 2 * half - f) and [f, steps), so a gap spreads from the middle.
     * With 10 steps, frame 2 draws 3 to 6 and frame 7 draws 0 to 2 and 7 to 9.
     */
    private void drawSplitOpen(Canvas canvas) {
        int width = computeWidthSteps(canvas.getWidth(), canvas.getHeight());
        int total = (int) Math.ceil(width / 2f);
        if (this.frameCount <= total) {
            drawBands(canvas, total - this.frameCount, total + this.frameCount);
        } else if (this.frameCount <= 2 * total) {
            drawBands(canvas, 0, total - (this.frameCount - total));
            drawBands(canvas, total + (this.frameCount - total), width);
        } else {
            reset();
        }
    }

    /**
     * Phase one grows [0, f) and [steps - f, steps) from both edges; phase two keeps [f - half,
     * steps - (f - half)), clearing from the edges inward. With 10 steps, frame 7 draws 2 to 7.
     */
    private void drawSplitClose(Canvas canvas) {
        int width = computeWidthSteps(canvas.getWidth(), canvas.getHeight());
        int total = (int) Math.ceil(width / 2f);

        if (this.frameCount <= total) {
            drawBands(canvas, 0, this.frameCount);
            drawBands(canvas, width - this.frameCount, width);
        } else if (this.frameCount <= 2 * total) {
            drawBands(canvas, this.frameCount - total, width - (this.frameCount - total));
        } else {
            reset();
        }
    }

    /**
     * The shape side follows the frame index from 0 up to tileSize - 3 (13 with the default 16),
     * then the cycle restarts.
     */
    private void drawShrinkShape(Canvas canvas) {
        float len = tileSize - 2;
        if (this.frameCount < len) {
            drawGrid(canvas, this.frameCount);
        } else {
            reset();
        }
    }

    /**
     * The side starts at tileSize - 2 and drops by one each frame; once it reaches 0 the cycle
     * restarts.
     */
    private void drawGrowShape(Canvas canvas) {
        float len = tileSize - 2 - this.frameCount;
        if (len > 0) {
            drawGrid(canvas, len);
        } else {
            reset();
        }
    }

    /**
     * With tileSize 16 the side runs 0 to 13 over frames 0 to 13, then 14 down to 1 as 28 - f, and
     * the cycle restarts at frame 28.
     */
    private void drawPulseShape(Canvas canvas) {
        float len1 = tileSize - 2;
        float len2 = 2 * len1;
        if (this.frameCount < len1) {
            drawGrid(canvas, this.frameCount);
        } else if (this.frameCount < len2) {
            drawGrid(canvas, len2 - this.frameCount);
        } else {
            reset();
        }
    }

    /**
     * Uses imageColor directly and ignores image. Vertical lines appear from the left, then
     * horizontal lines from the top over the full vertical set, then vertical lines clear from the
     * left, then horizontal lines clear from the top. At 320x240 with 8 px spacing there are 40
     * columns and 30 rows, so the cycle ends after frame 140.
     */
    private void drawTiledGrowth(Canvas canvas) {
        int cols = (int) Math.ceil(canvas.getWidth() / cellSize);
        int rows = (int) Math.ceil(canvas.getHeight() / cellSize);
        if (this.frameCount <= cols) {
            drawColoredVerticalLines(canvas, 0, this.frameCount, imageColor);
        } else if (this.frameCount <= cols + rows) {
            drawColoredVerticalLines(canvas, 0, cols, imageColor);
            drawColoredHorizontalLines(canvas, 0, this.frameCount - cols, imageColor);
        } else if (this.frameCount <= 2 * cols + rows) {
            drawColoredHorizontalLines(canvas, 0, rows, imageColor);
            drawColoredVerticalLines(canvas, this.frameCount - cols - rows, cols, imageColor);
        } else if (this.frameCount <= 2 * cols + 2 * rows) {
            drawColoredHorizontalLines(canvas, this.frameCount - 2 * cols - rows, rows, imageColor);
        } else {
            reset();
        }
    }

    /**
     * One 4 px wide bar per tile column, centred vertically, with height abs(offset). Each drawn
     * frame adds 1 to every offset: positive values grow until they pass the canvas height and
     * flip negative, and negative values then shrink toward 0 and grow again, so bars bounce
     * between 0 and about full height. After frame 64 the flag is cleared so the next cycle
     * randomizes again.
     */
    private void drawBars(Canvas canvas) {
        paint.setColor(imageColor);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < offsets.length; i++) {
            if (!initialized) {
                // The magnitude falls in [0, height), and a random sign sets some bars shrinking
                // and others growing.
                offsets[i] = (short) (Math.random() * canvas.getHeight());
                offsets[i] *= Math.random() > .5 ? 1 : -1;
            }
            short len = (short) Math.abs(offsets[i]);
            float x1 = i * tileSize;
            float x2 = x1 + 4;
            // Integer arithmetic: the gap is halved before conversion to float, so an odd gap
            // rounds down.
            float y1 = (canvas.getHeight() - len) / 2;
            float y2 = y1 + len;
            // The loop stops at the first bar that starts past the right edge, so only the offsets
            // that fit on screen are used.
            if (x1 > canvas.getWidth()) {
                break;
            }
            canvas.drawRect(x1, y1, x2, y2, paint);
            if (++offsets[i] > canvas.getHeight()) {
                offsets[i] = (short) -offsets[i];
            }
        }
        initialized = true;
        if (frameCount > 64) {
            reset();
            initialized = false;
        }
    }

    /**
     * Zigzag columns appear from the left with [0, f), then clear from the left with [f - steps,
     * steps); steps comes from computeWidthSteps, so it depends on image.
     */
    private void drawZigzagSweep(Canvas canvas) {
        int width = computeWidthSteps(canvas.getWidth(), canvas.getHeight());
        int total = width;
        if (this.frameCount <= total) {
            drawZigzagGrid(canvas, 0, this.frameCount);
        } else if (this.frameCount <= 2 * total) {
            drawZigzagGrid(canvas, this.frameCount - total, width);
        } else {
            reset();
        }
    }

    /**
     * The pattern shows on frames whose value mod 6 is 0, 1 or 2 and is hidden for 3, 4 and 5; the
     * cycle restarts after frame 36.
     */
    private void drawBlink(Canvas canvas) {
        if (frameCount % 6 < 3) {
            drawBands(canvas, -1, -1);
        }
        if (frameCount > 36) {
            reset();
        }
    }

    /**
     * Each restart may choose a new random fill color when randomImageColor is set.
     */
    private void drawFillBackground(Canvas canvas) {
        paint.setColor(imageColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
        if (frameCount > 16) {
            reset();
        }
    }

    /**
     * tmp folds f mod columns into a distance from the middle. With 10 columns (half 5), frame 3
     * gives 3, frame 7 gives 10 - 7 = 3 and frame 10 gives 0, so the centre band widens, then
     * narrows. The centre [half - tmp, half + tmp) gets primaryColor and both sides get
     * secondaryColor. Each quarter swaps one color, and the sides in the first quarter use the
     * erase color.
     */
    private void drawSplitWipe(Canvas canvas) {
        int width = (int) Math.ceil(canvas.getWidth() / cellSize);
        int total = (int) Math.ceil(width / 2f);
        int tmp = frameCount % width;
        if (tmp > total) {
            tmp = width - tmp;
        }

        if (this.frameCount <= total) {
            if (phase != 1) {
                phase = 1;
                primaryColor = pickColor();
                secondaryColor = 0xff000000;
            }
        } else if (this.frameCount <= 2 * total) {
            if (phase != 2) {
                phase = 2;
                secondaryColor = pickDifferentColor(primaryColor);
            }
        } else if (this.frameCount <= 3 * total) {
            if (phase != 3) {
                phase = 3;
                primaryColor = pickDifferentColor(secondaryColor);
            }
        } else if (this.frameCount <= 4 * total) {
            if (phase != 4) {
                phase = 4;
                secondaryColor = pickDifferentColor(primaryColor);
            }
        } else {
            reset();
            return;
        }

        int leftStart = total - tmp;
        int rightEnd = total + tmp;
        drawColoredVerticalLines(canvas, leftStart, rightEnd, primaryColor);
        drawColoredVerticalLines(canvas, 0, leftStart, secondaryColor);
        drawColoredVerticalLines(canvas, rightEnd, width, secondaryColor);
    }

    /**
     * Rings of radius 2, 10, 18 and on, below half the canvas diagonal, drawn with a 1 px stroke
     * around the centre. The first idx rings are drawn, with idx rising to total and then falling
     * as 2 * total - f; the cycle restarts after 2 * total. At 160x120, maxRadius is 100 and total
     * 12, so frame 15 draws 9 rings. Each ring gets a new pickColor value every drawn frame.
     */
    private void drawRings(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        float maxRadius = hypot(canvas.getWidth(), canvas.getHeight()) / 2;
        float cx = canvas.getWidth() / 2;
        float cy = canvas.getHeight() / 2;
        int total = (int) (maxRadius / 8);
        int idx = this.frameCount;
        if (idx > total) {
            if (idx > 2 * total) {
                reset();
                return;
            } else {
                idx = 2 * total - idx;
            }
        }
        int i = 0;
        for (float radius = 2; radius < maxRadius; radius += 8, i++) {
            if (i < idx) {
                paint.setColor(pickColor());
                canvas.drawCircle(cx, cy, radius, paint);
            }
        }
    }

    /**
     * Same timing and radii as drawRings, but each ring is a diamond whose corners lie radius away
     * from the centre along the axes.
     */
    private void drawStars(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        float maxRadius = hypot(canvas.getWidth(), canvas.getHeight()) / 2;
        float cx = canvas.getWidth() / 2;
        float cy = canvas.getHeight() / 2;
        int total = (int) (maxRadius / 8);
        int idx = this.frameCount;
        if (idx > total) {
            if (idx > 2 * total) {
                reset();
                return;
            } else {
                idx = 2 * total - idx;
            }
        }
        int i = 0;
        for (float radius = 2; radius < maxRadius; radius += 8, i++) {
            if (i < idx) {
                paint.setColor(pickColor());
                float left = cx - radius;
                float right = cx + radius;
                float top = cy - radius;
                float bottom = cy + radius;
                path.reset();
                path.moveTo((left + right) / 2, top);
                path.lineTo(right, (top + bottom) / 2);
                path.lineTo((left + right) / 2, bottom);
                path.lineTo(left, (top + bottom) / 2);
                path.close();
                canvas.drawPath(path, paint);
            }
        }
    }

    /**
     * Crosshair position and per-axis step direction, +1 or -1; reset clears pointsPlaced so the
     * next cycle places a new point.
     */
    private int pointX, pointY, dirX, dirY;
    private boolean pointsPlaced;

    /**
     * The position falls in [0, width) by [0, height), and each axis gets a random starting
     * direction.
     */
    private void randomizePoints(int width, int height) {
        Random random = new Random();
        pointX = random.nextInt(width);
        pointY = random.nextInt(height);
        dirX = Math.random() > .5 ? +1 : -1;
        dirY = Math.random() > .5 ? +1 : -1;
    }

    private void drawCrosshair(Canvas canvas) {
        // The first draw of each cycle places the point at random. Width and height must be
        // positive, since Random.nextInt throws otherwise.
        if (frameCount == 0 || !pointsPlaced) {
            randomizePoints(canvas.getWidth(), canvas.getHeight());
            pointsPlaced = true;
        } else {
            // Each drawn frame moves the point 1 px on each axis, and the direction flips at 0 or
            // at the right or bottom edge, so the point bounces inside the canvas.
            if (dirX > 0) {
                pointX++;
                if (pointX >= canvas.getWidth()) {
                    dirX = -1;
                }
            } else {
                pointX--;
                if (pointX <= 0) {
                    dirX = 1;
                }
            }
            if (dirY > 0) {
                pointY++;
                if (pointY >= canvas.getHeight()) {
                    dirY = -1;
                }
            } else {
                pointY--;
                if (pointY <= 0) {
                    dirY = 1;
                }
            }
        }

        // The lines through the point span the full height and width; the cycle restarts after
        // frame 64.
        paint.setColor(imageColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        canvas.drawLine(pointX, 0, pointX, canvas.getHeight(), paint);
        canvas.drawLine(0, pointY, canvas.getWidth(), pointY, paint);
        if (frameCount > 64) {
            reset();
        }
    }

    /**
     * Builds a new random polyline each drawn frame: it starts at x 0 and a random height, then
     * each step adds 4 to 11 px to x and picks a random y until x reaches the width, so the last
     * point can lie past the right edge. It draws on bitmapCanvas, which is the canvas render
     * passes into drawEffect.
     */
    private void drawWave(Canvas canvas) {
        int x = 0;
        path.reset();
        path.moveTo(x, (int) (Math.random() * canvas.getHeight()));
        while (x < canvas.getWidth()) {
            x += (int) (Math.random() * 8f + 4f);
            path.lineTo(x, (int) (Math.random() * canvas.getHeight()));
        }
        paint.setColor(imageColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        bitmapCanvas.drawPath(path, paint);
        if (frameCount > 64) {
            reset();
        }
    }

    /**
     * Maps a step range [start, end) onto the current image: image 1 gives lines at cellSize
     * spacing, image 2 diagonal lines, and 3 to 6 tile columns of shapes. -1 for a bound leaves
     * that side open, and other images draw nothing.
     */
    private void drawBands(Canvas canvas, int start, int end) {
        switch (image) {
            case 1:
                drawColoredVerticalLines(canvas, start, end, imageColor);
                break;
            case 2:
                drawDiagonalLines(canvas, start, end, false);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                drawCheckerRange(canvas, start, end, -1, -1);
                break;
            default:
                break;
        }
    }

    /**
     * Row counterpart of drawBands: image 2 uses the reversed diagonal direction and images 3 to 6
     * bound tile rows.
     */
    private void drawHorizontalBands(Canvas canvas, int start, int end) {
        switch (image) {
            case 1:
                drawColoredHorizontalLines(canvas, start, end, imageColor);
                break;
            case 2:
                drawDiagonalLines(canvas, start, end, true);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                drawCheckerRange(canvas, -1, -1, start, end);
                break;
            default:
                break;
        }
    }

    /**
     * Index i counts x positions 0, cellSize, 2 * cellSize and so on; with cellSize 8, start 2 and
     * end 4 it draws x = 16 and 24. start >= end draws nothing.
     */
    private void drawColoredVerticalLines(Canvas canvas, int start, int end, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        int i = 0;
        for (int x = 0; x < canvas.getWidth(); x += cellSize, i++) {
            if ((i >= start || start == -1) && (i < end || end == -1)) {
                canvas.drawLine(x, 0, x, canvas.getHeight(), paint);
            }
        }
    }

    /**
     * Same indexing as drawColoredVerticalLines, applied to y positions.
     */
    private void drawColoredHorizontalLines(Canvas canvas, int start, int end, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        int i = 0;
        for (int y = 0; y < canvas.getHeight(); y += cellSize, i++) {
            if ((i >= start || start == -1) && (i < end || end == -1)) {
                canvas.drawLine(0, y, canvas.getWidth(), y, paint);
            }
        }
    }

    /**
     * Rotates the canvas about its centre by -45 degrees (or -225, the same slope with indices
     * running from the opposite side) and draws vertical lines over a square as wide as the canvas
     * diagonal, so the rotated lines reach every corner. That gives about len / cellSize lines,
     * which matches computeWidthSteps for image 2. save/restore undo the rotation.
     */
    private void drawDiagonalLines(Canvas canvas, int start, int end, boolean reversed) {
        paint.setColor(imageColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);

        int len = (int) hypot(canvas.getWidth(), canvas.getHeight());
        int i = 0;
        canvas.save();
        canvas.rotate(reversed ? -225 : -45, canvas.getWidth() / 2, canvas.getHeight() / 2);
        for (int x = canvas.getWidth() / 2 - len / 2,
             r = canvas.getWidth() / 2 + len / 2,
             t = canvas.getHeight() / 2 - len / 2,
             b = canvas.getHeight() / 2 + len / 2; x < r; x += cellSize, i++) {
            if ((i >= start || start == -1) && (i < end || end == -1)) {
                // x starts from one value and moves by the even cellSize of 8, so this shift moves
                // either every line or none.
                float lineX = x % 2 != 0 ? x + 1 : x;
                canvas.drawLine(lineX, t, lineX, b, paint);
            }
        }
        canvas.restore();
    }

    /**
     * Draws one outlined shape centred in each tile, with the side rounded up to even: tileSize 16
     * and len 5 give side 6 at offsets 5 to 11. An even side keeps (tileSize - len) / 2 whole, so
     * shapes sit on whole pixels.
     */
    private void drawGrid(Canvas canvas, float len) {
        paint.setColor(imageColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        len = len % 2 == 0 ? len : len + 1;
        for (float x = 0; x < canvas.getWidth(); x += tileSize) {
            for (float y = 0; y < canvas.getHeight(); y += tileSize) {
                float x1 = x + (tileSize - len) / 2;
                float y1 = y + (tileSize - len) / 2;
                float x2 = x1 + len;
                float y2 = y1 + len;
                drawShape(canvas, x1, y1, x2, y2);
            }
        }
    }

    /**
     * For each tile column in [start, end) it draws one shape at row y, and y moves one row per
     * column, bouncing between 0 and maxY: with maxY 3 the rows run 0, 1, 2, 3, 2, 1, 0, 1. y
     * advances for every column, skipped ones included, so each column keeps its row across
     * frames. At most 513 columns and 33 rows are visited.
     */
    private void drawZigzagGrid(Canvas canvas, int start, int end) {
        paint.setColor(imageColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        float len = tileSize - 2;
        int maxY = Math.round(canvas.getHeight() / tileSize);
        int y = 0, diff = 1;
        for (int i = 0; i <= 512; i++) {
            float x = i * tileSize;
            if (x > canvas.getWidth()) {
                break;
            }
            if ((i >= start || start == -1) && (i < end || end == -1)) {
                for (int j = 0; j <= 32; j++) {
                    float y0 = j * tileSize;
                    if (y0 > canvas.getHeight()) {
                        break;
                    }
                    if (j == y) {
                        float x1 = x + (tileSize - len) / 2;
                        float y1 = y0 + (tileSize - len) / 2;
                        float x2 = x1 + len;
                        float y2 = y1 + len;
                        drawShape(canvas, x1, y1, x2, y2);
                    }
                }
            }

            // 行号在 0 与 maxY 之间往返
            if (diff > 0) {
                if (++y > maxY) {
                    y -= 2;
                    diff = -1;
                }
            } else {
                if (--y < 0) {
                    y += 2;
                    diff = 1;
                }
            }
        }
    }

    /**
     * Draws shapes with a 1 px margin per side on tiles inside [startX, endX) by [startY, endY),
     * where -1 leaves a side open. The loops visit at most 513 columns and 33 rows.
     */
    private void drawCheckerRange(Canvas canvas, int startX, int endX, int startY, int endY) {
        paint.setColor(imageColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        float len = tileSize - 2;
        for (int i = 0; i <= 512; i++) {
            float x = i * tileSize;
            if (x > canvas.getWidth()) {
                break;
            }
            for (int j = 0; j <= 32; j++) {
                float y = j * tileSize;
                if (y > canvas.getHeight()) {
                    break;
                }
                boolean ok = (i >= startX || startX == -1) && (i < endX || endX == -1) &&
                    (j >= startY || startY == -1) && (j < endY || endY == -1);
                if (ok) {
                    float x1 = x + (tileSize - len) / 2;
                    float y1 = y + (tileSize - len) / 2;
                    float x2 = x1 + len;
                    float y2 = y1 + len;
                    drawShape(canvas, x1, y1, x2, y2);
                }
            }
        }
    }

    /**
     * Any image outside 3 to 6 draws nothing, so pickEffectColorGroup keeps the shape effects on
     * those values.
     */
    private void drawShape(Canvas canvas, float x1, float y1, float x2, float y2) {
        switch (image) {
            case 3: // 方块
                canvas.drawRect(x1, y1, x2, y2, paint);
                break;
            case 4: // 菱形
                drawDiamond(canvas, x1, y1, x2, y2);
                break;
            case 5: // 圆形
                drawCircle(canvas, x1, y1, x2, y2);
                break;
            case 6: // 三角形
                drawSquare(canvas, x1, y1, x2, y2);
                break;
            default:
                break;
        }
    }

    private void drawDiamond(Canvas canvas, float left, float top, float right, float bottom) {
        path.reset();
        path.moveTo((left + right) / 2, top);
        path.lineTo(right, (top + bottom) / 2);
        path.lineTo((left + right) / 2, bottom);
        path.lineTo(left, (top + bottom) / 2);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * The radius is half the shorter side of the box.
     */
    private void drawCircle(Canvas canvas, float left, float top, float right, float bottom) {
        canvas.drawCircle((left + right) / 2, (top + bottom) / 2,
            Math.min((right - left) / 2, (bottom - top) / 2), paint);
    }

    /**
     * The path runs from the top centre to the two bottom corners and closes.
     */
    private void drawSquare(Canvas canvas, float left, float top, float right, float bottom) {
        path.reset();
        path.moveTo((left + right) / 2, top);
        path.lineTo(right, bottom);
        path.lineTo(left, bottom);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Counts sweep steps across the width for the current image, matching the index counters of
     * the draw helpers. At 320x240, image 1 gives 40, image 2 (diagonal 400) gives 50 and images 3
     * to 6 give 20; any other image falls back to 8.
     */
    private int computeWidthSteps(int width, int height) {
        switch (image) {
            case 1:// 竖条纹
                return (int) Math.ceil(width / cellSize);

            case 2:// 斜条纹
                int len = (int) hypot(width, height);
                return (int) Math.ceil(len / cellSize);

            case 3: // 方块
            case 4: // 菱形
            case 5: // 圆形
            case 6: // 三角形
                return (int) Math.ceil(width / tileSize);

            case 0:
            default:
                break;
        }
        return 8;
    }

    /**
     * Counts rows the same way: 240 px high gives 30 for image 1 and 15 for images 3 to 6.
     */
    private int computeHeightSteps(int width, int height) {
        switch (image) {
            case 1: // 横条纹
                return (int) Math.ceil(height / cellSize);

            case 2:// 斜条纹
                int len = (int) hypot(width, height);
                return (int) Math.ceil(len / cellSize);

            case 3: // 方块
            case 4: // 菱形
            case 5: // 圆形
            case 6: // 三角形
                return (int) Math.ceil(height / tileSize);

            case 0:
            default:
                break;
        }
        return 8;
    }

    /**
     * Math.random() in [0, 1) times 21 truncates to 0 to 20, so this returns 1 to 21 and never 0.
     */
    private int randomDelay() {
        return 1 + (int) (21 * Math.random());
    }

    /**
     * Band effects may use any image from 1 to 6, while the grid effects 9, 10, 11 and 14 are kept
     * to 3 to 6 because drawShape draws nothing for 1 and 2. The remaining effects never read
     * image, so they get 1.
     */
    private int pickEffectColorGroup(int effect) {
        switch (effect) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 15:
                return pickRandom(1, 2, 3, 4, 5, 6);
            case 9:
            case 10:
            case 11:
            case 14:
                return pickRandom(3, 4, 5, 6);
            case 0: // 随机
            case 12:
            case 13:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            default:
                return 1;
        }
    }

    /**
     * Mode 0 always returns one fixed color, the first entry of both palettes; mode 1 picks among
     * 3 and higher modes among 7, with a new Random on each call.
     */
    private int pickColor() {
        if (colorMode == 0) {
            return 0xffff0000;
        } else if (colorMode == 1) {
            return BASIC_COLORS[new Random().nextInt(BASIC_COLORS.length)];
        } else {
            return ALL_COLORS[new Random().nextInt(ALL_COLORS.length)];
        }
    }

    /**
     * Makes up to 10 picks to avoid the given color. Modes 0 and 1 accept the first pick even if
     * it matches, and in higher modes a run of 10 matching picks still returns that color.
     */
    private int pickDifferentColor(int color) {
        int result = 0;
        for (int i = 0; i < 10; i++) {
            result = pickColor();
            if (result != color || colorMode < 2) break;
        }
        return result;
    }

    /**
     * Picks one argument uniformly; null or no arguments give 0.
     */
    private int pickRandom(Integer... nums) {
        return nums == null || nums.length == 0 ? 0 : nums[new Random().nextInt(nums.length)];
    }

    private float hypot(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

}
