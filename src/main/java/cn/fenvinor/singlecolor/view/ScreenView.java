/*
 * Hosts the editor preview of a Screen: a container FrameLayout holds one ProgramView per program,
 * and a ScreenCoverView stacked above it takes the touches and reports clicks, pans, pinches and
 * drags back through listeners. Pans shift the container's translation, and pinches change scale
 * and re-lay the visible program at screen size times scale. Drags refresh the selected area and
 * notify the drag listener. Selection is held both here in selectedArea and in the cover view, and
 * the selection methods here update both.
 */
package cn.fenvinor.singlecolor.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.Screen;
import cn.fenvinor.singlecolor.view.operate.ScreenCoverView;

import java.util.ArrayList;
import java.util.List;

/**
 * LED preview of a screen for the editor: one ProgramView per program (the selected one shown),
 * under a ScreenCoverView that selects, drags, pans and pinch-zooms. The scale (view pixels per
 * LED) first fits the screen into the view; a pinch changes it and it settles on a whole number.
 */
public class ScreenView extends FrameLayout implements DisplayParams {

    public interface OnAreaClickListener {
        void onAreaSelected(Area area);
    }

    public interface OnAreaDragListener {
        void onAreaSettingsChanged();

        /**
         * Raised when an area that is already selected is clicked again.
         */
        void onTextEditRequested();
    }

    public interface OnScreenScaleChangedListener {
        void onScaleChanged(int scale);
    }

    private Screen screen;
    private final List<ProgramView> programViews = new ArrayList<>();
    private ProgramView programView;
    private final FrameLayout container;
    private final ScreenCoverView coverView;
    /**
     * View pixels per LED; fitScale sets it from the view size and pinches change it.
     */
    private float scale = 1f;
    /**
     * True once a pinch has set the scale; while it is true, size changes no longer refit.
     */
    private boolean scaleChosen;
    private Area selectedArea;
    private OnAreaClickListener areaClickListener;
    private OnAreaDragListener areaDragListener;
    private OnScreenScaleChangedListener scaleChangedListener;

    public ScreenView(Context context) {
        this(context, null);
    }

