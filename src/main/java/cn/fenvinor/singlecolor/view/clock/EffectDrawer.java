/*
 * Plays a sequence of frame bitmaps onto a Canvas, either as timed transitions (hold the frame,
 * then animate the next one in) or as a continuous scroll of frames laid edge to edge. selectFrame
 * resets the state, asks the EffectSource for that frame's bitmap and reads its Effects settings.
 * The host then calls draw each tick with the grid size; draw turns elapsed time into progress and
 * hands off to drawPhase or drawScroll, which pick the per-effect geometry. Bitmaps arrive
 * separately through onBitmapLoaded into a cache shared with preload and eviction, all guarded by
 * one lock. setSource must be called before selectFrame or draw, since both dereference the
 * source.
 */
package cn.fenvinor.singlecolor.view.clock;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;

import cn.fenvinor.singlecolor.consts.ContinuousEffectType;
import cn.fenvinor.singlecolor.consts.SingleEffectType;
import cn.fenvinor.singlecolor.model.effect.Effects;

import java.util.ArrayList;
import java.util.List;

public class EffectDrawer {
    private static final String TAG = "EffectDrawer";
    /**
     * Shared scratch objects reused by every draw helper; each helper overwrites them before
     * drawing, so no allocation happens per frame.
     */
    private final Rect srcRect = new Rect();
    private final RectF dstRect = new RectF();
    private final Paint paint = new Paint();
    /**
     * Reset by each clip-based effect before it adds its shapes, then consumed by clipDrawPath or
     * clipPath.
     */
    private final Path path = new Path();
    /**
     * Frame index to cached bitmap; an evicted entry is stored as null rather than removed, and
     * getBitmap treats null as a miss that triggers a load.
     */
    private SparseArray<Bitmap> bitmaps;
    private EffectSource source;
    /**
     * Indices, as strings, of loads requested but not yet delivered; requestLoad uses it to avoid
     * duplicate requests and onBitmapLoaded accepts only bitmaps listed here.
     */
    private List<String> loadingKeys;
    // 最大效果
    private final static int MAX_EFFECT = 39;
    // 效果类型
    private int effectType;
    // 速度
    private int speed;
    // 当前索引
    private int currentIndex;
    // 保持时间，单位毫秒
    private int holdTime;
    // 是否清空图像
    private boolean clearImmediately;
    // 上一张是否清空
    private boolean prevClear;
    private final Object lock = new Object();
    /**
     * In scroll mode, true wraps from the last frame straight to the first; false steps to an
     * out-of-range index that draws as a blank gap before the sequence restarts.
     */
    private boolean headTail;
    /**
     * Grid size from the latest draw call; effect lengths and end conditions are counted in these
     * cells.
     */
    private int columns;
    private int rows;
    private boolean scrollMode;
    /**
     * Pixels per grid cell, used to turn cell counts into canvas coordinates.
     */
    private float scaleX;
    private float scaleY;
    /**
     * In the hold phase this counts milliseconds; in the effect phase and in scroll mode it counts
     * grid cells moved, fractional between ticks.
     */
    private float progress;
    /**
     * Time of the previous draw, from elapsedRealtime, used to compute the per-tick delta.
     */
    private long lastTime;
    /**
     * A non-primary drawer rerolls random effects on every frame and turns scroll settings into
     * single transitions (see refreshEffect).
     */
    private boolean primary;
    // 0：保持显示，1：播放效果
    private int phase;

    // 图片帧
    public interface EffectSource {

        /**
         * Called under the lock; the host is expected to answer later with onBitmapLoaded for the
         * same index, otherwise the frame stays blank and stays listed as loading.
         */
        void loadFrame(int index);

        int getCount();

        Effects getEffect(int index);

    }

    /**
     * Defaults start with effect 1 (slide left) and clearImmediately true, so the first
     * refreshEffect copies true into prevClear and the first transition draws no previous frame.
     */
    public EffectDrawer(boolean primary) {
        effectType = 1;
        speed = 10;
        holdTime = 0;
        clearImmediately = true;
        this.primary = primary;
        bitmaps = new SparseArray<>();
        loadingKeys = new ArrayList<>();
    }

    public void setSource(EffectSource source) {
        this.source = source;
    }

    /**
     * Sets phase 1 so the selected frame enters with its own effect at once; an index outside the
     * source range falls back to 0.
     */
    public void selectFrame(int index) {
        phase = 1;
        progress = 0;
        if (index >= 0 && index < source.getCount()) {
            currentIndex = index;
        } else {
            currentIndex = 0;
        }
        // Clearing loadingKeys here means a bitmap still on its way from an earlier request is
        // discarded by onBitmapLoaded.
        synchronized (lock) {
            loadingKeys.clear();
            bitmaps.clear();
        }
        requestLoad(currentIndex);
        refreshEffect(currentIndex);
    }

    /**
     * Stores a delivered bitmap only if its index is still pending; a duplicate or stale delivery
     * is ignored and the bitmap is not kept.
     */
    public void onBitmapLoaded(Bitmap bitmap, int index) {
        synchronized (lock) {
            if (loadingKeys.contains(String.valueOf(index))) {
                loadingKeys.remove(String.valueOf(index));
                bitmaps.put(index, bitmap);
            }
        }
    }

    /**
     * Example: a 640 px wide canvas with 64 columns gives scaleX 10, so one cell of progress moves
     * content 10 px.
     */
    public void draw(Canvas canvas, int columns, int rows) {
        this.columns = columns;
        this.rows = rows;
        if (this.columns > 0) {
            scaleX = ((float) canvas.getWidth()) / this.columns;
        } else {
            scaleX = 1;
        }
        if (this.rows > 0) {
            scaleY = ((float) canvas.getHeight()) / this.rows;
        } else {
            scaleY = 1;
        }
        // A gap over 3000 ms or a negative gap counts as zero, so a pause or the first call
        // (lastTime 0) does not make the animation jump ahead.
        long currentTime = SystemClock.elapsedRealtime();
        long delta = currentTime - lastTime;
        if (delta > 3000 || delta < 0) {
            delta = 0;
        }
        if (scrollMode) {
            drawScroll(canvas, delta);
        } else {
            drawPhase(canvas, delta);
        }
        // Recorded after drawing so the next call measures the full interval since this one.
        lastTime = currentTime;
    }

