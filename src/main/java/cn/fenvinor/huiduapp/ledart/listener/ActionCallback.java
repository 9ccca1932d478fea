package cn.fenvinor.huiduapp.ledart.listener;

/**
 * Reports either an error message or a smart button click to the implementer.
 */
public interface ActionCallback {

    void onError(String errorMsg);

    void onSmartButtonClick();
}
