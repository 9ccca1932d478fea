/*
 * Draws an animated full-view background in one of twenty patterns, chosen by backgroundType,
 * while the neon flag is on. setData sizes an offscreen ARGB frame bitmap to the content size and
 * resets the shared animation state. Each onDraw then measures elapsed time, clears that frame and
 * lets drawByType's routine paint into it. When the routine reports a change, the frame is
 * rescaled with HScale.scale; the result is stretched over the view and the view invalidates
 * itself to keep looping. All routines share progress, needsReset, particles, paint, path and
 * rect, and most skip drawing until the integer part of progress changes.
 */
package com.galtedex.fullcolorprogram.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import cn.fenvinor.cpplibs.image.HScale;

import com.galtedex.fullcolorprogram.model.AnimationText;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 炫彩背景渲染器
 */
public class NeonBackgroundRenderer extends View {

    /**
     * When false, onDraw returns before drawing and before invalidate, so the self-driven frame
     * loop stops until another redraw is requested.
     */
    private boolean neonEnabled;
    /**
     * Picks the routine in drawByType; any value outside 0 to 19 draws nothing, so the cleared
     * frame stays empty.
     */
    private int backgroundType; //背景类型

    /**
     * Shared by drawCrossStar, drawDiamond and drawZigzagLine; each of them resets it before
     * building a new shape.
     */
    private Path path;
    private Canvas frameCanvas;
    /**
     * Shared by every routine, so each one sets its own color, style and stroke width before
     * drawing; drawSnowBitmap removes its color filter again for this reason.
     */
    private Paint paint;
    /**
     * Bound to frameCanvas in setData, so every routine draws at content size, not view size.
     */
    private Bitmap frameBitmap; //原尺寸图片帧
    /**
     * Replaced only when a routine reports a change, so it keeps showing the last drawn picture on
     * frames where nothing was drawn.
     */
    private Bitmap scaledBitmap; //已缩放帧

    /**
     * Truncated to int when passed to HScale.scale, so 2.7 is passed as 2.
     */
    private float scale = 1; //缩放比例

    // ================================
    // 渲染相关缓存变量
    private long lastTime = 0L;
    /**
     * Shared by all routines and set back to 0 by resetState; most routines add dt/100 or dt/200,
     * so one whole unit is 100 or 200 ms.
     */
    private float progress = 0;                        //动画进度
    /**
     * Seven opaque colors; randomColor picks one of them uniformly.
     */
    private static final int[] palette = new int[] {0xFFFF0000, 0xFF00FF00, 0xFF0000FF,
            0xFFFFFFFF, 0xFFFFFF00, 0xFF00FFFF, 0xFFFF00FF,};
    // base heart shape bitmap
    private Bitmap heartBitmap;
    // base heart pattern
    private Bitmap heartPattern;
    // is base heart pattern ready
    private boolean heartReady;
    // stripe cell size
    private float cellSize = 10;
    // snow bitmap
    private Bitmap snowBitmap;
    // pick a new color on the next frame
    private boolean needsReset;
    /**
     * Reused as the destination rectangle both in onDraw and in drawSnowBitmap, so it holds no
     * state between calls.
     */
    private RectF rect;
    // rays length
    private float rayLength;
    // ray color
    private int rayColor;

    /**
     * Holds the live items for the sparkle, snowfall, falling-dot and square-particle routines;
     * resetState clears it, so a new setData starts these effects empty.
     */
    private List<Particle> particles;

    /**
     * colorA, colorB and colorPhase are used only by drawStripesSweep; colorPhase makes sure new
     * colors are picked once per quarter of its cycle rather than on every tick.
     */
    private int colorA;
    private int colorB;
    private int colorPhase;
    /**
     * Position of the bouncing cross lines and their per-axis direction, always +1 or -1 after the
     * first reset.
     */
    private int lineX;
    private int lineY;
    private int dirX;
    private int dirY;

    /**
     * Origin of the radial spokes, set to the bottom middle of the frame whenever the rays are
     * rebuilt.
     */
    private float centerX;
    private float centerY;

    /**
     * Creates the shared drawing objects once; frameCanvas has no bitmap until setData binds one.
     */
    public NeonBackgroundRenderer(Context context) {
        super(context);
        paint = new Paint();
        frameCanvas = new Canvas();
        path = new Path();
        rect = new RectF();
        initParticles();
    }

    /**
     * 初始化粒子集合
     */
    private void initParticles() {
        particles = new ArrayList<Particle>();
    }

    /**
     * Applies a new animation configuration and resizes the frame bitmap if needed, then restarts
     * the animation from a clean state.
     */
    public void setData(AnimationText animationText, int contentWidth, int contentHeight,
            float scale) {
        Log.d("NeonBackgroundRenderer", "onUpdateData::width: " + contentWidth + ", height: "
                + contentHeight + ", scale: " + scale);
        this.scale = scale;
        neonEnabled = animationText.isNeonBackground();
        backgroundType = animationText.getBackgroundType();
        // The frame bitmap is reallocated only when the content size changes; for the same size it
        // is reused and only cleared by resetState.
        if (frameBitmap == null || (frameBitmap.getWidth() != contentWidth || frameBitmap
                .getHeight() != contentHeight)) {
            try {
                frameBitmap = Bitmap.createBitmap(contentWidth, contentHeight,
                        Bitmap.Config.ARGB_8888);
                frameCanvas.setBitmap(frameBitmap);
            } catch (Throwable e) {
                frameBitmap = null;
            }
        }
        // Must run after the frame bitmap is ready, because it erases the bitmaps and resets
        // progress, needsReset and the particles that every routine relies on.
        resetState();
        invalidate();
    }

