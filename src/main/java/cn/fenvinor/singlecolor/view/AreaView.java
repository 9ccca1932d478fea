/*
 * Displays one layout area on a scaled preview as three stacked layers: a background, a padded
 * container holding a widget chosen by the area's type, and a border drawn on top. Callers pass
 * change notifications to handleChange, which compares the changed object with the area model,
 * then the background, then the border, then the widget, and refreshes only the layer that
 * matches. updateData pushes the model into the child views, converts the model rectangle into
 * scaled margins, and creates the widget on its first run. syncAreaRect does the reverse
 * conversion, from margins back to the model. setModel must be called before updateData or any
 * layout method, because they read the model.
 */
package cn.fenvinor.singlecolor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.FrameLayout;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.CountArea;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.area.TemperatureHumidityArea;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.area.TimeArea;
import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.view.widget.ClockWidget;
import cn.fenvinor.singlecolor.view.widget.CountWidget;
import cn.fenvinor.singlecolor.view.widget.ImageWidget;
import cn.fenvinor.singlecolor.view.widget.TemperatureHumidityWidget;
import cn.fenvinor.singlecolor.view.widget.TextWidget;
import cn.fenvinor.singlecolor.view.widget.TimeWidget;

/**
 * The lint check is suppressed because the only constructor needs a DisplayParams, so this view
 * cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class AreaView extends FrameLayout {


    private Area model;
    private BackgroundView backgroundView;
    private FrameLayout widgetContainer;
    private BorderView borderView;
    private WidgetView widgetView;
    private Paint paint = new Paint();
    /**
     * The same scale source is handed to the background, the border and the widget, so every layer
     * converts model units to pixels with one shared scale.
     */
    private DisplayParams scaleSource;

    public Area getModel() {
        return model;
    }

    public void setModel(Area model) {
        this.model = model;
    }

    public AreaView(@NonNull Context context, @NonNull DisplayParams scaleSource) {
        super(context);
        this.scaleSource = scaleSource;
        initViews();
    }

    public void initViews() {
        // setLayoutRect and syncAreaRect later cast getLayoutParams() to MarginLayoutParams, and
        // that cast depends on this instance being in place.
        setLayoutParams(new MarginLayoutParams(0, 0));
        backgroundView = new BackgroundView(getContext(), scaleSource);
        // The order of the add calls sets the drawing order: background at the bottom, widgets
        // above it, border on top.
        addView(backgroundView);
        widgetContainer = new FrameLayout(getContext());
        addView(widgetContainer);
        borderView = new BorderView(getContext(), scaleSource);
        addView(borderView);
    }

    /**
     * The order of checks matters: a match on the model refreshes everything, and a match on a
     * layer refreshes only that layer. Returns false when nothing in this area owns the object.
     */
    public boolean handleChange(Object object) {
        if (object == model) {
            updateData();
            return true;
        }
        if (backgroundView.handleChange(object)) {
            return true;
        }
        if (borderView.handleChange(object)) {
            // A border change can alter its pixel thickness, so the padding is recomputed and the
            // widget is redrawn inside its new inner space.
            updatePadding();
            if (widgetView != null) {
                widgetView.updateData();
            }
            return true;
        }
        if (widgetView != null && widgetView.accepts(object)) {
            return true;
        }
        return false;
    }

    public void updateData() {
        Log.d("AreaView", "onUpdateData::");
        Border border = model.border;
        // The reference is compared so that a replaced Border object gets picked up, and
        // updateData still runs afterwards so that edits made in place take effect.
        if (borderView.getModel() != border) {
            borderView.setModel(border);
        }
        borderView.updateData();

        Background background = model.background;
        if (backgroundView.getModel() != background) {
            backgroundView.setModel(background);
        }
        // The size is passed in unscaled model units, because BackgroundView hands the scale to
        // its renderer separately.
        backgroundView.setSize(model.width, model.height);
        backgroundView.render();

        layoutFromArea();
        updatePadding();
        // The widget is built only on the first call, picked by the model's runtime class, and the
        // same widget is reused afterwards.
        if (widgetView == null) {
            widgetView = createWidget(model);
            widgetContainer.removeAllViews();
            widgetContainer.addView(widgetView);
        }
        widgetView.updateData();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children, so this grey frame sits above the border and the widget. The
        // 2-pixel stroke is centred on a rectangle inset by 1, which keeps it inside the canvas.
        paint.setColor(0xff666666);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(1, 1, canvas.getWidth() - 2, canvas.getHeight() - 2, paint);
    }

    public void updatePadding() {
        int borderSize = borderView.getBorderSize();
        // Equal padding on all four sides keeps the widget clear of the border. For example, a
        // border size of 3 at scale 2 gives 6 px of padding.
        widgetContainer.setPadding(borderSize, borderSize, borderSize, borderSize);
    }

    public void layoutFromArea() {
        float scale = this.scaleSource.getScale();
        // Adding 0.5 before truncating rounds non-negative values to the nearest pixel. For
        // example, x = 5 at scale 1.5 gives 7.5 + 0.5 → 8.
        int x = (int) (model.x * scale + 0.5f);
        int y = (int) (model.y * scale + 0.5f);
        int width = (int) (model.width * scale + 0.5f);
        int height = (int) (model.height * scale + 0.5f);
        setLayoutRect(x, y, width, height);
    }

    public void syncAreaRect() {
        float scale = this.scaleSource.getScale();
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        // This inverts the conversion above. For example, a margin of 8 at scale 1.5 gives 5.33 +
        // 0.5 → 5, which recovers the model value.
        int x = (int) (lp.leftMargin / scale + 0.5f);
        int y = (int) (lp.topMargin / scale + 0.5f);
        int width = (int) (lp.width / scale + 0.5f);
        int height = (int) (lp.height / scale + 0.5f);
        model.setRect(x, y, width, height);
    }

    /**
     * The arguments are pixel values. The caller must also run syncAreaRect if the model should
     * follow.
     */
    public void setLayoutRect(int x, int y, int width, int height) {
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp.leftMargin = x;
        lp.topMargin = y;
        requestLayout();
    }

    /**
     * The widget is only released here. It stays attached and is not recreated.
     */
    public void refreshWidget() {
        if (widgetView != null) {
            widgetView.release();
        }
    }

    /**
     * Redraws the background at the model's current size and refreshes the widget, without
     * recomputing the layout rectangle or the padding.
     */
    public void refreshSize() {
        backgroundView.setSize(model.width, model.height);
        backgroundView.render();
        if (widgetView != null) {
            widgetView.refresh();
            widgetView.updateData();
        }
    }

    public int getBorderSize() {
        return this.borderView.getBorderSize();
    }

    /**
     * Eight model units scaled, plus the border on both sides. For example, scale 2 with a 6 px
     * border gives 16 + 12 = 28.
     */
    public float getMinWidth() {
        float scale = this.scaleSource.getScale();
        return scale * 8 + this.borderView.getBorderSize() * 2;
    }

    public float getMinHeight() {
        float scale = this.scaleSource.getScale();
        return scale * 8 + this.borderView.getBorderSize() * 2;
    }

    /**
     * The first instanceof that matches wins, so the order matters if one area class extends
     * another. Any other type gets a plain WidgetView.
     */
    private WidgetView createWidget(Area model) {
        WidgetView widget;
        if (model instanceof ClockArea) {
            widget = new ClockWidget(getContext(), scaleSource);
        } else if (model instanceof TextArea) {
            widget = new TextWidget(getContext(), scaleSource);
        }else if (model instanceof ImageArea) {
            widget = new ImageWidget(getContext(), scaleSource);
        }else if (model instanceof TemperatureHumidityArea) {
            widget = new TemperatureHumidityWidget(getContext(), scaleSource);
        }else if (model instanceof TimeArea) {
            widget = new TimeWidget(getContext(), scaleSource);
        }else if (model instanceof CountArea) {
            widget = new CountWidget(getContext(), scaleSource);
        }else {
            widget = new WidgetView(getContext(), scaleSource);
        }
        widget.setModel(model);
        return widget;
    }
}
