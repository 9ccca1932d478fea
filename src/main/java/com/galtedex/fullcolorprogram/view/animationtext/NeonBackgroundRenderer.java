/*
 * Runs a View that animates one of twenty neon background effects in a small offscreen bitmap and
 * shows it stretched over the whole view. onUpdateData must come first: it records the effect
 * type, the enabled flag and the scale factor, sizes the buffer, and clears the shared animation
 * state. After that, each onDraw measures the elapsed time and lets the selected effect advance
 * the shared progress counter and redraw the buffer. When the effect reports a change, onDraw
 * passes the buffer through HScale.scale and draws the result. It then invalidates itself, so
 * frames keep coming while the effect is enabled. All effects share progress, paint, path,
 * particles and the colour fields, and reset() clears the part of that state they depend on.
 */
package com.galtedex.fullcolorprogram.view.animationtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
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
 * Must be fed by onUpdateData before it draws anything; until then neonEnabled is false and onDraw
 * returns at once.
 */
public class NeonBackgroundRenderer extends View {

    /**
     * Seven colours that randomColor draws from; pickDifferentColor and every per-effect colour
     * choice come from here.
     */
    private static final int[] PALETTE = {
            Color.RED, Color.GREEN, Color.BLUE,
            Color.WHITE, Color.YELLOW, Color.CYAN, Color.MAGENTA,
    };

    /**
     * When false, onDraw neither draws nor invalidates, so the frame loop stops until onUpdateData
     * calls invalidate again.
     */
    private boolean neonEnabled;
    /**
     * Index 0 to 19 that drawEffect switches on; any other value draws nothing and never refreshes
     * the output.
     */
    private int backgroundType;
    /**
     * Cast to int when passed to HScale.scale, so a value such as 2.7 is used as 2.
     */
    private float scale = 1f;
    /**
     * Offscreen buffer at the size given to onUpdateData; bufferCanvas is bound to it, and every
     * effect draws here.
     */
    private Bitmap sourceBitmap;
    /**
     * Last bitmap returned by HScale.scale; when an effect reports no change it is drawn again
     * unchanged.
     */
    private Bitmap outputBitmap;

    private final Canvas bufferCanvas = new Canvas();

    private final Paint paint = new Paint();

    private final Path path = new Path();

    /**
     * Clock time of the previous onDraw; it starts at 0, so the first frame's delta is huge and
     * gets clamped to 0.
     */
    private long lastTime =0;
    /**
     * Shared animation counter in ticks; effects add delta/100, delta/150 or delta/200, so one
     * tick is 100, 150 or 200 ms, and each effect has its own wrap rule.
     */
    private float progress = 0;
    /**
     * Column pitch in buffer pixels used by drawColorColumns and drawColumnsInRange.
     */
    private float cellSize = 10;
    /**
     * Position and ±1 direction of the bouncing cross lines of effect 10.
     */
    private int lineX, lineY, lineDirX, lineDirY;
    /**
     * Inner and outer colours of effect 3; colorPhase records which quarter of its cycle last
     * picked a colour.
     */
    private int colorA, colorB;
    private int colorPhase,spokeColor;
    private float centerX, centerY;
    /**
     * Current half length of the spokes of effect 11; reset() leaves it alone, so it carries over
     * between updates.
     */
    private float spokeLength;

    /**
     * Set to ask the pulsing and grid effects to pick a new paint colour on their next drawn tick.
     */
    private boolean colorDirty;
    /**
     * Tile image decoded once from the assets and cached for every later rebuild of heartBitmap.
     */
    private Bitmap heartShapeBitmap;
    /**
     * Buffer-sized pattern tiled from heartShapeBitmap; the heart effects copy strips of it.
     */
    private Bitmap heartBitmap;

    private boolean heartReady;
    private Bitmap snowBitmap;

    /**
     * Live particles of whichever particle effect is running; the meaning of each field depends on
     * that effect.
     */
    private List<Particle> particles;

    /**
     * Reused destination rectangle, used by onDraw for the full view and by drawSnowflake for one
     * flake.
     */
    private final RectF dstRect = new RectF();

    public NeonBackgroundRenderer(Context context) {
        super(context);
        initParticles();
    }

    private void initParticles() {
        particles = new ArrayList<>();
    }

    /**
     * Buffer pixels are rebuilt only when the size changes; every call clears the animation and
     * asks for a redraw.
     */
    public void onUpdateData(AnimationText animationText, int width, int height, float scale) {
        Log.d("NeonBackgroundRenderer", "onUpdateData::width: " + width + ", height: " + height + ", scale: " + scale);
        this.scale = scale;
        neonEnabled = animationText.isNeonBackground();
        backgroundType = animationText.getBackgroundType();

        if (sourceBitmap == null || sourceBitmap.getWidth() != width || sourceBitmap.getHeight() != height) {
            try {
                sourceBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bufferCanvas.setBitmap(sourceBitmap);
            } catch (Throwable throwable) {
                sourceBitmap = null;
            }
        }
        reset();
        invalidate();
    }

