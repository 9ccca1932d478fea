/*
 * Builds a small preview bitmap of a Program. The program's width and height are shrunk
 * proportionally so the longer edge is at most 300 pixels, and the bitmap starts filled black.
 * capture then visits each child area in index order. For each one it blacks out the area's scaled
 * rectangle, draws its text, image or clock content into that rectangle inset by the scaled
 * border, and paints the area's border over the full rectangle. The program's own border is
 * painted last around the whole bitmap. The helpers render content at the area's model size and
 * let drawBitmap stretch it into the smaller rectangle.
 */
package cn.fenvinor.singlecolor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.Log;

import cn.fenvinor.singlecolor.model.Area;
import cn.fenvinor.singlecolor.model.Program;
import cn.fenvinor.singlecolor.model.area.ClockArea;
import cn.fenvinor.singlecolor.model.area.ImageArea;
import cn.fenvinor.singlecolor.model.area.TextArea;
import cn.fenvinor.singlecolor.model.effect.Border;
import cn.fenvinor.singlecolor.model.widget.Clock;
import cn.fenvinor.singlecolor.model.widget.Image;
import cn.fenvinor.singlecolor.model.widget.Text;
import cn.fenvinor.singlecolor.text.TextLayout;
import cn.fenvinor.singlecolor.text.TextRenderer;
import cn.fenvinor.singlecolor.view.draw.ClockDrawer;

import java.util.ArrayList;
import java.util.List;

public class ScreenThumbnail {
    private final static String TAG = "ScreenThumbnail";

    /**
     * Upper bound, in pixels, for the longer edge of the thumbnail.
     */
    private final static int THUMBNAIL_MAX_EDGE = 300;

    public static Bitmap capture(Context context, Program program) {
        Bitmap image = null;
        if (context == null || program == null) {
            image = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            return image;
        }

        // createBitmap rejects sizes below one, and a zero height would also make the aspect ratio
        // below infinite, so such programs get a 1x1 bitmap.
        if (program.width < 1 || program.height < 1) {
            image = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            return image;
        }

        // LED屏宽高
        int width = program.width;
        int height = program.height;

        // 等比例缩放到最大边为THUMBNAIL_MAX_EDGE的矩形
        if (width > THUMBNAIL_MAX_EDGE || height > THUMBNAIL_MAX_EDGE) {
            // Example: a 1920x1080 program gives a ratio of 1.777..., so the thumbnail is 300 wide
            // and 300 / 1.777... = 168.75 tall, truncated to 168. A 100x640 program gives 300 tall
            // and 46 wide.
            float ratio = (float) width / height;
            if (ratio > 1) {
                // 长大于宽
                width = THUMBNAIL_MAX_EDGE;
                height = (int) (width / ratio);
            } else {
                // 宽大于长或者宽等于长
                height = THUMBNAIL_MAX_EDGE;
                width = (int) (height * ratio);
            }
        }

        // Very elongated programs can truncate the short side to zero. For example, 10000x20 gives
        // ratio 500 and height 300 / 500 = 0.6, cast to 0.
        if (width < 1) {
            width = 1;
        }
        if (height < 1) {
            height = 1;
        }

        // 用黑色LED背景底色构建一张图
        image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.BLACK);
        // A one-pixel strip is returned as plain black without drawing any area.
        if (width == 1 || height == 1) {
            Log.d(TAG, "capture:: invalid size, width = " + width + ", height = " + height);
            return image;
        }

        Canvas canvas = new Canvas(image);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        Rect modelRect = new Rect();
        // One factor serves both axes because the aspect ratio was kept. It is 1 when no shrinking
        // happened, and 300 / 1920 = 0.15625 for the first example above. Model coordinates are
        // multiplied by it and truncated to get thumbnail pixels.
        float ratio = (float) width / program.width;

        // Later children paint over earlier ones where they overlap. Each child is cast to Area.
        for (int i = 0; i < program.childCount(); i++) {
            Area area = (Area) program.getChild(i);
            int x = (int)(area.x * ratio);
            int y = (int)(area.y * ratio);
            int areaW = (int)(area.width * ratio);
            int areaH = (int)(area.height * ratio);
            modelRect.set(x, y, x + areaW, y + areaH);
            // The paint is solid black, so this wipes whatever earlier areas drew under this one
            // before its content goes on.
            canvas.drawRect(modelRect, paint);
            int borderSize = (int)(area.getBorderSize() * ratio);
            // The content rectangle is inset by the scaled border on all sides; for example, a
            // 16-unit border at ratio 0.15625 becomes 2 pixels.
            modelRect.set(x + borderSize, y + borderSize,
                    x + areaW - borderSize, y + areaH - borderSize);
            if (area instanceof TextArea) {
                drawTextArea((TextArea) area, canvas, modelRect, context);

            } else if (area instanceof ImageArea) {
                drawImageArea((ImageArea) area, canvas, modelRect);

            } else if (area instanceof ClockArea) {
                drawClockArea((ClockArea) area, canvas, modelRect);
            }

            // The border is painted over the outer band, so the full rectangle is restored after
            // the inset one was used for content.
            modelRect.set(x, y, x + areaW, y + areaH);
            drawBorder(canvas, area.border, modelRect, ratio);
        }

