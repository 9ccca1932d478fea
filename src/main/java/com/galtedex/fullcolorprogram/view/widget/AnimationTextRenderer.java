/*
 * Animates text frames produced by a TextFrameRenderer inside a View, and calls invalidate at the
 * end of every onDraw so drawing never stops. refresh reads an AnimationText model, configures the
 * frame renderer and resets all playback state; onDraw then measures the elapsed time and hands it
 * to drawFrame. Effect types 0 to 3 scroll a looping chain of strips fetched through a
 * lock-guarded cache. Types 4 to 33 play a staged animation on the pieces of one frame, then hold
 * that frame for holdTime before loading the next. When the colorful style is on, the drawn text
 * is multiplied with a moving rainbow gradient inside an offscreen layer, and every effect
 * advances the shared scrollOffset through computeStep, so speed follows elapsed time and the
 * chosen speed level.
 */
package com.galtedex.fullcolorprogram.view.widget;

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
import com.galtedex.fullcolorprogram.text.TextFrameRenderer;
import com.fenvinor.applibs.common.util.TypefaceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One set of fields serves two playback modes: strip scrolling (types below 4) uses currentIndex,
 * bitmapCount and bitmapCache, while the staged effects use bitmaps, phase, stepIndex and
 * holdElapsed.
 */
public class AnimationTextRenderer extends View {


    /**
     * Shared by saveLayer and the gradient overlay; drawGradientOverlay leaves its shader set but
     * clears the xfermode after each fill.
     */
    private final Paint paint = new Paint();
    /**
     * Reused by the strip drawers for every strip draw.
     */
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();

    /**
     * refresh configures it and returns the frame count, getFrame returns a frame's bitmaps, and
     * requestFrame is called ahead for frames about to be needed.
     */
    private TextFrameRenderer frameRenderer;


    // playback state
    private int currentIndex;
    /**
     * Frame count returned by frameRenderer.refresh; the scroll modes treat each frame as one
     * strip, and wrapIndex wraps against this count.
     */
    private int bitmapCount;
    /**
     * Pieces of the current frame for the staged effects, laid out left to right with
     * letterSpacing between them; null makes drawFrame reload.
     */
    private Bitmap[] bitmaps;
    /**
     * Mean piece height of the loaded frame, used as a size unit by mirrorRepeat and
     * cascadeDiagonal.
     */
    private float averageHeight;

    // effect parameters
    private int effectType;
    /**
     * Speed level starting at 1 (enum ordinal plus one), read by computeStep.
     */
    private int effectSpeed;
    /**
     * Hold duration in milliseconds, compared with holdElapsed.
     */
    private int holdTime;
    /**
     * Gap between pieces in canvas pixels, already multiplied by scale.
     */
    private int letterSpacing;
    private boolean colorful;
    /**
     * Selects the overlay shader: 0 linear, 1 radial, 2 sweep.
     */
    private int colorfulType;
    /**
     * Canvas scale from refresh; several effects multiply their step by it so pixel motion tracks
     * the scaled frame size.
     */
    private float scale;

    // internal animation state
    private float scrollOffset;
    /**
     * Overlay cycle position from 0 up to 1.
     */
    private float gradientOffset;
    private int holdElapsed;
    private int phase; // 0 = running, 1 = holding
    /**
     * Stage counter for the multi-stage effects, or the index of the piece now animating for the
     * one-at-a-time effects; reset to 0 whenever a frame starts.
     */
    private int stepIndex;
    /**
     * SystemClock.elapsedRealtime of the previous onDraw; 0 until the first draw.
     */
    private long lastFrameTime;

    // bitmap cache & sync
    private SparseArray<Bitmap> bitmapCache;
    /**
     * Lock object for the strip cache.
     */
    private final Object lock = new Object();

    // gradient
    private int[] rainbowColors;
    /**
     * Rotated copy of rainbowColors, rebuilt on every overlay draw.
     */
    private int[] gradientColors;
    /**
     * MULTIPLY keeps transparent layer pixels transparent and tints white text with the shader
     * colors.
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);

    /**
     * One random offset per piece for shake, replaced at each shake step.
     */
    private List<Point> shakeOffsets;

    /**
     * Only a Context constructor exists; all setup is in initialize, and nothing plays until
     * refresh supplies a model.
     */
    public AnimationTextRenderer(Context context) {
        super(context);
        initialize();
    }

    private void initialize() {
        scale = 1.0f;
        frameRenderer = new TextFrameRenderer();
        bitmapCache = new SparseArray<>();

        // Builds 30 hues 12 degrees apart, covering 0 to 348 degrees at saturation 0.8 and full
        // value; for example i = 10 gives hue 120.
        float[] hsv = new float[3];
        rainbowColors = new int[30];
        for (int i = 0; i < rainbowColors.length; i++) {
            hsv[0] = i * 12.0f;
            hsv[1] = 0.8f;
            hsv[2] = 1.0f;
            rainbowColors[i] = Color.HSVToColor(hsv);
        }

        // Same length as rainbowColors, so a rotation maps entries one to one.
        gradientColors = new int[30];
        shakeOffsets = new ArrayList<>();
    }

    /**
     * Must run before anything shows: it sets the effect parameters, rebuilds the frames through
     * frameRenderer and resets every playback counter so the new text starts at frame 0. width and
     * height are the frame size given to the renderer, and srcCanvasScale becomes the scale field.
     */
    public void refresh(AnimationText model, int width, int height, float srcCanvasScale) {
        Log.d("AnimationTextRenderer", "refresh: width: " + width + ", height: " + height + ", scale: " + srcCanvasScale);
        scale = srcCanvasScale;
        effectType = model.getEffectType();
        effectSpeed = model.getEffectSpeed().ordinal() + 1;
        colorful = model.isColorfulStyle();
        colorfulType = model.getColorfulType();
        // Spacing is scaled here for local layout, while frameRenderer receives the unscaled
        // spacing together with the scale.
        letterSpacing = (int) (model.getLetterSpacing() * scale);
        // Multiplied by 1000 so it compares with the millisecond deltas summed into holdElapsed.
        holdTime = model.getHoldTime() * 1000;

        // Falls back to the default typeface when TypefaceManager has nothing for the font name.
        Typeface typeface = TypefaceManager.getInstance(getContext()).getTypeface(model.getFontName());
        if (typeface == null) {
            typeface = Typeface.DEFAULT;
        }
        // 0: horizontal scroll, 1: vertical scroll, 3: fly in from left, 2: other effects
        int effectCategory;
        // Types 4 and 6 to 33 all fall into category 2; type 5 is the only one in category 3.
        if (effectType == 0 || effectType == 1) {
            effectCategory = 0;
        } else if (effectType == 2 || effectType == 3) {
            effectCategory = 1;
        } else if (effectType == 5) {
            effectCategory = 3;
        } else {
            effectCategory = 2;
        }

        // Colorful text is rendered white so the multiply overlay shows the gradient colors
        // unchanged; the returned frame count becomes bitmapCount.
        bitmapCount = frameRenderer.setType(effectCategory)
            .setText(model.getContent())
            .setTypeface(typeface)
            .setTextSize(model.getFontSize())
            .setColor(model.isColorfulStyle() ? 0xFFFFFFFF : model.getTextColor())
            .setBold(model.isBold())
            .setItalic(model.isItalic())
            .setUnderline(model.isUnderline())
            .setSpacing(model.getLetterSpacing())
            .setStroke(model.isHollow())
            .setFrameSize(width, height)
            .setScale(srcCanvasScale)
            .refresh();
        // Asks for frame 0 ahead of the first draw.
        frameRenderer.requestFrame(0);

        currentIndex = 0;
        phase = 0;
        stepIndex = 0;
        scrollOffset = 0.0f;
        holdElapsed = 0;
        gradientOffset = 0.0f;
        // Clearing the cache and nulling bitmaps makes both modes fetch fresh bitmaps on the next
        // draw; lastFrameTime is kept, so the first delta after refresh is the real time since the
        // previous draw.
        bitmapCache.clear();
        bitmaps = null;
        invalidate();
    }

