/*
 * Serializable holder for a text value with a width and height.
 */
package cn.fenvinor.huiduapp.ledart.ui.fullcolor.fling;

import java.io.Serializable;

public class SendParams implements Serializable {
    public String text;
    public int width;
    public int height;
}