    /**
     * Returns the shared state to a fresh start, so the next tick of any routine behaves like its
     * first one.
     */
    private void resetState() {
        if (frameBitmap != null) {
            frameBitmap.eraseColor(Color.TRANSPARENT);
        }
        if (scaledBitmap != null) {
            scaledBitmap.eraseColor(Color.TRANSPARENT);
        }
        progress = 0;
        // Tells the color-picking routines to choose a new color and the bouncing cross to choose
        // a new position on their next tick.
        needsReset = true;
        particles.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!neonEnabled) {
            return;
        }
        // A monotonic clock, so dt measures real time between frames and is not affected by
        // wall-clock changes.
        long t = SystemClock.elapsedRealtime();
        long dt = t - lastTime;
        // On the first frame lastTime is 0, so dt equals the whole uptime, which is far above 3000
        // and becomes 0; a long pause or a negative gap also gives a zero step instead of a jump.
        if (dt > 3000 || dt < 0) {
            dt = 0;
        }
        lastTime = t;

        boolean draw = false;
        if (frameBitmap != null && !frameBitmap.isRecycled()) {
            // The frame is cleared on every call, even when the routine then draws nothing; the
            // old picture survives only in scaledBitmap.
            frameBitmap.eraseColor(Color.TRANSPARENT);
            frameCanvas.save();
            draw = drawByType(frameCanvas, dt);
            frameCanvas.restore();
        }
        // Rescales only when the routine drew something or no scaled image exists yet, so frames
        // without a tick reuse the previous scaled picture.
        if (draw || scaledBitmap == null) {
            scaledBitmap = HScale.scale(frameBitmap, (int) scale, 0);
        }
        if (scaledBitmap != null && !scaledBitmap.isRecycled()) {
            // Stretches the scaled bitmap to the full canvas size, whatever its own dimensions
            // are.
            rect.set(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(scaledBitmap, null, rect, null);
        }
        // Requests the next frame on every call, which keeps the animation running continuously
        // while the neon flag is on.
        invalidate();
    }

    /**
     * Dispatches to the routine for backgroundType and passes on its result: true means the frame
     * bitmap was repainted and needs rescaling.
     */
    private boolean drawByType(Canvas frameCanvas, long dt) {
        boolean draw = false;
        switch (backgroundType) {
            case 0:
                draw = drawHeartScrollHorizontal(frameCanvas, dt);
                break;
            case 1:
                draw = drawHeartScrollVertical(frameCanvas, dt);
                break;
            case 2:
                draw = drawHeartStatic(frameCanvas, dt);
                break;
            case 3:
                draw = drawStripesSweep(frameCanvas, dt);
                break;
            case 4:
                draw = drawCircleRings(frameCanvas, dt);
                break;
            case 5:
                draw = drawSparkles(frameCanvas, dt);
                break;
            case 6:
                draw = drawDiamondGrid(frameCanvas, dt);
                break;
            case 7:
                draw = drawConcentricCircles(frameCanvas, dt);
                break;
            case 8:
                draw = drawExpandingSquares(frameCanvas, dt);
                break;
            case 9:
                draw = drawFallingDots(frameCanvas, dt);
                break;
            case 10:
                draw = drawBouncingCross(frameCanvas, dt);
                break;
            case 11:
                draw = drawRadialSpokes(frameCanvas, dt);
                break;
            case 12:
                draw = drawSnowfall(frameCanvas, dt);
                break;
            case 13:
                draw = drawSquareParticles(frameCanvas, dt);
                break;
            case 14:
                draw = drawRectGrid(frameCanvas, dt);
                break;
            case 15:
                draw = drawDiamondPattern(frameCanvas, dt);
                break;
            case 16:
                draw = drawCircleGrid(frameCanvas, dt);
                break;
            case 17:
                draw = drawRandomDots(frameCanvas, dt);
                break;
            case 18:
                draw = drawZigzagLine(frameCanvas, dt);
                break;
            case 19:
                draw = drawBarSegments(frameCanvas, dt);
                break;
        }
        return draw;
    }