    /**
     * Each call measures the time since the previous draw, draws one step and calls invalidate so
     * that another draw follows.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        long now = SystemClock.elapsedRealtime();
        long delta = now - lastFrameTime;
        // The first draw (lastFrameTime 0), any gap over 3 seconds and a clock step backwards all
        // count as zero elapsed time, so the animation does not jump.
        if (delta > 3000 || delta < 0) {
            delta = 0;
        }
        lastFrameTime = now;

        // The offscreen layer confines the multiply overlay to what drawFrame just drew; restoring
        // composites the tinted result onto the view.
        if (colorful) {
            int save = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
            drawFrame(canvas, delta);
            drawGradientOverlay(canvas, delta);
            canvas.restoreToCount(save);
        } else {
            drawFrame(canvas, delta);
        }

        invalidate();
    }

    /**
     * Leaves bitmaps null when the renderer has nothing for that index, so drawFrame retries on
     * the next draw; averageHeight only changes when a frame arrives.
     */
    private void loadBitmaps(int index) {
        bitmaps = frameRenderer.getFrame(index);
        if (bitmaps == null) return;

        float total = 0;
        for (Bitmap b : bitmaps) {
            total += b.getHeight();
        }
        averageHeight = total / bitmaps.length;
    }

    /**
     * Types below 4 scroll continuously and never enter the hold phase. Other types run a state
     * machine: the effect method draws one step and returns false when done, which switches to
     * phase 1; drawHold then shows the frame until holdTime passes, and the next frame is loaded.
     */
    private void drawFrame(Canvas canvas, long delta) {
        boolean keep;
        if (effectType < 4) {
            drawScroll(canvas, delta);
            return;
        }

        if (phase == 1) {
            if (!drawHold(canvas, delta)) {
                phase = 0;
                // Leaving hold moves to the next frame, wrapping to 0 after the last, and clears
                // the per-effect counters so its effect starts fresh.
                currentIndex = wrapIndex(currentIndex + 1);
                scrollOffset = 0.0f;
                stepIndex = 0;
                loadBitmaps(currentIndex);
            }
            return;
        }

        // After refresh, or when a frame was unavailable, load now; with still no bitmaps nothing
        // is drawn this time.
        if (bitmaps == null) {
            loadBitmaps(currentIndex);
            if (bitmaps == null) return;
        }

        // Types 23, 24 and 30 share drawCenteredStatic; types above 33 keep returning true and so
        // never reach the hold phase.
        switch (effectType) {
            case 4:
                keep = slideInFromRight(canvas, delta);
                break;
            case 5:
                keep = slideInFromLeft(canvas, delta);
                break;
            case 6:
                keep = slideInFromBottom(canvas, delta);
                break;
            case 7:
                keep = slideInFromTop(canvas, delta);
                break;
            case 8:
                keep = flowIn(canvas, delta);
                break;
            case 9:
                keep = waveBounce(canvas, delta);
                break;
            case 10:
                keep = skewSweep(canvas, delta);
                break;
            case 11:
                keep = pulseScale(canvas, delta);
                break;
            case 12:
                keep = shake(canvas, delta);
                break;
            case 13:
                keep = popIn(canvas, delta);
                break;
            case 14:
                keep = shrinkIn(canvas, delta);
                break;
            case 15:
                keep = spinInPlace(canvas, delta);
                break;
            case 16:
                keep = spinOrbit(canvas, delta);
                break;
            case 17:
                keep = spinFromBase(canvas, delta);
                break;
            case 18:
                keep = flipVertical(canvas, delta);
                break;
            case 19:
                keep = mirrorRepeat(canvas, delta);
                break;
            case 20:
                keep = cascadeDown(canvas, delta);
                break;
            case 21:
                keep = cascadeDiagonal(canvas, delta);
                break;
            case 22:
                keep = zoomFromCenter(canvas, delta);
                break;
            case 23:
                keep = drawHoldCenter(canvas, delta);
                break;
            case 24:
                keep = drawHoldCenterAlt(canvas, delta);
                break;
            case 25:
                keep = stretchIn(canvas, delta);
                break;
            case 26:
                keep = slideDiagonal(canvas, delta);
                break;
            case 27:
                keep = waveRise(canvas, delta);
                break;
            case 28:
                keep = zoomStep(canvas, delta);
                break;
            case 29:
                keep = scaleFlipCycle(canvas, delta);
                break;
            case 30:
                keep = drawHoldCenterTwo(canvas, delta);
                break;
            case 31:
                keep = spinCircle(canvas, delta);
                break;
            case 32:
                keep = scaleAlternate(canvas, delta);
                break;
            case 33:
                keep = tiltSwing(canvas, delta);
                break;
            default:
                keep = true;
                break;
        }

        // Entering hold also requests the next frame so it can be prepared while the current one
        // is shown.
        if (!keep) {
            phase = 1;
            holdElapsed = 0;
            frameRenderer.requestFrame(wrapIndex(currentIndex + 1));
        }
    }

    /**
     * Advances gradientOffset by delta/1600, so the colors go through one full cycle in about 1.6
     * seconds, then fills the canvas with the chosen shader under MULTIPLY. For example
     * gradientOffset 0.5 gives shift 15, so gradientColors starts at the 180-degree hue.
     */
    private void drawGradientOverlay(Canvas canvas, long delta) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        gradientOffset += delta / 1600.0f;
        // Resets to 0 instead of keeping the remainder, so a long delta restarts the cycle.
        if (gradientOffset >= 1.0f) {
            gradientOffset = 0.0f;
        }

        int shift = (int) (gradientColors.length * gradientOffset);
        for (int i = 0; i < gradientColors.length; i++) {
            gradientColors[i] = rainbowColors[(shift + i) % rainbowColors.length];
        }

        // Linear repeats every 360 pixels horizontally, radial repeats in rings of radius 360
        // around the canvas center, and sweep turns around the bottom-center point; any other
        // colorfulType leaves the previous shader on paint.
        if (colorfulType == 0) {
            LinearGradient lg = new LinearGradient(0, 0, 360, 0, gradientColors, null, Shader.TileMode.REPEAT);
            paint.setShader(lg);
        } else if (colorfulType == 1) {
            RadialGradient rg = new RadialGradient(w / 2, h / 2, 360, gradientColors, null, Shader.TileMode.REPEAT);
            paint.setShader(rg);
        } else if (colorfulType == 2) {
            SweepGradient sg = new SweepGradient(w / 2, h, gradientColors, null);
            paint.setShader(sg);
        }

