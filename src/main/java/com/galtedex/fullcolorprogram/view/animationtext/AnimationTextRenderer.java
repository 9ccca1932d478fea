/*
 * Animates text as a custom View, drawing bitmaps that TextFrameRenderer renders for each frame
 * index. refresh configures the generator, resets all animation state and clears the cache; onDraw
 * measures the time since the last draw, calls drawFrame, optionally multiplies a moving hue
 * gradient over the result, then invalidates so drawing repeats continuously. Effect types 0 to 3
 * scroll an endless strip of frame bitmaps fetched through getFrameBitmap and bitmapCache. Types 4
 * to 33 animate the block bitmaps of the current frame through a per-effect method, which returns
 * false when finished. A hold phase then shows the frame still for holdTimeMs before moving to the
 * next frame index. scrollOffset and stepIndex are shared progress counters that every effect
 * resets to zero when it finishes a phase or a frame.
 */
package com.galtedex.fullcolorprogram.view.animationtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.galtedex.fullcolorprogram.model.AnimationText;
import com.fenvinor.applibs.common.util.TypefaceManager;
import com.galtedex.fullcolorprogram.text.TextFrameRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Animates an AnimationText. Each frame index is rendered by TextFrameRenderer into bitmaps, and
 * the selected effect lays them out side by side as blocks separated by letterSpacingPx and moves
 * them. The view invalidates itself on every draw.
 */
public class AnimationTextRenderer extends View {

    /**
     * Monitor held by setCurrentFrame and getFrameBitmap, so the cache eviction and the cache fill
     * never interleave on currentFrame and bitmapCache.
     */
    private final Object lock = new Object();
    private final Paint paint = new Paint();
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();
    /**
     * Source of frame bitmaps: getFrame(index) returns the bitmap array for a frame index, or null
     * when none is ready, and requestFrame is called ahead for the index needed next.
     */
    private TextFrameRenderer frameGenerator;
    /**
     * Thirty fully bright hues 12 degrees apart, built once in initializeColors and rotated into
     * gradientColors for the colorful overlay.
     */
    private int[] hueColors;
    /**
     * Reused buffer of the same length as hueColors, rewritten on every overlay draw with the hues
     * shifted by the current phase.
     */
    private int[] gradientColors;
    /**
     * Multiply blend for the overlay: white text pixels take the gradient color, and the
     * destination alpha is multiplied, so transparent areas stay transparent.
     */
    private PorterDuffXfermode multiplyMode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
    private boolean colorfulStyle;
    /**
     * Selects the overlay shader in drawGradientOverlay: 0 linear, 1 radial, 2 sweep.
     */
    private int colorfulType;
    /**
     * Chooses the animation: values below 4 go to drawScroll, values 4 to 33 go to the switch in
     * drawFrame.
     */
    private int effectType;
    /**
     * Speed level starting at 1, turned into a per-millisecond rate by computeSpeedFactor.
     */
    private int effectSpeed;
    /**
     * Gap in pixels placed after each block bitmap when effects lay blocks out in a row; already
     * multiplied by scale.
     */
    private int letterSpacingPx;
    private int holdTimeMs;
    private int frameCount;
    /**
     * Index of the frame shown first; scrolling advances it as frames leave the screen, and other
     * effects advance it after each hold.
     */
    private int currentFrame;
    /**
     * Progress accumulator shared by all effects; each effect adds its speed-scaled delta per draw
     * and resets it to 0 when a phase ends, or scroll code subtracts the width of a frame that has
     * left.
     */
    private float scrollOffset;
    /**
     * 0 while an effect animates, 1 while drawHold shows the finished frame still.
     */
    private int holdState;
    private int holdElapsed;
    /**
     * Phase counter or index of the block being animated, depending on the effect; reset to 0 for
     * every new frame.
     */
    private int stepIndex;
    /**
     * Clock reading from the previous onDraw; starts at 0, so the first elapsed value is clamped
     * away.
     */
    private long lastFrameTime;
    /**
     * Block bitmaps of the current frame used by effects 4 to 33; null forces drawFrame to reload
     * them.
     */
    private Bitmap[] frames;
    /**
     * Bitmaps keyed by frame index for the scrolling effects; holds the first bitmap of each frame
     * array.
     */
    private SparseArray<Bitmap> bitmapCache;
    /**
     * Mean block height of the loaded frame, used by waveBounce and rotateFold for distances that
     * do not depend on a single block.
     */
    private float averageHeight;
    /**
     * Display scale passed to refresh; several effects multiply their per-draw speed by it so
     * motion keeps pace with the scaled bitmaps.
     */
    private float scale = 1f;
    /**
     * Random per-block offsets for scatterJitter, one Point per block, with the list index
     * matching the frames index.
     */
    private List<Point> jitterPoints;
    /**
     * Position of the overlay gradient cycle in [0, 1), advanced with elapsed time.
     */
    private float gradientPhase;

    public AnimationTextRenderer(Context context) {
        super(context);
        init();
    }

    private void init() {
        frameGenerator = new TextFrameRenderer();
        initCaches();
        initializeColors();
    }

    private void initCaches() {
        bitmapCache = new SparseArray<>();
    }

    /**
     * Fills hueColors with hues 0, 12, …, 348 degrees at saturation 0.8 and full value, so the
     * gradient wraps smoothly from the last entry back to the first.
     */
    private void initializeColors() {
        float[] hsv = new float[3];
        hueColors = new int[30];
        for (int i = 0; i < hueColors.length; i++) {
            hsv[0] = i * 12;
            hsv[1] = 0.8f;
            hsv[2] = 1.0f;
            hueColors[i] = Color.HSVToColor(hsv);
        }
        gradientColors = new int[30];
        jitterPoints = new ArrayList<>();
    }

