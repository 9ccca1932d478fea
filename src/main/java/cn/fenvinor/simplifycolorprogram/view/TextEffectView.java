/*
 * Plays looping text-display effects inside an ImageView. startEffect copies the supplied bitmaps
 * into mutableBitmapList and picks a starting current/next pair. It then runs an AnimatorSet that
 * plays a show animator followed by a clean animator, with this view as the listener. Each time
 * the set ends, onAnimationEnd restarts it and moves the pair one step, forward for most types and
 * backward for types 2 and 203. renderEffect stores the show animator and invalidates, and onDraw
 * reads its animated fraction to paint one numbered effect (slides, wipes, strips, diagonal, wedge
 * and sweep masks, scaling, X-axis rotation or carousels) over a black fill. setText and a
 * non-empty setBitmapList must come before startEffect; stopAnimation tears the set down and
 * restartAnimation rebuilds it.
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
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.fenvinor.simplecolorprogram.edit.Text;
import cn.fenvinor.simplifycolorprogram.view.animation.CleanTextEffectViewAnimator;
import cn.fenvinor.simplifycolorprogram.view.animation.ShowTextEffectViewAnimator;
import cn.fenvinor.simplifycolorprogram.view.basic.TextEffectViewAnimator;

import com.fenvinor.applibs.common.util.MemoryUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 页面文本特效类
 */
public class TextEffectView extends ImageView implements Animator.AnimatorListener {

    /**
     * Sequential set of inEffect then outEffect; a new one is built by every startEffect and it is
     * set to null by stopAnimation.
     */
    private AnimatorSet animatorSet;
    /**
     * Show-phase animator, created lazily in startEffect with values 0 to 1 and reused across
     * restarts until stopAnimation nulls it.
     */
    private ShowTextEffectViewAnimator inEffect = null;
    /**
     * Clean-phase animator played after inEffect; in random mode (singleEffects 200) its type is
     * redrawn on every cycle in onAnimationStart.
     */
    private CleanTextEffectViewAnimator outEffect = null;
    /**
     * Animator whose animated value onDraw reads as the progress fraction; only renderEffect
     * assigns it, and only with a ShowTextEffectViewAnimator.
     */
    private TextEffectViewAnimator currentEffect = null;

    /**
     * Used by every drawBitmap call in onDraw; init makes it black and anti-aliased, and setPaint
     * can replace it.
     */
    private Paint paint;
    /**
     * Passed to both animators' setSpeed when startEffect runs, so a later change waits for the
     * next startEffect.
     */
    private int currentScale;
    private int areaWidth;
    /**
     * Pixel offsets for drawing the current bitmap; slide and carousel cases rewrite them each
     * frame, and onAnimationStart and onAnimationCancel zero them.
     */
    private int dx;
    private int dy;

