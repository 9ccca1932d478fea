package cn.fenvinor.huiduapp.ledart.entity.model.base;

/**
 * The kinds of rows in the editor and hardware lists; the adapters use the ordinal as view type.
 */
public enum ItemType {
    SECTION,
    PROGRAM_MORE,
    PROGRAM_SWITCH,
    CLOCK_CHOOSE,
    NUMBER_CHOOSE,
    FONT_SIZE,
    FONT_AUTO,
    IMAGE_EFFECT,
    TEXT_EFFECT,
    TEXT_MORE,
    TEXT_SWITCH,
    TEXT_RICH,
    TEXT_INPUT,
    BACKGROUND,
    BORDER_EFFECT,
    SINGLE_BORDER,
    DOUBLE_BORDER,
    THIRD_BORDER,
    CANCEL_BORDER,
    COLOR_PICKER,
    HARDWARE_SCAN_LOCAL,
    HARDWARE_SCAN_USER,
    HARDWARE_SCAN_SMART_BUTTON
}