    /**
     * Bounds-checked and deduplicated; the lock is reentrant, so getBitmap and preloadNeighbors
     * can call this while already holding it.
     */
    private void requestLoad(int index) {
        synchronized (lock) {
            if (index < 0 || index >= source.getCount()) {
                return;
            }
            if (!loadingKeys.contains(String.valueOf(index))) {
                loadingKeys.add(String.valueOf(index));
                source.loadFrame(index);
            }
        }
    }

    // 刷新效果
    private void refreshEffect(int index) {
        if (index < 0 || index >= source.getCount()) {
            Log.d(TAG, "refreshEffect::illegal index: " + index);
            return;
        }
        Effects effects = source.getEffect(index);
        if (effects == null) {
            Log.d(TAG, "refreshEffect::null effects!");
            return;
        }
        if (effects.displayStatic) {
            effectType = 0;
        } else if (effects.random) {
            // Math.random() * 39 lies in [0, 39), so the cast plus one gives 1 to 39, matching
            // drawEffect's effect cases; the primary drawer rerolls only on frame 0, keeping one
            // effect for the whole cycle.
            if (currentIndex == 0 || !this.primary) {
                effectType = (int) (Math.random() * MAX_EFFECT) + 1;
            }
        } else {
            effectType = effects.effect;
        }
        speed = effects.speed;
        // Seconds become milliseconds; a static frame is held at least 300 ms so its hold phase
        // lasts several ticks.
        holdTime = effects.holdTime * 1000;
        if (effectType == 0 && holdTime < 300) {
            holdTime = 300;
        }
        // prevClear keeps the outgoing frame's flag before it is replaced; effects draw the old
        // frame beside or behind the new one only when prevClear is false.
        prevClear = clearImmediately;
        clearImmediately = effects.clearImmediately;
        // Type 0 selects continuous scrolling; any other type uses the hold-and-transition cycle.
        scrollMode = effects.type == 0;
        headTail = effects.headtail;
        // A non-primary drawer does not scroll: it plays a single transition with no hold,
        // swapping each continuous direction constant for the matching single-effect constant and
        // keeping other values unchanged.
        if (!this.primary && scrollMode) {
            scrollMode = false;
            holdTime = 0;
            switch (effectType) {
                case ContinuousEffectType.MOVE_LEFT:
                    effectType = SingleEffectType.MOVE_LEFT;
                    break;
                case ContinuousEffectType.MOVE_RIGHT:
                    effectType = SingleEffectType.MOVE_RIGHT;
                    break;
                case ContinuousEffectType.MOVE_UP:
                    effectType = SingleEffectType.MOVE_UP;
                    break;
                default:
                    break;
            }
        }
    }

    // 预加载下一张，释放上一张
    private void preloadNeighbors() {
        synchronized (lock) {
            int size = source.getCount();
            int index = currentIndex + 1;
            if (index >= size) {
                index = 0;
            }
            if (bitmaps.get(index) == null) {
                requestLoad(index);
            }
            index = currentIndex - 1;
            if (index < 0) {
                index = source.getCount() - 1;
            }
            // With 3 or fewer frames every bitmap stays cached, so short sequences are not
            // reloaded each cycle.
            if (size > 3) {
                bitmaps.put(index, null);
            }
        }
    }

    /**
     * Wraps to 0 after the last frame and reloads the effect settings; it does not request a load,
     * relying on the bitmap preloaded by preloadNeighbors.
     */
    private void advance() {
        synchronized (lock) {
            currentIndex++;
            if (currentIndex >= source.getCount()) {
                currentIndex = 0;
            }
            refreshEffect(currentIndex);
        }
    }

    /**
     * Scroll helpers call this when a frame has fully left the view; the target may be -1 or count
     * when headTail is false, and the departing frame is evicted only with more than 3 frames.
     */
    private void jumpTo(int from, int to) {
        synchronized (lock) {
            currentIndex = to;
            if (source.getCount() > 3) {
                bitmaps.put(from, null);
            }
        }
    }

    /**
     * Returns null and starts a load on a cache miss, so scrolling fetches frames as they come
     * into view.
     */
    private Bitmap getBitmap(int index) {
        synchronized (lock) {
            if (index >= source.getCount() || index < 0) {
                return null;
            }
            Bitmap bitmap = bitmaps.get(index);
            if (bitmap == null) {
                requestLoad(index);
            }
            return bitmap;
        }
    }

    /**
     * Cache lookup only; a missing current bitmap just draws nothing until it arrives.
     */
    private Bitmap getCurrentBitmap() {
        synchronized (lock) {
            return bitmaps.get(currentIndex);
        }
    }

    /**
     * Frame before the current one, wrapping from 0 to the last index.
     */
    private Bitmap getPreviousBitmap() {
        synchronized (lock) {
            int index = currentIndex - 1;
            if (index < 0) {
                index = source.getCount() - 1;
            }
            return bitmaps.get(index);
        }
    }

    /**
     * Phase 0 holds the current frame for holdTime ms, then advances and starts phase 1; phase 1
     * runs the effect until it reports it is done.
     */
    private void drawPhase(Canvas canvas, long delta) {
        if (phase == 0) {
            drawCurrent(canvas);
            progress += delta;
            if (progress >= holdTime) {
                phase = 1;
                progress = 0;
                advance();
            }
        } else {
            // Cells per millisecond is 1 / (speed + 5). Example: speed 10 and 60 ms ticks add 4
            // cells per tick, so a 64-column slide lasts 16 ticks, about 960 ms.
            progress += ((float) delta) / (speed + 5);
            // Progress is truncated to whole cells, so effects move in steps of one cell.
            if (!drawEffect(canvas, (int) progress)) {
                phase = 0;
                progress = 0;
                // Drawing the current frame right away fills the tick in which the effect
                // finished, so that tick is not left empty.
                preloadNeighbors();
                drawCurrent(canvas);
            }
        }
    }