    public ScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new FrameLayout(context);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        coverView = new ScreenCoverView(context);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        coverView.setOnAreaClickListener(this::onAreaClick);
        coverView.setOnMoveListener(new ScreenCoverView.OnMoveListener() {
            @Override
            public float onHorizontalMove(float deltaX) {
                container.setTranslationX(container.getTranslationX() + deltaX);
                // The whole delta is reported back as consumed, and no bounds limit the pan.
                return deltaX;
            }

            @Override
            public float onVerticalMove(float deltaY) {
                container.setTranslationY(container.getTranslationY() + deltaY);
                return deltaY;
            }
        });
        coverView.setOnZoomListener(new ScreenCoverView.OnZoomListener() {
            @Override
            public void onZoomStart() {
            }

            @Override
            public void onZoomChange(float zoomDelta) {
                // 200 units of zoom delta change the scale by 1, so a delta of 100 takes 2.0 to
                // 2.5; the scale never drops below 0.25.
                applyScale(Math.max(0.25f, scale + zoomDelta / 200f));
            }

            @Override
            public void onZoomEnd() {
                // Settles on a whole number of at least 1, so 2.4 becomes 2 and 0.3 becomes 1, and
                // the int cast handed to the listener loses nothing.
                applyScale(Math.max(1, Math.round(scale)));
                if (scaleChangedListener != null) {
                    scaleChangedListener.onScaleChanged((int) scale);
                }
            }
        });
        coverView.setOnDragListener(new ScreenCoverView.OnDragListener() {
            @Override
            public void onDragStart() {
            }

            @Override
            public void onDragMove() {
                notifyAreaSettingsChanged();
            }

            @Override
            public void onDragEnd() {
                // Redraws the dragged area's content at its new size before the listener hears of
                // the change.
                if (selectedArea != null && programView != null) {
                    programView.handleChange(selectedArea);
                }
                notifyAreaSettingsChanged();
            }
        });
        setBackgroundColor(Color.DKGRAY);
    }

    public void setOnAreaClickListener(OnAreaClickListener listener) {
        areaClickListener = listener;
    }

    public void setOnAreaDragListener(OnAreaDragListener listener) {
        areaDragListener = listener;
    }

    public void setOnScreenScaleChangedListener(OnScreenScaleChangedListener listener) {
        scaleChangedListener = listener;
    }

    public void setModel(Screen screen) {
        this.screen = screen;
        container.removeAllViews();
        programViews.clear();
        programView = null;
        // Every program view starts hidden at 0 x 0; layoutProgram gives the shown one its real
        // size.
        for (int i = 0; i < screen.childCount(); i++) {
            ProgramView view = new ProgramView(getContext(), this);
            view.setModel(screen.getChild(i));
            view.setVisibility(GONE);
            container.addView(view, new LayoutParams(0, 0, Gravity.CENTER));
            programViews.add(view);
        }
        // Before the first layout the width is 0, so fitting waits for onSizeChanged.
        if (getWidth() > 0) {
            fitScale();
        }
        // A screen with no programs leaves programView null, and the later calls that need it
        // return early.
        selectProgram(0);
    }

    public void selectProgram(int index) {
        if (index < 0 || index >= programViews.size()) {
            return;
        }
        // Only one program is visible at a time.
        for (ProgramView view : programViews) {
            view.setVisibility(GONE);
        }
        programView = programViews.get(index);
        programView.setVisibility(VISIBLE);
        layoutProgram(programView);
        coverView.setScale(scale);
        coverView.setProgramView(programView);
        // Posted so the cover refreshes after the new layout params have taken effect.
        post(coverView::refreshLayout);
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public int getGrayLevel() {
        // Without a screen the gray level defaults to 1 and the colour level to 0.
        return screen == null ? 1 : screen.grayLevel;
    }

    @Override
    public int getColorLevel() {
        return screen == null ? 0 : screen.colorLevel;
    }

    public void clearSelection() {
        selectedArea = null;
        coverView.clearSelection();
    }

    /**
     * Shows the drag frame on the area.
     */
    public void showAreaFrame(Area area) {
        AreaView view = findAreaView(area);
        if (view != null) {
            selectedArea = area;
            coverView.beginAreaEdit(view);
        }
    }

    /**
     * Outlines the area; selecting it again shows the drag frame.
     */
    public void selectArea(Area area) {
        AreaView view = findAreaView(area);
        if (view != null) {
            selectedArea = area;
            coverView.selectArea(view);
        }
    }

    /**
     * Redraws what shows the changed model object (area, widget, border, program...).
     */
    public void refreshModel(Object model) {
        if (programView == null) {
            return;
        }
        // If handleChange cannot redraw just the affected part, the whole program's data is
        // rebuilt.
        if (!programView.handleChange(model)) {
            programView.updateData();
        }
        post(coverView::refreshLayout);
    }

    public boolean dispatchAreaTouchEvent(MotionEvent event) {
        return coverView.dispatchTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so fitScale runs once getWidth and getHeight hold the new size.
        if (screen != null && !scaleChosen) {
            post(this::fitScale);
        }
    }

    private void fitScale() {
        if (screen == null || screen.width <= 0 || screen.height <= 0 || getWidth() <= 0) {
            return;
        }
        // Fits both sides: a 64 x 32 screen in a 640 x 480 view takes min(10, 15) = 10.
        applyScale(Math.min((float) getWidth() / screen.width, (float) getHeight() / screen.height));
        // applyScale marks the scale as chosen; resetting the flag keeps a fitted scale refittable
        // on later size changes.
        scaleChosen = false;
    }

    private void applyScale(float newScale) {
        scale = newScale;
        scaleChosen = true;
        if (programView != null) {
            layoutProgram(programView);
        }
        coverView.setScale(scale);
        post(coverView::refreshLayout);
    }

    private void layoutProgram(ProgramView view) {
        if (screen == null) {
            return;
        }
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        // Rounds to the nearest pixel: 64 LEDs give 160 px at scale 2.5, and 19.2 + 0.5 gives 19
        // px at 0.3.
        lp.width = (int) (screen.width * scale + 0.5f);
        lp.height = (int) (screen.height * scale + 0.5f);
        view.setLayoutParams(lp);
        view.updateData();
    }

    private AreaView findAreaView(Area area) {
        return programView == null || area == null ? null : programView.findAreaView(area);
    }

    private void onAreaClick(AreaView view) {
        Area area = view.getModel();
        // A click on the area that is already selected asks for text editing, and the selection
        // callback still follows; selectedArea itself is set only by selectArea and showAreaFrame.
        if (area == selectedArea && areaDragListener != null) {
            areaDragListener.onTextEditRequested();
        }
        if (areaClickListener != null) {
            areaClickListener.onAreaSelected(area);
        }
    }

    private void notifyAreaSettingsChanged() {
        if (areaDragListener != null) {
            areaDragListener.onAreaSettingsChanged();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Calls refreshWidget on every area view of every program, hidden programs included.
        for (ProgramView view : programViews) {
            for (AreaView areaView : view.getAreaViews()) {
                areaView.refreshWidget();
            }
        }
    }
}
