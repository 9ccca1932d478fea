package cn.fenvinor.singlecolor.model;

import cn.fenvinor.singlecolor.model.effect.Background;
import cn.fenvinor.singlecolor.model.effect.Border;

/**
 * A rectangle of a program, in LED pixels of the screen, holding the widgets of one kind.
 */
public class Area<C extends Node> extends Node<C> {

    public int x;
    public int y;
    public int width;
    public int height;
    public Border border = new Border();
    public Background background = new Background();

    public Area() {
    }

    public void setRect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getBorderSize() {
        return border.enable ? border.size : 0;
    }

    public int getContentWidth() {
        return width;
    }

    public int getContentHeight() {
        return height;
    }
}