    /**
     * @param animationText 动画文本对象
     * @param width         宽
     * @param height        高
     * @param scale         缩放比例
     */
    public void refresh(AnimationText animationText, int width, int height, float scale) {

        Log.d("AnimationTextRenderer", "refresh: width: " + width + ", height: " + height + ", scale: " + scale);
        // Stored before any frame rendering because the speed of several effects depends on it.
        this.scale = scale;

        effectType = animationText.getEffectType();
        // ordinal + 1 maps the first enum constant to 1, which is the lowest level
        // computeSpeedFactor expects.
        effectSpeed = animationText.getEffectSpeed().ordinal() + 1;
        colorfulStyle = animationText.isColorfulStyle();
        colorfulType = animationText.getColorfulType();

        // The field holds the scaled gap for layout, while the generator below receives the
        // unscaled value together with setScale.
        letterSpacingPx = (int) (animationText.getLetterSpacing() * scale);
        // Hold time is multiplied by 1000 and compared against accumulated milliseconds in
        // drawHold; 0 makes the hold last a single draw.
        holdTimeMs = animationText.getHoldTime() * 1000;

        final Typeface typeface = TypefaceManager.getInstance(getContext()).getTypeface(animationText.getFontName());

        // Falls back to the default typeface when the manager has none for the font name, so the
        // generator always receives a non-null typeface.
        final Typeface finalTypeface = (typeface != null) ? typeface : Typeface.DEFAULT;

        // Maps effect types to the generator's layout mode: 0 and 1 give 0, 2 and 3 give 1, 5
        // gives 3, and every other effect gives 2.
        int scrollType;
        switch (effectType) {
            case 0://向左滚动
            case 1://向右滚动
                scrollType = 0;
                break;
            case 2://向上滚动
            case 3://向下滚动
                scrollType = 1;
                break;
            case 5:
                scrollType = 3;
                break;
            default:
                scrollType = 2;
                break;
        }

        // Rebuilds the generator and takes the number of frame indexes from refresh(). Colorful
        // text is rendered white so the multiply overlay reproduces the gradient colors unchanged.
        frameCount = frameGenerator.setType(scrollType)
                .setText(animationText.getContent())
                .setTypeface(finalTypeface)
                .setTextSize(animationText.getFontSize())
                .setColor(animationText.isColorfulStyle() ? Color.WHITE : animationText.getTextColor())
                .setBold(animationText.isBold())
                .setItalic(animationText.isItalic())
                .setUnderline(animationText.isUnderline())
                .setSpacing(animationText.getLetterSpacing())
                .setStroke(animationText.isHollow())
                .setFrameSize(width, height)
                .setScale(scale)
                .refresh();
        // Asks for frame 0 ahead of time, because the first draw starts from currentFrame 0.
        frameGenerator.requestFrame(0);
        // Resets every progress counter so the new text starts its effect from the beginning on
        // frame 0.
        currentFrame = 0;
        holdState = 0;
        stepIndex = 0;
        scrollOffset = 0;
        holdElapsed = 0;
        gradientPhase = 0;

        // Cached bitmaps belong to the previous text; clearing the cache and nulling frames forces
        // both draw paths to fetch fresh bitmaps.
        bitmapCache.clear();
        frames = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Elapsed time drives all motion, so each effect advances by real time rather than by draw
        // count.
        final long now = SystemClock.elapsedRealtime();
        long elapsed = now - lastFrameTime;
        // Gaps longer than 3 s, such as the first draw after lastFrameTime 0, and negative values
        // count as 0 so the animation never jumps.
        if (elapsed > 3000 || elapsed < 0) {
            elapsed = 0;
        }
        lastFrameTime = now;
        // The colorful path draws into an offscreen layer so the multiply overlay mixes only with
        // this view's text pixels, not with what lies beneath the view.
        if (colorfulStyle) {
            final int save = canvas.saveLayer(0f, 0f, canvas.getWidth(), canvas.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
            drawFrame(canvas, elapsed);
            drawGradientOverlay(canvas, elapsed);
            canvas.restoreToCount(save);
        } else {
            drawFrame(canvas, elapsed);
        }
        // Requests the next draw at once, which keeps the animation running as long as the view is
        // drawn.
        invalidate();
    }

    /**
     * Loads the block bitmaps of one frame index and computes their mean height; a null result
     * leaves frames null, so drawFrame tries again on the next draw.
     */
    private void loadFrames(int number) {
        frames = frameGenerator.getFrame(number);
        if (frames != null) {
            float totalHeight = 0f;
            for (Bitmap bitmap : frames) {
                totalHeight += bitmap.getHeight();
            }
            averageHeight = totalHeight / frames.length;
        }
    }

    /**
     * Runs one tick of the frame state machine. Scroll effects bypass it; for the rest, a finished
     * hold advances to the next frame index, and a finished effect starts the hold.
     */
    private void drawFrame(Canvas canvas, long deltaMs) {
        if (effectType < 4) {
            drawScroll(canvas, deltaMs);
            return;
        }
        // While holding, the effect method is not called; when the hold ends, counters are reset
        // and the next frame's bitmaps are loaded for the next draw.
        if (holdState == 1) {
            boolean keep = drawHold(canvas, deltaMs);
            if (!keep) {
                holdState = 0;
                currentFrame = wrapIndex(currentFrame + 1);
                scrollOffset = 0f;
                stepIndex = 0;
                loadFrames(currentFrame);
            }
            return;
        }

        // Frames can still be missing after loading if the generator has not produced them yet;
        // that draw then shows nothing and the load is retried.
        if (frames == null) {
            loadFrames(currentFrame);
            if (frames == null) {
                return;
            }
        }
        boolean keep = true;

        switch (effectType) {
            case 4:
                keep = revealLeft(canvas, deltaMs);
                break;
            case 5:
                keep = revealRight(canvas, deltaMs);
                break;
            case 6:
                keep = revealTop(canvas, deltaMs);
                break;
            case 7:
                keep = revealBottom(canvas, deltaMs);
                break;
            case 8:
                keep = slideInBlocks(canvas, deltaMs);
                break;
            case 9:
                keep = cascadeVertical(canvas, deltaMs);
                break;
            case 10:
                keep = swingTilt(canvas, deltaMs);
                break;
            case 11:
                keep = zoomPulse(canvas, deltaMs);
                break;
            case 12:
                keep = scatterJitter(canvas, deltaMs);
                break;
            case 13:
                keep = flipReveal(canvas, deltaMs);
                break;
            case 14:
                keep = flipRevealReverse(canvas, deltaMs);
                break;
            case 15:
                keep = spinInPlace(canvas, deltaMs);
                break;
            case 16:
                keep = spiralIn(canvas, deltaMs);
                break;
            case 17:
                keep = spinDown(canvas, deltaMs);
                break;
            case 18:
                keep = flipVertical(canvas, deltaMs);
                break;
            case 19:
                keep = waveBounce(canvas, deltaMs);
                break;
            case 20:
                keep = sweepDown(canvas, deltaMs);
                break;
            case 21:
                keep = rotateFold(canvas, deltaMs);
                break;
            case 22:
                keep = perspectiveZoom(canvas, deltaMs);
                break;
            case 23:
                keep = drawFadeStatic(canvas, deltaMs);
                break;
            case 24:
                keep = drawStaticDelayed(canvas, deltaMs);
                break;
            case 25:
                keep = growCenter(canvas, deltaMs);
                break;
            case 26:
                keep = slideRightTilt(canvas, deltaMs);
                break;
            case 27:
                keep = rainDrop(canvas, deltaMs);
                break;
            case 28:
                keep = shrinkPulse(canvas, deltaMs);
                break;
            case 29:
                keep = bounceExpand(canvas, deltaMs);
                break;
            case 30:
                keep = drawStaticPulse(canvas, deltaMs);
                break;
            case 31:
                keep = spinRing(canvas, deltaMs);
                break;
            case 32:
                keep = zoomInOut(canvas, deltaMs);
                break;
            case 33:
                keep = tiltRotate(canvas, deltaMs);
                break;
        }

        // The effect is done: switch to the hold and ask the generator early for the frame that
        // will follow it.
        if (!keep) {
            holdState = 1;
            holdElapsed = 0;
            frameGenerator.requestFrame(wrapIndex(currentFrame + 1));
        }
    }

    /**
     * Paints a moving hue gradient over the layer with multiply blending. gradientPhase rises by
     * deltaMs/1600, so one full color cycle lasts 1.6 s.
     */
    private void drawGradientOverlay(Canvas canvas, long deltaMs) {
        final int width = canvas.getWidth();
        final int height = canvas.getHeight();
        gradientPhase += deltaMs / 1600f;
        if (gradientPhase >= 1.0f) gradientPhase = 0;
        // Turns the phase into a rotation of the hue table; for example phase 0.5 gives 15, so
        // gradientColors starts at hueColors[15].
        final int phase = (int) (gradientColors.length * gradientPhase);
        for (int i = 0; i < gradientColors.length; i++) {
            gradientColors[i] = hueColors[(phase + i) % hueColors.length];
        }
        // Type 0 repeats a horizontal gradient every 360 px, type 1 repeats rings of radius 360
        // around the center, and type 2 sweeps around the bottom center. Any other value leaves
        // the paint's shader as it was.
        if (colorfulType == 0) {
            LinearGradient shader = new LinearGradient(0, 0, 360, 0,
                    gradientColors, null, Shader.TileMode.REPEAT);
            paint.setShader(shader);
        } else if (colorfulType == 1) {
            RadialGradient shader = new RadialGradient(width / 2,
                    height / 2, 360, gradientColors, null,
                    Shader.TileMode.REPEAT);
            paint.setShader(shader);
        } else if (colorfulType == 2) {
            SweepGradient shader = new SweepGradient(width / 2,
                    height, gradientColors, null);
            paint.setShader(shader);
        }
        // The xfermode is cleared right after the rectangle, because the same paint is also passed
        // to saveLayer in onDraw.
        paint.setXfermode(multiplyMode);
        canvas.drawRect(new Rect(0, 0, width, height), paint);
        paint.setXfermode(null);
    }

    private void drawScroll(Canvas canvas, long deltaMs) {
        switch (effectType) {
            case 0:
                scrollLeft(canvas, deltaMs);
                break;
            case 1:
                scrollRight(canvas, deltaMs);
                break;
            case 2:
                scrollUp(canvas, deltaMs);
                break;
            case 3:
                scrollDown(canvas, deltaMs);
                break;
        }
    }

    /**
     * 更新当前帧位置（线程安全）
     *
     * @param current 当前帧索引
     * @param next    下一帧索引
     */
    private void setCurrentFrame(int current, int next) {
        synchronized (lock) {
            currentFrame = next;
            // 清除旧位图
            if (frameCount > 3) {
                // Evicts the frame that just scrolled off. With three frames or fewer nothing is
                // evicted, since the same bitmaps come round again almost at once.
                bitmapCache.put(current, null);
            }
        }
    }

    /**
     * Returns the cached bitmap for a frame index, or asks the generator for it on a miss. Only
     * the first bitmap of the generated array is used and cached. Out-of-range indexes and frames
     * not produced yet return null, which makes the scroll loops stop for that draw.
     */
    private Bitmap getFrameBitmap(int index, int preloadIndex) {
        synchronized (lock) {
            if (index >= frameCount || index < 0) {
                return null;
            }
            Bitmap cached = bitmapCache.get(index);
            if (cached == null) {
                Bitmap[] generatedFrames = frameGenerator.getFrame(index);
                // A miss also requests preloadIndex, the frame that will be drawn after this one,
                // so it is ready before it scrolls in.
                frameGenerator.requestFrame(preloadIndex);
                if (generatedFrames == null || generatedFrames.length <= 0) {
                    return null;
                }
                cached = generatedFrames[0];
                bitmapCache.put(index, cached);
                return cached;
            }

            return cached;
        }
    }

    /**
     * Scrolls frames leftwards as one strip. Frames are scaled to the canvas height and drawn side
     * by side from x = -scrollOffset until the canvas width is covered, so the strip moves left as
     * scrollOffset grows.
     */
    private void scrollLeft(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs) * scale;
        final int count = frameCount;
        final int width = canvas.getWidth();
        int index = currentFrame;
        // Example: width 100, each frame 80 px wide, scrollOffset 85. The first frame spans -85 to
        // -5; it is fully off screen, so scrollOffset becomes 5 and currentFrame advances.
        float x = -scrollOffset;
        while (x < width) {
            int next = index + 1;
            if (next >= count) {
                next = 0;
            }
            // Starts at the canvas width, so an out-of-range index skips a whole screen and the
            // loop ends rather than spinning.
            float drawn = width;
            if (index >= 0 && index < count) {
                Bitmap bitmap = getFrameBitmap(index, next);
                drawn = drawBitmapScaledHeight(canvas, bitmap, x, true);
            }
            // A missing bitmap yields 0, which stops the loop; frames to its right are not drawn
            // until it arrives.
            if (drawn <= 0f) {
                break;
            }
            x += drawn;
            // The frame's right edge has passed the left border, so its width is taken out of
            // scrollOffset and the start of the strip moves to the next frame.
            if (x < 0f) {
                scrollOffset -= drawn;
                setCurrentFrame(index, next);
            }
            index = next;
        }
    }