    private Text text;
    private List<Bitmap> bitmapList;
    private List<Bitmap> mutableBitmapList;
    private Bitmap currentBitmap;
    private Bitmap nextBitmap;
    /**
     * Forward index into mutableBitmapList for every type except 2 and 203; onAnimationEnd wraps
     * it from the last slot back to 0.
     */
    private int currentPlayIndex;
    /**
     * Backward index used by types 2 and 203; it starts at the last slot and wraps from 0 back to
     * size - 1.
     */
    private int currentRightPlayIndex;
    /**
     * True from onAnimationStart until a cancel or stopAnimation; onAnimationEnd only restarts the
     * set while it is true.
     */
    private boolean animatorRunning = false;
    /**
     * Set only by stopAnimation; restartAnimation acts only while it is true, and stopAnimation
     * uses it to skip a second teardown.
     */
    private boolean animatorStopped = false;
    /**
     * Copied from text.effects.isClear in startEffect; it picks the clear variant of slides and
     * makes masking cases run on every cycle.
     */
    private boolean clearFlag = false;
    /**
     * Non-clear masking cases run only while this is true; startEffect sets it and onAnimationEnd
     * clears it when there is a single bitmap, so a lone non-clear bitmap is masked on its first
     * cycle and shown at once afterwards.
     */
    private boolean noClearFirstPlayEffectFlag = true;
    /**
     * Shift distance that cases 202 and 203 use instead of the view width when the last bitmap of
     * their play order is current.
     */
    private int lastImgWidth;
    private boolean isReversalFlag = false;//翻转（入）效果需要特殊处理，需要在下次进入的进行还原
    /**
     * Static, so every instance draws its random effect types from the same generator.
     */
    private static Random random =new Random();
    private int randomCount=0;//随机出来的特效所对应次数（最多出现次数）
    public TextEffectView(Context context) {
        super(context);
        init();
    }
    public TextEffectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextEffectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Shared by all three constructors so each path gets the same paint.
     */
    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
    }

    /**
     * Needs text and a non-empty bitmapList. If a set is still running it is cancelled first; the
     * cancel callback clears animatorRunning, so the old set's end callback does not restart it,
     * and the new set's onAnimationStart sets it again.
     */
    public void startEffect() {
        initMutableBitmapList();//先初始化mutableBitmapList，onAnimationStart 中会用到
        // Resetting the count makes random mode pick a fresh show type on the new set's first
        // cycle.
        randomCount=0;
        if (null != animatorSet && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
        // A new set each call; the two child animators are reused when they still exist.
        animatorSet = new AnimatorSet();
        if (null == inEffect) {
            inEffect = new ShowTextEffectViewAnimator(this);
            inEffect.setFloatValues(0, 1);
        }
        // Stores the configured type; in random mode (200) onAnimationStart overwrites it when the
        // set starts.
        inEffect.setShowEffectsType(text.effects.singleEffects);
        inEffect.setSpeed(text.effects.speed,currentScale,areaWidth,true);
        if (null == outEffect) {
            outEffect = new CleanTextEffectViewAnimator(this);
            outEffect.setFloatValues(0, 1);
        }
        outEffect.setCleanEffectsType(text.effects.singleEffects);
        if (text.effects.singleEffects==202||text.effects.singleEffects==203||text.effects.singleEffects==204){
            //这几种切换特效没有停留时间
            outEffect.setSpeed(0, 0, 0, false);
        }else {
            outEffect.setSpeed(text.effects.stopSecond, currentScale, 0, false);
        }
        // Read once per start, so a later change to text.effects.isClear only takes effect on the
        // next startEffect.
        clearFlag = text.effects.isClear;
        noClearFirstPlayEffectFlag = true;
        // Sequential play means onAnimationEnd fires once per show-plus-clean pair, which is where
        // the bitmap pair advances.
        animatorSet.playSequentially(inEffect, outEffect);
        animatorSet.setInterpolator(new LinearInterpolator());//均匀速率
        animatorSet.removeAllListeners();
        animatorSet.addListener(this);
        animatorSet.start();//会调用到onAnimationStart
    }

    /**
     * 渲染特效
     *
     * @param effectViewAnimator 特效动画
     */
    public void renderEffect(TextEffectViewAnimator effectViewAnimator) {
        if (effectViewAnimator instanceof ShowTextEffectViewAnimator) {
            currentEffect = effectViewAnimator;
            invalidate();
        }
    }

    /**
     * Runs for the first start and for every restart from onAnimationEnd. In random mode (200)
     * show and clean types are drawn from 0 to 39, the range of onDraw's plain numbered cases, so
     * the carousel types 202 to 204 are never picked at random. With several bitmaps one show type
     * is kept for as many cycles as there are bitmaps: with 3, randomCount runs 1, 2, 3, then 4
     * triggers a new pick and resets it to 1.
     */
    @Override
    public void onAnimationStart(Animator animation) {
        if (text.effects.singleEffects == 200) {
            if (mutableBitmapList.size()>1){
                randomCount++;
                if (randomCount<= mutableBitmapList.size()) {//若多文本，文本数量在总数量内，可重复
                    if (randomCount==1){
                        int index = random.nextInt(40);
                        inEffect.setShowEffectsType(index);
                    }
                }else {
                    int index = random.nextInt(40);
                    inEffect.setShowEffectsType(index);
                    randomCount=1;
                }
            }else {//单文本（文本一种纯色背景，或者只有一个文本）
                // A single bitmap gets a new show type every cycle.
                int index = random.nextInt(40);
                inEffect.setShowEffectsType(index);
            }
        }
        // The clean type is redrawn every cycle, independent of randomCount.
        if (text.effects.singleEffects == 200) {
            int index = random.nextInt(40);
            outEffect.setCleanEffectsType(index);
        }
        // Set here rather than in startEffect so every start, including a restart, marks the set
        // as running again.
        animatorRunning = true;
        animatorStopped = false;
        // Zeroed so offsets left by the previous cycle's slide do not shift the first frame of the
        // next one.
        dx = 0;
        dy = 0;

    }

    /**
     * Loops the set by restarting it, then steps the bitmap pair. Forward with 3 bitmaps: index 0
     * becomes 1, drawing bitmap 1 with 2 next; from index 2 it wraps to 0 with 1 next. Backward
     * (types 2 and 203) from index 2: 1 with 0 next, then 0 with 2 next. With one bitmap, current
     * and next are the same bitmap.
     */
    @Override
    public void onAnimationEnd(Animator animation) {
        // Animator.cancel calls onAnimationCancel before onAnimationEnd, and the cancel callback
        // clears animatorRunning, so a cancelled set ends here without restarting.
        if (animatorRunning) {
            // With one bitmap, clearing the flag limits non-clear masking to the first cycle.
            if (mutableBitmapList.size() == 1) {//单个字符
                noClearFirstPlayEffectFlag = false;
            }
            // Restarting fires onAnimationStart again, which re-rolls random types and zeroes dx
            // and dy for the next cycle.
            animation.start();//循环播放
            if (text.effects.singleEffects == 203 || text.effects.singleEffects == 2) {//向右
                currentRightPlayIndex--;
                if (currentRightPlayIndex < 0) {
                    currentRightPlayIndex = mutableBitmapList.size() - 1;
                }
                currentBitmap = mutableBitmapList.get(currentRightPlayIndex);
                if (currentRightPlayIndex - 1 < 0) {
                    nextBitmap = mutableBitmapList.get(mutableBitmapList.size() - 1);
                } else {
                    nextBitmap = mutableBitmapList.get(currentRightPlayIndex - 1);
                }
            } else {
                currentPlayIndex++;
                if (currentPlayIndex >= mutableBitmapList.size()) {
                    currentPlayIndex = 0;
                }
                currentBitmap = mutableBitmapList.get(currentPlayIndex);
                if (currentPlayIndex + 1 >= mutableBitmapList.size()) {
                    nextBitmap = mutableBitmapList.get(0);
                } else {
                    nextBitmap = mutableBitmapList.get(currentPlayIndex + 1);
                }
            }
        }
    }

    /**
     * Forward index goes back to 0 and backward index to the last slot, the same starting points
     * initMutableBitmapList uses; currentBitmap and nextBitmap are left unchanged.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        animatorRunning = false;
        dx = 0;
        dy = 0;
        currentPlayIndex = 0;
        if (mutableBitmapList!=null) {
            currentRightPlayIndex = mutableBitmapList.size() - 1;
        }
    }

    /**
     * Looping is done by restarting in onAnimationEnd, so there is nothing to do per repeat.
     */
    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Cancels but keeps the set, the animators and this listener, so onAnimationCancel resets the
     * indices. animatorStopped stays false, so restartAnimation does nothing afterwards;
     * startEffect is the way to play again.
     */
    public void stopEffect() {
        if (null != animatorSet) {
            animatorSet.cancel();
        }
    }

    /**
     * Listeners are removed before cancel so neither onAnimationCancel nor onAnimationEnd runs,
     * leaving the indices as they were. Nulling both animators makes the next startEffect build
     * new ones, and the animatorStopped guard makes repeated calls do nothing until
     * restartAnimation.
     */
    public void stopAnimation() {
        if (null != animatorSet && !animatorStopped) {
            animatorStopped = true;
            animatorRunning = false;
            animatorSet.removeAllListeners();
            animatorSet.cancel();
            animatorSet = null;
            if (null != inEffect) {
                inEffect.cancel();
                inEffect = null;
            }
            if (null != outEffect) {
                outEffect.cancel();
                outEffect = null;
            }

        }
    }

    /**
     * Only resumes after stopAnimation; it goes through startEffect, so playback begins again from
     * the starting bitmap of its direction.
     */
    public void restartAnimation() {
        if (animatorStopped) {
            animatorStopped = false;
            startEffect();
        }
    }

    /**
     * Clears and refills the same list object while holding bitmapList's monitor, so code locking
     * on that list cannot change it mid-copy. bitmapList must be non-null and hold at least one
     * bitmap, and a parent, when present, must be a LinearLayout for the casts. It then sets the
     * starting pair: index 0 with 1 next for forward types, the last index with the one before it
     * next for types 2 and 203.
     */
    private void initMutableBitmapList() {
        synchronized (bitmapList) {
            if (mutableBitmapList == null) {
                mutableBitmapList = new ArrayList<>();
            }
            mutableBitmapList.clear();
            for (int i = 0; i < bitmapList.size(); i++) {
                if (getParent() != null &&((LinearLayout)getParent()).getWidth()>0&&((LinearLayout)getParent()).getHeight()>0) {//获取父类， 如果getWidth=0 Bitmap调用createScaledBitmap将报错
                    // Parent size and free memory are checked again for each bitmap, so under low
                    // memory some entries can be scaled copies while others are the originals.
                    int screenWidth = ((LinearLayout)getParent()).getWidth();
                    int screenHeight = ((LinearLayout)getParent()).getHeight();
                    if (MemoryUtils.isMemoryEnough()) {
                        // Stretches to the parent's exact size and ignores the source aspect
                        // ratio: a 100x50 bitmap in a 400x300 parent becomes 400x300.
                        Bitmap mutableBitmap = Bitmap.createScaledBitmap(bitmapList.get(i), screenWidth, screenHeight, true);
                        mutableBitmapList.add(mutableBitmap);
                    }else {
                        // Low memory: the source bitmap object itself is added, shared with
                        // bitmapList.
                        mutableBitmapList.add(bitmapList.get(i));
                    }
                } else {
                    // No measured parent yet, so each bitmap is rescaled to its own width and
                    // height.
                    Bitmap mutableBitmap = Bitmap.createScaledBitmap(bitmapList.get(i), bitmapList.get(i).getWidth(), bitmapList.get(i).getHeight(), true);
                    mutableBitmapList.add(mutableBitmap);
                }
            }
            if (text.effects.singleEffects == 203 || text.effects.singleEffects == 2) {//向右
                currentRightPlayIndex = mutableBitmapList.size() - 1;
                currentBitmap = mutableBitmapList.get(currentRightPlayIndex);
                // With one bitmap the index is 0, so the wrap picks the last slot, which is that
                // same bitmap.
                if (currentRightPlayIndex - 1 < 0) {
                    nextBitmap = mutableBitmapList.get(mutableBitmapList.size() - 1);
                } else {
                    nextBitmap = mutableBitmapList.get(currentRightPlayIndex - 1);
                }
            } else {
                currentPlayIndex = 0;
                currentBitmap = mutableBitmapList.get(currentPlayIndex);
                if (currentPlayIndex + 1 >= mutableBitmapList.size()) {
                    nextBitmap = mutableBitmapList.get(0);
                } else {
                    nextBitmap = mutableBitmapList.get(currentPlayIndex + 1);
                }
            }

        }
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public Text getText() {
        return text;
    }

    public void setText(Text text) {
        this.text = text;
    }

    public List<Bitmap> getBitmapList() {
        return bitmapList;
    }

    public void setBitmapList(List<Bitmap> bitmapList) {
        this.bitmapList = bitmapList;
    }

    /**
     * Returns the live list, which every startEffect clears and refills.
     */
    public List<Bitmap> getMutableBitmapList() {
        return mutableBitmapList;
    }

    /**
     * Passed only to the show animator's setSpeed in startEffect; the change waits for the next
     * startEffect.
     */
    public void setAreaWidth(int areaWidth) {
        this.areaWidth = areaWidth;
    }

    public void setCurrentScale(int currentScale) {
        this.currentScale = currentScale;
    }

    /**
     * Read directly by onDraw for cases 202 and 203, so a new value applies from the next frame.
     */
    public void setLastImgWidth(int lastImgWidth) {
        this.lastImgWidth = lastImgWidth;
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
     * Draws the ImageView's own content, then, once renderEffect has stored a show animator,
     * paints one effect frame over it. Each listed case starts from a black fill, and a type with
     * no case draws nothing extra. The save count is taken before the outer save so the final
     * restoreToCount also drops the clips that cases 9 to 20 apply without a save of their own.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (currentEffect != null) {
            int sc = canvas.getSaveCount();//保存canvas之前的状态
            canvas.save();
            float clipLeft = 0;
            float clipTop = 0;
            int clipWidth = getWidth();
            int clipheight = getHeight();
            // The cast holds because both animators are given float values from 0 to 1, and the
            // set's linear interpolator keeps the fraction proportional to time elapsed in the
            // show phase.
            float fraction = (Float) currentEffect.getAnimatedValue();//动画执行的时间进度
            Matrix drawMatrix = getImageMatrix();
            if (null != currentEffect && currentEffect instanceof ShowTextEffectViewAnimator) {
                int effctType = ((ShowTextEffectViewAnimator) currentEffect).getShowEffectsType();
                // setRotationX changes a view property that outlasts the frame, so after type 39
                // has run, the first frame of any other type sets the rotation back to 0.
                if (effctType==39){//入特效翻转效果在出特效中也翻转
                    isReversalFlag=true;
                }else if (isReversalFlag){//重置翻转效果
                    setRotationX(0);
                    isReversalFlag=false;
                }
                switch(effctType){
                    case 0://立即显示
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        break;
                    // Horizontal slide to the left. Clear: the current bitmap enters from the
                    // right as dx goes from width to 0; width 400 at fraction 0.25 gives dx 300.
                    // Not clear: current leaves at dx -100 while next is drawn one width further,
                    // at 300.
                    case 1:
                        if (clearFlag) {
                            dx = -(int) (clipWidth * fraction) + clipWidth;
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        } else {
                            dx = -(int) (clipWidth * fraction);
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(currentBitmap, dx, dy, paint);
                            canvas.drawBitmap(nextBitmap, dx + clipWidth, dy, paint);
                        }
                        break;
                    // Mirror of case 1 moving right: clear enters from the left as dx goes from
                    // -width to 0; not clear draws next one width to the left of current.
                    case 2:
                        if (clearFlag) {
                            dx = (int) (clipWidth * fraction) - clipWidth;
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        } else {
                            dx = (int) (clipWidth * fraction);
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(currentBitmap, dx, dy, paint);
                            canvas.drawBitmap(nextBitmap, dx - clipWidth, dy, paint);
                        }
                        break;
                    // Vertical version of case 1 using the height: clear enters from below, not
                    // clear pushes current up with next drawn one height below.
                    case 3:
                        if (clearFlag) {
                            dy = -(int) (clipheight * fraction) + clipheight;
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        } else {
                            dy = -(int) (clipheight * fraction);
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(currentBitmap, dx, dy, paint);
                            canvas.drawBitmap(nextBitmap, dx, dy + clipheight, paint);
                        }
                        break;
                    // Vertical version of case 2: clear enters from above, not clear pushes
                    // current down with next drawn one height above.
                    case 4:
                        if (clearFlag) {
                            dy = (int) (clipheight * fraction) - clipheight;
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        } else {
                            dy = (int) (clipheight * fraction);
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(currentBitmap, dx, dy, paint);
                            canvas.drawBitmap(nextBitmap, dx, dy - clipheight, paint);
                        }
                        break;
                    // Wipe: the bitmap is drawn in full, then black covers the clipped span from 0
                    // to width x (1 - fraction), uncovering the image from the right edge
                    // leftward; at 0.25 of 400, 0 to 300 is still black. The inner save and
                    // restore drop the clip, and the mask is skipped entirely when neither flag
                    // holds.
                    case 5:
                        canvas.drawColor(Color.BLACK);
                        canvas.save();
                        canvas.drawBitmap(currentBitmap, 0, 0, paint);
                        if (clearFlag) {//清屏
                            canvas.clipRect(clipLeft, clipTop, clipWidth * (1-fraction) + clipLeft, clipheight + clipTop);
                            canvas.drawColor(Color.BLACK);
                        } else if (noClearFirstPlayEffectFlag) {//不清屏只执行一次
                            canvas.clipRect(clipLeft, clipTop, clipWidth * (1-fraction) + clipLeft, clipheight + clipTop);
                            canvas.drawColor(Color.BLACK);
                        }
                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        canvas.restore();
                        break;
                    // Black covers the span from width x fraction to the right edge, uncovering
                    // the image from the left edge; at 0.25 of 400, 100 to 400 stays black.
                    case 6:
                        canvas.drawColor(Color.BLACK);
                        canvas.save();
                        canvas.drawBitmap(currentBitmap, 0, 0, paint);

                        if (clearFlag) {
                            canvas.clipRect(clipWidth * fraction + clipLeft, clipTop, clipWidth+clipLeft, clipheight + clipTop);
                            canvas.drawColor(Color.BLACK);
                        } else if (noClearFirstPlayEffectFlag) {
                            canvas.clipRect(clipWidth * fraction + clipLeft, clipTop, clipWidth+clipLeft, clipheight + clipTop);
                            canvas.drawColor(Color.BLACK);
                        }

                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        canvas.restore();
                        break;
                    // Black covers the top (1 - fraction) of the height, so the image is uncovered
                    // from the bottom up.
                    case 7:
                        canvas.drawColor(Color.BLACK);
                        canvas.save();
                        canvas.drawBitmap(currentBitmap, 0, 0, paint);

                        if (clearFlag) {
                            canvas.clipRect(clipLeft,clipTop,clipWidth+clipLeft,(1-fraction)*clipheight+clipTop);
                            canvas.drawColor(Color.BLACK);
                        } else if (noClearFirstPlayEffectFlag) {
                            canvas.clipRect(clipLeft,clipTop,clipWidth+clipLeft,(1-fraction)*clipheight+clipTop);
                            canvas.drawColor(Color.BLACK);
                        }

                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        canvas.restore();
                        break;
                    // Black covers from height x fraction down to the bottom, so the image is
                    // uncovered from the top down.
                    case 8:
                        canvas.drawColor(Color.BLACK);
                        canvas.save();
                        canvas.drawBitmap(currentBitmap, 0, 0, paint);

                        if (clearFlag) {
                            canvas.clipRect(clipLeft,clipTop+fraction*clipheight,clipWidth+clipLeft,clipheight+clipTop);
                            canvas.drawColor(Color.BLACK);
                        } else if (noClearFirstPlayEffectFlag) {
                            canvas.clipRect(clipLeft,clipTop+fraction*clipheight,clipWidth+clipLeft,clipheight+clipTop);
                            canvas.drawColor(Color.BLACK);
                        }

                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        canvas.restore();
                        break;
                    // getClipUDOpen yields black bands at top and bottom, so a band of image grows
                    // outward from the middle; height 200 at 0.5 leaves black on 0 to 50 and 150
                    // to 200. This clip stays in force until the final restoreToCount.
                    case 9://上下盖下
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, 0, 0, paint);

                        if (clearFlag) {
                            canvas.clipPath(getClipUDOpen(clipLeft, clipTop, clipWidth, clipheight, fraction));
                            canvas.drawColor(Color.BLACK);
                        } else if (noClearFirstPlayEffectFlag) {
                            canvas.clipPath(getClipUDOpen(clipLeft, clipTop, clipWidth, clipheight, fraction));
                            canvas.drawColor(Color.BLACK);
                        }

                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }

                        break;
                    // Opposite of case 9: one central black band of height h x (1 - fraction)
                    // shrinks into the middle, uncovering from the top and bottom edges; height
                    // 200 at 0.25 keeps 25 to 175 black.
                    case 10://垂直开幕
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, 0, 0, paint);

                        if (clearFlag) {
                            float h = clipheight * (1 - fraction) / 2f;
                            canvas.clipRect(clipLeft, clipheight / 2 + clipTop - h, clipLeft + clipWidth, clipheight / 2 + clipTop + h);
                            canvas.drawColor(Color.BLACK);
                        } else if (noClearFirstPlayEffectFlag) {
                            float h = clipheight * (1 - fraction) / 2f;
                            canvas.clipRect(clipLeft, clipheight / 2 + clipTop - h, clipLeft + clipWidth, clipheight / 2 + clipTop + h);
                            canvas.drawColor(Color.BLACK);
                        }

                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }

                        break;
                    // Horizontal form of case 9: black sits at the left and right sides, and a
                    // column of image widens from the centre.
                    case 11://左右盖
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, 0, 0, paint);

                        if (clearFlag) {
                            canvas.clipPath(getClipLROpen(clipLeft, clipTop, clipWidth, clipheight, fraction));
                            canvas.drawColor(Color.BLACK);
                        } else if (noClearFirstPlayEffectFlag) {
                            canvas.clipPath(getClipLROpen(clipLeft, clipTop, clipWidth, clipheight, fraction));
                            canvas.drawColor(Color.BLACK);
                        }

                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }

                        break;
                    // Horizontal form of case 10: a central black column of width w x (1 -
                    // fraction) narrows, uncovering from both sides inward.
                    case 12://水平开幕
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, 0, 0, paint);

                        if (clearFlag) {
                            float w = clipWidth * (1 - fraction) / 2f;
                            canvas.clipRect(clipWidth / 2 + clipLeft - w, clipTop, clipWidth / 2 + clipLeft + w, clipheight + clipTop);
                            canvas.drawColor(Color.BLACK);
                        } else if (noClearFirstPlayEffectFlag) {
                            float w = clipWidth * (1 - fraction) / 2f;
                            canvas.clipRect(clipWidth / 2 + clipLeft - w, clipTop, clipWidth / 2 + clipLeft + w, clipheight + clipTop);
                            canvas.drawColor(Color.BLACK);
                        }

                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }

                        break;
                    case 13:
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, 0, 0, paint);
                        // Eight vertical strips, each w = clipWidth / 8 wide.
                        // DIFFERENCE removes the leading fraction of each strip from the black
                        // fill. With clipWidth 200, w is 25, and at fraction 0.4 each strip shows
                        // its first 10 px.
                        int COUNT = 8;
                        float w = clipWidth / (float) COUNT;
                        if (clearFlag) {
                            for (int i = 0; i < COUNT; i++) {
                                canvas.clipRect(clipLeft + w * i, clipTop, clipLeft + w * (i + fraction), clipTop + clipheight, Region.Op.DIFFERENCE);
                            }
                            canvas.drawColor(Color.BLACK);
                        } else if (noClearFirstPlayEffectFlag) {
                            for (int i = 0; i < COUNT; i++) {
                                canvas.clipRect(clipLeft + w * i, clipTop, clipLeft + w * (i + fraction), clipTop + clipheight, Region.Op.DIFFERENCE);
                            }
                            canvas.drawColor(Color.BLACK);
                        }

                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        break;
                    case 14:
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, 0, 0, paint);
                        // Eight horizontal strips of height r, each uncovering its top fraction;
                        // height 160 gives r 20, and at 0.5 rows 0 to 10, 20 to 30 and so on show.
                        int COUNTI = 8;
                        float r = clipheight / (float) COUNTI;
                        if (clearFlag) {
                            for (int i = 0; i < COUNTI; i++) {
                                canvas.clipRect(clipLeft, clipTop + r * i, clipLeft + clipWidth, clipTop + r * (i + fraction), Region.Op.DIFFERENCE);//去除
                            }
                            canvas.drawColor(Color.BLACK);
                        } else if (noClearFirstPlayEffectFlag) {
                            for (int i = 0; i < COUNTI; i++) {
                                canvas.clipRect(clipLeft, clipTop + r * i, clipLeft + clipWidth, clipTop + r * (i + fraction), Region.Op.DIFFERENCE);//去除
                            }
                            canvas.drawColor(Color.BLACK);
                        }

                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        break;
                    // The helper gets 1 - fraction, so its first branch runs during the first
                    // half: at 0.25 the black area is the quad (0,0),(w,0),(w,h/2),(0,h), leaving
                    // a triangle at the bottom-right corner uncovered. In the second half the
                    // black shrinks to a triangle on the left edge with no area at 1.
                    case 15://斜向左下
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, 0, 0, paint);
                        if (clearFlag) {
                            canvas.clipPath(getClipLUPath(clipLeft, clipTop, clipWidth, clipheight, 1-fraction));
                            canvas.drawColor(Color.BLACK);
                        } else if (noClearFirstPlayEffectFlag) {
                            canvas.clipPath(getClipLUPath(clipLeft, clipTop, clipWidth, clipheight, 1-fraction));
                            canvas.drawColor(Color.BLACK);
                        }

                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        break;
                    // Mirror of case 15: the uncovered area grows from the bottom-left corner, and
                    // the black ends as a zero-area triangle on the right edge.
                    case 16://右下（斜向右下）
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, 0, 0, paint);

                        if (clearFlag) {
                            canvas.clipPath(getClipRUPath(clipLeft, clipTop, clipWidth, clipheight, 1-fraction));
                            canvas.drawColor(Color.BLACK);
                        } else if (noClearFirstPlayEffectFlag) {
                            canvas.clipPath(getClipRUPath(clipLeft, clipTop, clipWidth, clipheight, 1-fraction));
                            canvas.drawColor(Color.BLACK);
                        }

                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        break;
                    // A wedge hinged at the bottom centre opens upward: by 0.5 it spans the whole
                    // top edge, then the black is reduced to two bottom-corner triangles whose
                    // upper points slide down the side edges.
                    case 17://弧形桥
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, 0, 0, paint);

                        if (clearFlag) {
                            canvas.clipPath(getFanshapedOpen(clipLeft, clipTop, clipWidth, clipheight,  fraction));
                            canvas.drawColor(Color.BLACK);
                        } else if (noClearFirstPlayEffectFlag) {
                            canvas.clipPath(getFanshapedOpen(clipLeft, clipTop, clipWidth, clipheight,  fraction));
                            canvas.drawColor(Color.BLACK);
                        }

                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        break;
                    // Reverse wedge: black starts as the full area; by 0.5 only the triangle from
                    // the bottom centre to the two top corners stays black, and after that its top
                    // edge narrows toward the top centre until nothing is blacked out at 1.
                    case 18://双弧形桥
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, 0, 0, paint);

                        if (clearFlag) {
                            canvas.clipPath(getFanshapedClose(clipLeft, clipTop, clipWidth, clipheight,  fraction));
                            canvas.drawColor(Color.BLACK);
                        } else if (noClearFirstPlayEffectFlag) {
                            canvas.clipPath(getFanshapedClose(clipLeft, clipTop, clipWidth, clipheight,  fraction));
                            canvas.drawColor(Color.BLACK);
                        }

                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        break;
                    // Two black halves whose inner edges pivot on points just above and below the
                    // centre and sweep clockwise in three equal phases. Width 300, height 200: the
                    // pivots sit at y 80 and 120, and at 0.2 the edges meet the bottom at x 60 and
                    // the top at x 240.
                    case 19://顺时针
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, 0, 0, paint);

                        if (clearFlag) {
                            canvas.clipPath(getClockwiseCover(clipLeft, clipTop, clipWidth, clipheight, fraction));
                            canvas.drawColor(Color.BLACK);
                        } else if (noClearFirstPlayEffectFlag) {
                            canvas.clipPath(getClockwiseCover(clipLeft, clipTop, clipWidth, clipheight, fraction));
                            canvas.drawColor(Color.BLACK);
                        }

                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        break;
                    // Anticlockwise mirror of case 19: the top edge point moves left and the
                    // bottom edge point moves right.
                    case 20://逆时针
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, 0, 0, paint);

                        if (clearFlag) {
                            canvas.clipPath(getAnticlockwiseCover(clipLeft, clipTop, clipWidth, clipheight, fraction));
                            canvas.drawColor(Color.BLACK);
                        } else if (noClearFirstPlayEffectFlag) {
                            canvas.clipPath(getAnticlockwiseCover(clipLeft, clipTop, clipWidth, clipheight,  fraction));
                            canvas.drawColor(Color.BLACK);
                        }

                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        break;
                    // Cases 21 to 35 draw the current bitmap at the shared offsets with no motion
                    // of their own.
                    case 21:
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        break;
                    case 22:
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        break;
                    case 23:
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        break;
                    case 24:
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        break;
                    case 25:
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        break;
                    case 26:
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        break;
                    case 27:
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        break;
                    case 28:
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        break;
                    case 29:
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        break;
                    case 30:
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        break;
                    case 31:
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        break;
                    case 32:
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        break;
                    case 33:
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        break;
                    case 34:
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        break;
                    case 35:
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        break;
                    // Scales vertically by the fraction about the top edge, so the image grows
                    // downward from no height to full height; the scale acts on top of the image
                    // matrix concatenated after it.
                    case 36://竖向展开
                        canvas.drawColor(Color.BLACK);
                        canvas.scale(1, fraction);
                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        break;
                    // Same scale with the pivot at the bottom edge, so the image grows upward from
                    // the bottom.
                    case 37://竖向散开
                        canvas.drawColor(Color.BLACK);
                        canvas.scale(1, fraction,0,clipheight);
                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        break;
                    // Pivot at the centre, so the image grows out from the horizontal midline;
                    // height 200 at 0.5 spans 50 to 150.
                    case 38://横向收缩
                        canvas.drawColor(Color.BLACK);
                        canvas.scale(1, fraction,clipWidth/2,clipheight/2);
                        if (drawMatrix != null) {
                            canvas.concat(drawMatrix);
                        }
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        break;
                    // Turns the whole view one full revolution about its X axis per show phase;
                    // the rotation stays on the view until another type's frame resets it.
                    case 39:
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, 0, 0, paint);
                        setRotationX(360*fraction);
                        break;
                    /**特殊的出特效*/
                    case 202:
                        // Carousel to the left with next drawn one step to the right of current.
                        // When the last bitmap in forward order is current, the step is
                        // lastImgWidth instead of the view width: lastImgWidth 250 at 0.4 gives dx
                        // -100 and next at 150.
                        if (currentPlayIndex==mutableBitmapList.size()-1){
                            dx =-(int)(lastImgWidth*fraction);
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(currentBitmap, dx, dy, paint);
                            canvas.drawBitmap(nextBitmap, dx + lastImgWidth, dy, paint);
                        }else {
                            dx =-(int)(clipWidth*fraction);
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(currentBitmap, dx, dy, paint);
                            canvas.drawBitmap(nextBitmap, dx + clipWidth, dy, paint);
                        }
                        break;
                    case 203:
                        // Carousel to the right; index 0 is the last slot in backward order, so
                        // that step uses lastImgWidth and next is drawn one step to the left.
                        if (currentRightPlayIndex==0){
                            dx = (int)(lastImgWidth*fraction);
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(currentBitmap, dx, dy, paint);
                            canvas.drawBitmap(nextBitmap, dx - lastImgWidth, dy, paint);
                        }else {
                            dx = (int)(clipWidth*fraction);
                            canvas.drawColor(Color.BLACK);
                            canvas.drawBitmap(currentBitmap, dx, dy, paint);
                            canvas.drawBitmap(nextBitmap, dx - clipWidth, dy, paint);
                        }
                        break;
                    case 204:
                        // Upward carousel: current rises by height x fraction and next follows one
                        // full height below.
                        dy = -(int) (clipheight * fraction);
                        canvas.drawColor(Color.BLACK);
                        canvas.drawBitmap(currentBitmap, dx, dy, paint);
                        canvas.drawBitmap(nextBitmap, dx, dy + clipheight, paint);
                        break;

                }
            }

            canvas.restoreToCount(sc);//还原canvas保存前的状态
        }
    }

    /*上下盖闭合*/
    private Path getClipUDOpen(float clipLeft, float clipTop, int clipWidth, int clipheight, float fraction) {
        Path path = new Path();
        float factor = clipheight * fraction / 2f;
        float dy_up = clipheight / 2 + clipTop - factor;
        float dy_down = clipheight / 2 + clipTop + factor;

        //上半部分
        path.moveTo(clipLeft, clipTop);
        path.lineTo(clipWidth + clipLeft, clipTop);
        path.lineTo(clipWidth + clipLeft, dy_up);
        path.lineTo(clipLeft, dy_up);
        path.lineTo(clipLeft, clipTop);

        //下半部分单独起点，不与上半部分连接
        path.moveTo(clipLeft, dy_down);
        path.lineTo(clipWidth + clipLeft, dy_down);
        path.lineTo(clipWidth + clipLeft, clipheight + clipTop);
        path.lineTo(clipLeft, clipheight + clipTop);
        path.lineTo(clipLeft, dy_down);
        return path;
    }

    /*左右盖闭合*/
    private Path getClipLROpen(float clipLeft, float clipTop, int clipWidth, int clipheight, float fraction) {
        Path path = new Path();
        float factor = clipWidth * fraction / 2f;
        float dx_left = clipWidth / 2 + clipLeft - factor;
        float dx_right = clipWidth / 2 + clipLeft + factor;

        //左半部分
        path.moveTo(clipLeft, clipTop);
        path.lineTo(dx_left, clipTop);
        path.lineTo(dx_left, clipTop + clipheight);
        path.lineTo(clipLeft, clipTop + clipheight);
        path.lineTo(clipLeft, clipTop);

        //右半部分
        path.moveTo(dx_right, clipTop);
        path.lineTo(clipWidth + clipLeft, clipTop);
        path.lineTo(clipWidth + clipLeft, clipTop + clipheight);
        path.lineTo(dx_right, clipTop + clipheight);
        path.lineTo(dx_right, clipTop);
        return path;
    }

    /*斜向左上闭合*/
    private Path getClipLUPath(float clipLeft, float clipTop, int clipWidth, int clipHeight, float fraction) {
        Path path = new Path();
        if (fraction>0.5f) {//系数不同方向不同
            final float xa, ya;
            float x0 = clipLeft + clipWidth;
            float y0 = clipTop + clipHeight - clipHeight * (1-fraction)*2;//相对顶点在下面
            xa = x0;
            ya = y0;
            path.moveTo(clipLeft, clipTop);
            path.lineTo(clipLeft + clipWidth, clipTop);
            path.lineTo(xa, ya);
            path.lineTo(clipLeft, clipTop + clipHeight);
            path.close();
        }else{
            final float xb, yb;
            float x0 = clipLeft + clipWidth - clipWidth * (0.5f-fraction)*2;//相对顶点在右面
            float y0 = clipTop;
            xb = x0;
            yb = y0;
            path.moveTo(clipLeft, clipTop);
            path.lineTo(xb, yb);
            path.lineTo(clipLeft, clipTop + clipHeight);
            path.close();
        }
        return path;
    }

    /*斜向右下闭合*/
    private Path getClipRUPath(float clipLeft, float clipTop, int clipWidth, int clipHeight, float fraction) {
        Path path = new Path();
        if (fraction>0.5f) {
            final float xb, yb;
            float x0 = clipLeft;
            float y0 = clipTop + clipHeight - clipHeight * (1-fraction)*2;
            xb = x0;
            yb = y0;
            path.moveTo(clipLeft + clipWidth, clipTop + clipHeight);
            path.lineTo(clipLeft + clipWidth, clipTop);
            path.lineTo(clipLeft, clipTop);
            path.lineTo(xb, yb);
            path.close();
        }else{
            final float xa, ya;
            float x0 = clipLeft + clipWidth *(0.5f-fraction)*2;
            float y0 = clipTop;
            xa = x0;
            ya = y0;
            path.moveTo(clipLeft + clipWidth, clipTop + clipHeight);
            path.lineTo(clipLeft + clipWidth, clipTop);
            path.lineTo(xa, ya);
            path.close();
        }
        return path;
    }

    /*弧形桥闭合*/
    private Path getFanshapedOpen(float clipLeft, float clipTop, int clipWidth, int clipHeight, float fraction) {
        Path path = new Path();
        if (fraction<=0.5f) {
            final float xb_left, yb_left, xb_right, yb_right ;
            //顶部中点向顶点方向延伸
            float x_left_13 = clipLeft + clipWidth / 2 - clipWidth /2 * fraction*2;
            float y_left_13 = clipTop;
            xb_left=x_left_13;
            yb_left = y_left_13;

            //顶部中点向顶点方向延伸
            float x_right_13 = clipLeft + clipWidth / 2 + clipWidth / 2 * fraction*2;
            float y_right_13 = clipTop;
            xb_right=x_right_13;
            yb_right = y_right_13;

            path.moveTo(clipLeft + clipWidth / 2, clipTop + clipHeight);//底部中点
            path.lineTo(xb_left, yb_left);
            path.lineTo(clipLeft, clipTop);
            path.lineTo(clipLeft, clipTop + clipHeight);
            path.lineTo(clipLeft + clipWidth, clipTop + clipHeight);
            path.lineTo(clipLeft + clipWidth, clipTop);
            path.lineTo(xb_right, yb_right);
            path.close();
        }else{
            final float xb_left, yb_left, xb_right, yb_right ;
            float x_left = clipLeft;
            float y_left = clipTop + clipHeight - clipHeight * (1-fraction)*2;
            xb_left = x_left;
            yb_left = y_left;
            float x_right = clipLeft + clipWidth;
            float y_right = clipTop + clipHeight - clipHeight * (1-fraction)*2;
            xb_right = x_right;
            yb_right = y_right;
            path.moveTo(clipLeft + clipWidth / 2, clipTop + clipHeight);//底部中点
            path.lineTo(xb_left, yb_left);
            path.lineTo(clipLeft, clipTop + clipHeight);
            path.lineTo(clipLeft + clipWidth, clipTop + clipHeight);
            path.lineTo(xb_right, yb_right);
            path.close();
        }
        return path;
    }
    /*弧形桥闭合*/
    private Path getFanshapedClose(float clipLeft, float clipTop, int clipWidth, int clipheight, float fraction) {
        Path path = new Path();
        if (fraction<=0.5f) {
            final float xb_left, yb_left, xb_right, yb_right ;
            float x_left = clipLeft;
            float y_left = clipTop + clipheight - clipheight * fraction*2;
            xb_left = x_left;
            yb_left = y_left;

            float x_right = clipLeft + clipWidth;
            float y_right = clipTop + clipheight - clipheight * fraction*2;
            xb_right = x_right;
            yb_right = y_right;
            path.moveTo(clipLeft + clipWidth / 2, clipTop + clipheight);//底部中点
            path.lineTo(xb_left, yb_left);
            path.lineTo(clipLeft, clipTop);
            path.lineTo(clipLeft + clipWidth, clipTop);
            path.lineTo(xb_right, yb_right);
            path.close();
        }else if (fraction>0.5f&&fraction<1){//系数不同方向不同
            final float xb_left, yb_left, xb_right, yb_right ;
            float x_left = clipLeft + clipWidth / 2 - clipWidth / 2 * (1-fraction)*2;
            float y_left = clipTop;
            xb_left = x_left;
            yb_left = y_left;

            float x_right = clipLeft + clipWidth / 2 + clipWidth / 2 * (1-fraction)*2;
            float y_right = clipTop;
            xb_right = x_right;
            yb_right = y_right;
            path.moveTo(clipLeft + clipWidth / 2, clipTop + clipheight);//底部中点
            path.lineTo(xb_left, yb_left);
            path.lineTo(xb_right, yb_right);
            path.close();
        }else {
            path.moveTo(clipLeft + clipWidth / 2, clipTop + clipheight);//底部中点
            path.lineTo(clipLeft + clipWidth / 2, clipTop);
        }
        return path;
    }

    /*顺时针闭合*/
    private Path getClockwiseCover(float clipLeft, float clipTop, int clipWidth, int clipheight, float fraction) {
        Path path = new Path();
        float value = 1f / 3;//割成等分3块
        float x_center_up = clipLeft + clipWidth / 2;
        float y_center_up = clipTop + clipheight / 2 - clipheight / 2 / 5;//中心点
        float x_center_down = clipLeft + clipWidth / 2;
        float y_center_down = clipTop + clipheight / 2 + clipheight / 2 / 5;//中心点
        // First third: the left region's corner moves left along the bottom edge while the right
        // region's corner moves right along the top edge.
        if (fraction<=value) {
            final float xb_left, yb_left, xb_right, yb_right ;
            float x_left = clipLeft + clipWidth / 2 - clipWidth / 2 * fraction*3;
            float y_left = clipTop + clipheight;
            xb_left = x_left;
            yb_left = y_left;

            float x_right = clipLeft + clipWidth / 2 + clipWidth / 2 * fraction*3;
            float y_right = clipTop;
            xb_right = x_right;
            yb_right = y_right;
            //圆心->左顶点，圆心->顶部中点，切割顶部
            path.moveTo(clipLeft + clipWidth / 2, clipTop);
            path.lineTo(clipLeft, clipTop);
            //底部->左顶点
            path.lineTo(clipLeft, clipTop + clipheight);
            path.lineTo(xb_left, yb_left);
            path.lineTo(x_center_up, y_center_up);
            path.lineTo(clipLeft + clipWidth / 2, clipTop);//触梯形角
            //圆心->底部中点，切割底部
            path.moveTo(x_center_down, y_center_down);
            path.lineTo(clipLeft + clipWidth / 2, clipTop + clipheight);
            path.lineTo(clipLeft + clipWidth, clipTop + clipheight);
            path.lineTo(clipLeft + clipWidth, clipTop);
            path.lineTo(xb_right, yb_right);
            path.lineTo(x_center_down, y_center_down);//触钻石角
        }else if (fraction>value&&fraction<=2*value){
            final float xb_left, yb_left, xb_right, yb_right ;
            float x_left = clipLeft;
            float y_left = clipTop + clipheight - clipheight * (fraction - value)*3;
            xb_left = x_left;
            yb_left = y_left;
            float x_right = clipLeft + clipWidth;
            float y_right =  clipTop  + clipheight  * (fraction - value)*3;
            xb_right = x_right;
            yb_right = y_right;
            ///圆心->顶部中点，切割并填充底部
            path.moveTo(clipLeft + clipWidth / 2, clipTop);
            path.lineTo(clipLeft, clipTop);
            //底部->左顶点
            path.lineTo(xb_left, yb_left);
            path.lineTo(x_center_up, y_center_up);
            path.lineTo(clipLeft + clipWidth / 2, clipTop);//触梯形角
            ///圆心->底部中点，切割并填充顶部
            path.moveTo(clipLeft + clipWidth / 2, clipTop + clipheight);
            path.lineTo(clipLeft + clipWidth, clipTop + clipheight);
            path.lineTo(xb_right, yb_right);
            path.lineTo(x_center_down, y_center_down);
            path.lineTo(clipLeft + clipWidth / 2, clipTop + clipheight);//触梯形角
        }else{
            final float xb_left, yb_left, xb_right, yb_right ;
            float x_left = clipLeft + clipWidth / 2 - clipWidth / 2 * (1-fraction)*3;
            float y_left = clipTop;
            xb_left = x_left;
            yb_left = y_left;

            float x_right = clipLeft + clipWidth / 2 + clipWidth / 2 * (1-fraction)*3;
            float y_right = clipTop + clipheight ;
            xb_right = x_right;
            yb_right = y_right;
            ///圆心->顶部中点，切割并填充底部
            path.moveTo(clipLeft + clipWidth / 2, clipTop);
            //底部->左顶点
            path.lineTo(xb_left, yb_left);
            path.lineTo(x_center_up, y_center_up);
            path.lineTo(clipLeft + clipWidth / 2, clipTop);//触梯形角
            ///圆心->底部中点，切割并填充顶部
            path.moveTo(clipLeft + clipWidth / 2, clipTop + clipheight);
            path.lineTo(xb_right, yb_right);
            path.lineTo(x_center_down, y_center_down);
            path.lineTo(clipLeft + clipWidth / 2, clipTop + clipheight);//触梯形角
        }
        return path;
    }
    /*逆时针闭合*/
    private Path getAnticlockwiseCover(float clipLeft, float clipTop, int clipWidth, int clipheight, float fraction) {
        Path path = new Path();
        float value = 1f / 3;//割成等分3块
        float x_center_up = clipLeft + clipWidth / 2;
        float y_center_up = clipTop + clipheight / 2 - clipheight / 2 / 5;//中心点
        float x_center_down = clipLeft + clipWidth / 2;
        float y_center_down = clipTop + clipheight / 2 + clipheight / 2 / 5;//中心点

        if (fraction<=value) {
            final float xb_left, yb_left, xb_right, yb_right ;
            float x_left = clipLeft + clipWidth / 2 - clipWidth / 2 * fraction*3;
            float y_left = clipTop;
            xb_left = x_left;
            yb_left = y_left;

            float x_right = clipLeft + clipWidth / 2 + clipWidth / 2 * fraction*3;
            float y_right = clipTop + clipheight;
            xb_right = x_right;
            yb_right = y_right;

            path.moveTo(x_center_down, y_center_down);
            path.lineTo(xb_left, yb_left);
            path.lineTo(clipLeft, clipTop);
            path.lineTo(clipLeft, clipTop + clipheight);
            path.lineTo(clipLeft + clipWidth / 2, clipTop + clipheight);//触梯形角
            path.lineTo(x_center_down, y_center_down);//中点
            path.moveTo(x_center_up,y_center_up);
            path.lineTo(xb_right, yb_right);
            path.lineTo(clipLeft + clipWidth, clipTop + clipheight);
            path.lineTo(clipLeft + clipWidth, clipTop);
            path.lineTo(clipLeft + clipWidth / 2, clipTop);
            path.lineTo(x_center_up,y_center_up);
        }else if (fraction>value&&fraction<=2*value){
            final float xb_left, yb_left, xb_right, yb_right ;
            float x_left = clipLeft;
            float y_left = clipTop +  clipheight * (fraction - value)*3;
            xb_left = x_left;
            yb_left = y_left;
            float x_right = clipLeft + clipWidth;
            float y_right = clipTop + clipheight - clipheight * (fraction - value)*3;
            xb_right = x_right;
            yb_right = y_right;
            path.moveTo(x_center_down, y_center_down);
            path.lineTo(xb_left, yb_left);
            path.lineTo(clipLeft, clipTop + clipheight);
            path.lineTo(clipLeft + clipWidth / 2, clipTop + clipheight);//触梯形角
            path.lineTo(x_center_down, y_center_down);//中点
            path.moveTo(x_center_up,y_center_up);
            path.lineTo(xb_right, yb_right);
            path.lineTo(clipLeft + clipWidth, clipTop);
            path.lineTo(clipLeft + clipWidth / 2, clipTop);//触梯形角
            path.lineTo(x_center_up,y_center_up);

        }else{
            final float xb_left, yb_left, xb_right, yb_right ;
            float x_left = clipLeft + clipWidth / 2 - clipWidth / 2 * (1-fraction)*3;
            float y_left = clipTop + clipheight;
            xb_left = x_left;
            yb_left = y_left;

            float x_right = clipLeft + clipWidth / 2 + clipWidth / 2 * (1-fraction)*3;
            float y_right = clipTop ;
            xb_right = x_right;
            yb_right = y_right;
            path.moveTo(x_center_down, y_center_down);
            path.lineTo(xb_left, yb_left);
            path.lineTo(clipLeft + clipWidth / 2, clipTop + clipheight);//触梯形角
            path.lineTo(x_center_down, y_center_down);//中点
            path.moveTo(x_center_up,y_center_up);
            path.lineTo(xb_right,yb_right);
            path.lineTo(clipLeft + clipWidth / 2, clipTop );//触梯形角
            path.lineTo(x_center_up,y_center_up);

        }
        return path;
    }
}
