package cn.fenvinor.huiduapp.ledart.entity.option;

/**
 * Rectangle field type.
 */
public enum RectPart {
    /**
     * X position of rectangle.
     */
    X,
    /**
     * Y position of rectangle.
     */
    Y,
    /**
     * Width of rectangle.
     */
    W,
    /**
     * Height of rectangle.
     */
    H
}