    /**
     * Progress is never reset here; the scroll helpers subtract a frame's size once it leaves
     * view, keeping progress relative to currentIndex. Effect types other than the three
     * directions draw nothing.
     */
    private void drawScroll(Canvas canvas, long delta) {
        progress += ((float) delta) / (speed + 5);
        switch (effectType) {
            case ContinuousEffectType.MOVE_LEFT:
                scrollLeft(canvas);
                break;
            case ContinuousEffectType.MOVE_RIGHT:
                scrollRight(canvas);
                break;
            case ContinuousEffectType.MOVE_UP:
                scrollUp(canvas);
                break;
            default:
                break;
        }
    }

    // 绘制效果
    private boolean drawEffect(Canvas canvas, int timeIndex) {
        switch (effectType) {
            case 0:
            default:
                return false;
            case 1:
                return slideLeft(canvas, timeIndex);
            case 2:
                return slideRight(canvas, timeIndex);
            case 3:
                return slideUp(canvas, timeIndex);
            case 4:
                return slideDown(canvas, timeIndex);
            case 5:
                return wipeRight(canvas, timeIndex);
            case 6:
                return wipeLeft(canvas, timeIndex);
            case 7:
                return wipeUpBottom(canvas, timeIndex);
            case 8:
                return wipeDownTop(canvas, timeIndex);
            case 9:
                return expandVerticalCenter(canvas, timeIndex);
            case 10:
                return splitVertical(canvas, timeIndex);
            case 11:
                return expandHorizontalCenter(canvas, timeIndex);
            case 12:
                return splitHorizontal(canvas, timeIndex);
            case 13:
                return verticalCellWipe(canvas, timeIndex);
            case 14:
                return horizontalCellWipe(canvas, timeIndex);
            case 15:
                return triangleCornerWipe(canvas, timeIndex);
            case 16:
                return parallelogramWipe(canvas, timeIndex);
            case 17:
                return diamondGrow(canvas, timeIndex);
            case 18:
                return wedgeFromBottom(canvas, timeIndex);
            case 19:
                return sweepRight(canvas, timeIndex);
            case 20:
                return sweepLeft(canvas, timeIndex);
            case 21:
                return stripeSlideHorizontal(canvas, timeIndex);
            case 22:
                return blockWipeDown(canvas, timeIndex);
            case 23:
                return blockWipeUp(canvas, timeIndex);
            case 24:
                return blockWipeLeft(canvas, timeIndex);
            case 25:
                return blockWipeRight(canvas, timeIndex);
            case 26:
                return horizontalBlinds(canvas, timeIndex);
            case 27:
                return verticalBlinds(canvas, timeIndex);
            case 28:
                return slideDownMirror(canvas, timeIndex);
            case 29:
                return slideDownCopy(canvas, timeIndex);
            case 30:
                return slideUpMirror(canvas, timeIndex);
            case 31:
                return slideUpCopy(canvas, timeIndex);
            case 32:
                return wipeRightAgain(canvas, timeIndex);
            case 33:
                return wipeLeftAgain(canvas, timeIndex);
            case 34:
                return blink(canvas, timeIndex);
            case 35:
                return flashRed(canvas, timeIndex);
            case 36:
                return wipeDown(canvas, timeIndex);
            case 37:
                return wipeUp(canvas, timeIndex);
            case 38:
                return expandVertical(canvas, timeIndex);
            case 39:
                return stretchVertical(canvas, timeIndex);
        }
    }

    /**
     * 向左移动
     */
    private void scrollLeft(Canvas canvas) {
        int size = this.source.getCount();
        int index = currentIndex;
        float x = -progress * scaleX;
        while (x < canvas.getWidth()) {
            float delta = canvas.getWidth();
            if (index >= 0 && index < size) {
                delta = drawBitmapRight(canvas, getBitmap(index), x);
            }
            // A zero width means the bitmap is not loaded yet, so the loop stops rather than
            // drawing later frames over the gap.
            if (delta <= 0) {
                break;
            }
            x += delta;
            int nextIndex = index + 1;
            if (nextIndex >= size) {
                // Without headTail the index becomes -1, which draws as a canvas-wide blank and
                // then steps to 0 on the next pass.
                nextIndex = headTail ? 0 : -1;
            }
            // The frame's right edge is off-screen. Example: scaleX 10 and progress 25 put x at
            // -250; a 200 px frame leaves x at -50, so progress drops to 5 and the next frame
            // becomes current.
            if (x < 0) {
                this.progress -= delta / this.scaleX;
                jumpTo(index, nextIndex);
            }
            index = nextIndex;
        }
    }

    /**
     * 向右移动
     */
    private void scrollRight(Canvas canvas) {
        int size = this.source.getCount();
        int index = currentIndex;
        float x = canvas.getWidth() + progress * scaleX;
        float prev = canvas.getWidth();
        while (x > 0) {
            float delta;
            if (index >= 0 && index < size) {
                delta = drawBitmapLeft(canvas, getBitmap(index), x);
            } else {
                delta = prev;
            }
            if (delta <= 0) {
                break;
            }
            x -= delta;
            int nextIndex = index - 1;
            if (nextIndex < 0) {
                // Without headTail the index becomes count, an out-of-range blank slot one canvas
                // wide, which then steps down to the last frame.
                nextIndex = headTail ? (size - 1) : size;
            }
            // A frame whose left edge is past the canvas's right side has left view, so its width
            // comes out of progress and the current index moves on.
            if (x > prev) {
                progress -= delta / scaleX;
                jumpTo(index, nextIndex);
            }
            index = nextIndex;
        }
    }

    /**
     * 向上移动
     */
    private void scrollUp(Canvas canvas) {
        int size = this.source.getCount();
        int index = currentIndex;
        float y = -progress * scaleY;
        while (y < canvas.getHeight()) {
            float delta = canvas.getHeight();
            if (index >= 0 && index < size) {
                delta = drawBitmapDown(canvas, getBitmap(index), y);
            }
            if (delta <= 0) {
                break;
            }
            y += delta;
            int nextIndex = index + 1;
            if (nextIndex >= size) {
                nextIndex = headTail ? 0 : -1;
            }
            if (y < 0) {
                progress -= delta / scaleY;
                jumpTo(index, nextIndex);
            }
            index = nextIndex;
        }
    }

