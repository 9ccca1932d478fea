package cn.fenvinor.huiduapp.ledart.util;

/**
 * Process-wide mutable value in a static field; null until assigned.
 */
public class SharedState {
    public static String sharedValue = null;
}
