/*
 * Animates fading dots that appear at random points of a scan area. startAnimation gives each of a
 * random number of slots a start delay. A Handler loop then advances a shared phase clock by
 * scanSpeed per tick. A slot whose age (phase minus delay) is below animDuration is placed at a
 * random spot on its first visible tick and faded by its age; once its age reaches animDuration it
 * is hidden and rescheduled. The per-slot arrays are parallel, indexed by slot, with length at
 * least maxCount, and dispatchDraw draws the visible slots.
 */
package cn.fenvinor.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Arrays;
import java.util.Random;

public class RandomDots extends View {

    private int radius; //dot radius
    /**
     * Its alpha byte is zero, but the tick sets each dot's alpha itself, so only the RGB part
     * matters.
     */
    private int dotsColor = 0xFFFFFF;
    private int maxCount = 10;
    private int minCount = 5;
    private int animDuration = 2700;
    private Rect scanArea;
    private int scanSpeed = 300;
    private int phase = 0;
    /**
     * Captured once, on the first layout, and used as the area when no scanArea is set. Before
     * that layout they are 0.
     */
    private int viewWidth;
    private int viewHeight;
    private Point[] positions;
    private RectF[] rects;
    private Paint[] paints;
    private boolean[] visible;
    /**
     * Phase time at which a slot's dot next appears. A value of -1 marks an unused slot that the
     * tick skips.
     */
    private int[] delays;
    private boolean running; //true to show animation
    private Runnable runnable;
    private Handler handler;

    public RandomDots(Context context) {
        super(context);
        initDots();
    }

    public RandomDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDots();
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setDotsColor(int color) {
        this.dotsColor = color;
    }

    public void setMaxCount(int maxCount) {
        // Capped at 100. The arrays only grow, and new slots get delay -1, so a running loop and
        // dispatchDraw skip them and do not read their null entries until startAnimation fills
        // them.
        this.maxCount = maxCount > 100 ? 100 : maxCount;
        if (this.maxCount > visible.length) {
            int old = visible.length;
            rects = Arrays.copyOf(rects, this.maxCount);
            paints = Arrays.copyOf(paints, this.maxCount);
            positions = Arrays.copyOf(positions, this.maxCount);
            visible = Arrays.copyOf(visible, this.maxCount);
            delays = Arrays.copyOf(delays, this.maxCount);
            Arrays.fill(delays, old, this.maxCount, -1);
        }
    }

    public void setMinCount(int minCount) {
        this.minCount = minCount;
    }

    public void setAnimDuration(int animDuration) {
        this.animDuration = animDuration;
    }

    public void setScanArea(Rect scanArea) {
        this.scanArea = scanArea;
    }

    public void setScanSpeed(int scanSpeed) {
        this.scanSpeed = scanSpeed;
    }

    private void initDots() {
        rects = new RectF[maxCount];
        paints = new Paint[maxCount];
        positions = new Point[maxCount];
        visible = new boolean[maxCount];
        delays = new int[maxCount];
        radius = dpToPx(14);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewWidth = getWidth();
                viewHeight = getHeight();
                // Removed after the first call, so later layouts leave the fallback area
                // unchanged.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        for (int i = 0; i < maxCount; i++) {
            if (visible[i]) {
                canvas.drawOval(rects[i], paints[i]);
            }
        }
    }

    /**
     * Shows minCount to maxCount dots at random places of the scan area (the whole view when none
     * is set), each fading out over animDuration and then appearing elsewhere; the dots are
     * updated every scanSpeed ms until stopAnimation.
     */
    public void startAnimation() {
        // Cancels any pending tick of an earlier run before a new one begins.
        stopAnimation();
        final Random random = new Random();
        // Picks a random count from minCount to maxCount inclusive; min 5 and max 10 give 5 +
        // nextInt(6), so 5..10. The max(1, ...) keeps nextInt's bound positive when minCount
        // exceeds maxCount, and slots beyond maxCount do not exist. nextInt below also needs
        // animDuration > 0.
        int count = minCount + random.nextInt(Math.max(1, maxCount - minCount + 1));
        for (int i = 0; i < maxCount; i++) {
            visible[i] = false;
            delays[i] = i < count ? random.nextInt(animDuration) : -1;
            paints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            paints[i].setColor(dotsColor);
            rects[i] = new RectF();
            positions[i] = new Point();
        }
        phase = 0;
        running = true;
        // Bound to the looper of the thread calling startAnimation, so ticks and invalidate run on
        // that thread.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                phase += scanSpeed;
                Rect area = scanArea != null ? scanArea : new Rect(0, 0, viewWidth, viewHeight);
                for (int i = 0; i < maxCount; i++) {
                    if (delays[i] < 0) {
                        continue;
                    }
                    // Example with animDuration 2700, scanSpeed 300 and delay 500. At phase 300
                    // the age is -200 and the dot stays hidden. At 600 the age is 100, so it
                    // appears with alpha 245. At 3000 the age is 2500 and alpha is 18. At 3300 the
                    // age is 2800, so it hides and waits up to 2700 more.
                    int age = phase - delays[i];
                    if (age >= animDuration) {
                        visible[i] = false;
                        // Rescheduled from the current phase, so a dot can reappear on the very
                        // next tick or up to animDuration later.
                        delays[i] = phase + random.nextInt(animDuration);
                    } else if (age >= 0) {
                        if (!visible[i]) {
                            // A new position is chosen only on the first visible tick, so the dot
                            // stays in place while it fades. radius is read here, so setRadius
                            // affects the next dot placed.
                            positions[i].set(area.left + random.nextInt(Math.max(1, area.width())),
                                    area.top + random.nextInt(Math.max(1, area.height())));
                            rects[i].set(positions[i].x - radius, positions[i].y - radius,
                                    positions[i].x + radius, positions[i].y + radius);
                            visible[i] = true;
                        }
                        paints[i].setAlpha((int) (255 * (1f - age / (float) animDuration)));
                    }
                }
                invalidate();
                if (running) {
                    handler.postDelayed(this, scanSpeed);
                }
            }
        };
        handler.post(runnable);
    }

    public void stopAnimation() {
        // Clearing the flag and removing the pending tick end the loop; the dots drawn last are
        // left as they were.
        running = false;
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    private int dpToPx(float value) {
        Resources resources = getContext().getResources();
        float density = resources.getDisplayMetrics().density;
        return (int) (value * density + 0.5f);
    }
}
