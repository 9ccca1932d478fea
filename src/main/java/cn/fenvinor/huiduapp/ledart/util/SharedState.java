package cn.fenvinor.huiduapp.ledart.util;

/**
 * Process-wide mutable value in a static field: the id of the card last picked on the device page;
 * null until assigned.
 */
public class SharedState {
    public static String currentCardId = null;
}
