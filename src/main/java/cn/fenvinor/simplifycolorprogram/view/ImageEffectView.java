/*
 * Plays a looping slideshow of bitmaps with animated transitions inside an ImageView. The caller
 * supplies a list of Image entries. startEffect scales each entry's bitmap to the parent's size
 * and chains a ShowEffectViewAnimator and a CleanEffectViewAnimator, both animating a float from 0
 * to 1, into one AnimatorSet that has this view as its listener. renderEffect stores the show
 * animator and requests a redraw. onDraw then turns its progress into offsets, black clip masks, a
 * scale or a rotation, chosen by an integer effect type. When the set ends, onAnimationEnd starts
 * it again and moves currentBitmap and nextBitmap one step round the list, wrapping from the last
 * image to the first.
 */
package cn.fenvinor.simplifycolorprogram.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.fenvinor.simplecolorprogram.edit.Image;
import cn.fenvinor.simplifycolorprogram.view.animation.CleanEffectViewAnimator;
import cn.fenvinor.simplifycolorprogram.view.animation.ShowEffectViewAnimator;
import cn.fenvinor.simplifycolorprogram.view.basic.EffectViewAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Listens to its own AnimatorSet: onAnimationStart picks random effects and clears the offsets,
 * onAnimationEnd drives the loop, and onAnimationCancel rewinds to the first image.
 */
public class ImageEffectView extends ImageView implements Animator.AnimatorListener {

    /**
     * Static, so every instance draws from one generator; it is only used for effect code 200,
     * which asks for a random effect type from 0 to 39.
     */
    private static Random random = new Random();

    /**
     * Runs inEffect then outEffect in sequence; it is replaced on every startEffect and set to
     * null by stopAnimation.
     */
    private AnimatorSet animatorSet;
    /**
     * Created lazily in startEffect and kept across restarts, so later starts only change its type
     * and speed; stopAnimation nulls it so the next start builds a new one.
     */
    private ShowEffectViewAnimator inEffect = null;
    private CleanEffectViewAnimator outEffect = null;
    /**
     * The animator whose animated value onDraw reads as progress. Until renderEffect first
     * receives a show animator it stays null, and onDraw adds nothing to the ImageView's own
     * drawing.
     */
    private EffectViewAnimator currentEffect = null;
    /**
     * Gates the loop: onAnimationEnd restarts the set only while this is true, so clearing it in a
     * cancel or in stopAnimation lets the set finish without looping.
     */
    private boolean animatorRunning = false;
    /**
     * Set only by stopAnimation and cleared by restartAnimation; it also makes a second
     * stopAnimation call do nothing.
     */
    private boolean animatorStopped = false;
    private List<Image> imagesList;
    /**
     * Scaled copies of each Image's latticeBitmap, in the same order as imagesList, so
     * currentPlayIndex indexes both lists; it is rebuilt on every startEffect.
     */
    private List<Bitmap> mutableBitmapList;
    /**
     * currentBitmap is the entry at currentPlayIndex, and nextBitmap is the one after it, wrapping
     * to index 0; only the non-clearing slides in effects 1 to 4 draw nextBitmap.
     */
    private Bitmap currentBitmap;
    private Bitmap nextBitmap;
    private int currentPlayIndex;
    private Paint paint;
    /**
     * currentScale and areaWidth are only passed to the show animator's setSpeed in startEffect,
     * so a change takes effect at the next start.
     */
    private int currentScale;
    private int areaWidth;
    /**
     * Draw offsets that persist between frames. The slide effects write them, the other effects
     * draw at whatever they hold, and each set start or cancel puts them back to zero.
     */
    private int dx;
    private int dy;
    /**
     * Set while effect 39 rotates the view, so that the first frame of any other show effect puts
     * rotationX back to 0.
     */
    private boolean isReversalFlag = false;
    /**
     * Read from effects.isClear of the image at currentPlayIndex when startEffect runs; onDraw
     * uses it to choose between leaving black behind and showing nextBitmap or masking only on the
     * first pass.
     */
    private boolean clearFlag = false;// 是否清屏的标志位
    /**
     * Only onAnimationEnd clears it, and only when the list holds one bitmap. With several images
     * the mask effects therefore keep painting black on every pass, and startEffect sets it back
     * to true.
     */
    private boolean noClearFirstPlayEffectFlag = true;// 非清屏播放第一个动画特效的标志位

    public ImageEffectView(Context context) {
        super(context);
        init();
    }

