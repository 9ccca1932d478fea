/*
 * Image view that can spin its drawable about the view centre, turning 6 degrees per drawn frame
 * while animating.
 */
package cn.fenvinor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class RotateImageView extends AppCompatImageView {

    private float rotation;
    private boolean animating = false;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
        // Restarts from upright whenever the state is set, including when it is turned off.
        rotation = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws the drawable within its own bounds instead of through super.onDraw.
        canvas.rotate(rotation, getWidth() / 2.0f, getHeight() / 2.0f);
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawable.draw(canvas);
        }

        if (animating) {
            rotation += 6;
            // Invalidating from onDraw requests the next frame, so speed follows frame rate: at 60
            // frames per second this is one turn per second.
            invalidate();
        }
    }
}
