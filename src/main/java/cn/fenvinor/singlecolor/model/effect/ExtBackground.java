package cn.fenvinor.singlecolor.model.effect;

import cn.fenvinor.singlecolor.model.Node;

/**
 * Colorful (animated GIF) background of a text.
 */
public class ExtBackground extends Node {

    public boolean enableColorful;
    public String colorfulImagePath;
    public int colorfulSpeed = 5;

    public ExtBackground() {
    }
}