    // 从右向左移动
    private boolean slideLeft(Canvas canvas, int timeIndex) {
        if (timeIndex >= columns) {
            return false;
        }
        float x = timeIndex * scaleX;
        if (!prevClear) {
            drawBitmapAt(canvas, getPreviousBitmap(), -x, 0);
        }
        drawBitmapAt(canvas, getCurrentBitmap(), -x + canvas.getWidth(), 0);
        return true;
    }

    // 从左向右移动
    private boolean slideRight(Canvas canvas, int timeIndex) {
        if (timeIndex >= columns) {
            return false;
        }
        float x = timeIndex * scaleX;
        if (!prevClear) {
            drawBitmapAt(canvas, getPreviousBitmap(), x, 0);
        }
        drawBitmapAt(canvas, getCurrentBitmap(), x - canvas.getWidth(), 0);
        return true;
    }

    // 从下向上移动
    private boolean slideUp(Canvas canvas, int timeIndex) {
        if (timeIndex >= rows) {
            return false;
        }
        float y = timeIndex * scaleY;
        if (!prevClear) {
            drawBitmapAt(canvas, getPreviousBitmap(), 0, -y);
        }
        drawBitmapAt(canvas, getCurrentBitmap(), 0, -y + canvas.getHeight());
        return true;
    }

    // 从上向下移动
    private boolean slideDown(Canvas canvas, int timeIndex) {
        if (timeIndex >= rows) {
            return false;
        }
        float y = timeIndex * scaleY;
        if (!prevClear) {
            drawBitmapAt(canvas, getPreviousBitmap(), 0, y);
        }
        drawBitmapAt(canvas, getCurrentBitmap(), 0, y - canvas.getHeight());
        return true;
    }

    /**
     * The new frame shows through a rectangle that grows from the left edge by one column per
     * step.
     */
    private boolean wipeLeft(Canvas canvas, int timeIndex) {
        if (timeIndex >= columns) {
            return false;
        }
        float x = timeIndex * scaleX;
        path.reset();
        path.addRect(0, 0, x, canvas.getHeight(), Path.Direction.CW);
        clipDrawPath(canvas, path);
        return true;
    }

    /**
     * The reveal rectangle grows from the right edge leftwards.
     */
    private boolean wipeRight(Canvas canvas, int timeIndex) {
        if (timeIndex >= columns) {
            return false;
        }
        float x = canvas.getWidth() - timeIndex * scaleX;
        path.reset();
        path.addRect(x, 0, canvas.getWidth(), canvas.getHeight(),
                Path.Direction.CW);
        clipDrawPath(canvas, path);
        return true;
    }

    /**
     * The reveal rectangle grows from the bottom edge upwards.
     */
    private boolean wipeUpBottom(Canvas canvas, int timeIndex) {
        if (timeIndex >= rows) {
            return false;
        }
        float y = canvas.getHeight() - timeIndex * scaleY;
        path.reset();
        path.addRect(0, y, canvas.getWidth(), canvas.getHeight(),
                Path.Direction.CW);
        clipDrawPath(canvas, path);
        return true;
    }

    /**
     * The reveal rectangle grows from the top edge downwards.
     */
    private boolean wipeDownTop(Canvas canvas, int timeIndex) {
        if (timeIndex >= rows) {
            return false;
        }
        float y = timeIndex * scaleY;
        path.reset();
        path.addRect(0, 0, canvas.getWidth(), y, Path.Direction.CW);
        clipDrawPath(canvas, path);
        return true;
    }

    /**
     * A band centred vertically grows one row each way per step; rows / 2 uses integer division,
     * so with 15 rows it ends after 7 steps and drawCurrent covers what is left.
     */
    private boolean expandVerticalCenter(Canvas canvas, int timeIndex) {
        if (timeIndex >= rows / 2) {
            return false;
        }
        float y1 = canvas.getHeight() / 2 - timeIndex * scaleY;
        float y2 = canvas.getHeight() / 2 + timeIndex * scaleY;
        path.reset();
        path.addRect(0, y1, canvas.getWidth(), y2, Path.Direction.CW);
        clipDrawPath(canvas, path);
        return true;
    }

    /**
     * Two bands grow inwards from the top and bottom edges until they meet near the middle.
     */
    private boolean splitVertical(Canvas canvas, int timeIndex) {
        if (timeIndex >= rows / 2) {
            return false;
        }
        float y1 = timeIndex * scaleY;
        float y2 = canvas.getHeight() - timeIndex * scaleY;
        path.reset();
        path.addRect(0, 0, canvas.getWidth(), y1, Path.Direction.CW);
        path.addRect(0, y2, canvas.getWidth(), canvas.getHeight(),
                Path.Direction.CW);
        clipDrawPath(canvas, path);
        return true;
    }

    /**
     * A centred vertical band grows one column each way per step until columns / 2 steps.
     */
    private boolean expandHorizontalCenter(Canvas canvas, int timeIndex) {
        if (timeIndex >= columns / 2) {
            return false;
        }
        float x1 = canvas.getWidth() / 2 - timeIndex * scaleX;
        float x2 = canvas.getWidth() / 2 + timeIndex * scaleX;
        path.reset();
        path.addRect(x1, 0, x2, canvas.getHeight(), Path.Direction.CW);
        clipDrawPath(canvas, path);
        return true;
    }

    /**
     * Two bands grow inwards from the left and right edges.
     */
    private boolean splitHorizontal(Canvas canvas, int timeIndex) {
        if (timeIndex >= columns / 2) {
            return false;
        }
        float x1 = timeIndex * scaleX;
        float x2 = canvas.getWidth() - timeIndex * scaleX;
        path.reset();
        path.addRect(0, 0, x1, canvas.getHeight(), Path.Direction.CW);
        path.addRect(x2, 0, canvas.getWidth(), canvas.getHeight(),
                Path.Direction.CW);
        clipDrawPath(canvas, path);
        return true;
    }

