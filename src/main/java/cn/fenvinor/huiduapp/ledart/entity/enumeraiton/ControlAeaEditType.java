/*
 * Four edit targets for a control area: X, Y, W and H.
 */
package cn.fenvinor.huiduapp.ledart.entity.enumeraiton;

public enum ControlAeaEditType {
    X, Y, W, H
}
