package cn.fenvinor.huiduapp.ledart.entity.option;

/**
 * Application setting category.
 */
public enum SettingCategory {
    /**
     * On/Off setting.
     */
    SWITCH,

    /**
     * Brightness setting.
     */
    BRIGHTNESS,

    /**
     * Time setting.
     */
    TIME,

    /**
     * Screen setting.
     */
    SCREEN,

    /**
     * Hardware setting.
     */
    HARDWARE,

    /**
     * Camera setting.
     */
    CAMERA,

    /**
     * Remote setting.
     */
    REMOTE,

    /**
     * Fling setting.
     */
    FLING,

    /**
     * WiFi setting.
     */
    WIFI,

    /**
     * Firmware setting.
     */
    FIRMWARE,

    /**
     * All settings.
     */
    ALL
}
