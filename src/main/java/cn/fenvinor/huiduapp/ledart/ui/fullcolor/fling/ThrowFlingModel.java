/*
 * Serializable holder of an image path with its widht and height.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor.fling;

import java.io.Serializable;

public class ThrowFlingModel implements Serializable {
    public String path;

    public int widht;

    public int height;
}
