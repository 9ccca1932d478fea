package cn.fenvinor.huiduapp.ledart.entity.option;

/**
 * Action state definition.
 */
public enum ActionState {
    /**
     * Actions are available.
     */
    ACTIONS,

    /**
     * Busy state.
     */
    BUSY
}