    /**
     * Clears both bitmaps, the progress counter and the particle list, and marks the colour as
     * stale. colorPhase, spokeLength and the line fields keep their values.
     */
    private void reset() {
        if (sourceBitmap != null) {
            sourceBitmap.eraseColor(Color.TRANSPARENT);
        }
        if (outputBitmap != null) {
            outputBitmap.eraseColor(Color.TRANSPARENT);
        }
        progress = 0;
        colorDirty = true;
        particles.clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!neonEnabled) {
            return;
        }

        final long now = SystemClock.elapsedRealtime();
        // A gap of more than 3 s, such as the first frame or a resume, or a backwards clock,
        // counts as no time at all, so animations do not jump.
        long delta = now - lastTime;
        if (delta > 3000|| delta < 0){
            delta = 0;
        }
        lastTime = now;

        boolean changed = false;
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            // Each frame starts from a transparent buffer, so an effect that returns true must
            // redraw everything it wants shown.
            sourceBitmap.eraseColor(Color.TRANSPARENT);
            bufferCanvas.save();
            changed = drawEffect(bufferCanvas, delta);
            bufferCanvas.restore();
        }
        // On a tick with no change the previous outputBitmap stays, so effects only pay for
        // scaling when something moved.
        if (changed || outputBitmap == null) {
            outputBitmap = HScale.scale(sourceBitmap, (int) scale, 0);
        }
        if (outputBitmap != null && !outputBitmap.isRecycled()) {
            dstRect.set(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(outputBitmap, null, dstRect, null);
        }
        // Asks for the next frame right away; this keeps the animation running for as long as
        // neonEnabled holds.
        invalidate();
    }

    /**
     * Returns whether the buffer now holds a new frame; false makes onDraw keep showing the
     * previous output.
     */
    private boolean drawEffect(Canvas canvas, long delta) {
        switch (backgroundType) {
            case 0:
                return drawHeartScroll(canvas, delta);
            case 1:
                return drawHeartScrollVertical(canvas, delta);
            case 2:
                return drawHeartStatic(canvas, delta);
            case 3:
                return drawColorColumns(canvas, delta);
            case 4:
                return drawCircleGrid(canvas, delta);
            case 5:
                return drawSparkles(canvas, delta);
            case 6:
                return drawDiamondGrid(canvas, delta);
            case 7:
                return drawConcentricRings(canvas, delta);
            case 8:
                return drawExpandingDiamonds(canvas, delta);
            case 9:
                return drawFallingCircles(canvas, delta);
            case 10:
                return drawCrossLines(canvas, delta);
            case 11:
                return drawSpokes(canvas, delta);
            case 12:
                return drawSnowfall(canvas, delta);
            case 13:
                return drawShapeRain(canvas, delta);
            case 14:
                return drawPulsingRects(canvas, delta);
            case 15:
                return drawPulsingDiamonds(canvas, delta);
            case 16:
                return drawPulsingCircles(canvas, delta);
            case 17:
                return drawRandomDots(canvas, delta);
            case 18:
                return drawZigzagLine(canvas, delta);
            case 19:
                return drawRandomBars(canvas, delta);
        }
        return false;
    }

    /**
     * Returns false only if building the pattern failed. The pattern is rebuilt when it is
     * missing, marked not ready, or its size no longer matches the buffer.
     */
    private boolean prepareHeartImage(int width,int height) {
        if (heartBitmap == null || !heartReady || heartBitmap.getWidth() != width || heartBitmap.getHeight() != height) {
            try {
                heartBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas();
                // Black is laid down first, so any transparent pixels in the tile show as black in
                // the pattern.
                heartBitmap.eraseColor(Color.BLACK);
                canvas.setBitmap(heartBitmap);
                if (heartShapeBitmap == null) {
                    InputStream in = getContext().getAssets().open("neonbg/base_heart_shape.bmp");
                    try {
                        heartShapeBitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                }
                Paint paint = new Paint();
                paint.setAntiAlias(false);
                // A REPEAT shader on a full-size rectangle tiles the asset across the bitmap in
                // both directions, starting at the top-left.
                BitmapShader shader = new BitmapShader(heartShapeBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                paint.setShader(shader);
                canvas.drawRect(0,0, canvas.getWidth(), canvas.getHeight(), paint);
                heartReady = true;
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                heartReady = false;
                return false;
            }
        }
        return true;
    }

    /**
     * Splits the heart pattern into four vertical quarter strips and slides them in from both
     * sides, one pixel per 100 ms tick. The middle two come first, then the outer two, until the
     * full pattern is assembled.
     */
    private boolean drawHeartScroll(Canvas canvas, long delta) {
        int lastProgress = (int) progress;
        progress += delta /100f;
        // Only a change in the whole-number tick redraws; anything shorter returns false and
        // onDraw keeps the last frame.
        if ((int) progress == lastProgress) {
            return false;
        }

        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        if (!prepareHeartImage(width, height)) {
            Log.d("NeonBackgroundRenderer", "prepareHeartImage failed!");
            return false;
        }

        final Rect block1 = new Rect(0,0, width/4, height);
        final Rect block2 = new Rect(width/4,0, width/2, height);
        final Rect block3 = new Rect(width/2,0, width*3/4, height);
        final Rect block4 = new Rect(width*3/4, 0, width, height);
        // First phase: strip 2 slides right from off-screen left, and strip 3 slides left from
        // off-screen right. With width 64 at progress 10, strip 2 covers x −6 to 10 and strip 3
        // covers 54 to 70. At progress 32 both sit at their own place, 16–32 and 32–48.
        if (progress <= width/2){
            final int block2Offset = (int) progress;
            final Rect dstBlock1 = new Rect(block2Offset - width/4,0,block2Offset,height);
            final Rect dstBlock3 = new Rect(width - block2Offset,0,width + width/4 - block2Offset,height);
            canvas.drawBitmap(heartBitmap,block2,dstBlock1,null);
            canvas.drawBitmap(heartBitmap,block3,dstBlock3,null);
        }else if (progress <= width * 3 / 4){
            final int rightMargin = (int) (progress - width/2);
            final Rect dstBlock1 = new Rect(rightMargin - width/4,0,rightMargin,height);
            final Rect dstBlock2 = new Rect(width/4,0,width/2,height);
            final Rect dstBlock3 = new Rect(width/2,0,width*3/4,height);
            final Rect dstBlock4 = new Rect(width - rightMargin,0,width + width/4 - rightMargin,height);
            canvas.drawBitmap(heartBitmap, block1, dstBlock1, null);
            canvas.drawBitmap(heartBitmap, block2, dstBlock2, null);
            canvas.drawBitmap(heartBitmap, block3, dstBlock3, null);
            canvas.drawBitmap(heartBitmap, block4, dstBlock4, null);
        } else {
            progress = 0;
        }
        return true;
    }

    /**
     * Same two-phase slide as drawHeartScroll, turned sideways: horizontal quarter strips slide in
     * from the top and the bottom, and progress is measured against the height.
     */
    private boolean drawHeartScrollVertical(Canvas canvas, long delta) {
        int lastProgress = (int) progress;
        progress += delta /100f;
        if ((int) progress == lastProgress) {
            return false;
        }

        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        if (!prepareHeartImage(width, height)) {
            Log.d("NeonBackgroundRenderer", "prepareHeartImage failed!");
            return false;
        }

        final Rect block1 = new Rect(0,0, width, height/4);
        final Rect block2 = new Rect(0,height/4, width, height/2);
        final Rect block3 = new Rect(0,height/2, width, height*3/4);
        final Rect block4 = new Rect(0,height*3/4, width, height);
        if (progress <= height/2){
            final int block2Offset = (int) progress;
            final Rect dstBlock1 = new Rect(0,block2Offset - height/4, width, block2Offset);
            final Rect dstBlock3 = new Rect(0,height - block2Offset, width,height + height/4 - block2Offset);
            canvas.drawBitmap(heartBitmap,block2,dstBlock1,null);
            canvas.drawBitmap(heartBitmap,block3,dstBlock3,null);
        }else if (progress <= height * 3 / 4){
            final int rightMargin = (int) (progress - height/2);
            final Rect dstBlock1 = new Rect(0,rightMargin - height/4, width, rightMargin);
            final Rect dstBlock2 = new Rect(0,height/4, width, height/2);
            final Rect dstBlock3 = new Rect(0,height/2, width, height*3/4);
            final Rect dstBlock4 = new Rect(0,height - rightMargin, width, height + height/4 - rightMargin);
            canvas.drawBitmap(heartBitmap, block1, dstBlock1, null);
            canvas.drawBitmap(heartBitmap, block2, dstBlock2, null);
            canvas.drawBitmap(heartBitmap, block3, dstBlock3, null);
            canvas.drawBitmap(heartBitmap, block4, dstBlock4, null);
        } else {
            progress = 0;
        }
        return true;
    }

    /**
     * Draws the full pattern only on the first call after a reset. Setting progress to 1 makes
     * later calls return false, so the cached output is shown until onUpdateData resets it.
     */
    private boolean drawHeartStatic(Canvas canvas, long delta) {
        if (progress > 0) {
            return false;
        }

        if (!prepareHeartImage(canvas.getWidth(), canvas.getHeight())) {
            Log.d("NeonBackgroundRenderer", "prepareHeartImage failed!");
            return false;
        }

        progress++;
        canvas.drawBitmap(heartBitmap, 0, 0, null);
        return true;
    }

    /**
     * Grows a band of columns in colorA outward from the middle and then shrinks it back, with the
     * rest filled in colorB, one column step per 150 ms tick.
     */
    private boolean drawColorColumns(Canvas canvas, long delta) {
        int lastProgress = (int) progress;
        progress += delta / 150f;
        if ((int) progress == lastProgress) {
            return false;
        }
        // Example: width 96 with cellSize 10 gives 10 columns and a half count of 5.
        int cellCount = (int) Math.ceil(canvas.getWidth() / cellSize);
        int cellHalfCount = (int) Math.ceil(cellCount/2f);
        // Folds progress into a triangle wave: for 10 columns, ticks 0–9 give x =
        // 0,1,2,3,4,5,4,3,2,1, the half-width of the inner band.
        int x = (int) progress % cellCount;
        if (x > cellHalfCount) {
            x = cellCount - x;
        }

        // The phase runs over cellHalfCount*4 steps (20 in the example), with a new colour pair
        // picked once on entry to each quarter. colorPhase marks the current quarter so colours
        // change only on the transition.
        int state = ((int)progress)%(cellHalfCount*4);
        if (state <= cellHalfCount) {
            if (colorPhase != 1 ){
                colorPhase =1;
                colorA = randomColor();
                // During the first cycle after a reset, colorB is 0, which is fully transparent,
                // so the outer columns stay clear until phase 2 picks a real colour.
                if (progress <= cellHalfCount*4){
                    colorB = 0;
                }
            }
        } else if (state <= cellHalfCount*2) {
            if (colorPhase != 2 ){
                colorPhase =2;
                colorB = pickDifferentColor(colorA);
            }
        } else if (state <= cellHalfCount*3) {
            if (colorPhase != 3 ){
                colorPhase =3;
                colorA = pickDifferentColor(colorB);
            }
        } else if (state <= cellHalfCount*4){
            if (colorPhase != 4 ){
                colorPhase =4;
                colorB = pickDifferentColor(colorA);
            }
        }

        // Inner band [half−x, half+x) in colorA, and the two outer ranges up to the edges in
        // colorB; with x = 2 and half 5, columns 3 and 4 are inner and columns 0–2 and 7–9 are
        // outer.
        drawColumnsInRange(canvas, cellHalfCount - x, cellHalfCount + x, colorA);
        drawColumnsInRange(canvas, 0, cellHalfCount - x, colorB);
        drawColumnsInRange(canvas, cellHalfCount + x, cellCount, colorB);
        return true;
    }

    /**
     * Pulses a grid of 16-pixel cells, each holding one stroked circle, whose radius climbs from 0
     * to 16 and falls back over 32 ticks of 100 ms.
     */
    private boolean drawCircleGrid(Canvas canvas, long delta) {
        int lastProgress = (int) progress;
        progress += delta / 100f;
        if ((int) progress == lastProgress) {
            return false;
        }

        final float a;
        if (progress <16){
            a = progress;
        } else if (progress < 32){
            a = 32 - progress;
        } else {
            // At the end of the cycle, a new colour is requested for the next tick, and this tick
            // keeps the previous frame.
            colorDirty = true;
            progress = 0;
            return false;
        }

        if (colorDirty) {
            colorDirty = false;
            paint.setColor(randomColor());
        }
        final float s = 16;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        for (float x = 0; x < canvas.getWidth(); x += s) {
            for (float y = 0; y < canvas.getHeight(); y += s) {
                canvas.save();
                // The clip confines each circle to its own cell; past radius 8 only arcs at the
                // cell corners remain. At progress 20, for example, the radius is 12.
                canvas.clipRect(x, y, x + s, y + s);
                canvas.drawCircle(x + s/2f, y + s/2f, a, paint);
                canvas.restore();
            }
        }
        return true;
    }

    /**
     * Keeps 16 star-shaped sparkles alive: each grows by 1 per tick and is replaced at a new
     * random spot once its radius passes 12.
     */
    private boolean drawSparkles(Canvas canvas, long delta) {
        int lastProgress = (int) progress;
        progress += delta / 100f;
        if ((int) progress == lastProgress) {
            return false;
        }
        // Removing by object and stepping i back keeps the loop from skipping the element that
        // slides into the freed index.
        for (int i = 0; i < particles.size(); i++) {
            Particle p = particles.get(i);
            p.radius += 1;
            if (p.radius > 12) {
                particles.remove(p);
                i--;
            }
        }

        while (particles.size() < 16) {
            Particle p = new Particle();
            p.posX = (float) (Math.random() * canvas.getWidth());
            p.posY = (float) (Math.random() * canvas.getHeight());
            // New sparkles start at radius 0 to 6, so each lives between about 7 and 13 ticks.
            p.radius = (float) (Math.random() * 6);
            p.color = randomColor();
            particles.add(p);
        }

        for (int i = 0; i < particles.size(); i++) {
            Particle p = particles.get(i);
            drawStar(canvas, p.posX, p.posY, p.radius, p.color);
        }
        return true;
    }

    /**
     * Pulses narrow diamonds in columns 8 pixels apart and rows 16 apart, with the same 0→16→0
     * size cycle and colour rule as drawCircleGrid.
     */
    private boolean drawDiamondGrid(Canvas canvas, long delta) {
        int lastProgress = (int) progress;
        progress += delta / 100f;
        if ((int) progress == lastProgress) {
            return false;
        }

        final float a;
        if (progress <16){
            a = progress;
        } else if (progress < 32){
            a = 32 - progress;
        } else {
            colorDirty = true;
            progress = 0;
            return false;
        }

        if (colorDirty) {
            colorDirty = false;
            paint.setColor(randomColor());
        }
        final float s = 16;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        for (float x = 0; x < canvas.getWidth(); x += s / 2) {
            for (float y = 0; y < canvas.getHeight(); y += s) {
                // Centres a diamond a/2 wide and a tall at (x+4, y+8). With a = 8, left = x+2 and
                // top = y+4, which gives a diamond 4 wide and 8 tall.
                final float left = x + s / 4 - a / 4;
                final float top = y + s / 2 - a / 2;
                drawDiamond(canvas, left, top, left + a / 2, top + a);
            }
        }
        return true;
    }

    /**
     * Adds one concentric ring per 200 ms tick around the buffer centre, up to the number that
     * fits in half the diagonal. From then on, every tick redraws the same rings in fresh random
     * colours.
     */
    private boolean drawConcentricRings(Canvas canvas, long delta) {
        int lastProgress = (int) progress;
        progress += delta / 200f;
        if ((int) progress == lastProgress) {
            return false;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);

        float maxRadius = hypot(canvas.getWidth(), canvas.getHeight()) / 2;
        float r = 2;
        int index = 0;
        // Example: for a 64×32 buffer, the half diagonal is about 35.8 and the ring step is 8, so
        // shownCount is 4. Rings would exist at radius 2, 10, 18, 26 and 34, but only the first
        // four are drawn.
        int shownCount = (int) (maxRadius / (canvas.getWidth() / 8));
        if (progress <= shownCount){
            shownCount = (int) progress;
        }
        float step = canvas.getWidth() / 8;
        float xCenter = canvas.getWidth() / 2;
        float yCenter = canvas.getHeight() / 2;
        while (r < maxRadius) {
            if (index < shownCount){
                paint.setColor(randomColor());
                canvas.drawCircle(xCenter, yCenter, r, paint);
            }
            r += step;
            index++;
        }
        return true;
    }

    /**
     * Draws a nest of diamonds around the centre, one more per 200 ms tick, each 1.5 times as wide
     * as it is tall, in fresh random colours every tick.
     */
    private boolean drawExpandingDiamonds(Canvas canvas, long delta) {
        int lastProgress = (int) progress;
        progress += delta / 200f;
        if ((int) progress == lastProgress) {
            return false;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);

        float size = 2;
        int index = 0;
        float sizeStep = canvas.getHeight() / 8;
        float xCenter = canvas.getWidth() / 2;
        float yCenter = canvas.getHeight() / 2;
        while (true) {
            if (index > progress) {
                break;
            }
            paint.setColor(randomColor());
            float left = xCenter - size * 1.5f;
            float top = yCenter - size;
            float right = xCenter + size * 1.5f;
            float bottom = yCenter + size;
            drawDiamond(canvas, left, top, right, bottom);
            // The loop stops once a diamond reaches beyond half a canvas past both the left and
            // the top edge. With 64×32 the size step is 4, so the twelfth diamond, of size 46, is
            // the last one drawn.
            if (left < -canvas.getWidth() * 0.5f && top < -canvas.getHeight() * 0.5f) {
                break;
            }
            index++;
            size += sizeStep;
        }
        return true;
    }

    /**
     * Keeps 16 stroked circles alive; each tick they shrink by 1 and move up 2 pixels, and new
     * random ones replace those whose radius falls below 3.
     */
    private boolean drawFallingCircles(Canvas canvas, long delta) {
        int lastProgress = (int) progress;
        progress += delta / 100f;
        if ((int) progress == lastProgress) {
            return false;
        }

        for (int i = 0; i < particles.size(); i++) {
            Particle p = particles.get(i);
            p.radius -= 1;
            p.posY -= 2;
            if (p.radius < 3) {
                particles.remove(p);
                i--;
            }
        }

        while (particles.size() < 16) {
            Random random = new Random();
            Particle p = new Particle();
            p.posX = (float) random.nextInt(canvas.getWidth());
            p.posY = (float) random.nextInt(canvas.getHeight());
            // A circle born with radius 0 to 3 is shown for one tick and removed on the next.
            p.radius = (float) random.nextInt(16);
            p.color = randomColor();
            particles.add(p);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        for (int i = 0; i < particles.size(); i++) {
            Particle p = particles.get(i);
            paint.setColor(p.color);
            canvas.drawCircle(p.posX,p.posY,p.radius,paint);
        }
        return true;
    }

    private boolean drawCrossLines(Canvas canvas, long delta) {
        int lastProgress = (int) progress;
        progress += delta / 100f;
        if ((int) progress == lastProgress) {
            return false;
        }
        //进入 初始化
        if (lastProgress == 0) {
            // This runs when the previous tick was 0, which is the first tick and again after each
            // wrap at 64, so every 6.4 s the lines restart at a random place and direction.
            Random random = new Random();
            lineX = random.nextInt(canvas.getWidth());      //初始位置
            lineY = random.nextInt(canvas.getHeight());     //初始位置
            lineDirX = Math.random() > 0.5 ? +1 : -1;
            lineDirY = Math.random() > 0.5 ? +1 : -1;
            paint.setColor(randomColor());
        }
        else {
            // Each line moves one pixel per tick and turns back at an edge, taking a new colour on
            // each bounce.
            if (lineDirX > 0) {
                lineX += 1;
                if (lineX >= canvas.getWidth()) {
                    paint.setColor(randomColor());
                    lineDirX = -1;
                }
            }
            else {
                lineX -= 1;
                if (lineX <= 0) {
                    paint.setColor(randomColor());
                    lineDirX = +1;
                }
            }
            if (lineDirY > 0) {
                lineY += 1;
                if (lineY >= canvas.getHeight()) {
                    paint.setColor(randomColor());
                    lineDirY = -1;
                }
            }
            else {
                lineY -= 1;
                if (lineY <= 0) {
                    paint.setColor(randomColor());
                    lineDirY = +1;
                }
            }
        }
        paint.setStyle(Paint.Style.FILL);   //填充
        paint.setStrokeWidth(1);            //画笔宽度

        canvas.drawLine(lineX, 0, lineX, canvas.getHeight(), paint);   //竖线
        canvas.drawLine(0, lineY, canvas.getWidth(), lineY, paint);    //横线

        // Wrapping to 0 here makes the next tick see lastProgress 0 and re-initialise.
        if (progress > 64) {
            progress = 0;
        }
        return true;
    }

    /**
     * Draws a star of lines through the middle of the bottom edge, clipped to the lower half of
     * the buffer. The spoke length grows by 10 each tick and restarts when it exceeds half the
     * width.
     */
    private boolean drawSpokes(Canvas canvas, long delta) {
        int lastProgress = (int) progress;
        progress += delta / 100f;
        if ((int) progress == lastProgress) {
            return false;
        }

        float maxR = canvas.getWidth() * 0.5f;
        if (spokeLength == 0 || spokeLength > maxR) {
            centerX = canvas.getWidth() / 2;
            centerY = canvas.getHeight();
            // Example with width 64: maxR 32 and a start length of 6.4, so successive ticks draw
            // 16.4, 26.4 and 36.4. The next tick sees 36.4 > 32, resets with a new colour and
            // draws 16.4 again.
            spokeLength = Math.min(maxR * 0.2f, 8);
            spokeColor = randomColor();
        }
        spokeLength += 10;

        paint.setColor(spokeColor);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        canvas.save();
        canvas.clipRect(0, canvas.getHeight() /2, canvas.getWidth(), canvas.getHeight());
        int angle = 0;
        // Sixty lines at 6° steps; each line runs through the centre in both directions, so the
        // angles from 180° onward retrace the first thirty.
        while (angle < 360) {
            float arc = (float) (angle / 180f * Math.PI);
            float dw = (float) Math.cos(arc) * spokeLength;
            float dh = (float) Math.sin(arc) * spokeLength;
            canvas.drawLine(centerX + dw, centerY + dh,centerX - dw, centerY - dh,paint);
            angle += 6;
        }
        canvas.restore();
        return true;
    }

    /**
     * Moves snowflakes of radius 6 down one pixel per tick and drops those whose top has passed
     * the bottom edge. Spawning is throttled so the top band stays sparse.
     */
    private boolean drawSnowfall(Canvas canvas, long delta) {
        int lastProgress = (int) progress;
        progress += delta / 100f;
        if ((int) progress == lastProgress) {
            return false;
        }

        int newBubbleCount = 0;
        for (int i = 0; i < particles.size(); i++) {
            Particle snow = particles.get(i);

            snow.posY += 1;
            // A flake still within twice its radius of the top counts as newly spawned; a new one
            // may appear, with a 50% chance per tick, only while fewer than two are there.
            if (snow.posY < snow.radius * 2){
                newBubbleCount++;
            }
            if (snow.posY - snow.radius > canvas.getHeight()){
                particles.remove(snow);
                i--;
            }
        }

        if (newBubbleCount < 2 && Math.random() > 0.5) {
            Particle snow = new Particle();
            snow.posX = (float) (Math.random() * canvas.getWidth());
            snow.posY = 0;
            snow.radius = 6;
            snow.color = randomColor();
            particles.add(snow);
        }

        for (int i = 0; i < particles.size(); i++) {
            Particle snow = particles.get(i);
            drawSnowflake(canvas,snow.posX,snow.posY,snow.radius,snow.color);
        }
        return true;
    }

    /**
     * Same fall, spawning and removal rules as drawSnowfall, with radius 12 and a
     * circle-and-square shape in place of the flake image.
     */
    private boolean drawShapeRain(Canvas canvas, long delta) {
        int lastProgress = (int) progress;
        progress += delta / 100f;
        if ((int) progress == lastProgress) {
            return false;
        }

        int newBubbleCount = 0;
        for (int i = 0; i < particles.size(); i++) {
            Particle sparkle = particles.get(i);

            sparkle.posY += 1;

            if (sparkle.posY < sparkle.radius * 2){
                newBubbleCount++;
            }

            if (sparkle.posY - sparkle.radius > canvas.getHeight()){
                particles.remove(sparkle);
                i--;
            }
        }

        if (newBubbleCount < 2 && Math.random() > 0.5) {
            Particle sparkle = new Particle();
            sparkle.posX = (float) (Math.random() * canvas.getWidth());
            sparkle.posY = 0;
            sparkle.radius = 12;
            sparkle.color = randomColor();
            particles.add(sparkle);
        }

        for (int i = 0; i < particles.size(); i++) {
            Particle sparkle = particles.get(i);
            drawRingSquare(canvas, sparkle.posX, sparkle.posY, sparkle.radius, sparkle.color);
        }
        return true;
    }

    /**
     * Pulses tall stroked rectangles in 16×24 cells. The height grows 2 pixels per tick up to 24,
     * and the width stays at two thirds of the height. At progress 6, for example, each rectangle
     * is 8 wide and 12 tall.
     */
    private boolean drawPulsingRects(Canvas canvas, long delta) {
        int lastProgress = (int) progress;
        progress += delta / 100f;
        if ((int) progress == lastProgress) {
            return false;
        }

        float a = 2 * progress;
        // Past 24 the size is clamped for this frame, the cycle restarts and a new colour is
        // requested.
        if (a > 24){
            a = 24;
            progress = 0;
            colorDirty = true;
        }
        float b = 2f / 3 * a;
        if (colorDirty) {
            colorDirty = false;
            paint.setColor(randomColor());
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);

        float s = 16;
        for (float x = 0; x < canvas.getWidth(); x+=s) {
            for (float y = 0; y < canvas.getHeight(); y+=s*1.5f) {
                // Centres each rectangle at (x+8, y+12), the middle of its 16×24 cell.
                final float left = x + s/2 - b/2;
                final float top = y + s*1.5f/2 - a/2;
                canvas.drawRect(left, top,left + b, top + a,paint);
            }
        }

        return true;
    }

    /**
     * Pulses square diamonds centred in 24-pixel cells. The size starts at 4, grows 2 per tick and
     * caps at 24, where the corners touch the cell edges before the cycle and colour restart.
     */
    private boolean drawPulsingDiamonds(Canvas canvas, long delta) {
        int lastProgress = (int) progress;
        progress += delta / 100f;
        if ((int) progress == lastProgress) {
            return false;
        }

        float a = 2 * progress + 4;
        if (a > 24){
            a = 24;
            progress = 0;
            colorDirty = true;
        }
        float b = a * 1;
        if (colorDirty) {
            colorDirty = false;
            paint.setColor(randomColor());
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);

        float s = 24;
        for (float x = 0; x < canvas.getWidth(); x+=s) {
            for (float y = 0; y < canvas.getHeight(); y+=s) {
                final float left = x + s/2 - b/2;
                final float top = y + s/2 - a/2;
                drawDiamond(canvas, left, top,left+b, top+a);
            }
        }
        return true;
    }

    /**
     * Pulses circles centred in 24-pixel cells. The radius equals progress and caps at 12, where
     * neighbouring circles touch, and then the cycle restarts with a new colour.
     */
    private boolean drawPulsingCircles(Canvas canvas, long delta) {
        int lastProgress = (int) progress;
        progress += delta / 100f;
        if ((int) progress == lastProgress) {
            return false;
        }

        float a = progress;
        if (a > 12){
            a = 12;
            progress = 0;
            colorDirty = true;
        }
        if (colorDirty) {
            colorDirty = false;
            paint.setColor(randomColor());
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);

        float s = 24;
        for (float x = 0; x < canvas.getWidth(); x+=s) {
            for (float y = 0; y < canvas.getHeight(); y+=s) {
                canvas.drawCircle(x + 12, y + 12,a,paint);
            }
        }
        return true;
    }

    /**
     * Scatters height/6 stroked circles of radius 6 each 200 ms tick, each in a random palette
     * colour; a 32-pixel-high buffer gets 5 of them.
     */
    private boolean drawRandomDots(Canvas canvas, long delta) {
        int lastProgress = (int) progress;
        progress += delta / 200f;
        if ((int) progress == lastProgress) {
            return false;
        }
        final int count = (int) (canvas.getHeight() / 6f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        for (int i = 0; i < count; i++) {
            double ran = Math.random();
            final float x, y;
            // About 5% land in the left third and 5% in the right third; the rest fall within 16
            // pixels of the horizontal centre.
            if (ran<0.05){
                x = (float) (Math.random() * canvas.getWidth() / 3f);
                y = (float) (Math.random() * canvas.getHeight());
            } else if (ran > 0.95){
                x = (float) (canvas.getWidth() - Math.random() * canvas.getWidth() / 3f);
                y = (float) (Math.random() * canvas.getHeight());
            } else {
                x = (float) (canvas.getWidth() / 2 - 16 + Math.random() * 32);
                y = (float) (Math.random() * canvas.getHeight());
            }
            final int color = randomColor();
            paint.setColor(color);
            canvas.drawCircle(x,y,6,paint);
        }
        return true;
    }

    /**
     * Each 200 ms tick draws one new random polyline across the full width in a random colour.
     */
    private boolean drawZigzagLine(Canvas canvas, long delta) {
        int lastProgress = (int) progress;
        progress += delta / 200f;
        if ((int) progress == lastProgress) {
            return false;
        }

        path.reset();
        int y = (int) (Math.random() * canvas.getHeight());
        path.moveTo(0, y);
        int x = 0;
        while (x < canvas.getWidth()){
            // Steps of 4 to 11 pixels to the right, each to a random height, until x reaches or
            // passes the width.
            int dx = (int) (Math.random() * 8 + 4);
            y = (int) (Math.random() * canvas.getHeight());
            x += dx;
            path.lineTo(x, y);
        }
        paint.setColor(randomColor());
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        bufferCanvas.drawPath(path, paint);
        if (progress > 64){
            progress = 0;
        }
        return true;
    }

    /**
     * Each 200 ms tick fills the width with 12-pixel-wide stroked bars rising from below the
     * bottom edge to a random height, each in its own random colour.
     */
    private boolean drawRandomBars(Canvas canvas, long delta) {
        int lastProgress = (int) progress;
        progress += delta / 200f;
        if ((int) progress == lastProgress) {
            return false;
        }
        int x = 0;
        while (x < canvas.getWidth()){
            float top = (float) (Math.random() * canvas.getHeight());
            final int color = randomColor();
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            canvas.drawRect(x,canvas.getHeight() - top,x+12,canvas.getHeight()+1,paint);
            x+=12;
        }
        return true;
    }

    /**
     * Draws a vertical 2-pixel line at every cellSize step whose column index falls in [start,
     * end). A value of −1 for start or end removes that bound.
     */
    private void drawColumnsInRange(Canvas canvas, int start, int end, int color) {
        this.paint.setColor(color);
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setStrokeWidth(2);
        int x = 0;
        int index = 0;
        while (x < canvas.getWidth()){
            if ((index>=start || start==-1) && (index<end || end==-1)){
                canvas.drawLine(x,0,x,canvas.getHeight(),paint);
            }
            x+= cellSize;
            index++;
        }
    }

    /**
     * Builds the diamond in the shared path from the midpoints of the bounding box's sides and
     * draws it with the current paint settings.
     */
    private void drawDiamond(Canvas c, float left, float top, float right, float bottom) {
        path.reset();
        path.moveTo((left + right) / 2, top);
        path.lineTo(right, (top + bottom) / 2);
        path.lineTo((left + right) / 2, bottom);
        path.lineTo(left, (top + bottom) / 2);
        path.close();
        c.drawPath(path, paint);
    }

    /**
     * Draws the flake image tinted with the given colour into a 2·radius square. The image is
     * loaded once; if it cannot be opened, nothing is drawn and the next call tries again.
     */
    private void drawSnowflake(Canvas canvas,float cx,float cy,float radius,int color) {

        try {
            if (snowBitmap == null){
                InputStream in = getContext().getAssets().open("neonbg/base_snow_shape.png");
                try {
                    snowBitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
        } catch (IOException e){
            e.printStackTrace();
            return;
        }

        // MULTIPLY keeps the image's shading and takes on the colour; the filter is cleared
        // afterwards because paint is shared with every other effect.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        dstRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawBitmap(snowBitmap, null, dstRect, paint);
        paint.setColorFilter(null);
    }

    /**
     * Stroked circle of the given radius with a square of side equal to the radius at its centre;
     * radius 12 gives a 12×12 square from cx−6 to cx+6.
     */
    private void drawRingSquare(Canvas canvas, float cx,float cy,float radius,int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        canvas.drawCircle(cx,cy,radius,paint);
        radius *= 0.5f;
        canvas.drawRect(cx - radius, cy - radius, cx + radius, cy + radius, paint);
    }

    /**
     * Draws four lines through the centre at 45° steps, giving eight arms of length radius. Above
     * radius 3, a clip removes a disc of radius−3, so only the outer 3 pixels of each arm show.
     */
    private void drawStar(Canvas canvas, float cx, float cy, float radius, int color) {
        canvas.save();
        if (radius > 3){
            path.reset();
            path.addCircle(cx,cy,radius - 3,Path.Direction.CCW);
            canvas.clipPath(path, Region.Op.DIFFERENCE);
        }

        // Half the extent of a 45° arm on each axis, so diagonal arms are as long as the straight
        // ones; radius 8 gives about 5.66.
        final float a = (float) (radius * Math.sin(Math.PI / 4));
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(1);
        canvas.drawLine(cx - radius, cy,cx + radius,cy,paint);
        canvas.drawLine(cx,cy- radius,cx,cy+radius,paint);
        canvas.drawLine(cx - a, cy - a,cx + a,cy + a,paint);
        canvas.drawLine(cx - a, cy + a,cx + a,cy - a,paint);
        canvas.restore();
    }

    private float hypot(float a ,float b) {
        return (float) Math.sqrt(a*a +b*b);
    }

    /**
     * Uniform pick from PALETTE; each call is independent, so repeats are likely.
     */
    private int randomColor() {
        final Random random = new Random();
        final int index = random.nextInt(PALETTE.length);
        return PALETTE[index];
    }

    /**
     * Tries up to ten draws for a colour other than the given one. If all ten match, the last
     * draw, which equals the input, is returned.
     */
    private int pickDifferentColor(int color) {
        int targetColor = 0;
        for (int i =0;i < 10;i++) {
            targetColor = randomColor();
            if (targetColor != color){
                break;
            }
        }
        return targetColor;
    }

    /**
     * Plain mutable holder of position, radius and ARGB colour, shared by the sparkle, circle,
     * snow and shape-rain effects.
     */
    private static class Particle {
        public float posX;
        public float posY;
        public float radius;
        public int color;
    }
}
