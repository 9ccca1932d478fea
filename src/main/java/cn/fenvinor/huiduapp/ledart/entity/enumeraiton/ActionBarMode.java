/*
 * Two states for an action bar: showing actions, or busy.
 */
package cn.fenvinor.huiduapp.ledart.entity.enumeraiton;

public enum ActionBarMode {
    ACTIONS, BUSY
}
