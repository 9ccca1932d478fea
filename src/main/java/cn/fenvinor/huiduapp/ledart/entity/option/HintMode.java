package cn.fenvinor.huiduapp.ledart.entity.option;

/**
 * Display mode of hint text, title and group.
 */
public enum HintMode {
    /**
     * The default mode; every other value names what it hides.
     */
    NORMAL,
    HIDE_HINT,
    HIDE_TiTLE,
    HIDE_GROUP,
    HIDE_BOTH
}