        modelRect.set(0, 0, width, height);
        drawBorder(canvas, program.border, modelRect, ratio);

        return image;
    }

    /**
     * Lays the text out at the area's model size minus both borders, renders it page by page into
     * a list, and draws only the first page, stretched into modelRect. Nothing is drawn when there
     * is no text or no page.
     */
    private static void drawTextArea(TextArea area, Canvas canvas, Rect modelRect, Context context) {
        Text text = area.getText();
        if (text == null) {
            return;
        }

        int borderSize = area.getBorderSize();
        int boundWidth = area.width - borderSize * 2;
        int boundHeight = area.height - borderSize * 2;
        TextLayout drawOptions = new TextLayout(text, false, false);
        drawOptions.layout(context, boundWidth, boundHeight);
        List<Bitmap> pages = new ArrayList<>();
        TextRenderer.render(drawOptions, boundWidth, boundHeight, 0, pages::add);
        Bitmap textBitmap = pages.isEmpty() ? null : pages.get(0);
        if (textBitmap != null && !textBitmap.isRecycled()) {
            canvas.drawBitmap(textBitmap, null, modelRect, null);
        }
    }

    private static void drawImageArea(ImageArea area, Canvas canvas, Rect modelRect) {
        Image image = area.getChild(0);
        if (image != null) {
            int borderSize = area.getBorderSize();
            int boundWidth = area.width - borderSize * 2;
            int boundHeight = area.height - borderSize * 2;
            Bitmap imageBitmap = BitmapUtils.loadBitmap(image.path, boundWidth, boundHeight);
            if (imageBitmap != null && !imageBitmap.isRecycled()) {
                canvas.drawBitmap(imageBitmap, null, modelRect, null);
            }
        }
    }

    private static void drawClockArea(ClockArea area, Canvas canvas, Rect modelRect) {
        Clock clock = area.getClock();
        if (clock == null) {
            return;
        }

        // 绘制完整的静态时钟位图, 再缩放到矩形内
        ClockDrawer drawer = new ClockDrawer();
        int borderSize = area.getBorderSize();
        Bitmap clockBitmap = drawer.drawStaticCompleteBitmap(clock,
                area.width - borderSize * 2, area.height - borderSize * 2);
        if (clockBitmap != null && !clockBitmap.isRecycled()) {
            canvas.drawBitmap(clockBitmap, null, modelRect, null);
        }
    }

    /**
     * Paints the four sides as strokes textured by the border image repeated as a tile. The canvas
     * is rotated 90 degrees about the rectangle's centre between sides, so the same code draws
     * each one. It returns early when the border is absent, disabled, has no image, or scales
     * below one pixel.
     */
    private static void drawBorder(Canvas canvas, Border border, Rect modelRect, float ratio) {
        if (border == null || !border.enable || border.image == null) {
            return;
        }

        // The size is rounded to nearest: size 4 at ratio 0.15625 gives 0.625 + 0.5, truncated to
        // 1. Size 2 gives 0.8125, truncated to 0, so no border is drawn.
        int borderSize = (int)(border.size * ratio + 0.5f);
        if (borderSize < 1) {
            return;
        }

        int modelWidth = modelRect.right - modelRect.left;
        int modelHeight = modelRect.bottom - modelRect.top;
        Paint paint = new Paint();
        paint.setStrokeWidth(borderSize);
        Matrix matrix = new Matrix();
        BitmapShader shader = new BitmapShader(border.image,
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        paint.setShader(shader);
        canvas.save();
        canvas.translate(modelRect.left + modelWidth / 2f,
                modelRect.top + modelHeight / 2f);
        for (int i = 0; i < 4; i++) {
            // In the rotated frame the side being drawn always lies along the top. On passes 0 and
            // 2 it is a horizontal side of length modelWidth, and on passes 1 and 3 a vertical
            // one, so width and height swap.
            if (i == 0 || i == 2) {
                // The shader pattern is moved to that edge and scaled by the thumbnail ratio, so
                // the border tiles shrink with everything else.
                matrix.setTranslate(0, -modelHeight / 2f);
                matrix.preScale(ratio, ratio);
                shader.setLocalMatrix(matrix);
                // The stroke is centred half a stroke inside the edge, so it stays within the
                // rectangle. It starts one stroke width after the side's first corner and runs to
                // its second, so after rotation each corner square is covered by just one side.
                canvas.drawLine(-modelWidth / 2f + borderSize,
                        (-modelHeight + borderSize) / 2f, modelWidth / 2f,
                        (-modelHeight + borderSize) / 2f, paint);

            } else {
                matrix.setTranslate(0, -modelWidth / 2f);
                matrix.preScale(ratio, ratio);
                shader.setLocalMatrix(matrix);
                canvas.drawLine(-modelHeight / 2f + borderSize,
                        (-modelWidth + borderSize) / 2f, modelHeight / 2f,
                        (-modelWidth + borderSize) / 2f, paint);
            }

            canvas.rotate(90);
        }

        canvas.restore();
    }

}
