package cn.fenvinor.singlecolor.model.effect;

import android.graphics.Color;

import cn.fenvinor.singlecolor.model.Node;

/**
 * Animated pattern behind an area; image is a BackgroundImageType pattern 0..6.
 */
public class Background extends Node {

    public boolean enable;
    public int effects;
    public int image;
    public int imageCount = 1;
    public int imageColor = Color.RED;
    public int speed = 5;

    public Background() {
    }
}