    /**
     * A strip starts every 8 columns and widens one column per step for 8 steps. Example with 20
     * columns: strips at 0, 8 and 16, and the last one runs past the canvas edge, where clipping
     * cuts it off.
     */
    private boolean verticalCellWipe(Canvas canvas, int timeIndex) {
        if (timeIndex >= 8) {
            return false;
        }
        path.reset();
        for (int i = 0; i < columns; i += 8) {
            float x1 = i * scaleX;
            float x2 = (i + timeIndex) * scaleX;
            path.addRect(x1, 0, x2, canvas.getHeight(), Path.Direction.CW);
        }
        clipDrawPath(canvas, path);
        return true;
    }

    /**
     * Same as verticalCellWipe, with strips every 8 rows widening downwards.
     */
    private boolean horizontalCellWipe(Canvas canvas, int timeIndex) {
        if (timeIndex >= 8) {
            return false;
        }
        path.reset();
        for (int i = 0; i < rows; i += 8) {
            float y1 = i * scaleY;
            float y2 = (i + timeIndex) * scaleY;
            path.addRect(0, y1, canvas.getWidth(), y2, Path.Direction.CW);
        }
        clipDrawPath(canvas, path);
        return true;
    }

    private boolean triangleCornerWipe(Canvas canvas, int timeIndex) {
        // Dividing by columns + rows makes the effect last longer on larger grids; progress runs
        // from 0 up to 1.
        float progress = ((float) timeIndex) / (columns + rows);
        if (progress >= 1) {
            return false;
        }
        int cx = canvas.getWidth();
        int cy = canvas.getHeight();
        path.reset();
        // First half grows a right triangle from the bottom-right corner. Example at 0.25:
        // vertices (cx, cy), (cx, cy/2), (cx/2, cy). Second half moves the diagonal towards the
        // top-left, so at 0.75 only the top-left triangle up to (cx/2, 0) and (0, cy/2) is still
        // the old frame.
        if (progress < 0.5f) {
            float x = cx * (1 - progress * 2);
            float y = cy * (1 - progress * 2);
            path.moveTo(cx, cy);
            path.lineTo(cx, y);
            path.lineTo(x, cy);
            path.close();
        } else {
            float x = cx * (1 - (progress - 0.5f) * 2);
            float y = cy * (1 - (progress - 0.5f) * 2);
            path.moveTo(cx, cy);
            path.lineTo(cx, 0);
            path.lineTo(x, 0);
            path.lineTo(0, y);
            path.lineTo(0, cy);
            path.close();
        }
        clipDrawPath(canvas, path);
        return true;
    }

    /**
     * Same two-stage corner wipe as triangleCornerWipe, grown from the bottom-left corner and
     * ending at the top-right.
     */
    private boolean parallelogramWipe(Canvas canvas, int timeIndex) {
        float progress = ((float) timeIndex) / (columns + rows);
        if (progress >= 1) {
            return false;
        }
        int cx = canvas.getWidth();
        int cy = canvas.getHeight();
        path.reset();
        if (progress < 0.5f) {
            float x = cx * (progress * 2);
            float y = cy * (1 - progress * 2);
            path.moveTo(0, cy);
            path.lineTo(x, cy);
            path.lineTo(0, y);
            path.close();
        } else {
            float x = cx * (progress - 0.5f) * 2;
            float y = cy * (1 - (progress - 0.5f) * 2);
            path.moveTo(0, cy);
            path.lineTo(cx, cy);
            path.lineTo(cx, y);
            path.lineTo(x, 0);
            path.lineTo(0, 0);
            path.close();
        }
        clipDrawPath(canvas, path);
        return true;
    }

    private boolean diamondGrow(Canvas canvas, int timeIndex) {
        // The length here is columns / 2 + rows cells.
        float progress = ((float) timeIndex) / (columns / 2 + rows);
        if (progress >= 1) {
            return false;
        }
        int cx = canvas.getWidth();
        int cy = canvas.getHeight();
        path.reset();
        // First half opens a triangle with its apex at bottom centre and its top edge 2 * cx *
        // progress wide, reaching full width at 0.5; the second half fills in the lower sides as y
        // moves down from 0 to cy.
        if (progress < 0.5f) {
            float x = cx * progress;
            path.moveTo(cx / 2, cy);
            path.lineTo(cx / 2 + x, 0);
            path.lineTo(cx / 2 - x, 0);
            path.close();
        } else {
            float y = cy * (progress - 0.5f) * 2;
            path.moveTo(cx / 2, cy);
            path.lineTo(cx, y);
            path.lineTo(cx, 0);
            path.lineTo(0, 0);
            path.lineTo(0, y);
            path.close();
        }
        clipDrawPath(canvas, path);
        return true;
    }

    private boolean wedgeFromBottom(Canvas canvas, int timeIndex) {
        // Uses the same columns / 2 + rows length as diamondGrow.
        float progress = ((float) timeIndex) / (columns / 2 + rows);
        if (progress >= 1) {
            return false;
        }
        int cx = canvas.getWidth();
        int cy = canvas.getHeight();
        path.reset();
        // First half raises two triangles hinged at bottom centre up the side edges to y; the
        // second half covers the outer area, leaving a V-shaped gap whose top spans x to cx - x,
        // which closes as x nears cx / 2.
        if (progress < 0.5f) {
            float y = cy * (1 - progress * 2);
            path.moveTo(cx / 2, cy);
            path.lineTo(cx, cy);
            path.lineTo(cx, y);
            path.lineTo(cx / 2, cy);
            path.lineTo(0, y);
            path.lineTo(0, cy);
            path.lineTo(cx / 2, cy);
        } else {
            float x = cx * (progress - 0.5f);
            path.moveTo(cx / 2, cy);
            path.lineTo(cx, cy);
            path.lineTo(cx, 0);
            path.lineTo(cx - x, 0);
            path.lineTo(cx / 2, cy);
            path.lineTo(x, 0);
            path.lineTo(0, 0);
            path.lineTo(0, cy);
            path.lineTo(cx / 2, cy);
        }
        clipDrawPath(canvas, path);
        return true;
    }

