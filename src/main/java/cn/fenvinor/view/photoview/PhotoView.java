/*
 * Shows the picture through two matrices. baseMatrix fits the drawable into the view and is
 * rebuilt whenever the drawable or the size changes; zoomMatrix holds the user's zoom and pan on
 * top of it. Touches go to a scale detector and, when no pinch is running, to a gesture detector
 * for drag, double tap and fling. Each change ends in applyMatrix, which centres the picture or
 * pins it to the edges and sets the combined matrix. getScale reads zoomMatrix alone, so 1 means
 * fitted.
 */
package cn.fenvinor.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Full-screen picture that fits the view and can be zoomed with two fingers (or a double tap) and
 * moved while zoomed. A quick vertical fling of the unzoomed picture tells the listener, with the
 * picture's path: up sends ("throws") it to the screen.
 */
public class PhotoView extends AppCompatImageView {

    public interface OnPhotoFlingListener {
        void onFlingUp(String path);

        void onFlingDown(String path);
    }

    /**
     * Zoom is relative to the fitted size and is always clamped between 1 and this value.
     */
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    /** Path of the picture shown, handed to the fling listener. */
    public String path;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnPhotoFlingListener flingListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The image matrix only takes effect in MATRIX scale type, which applyMatrix relies on.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down keeps the detector receiving the gesture, so scroll,
                // fling and double tap can be reported.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags pan only while zoomed. The distances are the last position minus the
                // current one, hence negated. applyMatrix then removes any gap at the edges.
                if (getScale() > 1f) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap switches between the fitted view and 2x around the tap point.
                if (getScale() > 1f) {
                    reset();
                } else {
                    zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts only when unzoomed, a listener is set, and the motion is more
                // vertical than horizontal. A negative velocityY means an upward fling.
                if (getScale() > 1f || flingListener == null || Math.abs(velocityY) <= Math.abs(velocityX)) {
                    return false;
                }
                if (velocityY < 0) {
                    flingListener.onFlingUp(path);
                } else {
                    flingListener.onFlingDown(path);
                }
                return true;
            }
        });
    }

    public void setOnPhotoFlingListener(OnPhotoFlingListener listener) {
        this.flingListener = listener;
    }

    /** Shows the whole picture again, unzoomed. */
    public void reset() {
        zoomMatrix.reset();
        applyMatrix();
    }

    public void resetScale() {
        // Same as reset.
        reset();
    }

    public float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // zoomBy always scales x and y equally and translations leave this entry unchanged, so the
        // x scale stands for the whole zoom.
        return values[Matrix.MSCALE_X];
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        // The target is clamped and only the ratio is applied. Example: scale 3 with pinch factor
        // 2 gives target 4 and a postScale of 4/3 about the focus. Scale 1 with factor 0.5 gives
        // target 1, so nothing changes.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        zoomMatrix.postScale(target / scale, target / scale, focusX, focusY);
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateBaseMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    /** Fits the picture into the view, centred, as FIT_CENTER would. */
    private void updateBaseMatrix() {
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        // Without a drawable, a laid-out size or positive intrinsic sizes, the base stays
        // identity. The size checks avoid mapping from an empty rectangle.
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        // Every refit drops the user's zoom and pan.
        zoomMatrix.reset();
        applyMatrix();
    }

    /** Keeps a zoomed picture over the view's edges, then shows base and zoom together. */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            // For each axis, a picture smaller than the view is centred and a larger one loses any
            // gap at an edge. Example: view 1000 wide, picture mapped from 100 to 1500: it is
            // wider than the view and left > 0, so dx is -100.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            // The correction goes into zoomMatrix so it persists into the next gesture, and into
            // drawMatrix for this frame.
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event. The gesture detector is skipped during a pinch, so
        // two-finger moves do not also pan or fling.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // While zoomed, the parent may not intercept, so horizontal or vertical drags pan the
        // picture.
        if (getScale() > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Every event is consumed, so the detectors always get the full gesture.
        return true;
    }
}