    /**
     * Builds heartPattern as an opaque black bitmap of the given size, tiled with the heart asset.
     * It is rebuilt when it is missing, not ready or of a different size. Returns false on any
     * failure.
     */
    private boolean prepareHeartImage(int width, int height) {
        if (heartPattern == null || !heartReady || heartPattern.getWidth() != width
                || heartPattern.getHeight() != height) {
            try {
                heartPattern = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas();
                heartPattern.eraseColor(0xFF000000);
                canvas.setBitmap(heartPattern);
                // The asset is decoded once and kept in heartBitmap, so later size changes only
                // re-tile it.
                if (heartBitmap == null) {
                    InputStream in = getContext().getAssets().open(
                            "neonbg/base_heart_shape.bmp");
                    try {
                        heartBitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                }
                Paint paint = new Paint();
                paint.setAntiAlias(false);
                // REPEAT on both axes tiles the heart image across the whole rectangle; with
                // anti-aliasing off, the tile edges stay hard.
                BitmapShader shader = new BitmapShader(heartBitmap, Shader.TileMode.REPEAT,
                        Shader.TileMode.REPEAT);
                paint.setShader(shader);
                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
                heartReady = true;
            } catch (Throwable t) {
                t.printStackTrace();
                // Clearing heartReady makes the next call try the whole build again.
                heartReady = false;
                return false;
            }
        }
        return true;
    }

    /**
     * 巛字->效果动画
     */
    private boolean drawHeartScrollHorizontal(Canvas frameCanvas, long dt) {
        // progress grows by 1 every 100 ms; if its integer part has not changed, nothing is drawn
        // and the previous scaled frame stays on screen.
        float pv = progress;
        progress = (progress) + dt / 100.f;
        if ((int) progress == (int) pv) {
            return false;
        }
        int width = frameCanvas.getWidth();
        int height = frameCanvas.getHeight();
        if (!prepareHeartImage(width, height)) {
            Log.d("NeonBackgroundRenderer", "prepareHeartImage failed!");
            return false;
        }
        // Splits the pattern into four vertical quarters used as source rectangles.
        Rect r1 = new Rect(0, 0, width / 4, height);
        Rect r2 = new Rect(width / 4, 0, width / 2, height);
        Rect r3 = new Rect(width / 2, 0, width * 3 / 4, height);
        Rect r4 = new Rect(width * 3 / 4, 0, width, height);
        // First phase: the second quarter slides in from the left with its right edge at progress,
        // and the third quarter slides in from the right. With width 64 and progress 20, they land
        // on x 4 to 20 and x 44 to 60.
        if (progress <= width / 2) {
            Rect r5 = new Rect((int) progress - width / 4, 0, (int) progress, height);
            Rect r6 = new Rect(width - (int) progress, 0, width + width / 4 - (int) progress, height);
            frameCanvas.drawBitmap(heartPattern, r2, r5, null);
            frameCanvas.drawBitmap(heartPattern, r3, r6, null);
        } else if (progress <= width * 3 / 4) {
            Rect r5 = new Rect((int) (progress - width / 2) - width / 4, 0,
                    (int) (progress - width / 2), height);
            Rect r6 = new Rect(width / 4, 0, width / 2, height);
            Rect r7 = new Rect(width / 2, 0, width * 3 / 4, height);
            Rect r8 = new Rect(width - (int) (progress - width / 2), 0,
                    width + width / 4 - (int) (progress - width / 2), height);
            frameCanvas.drawBitmap(heartPattern, r1, r5, null);
            frameCanvas.drawBitmap(heartPattern, r2, r6, null);
            frameCanvas.drawBitmap(heartPattern, r3, r7, null);
            frameCanvas.drawBitmap(heartPattern, r4, r8, null);
        } else {
            // Past three quarters of the width the cycle restarts, and this tick shows an empty
            // frame.
            progress = 0;
        }
        return true;
    }

    /**
     * 巜字
     */
    private boolean drawHeartScrollVertical(Canvas frameCanvas, long dt) {
        // Same two-phase slide as the horizontal version, with quarters cut along the height.
        float pv = progress;
        progress = (progress) + dt / 100.f;
        if ((int) progress == (int) pv) {
            return false;
        }
        int width = frameCanvas.getWidth();
        int height = frameCanvas.getHeight();
        if (!prepareHeartImage(width, height)) {
            Log.d("NeonBackgroundRenderer", "prepareHeartImage failed!");
            return false;
        }
        Rect r1 = new Rect(0, 0, width, height / 4);
        Rect r2 = new Rect(0, height / 4, width, height / 2);
        Rect r3 = new Rect(0, height / 2, width, height * 3 / 4);
        Rect r4 = new Rect(0, height * 3 / 4, width, height);
        // With height 32 and progress 10, the second quarter lands on y 2 to 10 and the third on y
        // 22 to 30.
        if (progress <= height / 2) {
            Rect r5 = new Rect(0, (int) progress - height / 4, width, (int) progress);
            Rect r6 = new Rect(0, height - (int) progress, width, height + height / 4
                    - (int) progress);
            frameCanvas.drawBitmap(heartPattern, r2, r5, null);
            frameCanvas.drawBitmap(heartPattern, r3, r6, null);
        } else if (progress <= height * 3 / 4) {
            Rect r5 = new Rect(0, (int) (progress - height / 2) - height / 4, width,
                    (int) (progress - height / 2));
            Rect r6 = new Rect(0, height / 4, width, height / 2);
            Rect r7 = new Rect(0, height / 2, width, height * 3 / 4);
            Rect r8 = new Rect(0, height - (int) (progress - height / 2), width, height + height
                    / 4 - (int) (progress - height / 2));
            frameCanvas.drawBitmap(heartPattern, r1, r5, null);
            frameCanvas.drawBitmap(heartPattern, r2, r6, null);
            frameCanvas.drawBitmap(heartPattern, r3, r7, null);
            frameCanvas.drawBitmap(heartPattern, r4, r8, null);
        } else {
            progress = 0;
        }
        return true;
    }

    /**
     * Ŷ字 just heart raw
     */
    private boolean drawHeartStatic(Canvas frameCanvas, long dt) {
        // Draws only once after each reset; later calls return false, so the scaled copy of this
        // single frame stays on screen.
        if (progress > 0) {
            return false;
        }
        if (!prepareHeartImage(frameCanvas.getWidth(), frameCanvas.getHeight())) {
            Log.d("NeonBackgroundRenderer", "prepareHeartImage failed!");
            return false;
        }
        // Marks the pattern as drawn so the check above stops later redraws until resetState sets
        // progress back to 0.
        progress++;
        frameCanvas.drawBitmap(heartPattern, 0, 0, null);
        return true;
    }

    /**
     * 竖扫->颜色动画
     */
    private boolean drawStripesSweep(Canvas frameCanvas, long dt) {
        float pv = progress;
        // One tick every 150 ms.
        progress = progress + ((float) dt / 150f);
        if ((int) progress == (int) pv) {
            return false;
        }
        // Number of stripe columns cellSize apart; width 64 with cellSize 10 gives ceil(6.4) = 7
        // columns and halfNum 4.
        int num = (int) (Math.ceil(frameCanvas.getWidth() / cellSize));

        int halfNum = (int) (Math.ceil(num / 2f));

        // Folds progress into a value that rises from 0 to halfNum and then falls back: with num
        // 7, progress 5 gives 5, which is above 4, so half becomes 7 - 5 = 2.
        int half = (int) progress % num;
        if (half > halfNum) {
            half = num - half;
        }

        // The color cycle lasts halfNum*4 ticks, split into four quarters; each quarter replaces
        // one of the two colors, picking it to differ from the other.
        if (((int) progress % (halfNum * 4)) <= halfNum) {
            if (colorPhase != 1) {
                colorPhase = 1;
                // rebuild colors
                colorA = randomColor();
                // Only during the first cycle after a reset is colorB transparent, so the outer
                // columns start empty.
                if (progress <= halfNum * 4) {
                    colorB = Color.TRANSPARENT;
                }
            }
        } else if (((int) progress % (halfNum * 4)) <= halfNum * 2) {
            if (colorPhase != 2) {
                colorPhase = 2;
                // rebuild colors
                colorB = randomColorExcept(colorA);
            }
        } else if (((int) progress % (halfNum * 4)) <= halfNum * 3) {
            if (colorPhase != 3) {
                colorPhase = 3;
                // rebuild colors
                colorA = randomColorExcept(colorB);
            }
        } else if (((int) progress % (halfNum * 4)) <= halfNum * 4) {
            if (colorPhase != 4) {
                colorPhase = 4;
                // rebuild colors
                colorB = randomColorExcept(colorA);
            }
        }

        // Columns halfNum-half up to halfNum+half get colorA, and the columns on both sides get
        // colorB, so the center band widens and narrows as half moves.
        fillStripes(frameCanvas, halfNum - half, halfNum + half, colorA);
        fillStripes(frameCanvas, 0, halfNum - half, colorB);
        fillStripes(frameCanvas, halfNum + half, num, colorB);

        return true;
    }

    /**
     * 圆形照片
     */
    private boolean drawCircleRings(Canvas frameCanvas, long dt) {
        float pv = progress;
        progress = (progress) + dt / 100.f;
        int cellHalf = 16;
        if ((int) progress == (int) pv) {
            return false;
        }
        // The radius rises from 0 to 15, then falls back from 16 to 31 as 32 minus progress;
        // progress 20 gives radius 12.
        float radius = progress;
        if (radius < cellHalf) {
            // growing
        } else if (radius < cellHalf * 2) {
            radius = cellHalf * 2 - radius;
        } else {
            // At the end of the cycle the color is marked for renewal and this tick draws nothing.
            progress = 0;
            needsReset = true;
            return false;
        }
        // A new color is chosen once per grow-and-shrink cycle, not on every tick.
        if (needsReset) {
            needsReset = false;
            paint.setColor(randomColor());
        }
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1);
        // Each 16 px cell is clipped to itself, so rings wider than the cell are cut at its edges
        // instead of overlapping neighbors.
        for (float i = 0; i < frameCanvas.getWidth(); i += cellHalf) {
            for (float j = 0; j < frameCanvas.getHeight(); j += cellHalf) {
                frameCanvas.save();
                frameCanvas.clipRect(i, j, i + cellHalf, j + cellHalf);
                frameCanvas.drawCircle(i + cellHalf / 2, j + cellHalf / 2, radius, paint);
                frameCanvas.restore();
            }
        }
        return true;
    }

