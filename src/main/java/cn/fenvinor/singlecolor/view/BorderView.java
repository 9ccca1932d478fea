/*
 * Draws a border as a tiled bitmap strip along the four edges of the view, animated according to
 * the Border's effect mode and speed. updateData loads and scales the border image, clamps the
 * effect and the speed, and restarts the animation. onDraw moves the tile phase forward and draws
 * one frame, then calls invalidate again while running. getBorderSize reports the scaled pixel
 * thickness that parent views use as padding. A null or disabled border draws nothing and has size
 * zero.
 */
package cn.fenvinor.singlecolor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;

import cn.fenvinor.cpplibs.image.HScale;
import cn.fenvinor.singlecolor.model.effect.Border;

@SuppressLint("ViewConstructor")
public class BorderView extends View {

    private Border border;

    /**
     * mode selects the effect (0 to 3). period and counter drive blinking, measured in frames.
     * step is the unscaled scroll per frame, and offset is the current tile phase in pixels.
     */
    private int mode;
    private int period;
    private int counter;
    private float step;
    private float offset;
    private boolean running;

    private Path path = new Path();
    private RectF rect = new RectF();
    private Bitmap bitmap;

    private DisplayParams scaleSource;

    public Border getModel() {
        return border;
    }

    public void setModel(Border border) {
        this.border = border;
    }

    public BorderView(@NonNull Context context, @NonNull DisplayParams scaleSource) {
        super(context);
        this.scaleSource = scaleSource;
        setBackgroundColor(Color.TRANSPARENT);
    }

    public int getBorderSize() {
        if (border == null) {
            return 0;
        }
        // For example, border size 3 at scale 1.5 gives 4.5 + 0.5 → 5 px.
        return border.enable ? (int) (border.size * this.scaleSource.getScale() + 0.5f) : 0;
    }

    public boolean handleChange(Object object) {
        if (object == border) {
            updateData();
            return true;
        }
        return false;
    }

    public void updateData() {
        Log.d("BorderView", "onUpdateData::");
        if (border == null) {
            return;
        }
        loadBitmap();
        setEffects(border.effects);
        setSpeed(border.speed);
        reset();
    }

    private void loadBitmap() {
        if (border == null || !border.enable) {
            return;
        }
        Log.d("BorderView", "updateBorder::");
        // The image is loaded through the model only when it has not been loaded yet, so it is
        // shared across calls.
        if (border.image == null) {
            border.loadBorder(getResources());
        }
        if (border.image == null) {
            Log.d("BorderView", "updateBorder::border image load failed!");
        } else {
            // The display scale is rounded to an integer before being passed on. For example, 2.6
            // becomes 3.
            int width = (int) (scaleSource.getScale() + 0.5f);
            bitmap = HScale.scale(border.image, width, Color.BLACK);
        }
    }

    //1-9
    private void setSpeed(int value) {
        if (value < 1) {
            value = 1;
        }
        if (value > 9) {
            value = 9;
        }
        // A higher value gives a slower scroll and a longer blink. For example, value 1 gives step
        // 1.5 and period 10, while value 9 gives step ≈0.167 and period 90.
        this.step = (10 - value) / 6f;
        this.period = value * 10;
    }

    private void setEffects(int mode) {
        // Any value outside 0 to 3 falls back to mode 0.
        if (mode < 0 || mode > 3) {
            mode = 0;
        }
        this.mode = mode;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattaching the view restarts the phase and the blink counter.
        reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (border == null || !border.enable) {
            return;
        }
        switch (mode) {
            case 0:
                // Modes 0 and 1 scroll the tiles in opposite directions by step × scale each
                // frame. Mode 2 blinks, and mode 3 is static.
                offset += step * scaleSource.getScale();
                drawBorder(canvas);
                break;
            case 1:
                offset -= step * scaleSource.getScale();
                drawBorder(canvas);
                break;
            case 2:
                counter++;
                // Draws only when counter mod 2·period is above period. With period 10, frames 11
                // to 19 of every 20 are visible.
                if (counter % (period * 2) > period) {
                    drawBorder(canvas);
                }
                break;
            case 3:
                offset = 0;
                drawBorder(canvas);
                break;
        }
        // While running, each frame requests the next one, so the animation never stops on its
        // own.
        if (running) {
            invalidate();
        }
    }

    private void drawBorder(Canvas canvas) {
        if (bitmap == null) {
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // For example, size 2 and length 10 at scale 3 give 6 px and 30 px.
        int size = (int) (border.size * scaleSource.getScale() + 0.5f);
        int length = (int) (border.length * scaleSource.getScale() + 0.5f);

        canvas.save();
        // The origin moves to the centre, so each side can be drawn as the top edge and the canvas
        // then turned 90° for the next side.
        canvas.translate(width / 2f, height / 2f);
        // Java's % keeps the sign, so the result is shifted into (-length, 0] to make the first
        // tile start at or before the corner. For example, with length 10, an offset of 23 becomes
        // 3, then -7.
        float offset = this.offset % length;
        if (offset > 0) {
            offset -= length;
        }
        for (int i = 0; i < 4; i++) {
            canvas.save();
            float x, y, w;
            // Even passes draw the top and bottom along the width. Odd passes draw along the
            // height, with x and y swapped because the rotation swaps the axes.
            if (i % 2 == 0) {
                x = -width / 2f;
                y = -height / 2f;
                w = width;
            } else {
                x = -height / 2f;
                y = -width / 2f;
                w = height;
            }
            // The clip is a trapezoid whose inner edge is inset by size at both ends, so
            // neighbouring sides meet on diagonal mitred corners instead of overlapping.
            path.reset();
            path.moveTo(x, y);
            path.lineTo(x + w, y);
            path.lineTo(x + (w - size), y + size);
            path.lineTo(x + size, y + size);
            path.close();
            canvas.clipPath(path);
            // Tiles are laid from left to right until they cover the edge. Afterwards offset sits
            // past w by at most one tile.
            while (offset < w) {
                float left = x + offset;
                offset += length;
                rect.set(left, y, x + offset, y + size);
                canvas.drawBitmap(bitmap, null, rect, null);
            }
            // carry the tile phase over to the next side
            offset = -(length - (offset - (w - size)));
            canvas.restore();
            // The rotation is applied after restore, so each side's clip is cleared while the
            // rotation builds up: 90°, 180°, 270°.
            canvas.rotate(90);
        }
        canvas.restore();
    }

    public void reset() {
        this.offset = 0;
        this.counter = 0;
        this.running = true;
        invalidate();
    }

}