    /**
     * Turns a bow-tie of two opposite wedges around the centre; progress 0 to 1 maps to an angle
     * of 0 to pi.
     */
    private boolean sweepLeft(Canvas canvas, int timeIndex) {
        float progress = ((float) timeIndex) / (columns + rows);
        if (progress >= 1) {
            return false;
        }
        int cx = canvas.getWidth();
        int cy = canvas.getHeight();
        path.reset();
        double degree = (float) (progress * Math.PI);
        // hdegree is the angle from vertical to the line from centre to a corner; below it the
        // wedge edges cross the top and bottom, and between hdegree and pi - hdegree they cross
        // the sides. For a square canvas the stages change at progress 0.25 and 0.75.
        double hdegree = Math.atan2(cx / 2, cy / 2);
        double rdegree = Math.PI - hdegree;
        if (degree < hdegree) {
            float x = (float) (Math.tan(degree) * cy / 2);
            path.moveTo(cx / 2, cy / 2);
            path.lineTo(cx / 2, 0);
            path.lineTo(cx / 2 - x, 0);
            path.lineTo(cx / 2, cy / 2);
            path.lineTo(cx / 2, cy);
            path.lineTo(cx / 2 + x, cy);
            path.lineTo(cx / 2, cy / 2);
        } else if (degree < rdegree) {
            // On the sides the crossing point is interpolated linearly from 0 to cy over the
            // middle stage, not computed from the tangent.
            float y = (float) ((degree - hdegree) / (rdegree - hdegree) * cy);
            path.moveTo(cx / 2, cy / 2);
            path.lineTo(cx / 2, 0);
            path.lineTo(0, 0);
            path.lineTo(0, y);
            path.lineTo(cx / 2, cy / 2);
            path.lineTo(cx, cy - y);
            path.lineTo(cx, cy);
            path.lineTo(cx / 2, cy);
            path.lineTo(cx / 2, cy / 2);
        } else {
            float x = (float) (Math.tan(Math.PI - degree) * cy / 2);
            path.moveTo(cx / 2, cy / 2);
            path.lineTo(cx / 2, 0);
            path.lineTo(0, 0);
            path.lineTo(0, cy);
            path.lineTo(cx / 2 - x, cy);
            path.lineTo(cx / 2, cy / 2);
            path.lineTo(cx / 2 + x, 0);
            path.lineTo(cx, 0);
            path.lineTo(cx, cy);
            path.lineTo(cx / 2, cy);
            path.lineTo(cx / 2, cy / 2);
        }
        clipDrawPath(canvas, path);
        return true;
    }

    /**
     * Same three-stage bow-tie as sweepLeft, turning the other way.
     */
    private boolean sweepRight(Canvas canvas, int timeIndex) {
        float progress = ((float) timeIndex) / (columns + rows);
        if (progress >= 1) {
            return false;
        }
        int cx = canvas.getWidth();
        int cy = canvas.getHeight();
        path.reset();
        double degree = (float) (progress * Math.PI);
        double hdegree = Math.atan2(cx / 2, cy / 2);
        double rdegree = Math.PI - hdegree;
        if (degree < hdegree) {
            float x = (float) (Math.tan(degree) * cy / 2);
            path.moveTo(cx / 2, cy / 2);
            path.lineTo(cx / 2 + x, 0);
            path.lineTo(cx / 2, 0);
            path.lineTo(cx / 2, cy / 2);
            path.lineTo(cx / 2 - x, cy);
            path.lineTo(cx / 2, cy);
            path.lineTo(cx / 2, cy / 2);
        } else if (degree < rdegree) {
            float y = (float) ((degree - hdegree) / (rdegree - hdegree) * cy);
            path.moveTo(cx / 2, cy / 2);
            path.lineTo(cx / 2, 0);
            path.lineTo(cx, 0);
            path.lineTo(cx, y);
            path.lineTo(cx / 2, cy / 2);
            path.lineTo(0, cy - y);
            path.lineTo(0, cy);
            path.lineTo(cx / 2, cy);
            path.lineTo(cx / 2, cy / 2);
        } else {
            float x = (float) (Math.tan(Math.PI - degree) * cy / 2);
            path.moveTo(cx / 2, cy / 2);
            path.lineTo(cx / 2, 0);
            path.lineTo(cx, 0);
            path.lineTo(cx, cy);
            path.lineTo(cx / 2 + x, cy);
            path.lineTo(cx / 2, cy / 2);
            path.lineTo(cx / 2 - x, 0);
            path.lineTo(0, 0);
            path.lineTo(0, cy);
            path.lineTo(cx / 2, cy);
            path.lineTo(cx / 2, cy / 2);
        }
        clipDrawPath(canvas, path);
        return true;
    }

    /**
     * Even rows go in the clip path: there both frames move right, the new one from the left; odd
     * rows use the DIFFERENCE clip and move left. Ends after columns steps.
     */
    private boolean stripeSlideHorizontal(Canvas canvas, int timeIndex) {
        if (timeIndex >= columns) {
            return false;
        }
        path.reset();
        for (int i = 0; i < rows; i++) {
            if ((i % 2) == 0) {
                path.addRect(0, i * scaleY, canvas.getWidth(), (i + 1)
                        * scaleY, Path.Direction.CW);
            }
        }
        float x1 = timeIndex * scaleX;
        float x2 = x1 - canvas.getWidth();
        canvas.save();
        canvas.clipPath(path, Region.Op.INTERSECT);
        if (!prevClear) {
            drawBitmapAt(canvas, getPreviousBitmap(), x1, 0);
        }
        drawBitmapAt(canvas, getCurrentBitmap(), x2, 0);
        canvas.restore();
        canvas.save();
        canvas.clipPath(path, Region.Op.DIFFERENCE);
        if (!prevClear) {
            drawBitmapAt(canvas, getPreviousBitmap(), -x1, 0);
        }
        drawBitmapAt(canvas, getCurrentBitmap(), -x2, 0);
        canvas.restore();
        return true;
    }