    /**
     * 星星
     */
    private boolean drawSparkles(Canvas frameCanvas, long dt) {
        float pv = progress;
        progress = (progress) + dt / 100.f;
        if ((int) progress == (int) pv) {
            return false;
        }
        int maxSize = 12;
        int maxNum = 16;
        // Each tick grows every sparkle by 1; a sparkle larger than 12 is removed, and i is
        // decremented because remove shifts the rest of the list left.
        for (int i = 0; i < particles.size(); i++) {
            Particle p = particles.get(i);
            p.size = p.size + 1;
            if (p.size > maxSize) {
                particles.remove(p);
                i--;
                continue;
            }
        }
        // fill to max, 16=4x4
        while (particles.size() < maxNum) {
            Particle p = new Particle();
            p.posX = (float) (Math.random() * frameCanvas.getWidth());
            p.posY = (float) (Math.random() * frameCanvas.getHeight());
            // New sparkles start between 0 and 6 in size, so they live for up to about 12 ticks
            // before removal.
            p.size = (float) (Math.random() * (maxSize / 2));
            p.color = randomColor();
            particles.add(p);
        }
        // draw particles
        for (int i = 0; i < particles.size(); i++) {
            Particle p = particles.get(i);
            drawCrossStar(frameCanvas, p.posX, p.posY, p.size, p.color);
        }
        return true;
    }

    /**
     * Draws an eight-pointed star of lines through (x, y) using the shared paint; clip changes
     * stay inside save and restore.
     */
    private void drawCrossStar(Canvas canvas, float x, float y, float size, int color) {
        // hollow out the center of the star
        canvas.save();
        // For sizes above 3, a circle of radius size-3 is clipped out, so only the outer 3 px of
        // each line is visible and the star looks hollow.
        if (size > 3) {
            path.reset();
            path.addCircle(x, y, size - 3, Path.Direction.CCW);
            canvas.clipPath(path, Region.Op.DIFFERENCE);
        }

        double angle = Math.PI / 4;
        // The diagonal endpoints lie size*sin(45°), about 0.707*size, from the center on each
        // axis, so the diagonals have the same half-length as the straight lines.
        float sizeY = (float) (size * Math.sin(angle));
        float leftX = x - size;
        float rightX = x + size;
        float topY = y - sizeY;
        float bottomY = y + sizeY;
        paint.setColor(color);
        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(1);
        canvas.drawLine(leftX, y, rightX, y, paint);
        canvas.drawLine(x, y - size, x, y + size, paint);
        canvas.drawLine(x - sizeY, topY, x + sizeY, bottomY, paint);
        canvas.drawLine(x - sizeY, bottomY, x + sizeY, topY, paint);
        canvas.restore();
    }