        paint.setXfermode(xfermode);
        canvas.drawRect(new Rect(0, 0, w, h), paint);
        paint.setXfermode(null);
    }

    /**
     * Dispatches the four continuous scroll types; each one rebuilds its strip chain from scratch
     * on every draw.
     */
    private void drawScroll(Canvas canvas, long delta) {
        switch (effectType) {
            case 0:
                scrollLeft(canvas, delta);
                break;
            case 1:
                scrollRight(canvas, delta);
                break;
            case 2:
                scrollUp(canvas, delta);
                break;
            case 3:
                scrollDown(canvas, delta);
                break;
        }
    }

    /**
     * Moves the chain start to newIndex once the strip at oldIndex has left the screen. With more
     * than three strips the old entry is set to null, so getCachedBitmap fetches it again when it
     * comes round; with three or fewer, every strip stays cached.
     */
    private void resetCachedBitmap(int oldIndex, int newIndex) {
        synchronized (lock) {
            currentIndex = newIndex;
            if (bitmapCount > 3) {
                bitmapCache.put(oldIndex, null);
            }
        }
    }

    /**
     * Returns null for an out-of-range index. On a miss, only the first bitmap of that index is
     * cached, and preloadIndex is preloaded so the following strip is prepared. Cache access and
     * currentIndex changes all go through lock.
     */
    private Bitmap getCachedBitmap(int index, int preloadIndex) {
        synchronized (lock) {
            if (index >= bitmapCount || index < 0) {
                return null;
            }
            Bitmap bmp = bitmapCache.get(index);
            if (bmp == null) {
                // A null or empty result stores nothing, so the next call fetches and requests
                // again.
                Bitmap[] loaded = frameRenderer.getFrame(index);
                frameRenderer.requestFrame(preloadIndex);
                if (loaded != null && loaded.length > 0) {
                    bmp = loaded[0];
                    bitmapCache.put(index, bmp);
                }
            }
            return bmp;
        }
    }

    /**
     * Draws strips left to right from -scrollOffset, each scaled to the canvas height, until the
     * width is covered; a strip that ends left of the canvas has its width taken off scrollOffset
     * and currentIndex moves on. Example: width 100, strips 80 wide, scrollOffset 90: strip 0
     * spans -90 to -10, so scrollOffset becomes 10 and currentIndex 1; strip 1 spans -10 to 70 and
     * strip 2 spans 70 to 150, which ends the loop.
     */
    private void scrollLeft(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta) * scale;

        int count = bitmapCount;
        int width = canvas.getWidth();
        float cursor = -scrollOffset;
        int idx = currentIndex;

        while (cursor < width) {
            // Wraps to strip 0, so the text repeats; with a single strip the same bitmap is drawn
            // again and again.
            int nextIdx = idx + 1 >= count ? 0 : idx + 1;
            // An index outside 0 to count-1, as with count 0, skips a whole canvas width so the
            // loop still ends.
            float drawn = width;
            if (idx >= 0 && idx < count) {
                drawn = drawHorizontalStrip(canvas, getCachedBitmap(idx, nextIdx), cursor, true);
            }
            // A strip that is not available yet returns 0 and ends this draw; later strips are
            // tried again on the next draw.
            if (drawn <= 0.0f) break;

            cursor += drawn;
            if (cursor < 0.0f) {
                scrollOffset -= drawn;
                resetCachedBitmap(idx, nextIdx);
            }
            idx = nextIdx;
        }
    }

    private void scrollRight(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta) * scale;

        int count = bitmapCount;
        int width = canvas.getWidth();
        // Mirror of scrollLeft. Strips are laid from the right edge toward smaller x, moving
        // toward larger x, and the index steps backwards and wraps to the last strip.
        float cursor = width + scrollOffset;
        int idx = currentIndex;

        while (cursor > 0.0f) {
            int prevIdx = idx - 1 < 0 ? count - 1 : idx - 1;
            float drawn = width;
            if (idx >= 0 && idx < count) {
                drawn = drawHorizontalStrip(canvas, getCachedBitmap(idx, prevIdx), cursor, false);
            }
            if (drawn <= 0.0f) break;

            cursor -= drawn;
            // cursor is now this strip's left edge; past the width means the whole strip is off
            // the right side.
            if (cursor > width) {
                scrollOffset -= drawn;
                resetCachedBitmap(idx, prevIdx);
            }
            idx = prevIdx;
        }
    }

    /**
     * Vertical form of scrollLeft: strips are scaled to the canvas width and stacked downward from
     * -scrollOffset, and one that ends above the top is dropped by subtracting its height and
     * advancing currentIndex.
     */
    private void scrollUp(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta) * scale;

        int count = bitmapCount;
        int height = canvas.getHeight();
        float cursor = -scrollOffset;
        int idx = currentIndex;

        while (cursor < height) {
            int nextIdx = idx + 1 >= count ? 0 : idx + 1;
            float drawn = height;
            if (idx >= 0 && idx < count) {
                drawn = drawVerticalStrip(canvas, getCachedBitmap(idx, nextIdx), cursor, true);
            }
            if (drawn <= 0.0f) break;

            cursor += drawn;
            if (cursor < 0.0f) {
                scrollOffset -= drawn;
                resetCachedBitmap(idx, nextIdx);
            }
            idx = nextIdx;
        }
    }

    /**
     * Vertical form of scrollRight: strips stack upward from the bottom edge plus scrollOffset,
     * the index steps backwards and wraps to the last strip, and a strip whose top has passed the
     * bottom edge is dropped.
     */
    private void scrollDown(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta) * scale;

        int count = bitmapCount;
        int height = canvas.getHeight();
        float cursor = height + scrollOffset;
        int idx = currentIndex;

        while (cursor > 0.0f) {
            int prevIdx = idx - 1 < 0 ? count - 1 : idx - 1;
            float drawn = height;
            if (idx >= 0 && idx < count) {
                drawn = drawVerticalStrip(canvas, getCachedBitmap(idx, prevIdx), cursor, false);
            }
            if (drawn <= 0.0f) break;

            cursor -= drawn;
            if (cursor > height) {
                scrollOffset -= drawn;
                resetCachedBitmap(idx, prevIdx);
            }
            idx = prevIdx;
        }
    }

    /**
     * Draws the finished frame still and vertically centered, then adds delta to holdElapsed; it
     * returns false once holdTime milliseconds have passed, so a holdTime of 0 ends the hold after
     * one draw. Type 5 packs pieces against the right edge in reverse order, where slideInFromLeft
     * leaves them; every other type packs them from x = 0.
     */
    private boolean drawHold(Canvas canvas, long delta) {
        if (bitmaps != null) {
            float cursor = 0.0f;
            if (effectType != 5) {
                for (Bitmap bmp : bitmaps) {
                    drawBitmapAt(canvas, bmp, cursor, (canvas.getHeight() - bmp.getHeight()) / 2);
                    cursor += bmp.getWidth() + letterSpacing;
                }
            } else {
                cursor = canvas.getWidth();
                for (int i = bitmaps.length - 1; i >= 0; i--) {
                    Bitmap bmp = bitmaps[i];
                    float y = (canvas.getHeight() - bmp.getHeight()) / 2;
                    drawBitmapAt(canvas, bmp, cursor - bmp.getWidth(), y);
                    cursor = cursor - bmp.getWidth() - letterSpacing;
                }
            }
        }
        // Time is counted even when no bitmaps are loaded.
        holdElapsed += (int) delta;
        return holdElapsed < holdTime;
    }

    /**
     * Brings pieces in one at a time: the pieces before stepIndex are packed from x = 0, and piece
     * stepIndex enters at the right edge moving left until it meets the packing cursor. Example:
     * width 200, one placed piece 30 wide and spacing 5 give cursor 35, so the piece lands when
     * scrollOffset reaches 165; stepIndex then advances and scrollOffset restarts. Returns false
     * after the last piece lands.
     */
    private boolean slideInFromRight(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta) * scale;

        float cursor = 0.0f;
        for (int i = 0; i < stepIndex; i++) {
            Bitmap b = bitmaps[i];
            drawBitmapAt(canvas, b, cursor, Float.MAX_VALUE);
            cursor += b.getWidth() + letterSpacing;
        }

        Bitmap current = bitmaps[stepIndex];
        float dx = canvas.getWidth() - scrollOffset;
        if (dx < cursor) {
            dx = cursor;
        }
        drawBitmapAt(canvas, current, dx, Float.MAX_VALUE);

        if (dx == cursor) {
            stepIndex++;
            scrollOffset = 0.0f;
            return stepIndex < bitmaps.length;
        }
        return true;
    }

    /**
     * Mirror of slideInFromRight: pieces are packed from the right edge starting with the last,
     * and the moving piece's right edge, at scrollOffset, travels right from x = 0 until it meets
     * the packed block.
     */
    private boolean slideInFromLeft(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta) * scale;

        float cursor = canvas.getWidth();
        for (int i = 0; i < stepIndex; i++) {
            Bitmap b = bitmaps[bitmaps.length - 1 - i];
            drawBitmapAt(canvas, b, cursor - b.getWidth(), Float.MAX_VALUE);
            cursor = cursor - b.getWidth() - letterSpacing;
        }

        Bitmap current = bitmaps[bitmaps.length - 1 - stepIndex];
        float dx = scrollOffset;
        float target = cursor;
        if (dx > target) {
            dx = target;
        }
        drawBitmapAt(canvas, current, dx - current.getWidth(), Float.MAX_VALUE);

        if (dx == target) {
            stepIndex++;
            scrollOffset = 0.0f;
            return stepIndex < bitmaps.length;
        }
        return true;
    }

    /**
     * Like slideInFromRight, but each piece rises from below the canvas at its packed x until its
     * top reaches the vertically centered position.
     */
    private boolean slideInFromBottom(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta) * scale;

        float cursor = 0.0f;
        for (int i = 0; i < stepIndex; i++) {
            Bitmap b = bitmaps[i];
            drawBitmapAt(canvas, b, cursor, Float.MAX_VALUE);
            cursor += b.getWidth() + letterSpacing;
        }

        Bitmap current = bitmaps[stepIndex];
        float y = canvas.getHeight() - scrollOffset;
        float centerY = (canvas.getHeight() - current.getHeight()) / 2;
        if (y < centerY) {
            y = centerY;
        }
        drawBitmapAt(canvas, current, cursor, y);

        if (y == centerY) {
            stepIndex++;
            scrollOffset = 0.0f;
            return stepIndex < bitmaps.length;
        }
        return true;
    }

    /**
     * Each piece drops from just above the canvas, top at minus its height, at its packed x until
     * it reaches the centered position.
     */
    private boolean slideInFromTop(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta) * scale;

        float cursor = 0.0f;
        for (int i = 0; i < stepIndex; i++) {
            Bitmap b = bitmaps[i];
            drawBitmapAt(canvas, b, cursor, Float.MAX_VALUE);
            cursor += b.getWidth() + letterSpacing;
        }

        Bitmap current = bitmaps[stepIndex];
        float y = scrollOffset - current.getHeight();
        float centerY = (canvas.getHeight() - current.getHeight()) / 2;
        if (y > centerY) {
            y = centerY;
        }
        drawBitmapAt(canvas, current, cursor, y);

        if (y == centerY) {
            stepIndex++;
            scrollOffset = 0.0f;
            return stepIndex < bitmaps.length;
        }
        return true;
    }

    /**
     * Reveals whole pieces left to right as a line at scrollOffset, moving at twice the normal
     * step, passes their right edges; it ends when that line reaches the canvas width, so duration
     * depends on the width and not on text length.
     */
    private boolean flowIn(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta) * scale * 2.0f;

        float cursor = 0.0f;
        for (Bitmap b : bitmaps) {
            if (cursor + b.getWidth() >= scrollOffset) {
                break;
            }
            drawBitmapAt(canvas, b, cursor, Float.MAX_VALUE);
            cursor += b.getWidth() + letterSpacing;
        }
        return scrollOffset < canvas.getWidth();
    }

    /**
     * Five stages move the pieces as a staggered wave, each lagging the previous one by gap: stage
     * 0 goes from centered down to the bottom, stages 1 and 3 from bottom to top, stage 2 from top
     * to bottom, and stage 4 from the top back to centered. A stage ends when the last piece
     * reaches its bound, and the effect ends when stepIndex reaches 5.
     */
    private boolean waveBounce(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta) * scale * 2.0f;

        // gap is a quarter of the first non-null piece's height (integer division), or a tenth of
        // the canvas height when none is found.
        float gap = canvas.getHeight() / 10;
        for (Bitmap b : bitmaps) {
            if (b != null) {
                gap = b.getHeight() / 4;
                break;
            }
        }

        float cursor = 0.0f;
        int pendingFinish = 0;
        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap b = bitmaps[i];
            if (b != null) {
                float y;
                if (stepIndex == 0) {
                    y = (canvas.getHeight() - b.getHeight()) / 2;
                    float offsetY = y + scrollOffset - i * gap;
                    if (offsetY < y) {
                        offsetY = y;
                    }
                    if (b.getHeight() + offsetY > canvas.getHeight()) {
                        offsetY = canvas.getHeight() - b.getHeight();
                        if (i == bitmaps.length - 1) pendingFinish = 1;
                    }
                    y = offsetY;
                } else if (stepIndex == 1 || stepIndex == 3) {
                    y = canvas.getHeight() - scrollOffset - b.getHeight() + i * gap;
                    if (y < 0) {
                        y = 0.0f;
                        if (i == bitmaps.length - 1) pendingFinish = 1;
                    }
                    if (b.getHeight() + y > canvas.getHeight()) {
                        y = canvas.getHeight() - b.getHeight();
                    }
                } else if (stepIndex == 2) {
                    y = scrollOffset - i * gap;
                    if (y < 0) {
                        y = 0.0f;
                    }
                    if (b.getHeight() + y > canvas.getHeight()) {
                        y = canvas.getHeight() - b.getHeight();
                        if (i == bitmaps.length - 1) pendingFinish = 1;
                    }
                } else if (stepIndex == 4) {
                    y = scrollOffset - i * gap;
                    if (y < 0) {
                        y = 0.0f;
                    }
                    float limit = (canvas.getHeight() + b.getHeight()) / 2;
                    if (b.getHeight() + y > limit) {
                        y = limit - b.getHeight();
                        if (i == bitmaps.length - 1) pendingFinish = 1;
                    }
                } else {
                    y = 0.0f;
                }
                drawBitmapAt(canvas, b, cursor, y);
                cursor += b.getWidth() + letterSpacing;
            }
        }

        if (pendingFinish == 1) {
            stepIndex++;
            scrollOffset = 0.0f;
        }

        return stepIndex < 5;
    }

    /**
     * Shears the whole row, reading scrollOffset as degrees: stage 0 goes from 0 to 45, stages 1
     * and 3 from 45 to -45, stage 2 from -45 to 45, and stage 4 from -45 back to 0, after which
     * the effect ends.
     */
    private boolean skewSweep(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta);

        float angle = (float) (scrollOffset / 180.0f * Math.PI);
        boolean finished;

        if (stepIndex == 0) {
            finished = angle >= (float) (Math.PI / 4);
        } else if (stepIndex == 1 || stepIndex == 3) {
            angle = (float) (Math.PI / 4) - angle;
            finished = angle <= -(float) (Math.PI / 4);
        } else if (stepIndex == 2) {
            angle = -(float) (Math.PI / 4) + angle;
            finished = angle >= (float) (Math.PI / 4);
        } else if (stepIndex == 4) {
            angle = -(float) (Math.PI / 4) + angle;
            finished = angle >= 0.0f;
        } else {
            angle = 0.0f;
            finished = false;
        }

        canvas.save();
        float skew = (float) Math.tan(angle);
        canvas.skew(skew, 0);
        // Skew maps x to x + k*y; shifting by -k*H/2 leaves the middle row in place, so the text
        // leans about its center line.
        canvas.translate(-skew * canvas.getHeight() * 0.5f, 0);

        float cursor = 0.0f;
        for (Bitmap b : bitmaps) {
            drawBitmapAt(canvas, b, cursor, Float.MAX_VALUE);
            cursor += b.getWidth() + letterSpacing;
        }
        canvas.restore();

        if (finished) {
            stepIndex++;
            scrollOffset = 0.0f;
        }

        return stepIndex < 5;
    }

    /**
     * Grows pieces from 1.0 to 1.5 and back, twice over (four stages), 100 units of scrollOffset
     * per half-unit of scale. Each piece is scaled from its bottom-left corner with its bottom on
     * the centered baseline, while spacing uses unscaled widths, so enlarged pieces overlap the
     * next ones.
     */
    private boolean pulseScale(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta);

        float scaleBase = scrollOffset / 200.0f;
        float scaleFactor = 1.0f;
        boolean finished = false;

        if (stepIndex == 0 || stepIndex == 2) {
            scaleFactor = 1.0f + scaleBase;
            finished = scaleFactor >= 1.5f;
        } else if (stepIndex == 1 || stepIndex == 3) {
            scaleFactor = 1.5f - scaleBase;
            finished = scaleFactor < 1.0f;
        }

        RectF dst = new RectF();
        float cursor = 0.0f;
        for (Bitmap b : bitmaps) {
            if (b != null) {
                float centerY = (canvas.getHeight() + b.getHeight()) / 2;
                float w = b.getWidth() * scaleFactor;
                float h = b.getHeight() * scaleFactor;
                dst.set(cursor, centerY - h, cursor + w, centerY);
                canvas.drawBitmap(b, null, dst, null);
                cursor += b.getWidth() + letterSpacing;
            }
        }

        if (finished) {
            stepIndex++;
            scrollOffset = 0.0f;
        }
        return stepIndex < 4;
    }

    /**
     * Jitters each piece by a random offset and draws a new set whenever scrollOffset passes 10 or
     * the list is shorter than the piece count, which forces a set on the first draw of a frame.
     * Each new set counts as a step and the effect ends after 20; offsets stay within plus or
     * minus 20 percent of the piece width, truncated to whole pixels.
     */
    private boolean shake(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta);

        if (scrollOffset > 10.0f || shakeOffsets.size() < bitmaps.length) {
            scrollOffset = 0.0f;
            stepIndex++;
            shakeOffsets.clear();
            for (Bitmap b : bitmaps) {
                float range = b.getWidth() * 0.4f;
                int rx = (int) (range * Math.random() - range / 2.0f);
                int ry = (int) (range * Math.random() - range / 2.0f);
                shakeOffsets.add(new Point(rx, ry));
            }
        }

        float cursor = 0.0f;
        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap b = bitmaps[i];
            if (b != null) {
                Point offset = shakeOffsets.get(i);
                float baseY = (canvas.getHeight() - b.getHeight()) / 2;
                canvas.drawBitmap(b, cursor + offset.x, baseY + offset.y, null);
                cursor += b.getWidth() + letterSpacing;
            }
        }

        return stepIndex < 20;
    }

    /**
     * Shows pieces one by one: the piece at stepIndex grows from 0.2 to full size over 80 units of
     * scrollOffset, anchored at its bottom-left corner on the centered baseline, and later pieces
     * are not drawn yet. Ends after the last piece reaches full size.
     */
    private boolean popIn(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta);

        float scaleBase = scrollOffset / 100.0f;
        RectF dst = new RectF();
        float cursor = 0.0f;
        boolean finished = false;
        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap b = bitmaps[i];
            if (b != null) {
                if (i > stepIndex) break;
                float scale = 1.0f;
                if (i == stepIndex) {
                    scale = 0.2f + scaleBase;
                    if (scale >= 1.0f) {
                        finished = true;
                        scale = 1.0f;
                    }
                }
                float centerY = (canvas.getHeight() + b.getHeight()) / 2;
                float w = b.getWidth() * scale;
                float h = b.getHeight() * scale;
                dst.set(cursor, centerY - h, cursor + w, centerY);
                canvas.drawBitmap(b, null, dst, null);
                cursor += b.getWidth() + letterSpacing;
            }
        }

        if (finished) {
            stepIndex++;
            scrollOffset = 0.0f;
        }
        return stepIndex < bitmaps.length;
    }

    /**
     * Same sequence as popIn, but the new piece starts at twice its size and shrinks to 1.0 over
     * 100 units of scrollOffset.
     */
    private boolean shrinkIn(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta);

        float scaleBase = scrollOffset / 100.0f;
        RectF dst = new RectF();
        float cursor = 0.0f;
        boolean finished = false;
        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap b = bitmaps[i];
            if (b != null) {
                if (i > stepIndex) break;
                float scale = 1.0f;
                if (i == stepIndex) {
                    scale = 2.0f - scaleBase;
                    if (scale <= 1.0f) {
                        finished = true;
                        scale = 1.0f;
                    }
                }
                float centerY = (canvas.getHeight() + b.getHeight()) / 2;
                float w = b.getWidth() * scale;
                float h = b.getHeight() * scale;
                dst.set(cursor, centerY - h, cursor + w, centerY);
                canvas.drawBitmap(b, null, dst, null);
                cursor += b.getWidth() + letterSpacing;
            }
        }

        if (finished) {
            stepIndex++;
            scrollOffset = 0.0f;
        }
        return stepIndex < bitmaps.length;
    }

    /**
     * Turns each piece about its own center by scrollOffset degrees and ends after one full turn.
     */
    private boolean spinInPlace(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta);

        float angle = scrollOffset;
        float cursorX = 0.0f;

        for (Bitmap b : bitmaps) {
            canvas.save();
            float baseY = (canvas.getHeight() - b.getHeight()) / 2;
            canvas.rotate(angle, cursorX + b.getWidth() / 2, baseY + b.getHeight() / 2);
            canvas.drawBitmap(b, cursorX, baseY, null);
            canvas.restore();
            cursorX += b.getWidth() + letterSpacing;
        }

        return angle < 360.0f;
    }

    /**
     * Slides the row in from the right edge at half speed while each piece turns; the angle is
     * -720 times the distance travelled over the width, so the pieces make two counterclockwise
     * turns by the time the row starts at x = 0. Example: width 200 and scrollOffset 50 give angle
     * -180 and a row starting at x = 150.
     */
    private boolean spinOrbit(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta) * scale * 0.5f;

        float angle = -(scrollOffset / canvas.getWidth()) * 720.0f;
        float cursorX = canvas.getWidth() - scrollOffset;

        for (Bitmap b : bitmaps) {
            canvas.save();
            float baseY = (canvas.getHeight() - b.getHeight()) / 2;
            canvas.rotate(angle, cursorX + b.getWidth() / 2, baseY + b.getHeight() / 2);
            canvas.drawBitmap(b, cursorX, baseY, null);
            canvas.restore();
            cursorX += b.getWidth() + letterSpacing;
        }

        return scrollOffset < canvas.getWidth();
    }

    /**
     * Like spinInPlace, but the pivot is each piece's bottom center.
     */
    private boolean spinFromBase(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta);

        float angle = scrollOffset;
        float cursorX = 0.0f;

        for (Bitmap b : bitmaps) {
            canvas.save();
            float baseY = (canvas.getHeight() - b.getHeight()) / 2;
            canvas.rotate(angle, cursorX + b.getWidth() / 2, baseY + b.getHeight());
            canvas.drawBitmap(b, cursorX, baseY, null);
            canvas.restore();
            cursorX += b.getWidth() + letterSpacing;
        }

        return angle < 360.0f;
    }

    /**
     * Flips the text over its baseline in two stages at 0.15 times the normal speed. Stage 0 draws
     * into a vertically mirrored canvas, so each piece appears upside down just below its centered
     * bottom edge while its height shrinks to 1 pixel; stage 1 draws pieces upright, growing from
     * that baseline up to full height. Each stage ends when every piece has reached its limit.
     */
    private boolean flipVertical(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta) * scale * 0.15f;
        boolean stepDone = false;
        float cursorX = 0.0f;
        RectF dst = new RectF();

        if (stepIndex == 0) {
            canvas.save();
            // After translate and scale(1, -1), y maps to H - y, so the rectangle from baseY - h
            // to baseY lands on screen from (H + height)/2 down to that value plus h.
            canvas.translate(0, canvas.getHeight());
            canvas.scale(1, -1);
            stepDone = true;
            for (Bitmap b : bitmaps) {
                float baseY = (canvas.getHeight() - b.getHeight()) / 2;
                float h = b.getHeight() - scrollOffset;
                if (h < 1.0f) {
                    h = 1.0f;
                } else {
                    stepDone = false;
                }
                dst.set(cursorX, baseY - h, cursorX + b.getWidth(), baseY);
                canvas.drawBitmap(b, null, dst, null);
                cursorX += b.getWidth() + letterSpacing;
            }
            canvas.restore();
        } else if (stepIndex == 1) {
            stepDone = true;
            for (Bitmap b : bitmaps) {
                float baseY = (canvas.getHeight() + b.getHeight()) / 2;
                float h = scrollOffset;
                if (h > b.getHeight()) {
                    h = b.getHeight();
                } else {
                    stepDone = false;
                }
                dst.set(cursorX, baseY - h, cursorX + b.getWidth(), baseY);
                canvas.drawBitmap(b, null, dst, null);
                cursorX += b.getWidth() + letterSpacing;
            }
        } else {
            stepDone = true;
        }

        if (stepDone) {
            stepIndex++;
            scrollOffset = 0.0f;
        }
        return stepIndex < 2;
    }

    /**
     * Stretches and squashes each piece from the centered baseline in a triangle wave between 0
     * and twice its height, each piece lagging the previous by a fifth of averageHeight; it ends
     * when scrollOffset reaches six times averageHeight.
     */
    private boolean mirrorRepeat(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta) * scale * 0.5f;

        float cursor = 0.0f;
        RectF dst = new RectF();
        float offsetStep = averageHeight * 0.2f;

        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap b = bitmaps[i];
            float baseY = (canvas.getHeight() + b.getHeight()) / 2;
            float h = b.getHeight() + scrollOffset - i * offsetStep;
            if (h < b.getHeight()) {
                h = (float) b.getHeight();
            }
            // h is folded into a period of twice the height, with odd cycles reversed. Example,
            // height 20: h = 20 draws 20 tall, h = 50 is cycle 1 with remainder 10 and draws 30
            // tall, h = 90 is cycle 2 with remainder 10 and draws 10 tall.
            int period = b.getHeight() * 2;
            int cycles = (int) (h / period);
            float mod = h - cycles * period;
            if (cycles % 2 != 0) {
                mod = period - mod;
            }
            dst.set(cursor, baseY - mod, cursor + b.getWidth(), baseY);
            canvas.drawBitmap(b, null, dst, null);
            cursor += b.getWidth() + letterSpacing;
        }

        return scrollOffset < averageHeight * 6;
    }

    /**
     * Drops pieces from above, each lagging the previous by 2*scale pixels, until its bottom edge
     * rests at the centered position (H + height)/2; it ends when every piece rests.
     */
    private boolean cascadeDown(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta) * scale;

        float offsetStep = scale * 2.0f;
        float cursorX = 0.0f;
        boolean finished = true;

        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap b = bitmaps[i];
            if (b != null) {
                float baseY = scrollOffset - i * offsetStep;
                float limit = (canvas.getHeight() + b.getHeight()) / 2;
                if (baseY > limit) {
                    baseY = limit;
                } else {
                    finished = false;
                }
                drawBitmapAt(canvas, b, cursorX, baseY - b.getHeight());
                cursorX += b.getWidth() + letterSpacing;
            }
        }

        return !finished;
    }

    /**
     * Each piece's bottom edge falls to threshold, bounces up to lowerThreshold and falls back to
     * rest at threshold; it is tilted -45 degrees about its center during the first fall and the
     * bounce, and upright afterwards. path records the phase (0 falling, 1 rising, 2 falling
     * again, 3 resting), and the effect ends when every piece rests.
     */
    private boolean cascadeDiagonal(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta) * scale;

        float offsetStep = scale * 2.0f;
        float cursorX = 0.0f;
        boolean finished = true;
        float threshold = (canvas.getHeight() + averageHeight) / 2.0f;
        float lowerThreshold = averageHeight > threshold / 2.0f ? threshold / 2.0f : averageHeight;

        for (int i = 0; i < bitmaps.length; i++) {
            Bitmap b = bitmaps[i];
            float baseY = scrollOffset - i * offsetStep;
            int path = 0;
            // Example: H 100 and averageHeight 20 give threshold 60 and lowerThreshold 20. Raw 70
            // folds to 50 (path 1); raw 110 folds to 10, below 20, and reflects to 30 (path 2);
            // raw 141 reflects to 61 and is clamped to 60 (path 3).
            if (baseY > threshold) {
                baseY = threshold - (baseY - threshold);
                if (baseY < lowerThreshold) {
                    baseY = lowerThreshold - baseY + lowerThreshold;
                    path = 2;
                    if (baseY > threshold) {
                        baseY = threshold;
                        path = 3;
                    }
                } else {
                    path = 1;
                }
            }
            if (path != 3) finished = false;

            canvas.save();
            if (path == 0 || path == 1) {
                canvas.rotate(-45.0f, cursorX + b.getWidth() / 2, baseY - b.getHeight() / 2);
            }
            canvas.drawBitmap(b, cursorX, baseY - b.getHeight(), null);
            canvas.restore();
            cursorX += b.getWidth() + letterSpacing;
        }

        return !finished;
    }

    /**
     * Grows the row from a factor of 0.1 to 1.0 while scrollOffset covers 0.9 of the width. The
     * translate and the scale about (W, H/2) combine to map a point (x, y) to (W + f(x - W), f*y),
     * so the row grows out of the top-right corner; it ends when the factor reaches 1.
     */
    private boolean zoomFromCenter(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta) * scale;

        float factor = 1.0f * (scrollOffset / canvas.getWidth()) + 0.1f;
        canvas.translate(0, -(canvas.getHeight() / 2.0f) * (1.0f - factor));
        canvas.scale(factor, factor, canvas.getWidth(), canvas.getHeight() / 2);

        float cursor = 0.0f;
        for (Bitmap b : bitmaps) {
            canvas.drawBitmap(b, cursor, (canvas.getHeight() - b.getHeight()) / 2, null);
            cursor += b.getWidth() + letterSpacing;
        }
        return factor < 1.0f;
    }

    /**
     * Shares drawCenteredStatic with types 24 and 30.
     */
    private boolean drawHoldCenter(Canvas canvas, long delta) {
        return drawCenteredStatic(canvas, delta);
    }

    private boolean drawHoldCenterAlt(Canvas canvas, long delta) {
        return drawCenteredStatic(canvas, delta);
    }

    /**
     * Widens each piece from zero to its normal width, anchored at its left edge, as stretch =
     * scrollOffset/50 goes from 0 to 1; positions use unscaled widths, so gaps show between
     * narrowed pieces.
     */
    private boolean stretchIn(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta);

        float stretch = 0.5f * scrollOffset / 25.0f;
        float cursor = 0.0f;
        RectF dst = new RectF();
        for (Bitmap b : bitmaps) {
            float baseY = (canvas.getHeight() - b.getHeight()) / 2;
            dst.set(cursor, baseY, cursor + b.getWidth() * stretch, baseY + b.getHeight());
            canvas.drawBitmap(b, null, dst, null);
            cursor += b.getWidth() + letterSpacing;
        }
        return stretch < 1.0f;
    }

    /**
     * Moves the whole row along a diagonal at half speed: the translation starts at (W, -H/2) and
     * reaches (0, 0) when scrollOffset equals W, where the effect ends. Example: W 200 and
     * scrollOffset 100 translate by (100, -H/4).
     */
    private boolean slideDiagonal(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta) * scale * 0.5f;

        float offsetX = canvas.getWidth() - scrollOffset;
        canvas.translate(offsetX, -(offsetX / canvas.getWidth()) * (canvas.getHeight() / 2));

        float cursor = 0.0f;
        for (Bitmap b : bitmaps) {
            canvas.drawBitmap(b, cursor, (canvas.getHeight() - b.getHeight()) / 2, null);
            cursor += b.getWidth() + letterSpacing;
        }

        return scrollOffset < canvas.getWidth();
    }

    /**
     * Puts each piece's bottom edge on a line falling from H at x = 0 toward 0 at x = W, shifted
     * up by 8 times scrollOffset, and wraps anything above the top down once by H. A pass ends
     * each time the shift exceeds H, and the effect ends after 8 passes.
     */
    private boolean waveRise(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta) * scale;

        float offsetY = 0.5f * 16.0f * scrollOffset;
        float cursor = 0.0f;
        for (Bitmap b : bitmaps) {
            float y = canvas.getHeight() - cursor / canvas.getWidth() * canvas.getHeight() - offsetY;
            if (y < 0) {
                y += canvas.getHeight();
            }
            canvas.drawBitmap(b, cursor, y - b.getHeight(), null);
            cursor += b.getWidth() + letterSpacing;
        }

        if (offsetY > canvas.getHeight()) {
            scrollOffset = 0.0f;
            stepIndex++;
        }
        return stepIndex < 8;
    }

    /**
     * Scales each piece about its bottom-left corner from 0.1 to past 1.0 while scrollOffset goes
     * from 0 to 90, and does this twice.
     */
    private boolean zoomStep(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta);

        float zoom = 0.5f * (scrollOffset / 50.0f) + 0.1f;
        float cursor = 0.0f;
        for (Bitmap b : bitmaps) {
            float baseY = (canvas.getHeight() - b.getHeight()) / 2;
            canvas.save();
            canvas.scale(zoom, zoom, cursor, b.getHeight() + baseY);
            canvas.drawBitmap(b, cursor, baseY, null);
            canvas.restore();
            cursor += b.getWidth() + letterSpacing;
        }

        if (zoom > 1.0f) {
            scrollOffset = 0.0f;
            stepIndex++;
        }
        return stepIndex < 2;
    }

    /**
     * Four stages alternate shrinking from 1.0 to 0.2 (even stages) and growing back (odd stages),
     * 30 units of scrollOffset per unit of scale. Stages 1 and 2 lay the pieces out in reverse
     * order, so the row shrinks in normal order, grows and shrinks reversed, then grows back in
     * normal order; the local scale hides the scale field.
     */
    private boolean scaleFlipCycle(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta);

        float factor = scrollOffset / 30.0f;
        boolean stepDone;

        float scale;
        if (stepIndex % 2 == 0) {
            scale = 1.0f - factor;
            stepDone = scale < 0.2;
        } else {
            scale = factor + 0.2f;
            stepDone = scale > 1.0f;
        }

        int totalWidth = 0;
        int maxHeight = 0;
        for (Bitmap b : bitmaps) {
            totalWidth += b.getWidth() + letterSpacing;
            if (b.getHeight() > maxHeight) {
                maxHeight = b.getHeight();
            }
        }

        canvas.save();
        // The pivot is the middle of the laid-out row width and the bottom of the tallest centered
        // piece, so the row shrinks toward its bottom center.
        canvas.scale(scale, scale, totalWidth / 2, (canvas.getHeight() + maxHeight) / 2);
        float cursor = 0.0f;
        if (stepIndex == 0 || stepIndex == 3) {
            for (Bitmap b : bitmaps) {
                canvas.drawBitmap(b, cursor, (canvas.getHeight() - b.getHeight()) / 2, null);
                cursor += b.getWidth() + letterSpacing;
            }
        } else {
            for (int i = bitmaps.length - 1; i >= 0; i--) {
                Bitmap b = bitmaps[i];
                canvas.drawBitmap(b, cursor, (canvas.getHeight() - b.getHeight()) / 2, null);
                cursor += b.getWidth() + letterSpacing;
            }
        }
        canvas.restore();

        if (stepDone) {
            scrollOffset = 0.0f;
            stepIndex++;
        }
        return stepIndex < 4;
    }

    private boolean drawHoldCenterTwo(Canvas canvas, long delta) {
        return drawCenteredStatic(canvas, delta);
    }

    /**
     * Turns each piece one counterclockwise turn as angle goes from 0 to -360 over 720 units of
     * scrollOffset, while the extra gap 360 + angle between pieces shrinks to zero and startX
     * shifts left by half of the total extra gap. Example: 4 pieces at angle -90 get 270 extra
     * each and start at x = -540.
     */
    private boolean spinCircle(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta);

        float angle = -scrollOffset / 2.0f;
        float startX = -bitmaps.length * (360.0f + angle) / 2.0f;
        float cursorX = startX;

        for (Bitmap b : bitmaps) {
            canvas.save();
            float baseY = (canvas.getHeight() - b.getHeight()) / 2;
            canvas.rotate(angle, cursorX + b.getWidth() / 2, baseY + b.getHeight() / 2);
            canvas.drawBitmap(b, cursorX, baseY, null);
            canvas.restore();
            cursorX += b.getWidth() + letterSpacing + (360.0f + angle);
        }

        return angle > -360.0f;
    }

    /**
     * Five stages alternate growing from 0.1 to 1.0 (even stages) and shrinking back (odd stages),
     * 100 units of scrollOffset per unit of scale, so the row grows three times, shrinks twice and
     * ends at full size.
     */
    private boolean scaleAlternate(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta);

        float scaleBase = scrollOffset / 100.0f;
        float scale;
        boolean stepDone;

        if (stepIndex % 2 == 0) {
            scale = scaleBase + 0.1f;
            stepDone = scale > 1.0f;
        } else {
            scale = 1.0f - scaleBase;
            stepDone = scale < 0.1;
        }

        int totalWidth = 0;
        int maxHeight = 0;
        for (Bitmap b : bitmaps) {
            totalWidth += b.getWidth() + letterSpacing;
            if (b.getHeight() > maxHeight) {
                maxHeight = b.getHeight();
            }
        }

        canvas.save();
        canvas.scale(scale, scale, totalWidth / 2, (canvas.getHeight() + maxHeight) / 2);
        float cursor = 0.0f;
        for (Bitmap b : bitmaps) {
            canvas.drawBitmap(b, cursor, (canvas.getHeight() - b.getHeight()) / 2, null);
            cursor += b.getWidth() + letterSpacing;
        }
        canvas.restore();

        if (stepDone) {
            scrollOffset = 0.0f;
            stepIndex++;
        }
        return stepIndex < 5;
    }

    /**
     * Rocks each piece about its bottom center with the same stages as skewSweep, reading
     * scrollOffset/2 as degrees: 0 to 45, 45 to -45, -45 to 45, 45 to -45, then -45 to 0.
     */
    private boolean tiltSwing(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta);

        float angle = scrollOffset / 2.0f;
        boolean finished = false;

        if (stepIndex == 0) {
            finished = angle > 45.0f;
        } else if (stepIndex == 1 || stepIndex == 3) {
            angle = 45.0f - angle;
            finished = angle < -45.0f;
        } else if (stepIndex == 2) {
            angle -= 45.0f;
            finished = angle > 45.0f;
        } else if (stepIndex == 4) {
            angle -= 45.0f;
            finished = angle > 0.0f;
        } else {
            angle = 0.0f;
        }

        float cursor = 0.0f;
        for (Bitmap b : bitmaps) {
            canvas.save();
            float baseY = (canvas.getHeight() - b.getHeight()) / 2;
            canvas.rotate(angle, cursor + b.getWidth() / 2, baseY + b.getHeight());
            canvas.drawBitmap(b, cursor, baseY, null);
            canvas.restore();
            cursor += b.getWidth() + letterSpacing;
        }

        if (finished) {
            scrollOffset = 0.0f;
            stepIndex++;
        }
        return stepIndex < 5;
    }

    /**
     * Draws the row packed from x = 0, vertically centered and without motion; scrollOffset only
     * serves as a timer, and the effect ends when it reaches the canvas width.
     */
    private boolean drawCenteredStatic(Canvas canvas, long delta) {
        scrollOffset += computeStep(delta);

        float cursor = 0.0f;
        for (Bitmap b : bitmaps) {
            drawBitmapAt(canvas, b, cursor, (canvas.getHeight() - b.getHeight()) / 2);
            cursor += b.getWidth() + letterSpacing;
        }
        return scrollOffset < canvas.getWidth();
    }

    /**
     * Turns elapsed milliseconds into a frame count at 60 frames per second, then multiplies by a
     * speed factor and 0.5. Levels 1 to 4 give 1/5, 1/4, 1/3 and 1/2, level 5 gives 1, and each
     * level above that adds 1. Example: delta 33.3 ms at level 3 gives 0.5 * 2 * 1/3, about 0.33.
     */
    private float computeStep(long delta) {
        float factor = delta / (1000.0f / 60.0f);
        float speed = effectSpeed >= 5 ? (effectSpeed - 4) : (1.0f / (6 - effectSpeed));
        return 0.5f * factor * speed;
    }

    /**
     * Wraps one step past either end: too large becomes 0, and a negative index becomes the last
     * frame.
     */
    private int wrapIndex(int index) {
        if (index >= bitmapCount) {
            index = 0;
        }
        if (index < 0) {
            index = bitmapCount - 1;
        }
        return index;
    }

    /**
     * Draws a bitmap at the given coordinates.
     * If x or y is Float.MAX_VALUE, that dimension is centered.
     */
    private void drawBitmapAt(Canvas canvas, Bitmap bitmap, float x, float y) {
        // Null or recycled bitmaps are skipped silently; centering uses integer division of the
        // size difference.
        if (bitmap == null || bitmap.isRecycled()) return;

        float centeredX = x;
        if (x == Float.MAX_VALUE) {
            centeredX = (canvas.getWidth() - bitmap.getWidth()) / 2;
        }

        float centeredY = y;
        if (y == Float.MAX_VALUE) {
            centeredY = (canvas.getHeight() - bitmap.getHeight()) / 2;
        }

        canvas.drawBitmap(bitmap, centeredX, centeredY, null);
    }

    /**
     * Scales the strip to the full canvas height, keeping its aspect ratio, and returns the drawn
     * width, or 0 for a missing bitmap, which ends the caller's loop. leftToRight puts the strip's
     * left edge at x; otherwise x is its right edge. Example: canvas height 64 and a 200 by 32
     * strip give ratio 2 and width 400.
     */
    private float drawHorizontalStrip(Canvas canvas, Bitmap bitmap, float x, boolean leftToRight) {
        if (bitmap == null || bitmap.isRecycled()) return 0;

        float ratio = canvas.getHeight() / (float) bitmap.getHeight();
        float dstW = bitmap.getWidth() * ratio;

        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (leftToRight) {
            dstRect.set(x, 0, x + dstW, canvas.getHeight());
        } else {
            dstRect.set(x - dstW, 0, x, canvas.getHeight());
        }

        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        return dstW;
    }

    /**
     * Counterpart for vertical scrolling: the strip fills the canvas width, keeps its aspect ratio
     * and returns its drawn height; topToBottom puts its top at y, otherwise y is its bottom.
     */
    private float drawVerticalStrip(Canvas canvas, Bitmap bitmap, float y, boolean topToBottom) {
        if (bitmap == null || bitmap.isRecycled()) return 0;

        float ratio = canvas.getWidth() / (float) bitmap.getWidth();
        float dstH = bitmap.getHeight() * ratio;

        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        if (topToBottom) {
            dstRect.set(0, y, canvas.getWidth(), y + dstH);
        } else {
            dstRect.set(0, y - dstH, canvas.getWidth(), y);
        }

        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        return dstH;
    }
}
