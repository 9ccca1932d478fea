/*
 * Kinds of item on a home detail screen, from SWITCH to FIRMWARE, plus ALL.
 */
package cn.fenvinor.huiduapp.ledart.entity.enumeraiton;

public enum HomeDetailItemType {
    SWITCH,
    BRIGHTNESS,
    TIME,
    SCREEN,
    HARDWARE,
    CAMERA,
    REMOTE,
    FLING,
    WIFI,
    FIRMWARE,
    ALL;
}
