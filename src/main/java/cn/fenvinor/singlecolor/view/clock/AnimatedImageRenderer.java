/*
 * Plays the frames of a GifImageProvider onto a canvas, blending each frame with multiply mode
 * into a layer opened just before it. The required call order is: construct, then setLevels if
 * needed, then configure; after that each draw pass calls beginLayer and then drawFrame, and
 * drawFrame closes the layer again. Playback position comes from accumulated real time divided by
 * an interval that depends on speed. A new frame is polled only when that frame index changes.
 * recycle stops the provider.
 */
package cn.fenvinor.singlecolor.view.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.SystemClock;

import cn.fenvinor.singlecolor.pack.GifImageProvider;

public class AnimatedImageRenderer {

    private Context context;
    /**
     * Starts at 0, so on the first drawFrame the difference is the whole uptime, which is
     * discarded whenever it exceeds 3000 ms.
     */
    private long lastTime;
    /**
     * Playback time in ms, grown only by accepted time differences; never reset here.
     */
    private long elapsed;
    /**
     * Sets the frame interval to 5 + 20 * speed ms, so speed 2 gives 45 ms per frame.
     */
    private int speed;
    private Paint paint;
    private PorterDuffXfermode xfermode; // 以正片叠底方式绘制帧

    /**
     * Returned by saveLayer in beginLayer and consumed by restoreToCount in drawFrame, so the two
     * calls must be paired.
     */
    private int saveLayerId;

    private GifImageProvider frameSource; // 负责提供帧
    private Bitmap currentFrame;    // 当前帧的内容
    private int lastFrameIndex;     // 上一帧的索引

    public AnimatedImageRenderer(Context context) {
        this.context = context;
        frameSource = new GifImageProvider();
        paint = new Paint();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
    }

    public void configure(String fileName, int speed, int width, int height) {
        this.speed = speed;
        frameSource.setWidth(width);
        frameSource.setHeight(height);
        frameSource.loadAsset(context, fileName);
    }

    /**
     * Colour and gray level the frames are reduced to; set before configure.
     */
    public void setLevels(int colorLevel, int grayLevel) {
        frameSource.setColorLevel(colorLevel);
        frameSource.setGrayLevel(grayLevel);
    }

    public void recycle() {
        if (frameSource != null) {
            frameSource.stop();
        }
    }

    public void beginLayer(Canvas canvas) {
        saveLayerId = canvas.saveLayer(0, 0, canvas.getWidth(), canvas.getHeight(), paint, Canvas.ALL_SAVE_FLAG);
    }

    public void drawFrame(Canvas canvas) {
        long currentTime = SystemClock.elapsedRealtime();
        long dt = currentTime - lastTime;
        // Negative or long gaps count as zero, so resuming after a pause does not jump ahead in
        // the animation.
        if (dt > 3000 || dt < 0) {
            // 时间差过大或为负时不计入
            dt = 0;
        }
        lastTime = currentTime;
        elapsed += dt;
        // 20是比例基数，5是偏移量基数。每帧间隔越大，播放越慢
        int frameIndex = (int) (elapsed / (5 + 20 * speed));
        // Only one frame is polled per change, however many indices were skipped, so a slow draw
        // rate slows the animation rather than dropping frames.
        if (frameIndex != lastFrameIndex) {
            lastFrameIndex = frameIndex;
            currentFrame = frameSource.pollFrame();
        }
        // currentFrame stays null until the first index change; a recycled bitmap is skipped.
        if (currentFrame != null && !currentFrame.isRecycled()) {
            // Multiply is set only around this drawBitmap and then cleared, so the shared paint is
            // plain again for the next saveLayer.
            paint.setXfermode(xfermode);
            Rect rect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
            canvas.drawBitmap(currentFrame, null, rect, paint);
            paint.setXfermode(null);
        }
        // Runs even when no frame was drawn, keeping the beginLayer and drawFrame pair balanced.
        canvas.restoreToCount(saveLayerId);
    }
}