    /**
     * Rows form 8-row blocks; block i starts i steps after block 0 because timeIndex drops by one
     * per block, and each block grows to at most 8 rows. Example with 16 rows at step 3: block 0
     * shows 3 rows and block 1 shows 2.
     */
    private boolean blockWipeDown(Canvas canvas, int timeIndex) {
        if (timeIndex >= rows / 8 + 7) {
            return false;
        }
        // Rounded up so a last partial block is still drawn; its overhang past the canvas is
        // clipped away.
        int times = (int) Math.ceil(rows / 8f);
        path.reset();
        for (int i = 0; i < times; i++) {
            if (timeIndex <= 0) {
                break;
            }

            float y1 = i * 8 * scaleY;
            float y2 = y1 + (timeIndex > 8 ? 8 : timeIndex) * scaleY;
            path.addRect(0, y1, canvas.getWidth(), y2, Path.Direction.CW);
            timeIndex--;
        }
        clipDrawPath(canvas, path);
        return true;
    }

    /**
     * Same staggered blocks as blockWipeDown, counted from the bottom: block i's lower edge sits
     * at rows - 8i and it grows upwards.
     */
    private boolean blockWipeUp(Canvas canvas, int timeIndex) {
        if (timeIndex >= rows / 8 + 7) {
            return false;
        }
        int times = (int) Math.ceil(rows / 8f);
        path.reset();
        for (int i = 0; i < times; i++) {
            if (timeIndex <= 0) {
                break;
            }

            float y2 = (rows - i * 8) * scaleY;
            float y1 = y2 - (timeIndex > 8 ? 8 : timeIndex) * scaleY;
            path.addRect(0, y1, canvas.getWidth(), y2, Path.Direction.CW);
            timeIndex--;
        }
        clipDrawPath(canvas, path);
        return true;
    }

    /**
     * Staggered 8-column blocks filled from the left, each growing rightwards.
     */
    private boolean blockWipeLeft(Canvas canvas, int timeIndex) {
        if (timeIndex >= columns / 8 + 7) {
            return false;
        }
        int times = (int) Math.ceil(columns / 8f);
        path.reset();
        for (int i = 0; i < times; i++) {
            if (timeIndex <= 0) {
                break;
            }
            float x1 = i * 8 * scaleX;
            float x2 = x1 + (timeIndex > 8 ? 8 : timeIndex) * scaleX;
            path.addRect(x1, 0, x2, canvas.getHeight(), Path.Direction.CW);
            timeIndex--;
        }
        clipDrawPath(canvas, path);
        return true;
    }

    /**
     * Staggered 8-column blocks filled from the right, each growing leftwards from columns - 8i.
     */
    private boolean blockWipeRight(Canvas canvas, int timeIndex) {
        if (timeIndex >= columns / 8 + 7) {
            return false;
        }
        int times = (int) Math.ceil(columns / 8f);
        path.reset();
        for (int i = 0; i < times; i++) {
            if (timeIndex <= 0) {
                break;
            }

            float x1 = (columns - i * 8) * scaleX;
            float x2 = x1 - (timeIndex > 8 ? 8 : timeIndex) * scaleX;
            path.addRect(x2, 0, x1, canvas.getHeight(), Path.Direction.CW);
            timeIndex--;
        }
        clipDrawPath(canvas, path);
        return true;
    }

    /**
     * Columns form 8-wide strips; each strip has a segment every 16 rows growing downwards one row
     * per step, and every other strip starts 8 rows higher, giving a checkerboard-like fill after
     * 16 steps.
     */
    private boolean verticalBlinds(Canvas canvas, int timeIndex) {
        if (timeIndex >= 16) {
            return false;
        }
        path.reset();
        boolean inv = false;
        for (int i = 0; i < columns; i += 8) {
            int start = inv ? -8 : 0;
            for (int j = start; j < rows; j += 16) {
                float x1 = i * scaleX;
                float y1 = j * scaleY;
                float x2 = (i + 8) * scaleX;
                float y2 = (j + timeIndex) * scaleY;
                path.addRect(x1, y1, x2, y2, Path.Direction.CW);
            }
            inv = !inv;
        }
        clipDrawPath(canvas, path);
        return true;
    }

    /**
     * Row-wise version of verticalBlinds: 8-high strips with segments every 16 columns growing
     * rightwards, alternate strips offset by 8 columns.
     */
    private boolean horizontalBlinds(Canvas canvas, int timeIndex) {
        if (timeIndex >= 16) {
            return false;
        }
        path.reset();
        boolean inv = false;
        for (int j = 0; j < rows; j += 8) {
            int start = inv ? -8 : 0;
            for (int i = start; i < columns; i += 16) {
                float x1 = i * scaleX;
                float y1 = j * scaleY;
                float x2 = (i + timeIndex) * scaleX;
                float y2 = (j + 8) * scaleY;
                path.addRect(x1, y1, x2, y2, Path.Direction.CW);
            }
            inv = !inv;
        }
        clipDrawPath(canvas, path);
        return true;
    }

    /**
     * Delegates to slideUp, so effect 30 animates the same as effect 3.
     */
    private boolean slideUpMirror(Canvas canvas, int timeIndex) {
        return slideUp(canvas, timeIndex);
    }

    /**
     * Delegates to slideDown, so effect 28 animates the same as effect 4.
     */
    private boolean slideDownMirror(Canvas canvas, int timeIndex) {
        return slideDown(canvas, timeIndex);
    }

    private boolean slideUpCopy(Canvas canvas, int timeIndex) {
        return slideUp(canvas, timeIndex);
    }

    private boolean slideDownCopy(Canvas canvas, int timeIndex) {
        return slideDown(canvas, timeIndex);
    }

    /**
     * Delegates to wipeLeft, so effect 33 matches effect 6.
     */
    private boolean wipeLeftAgain(Canvas canvas, int timeIndex) {
        return wipeLeft(canvas, timeIndex);
    }

    private boolean wipeRightAgain(Canvas canvas, int timeIndex) {
        return wipeRight(canvas, timeIndex);
    }

    /**
     * Six steps: the current frame is drawn on even steps and this method draws nothing on odd
     * ones, giving three flashes.
     */
    private boolean blink(Canvas canvas, int timeIndex) {
        if (timeIndex >= 6) {
            return false;
        }
        if ((timeIndex % 2) == 0) {
            drawBitmapAt(canvas, getCurrentBitmap(), 0, 0);
        }
        return true;
    }