    /**
     * Mirror of scrollLeft: frames are right-aligned starting at width + scrollOffset and laid out
     * leftwards with descending indexes, wrapping from 0 to frameCount - 1.
     */
    private void scrollRight(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs) * scale;
        final int count = frameCount;
        final int width = canvas.getWidth();
        int index = currentFrame;
        // The strip starts scrollOffset past the right edge and moves right as scrollOffset grows.
        float x = width + scrollOffset;
        while (x > 0f) {
            int next = index - 1;
            if (next < 0) {
                next = count - 1;
            }
            float drawn = width;
            if (index >= 0 && index < count) {
                Bitmap bitmap = getFrameBitmap(index, next);
                drawn = drawBitmapScaledHeight(canvas, bitmap, x, false);
            }
            if (drawn <= 0f) {
                break;
            }
            x -= drawn;
            // After the subtraction, x is this frame's left edge; above the width means the frame
            // has left on the right.
            if (x > width) {
                scrollOffset -= drawn;
                setCurrentFrame(index, next);
            }
            index = next;
        }
    }

    /**
     * Vertical counterpart of scrollLeft: frames are scaled to the canvas width and stacked
     * downwards from y = -scrollOffset, with a frame retired once its bottom edge passes the top.
     */
    private void scrollUp(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs) * scale;
        final int count = frameCount;
        final int height = canvas.getHeight();
        int index = currentFrame;
        float y = -scrollOffset;
        while (y < height) {
            int next = index + 1;
            if (next >= count) {
                next = 0;
            }
            float drawn = height;
            if (index >= 0 && index < count) {
                Bitmap bitmap = getFrameBitmap(index, next);
                drawn = drawBitmapScaledWidth(canvas, bitmap, y, true);
            }
            if (drawn <= 0f) {
                break;
            }
            y += drawn;
            if (y < 0f) {
                scrollOffset -= drawn;
                setCurrentFrame(index, next);
            }
            index = next;
        }
    }

    /**
     * Vertical counterpart of scrollRight: frames are stacked upwards from height + scrollOffset
     * with descending indexes, and a frame is retired once its top edge passes the bottom.
     */
    private void scrollDown(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs) * scale;
        final int count = frameCount;
        final int height = canvas.getHeight();
        int index = currentFrame;
        float y = height + scrollOffset;
        while (y > 0f) {
            int next = index - 1;
            if (next < 0) {
                next = count - 1;
            }

            float drawn = height;
            if (index >= 0 && index < count) {
                Bitmap bitmap = getFrameBitmap(index, next);
                drawn = drawBitmapScaledWidth(canvas, bitmap, y, false);
            }
            if (drawn <= 0f) {
                break;
            }
            y -= drawn;
            if (y > height) {
                scrollOffset -= drawn;
                setCurrentFrame(index, next);
            }
            index = next;
        }
    }

    /**
     * Draws the finished frame still, with every block vertically centered, and returns true until
     * holdTimeMs of elapsed time has accumulated.
     */
    private boolean drawHold(Canvas canvas, long deltaMs) {
        if (frames != null) {
            // Effect 5 builds its row from the right edge, so its hold is right-aligned to match
            // the final layout of revealRight; all other effects hold a left-aligned row.
            if (effectType == 5) {
                float x = canvas.getWidth();
                for (int i = frames.length - 1; i >= 0; i--) {
                    Bitmap bitmap = frames[i];
                    float y = (canvas.getHeight() - bitmap.getHeight()) / 2;
                    drawBitmapAt(canvas, bitmap, x - bitmap.getWidth(), y);
                    x -= bitmap.getWidth() + letterSpacingPx;
                }
            } else {
                float x = 0f;
                for (Bitmap bitmap : frames) {
                    float y = (canvas.getHeight() - bitmap.getHeight()) / 2;
                    drawBitmapAt(canvas, bitmap, x, y);
                    x += bitmap.getWidth() + letterSpacingPx;
                }
            }

        }
        // Time is added after drawing, so even a zero hold time shows the frame for one draw.
        holdElapsed += deltaMs;
        return holdElapsed < holdTimeMs;
    }

    /**
     * Places blocks one by one from the left: blocks already placed are drawn in a row, and block
     * stepIndex slides in from the right edge. Relies on stepIndex being below frames.length,
     * which holds because the call that reaches the end returns false.
     */
    private boolean revealLeft(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs) * scale;
        float left = 0f;
        for (int i = 0; i < stepIndex; i++) {
            Bitmap bitmap = frames[i];
            drawBitmapAt(canvas, bitmap, left, Float.MAX_VALUE);
            left += bitmap.getWidth() + letterSpacingPx;
        }
        Bitmap bitmap = frames[stepIndex];
        // The incoming block starts at the right edge and moves left as scrollOffset grows,
        // clamped at the first free slot.
        float targetX = canvas.getWidth() - scrollOffset;
        if (targetX < left) {
            targetX = left;
        }
        drawBitmapAt(canvas, bitmap, targetX, Float.MAX_VALUE);
        // Clamping makes targetX equal left exactly, so this exact comparison detects arrival; the
        // next block then starts from the edge again.
        if (targetX == left) {
            stepIndex++;
            scrollOffset = 0f;
            return stepIndex < frames.length;
        }
        return true;
    }

    /**
     * Mirror of revealLeft: blocks are placed from the right edge, last block first, and each one
     * enters from the left.
     */
    private boolean revealRight(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs) * scale;
        float left = canvas.getWidth();
        for (int i = 0; i < stepIndex; i++) {
            Bitmap bitmap = frames[frames.length - 1 - i];
            drawBitmapAt(canvas, bitmap, left - bitmap.getWidth(), Float.MAX_VALUE);
            left -= bitmap.getWidth() + letterSpacingPx;
        }
        Bitmap bitmap = frames[frames.length - 1 - stepIndex];
        // targetX is the incoming block's right edge; it moves right with scrollOffset until it
        // meets the left edge of the placed row.
        float targetX = scrollOffset;
        if (targetX > left) {
            targetX = left;
        }
        drawBitmapAt(canvas, bitmap, targetX - bitmap.getWidth(), Float.MAX_VALUE);
        if (targetX == left) {
            stepIndex++;
            scrollOffset = 0f;
            return stepIndex < frames.length;
        }
        return true;
    }

    /**
     * Places blocks left to right, each rising from the bottom edge until it is vertically
     * centered in its slot.
     */
    private boolean revealTop(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs) * scale;
        float left = 0f;
        for (int i = 0; i < stepIndex; i++) {
            Bitmap bitmap = frames[i];
            drawBitmapAt(canvas, bitmap, left, Float.MAX_VALUE);
            left += bitmap.getWidth() + letterSpacingPx;
        }
        Bitmap bitmap = frames[stepIndex];
        // Example: canvas 100 high, block 40 high, so baseY is 30; the block lands once
        // scrollOffset reaches 70.
        float targetY = canvas.getHeight() - scrollOffset;
        float baseY = (canvas.getHeight() - bitmap.getHeight()) / 2;
        if (targetY < baseY) {
            targetY = baseY;
        }
        drawBitmapAt(canvas, bitmap, left, targetY);
        if (targetY == baseY) {
            stepIndex++;
            scrollOffset = 0f;
            return stepIndex < frames.length;
        }
        return true;
    }

    /**
     * Places blocks left to right, each dropping from just above the top edge until it is
     * vertically centered in its slot.
     */
    private boolean revealBottom(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs) * scale;
        float left = 0f;
        for (int i = 0; i < stepIndex; i++) {
            Bitmap bitmap = frames[i];
            drawBitmapAt(canvas, bitmap, left, Float.MAX_VALUE);
            left += bitmap.getWidth() + letterSpacingPx;
        }
        Bitmap bitmap = frames[stepIndex];
        // The block's top starts at -height, fully hidden above the canvas, and moves down by
        // scrollOffset.
        float targetY = scrollOffset - bitmap.getHeight();
        float baseY = (canvas.getHeight() - bitmap.getHeight()) / 2;
        if (targetY > baseY) {
            targetY = baseY;
        }
        drawBitmapAt(canvas, bitmap, left, targetY);
        if (targetY == baseY) {
            stepIndex++;
            scrollOffset = 0f;
            return stepIndex < frames.length;
        }
        return true;
    }

    /**
     * Uncovers blocks left to right at double speed: a block appears once its right edge lies
     * below scrollOffset. Ends when scrollOffset reaches the canvas width.
     */
    private boolean slideInBlocks(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs) * scale * 2f;
        float offset = 0f;
        for (Bitmap bitmap : frames) {
            // Blocks are drawn in order, so the first block not yet uncovered also hides every
            // block after it.
            if (offset + bitmap.getWidth() >= scrollOffset) {
                break;
            }
            drawBitmapAt(canvas, bitmap, offset, Float.MAX_VALUE);
            offset += bitmap.getWidth() + letterSpacingPx;
        }
        return scrollOffset < canvas.getWidth();
    }

    /**
     * Moves the row up and down in five phases, each block lagging the previous one by a quarter
     * of a block height. Phase 0 drops from center to bottom, phases 1 and 3 rise to the top,
     * phase 2 falls to the bottom, and phase 4 settles at the center. A phase ends when the last
     * block reaches its limit.
     */
    private boolean cascadeVertical(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs) * scale * 2f;
        final float shift = canvas.getHeight() / 10;
        float quarter = shift;
        for (Bitmap bitmap : frames) {
            if (bitmap != null) {
                // Integer division of the first non-null block height sets the lag; a tenth of the
                // canvas height is used only when every block is null.
                quarter = bitmap.getHeight() / 4;
                break;
            }
        }
        float startX = 0f;
        boolean reached = false;
        for (int i = 0; i < frames.length; i++) {
            Bitmap bitmap = frames[i];
            if (bitmap != null) {
                float began = 0f;
                // In phase 0 each block starts centered and waits i * quarter of progress before
                // moving down.
                if (stepIndex == 0) {
                    began = (canvas.getHeight() - bitmap.getHeight()) / 2;
                    float target = scrollOffset + began - i * quarter;
                    if (target < began) {
                        target = began;
                    }
                    if (target + bitmap.getHeight() > canvas.getHeight()) {
                        target = canvas.getHeight() - bitmap.getHeight();
                        if (i == frames.length - 1) {
                            reached = true;
                        }
                    }
                    began = target;
                } else if (stepIndex == 1 || stepIndex == 3) {
                    float target = canvas.getHeight() - scrollOffset - bitmap.getHeight() + i * quarter;
                    if (target < 0f) {
                        target = 0f;
                        if (i == frames.length - 1) {
                            reached = true;
                        }
                    }
                    if (target + bitmap.getHeight() > canvas.getHeight()) {
                        target = canvas.getHeight() - bitmap.getHeight();
                    }
                    began = target;
                } else if (stepIndex == 2) {
                    float target = scrollOffset - i * quarter;
                    if (target < 0f) {
                        target = 0f;
                    }
                    if (target + bitmap.getHeight() > canvas.getHeight()) {
                        target = canvas.getHeight() - bitmap.getHeight();
                        if (i == frames.length - 1) {
                            reached = true;
                        }
                    }
                    began = target;
                } else if (stepIndex == 4) {
                    float target = scrollOffset - i * quarter;
                    if (target < 0f) {
                        target = 0f;
                    }
                    int baseline = (canvas.getHeight() + bitmap.getHeight()) / 2;
                    if (target + bitmap.getHeight() > baseline) {
                        target = baseline - bitmap.getHeight();
                        if (i == frames.length - 1) {
                            reached = true;
                        }
                    }
                    began = target;
                }
                drawBitmapAt(canvas, bitmap, startX, began);
                startX += bitmap.getWidth() + letterSpacingPx;
            }
        }
        if (reached) {
            stepIndex++;
            scrollOffset = 0f;
        }
        return stepIndex < 5;
    }

    /**
     * Skews the whole row horizontally like a swinging sign through 0 → 45° → -45° → 45° → -45° →
     * 0 over five phases, then ends.
     */
    private boolean swingTilt(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs);
        // scrollOffset counts degrees here and is converted to radians, so phase 0 ends once the
        // offset reaches 45 and phases 1 to 3 each take 90.
        float angle = (float) (scrollOffset / 180.0f * Math.PI);
        boolean completed = false;
        if (stepIndex == 0) {
            if (angle >= Math.PI / 4.0) {
                completed = true;
            }
        } else if (stepIndex == 1 || stepIndex == 3) {
            angle = (float) (Math.PI / 4.0) - angle;
            if (angle <= -Math.PI / 4.0) {
                completed = true;
            }
        } else if (stepIndex == 2) {
            angle += (float) (-Math.PI / 4.0);
            if (angle >= Math.PI / 4.0) {
                completed = true;
            }
        } else if (stepIndex == 4) {
            angle += (float) (-Math.PI / 4.0);
            if (angle >= 0f) {
                completed = true;
            }
        } else {
            angle = 0f;
        }
        canvas.save();
        float factor = (float) Math.tan(angle);
        canvas.skew(factor, 0f);
        // A skew shifts each row by tan(angle) * y; moving back by half the canvas height times
        // that factor keeps the vertical middle of the canvas in place, so the text tilts around
        // its center line.
        canvas.translate(-factor * canvas.getHeight() * 0.5f, 0f);
        float x = 0f;
        for (Bitmap bitmap : frames) {
            drawBitmapAt(canvas, bitmap, x, Float.MAX_VALUE);
            x += bitmap.getWidth() + letterSpacingPx;
        }
        canvas.restore();
        if (completed) {
            stepIndex++;
            scrollOffset = 0f;
        }
        return stepIndex < 5;
    }

    /**
     * Scales the blocks between 1 and 1.5 in four phases (grow, shrink, grow, shrink); each step
     * of 0.5 takes 100 units of scrollOffset. Each block is anchored at its bottom-left corner on
     * the centered baseline.
     */
    private boolean zoomPulse(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs);
        float factor = scrollOffset / 200.0f;
        boolean completed = false;
        float scale = 1.0f;
        if (stepIndex == 0 || stepIndex == 2) {
            scale = 1.0f + factor;
            if (scale >= 1.5f) {
                completed = true;
            }
        } else if (stepIndex == 1 || stepIndex == 3) {
            scale = 1.5f - factor;
            if (scale < 1.0f) {
                completed = true;
            }
        }
        float x = 0f;
        RectF rect = new RectF();
        for (Bitmap bitmap : frames) {
            if (bitmap != null) {
                // Bottom edge of a centered block, so enlarging grows the block upwards and to the
                // right.
                float y = (canvas.getHeight() + bitmap.getHeight()) / 2;
                float width = bitmap.getWidth() * scale;
                float height = bitmap.getHeight() * scale;
                rect.set(x, y - height, x + width, y);
                canvas.drawBitmap(bitmap, null, rect, null);
                // Advances by the unscaled width, so enlarged blocks overlap their right
                // neighbours.
                x += bitmap.getWidth() + letterSpacingPx;
            }
        }
        if (completed) {
            stepIndex++;
            scrollOffset = 0f;
        }
        return stepIndex < 4;
    }

    /**
     * Shakes the blocks by giving each one a new random offset every 10 units of progress; the
     * frame ends after 20 random layouts.
     */
    private boolean scatterJitter(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs);
        // The size check also builds the offsets on the first call after a reset and whenever the
        // frame has more blocks than stored points, so jitterPoints.get(i) below has an entry for
        // every block.
        if (scrollOffset > 10f || jitterPoints.size() < frames.length) {
            scrollOffset = 0f;
            stepIndex++;
            jitterPoints.clear();
            for (Bitmap bitmap : frames) {
                // Offsets range from -20% to +20% of the block width on both axes; a block 50 px
                // wide moves up to 10 px.
                float range = bitmap.getWidth() * 0.4f;
                int offsetX = (int) (Math.random() * range - range / 2f);
                int offsetY = (int) (Math.random() * range - range / 2f);
                jitterPoints.add(new Point(offsetX, offsetY));
            }
        }
        float x = 0f;
        for (int i = 0; i < frames.length; i++) {
            Bitmap bitmap = frames[i];
            if (bitmap != null) {
                Point point = jitterPoints.get(i);
                float y = (canvas.getHeight() - bitmap.getHeight()) / 2;
                canvas.drawBitmap(bitmap, x + point.x, y + point.y, null);
                x += bitmap.getWidth() + letterSpacingPx;
            }
        }
        return stepIndex < 20;
    }

    /**
     * Reveals blocks left to right; the current block grows from 0.2 to full size over 80 units of
     * progress, anchored at its bottom-left corner on the centered baseline.
     */
    private boolean flipReveal(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs);
        float factor = scrollOffset / 100.0f;
        boolean completed = false;
        float x = 0f;
        RectF rect = new RectF();
        for (int i = 0; i < frames.length; i++) {
            Bitmap bitmap = frames[i];
            if (bitmap != null) {
                // Blocks after the current one are not drawn yet; null bitmaps still count towards
                // i, so they take up a step.
                if (i > stepIndex) {
                    break;
                }
                float scale = 1.0f;
                if (i == stepIndex) {
                    scale = 0.2f + factor;
                    if (scale >= 1.0f) {
                        completed = true;
                        scale = 1.0f;
                    }
                }
                float y = (canvas.getHeight() + bitmap.getHeight()) / 2;
                float width = bitmap.getWidth() * scale;
                float height = bitmap.getHeight() * scale;
                rect.set(x, y - height, x + width, y);
                canvas.drawBitmap(bitmap, null, rect, null);
                x += bitmap.getWidth() + letterSpacingPx;
            }
        }
        if (completed) {
            stepIndex++;
            scrollOffset = 0f;
        }
        return stepIndex < frames.length;
    }

    /**
     * Same reveal as flipReveal, but each new block shrinks from twice its size down to full size
     * over 100 units of progress.
     */
    private boolean flipRevealReverse(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs);
        float factor = scrollOffset / 100.0f;
        boolean completed = false;
        float x = 0f;
        RectF rect = new RectF();
        for (int i = 0; i < frames.length; i++) {
            Bitmap bitmap = frames[i];
            if (bitmap != null) {
                if (i > stepIndex) {
                    break;
                }
                float scale = 1.0f;
                if (i == stepIndex) {
                    scale = 2.0f - factor;
                    if (scale <= 1.0f) {
                        completed = true;
                        scale = 1.0f;
                    }
                }
                float y = (canvas.getHeight() + bitmap.getHeight()) / 2;
                float width = bitmap.getWidth() * scale;
                float height = bitmap.getHeight() * scale;
                rect.set(x, y - height, x + width, y);
                canvas.drawBitmap(bitmap, null, rect, null);
                x += bitmap.getWidth() + letterSpacingPx;
            }
        }
        if (completed) {
            stepIndex++;
            scrollOffset = 0f;
        }
        return stepIndex < frames.length;
    }

    /**
     * Rotates every block around its own center by scrollOffset degrees; one full turn ends the
     * effect.
     */
    private boolean spinInPlace(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs);
        float angle = scrollOffset;
        float x = 0f;
        for (Bitmap bitmap : frames) {
            canvas.save();
            float y = (canvas.getHeight() - bitmap.getHeight()) / 2;
            canvas.rotate(angle, x + bitmap.getWidth() / 2, y + bitmap.getHeight() / 2);
            canvas.drawBitmap(bitmap, x, y, null);
            canvas.restore();
            x += bitmap.getWidth() + letterSpacingPx;
        }
        return angle < 360f;
    }

    /**
     * Moves the row in from the right edge at half speed while every block spins around its
     * center; it ends when the row starts at x = 0.
     */
    private boolean spiralIn(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs) * scale * 0.5f;
        // 720 degrees per canvas width gives two full counter-clockwise turns over the whole
        // approach.
        float angle = -(scrollOffset / canvas.getWidth()) * 720f;
        float left = canvas.getWidth() - scrollOffset;
        for (Bitmap bitmap : frames) {
            canvas.save();
            float y = (canvas.getHeight() - bitmap.getHeight()) / 2;
            canvas.rotate(angle, left + bitmap.getWidth() / 2, y + bitmap.getHeight() / 2);
            canvas.drawBitmap(bitmap, left, y, null);
            canvas.restore();
            left += bitmap.getWidth() + letterSpacingPx;
        }
        return scrollOffset < canvas.getWidth();
    }

    /**
     * Like spinInPlace, but each block turns one full circle around its bottom-center point.
     */
    private boolean spinDown(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs);
        float angle = scrollOffset;
        float x = 0f;
        for (Bitmap bitmap : frames) {
            canvas.save();
            float y = (canvas.getHeight() - bitmap.getHeight()) / 2;
            canvas.rotate(angle, x + bitmap.getWidth() / 2, y + bitmap.getHeight());
            canvas.drawBitmap(bitmap, x, y, null);
            canvas.restore();
            x += bitmap.getWidth() + letterSpacingPx;
        }
        return angle < 360f;
    }

    /**
     * Two-phase flip: phase 0 draws mirrored blocks whose height shrinks to 1 px, then phase 1
     * draws them upright with the height growing back to full. Progress runs at 0.15 of the usual
     * rate times scale.
     */
    private boolean flipVertical(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs) * scale * 0.15f;
        boolean completed = false;
        if (stepIndex == 0) {
            canvas.save();
            // Mirrors the canvas vertically. In mirrored space the rectangle ends at (height -
            // blockHeight) / 2, which on screen is the centered bottom line (height + blockHeight)
            // / 2, so each block hangs upside down from that line.
            canvas.translate(0f, canvas.getHeight());
            canvas.scale(1.0f, -1.0f);
            completed = true;
            float x = 0f;
            RectF rect = new RectF();
            for (Bitmap bitmap : frames) {
                float y = (canvas.getHeight() - bitmap.getHeight()) / 2;
                float height = bitmap.getHeight() - scrollOffset;
                if (height < 1f) {
                    height = 1f;
                } else {
                    completed = false;
                }
                rect.set(x, y - height, x + bitmap.getWidth(), y);
                canvas.drawBitmap(bitmap, null, rect, null);
                x += bitmap.getWidth() + letterSpacingPx;
            }
            canvas.restore();
        } else if (stepIndex == 1) {
            completed = true;
            float x = 0f;
            RectF rect = new RectF();
            for (Bitmap bitmap : frames) {
                float y = (canvas.getHeight() + bitmap.getHeight()) / 2;
                float height = scrollOffset;
                if (height > bitmap.getHeight()) {
                    height = bitmap.getHeight();
                } else {
                    completed = false;
                }
                rect.set(x, y - height, x + bitmap.getWidth(), y);
                canvas.drawBitmap(bitmap, null, rect, null);
                x += bitmap.getWidth() + letterSpacingPx;
            }
        } else {
            completed = true;
        }
        if (completed) {
            stepIndex++;
            scrollOffset = 0f;
        }
        return stepIndex < 2;
    }

    /**
     * Stretches each block up and down in a bouncing wave, with a lag of 0.2 of the average height
     * per block; it ends after scrollOffset reaches six average heights.
     */
    private boolean waveBounce(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs) * scale * 0.5f;
        float x = 0f;
        RectF rect = new RectF();
        float offset = averageHeight * 0.2f;
        for (int i = 0; i < frames.length; i++) {
            Bitmap bitmap = frames[i];
            float baseline = (canvas.getHeight() + bitmap.getHeight()) / 2;
            float target = scrollOffset + bitmap.getHeight() - i * offset;
            if (target < bitmap.getHeight()) {
                target = bitmap.getHeight();
            }
            // Folds target into a triangle wave between 0 and twice the block height. Example:
            // block 20 high, target 50 gives cycle 1, remainder 10, reflected to 30, so the block
            // is drawn 30 px tall.
            int cycle = (int) (target / (bitmap.getHeight() * 2));
            float remainder = target - bitmap.getHeight() * 2 * cycle;
            if (cycle % 2 != 0) {
                remainder = bitmap.getHeight() * 2 - remainder;
            }
            rect.set(x, baseline - remainder, x + bitmap.getWidth(), baseline);
            canvas.drawBitmap(bitmap, null, rect, null);
            x += bitmap.getWidth() + letterSpacingPx;
        }
        return scrollOffset < averageHeight * 6f;
    }

    /**
     * Drops blocks from above; each block's bottom follows scrollOffset, lagging 2 * scale per
     * block, and stops at the centered baseline. Ends once every block has landed.
     */
    private boolean sweepDown(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs) * scale;
        float x = 0f;
        float step = scale * 2.0f;
        boolean completed = true;
        for (int i = 0; i < frames.length; i++) {
            Bitmap bitmap = frames[i];
            if (bitmap != null) {
                float y = scrollOffset - i * step;
                float baseline = (canvas.getHeight() + bitmap.getHeight()) / 2;
                if (y > baseline) {
                    y = baseline;
                } else {
                    completed = false;
                }
                drawBitmapAt(canvas, bitmap, x, y - bitmap.getHeight());
                x += bitmap.getWidth() + letterSpacingPx;
            }
        }
        return !completed;
    }

    /**
     * Drops each block tilted by 45 degrees, bounces it off the baseline and, if it rises above
     * the threshold, lets it fall again upright until it settles on the baseline. Ends when every
     * block has settled.
     */
    private boolean rotateFold(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs) * scale;
        float x = 0f;
        float step = scale * 2.0f;
        float baseline = (canvas.getHeight() + averageHeight) / 2f;
        float threshold = averageHeight;
        if (threshold > baseline / 2f) {
            threshold = baseline / 2f;
        }
        boolean completed = true;
        for (int i = 0; i < frames.length; i++) {
            Bitmap bitmap = frames[i];
            float y = scrollOffset - i * step;
            int phase = 0;
            // Reflects the position first at the baseline and then at the threshold. Example:
            // baseline 100, threshold 30: y 150 gives 50 (phase 1), y 190 gives 50 after the
            // second reflection (phase 2), y 250 would give 110 and is clamped to 100 (phase 3).
            if (y > baseline) {
                y = baseline - (y - baseline);
                if (y < threshold) {
                    y = (threshold - y) + threshold;
                    if (y > baseline) {
                        y = baseline;
                        phase = 3;
                    } else {
                        phase = 2;
                    }
                } else {
                    phase = 1;
                }
            }
            if (phase != 3) {
                completed = false;
            }
            canvas.save();
            if (phase == 0 || phase == 1) {
                canvas.rotate(-45f, x + bitmap.getWidth() / 2, y - bitmap.getHeight() / 2);
            }
            canvas.drawBitmap(bitmap, x, y - bitmap.getHeight(), null);
            canvas.restore();
            x += bitmap.getWidth() + letterSpacingPx;
        }
        return !completed;
    }

    /**
     * Zooms the row from 0.1 to full size around the middle of the right edge while shifting it up
     * by the missing share of half the height; it ends when the factor reaches 1, which happens
     * when scrollOffset equals the canvas width.
     */
    private boolean perspectiveZoom(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs) * scale;
        float factor = scrollOffset / canvas.getWidth() + 0.1f;
        canvas.translate(0f, -(canvas.getHeight() / 2.0f) * (1.0f - factor));
        canvas.scale(factor, factor, canvas.getWidth(), canvas.getHeight() / 2);
        float x = 0f;
        for (Bitmap bitmap : frames) {
            canvas.drawBitmap(bitmap, x, (canvas.getHeight() - bitmap.getHeight()) / 2, null);
            x += bitmap.getWidth() + letterSpacingPx;
        }
        return factor < 1f;
    }

    /**
     * Shares drawStatic, so this effect shows the still row for as long as drawStatic lasts.
     */
    private boolean drawFadeStatic(Canvas canvas, long deltaMs) {
        return drawStatic(canvas, deltaMs);
    }

    private boolean drawStaticDelayed(Canvas canvas, long deltaMs) {
        return drawStatic(canvas, deltaMs);
    }

    /**
     * Stretches each block horizontally from zero to full width from its left edge; full width is
     * reached after 50 units of progress.
     */
    private boolean growCenter(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs);
        float factor = scrollOffset / 50.0f;
        float x = 0f;
        RectF rect = new RectF();
        for (Bitmap bitmap : frames) {
            float y = (canvas.getHeight() - bitmap.getHeight()) / 2;
            rect.set(x, y, x + bitmap.getWidth() * factor, y + bitmap.getHeight());
            canvas.drawBitmap(bitmap, null, rect, null);
            x += bitmap.getWidth() + letterSpacingPx;
        }
        return factor < 1f;
    }

    /**
     * Slides the row in from the right edge along a diagonal at half speed. The vertical shift is
     * proportional to the remaining horizontal distance, starting at half the height above, and
     * both reach zero when scrollOffset equals the canvas width.
     */
    private boolean slideRightTilt(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs) * scale * 0.5f;
        float x = canvas.getWidth() - scrollOffset;
        canvas.translate(x, -x / canvas.getWidth() * (canvas.getHeight() / 2));
        x = 0f;
        for (Bitmap bitmap : frames) {
            canvas.drawBitmap(bitmap, x, (canvas.getHeight() - bitmap.getHeight()) / 2, null);
            x += bitmap.getWidth() + letterSpacingPx;
        }
        return scrollOffset < canvas.getWidth();
    }

    /**
     * Places each block on a diagonal, rising with its x position, and moves the whole row upwards
     * at eight times the speed, wrapping blocks that pass the top; a pass ends when the shift
     * exceeds the canvas height, and eight passes end the effect.
     */
    private boolean rainDrop(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs) * scale;
        float offset = scrollOffset * 8.0f;
        float x = 0f;
        for (Bitmap bitmap : frames) {
            float y = canvas.getHeight() - x / canvas.getWidth() * canvas.getHeight() - offset;
            if (y < 0f) {
                y += canvas.getHeight();
            }
            canvas.drawBitmap(bitmap, x, y - bitmap.getHeight(), null);
            x += bitmap.getWidth() + letterSpacingPx;
        }
        if (offset > canvas.getHeight()) {
            scrollOffset = 0f;
            stepIndex++;
        }
        return stepIndex < 8;
    }

    /**
     * Grows every block from 0.1 to full size around its bottom-left corner, which takes 90 units
     * of progress; this runs twice.
     */
    private boolean shrinkPulse(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs);
        float factor = scrollOffset / 100.0f + 0.1f;
        float x = 0f;
        for (Bitmap bitmap : frames) {
            float y = (canvas.getHeight() - bitmap.getHeight()) / 2;
            canvas.save();
            canvas.scale(factor, factor, x, y + bitmap.getHeight());
            canvas.drawBitmap(bitmap, x, y, null);
            canvas.restore();
            x += bitmap.getWidth() + letterSpacingPx;
        }
        if (factor > 1f) {
            scrollOffset = 0f;
            stepIndex++;
        }
        return stepIndex < 2;
    }

    /**
     * Scales the whole row around the bottom middle of its tallest block over four phases: shrink
     * to 0.2, grow, shrink, grow, with 0.8 of scale taking 24 units of progress. Phases 1 and 2
     * draw the blocks in reverse order, so the order flips while the row is small.
     */
    private boolean bounceExpand(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs);
        float factor = scrollOffset / 30.0f;
        float scale;
        boolean completed;
        if (stepIndex % 2 == 0) {
            scale = 1.0f - factor;
            completed = scale < 0.2;
        } else {
            scale = factor + 0.2f;
            completed = scale > 1.0f;
        }
        int width = 0;
        int maxHeight = 0;
        for (Bitmap bitmap : frames) {
            width += bitmap.getWidth() + letterSpacingPx;
            if (bitmap.getHeight() > maxHeight) {
                maxHeight = bitmap.getHeight();
            }
        }
        canvas.save();
        canvas.scale(scale, scale, width / 2, (canvas.getHeight() + maxHeight) / 2);
        // Steps 0 and 3 draw the normal order, so the row starts and ends as written.
        if (stepIndex == 0 || stepIndex == 3) {
            float x = 0f;
            for (Bitmap bitmap : frames) {
                canvas.drawBitmap(bitmap, x, (canvas.getHeight() - bitmap.getHeight()) / 2, null);
                x += bitmap.getWidth() + letterSpacingPx;
            }
        } else {
            float x = 0f;
            for (int j = frames.length - 1; j >= 0; j--) {
                Bitmap bitmap = frames[j];
                canvas.drawBitmap(bitmap, x, (canvas.getHeight() - bitmap.getHeight()) / 2, null);
                x += bitmap.getWidth() + letterSpacingPx;
            }
        }
        canvas.restore();
        if (completed) {
            scrollOffset = 0f;
            stepIndex++;
        }
        return stepIndex < 4;
    }

    private boolean drawStaticPulse(Canvas canvas, long deltaMs) {
        return drawStatic(canvas, deltaMs);
    }

    /**
     * Rotates every block once around its center while the extra gap between blocks closes from
     * 360 px to 0. The row starts shifted left by half the total gap; for example, with 4 blocks
     * at scrollOffset 360 the angle is -180, the gap 180 and the first x -360. Ends after 720
     * units of progress.
     */
    private boolean spinRing(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs);
        float angle = -scrollOffset / 2.0f;
        float step = 360f + angle;
        float x = -frames.length * step / 2f;
        for (Bitmap bitmap : frames) {
            canvas.save();
            float y = (canvas.getHeight() - bitmap.getHeight()) / 2;
            canvas.rotate(angle, x + bitmap.getWidth() / 2, y + bitmap.getHeight() / 2);
            canvas.drawBitmap(bitmap, x, y, null);
            canvas.restore();
            x += bitmap.getWidth() + letterSpacingPx + step;
        }
        return angle > -360f;
    }

    /**
     * Scales the row between 0.1 and full size in five phases (grow, shrink, grow, shrink, grow)
     * around the same pivot as bounceExpand; each phase takes 90 units, and the effect ends at
     * full size.
     */
    private boolean zoomInOut(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs);
        float factor = scrollOffset / 100.0f;
        float scale;
        boolean completed;
        if (stepIndex % 2 == 0) {
            scale = 0.1f + factor;
            completed = scale > 1.0f;
        } else {
            scale = 1.0f - factor;
            completed = scale < 0.1;
        }
        int width = 0;
        int maxHeight = 0;
        for (Bitmap bitmap : frames) {
            width += bitmap.getWidth() + letterSpacingPx;
            if (bitmap.getHeight() > maxHeight) {
                maxHeight = bitmap.getHeight();
            }
        }
        canvas.save();
        canvas.scale(scale, scale, width / 2, (canvas.getHeight() + maxHeight) / 2);
        float x = 0f;
        for (Bitmap bitmap : frames) {
            canvas.drawBitmap(bitmap, x, (canvas.getHeight() - bitmap.getHeight()) / 2, null);
            x += bitmap.getWidth() + letterSpacingPx;
        }
        canvas.restore();
        if (completed) {
            scrollOffset = 0f;
            stepIndex++;
        }
        return stepIndex < 5;
    }

    /**
     * Same five-phase swing as swingTilt, but in degrees at half the progress and applied as a
     * rotation of each block around its bottom center: 0 → 45 → -45 → 45 → -45 → 0.
     */
    private boolean tiltRotate(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs);
        float angle = scrollOffset / 2.0f;
        boolean completed = false;
        if (stepIndex == 0) {
            if (angle > 45f) {
                completed = true;
            }
        } else if (stepIndex == 1 || stepIndex == 3) {
            angle = 45f - angle;
            if (angle < -45f) {
                completed = true;
            }
        } else if (stepIndex == 2) {
            angle -= 45f;
            if (angle > 45f) {
                completed = true;
            }
        } else if (stepIndex == 4) {
            angle -= 45f;
            if (angle > 0f) {
                completed = true;
            }
        } else {
            angle = 0f;
        }
        float x = 0f;
        for (Bitmap bitmap : frames) {
            canvas.save();
            float y = (canvas.getHeight() - bitmap.getHeight()) / 2;
            canvas.rotate(angle, x + bitmap.getWidth() / 2, y + bitmap.getHeight());
            canvas.drawBitmap(bitmap, x, y, null);
            canvas.restore();
            x += bitmap.getWidth() + letterSpacingPx;
        }
        if (completed) {
            scrollOffset = 0f;
            stepIndex++;
        }
        return stepIndex < 5;
    }

    /**
     * Draws the row left-aligned and vertically centered without motion, using progress only as a
     * timer that ends once scrollOffset reaches the canvas width.
     */
    private boolean drawStatic(Canvas canvas, long deltaMs) {
        scrollOffset += computeSpeedFactor(deltaMs);
        float x = 0f;
        for (Bitmap bitmap : frames) {
            drawBitmapAt(canvas, bitmap, x, (canvas.getHeight() - bitmap.getHeight()) / 2);
            x += bitmap.getWidth() + letterSpacingPx;
        }
        return scrollOffset < canvas.getWidth();
    }

    /**
     * Converts elapsed time into progress units, normalised to a 60 Hz frame. Levels 1 to 4 give
     * 1/5, 1/4, 1/3 and 1/2, and levels from 5 upwards give level - 4. Example: level 6 over 33 ms
     * gives 2 * 0.5 * 1.98 ≈ 1.98 units.
     */
    private float computeSpeedFactor(long deltaMs) {
        float speed = effectSpeed >= 5 ? effectSpeed - 4 : 1.0f / (6 - effectSpeed);
        return speed * 0.5f * (deltaMs / 16.666666f);
    }

    /**
     * Wraps an index one step past either end of the frame range; with frameCount 0 the result is
     * 0.
     */
    private int wrapIndex(int next) {
        if (next >= frameCount) {
            next = 0;
        }
        if (next < 0) {
            next = frameCount - 1;
        }
        return next;
    }

    /**
     * Null or recycled bitmaps are skipped, so effects can pass missing blocks without a check.
     */
    private void drawBitmapAt(Canvas canvas, Bitmap bitmap, float x, float y) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        // Float.MAX_VALUE centers the bitmap on that axis
        float drawX = x == Float.MAX_VALUE ? (canvas.getWidth() - bitmap.getWidth()) / 2 : x;
        float drawY = y == Float.MAX_VALUE ? (canvas.getHeight() - bitmap.getHeight()) / 2 : y;
        canvas.drawBitmap(bitmap, drawX, drawY, null);
    }

    /**
     * Draws a bitmap scaled uniformly to the canvas height and returns the width it took up, or 0
     * when there is nothing to draw. forward places it to the right of start, otherwise to the
     * left. Example: canvas 64 high and a bitmap 32×40 give a ratio of 1.6 and a width of 51.2.
     */
    private float drawBitmapScaledHeight(Canvas canvas, Bitmap bitmap, float start, boolean forward) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0f;
        }
        float ratio = (float) canvas.getHeight() / bitmap.getHeight();
        float drawWidth = bitmap.getWidth() * ratio;
        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (forward) {
            dstRect.set(start, 0f, start + drawWidth, canvas.getHeight());
        } else {
            dstRect.set(start - drawWidth, 0f, start, canvas.getHeight());
        }
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        return drawWidth;
    }

    /**
     * Vertical twin of drawBitmapScaledHeight: the bitmap fills the canvas width, and the scaled
     * height it took up is returned, or 0 for a missing bitmap.
     */
    private float drawBitmapScaledWidth(Canvas canvas, Bitmap bitmap, float start, boolean forward) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0f;
        }
        float ratio = (float) canvas.getWidth() / bitmap.getWidth();
        float drawHeight = bitmap.getHeight() * ratio;
        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (forward) {
            dstRect.set(0f, start, canvas.getWidth(), start + drawHeight);
        } else {
            dstRect.set(0f, start - drawHeight, canvas.getWidth(), start);
        }
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        return drawHeight;
    }
}
