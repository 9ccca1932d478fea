/*
 * Plays a sequence of indexed images onto an Android Canvas with transition effects, advanced one
 * frame per onDraw call. A host supplies the image count, per-index effect settings and bitmap
 * loading through Callback, and returns bitmaps through onImageLoad into an index-keyed cache that
 * shares one lock with the set of pending requests. setCallback must come before switchImage,
 * which starts playback. Each frame then either runs a single effect (animate, hold, move on to
 * the next image) or scrolls a continuous strip of images, with progress counted in program pixels
 * and scaled to canvas pixels.
 */
package cn.fenvinor.singlecolor.view.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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

/**
 * Holds all playback state for one image sequence. Drawing and effect switching are expected to
 * run on the draw thread, while image delivery may come from elsewhere, so only the cache and
 * pending-request list are guarded by mLockObj; the animation fields are unsynchronized.
 */
public class EffectDrawer {
    private static final String TAG = "EffectDrawer";

    // image key
    private int mCurrentIndex;
    // load complete image queue
    private SparseArray<Bitmap> mImageQueue;
    // current loading image array
    private List<String> mLoadingImage;

    /**
     * Host interface; every method that reads the image count or effect dereferences it without a
     * null check, so it must be set before switchImage or onDraw.
     */
    private Callback mCallback;
    /**
     * In global mode a random effect is drawn once at index 0 and reused for later images, and
     * continuous effects are kept; otherwise each image gets its own random roll and continuous
     * moves are turned into single moves.
     */
    private boolean mGlobalEffect;
    /**
     * Guards mImageQueue and mLoadingImage, which are touched both by onImageLoad and by the draw
     * path. Java monitors are reentrant, so nested calls such as onLoadNextImage into loadImage do
     * not deadlock.
     */
    private final Object mLockObj = new Object();
    /**
     * Time of the previous onDraw in elapsedRealtime milliseconds; the gap to the current frame
     * drives all progress.
     */
    private long mLastDrawTime;

    /**
     * Source and destination rectangles, paint and path are reused on every frame so drawing
     * allocates no new objects; each helper overwrites them before use, so their contents are only
     * valid within one call.
     */
    private final Rect mSrcRect = new Rect();
    private final RectF mDstRect = new RectF();
    private final Paint mPaint = new Paint();
    private final Path mPath = new Path();

    /**
     * Value 0 serves two roles: the effect type meaning show without transition, and the animation
     * state meaning hold the finished image.
     */
    private static final int STATIC = 0;

    /**
     * In the animate state, effect progress in program pixels, fractional between frames; in the
     * hold state, milliseconds spent holding. For continuous effects, the scroll offset of the
     * current image.
     */
    private float mProgress;

    // width of program
    private int mWidth;
    // height of program
    private int mHeight;

    /**
     * Either STATIC (holding the finished image) or 1 (running the transition); switchImage and
     * the end of a hold set it to 1.
     */
    private int mAnimState;
    /**
     * Canvas pixels per program pixel, recomputed every frame so effect geometry written in
     * program pixels scales to any canvas size.
     */
    private float mPointW;
    private float mPointH;

