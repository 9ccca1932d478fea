/*
 * Two states for a button group: showing actions, or busy.
 */
package cn.fenvinor.huiduapp.ledart.entity.enumeraiton;

public enum ButtonGroupMode {
    ACTIONS, BUSY
}
