/*
 * Five settings page display modes, one normal and four that hide parts.
 */
package cn.fenvinor.huiduapp.ledart.entity.enumeraiton;

public enum SettingPageType {
    NORMAL, HIDE_HINT, HIDE_TiTLE, HIDE_GROUP, HIDE_BOTH
}