    /**
     * Like blink, but odd steps fill the canvas with opaque red using the shared paint.
     */
    private boolean flashRed(Canvas canvas, int timeIndex) {
        if (timeIndex >= 6) {
            return false;
        }
        if ((timeIndex % 2) == 0) {
            drawBitmapAt(canvas, getCurrentBitmap(), 0, 0);
        } else {
            paint.setColor(0xFFFF0000);
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
        }
        return true;
    }

    /**
     * Unlike wipeDownTop, the whole new image is squeezed into a band from the top that grows by
     * one row per step, rather than being revealed in place.
     */
    private boolean wipeDown(Canvas canvas, int timeIndex) {
        if (timeIndex >= rows) {
            return false;
        }
        float y = timeIndex * scaleY;
        if (!prevClear) {
            drawBitmapAt(canvas, getPreviousBitmap(), 0, 0);
        }
        Bitmap bitmap = getCurrentBitmap();
        if (bitmap != null) {
            dstRect.set(0, 0, canvas.getWidth(), y);
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }
        return true;
    }

    /**
     * Squeezes the whole new image into a band growing up from the bottom edge.
     */
    private boolean wipeUp(Canvas canvas, int timeIndex) {
        if (timeIndex >= rows) {
            return false;
        }
        float y = canvas.getHeight() - timeIndex * scaleY;
        if (!prevClear) {
            drawBitmapAt(canvas, getPreviousBitmap(), 0, 0);
        }
        Bitmap bitmap = getCurrentBitmap();
        if (bitmap != null) {
            dstRect.set(0, y, canvas.getWidth(), canvas.getHeight());
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }
        return true;
    }

    /**
     * Squeezes the whole new image into a centred band that grows one row each way per step.
     */
    private boolean expandVertical(Canvas canvas, int timeIndex) {
        if (timeIndex >= rows / 2) {
            return false;
        }
        if (!prevClear) {
            drawBitmapAt(canvas, getPreviousBitmap(), 0, 0);
        }
        Bitmap bitmap = getCurrentBitmap();
        if (bitmap != null) {
            float y1 = canvas.getHeight() / 2 - timeIndex * scaleY;
            float y2 = canvas.getHeight() / 2 + timeIndex * scaleY;
            dstRect.set(0, y1, canvas.getWidth(), y2);
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }
        return true;
    }

    /**
     * Band half-height grows to rows/2 cells, shrinks back to 0 at rows, then grows again. Example
     * with 16 rows: steps 0 to 8 grow, 9 to 16 shrink, 17 to 23 grow, and the effect ends at 24.
     */
    private boolean stretchVertical(Canvas canvas, int timeIndex) {
        if (timeIndex >= rows * 3 / 2) {
            return false;
        }
        float y;
        if (timeIndex <= rows / 2) {
            y = timeIndex * scaleY;
        } else if (timeIndex <= rows) {
            y = (rows - timeIndex) * scaleY;
        } else {
            y = (timeIndex - rows) * scaleY;
        }
        float y1 = canvas.getHeight() / 2 - y;
        float y2 = canvas.getHeight() / 2 + y;
        // For the first rows steps the canvas is flipped vertically, by moving the origin to the
        // bottom and scaling y by -1, so the image is drawn upside down; after that it is drawn
        // upright.
        if (timeIndex < rows) {
            canvas.translate(0, canvas.getHeight());
            canvas.scale(1, -1);
        }
        Bitmap bitmap = getCurrentBitmap();
        if (bitmap != null) {
            dstRect.set(0, y1, canvas.getWidth(), y2);
            srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }
        return true;
    }

    private void drawCurrent(Canvas canvas) {
        drawBitmapAt(canvas, getCurrentBitmap(), 0, 0);
    }

    // 显示图片
    private void drawBitmapAt(Canvas canvas, Bitmap bitmap, float x, float y) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        dstRect.set(x, y, x + canvas.getWidth(), y + canvas.getHeight());
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
    }

    /**
     * Scales the bitmap to canvas height, keeping its aspect ratio, with its left edge at x, and
     * returns the drawn width. Example: a 32 px high canvas and a 64x16 bitmap give ratio 2 and
     * width 128.
     */
    private float drawBitmapRight(Canvas canvas, Bitmap bitmap, float x) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        float ratio = ((float) canvas.getHeight()) / bitmap.getHeight();
        float width = bitmap.getWidth() * ratio;
        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        dstRect.set(x, 0, x + width, canvas.getHeight());
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        return width;
    }

    /**
     * Like drawBitmapRight but with the right edge at x, for right-moving scrolls.
     */
    private float drawBitmapLeft(Canvas canvas, Bitmap bitmap, float x) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        float ratio = ((float) canvas.getHeight()) / bitmap.getHeight();
        float width = bitmap.getWidth() * ratio;
        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        dstRect.set(x - width, 0, x, canvas.getHeight());
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        return width;
    }

    /**
     * Scales the bitmap to canvas width, with its top edge at y, and returns the drawn height.
     */
    private float drawBitmapDown(Canvas canvas, Bitmap bitmap, float y) {
        if (bitmap == null || bitmap.isRecycled()) {
            return 0;
        }
        float ratio = ((float) canvas.getWidth()) / bitmap.getWidth();
        float height = bitmap.getHeight() * ratio;
        srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        dstRect.set(0, y, canvas.getWidth(), y + height);
        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        return height;
    }

    /**
     * The previous frame fills everything outside the path and the current frame fills the inside;
     * when prevClear is true the outside is left as the canvas already was.
     */
    private void clipDrawPath(Canvas canvas, Path path) {
        if (!prevClear) {
            canvas.save();
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            drawBitmapAt(canvas, getPreviousBitmap(), 0, 0);
            canvas.restore();
        }
        // Each clip sits between save and restore, so it does not affect later drawing on the same
        // canvas.
        canvas.save();
        canvas.clipPath(path, Region.Op.INTERSECT);
        drawBitmapAt(canvas, getCurrentBitmap(), 0, 0);
        canvas.restore();
    }

}