    /**
     * 菱形网络
     */
    private boolean drawDiamondGrid(Canvas frameCanvas, long dt) {
        float pv = progress;
        progress = (progress) + dt / 100.f;
        if ((int) progress == (int) pv) {
            return false;
        }
        int cellHalf = 16;
        // The diamond size rises to 16 and then shrinks back, the same way as the ring radius in
        // drawCircleRings.
        float size = progress;
        if (size < cellHalf) {
            // growing
        } else if (size < cellHalf * 2) {
            size = cellHalf * 2 - size;
        } else {
            progress = 0;
            needsReset = true;
            return false;
        }
        if (needsReset) {
            needsReset = false;
            paint.setColor(randomColor());
        }
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1);
        // Cells are 8 px wide and 16 px tall; each diamond is size/2 wide and size tall, centered
        // at (i+4, j+8). Size 8 gives the box from (i+2, j+4) to (i+6, j+12).
        for (float i = 0; i < frameCanvas.getWidth(); i += (cellHalf / 2)) {
            for (float j = 0; j < frameCanvas.getHeight(); j += cellHalf) {
                float X1 = i + (cellHalf / 4) - size / 4;
                float Y1 = j + (cellHalf / 2) - size / 2;
                float X2 = X1 + size / 2;
                float Y2 = Y1 + size;
                drawDiamond(frameCanvas, X1, Y1, X2, Y2);
            }
        }
        return true;
    }

    /**
     * 同心圆
     */
    private boolean drawConcentricCircles(Canvas frameCanvas, long dt) {
        float pv = progress;
        // Ticks every 200 ms; progress is never wrapped here, so once every ring is reached, the
        // rings just get new colors on each tick.
        progress = (progress) + dt / 200.f;
        if ((int) progress == (int) pv) {
            return false;
        }
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1);
        // For a 64x32 frame, maxRadius is sqrt(5120)/2 ≈ 35.8 and step is 8; rings start at radius
        // 2, 10, 18, 26 and 34.
        float maxRadius = distance(frameCanvas.getWidth(), frameCanvas.getHeight()) / 2;
        float step = frameCanvas.getWidth() / 8;

        float cx = frameCanvas.getWidth() / 2;
        float cy = frameCanvas.getHeight() / 2;
        // Caps the ring count at maxRadius/step, so the 64x32 example draws at most 4 of its 5
        // candidate rings, adding one per tick until then.
        int reachPosition = (int) (maxRadius / step);
        if (progress <= reachPosition) {
            reachPosition = (int) progress;
        }
        int i = 0;
        for (float r = 2; r < maxRadius; r += step) {
            if (i++ < reachPosition) {
                paint.setColor(randomColor());
                frameCanvas.drawCircle(cx, cy, r, paint);
            }
        }
        return true;
    }

    /**
     * 菱形照片->水波纹效果
     */
    private boolean drawExpandingSquares(Canvas frameCanvas, long dt) {
        float pv = progress;
        // Ticks every 200 ms and draws progress+1 nested diamonds around the center, each in a new
        // random color.
        progress = (progress) + dt / 200.f;
        if ((int) progress == (int) pv) {
            return false;
        }
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1);
        // Integer division fixes the growth per diamond; height 32 gives half-heights 2, 6, 10 and
        // so on.
        float step = frameCanvas.getHeight() / 8;
        float cellHalf = 2;

        float cx = frameCanvas.getWidth() / 2;
        float cy = frameCanvas.getHeight() / 2;
        for (int i = 0; i <= progress; i++) {
            paint.setColor(randomColor());
            //坐标点
            float posX1 = cx - cellHalf * 1.5f;
            float posY1 = cy - cellHalf;
            float posX2 = cx + cellHalf * 1.5f;
            float posY2 = cy + cellHalf;
            drawDiamond(frameCanvas, posX1, posY1, posX2, posY2);
            // Stops adding diamonds once one reaches half a frame beyond both the left and the top
            // edge, which bounds the loop even though progress keeps growing.
            if (posX1 < -frameCanvas.getWidth() * 0.5f && posY1 < -frameCanvas.getHeight() * 0.5f) {
                break;
            }
            cellHalf += step;
        }
        return true;
    }

    /**
     * 雪花
     */
    private boolean drawSnowfall(Canvas frameCanvas, long dt) {
        int maxWidth = 6;
        float pv = progress;
        progress = (progress) + dt / 100.f;
        if ((int) progress == (int) pv) {
            return false;
        }
        int cellHalf = maxWidth;
        int bubbles = 0;
        for (int i = 0; i < particles.size(); i++) {
            Particle p = particles.get(i);
            // Flakes fall 1 px per tick; bubbles counts those still within two sizes (12 px) of
            // the top.
            p.posY = p.posY + 1;
            if (p.posY < p.size * 2) {
                bubbles = bubbles + 1;
            }
            // A flake is removed once its top edge has passed the bottom of the frame.
            if (p.posY - p.size > frameCanvas.getHeight()) {
                particles.remove(p);
                i--;
            }
        }
        // spawn a new flake while few are near the top
        if (bubbles < 2 && Math.random() > 0.5) {
            Particle p = new Particle();
            p.posX = (float) (Math.random() * frameCanvas.getWidth());
            p.posY = 0;
            // Every flake has size 6 and is drawn as a 12x12 image centered on its position.
            p.size = cellHalf;
            p.color = randomColor();
            particles.add(p);
        }
        // draw particles
        for (int i = 0; i < particles.size(); i++) {
            Particle p = particles.get(i);
            drawSnowBitmap(frameCanvas, p.posX, p.posY, p.size, p.color);
        }
        return true;
    }

    private boolean drawFallingDots(Canvas frameCanvas, long dt) {
        float pv = progress;
        progress = (progress) + dt / 100.f;
        if ((int) progress == (int) pv) {
            return false;
        }
        int maxSize = 16;
        int maxNum = 16;
        // update particles
        for (int i = 0; i < particles.size(); i++) {
            Particle p = particles.get(i);
            // Each tick the circles shrink by 1 and move 2 px up; those below radius 3 are
            // removed.
            p.size = p.size - 1;
            p.posY = p.posY - 2;
            if (p.size < 3) {
                particles.remove(p);
                i--;
                continue;
            }
        }
        // fill to max
        while (particles.size() < maxNum) {
            Random rnd = new Random();
            Particle p = new Particle();
            p.posX = rnd.nextInt(frameCanvas.getWidth());
            p.posY = rnd.nextInt(frameCanvas.getHeight());
            // Radii are drawn from 0 to 15; a new circle of radius 3 or less is drawn once and
            // removed on the next tick.
            p.size = rnd.nextInt(maxSize);
            p.color = randomColor();
            particles.add(p);
        }
        // draw particles
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1);
        for (int i = 0; i < particles.size(); i++) {
            Particle p = particles.get(i);
            paint.setColor(p.color);
            frameCanvas.drawCircle(p.posX, p.posY, p.size, paint);
        }
        return true;
    }

    /**
     * 纵横反弹
     */
    private boolean drawBouncingCross(Canvas frameCanvas, long dt) {
        float pv = progress;
        progress = (progress) + dt / 100.f;
        if ((int) progress == (int) pv) {
            return false;
        }
        // On a reset the cross gets a random position, a random direction on each axis and a new
        // color.
        if (needsReset) {
            needsReset = false;
            Random rnd = new Random();
            lineX = rnd.nextInt(frameCanvas.getWidth());
            lineY = rnd.nextInt(frameCanvas.getHeight());
            dirX = Math.random() > 0.5 ? 1 : -1;
            dirY = Math.random() > 0.5 ? 1 : -1;
            paint.setColor(randomColor());
        } else {
            // Each axis moves 1 px per tick and reverses at its edge, taking a new color at every
            // bounce.
            if (dirX > 0) {
                lineX = lineX + 1;
                if (lineX >= frameCanvas.getWidth()) {
                    paint.setColor(randomColor());
                    dirX = -1;
                }
            } else {
                lineX = lineX - 1;
                if (lineX <= 0) {
                    paint.setColor(randomColor());
                    dirX = 1;
                }
            }
            if (dirY > 0) {
                lineY = lineY + 1;
                if (lineY >= frameCanvas.getHeight()) {
                    paint.setColor(randomColor());
                    dirY = -1;
                }
            } else {
                lineY = lineY - 1;
                if (lineY <= 0) {
                    paint.setColor(randomColor());
                    dirY = 1;
                }
            }
        }
        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(1);
        frameCanvas.drawLine(lineX, 0, lineX, frameCanvas.getHeight(), paint);
        frameCanvas.drawLine(0, lineY, frameCanvas.getWidth(), lineY, paint);
        // Keeps progress small; the cross position does not depend on it.
        if (progress > 64) {
            progress = 0;
        }
        return true;
    }

    /**
     * 镜头扇面
     */
    private boolean drawRadialSpokes(Canvas frameCanvas, long dt) {
        float pv = progress;
        progress = (progress) + dt / 100.f;
        if ((int) progress == (int) pv) {
            return false;
        }
        float maxLen = frameCanvas.getWidth() * 0.5f;
        // Rays restart when unset or longer than half the width. With width 64, the limit is 32
        // and the restart length is min(6.4, 8) = 6.4; after the +10 step the drawn lengths cycle
        // through 16.4, 26.4 and 36.4.
        if (rayLength == 0 || rayLength > maxLen) {
            // rebuild ray data
            centerX = frameCanvas.getWidth() / 2;
            centerY = frameCanvas.getHeight();
            rayLength = Math.min(maxLen * 0.2f, 8);
            rayColor = randomColor();
        }
        rayLength += 10;
        paint.setColor(rayColor);
        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(1);
        frameCanvas.save();
        // Only the lower half is drawn, so the fan around the bottom-center origin shows as a half
        // circle.
        frameCanvas.clipRect(0, frameCanvas.getHeight() / 2, frameCanvas.getWidth(),
                frameCanvas.getHeight());
        // Every 6 degrees a full diameter through the center is drawn; angles 180 degrees apart
        // give the same line.
        for (int i = 0; i < 360; i += 6) {
            double theta = (float) (i / 180f * Math.PI);
            float cosTheta = (float) Math.cos(theta);
            float sinTheta = (float) Math.sin(theta);
            float rayX = cosTheta * rayLength;
            float rayY = sinTheta * rayLength;
            frameCanvas.drawLine(centerX + rayX, centerY + rayY, centerX - rayX, centerY - rayY,
                    paint);
        }
        frameCanvas.restore();
        return true;
    }

    private boolean drawSquareParticles(Canvas frameCanvas, long dt) {
        float pv = progress;
        progress = (progress) + dt / 100.f;
        if ((int) progress == (int) pv) {
            return false;
        }
        int maxSize = 12;
        int bubbles = 0;
        // update particles
        for (int i = 0; i < particles.size(); i++) {
            Particle p = particles.get(i);
            p.posY = p.posY + 1;
            // Same fall and spawn rules as drawSnowfall, but with size 12, so a particle counts as
            // near the top while posY is below 24.
            if (p.posY < p.size * 2) {
                bubbles = bubbles + 1;
            }
            if (p.posY - p.size > frameCanvas.getHeight()) {
                particles.remove(p);
                i--;
                continue;
            }
        }
        // spawn a new particle while few are near the top
        if (bubbles < 2 && Math.random() > 0.5) {
            Particle p = new Particle();
            p.posX = (float) (Math.random() * frameCanvas.getWidth());
            p.posY = 0;
            p.size = maxSize;
            p.color = randomColor();
            particles.add(p);
        }
        // draw particles
        for (int i = 0; i < particles.size(); i++) {
            Particle p = particles.get(i);
            // Each particle is a ring of radius 12 with a square 12 px wide centered inside it.
            drawRingSquare(frameCanvas, p.posX, p.posY, p.size, p.color);
        }
        return true;
    }

    /**
     * 矩形阵列
     */
    private boolean drawRectGrid(Canvas frameCanvas, long dt) {
        float pv = progress;
        progress = (progress) + dt / 100.f;
        if ((int) progress == (int) pv) {
            return false;
        }
        // The local cellSize hides the stripe field of the same name; cells here are 16 px wide
        // and 24 px tall.
        int cellSize = 24;
        int cellWidth = 16;

        // Rectangle height is 2*progress, capped at 24, which also restarts the cycle with a new
        // color; progress 6 gives a 12 tall, 8 wide rectangle spanning (4, 6) to (12, 18) in the
        // first cell.
        float sizeY = progress * 2;
        if (sizeY > cellSize) {
            sizeY = cellSize;
            progress = 0;
            needsReset = true;
        }
        float sizeX = (2f / 3f) * sizeY;
        if (needsReset) {
            needsReset = false;
            paint.setColor(randomColor());
        }
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(2);
        for (float i = 0; i < frameCanvas.getWidth(); i += cellWidth) {
            for (float j = 0; j < frameCanvas.getHeight(); j += cellSize) {
                float ox = i + (cellWidth / 2);
                float oy = j + (cellSize / 2);
                float cellX = ox - sizeX / 2;
                float cellY = oy - sizeY / 2;
                frameCanvas.drawRect(cellX, cellY, cellX + sizeX, cellY + sizeY, paint);
            }
        }
        return true;
    }

    /**
     * 向上菱形->菱形阵列
     */
    private boolean drawDiamondPattern(Canvas frameCanvas, long dt) {
        float pv = progress;
        progress = (progress) + dt / 100.f;
        if ((int) progress == (int) pv) {
            return false;
        }
        int cellSize = 24;
        int minSizeXY = 4;
        // Diamond size is 2*progress+4, capped at 24; progress 3 gives a 10x10 diamond centered in
        // each 24 px cell.
        float sizeXY = progress * 2 + minSizeXY;
        if (sizeXY > cellSize) {
            sizeXY = cellSize;
            progress = 0;
            needsReset = true;
        }
        float sizeX = sizeXY * 1.0f;
        if (needsReset) {
            needsReset = false;
            paint.setColor(randomColor());
        }
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1);
        for (float i = 0; i < frameCanvas.getWidth(); i += cellSize) {
            for (float j = 0; j < frameCanvas.getHeight(); j += cellSize) {
                float ox = i + cellSize / 2;
                float oy = j + cellSize / 2;
                float posX0 = ox - sizeX / 2;
                float posY0 = oy - sizeXY / 2;
                float posX1 = posX0 + sizeX;
                float posY1 = posY0 + sizeXY;
                drawDiamond(frameCanvas, posX0, posY0, posX1, posY1);
            }
        }
        return true;
    }

    /**
     * 圆形网络->变色效果
     */
    private boolean drawCircleGrid(Canvas frameCanvas, long dt) {
        float pv = progress;
        progress = (progress) + dt / 100.f;
        if ((int) progress == (int) pv) {
            return false;
        }
        int cellSize = 24;
        // Circle radius follows progress up to 12, half the cell; reaching the cap restarts the
        // cycle with a new color.
        float sizeXY = progress;
        if (sizeXY > cellSize / 2) {
            sizeXY = cellSize / 2;
            progress = 0;
            needsReset = true;
        }
        if (needsReset) {
            needsReset = false;
            paint.setColor(randomColor());
        }
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1);
        for (float i = 0; i < frameCanvas.getWidth(); i += cellSize) {
            for (float j = 0; j < frameCanvas.getHeight(); j += cellSize) {
                float ox = i + cellSize / 2;
                float oy = j + cellSize / 2;
                frameCanvas.drawCircle(ox, oy, sizeXY, paint);
            }
        }
        return true;
    }

    /**
     * 随机圆点
     */
    private boolean drawRandomDots(Canvas frameCanvas, long dt) {
        float pv = progress;
        progress = (progress) + dt / 200.f;
        if ((int) progress == (int) pv) {
            return false;
        }
        // 粗糙的中心线散出去的散点效果
        final double tmpX = 0.05; //最左边和最右边的散点比例
        final float tmpY = 3f;
        final float dotDensity = 6; //散点密度
        final float pointWidth = 6;
        float rpx = 0;
        int rp = 0;
        float rpy = 0;
        // Draws a fresh set of height/6 random circles on every tick; height 32 gives 5.
        int dotCount = (int) (frameCanvas.getHeight() / dotDensity);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1);
        for (int i = 0; i < dotCount; i++) {
            double random = Math.random();
            // About 5% of dots fall in the left third, 5% in the right third, and the rest within
            // 16 px of the center column.
            if (random < tmpX) {
                float x = (float) (Math.random() * frameCanvas.getWidth() / tmpY);
                float y = (float) (Math.random() * frameCanvas.getHeight());
                rpx = x;
                rpy = y;
            } else if (random > 1 - tmpX) {
                float x = (float) (frameCanvas.getWidth() - Math.random() * frameCanvas.getWidth()
                        / tmpY);
                float y = (float) (Math.random() * frameCanvas.getHeight());
                rpx = x;
                rpy = y;
            } else {
                float x = (float) (frameCanvas.getWidth() / 2 - 16 + (Math.random() * 32));
                float y = (float) (Math.random() * frameCanvas.getHeight());
                rpx = x;
                rpy = y;
            }
            rp = randomColor();
            paint.setColor(rp);
            frameCanvas.drawCircle(rpx, rpy, pointWidth, paint);
        }
        return true;
    }

    /**
     * 之字
     */
    private boolean drawZigzagLine(Canvas frameCanvas, long dt) {
        float pv = progress;
        progress = (progress) + dt / 200.f;
        if ((int) progress == (int) pv) {
            return false;
        }
        path.reset();
        path.moveTo(0, (int) (Math.random() * frameCanvas.getHeight()));
        // Builds a new random polyline on every tick, stepping 4 to 11 px to the right, each
        // vertex at a random height; the last vertex can lie just past the right edge.
        for (int i = 0; i < frameCanvas.getWidth(); ) {
            int length = (int) (Math.random() * 8 + 4);
            i = i + length;
            path.lineTo(i, (int) (Math.random() * frameCanvas.getHeight()));
        }
        paint.setColor(randomColor());
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1);
        frameCanvas.drawPath(path, paint);
        // Only keeps progress small; the shape does not depend on it.
        if (progress > 64) {
            progress = 0;
        }
        return true;
    }

    private boolean drawBarSegments(Canvas frameCanvas, long dt) {
        float pv = progress;
        progress = (progress) + dt / 200.f;
        if ((int) progress == (int) pv) {
            return false;
        }
        int lineWidth = 12;
        // Draws side-by-side outlined bars 12 px wide, rising from just below the bottom to a
        // random height, each in its own random color.
        for (int i = 0; i < frameCanvas.getWidth(); ) {
            float maxHeight = (float) (Math.random() * frameCanvas.getHeight());
            int color = randomColor();
            paint.setColor(color);
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(1);
            frameCanvas.drawRect(i, frameCanvas.getHeight() - maxHeight, i + lineWidth,
                    frameCanvas.getHeight() + 1, paint);
            i = i + lineWidth;
        }
        return true;
    }

    /**
     * Draws a 2 px vertical line at every cellSize column index j with from <= j < to; a bound of
     * -1 turns that side off.
     */
    private void fillStripes(Canvas frameCanvas, int from, int to, int color) {
        paint.setColor(color);
        paint.setStyle(Style.FILL);
        paint.setStrokeWidth(2);
        for (int i = 0, j = 0; i < frameCanvas.getWidth(); i = (int) (i + cellSize), j++) {
            if (j < from && from != -1) {
                continue;
            }
            if (j >= to && to != -1) {
                continue;
            }
            frameCanvas.drawLine(i, 0, i, frameCanvas.getHeight(), paint);
        }
    }

    /**
     * Outlines a diamond whose corners are the midpoints of the edges of the given box, using the
     * caller's paint color and style.
     */
    private void drawDiamond(Canvas frameCanvas, float posX1, float posY1, float posX2, float posY2) {
        path.reset();
        float cx = (posX2 + posX1) / 2;
        float cy = (posY2 + posY1) / 2;
        path.moveTo(cx, posY1);
        path.lineTo(posX2, cy);
        path.lineTo(cx, posY2);
        path.lineTo(posX1, cy);
        path.close();
        frameCanvas.drawPath(path, paint);
    }

    /**
     * Draws the snow asset scaled to a 2*size square around (x, y), tinted with color. The asset
     * is decoded once; if it cannot be read, nothing is drawn.
     */
    private void drawSnowBitmap(Canvas canvas, float x, float y, float size, int color) {
        try {
            if (snowBitmap == null) {
                InputStream in = getContext().getAssets().open("neonbg/base_snow_shape.png");
                try {
                    snowBitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // MULTIPLY tints the image with the particle color; the filter is removed again afterwards
        // because the paint is shared.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        rect.set(x - size, y - size, x + size, y + size);
        canvas.drawBitmap(snowBitmap, null, rect, paint);
        paint.setColorFilter(null);
    }

    /**
     * Strokes a circle of radius size and a square of side size with the same center, in the given
     * color.
     */
    private void drawRingSquare(Canvas canvas, float x, float y, float size, int color) {
        paint.setColor(color);
        paint.setStyle(Style.STROKE);
        paint.setStrokeWidth(1);
        canvas.drawCircle(x, y, size, paint);
        canvas.drawRect(
                x - size * 0.5f,
                y - size * 0.5f,
                x + size * 0.5f,
                y + size * 0.5f,
                paint
        );
    }

    /**
     * One moving item for the particle routines; what size means depends on the routine: sparkle
     * extent, circle radius, or half of the drawn snow square.
     */
    private static class Particle {

        public float posX;
        public float posY;
        public float size;
        public int color;

    }

    private float distance(float x, float y) {
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * A new Random on each call; returns one of the seven palette colors with equal chance.
     */
    private int randomColor() {
        Random rnd = new Random();
        int idx = rnd.nextInt(palette.length);
        return palette[idx];
    }

    /**
     * Draws up to 10 palette colors and returns the first that differs from except; if all 10
     * draws match, the last one, equal to except, is returned.
     */
    private int randomColorExcept(int except) {
        int c = 0;
        for (int i = 0; i < 10; i++) {
            c = randomColor();
            if (c != except) {
                break;
            }
        }
        return c;
    }
}