    public ImageEffectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageEffectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Shared by all three constructors; the anti-aliased paint is used for every drawBitmap call
     * in onDraw unless setPaint replaces it.
     */
    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
    }

    /**
     * Returns at once on a null or empty list, so the steps after it can rely on index 0 existing.
     * Effect type, speed and clear flag are read once here, at currentPlayIndex, which
     * initMutableBitmapList has just set to 0. Nothing in this class reads them again until the
     * next startEffect, apart from the random reroll for code 200 in onAnimationStart.
     */
    public void startEffect() {
        if (imagesList == null || imagesList.size() <= 0) {
            return;
        }
        // Must run before the animators are configured, because it resets currentPlayIndex to 0
        // and sets the currentBitmap and nextBitmap that onDraw needs on the first frame.
        initMutableBitmapList();
        // Cancelling the old set calls this view's onAnimationCancel, which clears
        // animatorRunning, so the old set's end callback does not restart it alongside the new
        // one.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        animatorSet = new AnimatorSet();
        if (inEffect == null) {
            inEffect = new ShowEffectViewAnimator(this);
            inEffect.setFloatValues(0f, 1f);
        }
        // Both halves get the same effect code. For code 200 they are handed 200 here, and
        // onAnimationStart replaces it with a random type when the set starts.
        inEffect.setShowEffectsType(imagesList.get(currentPlayIndex).effects.singleEffects);
        // The in animator is timed from the image's speed together with currentScale and
        // areaWidth, while the out animator below gets stopSecond with zeros and false instead.
        inEffect.setSpeed(imagesList.get(currentPlayIndex).effects.speed, currentScale, areaWidth, true);
        if (outEffect == null) {
            outEffect = new CleanEffectViewAnimator(this);
            outEffect.setFloatValues(0f, 1f);
        }
        outEffect.setCleanEffectsType(imagesList.get(currentPlayIndex).effects.singleEffects);
        outEffect.setSpeed(imagesList.get(currentPlayIndex).effects.stopSecond, 0, 0, false);
        //是否清屏属于特效的参数
        clearFlag = imagesList.get(currentPlayIndex).effects.isClear;
        noClearFirstPlayEffectFlag = true;// 重置非清屏播放第一个动画特效的标志位

        // The in phase runs first, then the out phase; both go from 0 to 1, and only the in
        // animator is stored by renderEffect for onDraw to read.
        animatorSet.playSequentially(inEffect, outEffect);
        // On an AnimatorSet the interpolator is applied to every child animation, so progress
        // grows evenly with time and the geometry in onDraw moves at a steady speed.
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.removeAllListeners();
        // Registers this view for the start, end and cancel callbacks that drive and stop the
        // loop.
        animatorSet.addListener(this);
        animatorSet.start();
    }

    /**
     * Stores the animator whose value onDraw will read and requests a redraw, but only for a
     * ShowEffectViewAnimator; for any other animator it changes nothing and triggers no redraw.
     */
    public void renderEffect(EffectViewAnimator effectViewAnimator) {
        if (effectViewAnimator instanceof ShowEffectViewAnimator) {
            currentEffect = effectViewAnimator;
            invalidate();
        }
    }

    /**
     * Runs at every start of the set, including each restart from onAnimationEnd. For code 200 the
     * in and out animators each get their own random type; nextInt(40) gives 0 to 39, the range
     * that onDraw's switch covers. The offsets are zeroed because a non-clearing slide ends with
     * dx or dy at a full width or height, for example dx equal to -width after effect 1.
     */
    @Override
    public void onAnimationStart(Animator animation) {
        // 随机特效时，在动画开始前重新选择入场特效
        if (imagesList.get(currentPlayIndex).effects.singleEffects == 200) {
            int index = random.nextInt(40);// 特效总数为40
            inEffect.setShowEffectsType(index);
        }

        // 随机特效时，在动画开始前重新选择出场特效
        if (imagesList.get(currentPlayIndex).effects.singleEffects == 200) {
            int index = random.nextInt(40);// 特效总数为40
            outEffect.setCleanEffectsType(index);
        }
        animatorRunning = true;
        animatorStopped = false;
        dx = 0;
        dy = 0;
    }

    /**
     * Drives the loop: while animatorRunning, the set is started again and the index advances,
     * wrapping to 0 past the end. With three bitmaps, index 2 becomes 3 and wraps to 0, giving
     * current item 0 and next item 1; index 0 becomes 1, giving current item 1 and next item 2. A
     * cancel clears animatorRunning first, so a cancelled set ends without looping.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        if (animatorRunning) {
            if (mutableBitmapList.size() == 1) {// 当只有一个节目时，重置非清屏播放第一个动画特效的标志位
                noClearFirstPlayEffectFlag = false;
            }
            // Starting the set again triggers onAnimationStart, which zeroes dx and dy before the
            // next frame.
            animation.start();
            currentPlayIndex++;
            if (currentPlayIndex >= mutableBitmapList.size()) {
                currentPlayIndex = 0;
            }
            // The pair changes here, between cycles, so the next in phase draws the new
            // currentBitmap and nextBitmap.
            currentBitmap = mutableBitmapList.get(currentPlayIndex);
            if (currentPlayIndex + 1 >= mutableBitmapList.size()) {
                nextBitmap = mutableBitmapList.get(0);
            } else {
                nextBitmap = mutableBitmapList.get(currentPlayIndex + 1);
            }
        }
    }

    /**
     * Runs when a set that still has this view as listener is cancelled, as happens in stopEffect
     * and in startEffect. Clearing animatorRunning stops the end callback that follows from
     * looping. The index goes back to 0, but currentBitmap and nextBitmap keep their values until
     * initMutableBitmapList runs again.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        animatorRunning = false;
        dx = 0;
        dy = 0;
        currentPlayIndex = 0;
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Cancels with the listener still attached, so onAnimationCancel rewinds the index.
     * animatorStopped stays false, so restartAnimation does nothing after this; call startEffect
     * to play again.
     */
    public void stopEffect() {
        if (animatorSet != null) {
            animatorSet.cancel();
        }
    }

    /**
     * Full teardown. Listeners are removed before cancel, so this view's cancel and end callbacks
     * do not run here. The set and both animators are dropped, so the next startEffect builds new
     * ones. The animatorStopped check makes a repeat call do nothing and arms restartAnimation.
     */
    public void stopAnimation() {
        if (animatorSet != null && !animatorStopped) {
            animatorStopped = true;
            animatorRunning = false;
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
            if (inEffect != null) {
                inEffect.cancel();
                inEffect = null;
            }
            if (outEffect != null) {
                outEffect.cancel();
                outEffect = null;
            }
        }
    }

    /**
     * Only acts after stopAnimation. Playback starts over from the first image, because
     * startEffect rebuilds the bitmap list and resets the index.
     */
    public void restartAnimation() {
        if (animatorStopped) {
            animatorStopped = false;
            startEffect();
        }
    }

    /**
     * Precondition: imagesList is non-null and non-empty, which startEffect checks first. When the
     * view has a parent that has been laid out, every bitmap is stretched to the parent's exact
     * width and height, ignoring aspect ratio. For example, a 64x32 source in a 640x480 parent
     * becomes 640x480. Otherwise each bitmap goes through createScaledBitmap at its own size. The
     * parent is cast to LinearLayout, so the view has to sit directly inside one.
     */
    private void initMutableBitmapList() {
        // Locks on the caller's list, so code that changes that list while synchronized on the
        // same object cannot interleave with this rebuild.
        synchronized (imagesList) {
            if (mutableBitmapList == null) {
                mutableBitmapList = new ArrayList<>();
            }
            // The list is cleared in place rather than replaced, so a reference obtained earlier
            // from getMutableBitmapList sees the new contents.
            mutableBitmapList.clear();
            for (int i = 0; i < imagesList.size(); i++) {
                Bitmap scaleBitmap;
                if (getParent() != null
                        && (((LinearLayout) getParent()).getWidth() > 0
                        && ((LinearLayout) getParent()).getHeight() > 0)) {
                    scaleBitmap = Bitmap.createScaledBitmap(imagesList.get(i).latticeBitmap, ((LinearLayout) getParent()).getWidth(), ((LinearLayout) getParent()).getHeight(), true);
                    mutableBitmapList.add(scaleBitmap);
                } else {
                    scaleBitmap = Bitmap.createScaledBitmap(imagesList.get(i).latticeBitmap, imagesList.get(i).latticeBitmap.getWidth(), imagesList.get(i).latticeBitmap.getHeight(), true);
                    mutableBitmapList.add(scaleBitmap);
                }
            }
            currentPlayIndex = 0;
            currentBitmap = mutableBitmapList.get(currentPlayIndex);
            // With one bitmap, nextBitmap is the same object as currentBitmap, so a non-clearing
            // slide shows the image following itself.
            if (mutableBitmapList.size() > 1) {
                nextBitmap = mutableBitmapList.get(1);
            } else if (mutableBitmapList.size() > 0) {
                nextBitmap = mutableBitmapList.get(0);
            }
        }
    }

    /**
     * Replaces the paint used for every bitmap drawn in onDraw; the drawColor calls do not use it,
     * so the black fills stay black.
     */
    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public List<Image> getImagesList() {
        return imagesList;
    }

    /**
     * Only stores the reference; nothing is rebuilt until startEffect runs, which onSizeChanged
     * also does.
     */
    public void setImagesList(List<Image> imagesList) {
        this.imagesList = imagesList;
    }

    /**
     * Returns the internal list itself; it is null before the first startEffect that gets past the
     * empty check, and it is refilled in place on each start.
     */
    public List<Bitmap> getMutableBitmapList() {
        return mutableBitmapList;
    }

    public void setAreaWidth(int areaWidth) {
        this.areaWidth = areaWidth;
    }

    public void setCurrentScale(int currentScale) {
        this.currentScale = currentScale;
    }

    /**
     * Every size change restarts playback, so the bitmaps are rescaled to the current parent size
     * and the show returns to the first image.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        startEffect();
    }

    /**
     * Draws one frame from the stored animator's value, which runs from 0 to 1, on top of the
     * ImageView's own content. Effects 1 to 4 slide bitmaps, and 5 to 20 draw currentBitmap and
     * then fill the part still hidden with black. Effects 36 to 38 scale the image and 39 rotates
     * the whole view. Clip and matrix changes are undone at the end so they do not carry into the
     * next frame.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentEffect != null) {
            // The count is taken before save, so restoreToCount at the end pops this save along
            // with anything the cases push, undoing every clip, scale and concat.
            int saveCount = canvas.getSaveCount();
            canvas.save();
            float x = 0;
            float y = 0;
            int width = this.getWidth();
            int height = this.getHeight();
            // Cast to float because both animators were given float values; 0 is the start of the
            // in phase and 1 is its end.
            float progress = (float) currentEffect.getAnimatedValue();
            Matrix drawMatrix = getImageMatrix();
            if (currentEffect instanceof ShowEffectViewAnimator) {
                int effectType = ((ShowEffectViewAnimator) currentEffect).getShowEffectsType();
                // 特效39会旋转视图，切换到其他特效时需复位
                if (39 == effectType) {
                    isReversalFlag = true;
                } else {
                    if (isReversalFlag) {
                        ImageEffectView.this.setRotationX(0);
                        isReversalFlag = false;
                    }
                }
                // Every code from 0 to 39 has a case; any other value falls to default, which adds
                // nothing to the ImageView's own drawing.
                switch (effectType) {
                    // Draws the bitmap with no transition at the current offsets, which are zero
                    // after each start unless a slide in the same pass moved them.
                    case 0: {
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        break;
                    }
                    // When clearing, dx runs from width down to 0, so the image slides in from the
                    // right over black. When not clearing, dx runs from 0 to -width: the current
                    // image leaves to the left and nextBitmap follows flush at dx + width. With
                    // width 320 and progress 0.25, dx is 240 when clearing, or -80 with nextBitmap
                    // at 240 when not.
                    case 1:// 左移开
                        //需要考虑 是否清屏；true 清；否 不清
                        if (clearFlag) {
                            //清屏 当前图移出后露出黑色背景
                            dx = -(int) (width * progress) + width;
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        } else {
                            //不清屏 下张图紧贴当前图后面出现
                            dx = -(int) (width * progress);
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(currentBitmap, dx, dy, paint);
                            canvas.drawBitmap(nextBitmap, dx + width, dy, paint);
                        }
                        break;
                    // Mirror of effect 1. When clearing, dx goes from -width to 0, so the image
                    // enters from the left; otherwise it goes from 0 to width with nextBitmap at
                    // dx - width. With width 320 and progress 0.25, dx is -240 or 80.
                    case 2:// 右移开
                        if (clearFlag) {
                            dx = (int) (width * progress) - width;
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        } else {
                            dx = (int) (width * progress);
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(currentBitmap, dx, dy, paint);
                            canvas.drawBitmap(nextBitmap, dx - width, dy, paint);
                        }
                        break;
                    // Vertical form of effect 1, using dy and height. When clearing, the image
                    // rises from below as dy goes from height to 0; otherwise it leaves upward
                    // with nextBitmap trailing at dy + height. With height 200 and progress 0.5,
                    // dy is 100 or -100.
                    case 3:// 上移开
                        if (clearFlag) {
                            dy = -(int) (height * progress) + height;
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        } else {
                            dy = -(int) (height * progress);
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(currentBitmap, dx, dy, paint);
                            canvas.drawBitmap(nextBitmap, dx, dy + height, paint);
                        }
                        break;
                    // Opposite of effect 3. When clearing, the image comes down from above as dy
                    // goes from -height to 0; otherwise it leaves downward with nextBitmap at dy -
                    // height.
                    case 4:// 下移开
                        if (clearFlag) {
                            dy = (int) (height * progress) - height;
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        } else {
                            dy = (int) (height * progress);
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(currentBitmap, dx, dy, paint);
                            canvas.drawBitmap(nextBitmap, dx, dy - height, paint);
                        }
                        break;
                    // The image is drawn whole, then black covers its left part from x to (1 -
                    // progress) * width, which shrinks to nothing, so the image is revealed from
                    // the right edge leftward. With width 320 and progress 0.25, black covers 0 to
                    // 240. Without clearing, the black is painted only while
                    // noClearFirstPlayEffectFlag is set.
                    case 5: {
                        //画位图
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        //用黑色遮住尚未显示的部分
                        if (clearFlag) {
                            canvas.clipRect(x, y, (1.0f - progress) * width + x, height + y);
                            canvas.drawColor(Color.BLACK);
                        } else {
                            if (noClearFirstPlayEffectFlag) {// 播放第一个特效图的时候才需要清除背面
                                canvas.clipRect(x, y, (1.0f - progress) * width + x, height + y);
                                canvas.drawColor(Color.BLACK);
                            }
                        }
                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        break;
                    }

                    // Black covers from width * progress to the right edge, so the image is
                    // revealed left to right; with width 320 and progress 0.25, columns 0 to 80
                    // show.
                    case 6: {
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        if (clearFlag) {
                            canvas.clipRect(width * progress + x, y, width + x, height + y);
                            canvas.drawColor(Color.BLACK);
                        } else {
                            if (noClearFirstPlayEffectFlag) {// 播放第一个特效图的时候才需要清除背面
                                canvas.clipRect(width * progress + x, y, width + x, height + y);
                                canvas.drawColor(Color.BLACK);
                            }
                        }
                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        break;
                    }
                    // Black covers the rows from the top down to (1 - progress) * height, so the
                    // visible part grows from the bottom upward.
                    case 7: {
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        if (clearFlag) {
                            canvas.clipRect(x, y, width + x, (1.0f - progress) * height + y);
                            canvas.drawColor(Color.BLACK);
                        } else {
                            if (noClearFirstPlayEffectFlag) {// 播放第一个特效图的时候才需要清除背面
                                canvas.clipRect(x, y, width + x, (1.0f - progress) * height + y);
                                canvas.drawColor(Color.BLACK);
                            }
                        }
                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        break;
                    }

                    // Black covers from height * progress to the bottom, so the image is revealed
                    // top to bottom.
                    case 8: {
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        if (clearFlag) {
                            canvas.clipRect(x, height * progress + y, width + x, y + height);
                            canvas.drawColor(Color.BLACK);
                        } else {
                            if (noClearFirstPlayEffectFlag) {// 播放第一个特效图的时候才需要清除背面
                                canvas.clipRect(x, height * progress + y, width + x, y + height);
                                canvas.drawColor(Color.BLACK);
                            }
                        }
                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        break;
                    }

                    // Black fills the two side strips from getClipLROpen, which shrink toward the
                    // edges, opening the image outward from the vertical centre line.
                    case 11: {
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        if (clearFlag) {
                            canvas.clipPath(getClipLROpen(x, y, width, height, progress));
                            canvas.drawColor(Color.BLACK);
                        } else {
                            if (noClearFirstPlayEffectFlag) {// 播放第一个特效图的时候才需要清除背面
                                canvas.clipPath(getClipLROpen(x, y, width, height, progress));
                                canvas.drawColor(Color.BLACK);
                            }
                        }
                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        break;
                    }
                    // Same as effect 11 but with the top and bottom bands from getClipUDOpen,
                    // opening outward from the horizontal centre line.
                    case 9: {
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        if (clearFlag) {
                            canvas.clipPath(getClipUDOpen(x, y, width, height, progress));
                            canvas.drawColor(Color.BLACK);
                        } else {
                            if (noClearFirstPlayEffectFlag) {// 播放第一个特效图的时候才需要清除背面
                                canvas.clipPath(getClipUDOpen(x, y, width, height, progress));
                                canvas.drawColor(Color.BLACK);
                            }
                        }
                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        break;
                    }
                    // A black band centred vertically shrinks to nothing, so the image appears
                    // from the top and bottom edges toward the middle. With height 200 and
                    // progress 0.5, decrease is 50 and black covers rows 50 to 150. height / 2 is
                    // integer division, so for an odd height the centre rounds down.
                    case 10: {
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        float decrease = height * (1f - progress) / 2f;
                        float left = x;
                        float top = height / 2 + y - decrease;
                        float right = x + width;
                        float bottom = height / 2 + y + decrease;
                        if (clearFlag) {
                            canvas.clipRect(left, top, right, bottom);
                            canvas.drawColor(Color.BLACK);
                        } else {
                            if (noClearFirstPlayEffectFlag) {// 播放第一个特效图的时候才需要清除背面
                                canvas.clipRect(left, top, right, bottom);
                                canvas.drawColor(Color.BLACK);
                            }
                        }
                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        break;
                    }
                    // Horizontal counterpart of effect 10: a black column centred on width / 2
                    // narrows to zero, revealing the image from the left and right edges inward.
                    case 12: {
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        float decrease = width * (1f - progress) / 2f;
                        float left = width / 2 + x - decrease;
                        float top = y;
                        float right = width / 2 + x + decrease;
                        float bottom = y + height;
                        if (clearFlag) {
                            canvas.clipRect(left, top, right, bottom);
                            canvas.drawColor(Color.BLACK);
                        } else {
                            if (noClearFirstPlayEffectFlag) {// 播放第一个特效图的时候才需要清除背面
                                canvas.clipRect(left, top, right, bottom);
                                canvas.drawColor(Color.BLACK);
                            }
                        }
                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        break;
                    }
                    // Blind-style reveal: each of eight vertical strips is cut out of the clip
                    // from its left edge across the fraction progress of its width, and black
                    // fills the rest. Region.Op.DIFFERENCE subtracts each rectangle, so the eight
                    // cuts add up. With width 320 and progress 0.5, the strips are 40 wide and x 0
                    // to 20, 40 to 60 and so on show.
                    case 13: {
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        // width / 8f is float division, so the 8 strips together cover the whole
                        // width.
                        float bWidth = width / 8f;
                        if (clearFlag) {
                            for (int i = 0; i < 8; i++) {
                                canvas.clipRect(x + i * bWidth, y, x + (i + progress) * bWidth, y + height, Region.Op.DIFFERENCE);
                            }
                            canvas.drawColor(Color.BLACK);
                        } else {
                            if (noClearFirstPlayEffectFlag) {// 播放第一个特效图的时候才需要清除背面
                                for (int i = 0; i < 8; i++) {
                                    canvas.clipRect(x + i * bWidth, y, x + (i + progress) * bWidth, y + height, Region.Op.DIFFERENCE);
                                }
                                canvas.drawColor(Color.BLACK);
                            }
                        }
                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        break;
                    }
                    // Horizontal blinds: the same eight cuts as effect 13 made down the height,
                    // each strip opening from its top edge.
                    case 14: {
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        float bHeight = height / 8f;
                        if (clearFlag) {
                            for (int i = 0; i < 8; i++) {
                                canvas.clipRect(x, y + i * bHeight, x + width, y + (i + progress) * bHeight, Region.Op.DIFFERENCE);
                            }
                            canvas.drawColor(Color.BLACK);
                        } else {
                            if (noClearFirstPlayEffectFlag) {// 播放第一个特效图的时候才需要清除背面
                                for (int i = 0; i < 8; i++) {
                                    canvas.clipRect(x, y + i * bHeight, x + width, y + (i + progress) * bHeight, Region.Op.DIFFERENCE);
                                }
                                canvas.drawColor(Color.BLACK);
                            }
                        }
                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        break;
                    }
                    // getClipLUPath is given 1 - progress, so its black area starts as the whole
                    // view and shrinks to a sliver on the left edge as progress reaches 1.
                    case 15: {
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        if (clearFlag) {
                            canvas.clipPath(getClipLUPath(x, y, width, height, 1f - progress));
                            canvas.drawColor(Color.BLACK);
                        } else {
                            if (noClearFirstPlayEffectFlag) {// 播放第一个特效图的时候才需要清除背面
                                canvas.clipPath(getClipLUPath(x, y, width, height, 1f - progress));
                                canvas.drawColor(Color.BLACK);
                            }
                        }
                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        break;
                    }

                    // Mirror of effect 15 using getClipRUPath: the black area starts as the whole
                    // view and shrinks to a sliver on the right edge.
                    case 16: {
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        if (clearFlag) {
                            canvas.clipPath(getClipRUPath(x, y, width, height, 1f - progress));
                            canvas.drawColor(Color.BLACK);
                        } else {
                            if (noClearFirstPlayEffectFlag) {// 播放第一个特效图的时候才需要清除背面
                                canvas.clipPath(getClipRUPath(x, y, width, height, 1f - progress));
                                canvas.drawColor(Color.BLACK);
                            }
                        }
                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        break;
                    }

                    case 17: {//扇形展开
                        //先画图层到画布上
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        if (clearFlag) {
                            canvas.clipPath(getFanshapedOpen(x, y, width, height, progress));
                            //在定义的路径上，填充不透明颜色
                            canvas.drawColor(Color.BLACK);
                        } else {
                            if (noClearFirstPlayEffectFlag) {// 播放第一个特效图的时候才需要清除背面
                                canvas.clipPath(getFanshapedOpen(x, y, width, height, progress));
                                canvas.drawColor(Color.BLACK);
                            }
                        }
                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        break;
                    }
                    case 18: {//扇形关闭
                        //先画图层到画布上
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        if (clearFlag) {
                            canvas.clipPath(getFanshapedClose(x, y, width, height, progress));
                            //在定义的路径上，填充不透明颜色
                            canvas.drawColor(Color.BLACK);
                        } else {
                            if (noClearFirstPlayEffectFlag) {// 播放第一个特效图的时候才需要清除背面
                                canvas.clipPath(getFanshapedClose(x, y, width, height, progress));
                                canvas.drawColor(Color.BLACK);
                            }
                        }
                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        break;
                    }
                    case 19: {//顺时针覆盖
                        //先画图层到画布上
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        if (clearFlag) {
                            canvas.clipPath(getClockwiseCover(x, y, width, height, progress));
                            //在定义的路径上，填充不透明颜色
                            canvas.drawColor(Color.BLACK);
                        } else {
                            if (noClearFirstPlayEffectFlag) {// 播放第一个特效图的时候才需要清除背面
                                canvas.clipPath(getClockwiseCover(x, y, width, height, progress));
                                canvas.drawColor(Color.BLACK);
                            }
                        }
                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        break;
                    }

                    case 20: {//逆时针覆盖
                        //先画图层到画布上
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        if (clearFlag) {
                            canvas.clipPath(getAnticlockwiseCover(x, y, width, height, progress));
                            //在定义的路径上，填充不透明颜色
                            canvas.drawColor(Color.BLACK);
                        } else {
                            if (noClearFirstPlayEffectFlag) {// 播放第一个特效图的时候才需要清除背面
                                canvas.clipPath(getAnticlockwiseCover(x, y, width, height, progress));
                                canvas.drawColor(Color.BLACK);
                            }
                        }
                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        break;
                    }
                    // 这些特效只直接绘制当前图
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 35:
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        break;
                    case 36: {// 以顶部为基准纵向缩放
                        // The black fill comes before the scale, so the whole view is cleared.
                        // Scaling y by progress about the top then squeezes the image, for example
                        // to half its height at progress 0.5.
                        canvas.drawColor(Color.BLACK);
                        canvas.scale(1f, progress);
                        // Unlike the mask cases, the image matrix is concatenated before the
                        // bitmap is drawn here, so it does transform the bitmap.
                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        break;
                    }
                    case 37: {// 以底部为基准纵向缩放
                        canvas.drawColor(Color.BLACK);
                        // The pivot at y = height keeps the bottom edge fixed, so at progress 0.5
                        // the image fills only the lower half.
                        canvas.scale(1f, progress, 0f, height);
                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        break;
                    }
                    case 38: {// 以中心为基准纵向缩放
                        canvas.drawColor(Color.BLACK);
                        // Pivot at the centre, using the integer divisions width / 2 and height /
                        // 2; with height 200 and progress 0.5 the image spans rows 50 to 150.
                        canvas.scale(1f, progress, width / 2, height / 2);
                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        break;
                    }
                    // Rotates the view itself rather than the canvas, from 0 to 360 degrees about
                    // its x axis. The canvas restore does not undo this, which is why
                    // isReversalFlag resets rotationX when another effect takes over.
                    case 39: {
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        ImageEffectView.this.setRotationX(progress * 360);//绕x轴旋转
                        break;
                    }
                    default:
                        break;

                }
            }
            // 恢复画布状态
            canvas.restoreToCount(saveCount);
        }
    }

    /**
     * Returns two rectangles, one above dy_up and one below dy_down, leaving a gap of height *
     * progress centred at height / 2. Both are traced in the same direction, so the default
     * winding fill treats them as one clip area. With height 200 and progress 0.5, decrease is 50
     * and the bands cover 0 to 50 and 150 to 200; progress 0 covers everything and progress 1
     * leaves no area.
     */
    private Path getClipUDOpen(float x, float y, int width, int height, float progress) {
        Path path = new Path();
        float decrease = height * progress / 2f;
        float dy_up = height / 2 + y - decrease;
        float dy_down = height / 2 + y + decrease;
        path.moveTo(x, y);
        path.lineTo(width + x, y);
        path.lineTo(width + x, dy_up);
        path.lineTo(x, dy_up);
        path.lineTo(x, y);

        path.moveTo(x, dy_down);
        path.lineTo(width + x, dy_down);
        path.lineTo(width + x, height + y);
        path.lineTo(x, height + y);
        path.lineTo(x, dy_down);

        return path;
    }

    /**
     * Returns left and right strips outside a gap of width * progress centred at width / 2, for
     * effect 11. With width 320 and progress 0.25, decrease is 40 and the strips span 0 to 120 and
     * 200 to 320.
     */
    private Path getClipLROpen(float x, float y, int width, int height, float progress) {
        Path path = new Path();
        float decrease = width * progress / 2f;
        float dx_left = width / 2 + x - decrease;
        float dx_right = width / 2 + x + decrease;
        path.moveTo(x, y);
        path.lineTo(dx_left, y);
        path.lineTo(dx_left, height + y);
        path.lineTo(x, height + y);
        path.lineTo(x, y);

        path.moveTo(dx_right, y);
        path.lineTo(width + x, y);
        path.lineTo(width + x, height + y);
        path.lineTo(dx_right, height + y);
        path.lineTo(dx_right, y);
        return path;
    }

    /**
     * Returns the black area for effect 15: the part of the view above a line from the bottom-left
     * corner to a moving point. For p above 0.5 the point sits on the right edge at y + h -
     * h*(1-p)*2; up to 0.5 it moves along the top edge to x + w - w*(0.5-p)*2. p 1 gives the whole
     * view, p 0.75 ends the line at mid-height on the right, and p 0 leaves a zero-width sliver on
     * the left edge.
     */
    private Path getClipLUPath(float x, float y, int width, int height, float progress) {
        Path path = new Path();
        if (progress > 0.5) {
            float ax = x + width;
            float ay = height + y - height * (1f - progress) * 2f;
            path.moveTo(x, y);
            path.lineTo(width + x, y);
            path.lineTo(ax, ay);
            path.lineTo(x, height + y);
            path.close();
        } else {
            float ax = width + x - width * (0.5f - progress) * 2f;
            float ay = y;
            path.moveTo(x, y);
            path.lineTo(ax, ay);
            path.lineTo(x, height + y);
            path.close();
        }

        return path;
    }

    /**
     * Mirror of getClipLUPath for effect 16. The line runs from the bottom-right corner to a point
     * that climbs the left edge while p is above 0.5, then moves right along the top edge, ending
     * as a zero-width sliver on the right edge at p 0.
     */
    private Path getClipRUPath(float x, float y, int width, int height, float progress) {
        Path path = new Path();
        if (progress > 0.5) {
            float bx = x;
            float by = height + y - height * (1f - progress) * 2f;
            path.moveTo(width + x, height + y);
            path.lineTo(width + x, y);
            path.lineTo(x, y);
            path.lineTo(bx, by);
            path.close();
        } else {
            float bx = x + width * (0.5f - progress) * 2f;
            float by = y;
            path.moveTo(width + x, height + y);
            path.lineTo(width + x, y);
            path.lineTo(bx, by);
            path.close();
        }
        return path;
    }

    /**
     * Returns the black area for effect 17: everything outside a wedge whose tip is the
     * bottom-centre point. Up to progress 0.5 the wedge's upper ends spread along the top edge
     * from the centre toward both corners; after that they slide down the side edges and reach the
     * bottom at 1, leaving no black area. With width 320 and progress 0.25, the wedge spans x 80
     * to 240 on the top edge.
     */
    private Path getFanshapedOpen(float x, float y, int width, int height, float progress) {
        Path path = new Path();
        if (progress <= 0.5) {
            float leftx = width / 2 + x - (width / 2) * progress * 2;
            float lefty = y;
            float rightx = width / 2 + x + (width / 2) * progress * 2;
            float righty = y;
            path.moveTo(width / 2 + x, height + y);
            path.lineTo(leftx, lefty);
            path.lineTo(x, y);
            path.lineTo(x, height + y);
            path.lineTo(width + x, height + y);
            path.lineTo(width + x, y);
            path.lineTo(rightx, righty);
            path.close();
        } else {
            float leftx = x;
            float lefty = height + y - height * (1 - progress) * 2;
            float rightx = x + width;
            float righty = height + y - height * (1 - progress) * 2;
            path.moveTo(width / 2 + x, height + y);
            path.lineTo(leftx, lefty);
            path.lineTo(x, height + y);
            path.lineTo(width + x, height + y);
            path.lineTo(rightx, righty);
            path.close();
        }
        return path;
    }

    /**
     * Returns the black area for effect 18, the reverse sweep. Up to 0.5 the black covers
     * everything above lines from the bottom-centre point to points climbing the side edges. It
     * then narrows to a triangle under a top span that closes on the centre, for example x 80 to
     * 240 at progress 0.75 with width 320. From progress 1 on, the path is a bare line with no
     * area.
     */
    private Path getFanshapedClose(float x, float y, int width, int height, float progress) {
        Path path = new Path();
        if (progress <= 0.5) {
            float leftx = x;
            float lefty = height + y - height * progress * 2;
            float rightx = x + width;
            float righty = height + y - height * progress * 2;
            path.moveTo(width / 2 + x, height + y);
            path.lineTo(leftx, lefty);
            path.lineTo(x, y);
            path.lineTo(width + x, y);
            path.lineTo(rightx, righty);
            path.close();
        } else if (progress > 0.5 && progress < 1) {
            float leftx = width / 2 + x - (width / 2) * (1 - progress) * 2;
            float lefty = y;
            float rightx = width / 2 + x + (width / 2) * (1 - progress) * 2;
            float righty = y;
            path.moveTo(width / 2 + x, height + y);
            path.lineTo(leftx, lefty);
            path.lineTo(rightx, righty);
            path.close();
        } else {
            path.moveTo(width / 2 + x, height + y);
            path.lineTo(width / 2 + x, y);
        }

        return path;
    }

    /**
     * Returns the black area for effect 19 as two polygons. The left one is hinged at center_top
     * and the right at center_bottom, points one fifth of the half-height above and below the
     * centre. Across three equal thirds of progress, each moving point walks the border clockwise
     * back to the centre line, where both areas vanish. With height 200 the hinges sit at y 80 and
     * 120, and at progress 0.5 both moving points are at y 100.
     */
    private Path getClockwiseCover(float x, float y, int width, int height, float progress) {
        Path path = new Path();
        // About one third. The branches split progress into equal thirds, and the factor 3 in each
        // branch rescales its third to run from 0 to 1.
        float value = 0.33333333f;
        float center_top_x = x + width / 2;
        float center_top_y = height / 2 + y - (height / 2) / 5;
        float center_bottom_x = x + width / 2;
        float center_bottom_y = height / 2 + y + (height / 2) / 5;
        if (progress <= value) {
            float leftx = width / 2 + x - (width / 2) * progress * 3;
            float lefty = y + height;
            float rightx = width / 2 + x + (width / 2) * progress * 3;
            float righty = y;

            path.moveTo(width / 2 + x, y);
            path.lineTo(x, y);
            path.lineTo(x, height + y);
            path.lineTo(leftx, lefty);
            path.lineTo(center_top_x, center_top_y);
            path.lineTo(width / 2 + x, y);

            path.moveTo(center_bottom_x, center_bottom_y);
            path.lineTo(width / 2 + x, height + y);
            path.lineTo(width + x, height + y);
            path.lineTo(width + x, y);
            path.lineTo(rightx, righty);
            path.lineTo(center_bottom_x, center_bottom_y);
        } else if (progress > value && progress <= 2 * value) {
            float leftx = x;
            float lefty = height + y - height * (progress - value) * 3;
            float rightx = x + width;
            float righty = y + height * (progress - value) * 3;

            path.moveTo(width / 2 + x, y);
            path.lineTo(x, y);
            path.lineTo(leftx, lefty);
            path.lineTo(center_top_x, center_top_y);
            path.lineTo(width / 2 + x, y);

            path.moveTo(width / 2 + x, height + y);
            path.lineTo(width + x, height + y);
            path.lineTo(rightx, righty);
            path.lineTo(center_bottom_x, center_bottom_y);
            path.lineTo(width / 2 + x, height + y);
        } else {
            float leftx = width / 2 + x - (width / 2) * (1 - progress) * 3;
            float lefty = y;
            float rightx = width / 2 + x + (width / 2) * (1 - progress) * 3;
            float righty = y + height;

            path.moveTo(width / 2 + x, y);
            path.lineTo(leftx, lefty);
            path.lineTo(center_top_x, center_top_y);
            path.lineTo(width / 2 + x, y);

            path.moveTo(width / 2 + x, height + y);
            path.lineTo(rightx, righty);
            path.lineTo(center_bottom_x, center_bottom_y);
            path.lineTo(width / 2 + x, height + y);
        }

        return path;
    }

    /**
     * Mirror of getClockwiseCover for effect 20, with the hinges swapped. The left polygon turns
     * about center_bottom: its moving point goes from top centre to the top-left corner, down the
     * left edge, then along the bottom. The right polygon turns about center_top: its point goes
     * along the bottom to the right corner, up the right edge, then along the top. Both move
     * counter-clockwise.
     */
    private Path getAnticlockwiseCover(float x, float y, int width, int height, float progress) {
        Path path = new Path();
        float value = 0.33333333f;
        float center_top_x = x + width / 2;
        float center_top_y = height / 2 + y - (height / 2) / 5;
        float center_bottom_x = x + width / 2;
        float center_bottom_y = height / 2 + y + (height / 2) / 5;
        if (progress <= value) {
            float leftx = width / 2 + x - (width / 2) * progress * 3;
            float lefty = y;
            float rightx = width / 2 + x + (width / 2) * progress * 3;
            float righty = y + height;

            path.moveTo(center_bottom_x, center_bottom_y);
            path.lineTo(leftx, lefty);
            path.lineTo(x, y);
            path.lineTo(x, height + y);
            path.lineTo(width / 2 + x, height + y);
            path.lineTo(center_bottom_x, center_bottom_y);

            path.moveTo(center_top_x, center_top_y);
            path.lineTo(rightx, righty);
            path.lineTo(width + x, height + y);
            path.lineTo(width + x, y);
            path.lineTo(width / 2 + x, y);
            path.lineTo(center_top_x, center_top_y);
        } else if (progress > value && progress <= 2 * value) {
            float leftx = x;
            float lefty = y + height * (progress - value) * 3;
            float rightx = x + width;
            float righty = height + y - height * (progress - value) * 3;

            path.moveTo(center_bottom_x, center_bottom_y);
            path.lineTo(leftx, lefty);
            path.lineTo(x, height + y);
            path.lineTo(width / 2 + x, height + y);
            path.lineTo(center_bottom_x, center_bottom_y);

            path.moveTo(center_top_x, center_top_y);
            path.lineTo(rightx, righty);
            path.lineTo(width + x, y);
            path.lineTo(width / 2 + x, y);
            path.lineTo(center_top_x, center_top_y);
        } else {
            float leftx = width / 2 + x - (width / 2) * (1 - progress) * 3;
            float lefty = y + height;
            float rightx = width / 2 + x + (width / 2) * (1 - progress) * 3;
            float righty = y;

            path.moveTo(center_bottom_x, center_bottom_y);
            path.lineTo(leftx, lefty);
            path.lineTo(width / 2 + x, height + y);
            path.lineTo(center_bottom_x, center_bottom_y);

            path.moveTo(center_top_x, center_top_y);
            path.lineTo(rightx, righty);
            path.lineTo(width / 2 + x, y);
            path.lineTo(center_top_x, center_top_y);
        }

        return path;
    }
}
