package cn.fenvinor.singlecolor.model.effect;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import cn.fenvinor.singlecolor.model.Node;

import java.io.InputStream;

/**
 * Border of a program or an area. The asset image at path is drawn six times the LED size, so
 * loadBorder scales it to 1/6: its height is the border size and its width the tile length.
 */
public class Border extends Node {

    public boolean enable;
    public String path = "borders/m/M1_0.png";
    public int size = 1;
    public int length = 16;
    /** 0 clockwise, 1 counter-clockwise, 2 blink, 3 static. */
    public int effects;
    /** 1..9 */
    public int speed = 5;
    public transient Bitmap image;

    public Border() {
    }

    public void loadBorder(Resources resources) {
        try (InputStream in = resources.getAssets().open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                return;
            }
            image = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 6, bitmap.getHeight() / 6, true);
            length = image.getWidth();
            size = image.getHeight();
        } catch (Exception e) {
            Log.d("Border", "loadBorder::" + path + " " + e);
        }
    }
}
