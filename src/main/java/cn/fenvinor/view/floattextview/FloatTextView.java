package cn.fenvinor.view.floattextview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.fenvinor.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout that shows up to three texts drifting around a scan area.
 */
public class FloatTextView extends RelativeLayout implements View.OnClickListener {

    private TextView[] textViews;  // 3 TextViews,  top left right
    private Point[] anchors;    // top left right locations
    private Point[] slots;        // anchor index and distance to the scan area center, sorted by distance

    private List<String> texts;     // current showing texts
    private List<DriftAnimator> animators;   // bouncing animators for showing textviews

    private Rect scanArea;
    private int centerX;            // scan area horizontal center
    private int margin;             // margin kept to the scan area center and edges
    private int centerY;            // scan area vertical center

    /**
     * 700 ms in nanoseconds; setTexts calls closer together than this are dropped.
     */
    private final long minIntervalNanos = 700000000L;

    public FloatTextView(Context context) {
        super(context);
        init();
    }

    public FloatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.float_text_view, this);

        textViews = new TextView[3];
        textViews[0] = (TextView) findViewById(R.id.tv1);
        textViews[1] = (TextView) findViewById(R.id.tv2);
        textViews[2] = (TextView) findViewById(R.id.tv3);

        for (int i = 0; i < 3; i++) {
            textViews[i].setOnClickListener(this);
        }

        texts = new ArrayList<>();
        animators = new ArrayList<>();
        anchors = new Point[3];
        slots = new Point[3];
        margin = dpToPx(10);

        // Backdated by one interval so the first setTexts call is not throttled.
        lastSetTime = System.nanoTime() - minIntervalNanos;
    }

    /**
     * set up scan boundary, and get the center point
     *
     * @param scanArea the image's scan area
     */
    public void setScanArea(Rect scanArea) {
        this.scanArea = scanArea;
        // Midpoint of the scan area, e.g. left 100 and right 300 give 200.
        this.centerX = (int) ((double) this.scanArea.left + (this.scanArea.right - this.scanArea.left) * 0.5);
        this.centerY = (int) ((double) this.scanArea.top + (this.scanArea.bottom - this.scanArea.top) * 0.5);
    }

    /** Starts the shown texts drifting again (after stopAnimation). */
    public void startAnimation() {
        cancelAnimators();
        for (int i = 0; i < 3; i++) {
            if (textViews[i].getVisibility() == VISIBLE) {
                startDrift(i, 0);
            }
        }
    }

    /** Stops the texts where they are. */
    public void stopAnimation() {
        cancelAnimators();
    }

    public void cancelAnimators() {
        if (animators == null || animators.size() == 0) {
            return;
        }
        // Walks backwards so removing an entry never shifts one not yet visited.
        for (int i = animators.size() - 1; i >= 0; i--) {
            animators.get(i).stop();
            animators.remove(i);
        }
    }

    /**
     * Only checks that each non-null new text is among the old ones, so a reordered list of the
     * same size counts as unchanged.
     */
    private boolean textsChanged(List<String> texts) {
        if (this.texts == null || texts == null || this.texts.size() != texts.size()) {
            return true;
        }
        for (String text : texts) {
            if (text != null && !containsText(text)) {
                return true;
            }
        }
        return false;
    }

    private boolean containsText(String text) {
        for (String v : this.texts) {
            if (v != null && v.equals(text)) {
                return true;
            }
        }
        return false;
    }

    private long lastSetTime;

    /**
     * set the texts of current result, one item for one view
     *
     * @param texts texts of current result, from top to bottom;
     *              maybe none, and we should hide all
     */
    public void setTexts(List<String> texts) {
        long time = System.nanoTime();
        // A dropped call is not replayed later, even if its texts differ.
        if (time - lastSetTime > minIntervalNanos) {
            lastSetTime = time;
        } else {
            return;
        }
        if (!textsChanged(texts)) {
            return;
        }
        this.texts.clear();
        if (texts != null) {
            this.texts.addAll(texts);
        }
        // The anchors are re-randomised on every accepted change. Without a scan area the slots
        // stay null, and display shows nothing.
        getLocations();
        refresh();
    }

    private void refresh() {
        // every visible view fades out, so no short-circuit here
        if (fadeOut(2, 0) | fadeOut(0, 100) | fadeOut(1, 200)) {
            // The fade-outs start at 0, 100 and 200 ms and each lasts 400 ms, so the last one ends
            // at 600 ms, when the new texts appear.
            postDelayed(showRunnable, 600);
        } else {
            // Nothing was visible, so there is nothing to wait for.
            display(0);
        }
    }

    private Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            display(0);
        }
    };

    /**
     * stop the drifting, put the texts into the text views of the sorted slots,
     * fade them in one after another, then lay the text views out at their anchors
     */
    private void display(int delay) {
        cancelAnimators();
        for (int i = 0; i < 3; i++) {
            if (slots[i] == null) {
                continue;
            }
            int location = slots[i].x;
            // Text i goes to slot i, so the first text gets the anchor nearest the centre. The
            // slots get alpha 0.8, 0.6 and 0.4 and fade in at delay + 0, 300 and 600 ms.
            if (this.texts.size() > i && this.texts.get(i) != null && !TextUtils.isEmpty(this.texts.get(i).trim())) {
                textViews[location].setText(this.texts.get(i));
                textViews[location].setAlpha(0.8f - i * 0.2f);
                fadeIn(location, delay + i * 300);
            }
        }
        // cancelAnimators folds each drift offset into the margins; this then overwrites those
        // margins with the new anchors.
        applyLayout();
    }

    private boolean fadeOut(int index, int delay) {
        return fadeOutWithListener(index, delay, null);
    }

    /**
     * fade out with a delay; the text view is hidden at once and animated out
     *
     * @param index      the text view and corresponding animator's index
     * @param delay      the delay in millis seconds before animation starts
     * @param onFadeOuts listener of the fade out animation, may be null
     * @return whether the text view was visible and fades out
     */
    private boolean fadeOutWithListener(int index, int delay, Animation.AnimationListener onFadeOuts) {
        final TextView tv = textViews[index];
        boolean willFadeOut = tv.getVisibility() == VISIBLE;
        if (willFadeOut) {
            tv.setVisibility(GONE);
            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            // Slides right by half the parent's width while fading.
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0.5f,
                    Animation.RELATIVE_TO_PARENT, 0,
                    Animation.RELATIVE_TO_PARENT, 0);
            AnimationSet animationSet = new AnimationSet(false);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(translateAnimation);
            animationSet.setDuration(400);
            animationSet.setStartOffset(delay);
            tv.setAnimation(animationSet);

            if (onFadeOuts != null) {
                animationSet.setAnimationListener(onFadeOuts);
            }
            animationSet.start();
        }
        return willFadeOut;
    }

    /**
     * fade in a text view with given animation delay
     *
     * @param index the text view's index
     * @param delay the delay in millis seconds before animation starts
     */
    private void fadeIn(int index, int delay) {
        TextView tv = textViews[index];
        tv.setVisibility(VISIBLE);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        // Grows from nothing about the view's own centre.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setStartOffset(delay);
        animationSet.setDuration(500);
        tv.setAnimation(animationSet);

        // start the drift animator when fade in completes
        animationSet.start();
        // The drift begins when the 500 ms fade-in ends.
        int startOffset = delay + 500;
        startDrift(index, startOffset);
    }

    private void startDrift(int index, int startOffset) {
        DriftAnimator animator = new DriftAnimator(textViews[index]);
        animator.setDelay(startOffset);
        // The drift stays within 16 dp of the anchor on each axis.
        animator.setBound(dpToPx(16));
        animator.start();
        animators.add(animator);
    }

    /**
     * decide which text view occupies left, top or right, according to how close to the center of the scan area
     * note: before sorting, slots[0~2] = topPoint -> leftPoint -> rightPoint
     */
    private void getLocations() {
        if (this.scanArea == null) {
            return;
        }
        anchors[0] = getTopPoint();
        anchors[1] = getLeftPoint();
        anchors[2] = getRightPoint();
        // put the three locations by their distance to the center
        for (int i = 0; i < 3; i++) {
            int distance = distanceFromCenter(anchors[i].x, anchors[i].y);
            slots[i] = new Point(i, distance);
        }
        // After sorting, slots[0].x is the index of the anchor nearest the centre.
        sortSlots();
    }

    /**
     * sort the slots' ascending order of distances to the scan area center
     */
    private void sortSlots() {
        // Three compare-and-swaps sort three entries. For example, distances 50, 20, 30 become 20,
        // 50, 30, then 20, 30, 50.
        if (slots[0].y > slots[1].y) {
            swapSlots(0, 1);
        }
        if (slots[0].y > slots[2].y) {
            swapSlots(0, 2);
        }
        if (slots[1].y > slots[2].y) {
            swapSlots(1, 2);
        }
    }

    private void swapSlots(int i, int j) {
        Point tmp = slots[i];
        slots[i] = slots[j];
        slots[j] = tmp;
    }

    /**
     * Put each text view to its anchor
     */
    private void applyLayout() {
        // top
        LayoutParams param1 = (LayoutParams) this.textViews[0].getLayoutParams();
        if (anchors != null && anchors.length > 0 && anchors[0] != null) {
            param1.topMargin = anchors[0].y;
            param1.leftMargin = anchors[0].x;
            this.textViews[0].setLayoutParams(param1);

            // left
            LayoutParams param2 = (LayoutParams) this.textViews[1].getLayoutParams();
            // Measures with UNSPECIFIED sizes to get the text's natural width, so the left view's
            // right edge sits on its anchor.
            this.textViews[1].measure(0, 0);
            int width2 = this.textViews[1].getMeasuredWidth();
            param2.topMargin = anchors[1].y;
            param2.leftMargin = anchors[1].x - width2;
            this.textViews[1].setLayoutParams(param2);

            // right
            LayoutParams param3 = (LayoutParams) this.textViews[2].getLayoutParams();
            param3.topMargin = anchors[2].y;
            param3.leftMargin = anchors[2].x;
            this.textViews[2].setLayoutParams(param3);
        }
    }

    /**
     * randomly pick up a point in the top area of the scan bound.
     * according to the scan bound size, boundary locations to the vertical center and horizontal center are specified.
     *
     * @return a random location Point for showing a top text view.
     */
    private Point getTopPoint() {
        // The top area is the left half of the scan area, ending two margins above the centre.
        return randomPoint(this.scanArea.left, this.scanArea.top, this.centerX, this.centerY - this.margin * 2);
    }

    private Point getLeftPoint() {
        // The left and right areas start two margins below the centre and are inset by one margin
        // from the centre and the edges.
        return randomPoint(this.scanArea.left + this.margin, this.centerY + this.margin * 2, this.centerX - this.margin, this.scanArea.bottom - this.margin);
    }

    private Point getRightPoint() {
        return randomPoint(this.centerX + this.margin, this.centerY + this.margin * 2, this.scanArea.right - this.margin, this.scanArea.bottom - this.margin);
    }

    private int distanceFromCenter(int x, int y) {
        int xLen = Math.abs(x - centerX);
        int yLen = Math.abs(y - centerY);
        return (int) Math.sqrt(xLen * xLen + yLen * yLen);
    }

    /**
     * Get a random point within the given boundaries.
     *
     * @param minX the minimum x of this point;
     * @param minY the minimum y of this point;
     * @param maxX the maximum x of this point;
     * @param maxY the maximum y of this point;
     * @return the random point within the boundaries (min <= p <= max)
     */
    private Point randomPoint(int minX, int minY, int maxX, int maxY) {
        // Math.random() is below 1, so each coordinate falls in [min, max) before truncation.
        return new Point(
                (int) ((double) minX + (maxX - minX) * Math.random()),
                (int) ((double) minY + (maxY - minY) * Math.random())
        );
    }

    private int dpToPx(float dp) {
        // Adding 0.5 rounds to the nearest pixel, e.g. 10 dp at density 2.75 gives 27.5 + 0.5,
        // which becomes 28.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending show so display does not run after detach.
        removeCallbacks(showRunnable);
        if (animators != null && animators.size() > 0) {
            cancelAnimators();
        }
    }

    /**
     * On Click, get corresponding text and call OnTextClickListener.
     * Clicking on invisible views or views with no text is also valid.
     *
     * @param v the clicked text view
     */
    @Override
    public void onClick(View v) {
        if (textClickListener != null && v instanceof TextView) {
            String text = ((TextView) v).getText().toString();
            textClickListener.onTextClick(text);
        }
    }

    private OnTextClickListener textClickListener;

    /**
     * OnTextClickListener: implement "onTextClick" method
     * and setOnTextClickListener(listener) to trigger click callback
     */
    public interface OnTextClickListener {
        void onTextClick(String text);
    }

    /**
     * set a OnTextClickListener
     *
     * @param listener the listener called with the clicked text
     */
    public void setOnTextClickListener(OnTextClickListener listener) {
        this.textClickListener = listener;
    }
}