    /**
     * The cache and pending list are created empty; nothing is loaded until switchImage is called.
     */
    public EffectDrawer(boolean isGlobal) {
        mGlobalEffect = isGlobal;
        mImageQueue = new SparseArray<Bitmap>();
        mLoadingImage = new ArrayList<String>();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * Restarts playback at index, resetting the effect to its first frame. An out-of-range index
     * falls back to 0, e.g. index 7 with 5 images starts at image 0.
     */
    public void switchImage(int index) {
        mAnimState = 1;
        mProgress = 0;
        // Requires the callback to be set; an empty sequence (count 0) always lands on index 0.
        if (index >= 0 && index < mCallback.imageCount()) {
            mCurrentIndex = index;
        } else {
            mCurrentIndex = 0;
        }
        // Dropping every cached bitmap and pending tag means any load still in flight is later
        // ignored by onImageLoad, because its tag is gone.
        synchronized (mLockObj) {
            mLoadingImage.clear();
            mImageQueue.clear();
        }
        // The load is requested before the effect is refreshed; until the bitmap arrives,
        // getCurrentImage returns null and the draw helpers draw nothing for it.
        loadImage(mCurrentIndex);
        refreshEffect(mCurrentIndex);
    }

    /**
     * Entry point for loaded bitmaps, possibly from another thread. A bitmap is stored only if its
     * index is still pending, so results for requests cancelled by switchImage are discarded.
     */
    public void onImageLoad(Bitmap image, int index) {
        synchronized (mLockObj) {
            // Pending requests are tracked as decimal strings of the index; removing by String
            // calls List.remove(Object), avoiding the remove(int) overload that would treat the
            // index as a position.
            String tag = String.valueOf(index);
            if (mLoadingImage.contains(tag)) {
                mLoadingImage.remove(tag);
                mImageQueue.put(index, image);
            }
        }
    }

    /**
     * Per-frame entry point: width and height are the program's size in program pixels, and the
     * canvas may be larger; e.g. canvas width 640 with width 64 gives a scale of 10.
     */
    public void onDraw(Canvas canvas, int width, int height) {

        mWidth = width;
        mHeight = height;

        // A zero program size falls back to a scale of 1 to avoid dividing by zero.
        mPointW = mWidth > 0 ? (float) canvas.getWidth() / mWidth : 1f;
        mPointH = mHeight > 0 ? (float) canvas.getHeight() / mHeight : 1f;

        long current = SystemClock.elapsedRealtime();
        long elapseTime = current - mLastDrawTime;
        // A gap over 3000 ms (such as a long pause between frames) or a clock going backwards
        // counts as no time passing, so the animation does not jump ahead.
        if (elapseTime > 3000 || elapseTime < 0) {
            elapseTime = 0;
        }
        // The mode is decided per image by refreshEffect from the effect's type field.
        if (mContinuouslyMove) {
            drawContinuousEffect(canvas, elapseTime);
        } else {
            drawSingleEffect(canvas, elapseTime);
        }
        // Stored only after drawing so the next frame measures its gap from this one.
        mLastDrawTime = current;
    }

    /**
     * Requests a bitmap from the host unless the index is out of range or already pending. It does
     * not check whether the bitmap is already cached; callers do that.
     */
    private void loadImage(int index) {
        synchronized (mLockObj) {
            if (index < 0 || index >= mCallback.imageCount()) {
                return;
            }
            String tag = String.valueOf(index);
            if (mLoadingImage.contains(tag)) {
                return;
            }
            // The tag is added before calling the host so that a host delivering the bitmap
            // synchronously on the same thread still finds the index pending in onImageLoad.
            mLoadingImage.add(String.valueOf(index));
            mCallback.loadImage(index);
        }
    }

    /** current effect type */
    private int mEffectType = 1;
    /** current effect speed */
    private int mEffectSpeed = 10;
    /** current effect hold time */
    private int mHoldTime = 0;
    /** current effect clear immediately */
    private boolean mClearImmediately;
    /** next effect clear immediately */
    private boolean mClearImmediatelyNext = true;
    /** current effect need to head-tail */
    private boolean mHeadTail;
    /** current effect is continuously move */
    private boolean mContinuouslyMove;

    /**
     * Loads the effect settings for index into the current-effect fields. Invalid indices and null
     * effects leave the previous settings in place.
     */
    private void refreshEffect(int index) {
        if (index < 0 || index >= mCallback.imageCount()) {
            Log.d(TAG, "refreshEffect::illegal index: " + index);
            return;
        }
        Effects effect = mCallback.getEffect(index);
        if (effect == null) {
            Log.d(TAG, "refreshEffect::null effects!");
            return;
        }
        // Priority: displayStatic wins over random, and random over the configured effect number.
        if (effect.displayStatic) {
            mEffectType = STATIC;
        } else if (effect.random) {
            // In global mode a new random type is rolled only at index 0, so the whole cycle
            // reuses that roll.
            if (mCurrentIndex == 0 || !mGlobalEffect) {
                // Math.random() is in [0, 1), so this yields an int from 1 to 39, matching the
                // transition numbers in drawDisplayEffect; e.g. 0.5 gives 20.5, cast to 20.
                mEffectType = (int) (Math.random() * 39d + 1d);
            }
        } else {
            mEffectType = effect.effect;
        }
        mEffectSpeed = effect.speed;
        // Hold time arrives in seconds and is stored in milliseconds, e.g. 3 becomes 3000.
        mHoldTime = effect.holdTime * 1000;
        // A static image is held at least 300 ms, since it has no transition time of its own.
        if (mEffectType == STATIC && mHoldTime < 300) {
            mHoldTime = 300;
        }
        // The clear flag takes effect one image late: the current transition uses the value read
        // from the previous image's effect, which starts as true for the first refresh.
        mClearImmediately = mClearImmediatelyNext;
        mClearImmediatelyNext = effect.clearImmediately;
        // Type 0 selects continuous scrolling; any other type selects a single transition followed
        // by a hold.
        mContinuouslyMove = effect.type == 0;
        mHeadTail = effect.headtail;

        // Outside global mode, continuous scrolls become one-shot moves with no hold, so images
        // follow each other without pause. Continuous types other than these three keep their
        // number and are then read as a single effect number.
        if (!mGlobalEffect && mContinuouslyMove) {
            mContinuouslyMove = false;
            mHoldTime = 0;
            if (mEffectType == ContinuousEffectType.MOVE_LEFT) {
                mEffectType = SingleEffectType.MOVE_LEFT;
            } else if (mEffectType == ContinuousEffectType.MOVE_RIGHT) {
                mEffectType = SingleEffectType.MOVE_RIGHT;
            } else if (mEffectType == ContinuousEffectType.MOVE_UP) {
                mEffectType = SingleEffectType.MOVE_UP;
            }
        }
    }

    /**
     * Called when a transition finishes: preloads the next image (wrapping to 0 after the last)
     * and, when there are more than 3 images, drops the previous one from the cache to bound
     * memory.
     */
    private void onLoadNextImage() {
        synchronized (mLockObj) {
            final int count = mCallback.imageCount();
            // current index is last image, that next image is first
            int next = mCurrentIndex + 1;
            if (next >= count) {
                next = 0;
            }
            // A null entry covers both never-loaded and evicted images, so either case triggers a
            // load.
            if (mImageQueue.get(next) == null) {
                loadImage(next);
            }
            int previous = mCurrentIndex - 1;
            if (previous < 0) {
                previous = mCallback.imageCount() - 1;
            }
            // With 3 or fewer images all bitmaps stay cached, since each one is needed again soon.
            if (count > 3) {
                mImageQueue.put(previous, null);
            }
        }
    }

    /**
     * Called when the hold time runs out: advances to the next index with wraparound and reads its
     * effect settings.
     */
    private void onPlayNextImage() {
        synchronized (mLockObj) {
            int next = mCurrentIndex + 1;
            if (next >= mCallback.imageCount()) {
                next = 0;
            }
            mCurrentIndex = next;
            refreshEffect(mCurrentIndex);
        }
    }

    /**
     * Called by the continuous scrollers once an image has fully left the canvas: makes nextIndex
     * the anchor image and, with more than 3 images, evicts the one that left.
     */
    private void onImageDisappear(int index, int nextIndex) {
        synchronized (mLockObj) {
            mCurrentIndex = nextIndex;
            if (mCallback.imageCount() > 3) {
                mImageQueue.put(index, null);
            }
        }
    }

    /**
     * Returns the cached bitmap, or null while triggering a load if it is missing. Out-of-range
     * indices return null without loading.
     */
    private Bitmap getImageAt(int index) {
        synchronized (mLockObj) {
            Bitmap image = null;
            int count = mCallback.imageCount();
            if (index < count && index >= 0) {
                image = mImageQueue.get(index);
                if (image == null) {
                    loadImage(index);
                }
            }
            return image;
        }
    }

    /**
     * Returns null until the current image has been delivered; callers draw nothing in that case.
     */
    private Bitmap getCurrentImage() {
        synchronized (mLockObj) {
            return mImageQueue.get(mCurrentIndex);
        }
    }

    /**
     * With 0 images previous becomes -1, which the cache reports as absent.
     */
    private Bitmap getPreviousImage() {
        synchronized (mLockObj) {
            // current index is first image, that previous image is last
            int previous = mCurrentIndex - 1;
            if (previous < 0) {
                previous = mCallback.imageCount() - 1;
            }
            return mImageQueue.get(previous);
        }
    }

    /**
     * Single-effect state machine: animate until the effect reports it is done, then hold the
     * finished image for mHoldTime ms, then move to the next image and animate again.
     */
    private void drawSingleEffect(Canvas canvas, long elapseTime) {
        if (mAnimState == STATIC) {
            drawStatic(canvas);
            // In the hold state progress accumulates raw milliseconds, compared directly to
            // mHoldTime.
            mProgress += (float) elapseTime;
            if (mProgress >= mHoldTime) {
                mAnimState = 1;
                mProgress = 0;
                onPlayNextImage();
            }
        } else {
            // Animation progress grows by elapsed ms divided by speed + 5, so a larger speed value
            // is slower. E.g. a 30 ms frame at speed 10 adds 2 program pixels.
            mProgress += ((float) elapseTime) / (mEffectSpeed + 5);
            // The effect receives whole units only; the fractional part carries over in mProgress
            // to the next frame.
            if (!drawDisplayEffect(canvas, (int) mProgress)) {
                mAnimState = STATIC;
                mProgress = 0;
                // The next image starts loading at the start of the hold so it is usually ready
                // when the next transition starts.
                onLoadNextImage();
                drawStatic(canvas);
            }
        }
    }

    /**
     * Continuous scrolling has no end state; progress keeps growing and the scrollers subtract
     * each image's width as it leaves. Effect types other than the three moves draw nothing.
     */
    private void drawContinuousEffect(Canvas canvas, long elapseTime) {
        mProgress += ((float) elapseTime) / (mEffectSpeed + 5);
        switch (mEffectType) {
            case ContinuousEffectType.MOVE_LEFT:
                drawMoveLeftContinuously(canvas);
                break;
            case ContinuousEffectType.MOVE_RIGHT:
                drawMoveRightContinuously(canvas);
                break;
            case ContinuousEffectType.MOVE_UP:
                drawMoveUpContinuously(canvas);
                break;
        }
    }

    /**
     * Dispatches the transition by effect number and returns whether it is still running. STATIC
     * and unknown numbers return false at once, so the image goes straight to the hold state.
     */
    private boolean drawDisplayEffect(Canvas canvas, int progress) {
        boolean effectValid = false;
        switch (mEffectType) {
            case STATIC:
                effectValid = false;
                break;
            case 1:
                effectValid = drawMoveLeft(canvas, progress);
                break;
            case 2:
                effectValid = drawMoveRight(canvas, progress);
                break;
            case 3:
                effectValid = drawMoveUp(canvas, progress);
                break;
            case 4:
                effectValid = drawMoveDown(canvas, progress);
                break;
            case 5:
                effectValid = drawCoverLeft(canvas, progress);
                break;
            case 6:
                effectValid = drawCoverRight(canvas, progress);
                break;
            case 7:
                effectValid = drawCoverUp(canvas, progress);
                break;
            case 8:
                effectValid = drawCoverDown(canvas, progress);
                break;
            case 9:
                effectValid = drawOpenVertical(canvas, progress);
                break;
            case 10:
                effectValid = drawCloseVertical(canvas, progress);
                break;
            case 11:
                effectValid = drawOpenHorizontal(canvas, progress);
                break;
            case 12:
                effectValid = drawCloseHorizontal(canvas, progress);
                break;
            case 13:
                effectValid = drawBlindsVertical(canvas, progress);
                break;
            case 14:
                effectValid = drawBlindsHorizontal(canvas, progress);
                break;
            case 15:
                effectValid = drawFlipPageLeft(canvas, progress);
                break;
            case 16:
                effectValid = drawFlipPageRight(canvas, progress);
                break;
            case 17:
                effectValid = drawFanOpen(canvas, progress);
                break;
            case 18:
                effectValid = drawFanClose(canvas, progress);
                break;
            case 19:
                effectValid = drawFanCoverCW(canvas, progress);
                break;
            case 20:
                effectValid = drawFanCoverCCW(canvas, progress);
                break;
            case 21:
                effectValid = drawInterweaveHorizontal(canvas, progress);
                break;
            case 22:
                effectValid = drawRollerBlindsFromTop(canvas, progress);
                break;
            case 23:
                effectValid = drawRollerBlindsFromBottom(canvas, progress);
                break;
            case 24:
                effectValid = drawRollerBlindsFromLeft(canvas, progress);
                break;
            case 25:
                effectValid = drawRollerBlindsFromRight(canvas, progress);
                break;
            case 26:
                effectValid = drawRectOpenHorizontal(canvas, progress);
                break;
            case 27:
                effectValid = drawRectOpenVertical(canvas, progress);
                break;
            case 28:
                effectValid = drawSnowDown(canvas, progress);
                break;
            case 29:
                effectValid = drawFallDown(canvas, progress);
                break;
            case 30:
                effectValid = drawSnowUp(canvas, progress);
                break;
            case 31:
                effectValid = drawFallUp(canvas, progress);
                break;
            case 32:
                effectValid = drawLaserMoveLeft(canvas, progress);
                break;
            case 33:
                effectValid = drawLaserMoveRight(canvas, progress);
                break;
            case 34:
                effectValid = drawTwink(canvas, progress);
                break;
            case 35:
                effectValid = drawTwinkReverse(canvas, progress);
                break;
            case 36:
                effectValid = drawScaleDown(canvas, progress);
                break;
            case 37:
                effectValid = drawScaleUp(canvas, progress);
                break;
            case 38:
                effectValid = drawScaleVertical(canvas, progress);
                break;
            case 39:
                effectValid = drawRotateX(canvas, progress);
                break;
        }
        return effectValid;
    }

    /**
     * continuously move left
     *
     * @param canvas
     */
    private void drawMoveLeftContinuously(final Canvas canvas) {
        // Lays images left to right starting at the anchor image, shifted left by the progress,
        // until the canvas is filled.
        final int count = mCallback.imageCount();
        final int canvasWidth = canvas.getWidth();
        // left of draw area
        int index = mCurrentIndex;
        // Progress is in program pixels; e.g. progress 7 at scale 10 puts the anchor image's left
        // edge at -70.
        float left = -mProgress * mPointW;
        while (left < canvasWidth) {
            // draw array image
            float width = canvasWidth;
            // An invalid index (-1 after the last image without head-to-tail) leaves width at the
            // canvas width, so a blank gap one canvas wide separates the end of the sequence from
            // its restart at image 0.
            if (index >= 0 && index < count) {
                final Bitmap image = getImageAt(index);
                width = drawImageWithLeft(canvas, image, left);
            }
            // A missing or recycled bitmap returns width 0, which stops the strip for this frame
            // instead of looping forever.
            if (width <= 0) {
                break;
            }
            // mark next left of draw area
            left += width;
            // current image is last and head to tail,
            // that next image index is first image.
            // otherwise next image index is -1
            int next = index + 1;
            if (next >= count) {
                next = mHeadTail ? 0 : -1;
            }
            // The image ended left of the canvas, so it is gone: subtracting its width in program
            // pixels re-anchors progress on the next image without a jump. E.g. scale 10, width
            // 640, progress 70: left ends at -60, progress becomes 6 and the next image starts at
            // -60.
            if (left < 0) {
                // set progress of drawer
                mProgress -= (width / mPointW);
                // set current index
                onImageDisappear(index, next);
            }
            index = next;
        }
    }

    /**
     * continuously move right drawer progress
     *
     * @param canvas
     */
    private void drawMoveRightContinuously(final Canvas canvas) {
        // Mirror of the leftward scroller: images are laid right to left from the anchor image,
        // whose right edge is pushed past the canvas by the progress.
        final int count = mCallback.imageCount();
        final int canvasWidth = canvas.getWidth();
        // start right of draw area
        int index = mCurrentIndex;
        // E.g. canvas width 640, progress 5, scale 10 gives a right edge of 690.
        float right = canvasWidth + mProgress * mPointW;
        // Stops once the next image's right edge would be at or left of the canvas.
        while (right > 0) {
            // draw array
            float width = canvasWidth;
            // An invalid index (count, reached from image 0 without head-to-tail) leaves width at
            // the canvas width and draws nothing, giving a one-canvas gap before the last image
            // reappears.
            if (index >= 0 && index < count) {
                Bitmap image = getImageAt(index);
                width = drawImageWithRight(canvas, image, right);
            }
            // A missing bitmap gives width 0, ending this frame's strip so the loop terminates.
            if (width <= 0) {
                break;
            }
            // right now holds the image's left edge; once that passes the canvas width the image
            // is fully off to the right and the next check re-anchors progress.
            right -= width;
            // current image is first and head to tail,
            // that next image index is last image.
            // otherwise next image index is count
            int next = index - 1;
            // Walking right to left, the neighbour is index - 1, wrapping to the last image only
            // with head-to-tail.
            if (next < 0) {
                next = mHeadTail ? (count - 1) : count;
            }
            // current image disappear
            if (right > canvasWidth) {
                // set progress of drawer
                mProgress -= (width / mPointW);
                // set current index
                onImageDisappear(index, next);
            }
            index = next;
        }
    }


    /**
     * continuously move up drawer progress
     *
     * @param canvas
     */
    private void drawMoveUpContinuously(final Canvas canvas) {
        // Vertical version of the leftward scroller: images are scaled to canvas width and stacked
        // top to bottom, moving up as progress grows.
        final int count = mCallback.imageCount();
        final int canvasHeight = canvas.getHeight();
        // start up of draw area
        int index = mCurrentIndex;
        // Progress in program pixels scaled vertically, e.g. progress 4 at scale 10 puts the
        // anchor image's top at -40.
        float top = -mProgress * mPointH;
        while (top < canvasHeight) {
            // draw array image
            float height = canvasHeight;
            // An invalid index (-1 after the last image without head-to-tail) leaves a blank gap
            // one canvas tall.
            if (index >= 0 && index < count) {
                Bitmap image = getImageAt(index);
                height = drawImageWithTop(canvas, image, top);
            }
            // A missing bitmap yields height 0 and ends the strip, so an unloaded image cuts off
            // the rest of this frame.
            if (height <= 0) {
                break;
            }
            // mark next start up of draw area
            top += height;
            // current image is last and head to tail,
            // that next image index is first image.
            // otherwise next image index is -1
            int next = index + 1;
            if (next >= count) {
                next = mHeadTail ? 0 : -1;
            }
            // When the image's bottom is above the canvas it is gone; its height is taken out of
            // progress and the next image becomes the anchor.
            if (top < 0) {
                // set progress of drawer
                mProgress -= (height / mPointH);
                // set current index
                onImageDisappear(index, next);
            }
            index = next;
        }
    }

    /**
     * Runs for 1.5 times the program height. The image is squeezed into a band centred vertically
     * whose half-height grows to half the program height, shrinks back to zero, then grows again.
     * During the first two phases it is drawn mirrored vertically.
     */
    private boolean drawRotateX(Canvas canvas, int progress) {
        boolean effectValid = false;
        if (progress < (mHeight * 3) / 2) {
            float distance = 0;
            // Three phases of half-height distance; e.g. height 32: progress 8 gives 8, progress
            // 24 gives 8, progress 40 gives 8, each multiplied by the vertical scale.
            if (progress <= mHeight / 2) {
                distance = progress * mPointH;
            } else if (progress <= mHeight) {
                distance = (mHeight - progress) * mPointH;
            } else {
                distance = (progress - mHeight) * mPointH;
            }
            float dstTop = (canvas.getHeight() / 2) - distance;
            float dstBottom = (canvas.getHeight() / 2) + distance;
            // The flip translates by the canvas height and scales y by -1, so the band appears
            // mirrored top to bottom until progress reaches the program height.
            if (progress < mHeight) {
                canvas.translate(0, canvas.getHeight());
                canvas.scale(1, -1);
            }
            Bitmap image = getCurrentImage();
            if (image != null) {
                mSrcRect.set(0, 0, image.getWidth(), image.getHeight());
                mDstRect.set(0, dstTop, canvas.getWidth(), dstBottom);
                canvas.drawBitmap(image, mSrcRect, mDstRect, null);
            }
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * The current image is squeezed into a band centred vertically that grows symmetrically,
     * filling the canvas when progress reaches half the program height. The previous image stays
     * behind it unless clearing is on.
     */
    private boolean drawScaleVertical(Canvas canvas, int progress) {
        boolean effectValid = false;
        if (progress < mHeight / 2) {
            if (!mClearImmediately) {
                Bitmap image = getPreviousImage();
                drawImage(canvas, image, 0, 0);
            }
            Bitmap image = getCurrentImage();
            if (image != null) {
                // E.g. canvas height 320 and progress 4 at scale 10 gives a band from 120 to 200.
                float dstTop = (canvas.getHeight() / 2) - progress * mPointH;
                float dstBottom = (canvas.getHeight() / 2) + progress * mPointH;
                mSrcRect.set(0, 0, image.getWidth(), image.getHeight());
                mDstRect.set(0, dstTop, canvas.getWidth(), dstBottom);
                canvas.drawBitmap(image, mSrcRect, mDstRect, null);
            }
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * The current image is squeezed into a band anchored at the bottom that grows upward, reaching
     * full height at the program height, over the unchanged previous image unless clearing is on.
     */
    private boolean drawScaleUp(Canvas canvas, int progress) {
        boolean effectValid = false;
        if (progress < mHeight) {
            if (!mClearImmediately) {
                Bitmap image = getPreviousImage();
                drawImage(canvas, image, 0, 0);
            }
            Bitmap image = getCurrentImage();
            if (image != null) {
                float top = canvas.getHeight() - progress * mPointH;
                mSrcRect.set(0, 0, image.getWidth(), image.getHeight());
                mDstRect.set(0, top, canvas.getWidth(), canvas.getHeight());
                canvas.drawBitmap(image, mSrcRect, mDstRect, null);
            }
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * Like drawScaleUp but the band is anchored at the top and grows downward.
     */
    private boolean drawScaleDown(Canvas canvas, int progress) {
        boolean effectValid = false;
        if (progress < mHeight) {
            if (!mClearImmediately) {
                Bitmap image = getPreviousImage();
                drawImage(canvas, image, 0, 0);
            }
            Bitmap image = getCurrentImage();
            if (image != null) {
                float bottom = progress * mPointH;
                mSrcRect.set(0, 0, image.getWidth(), image.getHeight());
                mDstRect.set(0, 0, canvas.getWidth(), bottom);
                canvas.drawBitmap(image, mSrcRect, mDstRect, null);
            }
            effectValid = true;
        }
        return effectValid;
    }


    /**
     * Six steps: even steps draw the current image and odd steps fill the canvas with red, giving
     * three flashes.
     */
    private boolean drawTwinkReverse(Canvas canvas, int progress) {
        boolean effectValid = false;
        if (progress < 6) {
            if (progress % 2 == 0) {
                Bitmap image = getCurrentImage();
                drawImage(canvas, image, 0, 0);
            } else {
                // Reuses the shared paint; its colour is set here each time since no other method
                // sets it.
                mPaint.setColor(Color.RED);
                canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mPaint);
            }
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * Six steps: the current image is drawn on even steps and nothing on odd steps, so the image
     * blinks three times.
     */
    private boolean drawTwink(Canvas canvas, int progress) {
        boolean effectValid = false;
        if (progress < 6) {
            if (progress % 2 == 0) {
                Bitmap image = getCurrentImage();
                drawImage(canvas, image, 0, 0);
            }
            effectValid = true;
        }
        return effectValid;
    }

    // Same as effect: cover right
    private boolean drawLaserMoveRight(Canvas canvas, int progress) {
        // Transition 33 shares the cover-right geometry exactly.
        return drawCoverRight(canvas, progress);
    }

    // Same as effect: cover left
    private boolean drawLaserMoveLeft(Canvas canvas, int progress) {
        // Transition 32 shares the cover-left geometry exactly.
        return drawCoverLeft(canvas, progress);
    }

    /**
     * the same as the drawMoveUp
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawFallUp(Canvas canvas, int progress) {
        // Transition 31 is drawn exactly as move up.
        return drawMoveUp(canvas, progress);
    }

    /**
     * the same as the drawMoveUp
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawSnowUp(Canvas canvas, int progress) {
        // Transition 30 is drawn exactly as move up.
        return drawMoveUp(canvas, progress);
    }

    /**
     * the same as the drawMoveDown
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawFallDown(Canvas canvas, int progress) {
        // Transition 29 is drawn exactly as move down.
        return drawMoveDown(canvas, progress);
    }

    /**
     * the same as the drawMoveDown
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawSnowDown(Canvas canvas, int progress) {
        // Transition 28 is drawn exactly as move down.
        return drawMoveDown(canvas, progress);
    }

    /**
     * rect open vertical
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawRectOpenVertical(Canvas canvas, int progress) {
        boolean effectValid = false;
        // Fixed 16 steps regardless of program size, because each cell's height grows by one per
        // step until it fills its 16-pixel period.
        if (progress < 16) {
            mPath.reset();
            boolean isRowStartOffset = false;
            // Columns are 8 program pixels wide; each column holds cells every 16 pixels whose
            // height is the progress.
            for (int x = 0; x < mWidth; x += 8) {
                // Every other column starts 8 pixels higher, so neighbouring columns open in a
                // staggered checkerboard.
                int y = isRowStartOffset ? -8 : 0;
                for (; y < mHeight; y += 16) {
                    float left = x * mPointW;
                    float top = y * mPointH;
                    float right = (x + 8) * mPointW;
                    float bottom = (y + progress) * mPointH;
                    mPath.addRect(left, top, right, bottom, Path.Direction.CW);
                }
                if (!isRowStartOffset) {
                    isRowStartOffset = true;
                } else {
                    isRowStartOffset = false;
                }
            }
            // The current image shows inside the cells and the previous image outside them.
            drawCurrentInPathAndPreviousOutPath(canvas, mPath);
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * rect open horizontal
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawRectOpenHorizontal(Canvas canvas, int progress) {
        boolean effectValid = false;
        // Row-wise transpose of the vertical version: rows 8 pixels tall, cells every 16 pixels
        // widening with progress, alternate rows shifted 8 to the left.
        if (progress < 16) {
            mPath.reset();
            boolean isColumnStartOffset = false;
            for (int y = 0; y < mHeight; y += 8) {

                int x = isColumnStartOffset ? -8 : 0;
                for (; x < mWidth; x += 16) {
                    float left = x * mPointW;
                    float top = y * mPointH;
                    float right = (x + progress) * mPointW;
                    float bottom = (y + 8) * mPointH;
                    mPath.addRect(left, top, right, bottom, Path.Direction.CW);
                }
                if (!isColumnStartOffset) {
                    isColumnStartOffset = true;
                } else {
                    isColumnStartOffset = false;
                }
            }
            drawCurrentInPathAndPreviousOutPath(canvas, mPath);
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * roller blinds from right
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawRollerBlindsFromRight(Canvas canvas, int progress) {
        boolean effectValid = false;
        final int multiple = 8;
        // Strips 8 program pixels wide start one step apart and each takes 8 steps to fill, so the
        // effect runs for the strip count plus 7 steps; e.g. width 64 gives 8 + 7 = 15.
        final int maxProgress = mWidth / multiple + multiple - 1;
        if (progress < maxProgress) {
            // Counts down per strip: strip k is progress - k wide, capped at 8, and strips that
            // have not started (count 0 or less) end the loop.
            int progressCount = progress;
            final int columnCount = (int) Math.ceil((float) mWidth / multiple);
            mPath.reset();
            for (int column = 0; column < columnCount; column++) {
                if (progressCount <= 0) {
                    break;
                }
                // Strip 0 sits at the right edge and later strips move left; each strip's filled
                // part grows leftward from its right edge.
                float right = (mWidth - column * multiple) * mPointW;
                float left = (progressCount > multiple ? multiple : progressCount) * mPointW;
                left = right - left;
                mPath.addRect(left, 0, right, canvas.getHeight(), Path.Direction.CW);
                --progressCount;
            }
            drawCurrentInPathAndPreviousOutPath(canvas, mPath);
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * roller blinds from left
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawRollerBlindsFromLeft(Canvas canvas, int progress) {
        boolean effectValid = false;
        final int multiple = 8;
        // Same timing as the right-edge version, with strips counted from the left edge.
        final int maxProgress = mWidth / multiple + multiple - 1;
        if (progress < maxProgress) {
            int progressCount = progress;
            final int columnCount = (int) Math.ceil((float) mWidth / multiple);
            mPath.reset();
            for (int column = 0; column < columnCount; column++) {
                if (progressCount <= 0) {
                    break;
                }
                // E.g. progress 3 fills strip 0 to width 3, strip 1 to width 2 and strip 2 to
                // width 1, each growing rightward from its own left edge.
                float left = (multiple * column) * mPointW;
                float right = (progressCount > multiple ? multiple : progressCount) * mPointW;
                right = left + right;
                mPath.addRect(left, 0, right, canvas.getHeight(), Path.Direction.CW);
                --progressCount;
            }
            drawCurrentInPathAndPreviousOutPath(canvas, mPath);
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * roller blinds from bottom
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawRollerBlindsFromBottom(Canvas canvas, int progress) {
        boolean effectValid = false;
        final int multiple = 8;
        // Vertical counterpart: rows 8 program pixels tall start one step apart from the bottom,
        // each filling upward over 8 steps.
        final int maxProgress = mHeight / multiple + multiple - 1;
        if (progress < maxProgress) {
            int progressCount = progress;
            final int rowCount = (int) Math.ceil((float) mHeight / multiple);
            mPath.reset();
            for (int row = 0; row < rowCount; row++) {
                if (progressCount <= 0) {
                    break;
                }
                // Row 0 is the bottom row; each row's filled band grows upward from its bottom
                // edge.
                float bottom = (mHeight - row * multiple) * mPointH;
                float top = (progressCount > multiple ? multiple : progressCount) * mPointH;
                top = bottom - top;
                mPath.addRect(0, top, canvas.getWidth(), bottom, Path.Direction.CW);
                --progressCount;
            }
            drawCurrentInPathAndPreviousOutPath(canvas, mPath);
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * roller blinds from top
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawRollerBlindsFromTop(Canvas canvas, int progress) {
        // Rows are counted from the top and each band grows downward; timing matches the other
        // roller blinds.
        boolean effectValid = false;
        final int multiple = 8;
        final int maxProgress = mHeight / multiple + multiple - 1;
        if (progress < maxProgress) {
            int progressCount = progress;
            final int rowCount = (int) Math.ceil((float) mHeight / multiple);
            mPath.reset();
            for (int row = 0; row < rowCount; row++) {
                if (progressCount <= 0) {
                    break;
                }
                float top = (multiple * row) * mPointH;
                float bottom = (progressCount > multiple ? multiple : progressCount) * mPointH;
                bottom = top + bottom;
                mPath.addRect(0, top, canvas.getWidth(), bottom, Path.Direction.CW);
                --progressCount;
            }
            drawCurrentInPathAndPreviousOutPath(canvas, mPath);
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * interweave move horizontal
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawInterweaveHorizontal(Canvas canvas, int progress) {
        boolean effectValid = false;
        // Runs for the program width. Even one-pixel rows and odd rows slide in opposite
        // directions, interleaving the two images.
        if (progress < mWidth) {
            mPath.reset();
            // The path covers every even program row, each one program pixel tall after scaling.
            for (int row = 0; row < mHeight; row++) {
                if (row % 2 == 0) {
                    mPath.addRect(0, mPointH * (row), canvas.getWidth(), mPointH * (row + 1),
                            Path.Direction.CW);
                }
            }
            // Offset in canvas pixels shared by both halves; e.g. progress 20 at scale 10 shifts
            // by 200.
            float translateX = progress * mPointW;

            canvas.save();
            // Inside even rows the previous image slides right and the current image follows from
            // the left.
            canvas.clipPath(mPath, Region.Op.INTERSECT);
            if (!mClearImmediately) {
                Bitmap image = getPreviousImage();
                drawImage(canvas, image, translateX, 0);
            }
            Bitmap image = getCurrentImage();
            drawImage(canvas, image, translateX - canvas.getWidth(), 0);
            canvas.restore();

            canvas.save();
            // In odd rows the previous image slides left and the current image enters from the
            // right.
            canvas.clipPath(mPath, Region.Op.DIFFERENCE);
            if (!mClearImmediately) {
                Bitmap previousImage = getPreviousImage();
                drawImage(canvas, previousImage, -translateX, 0);
            }
            Bitmap lastImage = getCurrentImage();
            drawImage(canvas, lastImage, -translateX + canvas.getWidth(), 0);
            canvas.restore();
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * fan cover from counterclockwise
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawFanCoverCCW(Canvas canvas, int progress) {
        boolean effectValid = false;
        // Runs for program width plus height steps, mapped to a sweep angle from 0 to pi.
        float percent = progress / (float) (mWidth + mHeight);
        if (percent < 1) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            mPath.reset();
            float rad = (float) (Math.PI * percent);
            // Angle from the vertical centre line to the top-left corner; the sweep uses tangent
            // offsets before it and after its mirror, and a linear move down the side between
            // them.
            double radLeft = Math.atan2(width / 2, height / 2);
            double radRight = Math.PI - radLeft;
            // First phase: the upper wedge swings from the top centre toward the left along the
            // top edge while the lower wedge swings along the bottom edge toward the right,
            // point-symmetric about the centre.
            if (rad < radLeft) {
                float x = (float) (Math.tan(rad) * height / 2);
                mPath.moveTo(width / 2, height / 2);
                mPath.lineTo(width / 2, 0);
                mPath.lineTo(width / 2 - x, 0);
                mPath.lineTo(width / 2, height / 2);
                mPath.lineTo(width / 2, height);
                mPath.lineTo(width / 2 + x, height);
                mPath.lineTo(width / 2, height / 2);
            } else if (rad < radRight) {
                // Middle phase: the wedge edges run down the left side and up the right side, with
                // y moving linearly in angle from 0 to the full height.
                float y = (float) ((rad - radLeft) / (radRight - radLeft) * height);
                mPath.moveTo(width / 2, height / 2);
                mPath.lineTo(width / 2, 0);
                mPath.lineTo(0, 0);
                mPath.lineTo(0, y);
                mPath.lineTo(width / 2, height / 2);
                mPath.lineTo(width, height - y);
                mPath.lineTo(width, height);
                mPath.lineTo(width / 2, height);
                mPath.lineTo(width / 2, height / 2);
            } else {
                // Last phase: the remaining uncovered wedges shrink to the centre line along the
                // opposite top and bottom edges.
                float x = (float) (Math.tan(Math.PI - rad) * height / 2);
                mPath.moveTo(width / 2, height / 2);
                mPath.lineTo(width / 2, 0);
                mPath.lineTo(0, 0);
                mPath.lineTo(0, height);
                mPath.lineTo(width / 2 - x, height);
                mPath.lineTo(width / 2, height / 2);
                mPath.lineTo(width / 2 + x, 0);
                mPath.lineTo(width, 0);
                mPath.lineTo(width, height);
                mPath.lineTo(width / 2, height);
                mPath.lineTo(width / 2, height / 2);
            }
            // Current image inside the two wedges, previous image outside.
            drawCurrentInPathAndPreviousOutPath(canvas, mPath);
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * fan cover from clockwise
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawFanCoverCW(Canvas canvas, int progress) {
        boolean effectValid = false;
        // Mirror of the counterclockwise fan: same timing and phases, sweeping the upper wedge
        // toward the right and the lower wedge toward the left.
        float percent = progress / (float) (mWidth + mHeight);
        if (percent < 1) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            mPath.reset();
            float rad = (float) (Math.PI * percent);
            // Angle from the vertical centre line to the top-right corner, bounding the first
            // phase.
            double radRight = Math.atan2(width / 2, height / 2);
            double radLeft = Math.PI - radRight;
            if (rad < radRight) {
                float x = (float) (Math.tan(rad) * height / 2);
                mPath.moveTo(width / 2, height / 2);
                mPath.lineTo(width / 2 + x, 0);
                mPath.lineTo(width / 2, 0);
                mPath.lineTo(width / 2, height / 2);
                mPath.lineTo(width / 2 - x, height);
                mPath.lineTo(width / 2, height);
                mPath.lineTo(width / 2, height / 2);
            } else if (rad < radLeft) {
                // Middle phase runs down the right edge and up the left edge, linear in angle.
                float y = (float) ((rad - radRight) / (radLeft - radRight) * height);
                mPath.moveTo(width / 2, height / 2);
                mPath.lineTo(width / 2, 0);
                mPath.lineTo(width, 0);
                mPath.lineTo(width, y);
                mPath.lineTo(width / 2, height / 2);
                mPath.lineTo(0, height - y);
                mPath.lineTo(0, height);
                mPath.lineTo(width / 2, height);
                mPath.lineTo(width / 2, height / 2);
            } else {
                // Last phase covers everything except shrinking wedges next to the centre line.
                float x = (float) (Math.tan(Math.PI - rad) * height / 2);
                mPath.moveTo(width / 2, height / 2);
                mPath.lineTo(width / 2, 0);
                mPath.lineTo(width, 0);
                mPath.lineTo(width, height);
                mPath.lineTo(width / 2 + x, height);
                mPath.lineTo(width / 2, height / 2);
                mPath.lineTo(width / 2 - x, 0);
                mPath.lineTo(0, 0);
                mPath.lineTo(0, height);
                mPath.lineTo(width / 2, height);
                mPath.lineTo(width / 2, height / 2);
            }
            drawCurrentInPathAndPreviousOutPath(canvas, mPath);
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * fan close
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawFanClose(Canvas canvas, int progress) {
        boolean effectValid = false;
        // Runs for half the width plus the height steps, split into two halves of the percentage.
        float percent = progress / (float) (mWidth / 2 + mHeight);
        if (percent < 1) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            mPath.reset();
            // First half: two triangles pivot on the bottom centre, their outer edges rising up
            // both canvas sides, e.g. at percent 0.25 to half the height.
            if (percent < 0.5) {
                float y = height * (1 - percent * 2);
                mPath.moveTo(width / 2, height);
                mPath.lineTo(width, height);
                mPath.lineTo(width, y);
                mPath.lineTo(width / 2, height);
                mPath.lineTo(0, y);
                mPath.lineTo(0, height);
                mPath.lineTo(width / 2, height);
            } else {
                // Second half: the covered area extends along the top from each corner toward the
                // centre, meeting there at percent 1.
                float xLeft = width * (percent - 0.5f);
                float xRight = width - xLeft;
                mPath.moveTo(width / 2, height);
                mPath.lineTo(width, height);
                mPath.lineTo(width, 0);
                mPath.lineTo(xRight, 0);
                mPath.lineTo(width / 2, height);
                mPath.lineTo(xLeft, 0);
                mPath.lineTo(0, 0);
                mPath.lineTo(0, height);
                mPath.lineTo(width / 2, height);
            }
            drawCurrentInPathAndPreviousOutPath(canvas, mPath);
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * fan open
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawFanOpen(Canvas canvas, int progress) {
        boolean effectValid = false;
        // Same timing as the closing fan; here a triangle pivoting on the bottom centre opens
        // outward.
        float percent = progress / (float) (mWidth / 2 + mHeight);
        if (percent < 1) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            mPath.reset();
            if (percent < 0.5) {
                // First half: the triangle's top edge widens from the centre to the full width at
                // percent 0.5.
                float xLeft = width / 2 - width * percent;
                float xRight = width / 2 + width * percent;
                mPath.moveTo(width / 2, height);
                mPath.lineTo(xRight, 0);
                mPath.lineTo(xLeft, 0);
                mPath.close();
            } else {
                // Second half: the open region extends down both sides, reaching the bottom at
                // percent 1.
                float y = height * (percent - 0.5f) * 2;
                mPath.moveTo(width / 2, height);
                mPath.lineTo(width, y);
                mPath.lineTo(width, 0);
                mPath.lineTo(0, 0);
                mPath.lineTo(0, y);
                mPath.close();
            }
            drawCurrentInPathAndPreviousOutPath(canvas, mPath);
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * flip page to right
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawFlipPageRight(Canvas canvas, int progress) {
        boolean effectValid = false;
        // Runs for width plus height steps; the covered area grows from the bottom-left corner
        // toward the top-right as if a page turns.
        float percent = progress / (float) (mWidth + mHeight);
        if (percent < 1) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            mPath.reset();
            if (percent < 0.5) {
                // First half: a right triangle in the bottom-left corner whose legs grow to the
                // full width and height at percent 0.5.
                float x = width * percent * 2;
                float y = height * (1 - percent * 2);
                mPath.moveTo(0, height);
                mPath.lineTo(x, height);
                mPath.lineTo(0, y);
                mPath.close();
            } else {
                // Second half: a five-sided region whose diagonal moves from the
                // top-left/bottom-right line toward the top-right corner.
                float x = width * (percent - 0.5f) * 2;
                float y = height * (1 - (percent - 0.5f) * 2);
                mPath.moveTo(0, height);
                mPath.lineTo(width, height);
                mPath.lineTo(width, y);
                mPath.lineTo(x, 0);
                mPath.lineTo(0, 0);
                mPath.close();
            }
            drawCurrentInPathAndPreviousOutPath(canvas, mPath);
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * flip page to left
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawFlipPageLeft(Canvas canvas, int progress) {
        boolean effectValid = false;
        float percent = progress / (float) (mWidth + mHeight);
        if (percent < 1) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            mPath.reset();
            // Mirror of the rightward flip, growing from the bottom-right corner.
            if (percent < 0.5) {
                float x = width * (1 - percent * 2);
                float y = height * (1 - percent * 2);
                mPath.moveTo(width, height);
                mPath.lineTo(width, y);
                mPath.lineTo(x, height);
                mPath.close();
            } else {
                float x = width * (1 - (percent - 0.5f) * 2);
                float y = height * (1 - (percent - 0.5f) * 2);
                mPath.moveTo(width, height);
                mPath.lineTo(width, 0);
                mPath.lineTo(x, 0);
                mPath.lineTo(0, y);
                mPath.lineTo(0, height);
                mPath.close();
            }
            drawCurrentInPathAndPreviousOutPath(canvas, mPath);
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * blinds horizontal
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawBlindsHorizontal(Canvas canvas, int progress) {
        boolean effectValid = false;
        // Eight steps: every 8-pixel row band fills downward by one program pixel per step.
        if (progress < 8) {
            mPath.reset();
            for (int row = 0; row < mHeight; row += 8) {
                float top = row * mPointH;
                // Each band's height equals the progress, so after 8 steps the bands meet.
                float bottom = (row + progress) * mPointH;
                mPath.addRect(0, top, canvas.getWidth(), bottom, Path.Direction.CW);
            }
            drawCurrentInPathAndPreviousOutPath(canvas, mPath);
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * blinds vertical
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawBlindsVertical(Canvas canvas, int progress) {
        boolean effectValid = false;
        // Eight steps: every 8-pixel column band fills rightward by one program pixel per step.
        if (progress < 8) {
            mPath.reset();
            for (int column = 0; column < mWidth; column += 8) {
                float left = column * mPointW;
                float right = (column + progress) * mPointW;
                mPath.addRect(left, 0, right, canvas.getHeight(), Path.Direction.CW);
            }
            drawCurrentInPathAndPreviousOutPath(canvas, mPath);
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * cover close horizontal
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawCloseHorizontal(Canvas canvas, int progress) {
        boolean effectValid = false;
        // Two bars close from the left and right edges and meet at the centre after half the
        // program width.
        if (progress < mWidth / 2) {
            float leftProgress = progress * mPointW;
            float rightProgress = canvas.getWidth() - progress * mPointW;
            mPath.reset();
            // Both rectangles go into one path, so one clip shows the current image in both bars.
            mPath.addRect(0, 0, leftProgress, canvas.getHeight(),
                    Path.Direction.CW);
            mPath.addRect(rightProgress, 0, canvas.getWidth(), canvas.getHeight(),
                    Path.Direction.CW);
            drawCurrentInPathAndPreviousOutPath(canvas, mPath);
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * cover open horizontal
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawOpenHorizontal(Canvas canvas, int progress) {
        boolean effectValid = false;
        // One bar opens from the centre outward, reaching both edges after half the program width.
        if (progress < mWidth / 2) {
            // Half the canvas width uses integer division, so an odd canvas width puts the centre
            // half a pixel left.
            float leftProgress = canvas.getWidth() / 2 - progress * mPointW;
            float rightProgress = canvas.getWidth() / 2 + progress * mPointW;
            mPath.reset();
            mPath.addRect(leftProgress, 0, rightProgress, canvas.getHeight(),
                    Path.Direction.CW);
            drawCurrentInPathAndPreviousOutPath(canvas, mPath);
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * cover close vertical
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawCloseVertical(Canvas canvas, int progress) {
        boolean effectValid = false;
        // Two bars close from the top and bottom and meet at the centre after half the program
        // height.
        if (progress < mHeight / 2) {
            float topProgress = progress * mPointH;
            float bottomProgress = canvas.getHeight() - progress * mPointH;
            mPath.reset();
            mPath.addRect(0, 0, canvas.getWidth(), topProgress, Path.Direction.CW);
            mPath.addRect(0, bottomProgress, canvas.getWidth(), canvas.getHeight(), Path.Direction.CW);
            drawCurrentInPathAndPreviousOutPath(canvas, mPath);
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * cover open vertical
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawOpenVertical(Canvas canvas, int progress) {
        // A horizontal band opens from the vertical centre outward over half the program height.
        boolean effectValid = false;
        if (progress < mHeight / 2) {
            float topProgress = canvas.getHeight() / 2 - progress * mPointH;
            float bottomProgress = canvas.getHeight() / 2 + progress * mPointH;
            mPath.reset();
            mPath.addRect(0, topProgress, canvas.getWidth(), bottomProgress, Path.Direction.CW);
            drawCurrentInPathAndPreviousOutPath(canvas, mPath);
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * cover down
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawCoverDown(Canvas canvas, int progress) {
        // The current image is revealed in place under a band growing down from the top, over the
        // program height; the previous image does not move.
        boolean effectValid = false;
        if (progress < mHeight) {
            float bottomProgress = progress * mPointH;
            mPath.reset();
            mPath.addRect(0, 0, canvas.getWidth(), bottomProgress, Path.Direction.CW);
            drawCurrentInPathAndPreviousOutPath(canvas, mPath);
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * cover up
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawCoverUp(Canvas canvas, int progress) {
        // Reveal band grows up from the bottom over the program height.
        boolean effectValid = false;
        if (progress < mHeight) {
            float topProgress = canvas.getHeight() - progress * mPointH;
            mPath.reset();
            mPath.addRect(0, topProgress, canvas.getWidth(), canvas.getHeight(), Path.Direction.CW);
            drawCurrentInPathAndPreviousOutPath(canvas, mPath);
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * cover right
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawCoverRight(Canvas canvas, int progress) {
        // Reveal band grows rightward from the left edge over the program width.
        boolean effectValid = false;
        if (progress < mWidth) {
            float rightProgress = progress * mPointW;
            mPath.reset();
            mPath.addRect(0, 0, rightProgress, canvas.getHeight(), Path.Direction.CW);
            drawCurrentInPathAndPreviousOutPath(canvas, mPath);
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * cover left
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawCoverLeft(Canvas canvas, int progress) {
        // Reveal band grows leftward from the right edge over the program width.
        boolean effectValid = false;
        if (progress < mWidth) {
            float leftProgress = canvas.getWidth() - progress * mPointW;
            mPath.reset();
            mPath.addRect(leftProgress, 0, canvas.getWidth(), canvas.getHeight(), Path.Direction.CW);
            drawCurrentInPathAndPreviousOutPath(canvas, mPath);
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * move down
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawMoveDown(Canvas canvas, int progress) {
        // Both images slide down together: the previous image moves out at the bottom while the
        // current one follows directly above it.
        boolean effectValid = false;
        if (progress < mHeight) {
            float bottomProgress = progress * mPointH;
            // With clearing on, the previous image is skipped and only the incoming image is
            // drawn.
            if (!mClearImmediately) {
                Bitmap image = getPreviousImage();
                drawImage(canvas, image, 0, bottomProgress);
            }
            Bitmap image = getCurrentImage();
            // The current image sits one canvas height above the previous one, so their edges stay
            // joined.
            drawImage(canvas, image, 0, bottomProgress - canvas.getHeight());
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * move up
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawMoveUp(Canvas canvas, int progress) {
        // Both images slide up together, the current one entering from below.
        boolean effectValid = false;
        if (progress < mHeight) {
            float topProgress = progress * mPointH;
            if (!mClearImmediately) {
                Bitmap image = getPreviousImage();
                drawImage(canvas, image, 0, -topProgress);
            }
            Bitmap image = getCurrentImage();
            // E.g. canvas height 320, progress 10 at scale 10: previous at -100, current at 220.
            drawImage(canvas, image, 0, -topProgress + canvas.getHeight());
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * move right
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawMoveRight(Canvas canvas, int progress) {
        // Both images slide right together, the current one entering from the left.
        boolean effectValid = false;
        if (progress < mWidth) {
            float rightProgress = progress * mPointW;
            if (!mClearImmediately) {
                Bitmap image = getPreviousImage();
                drawImage(canvas, image, rightProgress, 0);
            }
            Bitmap image = getCurrentImage();
            // The current image stays one canvas width left of the previous one, so their edges
            // stay joined.
            drawImage(canvas, image, rightProgress - canvas.getWidth(), 0);
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * move left
     *
     * @param canvas
     * @param progress the progress of effect drawer
     * @return true if progress < maxProgress, false when progress >= maxProgress
     */
    private boolean drawMoveLeft(Canvas canvas, int progress) {
        // Both images slide left together, the current one entering from the right.
        boolean effectValid = false;
        if (progress < mWidth) {
            // Progress in program pixels times the horizontal scale; e.g. 32 at scale 10 moves 320
            // canvas pixels.
            float leftProgress = progress * mPointW;
            if (!mClearImmediately) {
                Bitmap image = getPreviousImage();
                drawImage(canvas, image, -leftProgress, 0);
            }
            Bitmap image = getCurrentImage();
            // The current image's left edge starts at the canvas width and meets the left edge
            // when progress reaches the program width.
            drawImage(canvas, image, -leftProgress + canvas.getWidth(), 0);
            effectValid = true;
        }
        return effectValid;
    }

    /**
     * Used during the hold state; draws nothing while the current bitmap has not arrived.
     */
    private void drawStatic(Canvas canvas) {
        Bitmap image = getCurrentImage();
        drawImage(canvas, image, 0, 0);
    }

    /**
     * draw image stretched to the canvas size, offset by (dstLeft, dstTop).
     *
     * @param canvas
     * @param image
     * @param dstLeft
     * @param dstTop
     */
    private void drawImage(Canvas canvas, Bitmap image, float dstLeft, float dstTop) {
        // Null or recycled bitmaps are skipped, so drawing never fails on an unloaded or freed
        // image. The bitmap is stretched to the canvas size without keeping its aspect ratio.
        if (image != null && !image.isRecycled()) {
            mSrcRect.set(0, 0, image.getWidth(), image.getHeight());
            mDstRect.set(dstLeft, dstTop, canvas.getWidth() + dstLeft, canvas.getHeight() + dstTop);
            canvas.drawBitmap(image, mSrcRect, mDstRect, null);
        }
    }

    /**
     * Draws at full canvas height, keeping the aspect ratio, and returns the drawn width in canvas
     * pixels, or 0 if there is no usable bitmap. E.g. a 32x16 bitmap on a 160-pixel-tall canvas is
     * 320 wide.
     */
    private float drawImageWithLeft(Canvas canvas, Bitmap image, float left) {
        float width = 0;
        if (image != null && !image.isRecycled()) {
            final float scale = (float) canvas.getHeight() / image.getHeight();
            width = image.getWidth() * scale;
            mSrcRect.set(0, 0, image.getWidth(), image.getHeight());
            mDstRect.set(left, 0, left + width, canvas.getHeight());
            canvas.drawBitmap(image, mSrcRect, mDstRect, null);
        }
        return width;
    }

    /**
     * Same scaling as drawImageWithLeft, but the bitmap is placed so its right edge sits at right.
     */
    private float drawImageWithRight(Canvas canvas, Bitmap image, float right) {
        float width = 0;
        if (image != null && !image.isRecycled()) {
            final float scale = (float) canvas.getHeight() / image.getHeight();
            width = image.getWidth() * scale;
            mSrcRect.set(0, 0, image.getWidth(), image.getHeight());
            mDstRect.set(right - width, 0, right, canvas.getHeight());
            canvas.drawBitmap(image, mSrcRect, mDstRect, null);
        }
        return width;
    }

    /**
     * Draws at full canvas width, keeping the aspect ratio, and returns the drawn height, or 0 if
     * there is no usable bitmap. E.g. 64x32 on a 640-wide canvas is 320 tall.
     */
    private float drawImageWithTop(Canvas canvas, Bitmap image, float top) {
        float height = 0;
        if (image != null && !image.isRecycled()) {
            final float scale = (float) canvas.getWidth() / image.getWidth();
            height = image.getHeight() * scale;
            mSrcRect.set(0, 0, image.getWidth(), image.getHeight());
            mDstRect.set(0, top, canvas.getWidth(), top + height);
            canvas.drawBitmap(image, mSrcRect, mDstRect, null);
        }
        return height;
    }

    /**
     * Shared compositing step for the path-based transitions: the previous image fills everything
     * outside the path and the current image fills its inside.
     */
    private void drawCurrentInPathAndPreviousOutPath(Canvas canvas, Path path) {
        // With clearing on, the area outside the path is left untouched instead of showing the
        // previous image.
        if (!mClearImmediately) {
            canvas.save();
            // save and restore bracket each clip so it does not leak into the next drawing step or
            // into later frames.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            Bitmap previousImage = getPreviousImage();
            drawImage(canvas, previousImage, 0, 0);
            canvas.restore();
        }
        canvas.save();
        canvas.clipPath(path, Region.Op.INTERSECT);
        Bitmap currentImage = getCurrentImage();
        drawImage(canvas, currentImage, 0, 0);
        canvas.restore();
    }

    /**
     * Host contract. The image count bounds every index; loadImage is asked for a bitmap, which is
     * only kept if handed back through onImageLoad while its index is still pending; getEffect
     * supplies settings and may return null.
     */
    public static interface Callback {
        /**
         * Read on almost every call, so it should stay cheap; a count of 0 makes every index
         * invalid.
         */
        int imageCount();

        /**
         * Called while the drawer holds its lock; a host that blocks here also blocks onDraw's
         * cache reads.
         */
        void loadImage(int index);

        /**
         * A null result keeps the previous effect settings.
         */
        Effects getEffect(int index);
    }
}
